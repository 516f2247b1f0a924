/*
 * Stand-in for the lock maker's SDK (not served by any registry): a keypad call's callback.
 */
package com.ttlock.bl.sdk.mulfunkeypad.callback;

import com.ttlock.bl.sdk.mulfunkeypad.model.MultifunctionalKeypadError;

/** What every keypad callback has: the keypad's failure. */
public interface MultifunctionalKeypadCallback {
    void onKeypadFail(MultifunctionalKeypadError error);
}
