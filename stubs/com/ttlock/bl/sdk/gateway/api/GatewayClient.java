/*
 * Stand-in for the lock maker's SDK (not served by any registry): the gateway client. Scans are real
 * Bluetooth LE scans for the gateway service (0x1911); connect and init reach the stand-in gateway.
 */
package com.ttlock.bl.sdk.gateway.api;

import android.content.Context;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.base.BaseScanManager;
import com.ttlock.bl.sdk.gateway.callback.ConnectCallback;
import com.ttlock.bl.sdk.gateway.callback.InitGatewayCallback;
import com.ttlock.bl.sdk.gateway.callback.ScanGatewayCallback;
import com.ttlock.bl.sdk.gateway.model.ConfigureGatewayInfo;
import com.ttlock.bl.sdk.standin.StandInGateway;

public class GatewayClient {
    public static final String GATEWAY_SERVICE_UUID = "00001911-0000-1000-8000-00805f9b34fb";
    private static final GatewayClient instance = new GatewayClient();
    private final BaseScanManager scanner = new BaseScanManager();

    public static GatewayClient getDefault() {
        return instance;
    }

    /** The stand-in has no Bluetooth service of its own to prepare: scans use the default adapter. */
    public void prepareBTService(Context context) {
    }

    public void stopBTService() {
        stopScanGateway();
    }

    public void startScanGateway(ScanGatewayCallback callback) {
        scanner.startScan(GATEWAY_SERVICE_UUID, result -> {
            ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(result);
            StandInGateway.advertised(device);
            callback.onScanGatewaySuccess(device);
        }, callback::onScanFailed);
    }

    public void stopScanGateway() {
        scanner.stopScan();
    }

    public void connectGateway(ExtendedBluetoothDevice device, ConnectCallback callback) {
        if (StandInGateway.connect(device.getAddress())) {
            callback.onConnectSuccess(device);
        } else {
            callback.onDisconnected();
        }
    }

    public void initGateway(ConfigureGatewayInfo info, InitGatewayCallback callback) {
        StandInGateway.configure(info, callback);
    }
}
