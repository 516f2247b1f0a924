/*
 * Stand-in for the lock maker's SDK (not served by any registry): a meter call's callback.
 */
package com.ttlock.bl.sdk.electricmeter.callback;

import com.ttlock.bl.sdk.electricmeter.model.ElectricMeterError;

/** What every meter operation's callback has: the failure. */
public interface ElectricMeterCallback {
    void onFail(ElectricMeterError error);
}
