/*
 * Stand-in for the lock maker's SDK (not served by any registry): the meter and the values of the
 * operation in progress.
 */
package com.ttlock.bl.sdk.electricmeter.model;

import java.util.Map;

public class ConnectParam {
    private String mac;
    private String name;
    private int payMode;
    private double price;
    private int maxPower;
    private boolean powerOn;
    private double chargeAmount;
    private double chargeKwh;
    private String remainderKwh;
    private Map params;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public double getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(double chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public double getChargeKwh() {
        return chargeKwh;
    }

    public void setChargeKwh(double chargeKwh) {
        this.chargeKwh = chargeKwh;
    }

    public String getRemainderKwh() {
        return remainderKwh;
    }

    public void setRemainderKwh(String remainderKwh) {
        this.remainderKwh = remainderKwh;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }
}
