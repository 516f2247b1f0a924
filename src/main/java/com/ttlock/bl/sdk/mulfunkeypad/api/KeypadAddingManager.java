/*
 * Runs three Bluetooth flows between a lock and a multifunctional keypad: setting up a keypad,
 * adding an IC card, and adding a fingerprint. Each public entry method stores the lock data
 * string, parses it into lockData, and keeps a single caller callback in a shared field, so only
 * one flow can run at a time. Card and fingerprint flows put the lock into adding mode, then scan
 * for a sign that adding finished, either the lock's advertisement or the keypad's status, with a
 * main-thread timer as a fallback. Each flow then queries the new card or fingerprint number and
 * applies the validity period to it. Every outcome ends in reset, which clears the scan type, the
 * callback and all pending timers; prepareBluetooth must run first because it creates the handler.
 */
package com.ttlock.bl.sdk.mulfunkeypad.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddMultiFunctionalKeypadCallback;
import com.ttlock.bl.sdk.callback.EnterKeypadCardAddingModeCallback;
import com.ttlock.bl.sdk.callback.EnterKeypadFingerprintAddingModeCallback;
import com.ttlock.bl.sdk.callback.GetCardAddingResultCallback;
import com.ttlock.bl.sdk.callback.GetFingerprintAddingResultCallback;
import com.ttlock.bl.sdk.callback.ModifyFingerprintPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.device.WirelessKeypad;
import com.ttlock.bl.sdk.entity.LockData;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.ValidityInfo;
import com.ttlock.bl.sdk.keypad.ScanKeypadCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddCardCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.AddLockCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.InitKeypadCallback;
import com.ttlock.bl.sdk.mulfunkeypad.callback.MultifunctionalKeypadCallback;
import com.ttlock.bl.sdk.mulfunkeypad.command.CommandUtil;
import com.ttlock.bl.sdk.mulfunkeypad.model.ConnectParam;
import com.ttlock.bl.sdk.mulfunkeypad.model.InitMultifunctionalKeypadResult;
import com.ttlock.bl.sdk.mulfunkeypad.model.MultifunctionalKeypadError;
import com.ttlock.bl.sdk.util.DigitUtil;
import com.ttlock.bl.sdk.util.EncryptionUtil;

class KeypadAddingManager {
    private String keypadAddress;
    private String lockDataString;
    /**
     * Caller of the current flow, replaced by each entry method and cleared by reset; its subtype
     * decides which notifications reach it, and only notifyKeypadFail goes to any subtype.
     */
    private MultifunctionalKeypadCallback callback;
    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * Milliseconds: the card scan waits 10000 ms, while the fingerprint scan waits twice that,
     * 20000 ms, and that window restarts on every collecting report.
     */
    private int scanTimeout = 10 * 1000;
    /**
     * 0 when idle, 1 while scanning for the lock in the card flow, 2 while scanning the keypad in
     * the fingerprint flow; onTimeout reads it to pick which scan to stop and which result to
     * query.
     */
    private int scanType;
    /**
     * Null when parsing the lock data string fails, which each entry method reports as
     * DATA_FORMAT_ERROR before touching Bluetooth.
     */
    private LockData lockData;
    private ValidityInfo validityInfo;

    KeypadAddingManager() {
        // One Runnable instance is kept so that removeCallbacks can find and cancel the exact
        // timer that was posted earlier.
        timeoutRunnable = () -> onTimeout();
    }

    public void stopKeypadScan() {
        WirelessKeypadScanner.getInstance().stopScan();// stop keypad scan
    }

    /**
     * The timeout does not fail the flow; it stops the active scan and asks the lock for the
     * adding result, so the flow still ends in a number or a lock error, and with scan type 0 it
     * does nothing.
     */
    private void stopScanAndQueryResult() {
        if (scanType == 1) {
            TTLockClient.getDefault().stopScanLock();
            queryCardAddingResult();
        } else if (scanType == 2) {
            MultifunctionalKeypadClient.getDefault().stopScanKeypad();
            queryFingerprintAddingResult();
        }
    }

    private void startCardAdding() {
        TTLockClient.getDefault().enterKeypadCardAddingMode(lockDataString, new EnterKeypadCardAddingModeCallback() {
            @Override
            public void onEnterAddingMode() {
                // The lock scan starts only when the stored callback is an AddCardCallback.
                if (callback != null && callback instanceof AddCardCallback) {
                    ((AddCardCallback) callback).onEnterAddingMode();
                    startLockCardScan();
                }
            }

            @Override
            public void onFail(LockError error) {
                notifyCardFail(error);
            }
        });
    }

    private void startFingerprintAdding() {
        TTLockClient.getDefault().enterKeypadFingerprintAddingMode(lockDataString, new EnterKeypadFingerprintAddingModeCallback() {
            @Override
            public void onEnterAddingMode() {
                if (callback != null && callback instanceof AddFingerprintCallback) {
                    ((AddFingerprintCallback) callback).onEnterAddingMode();
                }
                // Unlike the card flow, the keypad scan starts whatever type the callback is.
                startFingerprintScan();
            }

            @Override
            public void onFail(LockError error) {
                failFingerprintAndReset(error);
            }
        });
    }


    /**
     * A returned card number goes on to applyCardPeriod; a failure is reported and the flow is
     * reset.
     */
    private void queryCardAddingResult() {
        TTLockClient.getDefault().getCardAddingResult(lockDataString, new GetCardAddingResultCallback() {
            @Override
            public void onFail(LockError error) {
                notifyCardFail(error);
            }

            @Override
            public void onGetCardAddingResult(long cardNum) {
                applyCardPeriod(cardNum);
            }
        });
    }

    private void queryFingerprintAddingResult() {
        TTLockClient.getDefault().getFingerprintAddingResult(lockDataString, new GetFingerprintAddingResultCallback() {
            @Override
            public void onFail(LockError lockError) {
                failFingerprintAndReset(lockError);
            }

            @Override
            public void onGetFingerprintAddingResult(long fingerprintNum) {
                applyFingerprintPeriod(fingerprintNum);
            }
        });
    }

    private void onTimeout() { //stop scan after timeout and query the adding result
        stopScanAndQueryResult();
    }

    //*****  init

    private void parseLockData() {
        lockData = EncryptionUtil.parseLockData(lockDataString);
    }

    private void startFingerprintScan() {
        // The timer is armed before scanning starts, and scanType is set so that onTimeout knows
        // to query the fingerprint result.
        handler.postDelayed(timeoutRunnable, scanTimeout * 2);
        scanType = 2;
        MultifunctionalKeypadClient.getDefault().startScanKeypad(new ScanKeypadCallback() {
            @Override
            public void onScanKeyboardSuccess(WirelessKeypad keypad) {
                // Only advertisements from the keypad chosen in addFingerprint count; every other
                // keypad is ignored.
                if (keypad.getAddress().equals(keypadAddress)) {
                    switch (keypad.getStatus()) {
                        // Each progress report pushes the deadline back; for example, a report
                        // 15000 ms into the scan moves the timeout to 35000 ms.
                        case 1://collecting ,reset timer
                            handler.removeCallbacks(timeoutRunnable);
                            handler.postDelayed(timeoutRunnable, scanTimeout * 2);
                            if (callback != null && callback instanceof AddFingerprintCallback) {
                                ((AddFingerprintCallback) callback).onCollectFingerprint(keypad.getCurrentCount(), keypad.getTotalCount());

                            }
                            break;
                        case 2:
                            // Collection has ended, so the pending timer is cancelled before the
                            // result decides what happens next.
                            handler.removeCallbacks(timeoutRunnable);
                            switch (keypad.getResult()) {//0-success 1-collection failed.2-already exists
                                case 0://success ,stop scan ,and waiting result
                                    MultifunctionalKeypadClient.getDefault().stopScanKeypad();
                                    queryFingerprintAddingResult();
                                    break;
                                case 1:
                                    // On failure or a duplicate, the timer is re-armed and an
                                    // error is reported without reset, so the scan keeps running;
                                    // if no later report arrives, the timeout queries the lock's
                                    // result 20000 ms later.
                                    handler.postDelayed(timeoutRunnable, scanTimeout * 2);
                                    notifyKeypadFail(MultifunctionalKeypadError.FAILED);
                                    break;
                                case 2:
                                    handler.postDelayed(timeoutRunnable, scanTimeout * 2);
                                    notifyKeypadFail(MultifunctionalKeypadError.DUPLICATE_FINGERPRINT);
                                    break;
                            }
                            break;
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
            }
        });
    }


    //******  find lock for entering add card mode
    private void startLockCardScan() {
        // The card flow waits 10000 ms for the lock to advertise that a card was added.
        handler.postDelayed(timeoutRunnable, scanTimeout);
        scanType = 1;
        TTLockClient.getDefault().startScanLock(new ScanLockCallback() {

            @Override
            public void onScanLockSuccess(ExtendedBluetoothDevice extendedBluetoothDevice) {
                // Only the lock from the parsed lock data counts, and only once it advertises a
                // finished card; this ends the wait early by cancelling the timer, stopping the
                // scan and querying the result, as the timeout would.
                if (extendedBluetoothDevice.getAddress().equals(lockData.lockMac) && extendedBluetoothDevice.isCardAdded()) {
                    handler.removeCallbacks(timeoutRunnable);
                    TTLockClient.getDefault().stopScanLock();
                    queryCardAddingResult();
                }
            }

            @Override
            public void onFail(LockError error) {
            }
        });
    }


    /**
     * The handler is created only here, on the main looper, so timeouts run on the main thread;
     * entry methods and reset use it, so this must be called first.
     */
    public void prepareBluetooth(Context context) {
        GattCallbackHelper.getInstance().prepare(context);
        TTLockClient.getDefault().prepareBTService(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean isBluetoothEnabled(Context context) {

        // Returns false when the device has no Bluetooth adapter or the adapter is turned off.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void failKeypadAndReset(MultifunctionalKeypadError error) {
        notifyKeypadFail(error);
        reset();
    }

    public void requestBluetoothEnable(Activity activity) {
        // Does nothing when there is no adapter or it is already on; otherwise it opens the system
        // prompt with request code 1.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                //未开启蓝牙，跳转到系统去打开
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, 1);
            }
        }
    }

    private void failFingerprintAndReset(LockError error) {
        // Lock errors in the fingerprint flow reach only an AddFingerprintCallback, and the flow
        // is always reset afterward.
        if (callback != null && callback instanceof AddFingerprintCallback) {
            ((AddFingerprintCallback) callback).onLockFail(error);
        }
        reset();
    }

    public void enterDfuMode(ConnectParam connectParam) {
        CommandUtil.enterDfuMode(connectParam);
    }

    public void scanKeypad(ScanKeypadCallback scanKeypadCallback) {
        WirelessKeypadScanner.getInstance().startScan(scanKeypadCallback); //  for keypad scan result
    }

    private void reset() {
        scanType = 0;
        callback = null;
        // Passing null removes every pending Runnable and message on this handler, including the
        // shared timeout. The address, the lock data and the validity info are not cleared; each
        // entry method overwrites the ones it needs.
        handler.removeCallbacksAndMessages(null);
    }

    //***** init keypad step start

    public void initKeypad(String keypadAddress, String lockData, InitKeypadCallback initKeypadCallback) {
        // Setup runs in two steps: the lock registers the keypad and returns a wireless key, and
        // then the keypad receives the lock's details together with that key.
        this.keypadAddress = keypadAddress;
        this.lockDataString = lockData;
        this.callback = initKeypadCallback;

        parseLockData();
        if (this.lockData != null) {
            addKeypad();
        } else {
            failKeypadAndReset(MultifunctionalKeypadError.DATA_FORMAT_ERROR);
        }
    }

    private void applyFingerprintPeriod(long fingerPrintNum) {
        // The fingerprint number is sent to the lock as its decimal string, and success is
        // reported only after the validity period has been applied.
        TTLockClient.getDefault().modifyFingerprintValidityPeriod(validityInfo, String.valueOf(fingerPrintNum), lockDataString, new ModifyFingerprintPeriodCallback() {
            @Override
            public void onModifyPeriodSuccess() {
                if (callback != null && callback instanceof AddFingerprintCallback) {
                    ((AddFingerprintCallback) callback).onAddFingerprintFinished(fingerPrintNum);
                }
                reset();
            }

            @Override
            public void onFail(LockError lockError) {
                failFingerprintAndReset(lockError);
            }
        });
    }

    public void deleteLockInfo(ConnectParam connectParam) {
        CommandUtil.deleteLockInfo(connectParam);
    }


    private void addKeypad() {//add keypad
        // The wireless key bytes from the lock are passed unchanged to addLockToKeypad.
        TTLockClient.getDefault().addMultiFunctionalKeypad(keypadAddress, lockDataString, new AddMultiFunctionalKeypadCallback() {
            @Override
            public void onAddSuccess(byte[] wirelessKey) {
                addLockToKeypad(wirelessKey);
            }

            @Override
            public void onFail(LockError error) {
                // Lock failures during setup are reported only to an InitKeypadCallback; reset
                // runs either way.
                if (callback != null && callback instanceof InitKeypadCallback) {
                    ((InitKeypadCallback) callback).onLockFail(error);
                }
                reset();
            }
        });
    }

    /**
     * Unlike the other failure helpers, this one does not reset, so the fingerprint scan and its
     * timer keep running after a failed or duplicate collection.
     */
    private void notifyKeypadFail(MultifunctionalKeypadError error) {
        if (callback != null) {
            callback.onKeypadFail(error);
        }
    }

    private void addLockToKeypad(byte[] wirelessKey) {
        // The admin password is decoded from the parsed lock data and sent to the keypad along
        // with the lock MAC and the wireless key.
        String adminPsString = DigitUtil.decodeLockData(lockData.getAdminPwd());
        MultifunctionalKeypadClient.getDefault().addLock(keypadAddress, lockData.lockMac, adminPsString, wirelessKey, new AddLockCallback() {
            @Override
            public void onKeypadFail(MultifunctionalKeypadError error) {
                failKeypadAndReset(error);
            }

            @Override
            public void onAddLockSuccess(InitMultifunctionalKeypadResult result) {
                if (callback != null && callback instanceof InitKeypadCallback) {
                    ((InitKeypadCallback) callback).onInitSuccess(result);
                }
                reset();
            }
        });
    }

    //**********init keypad step finish

    //**********add key step start


    public void addCard(String lockData, ValidityInfo validityInfo, AddCardCallback addCardCallback) {
        // No keypad address is needed here, because the card flow detects completion from the
        // lock's own advertisement.
        this.lockDataString = lockData;
        this.validityInfo = validityInfo;
        this.callback = addCardCallback;
        parseLockData();
        if (this.lockData != null) {
            startCardAdding();
        } else {
            failKeypadAndReset(MultifunctionalKeypadError.DATA_FORMAT_ERROR);
        }
    }

    /**
     * The keypad MAC is required because fingerprint progress is read from that keypad's
     * advertisements.
     */
    public void addFingerprint(String keypadMac, String lockData, ValidityInfo validityInfo, AddFingerprintCallback addFingerprintCallback) {
        this.lockDataString = lockData;
        this.validityInfo = validityInfo;
        this.keypadAddress = keypadMac;
        this.callback = addFingerprintCallback;

        parseLockData();
        if (this.lockData != null) {
            startFingerprintAdding();
        } else {
            failKeypadAndReset(MultifunctionalKeypadError.DATA_FORMAT_ERROR);
        }
    }

    private void applyCardPeriod(long cardNum) {
        // The card number is sent as its decimal string, and onAddCardSuccess fires only after the
        // validity period is set.
        TTLockClient.getDefault().modifyICCardValidityPeriod(validityInfo, String.valueOf(cardNum), lockDataString, new ModifyICCardPeriodCallback() {
            @Override
            public void onModifyICCardPeriodSuccess() {
                if (callback != null && callback instanceof AddCardCallback) {
                    ((AddCardCallback) callback).onAddCardSuccess(cardNum);
                }
                reset();
            }

            @Override
            public void onFail(LockError error) {
                notifyCardFail(error);
            }
        });
    }

    private void notifyCardFail(LockError error) {
        // Every card-flow failure goes through here, so each one ends in reset.
        if (callback != null && callback instanceof AddCardCallback) {
            ((AddCardCallback) callback).onLockFail(error);
        }
        reset();
    }

    public void readDeviceFeature(ConnectParam connectParam) {
        CommandUtil.readDeviceFeature(connectParam);
    }


}
