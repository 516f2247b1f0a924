/*
 * Stand-in for the lock maker's SDK (not served by any registry): why a keypad step failed.
 */
package com.ttlock.bl.sdk.mulfunkeypad.model;

public enum MultifunctionalKeypadError {
    DATA_FORMAT_ERROR("lockData can't be read"),
    FAILED("fingerprint collection failed"),
    DUPLICATE_FINGERPRINT("fingerprint already exists"),
    KEYPAD_NOT_FOUND("keypad unknown: no keypad with this MAC has been found by a scan"),
    WIRELESS_KEY_ERROR("wireless key is not the one the lock issued for this keypad");

    private final String description;

    MultifunctionalKeypadError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
