/*
 * Stand-in for the lock maker's SDK (not served by any registry): what a keypad reports once it took
 * a lock.
 */
package com.ttlock.bl.sdk.mulfunkeypad.model;

public class InitMultifunctionalKeypadResult {
    public final String keypadMac;
    public final String lockMac;

    public InitMultifunctionalKeypadResult(String keypadMac, String lockMac) {
        this.keypadMac = keypadMac;
        this.lockMac = lockMac;
    }
}
