/*
 * Stand-in for the lock maker's SDK (not served by any registry): a real Bluetooth LE scan, filtered
 * by a service UUID, as WirelessKeypadScanner does it. One manager runs one scan at a time; a new
 * scan stops the one before. getInstance() is the meters' scanner; the lock and gateway clients
 * each own one.
 */
package com.ttlock.bl.sdk.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.ttlock.bl.sdk.electricmeter.callback.ScanElectricMeterCallback;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeter;

import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

public class BaseScanManager {
    private static final BaseScanManager instance = new BaseScanManager();
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public static BaseScanManager getInstance() {
        return instance;
    }

    /** Scans for devices advertising the service; a scanner that can't start reports failure. */
    public void startScan(String serviceUuid, Consumer<ScanResult> onResult, IntConsumer onFailed) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            onFailed.accept(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onResult.accept(result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                onFailed.accept(errorCode);
            }
        };
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(serviceUuid)).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
    }

    /** Scans for meters: each advertisement becomes an ElectricMeter. */
    public void startScan(String serviceUuid, ScanElectricMeterCallback callback) {
        startScan(serviceUuid, result -> callback.onScan(new ElectricMeter(result)), callback::onScanFailed);
    }

    public void stopScan() {
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }
}
