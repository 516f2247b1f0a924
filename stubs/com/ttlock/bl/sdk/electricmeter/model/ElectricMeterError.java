/*
 * Stand-in for the lock maker's SDK (not served by any registry): why a meter operation failed. A
 * refusal from the meter cloud carries the cloud's sub-code, message and description.
 */
package com.ttlock.bl.sdk.electricmeter.model;

public enum ElectricMeterError {
    NET_ERROR("the meter cloud can't be reached"),
    REQUEST_ERROR("the meter cloud refused the request"),
    CONNECT_FAIL("the meter can't be connected: it is not in range");

    private int subCode;
    private String errorMsg;
    private String description;

    ElectricMeterError(String errorMsg) {
        this.errorMsg = errorMsg;
        this.description = errorMsg;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
