/*
 * Stand-in for the lock maker's SDK (not served by any registry): a lock call's callback.
 */
package com.ttlock.bl.sdk.callback;

public interface EnterKeypadFingerprintAddingModeCallback extends LockCallback {
    void onEnterAddingMode();
}
