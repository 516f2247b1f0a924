/*
 * Stand-in for the lock maker's SDK (not served by any registry): the base of every device found
 * by a Bluetooth LE scan. It holds the advertisement (the raw scan record), the name, address, RSSI
 * and the setting-mode flag; subclasses read their own fields from the scan record in initial().
 * The Parcel carries the device, name, address, RSSI and scan record; the setting-mode flag and
 * whatever initial() read are not carried.
 */
package com.ttlock.bl.sdk.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class TTDevice implements Parcelable {
    protected BluetoothDevice device;
    protected String name;
    protected String address;
    protected int rssi;
    protected byte[] scanRecord = new byte[0];
    protected boolean isSettingMode;

    public TTDevice(BluetoothDevice device) {
        this.device = device;
        this.address = device.getAddress();
        this.name = device.getName();
    }

    public TTDevice(ScanResult result) {
        this(result.getDevice());
        rssi = result.getRssi();
        if (result.getScanRecord() != null) {
            scanRecord = result.getScanRecord().getBytes();
        }
    }

    protected TTDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader(), BluetoothDevice.class);
        name = in.readString();
        address = in.readString();
        rssi = in.readInt();
        scanRecord = in.createByteArray();
    }

    /** Reads the subclass's fields from the scan record. */
    protected abstract void initial();

    /** One AD structure of the scan record: its type, and where its data starts and how long it is. */
    protected interface AdStructureReader {
        void read(byte type, int offset, int length);
    }

    /**
     * Walks the scan record's length-prefixed AD structures, as ElectricMeter.initial() does: each
     * length byte covers the type byte plus the data, and the walk stops on a zero length or on one
     * that would run to or past the end of the record.
     */
    protected void readAdStructures(AdStructureReader reader) {
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            reader.read(scanRecord[i + 1], i + 2, len - 1);
            i += len + 1;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isSettingMode() {
        return isSettingMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }
}
