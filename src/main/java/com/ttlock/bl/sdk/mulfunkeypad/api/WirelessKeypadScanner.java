/*
 * Wraps the Android BLE scanner as a single shared instance that scans in low-latency mode only
 * for devices advertising one service UUID. It turns each result into a WirelessKeypad for the
 * caller's callback. The adapter, the scanner and one ScanCallback are looked up lazily and then
 * reused, so stopScan stops the scan that startScan began. Each call to startScan replaces the
 * previous caller callback.
 */
package com.ttlock.bl.sdk.mulfunkeypad.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.ttlock.bl.sdk.device.WirelessKeypad;
import com.ttlock.bl.sdk.keypad.ScanKeypadCallback;
import com.ttlock.bl.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

class WirelessKeypadScanner {

    /**
     * Scan filter: only devices advertising this service UUID are delivered to the callback.
     */
    protected static String serviceUuid = "00001510-0000-1000-8000-00805f9b34fb";
    private static WirelessKeypadScanner instance = new WirelessKeypadScanner();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback scanCallback;
    private ScanKeypadCallback callback;

    /**
     * Each piece is cached once found; if there is no adapter, the scanner stays null and the
     * lookup is tried again on the next startScan.
     */
    private void initScanner() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothLeScanner == null && bluetoothAdapter != null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (scanCallback == null) {
            // Created once so that stopScan hands Android the same callback instance it was given
            // in startScan.
            scanCallback = new ScanCallback() {

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    callback.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // No filtering or deduplication happens here, so each matching advertisement
                    // is passed on as a new WirelessKeypad.
                    callback.onScanKeyboardSuccess(new WirelessKeypad(result));
                }
            };
        }
    }

    public void stopScan() {
        // Does nothing if no scan was ever set up or no scanner is available.
        if (scanCallback != null && bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    public static WirelessKeypadScanner getInstance() {
        return instance;
    }


    public void startScan(ScanKeypadCallback callback) {
        initScanner();
        // The callback is stored even when the scanner is missing; in that case only a warning is
        // logged and the callback is never called.
        this.callback = callback;
        if (bluetoothLeScanner == null) {
            LogUtil.w("BT le scanner not available");
        } else {
            // Low-latency mode gives the fastest discovery at the cost of more battery use while
            // the scan runs.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            List<ScanFilter> scanFilters = new ArrayList<>();

            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(serviceUuid)).build();
            scanFilters.add(scanFilter);
            bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
        }
    }
}
