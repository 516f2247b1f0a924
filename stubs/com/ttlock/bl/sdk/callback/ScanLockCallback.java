/*
 * Stand-in for the lock maker's SDK (not served by any registry): a lock call's callback.
 */
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;

public interface ScanLockCallback extends LockCallback {
    void onScanLockSuccess(ExtendedBluetoothDevice device);
}
