/*
 * Stand-in for the lock maker's SDK (not served by any registry): what a gateway is configured with.
 */
package com.ttlock.bl.sdk.gateway.model;

public class ConfigureGatewayInfo {
    public int uid;
    public String userPwd;
    public String ssid;
    public String wifiPwd;
    public String plugName;
}
