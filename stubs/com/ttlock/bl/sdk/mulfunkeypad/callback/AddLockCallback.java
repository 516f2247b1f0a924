/*
 * Stand-in for the lock maker's SDK (not served by any registry): a keypad call's callback.
 */
package com.ttlock.bl.sdk.mulfunkeypad.callback;

import com.ttlock.bl.sdk.mulfunkeypad.model.InitMultifunctionalKeypadResult;

public interface AddLockCallback extends MultifunctionalKeypadCallback {
    void onAddLockSuccess(InitMultifunctionalKeypadResult result);
}
