/*
 * Stand-in for the lock maker's SDK (not served by any registry): the commands sent to a keypad over
 * its GATT link, one byte each (see StandInKeypad).
 */
package com.ttlock.bl.sdk.mulfunkeypad.command;

import com.ttlock.bl.sdk.mulfunkeypad.api.GattCallbackHelper;
import com.ttlock.bl.sdk.mulfunkeypad.model.ConnectParam;
import com.ttlock.bl.sdk.standin.StandInKeypad;

public class CommandUtil {

    public static void enterDfuMode(ConnectParam connectParam) {
        GattCallbackHelper.getInstance().sendCommand(connectParam.getMac(), StandInKeypad.ENTER_DFU_MODE);
    }

    public static void deleteLockInfo(ConnectParam connectParam) {
        GattCallbackHelper.getInstance().sendCommand(connectParam.getMac(), StandInKeypad.DELETE_LOCK_INFO);
    }

    public static void readDeviceFeature(ConnectParam connectParam) {
        GattCallbackHelper.getInstance().sendCommand(connectParam.getMac(), StandInKeypad.READ_FEATURE);
    }
}
