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
        readAdStructures((type, offset, length) -> {
            if (type == (byte) 0xFF && length >= 2) {
                isSettingMode = (scanRecord[offset] & 0x01) != 0;
                cardAdded = (scanRecord[offset] & 0x02) != 0;
                batteryCapacity = scanRecord[offset + 1] & 0xFF;
                if (cardAdded && length >= 6) {
                    addedCardNumber = DigitUtil.bytesToLong(Arrays.copyOfRange(scanRecord, offset + 2, offset + 6));
                }
            } else if (type == 0x09 && (name == null || name.isEmpty())) {
                setName(new String(scanRecord, offset, length));
            }
        });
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
