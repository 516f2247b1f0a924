/*
 * Stand-in for the lock maker's SDK (not served by any registry): a keypad call's callback.
 */
package com.ttlock.bl.sdk.mulfunkeypad.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface AddCardCallback extends MultifunctionalKeypadCallback {
    void onEnterAddingMode();

    void onAddCardSuccess(long cardNum);

    void onLockFail(LockError error);
}
