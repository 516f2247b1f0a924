/*
 * Stand-in for the lock maker's SDK (not served by any registry): the multifunctional keypads'
 * public entry. getDefault() creates the one KeypadAddingManager and hands on its operations; keypad
 * scans are real Bluetooth LE scans (WirelessKeypadScanner), and addLock reaches the stand-in keypad.
 */
package com.ttlock.bl.sdk.mulfunkeypad.api;

import android.app.Activity;
import android.content.Context;

import com.ttlock.bl.sdk.device.WirelessKeypad;
import com.ttlock.bl.sdk.entity.ValidityInfo;
import com.ttlock.bl.sdk.keypad.ScanKeypadCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddCardCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddLockCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.InitKeypadCallback;
import com.ttlock.bl.sdk.mulfunkeypad.model.ConnectParam;
import com.ttlock.bl.sdk.standin.StandInKeypad;

public class MultifunctionalKeypadClient {
    private static MultifunctionalKeypadClient instance;
    private final KeypadAddingManager manager = new KeypadAddingManager();

    public static synchronized MultifunctionalKeypadClient getDefault() {
        if (instance == null) {
            instance = new MultifunctionalKeypadClient();
        }
        return instance;
    }

    /** Must run before the adding flows: their timeouts run on the main looper. */
    public void prepareBluetooth(Context context) {
        manager.prepareBluetooth(context);
    }

    public boolean isBluetoothEnabled(Context context) {
        return manager.isBluetoothEnabled(context);
    }

    public void requestBluetoothEnable(Activity activity) {
        manager.requestBluetoothEnable(activity);
    }

    public void initMultifunctionalKeypad(String keypadMac, String lockData, InitKeypadCallback callback) {
        manager.initKeypad(keypadMac, lockData, callback);
    }

    public void addCard(String lockData, ValidityInfo validityInfo, AddCardCallback callback) {
        manager.addCard(lockData, validityInfo, callback);
    }

    public void addFingerprint(String keypadMac, String lockData, ValidityInfo validityInfo, AddFingerprintCallback callback) {
        manager.addFingerprint(keypadMac, lockData, validityInfo, callback);
    }

    public void startScanKeypad(ScanKeypadCallback callback) {
        manager.scanKeypad(new ScanKeypadCallback() {
            @Override
            public void onScanKeyboardSuccess(WirelessKeypad keypad) {
                StandInKeypad.advertised(keypad);
                callback.onScanKeyboardSuccess(keypad);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(errorCode);
            }
        });
    }

    public void stopScanKeypad() {
        manager.stopKeypadScan();
    }

    public void enterDfuMode(ConnectParam connectParam) {
        manager.enterDfuMode(connectParam);
    }

    public void deleteLockInfo(ConnectParam connectParam) {
        manager.deleteLockInfo(connectParam);
    }

    public void readDeviceFeature(ConnectParam connectParam) {
        manager.readDeviceFeature(connectParam);
    }

    /** Gives the keypad the lock's MAC and admin code, with the wireless key the lock issued for it. */
    public void addLock(String keypadMac, String lockMac, String adminCode, byte[] wirelessKey, AddLockCallback callback) {
        GattCallbackHelper.getInstance().addLock(keypadMac, lockMac, adminCode, wirelessKey, callback);
    }
}
