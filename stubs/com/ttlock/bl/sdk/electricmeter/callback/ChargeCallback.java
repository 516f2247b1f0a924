/*
 * Stand-in for the lock maker's SDK (not served by any registry): a meter call's callback.
 */
package com.ttlock.bl.sdk.electricmeter.callback;

public interface ChargeCallback extends ElectricMeterCallback {
    void onChargeSuccess();
}
