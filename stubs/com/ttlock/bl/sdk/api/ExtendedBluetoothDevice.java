/*
 * Stand-in for the lock maker's SDK (not served by any registry): a lock or gateway found by a scan.
 *
 * Advertisement layout read here, as length-prefixed AD structures (each length byte covers the type
 * byte plus the data):
 *   type 0x03  the 16-bit service UUID: 0x1910 for a lock, 0x1911 for a gateway (the scan filters on it);
 *   type 0x09  the local name, used when the device has no name of its own;
 *   type 0xFF  manufacturer data: byte 0 = flags (bit 0 setting mode, bit 1 a card was just added
 *              through a keypad), byte 1 = battery level in percent, then, with bit 1, bytes 2 to 5 =
 *              the number of the card added, big-endian.
 * Address and RSSI come from the scan result.
 */
package com.ttlock.bl.sdk.api;

import android.bluetooth.le.ScanResult;

import com.ttlock.bl.sdk.device.TTDevice;
import com.ttlock.bl.sdk.util.DigitUtil;

import java.util.Arrays;

public class ExtendedBluetoothDevice extends TTDevice {
    private int batteryCapacity = -1;
    private boolean cardAdded;
    private long addedCardNumber;

    public ExtendedBluetoothDevice(ScanResult result) {
        super(result);
        initial();
    }

    @Override
    protected void initial() {
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            switch (scanRecord[i + 1]) {
                case (byte) 0xFF:
                    if (len >= 3) {
                        isSettingMode = (scanRecord[i + 2] & 0x01) != 0;
                        cardAdded = (scanRecord[i + 2] & 0x02) != 0;
                        batteryCapacity = scanRecord[i + 3] & 0xFF;
                        if (cardAdded && len >= 7) {
                            addedCardNumber = DigitUtil.bytesToLong(Arrays.copyOfRange(scanRecord, i + 4, i + 8));
                        }
                    }
                    break;
                case 0x09:
                    if (name == null || name.isEmpty()) {
                        setName(new String(scanRecord, i + 2, len - 1));
                    }
                    break;
            }
            i += len + 1;
        }
    }

    public int getBatteryCapacity() {
        return batteryCapacity;
    }

    public boolean isCardAdded() {
        return cardAdded;
    }

    public long getAddedCardNumber() {
        return addedCardNumber;
    }
}
