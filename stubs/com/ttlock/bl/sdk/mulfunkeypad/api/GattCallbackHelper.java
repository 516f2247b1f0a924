/*
 * Stand-in for the lock maker's SDK (not served by any registry): the GATT link to keypads, which
 * hands each command and each lock to the stand-in keypad with that MAC.
 */
package com.ttlock.bl.sdk.mulfunkeypad.api;

import android.content.Context;

import com.ttlock.bl.sdk.mulfunkeypad.callback.AddLockCallback;
import com.ttlock.bl.sdk.standin.StandInKeypad;

public class GattCallbackHelper {
    private static final GattCallbackHelper instance = new GattCallbackHelper();

    public static GattCallbackHelper getInstance() {
        return instance;
    }

    /** The stand-in has no Bluetooth service of its own to prepare. */
    public void prepare(Context context) {
    }

    public void sendCommand(String keypadMac, byte command) {
        StandInKeypad.receive(keypadMac, command);
    }

    void addLock(String keypadMac, String lockMac, String adminCode, byte[] wirelessKey, AddLockCallback callback) {
        StandInKeypad.addLock(keypadMac, lockMac, adminCode, wirelessKey, callback);
    }
}
