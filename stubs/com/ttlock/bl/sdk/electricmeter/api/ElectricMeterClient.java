/*
 * Stand-in for the lock maker's SDK (not served by any registry): the meters' public entry, named
 * like TTLockClient and GatewayClient. getDefault() creates the one ElectricMeterApi; each
 * operation registers the caller's callback with the event type by which
 * ElectricMeterApi.notifySuccess casts it, then hands on to the API.
 */
package com.ttlock.bl.sdk.electricmeter.api;

import com.ttlock.bl.sdk.electricmeter.callback.AddCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ChargeCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ClearRemainingElectricityCallback;
import com.ttlock.bl.sdk.electricmeter.callback.DeleteCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ElectricMeterCallback;
import com.ttlock.bl.sdk.electricmeter.callback.EnterUpgradeModeCallback;
import com.ttlock.bl.sdk.electricmeter.callback.GetFeatureValueCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ReadDataCallback;
import com.ttlock.bl.sdk.electricmeter.callback.ScanElectricMeterCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetMaxPowerCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetPowerOnOffCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetRemainingElectricityCallback;
import com.ttlock.bl.sdk.electricmeter.callback.SetWorkModeCallback;

import java.util.Map;

public class ElectricMeterClient {
    private static ElectricMeterClient instance;
    private final ElectricMeterApi api = new ElectricMeterApi();

    private ElectricMeterClient() {
        GattCallbackHelper.getInstance().setElectricMeterApi(api);
    }

    public static synchronized ElectricMeterClient getDefault() {
        if (instance == null) {
            instance = new ElectricMeterClient();
        }
        return instance;
    }

    private static void register(int eventType, ElectricMeterCallback callback) {
        ElectricMeterCallbackManager.getInstance().setCallback(eventType, callback);
    }

    public void startScan(ScanElectricMeterCallback callback) {
        api.scanMeters(callback);
    }

    public void stopScan() {
        api.stopScan2();
    }

    /** The meter cloud's URL and the credentials it issued. */
    public void configure(String url, String clientId, String accessToken) {
        api.configure(url, clientId, accessToken);
    }

    public void add(String number, String mac, int payMode, double price, AddCallback callback) {
        register(1, callback);
        api.addMeter(number, mac, payMode, price);
    }

    public void batchBind(Map params, AddCallback callback) {
        register(1, callback);
        api.batchBind(params);
    }

    public void delete(String mac, DeleteCallback callback) {
        register(2, callback);
        api.batchUnbind(mac);
    }

    public void setWorkMode(String mac, int payMode, double price, SetWorkModeCallback callback) {
        register(3, callback);
        api.updatePayMode(mac, payMode, price);
    }

    public void setMaxPower(String mac, int maxPower, SetMaxPowerCallback callback) {
        register(4, callback);
        api.updateMaxPower(mac, maxPower);
    }

    public void setPowerOnOff(String mac, boolean powerOn, SetPowerOnOffCallback callback) {
        register(5, callback);
        api.setPowerOnOff(mac, powerOn);
    }

    public void clearRemainingElectricity(String mac, ClearRemainingElectricityCallback callback) {
        register(6, callback);
        api.clearMeter(mac);
    }

    public void readData(String mac, ReadDataCallback callback) {
        register(7, callback);
        api.queryState(mac);
    }

    public void enterUpgradeMode(String mac, EnterUpgradeModeCallback callback) {
        register(8, callback);
        api.upgradeMeter(mac);
    }

    public void getFeatureValue(String mac, GetFeatureValueCallback callback) {
        register(9, callback);
        api.queryFeatureValue(mac);
    }

    public void charge(String mac, double chargeAmount, double chargeKwh, ChargeCallback callback) {
        register(10, callback);
        api.charge(mac, chargeAmount, chargeKwh);
    }

    public void setRemainingElectricity(String mac, String remainderKwh, SetRemainingElectricityCallback callback) {
        register(12, callback);
        api.setRemainderKwh(mac, remainderKwh);
    }
}
