/*
 * Stand-in for the lock maker's SDK (not served by any registry): the lock client. Scans are real
 * Bluetooth LE scans for the lock service (0x1910); every other call reaches the stand-in lock that
 * lockData and the MAC name, and answers on the caller's thread.
 */
package com.ttlock.bl.sdk.api;

import android.content.Context;

import com.ttlock.bl.sdk.base.BaseScanManager;
import com.ttlock.bl.sdk.callback.AddMultiFunctionalKeypadCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.EnterKeypadCardAddingModeCallback;
import com.ttlock.bl.sdk.callback.EnterKeypadFingerprintAddingModeCallback;
import com.ttlock.bl.sdk.callback.GetAllValidPasscodeCallback;
import com.ttlock.bl.sdk.callback.GetBatteryLevelCallback;
import com.ttlock.bl.sdk.callback.GetCardAddingResultCallback;
import com.ttlock.bl.sdk.callback.GetFingerprintAddingResultCallback;
import com.ttlock.bl.sdk.callback.GetLockStatusCallback;
import com.ttlock.bl.sdk.callback.GetLockSystemInfoCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ModifyFingerprintPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.callback.SetRemoteUnlockSwitchCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.ValidityInfo;
import com.ttlock.bl.sdk.standin.StandInLock;

public class TTLockClient {
    public static final String LOCK_SERVICE_UUID = "00001910-0000-1000-8000-00805f9b34fb";
    private static final TTLockClient instance = new TTLockClient();
    private final BaseScanManager scanner = new BaseScanManager();

    public static TTLockClient getDefault() {
        return instance;
    }

    /** The stand-in has no Bluetooth service of its own to prepare: scans use the default adapter. */
    public void prepareBTService(Context context) {
    }

    public void stopBTService() {
        stopScanLock();
    }

    public void startScanLock(ScanLockCallback callback) {
        scanner.startScan(LOCK_SERVICE_UUID, result -> {
            ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(result);
            StandInLock.advertised(device);
            callback.onScanLockSuccess(device);
        }, errorCode -> callback.onFail(LockError.BLUETOOTH_OFF));
    }

    public void stopScanLock() {
        scanner.stopScan();
    }

    public void initLock(ExtendedBluetoothDevice device, InitLockCallback callback) {
        if (!device.isSettingMode()) {
            callback.onFail(LockError.NOT_SETTING_MODE);
            return;
        }
        callback.onInitLockSuccess(StandInLock.advertised(device).bind());
    }

    public void controlLock(int controlAction, String lockData, String mac, ControlLockCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            callback.onControlLockSuccess(lock.control(controlAction));
        }
    }

    public void getLockStatus(String lockData, String mac, GetLockStatusCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            callback.onGetLockStatusSuccess(lock.status());
        }
    }

    public void setLockTime(long timestamp, String lockData, String mac, SetLockTimeCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            lock.setTime(timestamp);
            callback.onSetTimeSuccess();
        }
    }

    public void createCustomPasscode(String passcode, long startDate, long endDate, String lockData, String mac,
                                     CreateCustomPasscodeCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            LockError error = lock.addPasscode(passcode, startDate, endDate);
            if (error != null) {
                callback.onFail(error);
            } else {
                callback.onCreateCustomPasscodeSuccess(lock.lockData());
            }
        }
    }

    public void deletePasscode(String passcode, String lockData, String mac, DeletePasscodeCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            LockError error = lock.deletePasscode(passcode);
            if (error != null) {
                callback.onFail(error);
            } else {
                callback.onDeletePasscodeSuccess();
            }
        }
    }

    public void resetPasscode(String lockData, String mac, ResetPasscodeCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            lock.resetPasscodes();
            callback.onResetPasscodeSuccess(lock.lockData());
        }
    }

    public void getAllValidPasscodes(String lockData, String mac, GetAllValidPasscodeCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            callback.onGetAllValidPasscodeSuccess(lock.validPasscodes());
        }
    }

    /** logType 0 reads the records not read before, any other value all of them. */
    public void getOperationLog(int logType, String lockData, String mac, GetOperationLogCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            callback.onGetLogSuccess(lock.operationLog(logType));
        }
    }

    public void getLockSystemInfo(String lockData, String mac, GetLockSystemInfoCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            callback.onGetLockSystemInfoSuccess(lock.deviceInfo());
        }
    }

    public void getBatteryLevel(String lockData, String mac, GetBatteryLevelCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            callback.onGetBatteryLevelSuccess(lock.battery());
        }
    }

    public void setRemoteUnlockSwitchState(boolean on, String lockData, String mac, SetRemoteUnlockSwitchCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            lock.setRemoteUnlockSwitch(on);
            callback.onSetRemoteUnlockSwitchSuccess(lock.lockData());
        }
    }

    public void resetLock(String lockData, String mac, ResetLockCallback callback) {
        StandInLock lock = StandInLock.find(lockData, mac, callback);
        if (lock != null) {
            lock.reset();
            callback.onResetLockSuccess();
        }
    }

    /** The lock issues a wireless key for the keypad. */
    public void addMultiFunctionalKeypad(String keypadMac, String lockData, AddMultiFunctionalKeypadCallback callback) {
        StandInLock lock = StandInLock.find(lockData, null, callback);
        if (lock != null) {
            callback.onAddSuccess(lock.issueWirelessKey(keypadMac));
        }
    }

    public void enterKeypadCardAddingMode(String lockData, EnterKeypadCardAddingModeCallback callback) {
        StandInLock lock = StandInLock.find(lockData, null, callback);
        if (lock != null) {
            lock.enterAddingMode(StandInLock.CARD);
            callback.onEnterAddingMode();
        }
    }

    public void enterKeypadFingerprintAddingMode(String lockData, EnterKeypadFingerprintAddingModeCallback callback) {
        StandInLock lock = StandInLock.find(lockData, null, callback);
        if (lock != null) {
            lock.enterAddingMode(StandInLock.FINGERPRINT);
            callback.onEnterAddingMode();
        }
    }

    public void getCardAddingResult(String lockData, GetCardAddingResultCallback callback) {
        StandInLock lock = StandInLock.find(lockData, null, callback);
        if (lock != null) {
            Long cardNum = lock.addingResult(StandInLock.CARD);
            if (cardNum == null) {
                callback.onFail(LockError.NO_CARD_ADDED);
            } else {
                callback.onGetCardAddingResult(cardNum);
            }
        }
    }

    public void getFingerprintAddingResult(String lockData, GetFingerprintAddingResultCallback callback) {
        StandInLock lock = StandInLock.find(lockData, null, callback);
        if (lock != null) {
            Long fingerprintNum = lock.addingResult(StandInLock.FINGERPRINT);
            if (fingerprintNum == null) {
                callback.onFail(LockError.NO_FINGERPRINT_ADDED);
            } else {
                callback.onGetFingerprintAddingResult(fingerprintNum);
            }
        }
    }

    public void modifyICCardValidityPeriod(ValidityInfo validityInfo, String cardNum, String lockData,
                                           ModifyICCardPeriodCallback callback) {
        StandInLock lock = StandInLock.find(lockData, null, callback);
        if (lock != null) {
            if (lock.setPeriod(StandInLock.CARD, cardNum, validityInfo)) {
                callback.onModifyICCardPeriodSuccess();
            } else {
                callback.onFail(LockError.CARD_NOT_EXIST);
            }
        }
    }

    public void modifyFingerprintValidityPeriod(ValidityInfo validityInfo, String fingerprintNum, String lockData,
                                                ModifyFingerprintPeriodCallback callback) {
        StandInLock lock = StandInLock.find(lockData, null, callback);
        if (lock != null) {
            if (lock.setPeriod(StandInLock.FINGERPRINT, fingerprintNum, validityInfo)) {
                callback.onModifyPeriodSuccess();
            } else {
                callback.onFail(LockError.FINGERPRINT_NOT_EXIST);
            }
        }
    }
}
