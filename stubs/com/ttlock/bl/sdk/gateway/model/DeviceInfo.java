/*
 * Stand-in for the lock maker's SDK (not served by any registry): what a configured gateway reports.
 */
package com.ttlock.bl.sdk.gateway.model;

public class DeviceInfo {
    public final String modelNum;
    public final String firmwareRevision;
    public final String gatewayMac;
    public final String networkName;
    public final int uid;

    public DeviceInfo(String modelNum, String firmwareRevision, String gatewayMac, String networkName, int uid) {
        this.modelNum = modelNum;
        this.firmwareRevision = firmwareRevision;
        this.gatewayMac = gatewayMac;
        this.networkName = networkName;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "DeviceInfo{modelNum='" + modelNum + "', firmwareRevision='" + firmwareRevision
                + "', gatewayMac='" + gatewayMac + "', networkName='" + networkName + "', uid=" + uid + "}";
    }
}
