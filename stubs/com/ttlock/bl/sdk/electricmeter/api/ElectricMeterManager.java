/*
 * Stand-in for the lock maker's SDK (not served by any registry): the connection to a meter (a
 * device). Connecting is a Bluetooth LE scan for the meter's advertisement: a meter found within
 * CONNECT_TIMEOUT_MS is connected through GattCallbackHelper; one never in range fails to connect.
 */
package com.ttlock.bl.sdk.electricmeter.api;

import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.base.BaseScanManager;
import com.ttlock.bl.sdk.electricmeter.model.ConnectParam;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeter;
import com.ttlock.bl.sdk.standin.StandInMeter;

class ElectricMeterManager {
    static final String METER_SERVICE_UUID = "00001410-0000-1000-8000-00805f9b34fb";
    static final long CONNECT_TIMEOUT_MS = 5000;
    private static final ElectricMeterManager instance = new ElectricMeterManager();
    private final BaseScanManager scanner = new BaseScanManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectParam connectParam;

    static ElectricMeterManager getInstance() {
        return instance;
    }

    void setConnectParam(ConnectParam connectParam) {
        this.connectParam = connectParam;
    }

    ConnectParam getConnectParam() {
        return connectParam;
    }

    boolean isConnected(String mac) {
        return GattCallbackHelper.getInstance().isConnected(mac);
    }

    void connect(String mac) {
        Runnable timeout = () -> {
            scanner.stopScan();
            GattCallbackHelper.getInstance().onConnectFailed();
        };
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        scanner.startScan(METER_SERVICE_UUID, result -> {
            if (result.getDevice().getAddress().equals(mac) && handler.hasCallbacks(timeout)) {
                handler.removeCallbacks(timeout);
                scanner.stopScan();
                GattCallbackHelper.getInstance().onConnected(new StandInMeter(new ElectricMeter(result)));
            }
        }, errorCode -> {
            handler.removeCallbacks(timeout);
            GattCallbackHelper.getInstance().onConnectFailed();
        });
    }
}
