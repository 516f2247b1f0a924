/*
 * Stand-in for the lock maker's SDK (not served by any registry): a meter call's callback.
 */
package com.ttlock.bl.sdk.electricmeter.callback;

import com.ttlock.bl.sdk.entity.FirmwareInfo;

public interface AddCallback extends ElectricMeterCallback {
    void onAddSuccess(FirmwareInfo firmwareInfo);
}
