/*
 * Stand-in for the lock maker's SDK (not served by any registry): why a lock call failed.
 */
package com.ttlock.bl.sdk.entity;

public enum LockError {
    DATA_FORMAT_ERROR("lockData can't be read"),
    LOCK_MAC_MISMATCH("lockData belongs to another lock"),
    LOCK_NOT_FOUND("lock unknown: no lock with this MAC has been found by a scan"),
    LOCK_IS_RESET("lock has been reset: lockData is no longer valid, initialise the lock again"),
    NOT_SETTING_MODE("lock is not in setting mode"),
    BLUETOOTH_OFF("Bluetooth is off or can't scan"),
    PASSCODE_FORMAT_ERROR("passcode must be 4 to 9 digits"),
    PASSCODE_PERIOD_ERROR("passcode must start before it ends"),
    PASSCODE_EXIST("passcode already exists"),
    PASSCODE_NOT_EXIST("passcode doesn't exist"),
    NO_CARD_ADDED("no card was added in card adding mode"),
    NO_FINGERPRINT_ADDED("no fingerprint was added in fingerprint adding mode"),
    CARD_NOT_EXIST("card doesn't exist"),
    FINGERPRINT_NOT_EXIST("fingerprint doesn't exist");

    private final String errorMsg;

    LockError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
