/*
 * Stand-in for the lock maker's SDK (not served by any registry): the GATT link to the connected
 * meter. Once connected it reads the meter's FirmwareInfo and sends the command that waited for the
 * connection; each command's answer reaches ElectricMeterApi.handleRawData.
 */
package com.ttlock.bl.sdk.electricmeter.api;

import com.ttlock.bl.sdk.electricmeter.callback.ElectricMeterCallback;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeterError;
import com.ttlock.bl.sdk.entity.FirmwareInfo;
import com.ttlock.bl.sdk.standin.StandInMeter;

class GattCallbackHelper {
    private static final GattCallbackHelper instance = new GattCallbackHelper();
    private ElectricMeterApi electricMeterApi;
    private StandInMeter meter;

    static GattCallbackHelper getInstance() {
        return instance;
    }

    void setElectricMeterApi(ElectricMeterApi electricMeterApi) {
        this.electricMeterApi = electricMeterApi;
    }

    boolean isConnected(String mac) {
        return meter != null && meter.getMac().equals(mac);
    }

    FirmwareInfo getFirmwareInfo() {
        return meter == null ? null : meter.getFirmwareInfo();
    }

    void onConnected(StandInMeter meter) {
        this.meter = meter;
        electricMeterApi.sendCommand2();
    }

    void onConnectFailed() {
        ElectricMeterCallback callback = ElectricMeterCallbackManager.getInstance().getCallback();
        if (callback != null) {
            callback.onFail(ElectricMeterError.CONNECT_FAIL);
        }
    }

    void sendCommand(byte[] command) {
        electricMeterApi.handleRawData(meter.answer(command));
    }
}
