/*
 * Stand-in for the lock maker's SDK (not served by any registry): a gateway call's callback.
 */
package com.ttlock.bl.sdk.gateway.callback;

import com.ttlock.bl.sdk.gateway.model.DeviceInfo;
import com.ttlock.bl.sdk.gateway.model.GatewayError;

public interface InitGatewayCallback {
    void onInitGatewaySuccess(DeviceInfo deviceInfo);

    void onFail(GatewayError error);
}
