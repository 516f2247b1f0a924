/*
 * Stand-in for the lock maker's SDK (not served by any registry): what the lock reports after an
 * unlock or lock.
 */
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
    public final int controlAction;
    public final int battery;
    public final long lockTime;

    public ControlLockResult(int controlAction, int battery, long lockTime) {
        this.controlAction = controlAction;
        this.battery = battery;
        this.lockTime = lockTime;
    }
}
