/*
 * Stand-in for the lock maker's SDK (not served by any registry): the meter cloud's answer, read
 * from its JSON. A successful answer carries the command for the meter (hex) and the next command
 * and usage to post; finish ends the operation; a refusal carries meterCode and its texts.
 */
package com.ttlock.bl.sdk.electricmeter.model;

public class ElectricMeterRequestResult {
    private boolean success;
    private boolean finish;
    private int meterCode;
    private String meterMsgEn;
    private String meterDetailInfo;
    private String commandStr;
    private String nextCommand;
    private String nextCommandUsage;

    public boolean isSuccess() {
        return success;
    }

    public boolean isFinish() {
        return finish;
    }

    public int getMeterCode() {
        return meterCode;
    }

    public String getMeterMsgEn() {
        return meterMsgEn;
    }

    public String getMeterDetailInfo() {
        return meterDetailInfo;
    }

    public String getCommandStr() {
        return commandStr;
    }

    public String getNextCommand() {
        return nextCommand;
    }

    public String getNextCommandUsage() {
        return nextCommandUsage;
    }
}
