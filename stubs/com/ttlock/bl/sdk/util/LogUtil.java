/*
 * Stand-in for the lock maker's SDK (not served by any registry): the SDK's log.
 */
package com.ttlock.bl.sdk.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "TTLockSDK";

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
