/*
 * Stand-in for the lock maker's SDK (not served by any registry): a lock's system information, as
 * the lock reports it.
 */
package com.ttlock.bl.sdk.entity;

public class DeviceInfo {
    public final String modelNum;
    public final String hardwareRevision;
    public final String firmwareRevision;
    public final String lockMac;
    public final String lockName;

    public DeviceInfo(String modelNum, String hardwareRevision, String firmwareRevision, String lockMac, String lockName) {
        this.modelNum = modelNum;
        this.hardwareRevision = hardwareRevision;
        this.firmwareRevision = firmwareRevision;
        this.lockMac = lockMac;
        this.lockName = lockName;
    }

    @Override
    public String toString() {
        return "DeviceInfo{modelNum='" + modelNum + "', hardwareRevision='" + hardwareRevision
                + "', firmwareRevision='" + firmwareRevision + "', lockMac='" + lockMac + "', lockName='" + lockName + "'}";
    }
}
