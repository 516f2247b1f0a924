/*
 * Stand-in for the lock maker's SDK (not served by any registry): the callback of the meter
 * operation in progress and its event type, by which ElectricMeterApi.notifySuccess casts it.
 */
package com.ttlock.bl.sdk.electricmeter.api;

import com.ttlock.bl.sdk.electricmeter.callback.ElectricMeterCallback;

class ElectricMeterCallbackManager {
    private static final ElectricMeterCallbackManager instance = new ElectricMeterCallbackManager();
    private int currentEventType;
    private ElectricMeterCallback callback;

    static ElectricMeterCallbackManager getInstance() {
        return instance;
    }

    synchronized void setCallback(int eventType, ElectricMeterCallback callback) {
        this.currentEventType = eventType;
        this.callback = callback;
    }

    synchronized int getCurrentEventType() {
        return currentEventType;
    }

    synchronized ElectricMeterCallback getCallback() {
        return callback;
    }

    /** An operation is waiting for the meter, so it must be connected. */
    synchronized boolean isConnectNeeded() {
        return callback != null;
    }
}
