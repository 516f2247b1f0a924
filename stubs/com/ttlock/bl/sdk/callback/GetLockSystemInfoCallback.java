/*
 * Stand-in for the lock maker's SDK (not served by any registry): a lock call's callback.
 */
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.DeviceInfo;

public interface GetLockSystemInfoCallback extends LockCallback {
    void onGetLockSystemInfoSuccess(DeviceInfo deviceInfo);
}
