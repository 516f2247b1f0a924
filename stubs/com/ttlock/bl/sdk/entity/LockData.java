/*
 * Stand-in for the lock maker's SDK (not served by any registry): what lockData holds. lockData is
 * this object as JSON, Base64-encoded (see EncryptionUtil). adminPwd is the lock's admin code as
 * upper-case hex of its ASCII digits (see DigitUtil.decodeLockData); lockKey is the key the lock
 * issued when it was initialised.
 */
package com.ttlock.bl.sdk.entity;

public class LockData {
    public String lockMac;
    public String lockName;
    public String adminPwd;
    public String lockKey;
    public boolean remoteUnlockSwitch;

    public String getAdminPwd() {
        return adminPwd;
    }
}
