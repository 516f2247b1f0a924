/*
 * Plain stand-in of a gateway (a device that can't be had here). A gateway is known from its first
 * advertisement on, can then be connected, and checks a configuration once connected.
 */
package com.ttlock.bl.sdk.standin;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.gateway.callback.InitGatewayCallback;
import com.ttlock.bl.sdk.gateway.model.ConfigureGatewayInfo;
import com.ttlock.bl.sdk.gateway.model.DeviceInfo;
import com.ttlock.bl.sdk.gateway.model.GatewayError;

import java.util.HashMap;
import java.util.Map;

public class StandInGateway {
    private static final Map<String, StandInGateway> inRange = new HashMap<>();

    private final String mac;
    private boolean connected;

    private StandInGateway(String mac) {
        this.mac = mac;
    }

    public static synchronized void advertised(ExtendedBluetoothDevice device) {
        inRange.computeIfAbsent(device.getAddress(), StandInGateway::new);
    }

    /** Connects the gateway with this MAC; false when no scan found it. */
    public static synchronized boolean connect(String mac) {
        StandInGateway gateway = inRange.get(mac);
        if (gateway != null) {
            gateway.connected = true;
        }
        return gateway != null;
    }

    /** Configures the connected gateway that plugName names, and answers with its DeviceInfo. */
    public static synchronized void configure(ConfigureGatewayInfo info, InitGatewayCallback callback) {
        StandInGateway gateway = inRange.get(info.plugName);
        if (gateway == null || !gateway.connected) {
            callback.onFail(GatewayError.NOT_CONNECTED);
        } else if (info.ssid == null || info.ssid.isEmpty()) {
            callback.onFail(GatewayError.BAD_WIFI_NAME);
        } else if (info.uid <= 0) {
            callback.onFail(GatewayError.BAD_UID);
        } else if (info.userPwd == null || info.userPwd.isEmpty()) {
            callback.onFail(GatewayError.BAD_USER_PASSWORD);
        } else {
            callback.onInitGatewaySuccess(new DeviceInfo("G2", "1.0.0", gateway.mac, info.ssid, info.uid));
        }
    }
}
