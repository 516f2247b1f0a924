/*
 * Stand-in for the lock maker's SDK (not served by any registry): why a gateway call failed.
 */
package com.ttlock.bl.sdk.gateway.model;

public enum GatewayError {
    NOT_CONNECTED("gateway is not connected: connect the gateway named by plugName first"),
    BAD_WIFI_NAME("Wi-Fi name is empty"),
    BAD_UID("uid must be a user id above 0"),
    BAD_USER_PASSWORD("user password is empty");

    private final String description;

    GatewayError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
