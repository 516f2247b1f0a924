/*
 * Stand-in for the lock maker's SDK (not served by any registry): a device's firmware information,
 * as it reports it when connected.
 */
package com.ttlock.bl.sdk.entity;

public class FirmwareInfo {
    private final String modelNum;
    private final String hardwareRevision;
    private final String firmwareRevision;

    public FirmwareInfo(String modelNum, String hardwareRevision, String firmwareRevision) {
        this.modelNum = modelNum;
        this.hardwareRevision = hardwareRevision;
        this.firmwareRevision = firmwareRevision;
    }

    public String getModelNum() {
        return modelNum;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }
}
