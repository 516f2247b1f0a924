/*
 * Stand-in for the lock maker's SDK (not served by any registry): a keypad call's callback.
 */
package com.ttlock.bl.sdk.mulfunkeypad.callback;

import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.mulfunkeypad.model.InitMultifunctionalKeypadResult;

public interface InitKeypadCallback extends MultifunctionalKeypadCallback {
    void onInitSuccess(InitMultifunctionalKeypadResult result);

    void onLockFail(LockError error);
}
