/*
 * Stand-in for the lock maker's SDK (not served by any registry): the keypad a command goes to.
 */
package com.ttlock.bl.sdk.mulfunkeypad.model;

public class ConnectParam {
    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
