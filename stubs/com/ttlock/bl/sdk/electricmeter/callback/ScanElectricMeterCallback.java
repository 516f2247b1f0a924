/*
 * Stand-in for the lock maker's SDK (not served by any registry): a meter call's callback.
 */
package com.ttlock.bl.sdk.electricmeter.callback;

import com.ttlock.bl.sdk.electricmeter.model.ElectricMeter;

public interface ScanElectricMeterCallback {
    void onScan(ElectricMeter meter);

    void onScanFailed(int errorCode);
}
