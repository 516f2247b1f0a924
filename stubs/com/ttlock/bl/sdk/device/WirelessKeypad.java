/*
 * Stand-in for the lock maker's SDK (not served by any registry): a multifunctional keypad found by a
 * scan (service 0x1510). Its advertisement's manufacturer data (AD type 0xFF), read the way
 * ElectricMeter reads its own: byte 0 = status (0 idle, 1 collecting a fingerprint, 2 collecting
 * finished), byte 1 = result of a finished collection (0 success, 1 failed, 2 fingerprint already
 * exists), byte 2 = samples collected so far, byte 3 = samples needed.
 */
package com.ttlock.bl.sdk.device;

import android.bluetooth.le.ScanResult;

public class WirelessKeypad extends TTDevice {
    private int status;
    private int result;
    private int currentCount;
    private int totalCount;

    public WirelessKeypad(ScanResult result) {
        super(result);
        initial();
    }

    @Override
    protected void initial() {
        readAdStructures((type, offset, length) -> {
            if (type == (byte) 0xFF && length >= 4) {
                status = scanRecord[offset];
                result = scanRecord[offset + 1];
                currentCount = scanRecord[offset + 2];
                totalCount = scanRecord[offset + 3];
            }
        });
    }

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
