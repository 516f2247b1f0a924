/*
 * Stand-in for the lock maker's SDK (not served by any registry): a keypad scan's callback.
 */
package com.ttlock.bl.sdk.keypad;

import com.ttlock.bl.sdk.device.WirelessKeypad;

public interface ScanKeypadCallback {
    void onScanKeyboardSuccess(WirelessKeypad keypad);

    void onScanFailed(int errorCode);
}
