/*
 * Holds one electricity meter found in a Bluetooth scan and fills its state from the advertising
 * record. The ScanResult constructor calls initial, which walks the length-type-value entries of
 * scanRecord. It takes the name from the complete-local-name entry. From a manufacturer entry with
 * the expected two marker bytes and version 1, it takes the switch state, pay mode, voltage,
 * current, energy totals and setting-mode flag. Parcelable support carries the version, switch
 * state and pay mode after the base device fields.
 */
package com.ttlock.bl.sdk.electricmeter.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.ttlock.bl.sdk.device.TTDevice;
import com.ttlock.bl.sdk.util.DigitUtil;

import java.util.Arrays;

/**
 * 电表
 */
public class ElectricMeter extends TTDevice {

    /**
     * 预付费模式
     */
    public static final int PREPAID_MODE = 0;
    /**
     * 电量计量模式
     */
    public static final int ENERGY_METERING_MODE = 1;

    /**
     * Standard Parcelable factory; unmarshalling goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<ElectricMeter> CREATOR = new Parcelable.Creator<ElectricMeter>() {
        @Override
        public ElectricMeter createFromParcel(Parcel in) {
            return new ElectricMeter(in);
        }

        @Override
        public ElectricMeter[] newArray(int size) {
            return new ElectricMeter[size];
        }
    };



    /**
     * ElectricMeter protocol version
     */
    private int version;
    /**
     * 开关状态
     */
    private int onOff;
    /**
     * 支付方式，参见 PREPAID_MODE、ENERGY_METERING_MODE
     */
    private int payMode;
    /**
     * 电压
     */
    private double voltage;
    /**
     * 电流
     */
    private double electricCurrent;
    /**
     * 总消耗电量
     */
    private double totalKwh;
    /**
     * 剩余电量
     */
    private double remainderKwh;

    /**
     * This path does not call initial, so the parsed fields keep their default 0.
     */
    public ElectricMeter(BluetoothDevice device) {
        super(device);
    }

    /**
     * Must read the same three ints in the order writeToParcel writes them. The readings are not
     * in the parcel and stay 0 in a copy made this way.
     */
    protected ElectricMeter(Parcel in) {
        super(in);
        version = in.readInt();
        onOff = in.readInt();
        payMode = in.readInt();
    }

    /**
     * 获取电流
     * @return
     */
    public double getElectricCurrent() {
        return electricCurrent;
    }

    /**
     * 获取开关状态
     * @return
     */
    public int getOnOff() {
        return onOff;
    }

    /**
     * 获取支付方式，参见 PREPAID_MODE、ENERGY_METERING_MODE
     * @return
     */
    public int getPayMode() {
        return payMode;
    }

    /**
     * 获取剩余电量
     * @return
     */
    public double getRemainderKwh() {
        return remainderKwh;
    }

    /**
     * 获取总消耗电量
     * @return
     */
    public double getTotalKwh() {
        return totalKwh;
    }

    /**
     * 获取电压
     * @return
     */
    public double getVoltage() {
        return voltage;
    }

    @Override
    protected void initial() {

        int length = scanRecord.length;
        int i = 0;
        while (i < length) {
            int len = scanRecord[i] & 0xFF;
            // Each entry is a length byte followed by that many bytes, type first. A zero length
            // ends the data, and an entry whose last byte would fall at or past the end stops
            // parsing instead of reading out of range.
            if (len == 0 || i + len >= length) {
                break;
            }

            // The byte is sign-extended, so 0xFF arrives as -1, which is why the case label casts
            // to byte.
            int type = scanRecord[i + 1];
            switch (type) {
                case (byte) 0xFF:
                    // len >= 4 keeps the marker and version reads inside this entry.
                    if (len >= 4 && scanRecord[i + 2] == 16 && scanRecord[i + 3] == 0x14) { //16,20
                        version = scanRecord[i + 4];

                        // len >= 17 keeps every read up to i + 17 inside this entry.
                        if (version == 1 && len >= 17) {
                            // Bit 0 set gives onOff 0 and clear gives 1; bit 2 set selects pay
                            // mode 1, clear selects 0.
                            onOff = (scanRecord[i + 5] & 0x01) == 0x01 ? 0 : 1;
                            payMode = (scanRecord[i + 5] & 0x04) == 0x04 ? 1 : 0;
                            byte[] bytes = Arrays.copyOfRange(scanRecord, i + 6, i + 8);
                            short tempVoltage = DigitUtil.byteArrayToShort(bytes);
                            // Values are in hundredths, so a raw 22000 gives 220.0.
                            voltage = tempVoltage / 100.0;
                            bytes = Arrays.copyOfRange(scanRecord, i + 8, i + 10);
                            short tempCurrent = DigitUtil.byteArrayToShort(bytes);
                            electricCurrent = tempCurrent / 100.0;
                            bytes = Arrays.copyOfRange(scanRecord, i + 10, i + 14);
                            // Four bytes hold the total and three hold the remainder, both in
                            // hundredths; a raw 12345 gives 123.45 kWh.
                            totalKwh = DigitUtil.fourBytesToLong(bytes) / 100.0;
                            bytes = Arrays.copyOfRange(scanRecord, i + 14, i + 17);
                            remainderKwh = DigitUtil.bytesToLong(bytes) / 100.0;
                            // Setting mode is on when bit 0 of the entry's last byte is clear.
                            isSettingMode = (scanRecord[i + 17] & 0x01) == 0;

                        }

                    }
                    break;

                case 0x09:
                    // The name takes the entry length minus the type byte, is decoded with the
                    // platform default charset, and never replaces a name that is already set.
                    int nameLength = len - 1;
                    byte[] nameBytes = new byte[nameLength];
                    System.arraycopy(scanRecord, i + 2, nameBytes, 0, nameLength);
                    if (name == null || name.length() == 0) {
                        setName(new String(nameBytes));
                    }
                    break;
            }

            // Steps over the length byte plus the entry to the next length byte.
            i += len + 1;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor.
        dest.writeInt(version);
        dest.writeInt(onOff);
        dest.writeInt(payMode);
    }

    /**
     * The base constructor runs first, so initial can then parse the scan record.
     */
    public ElectricMeter(ScanResult result) {
        super(result);
        initial();
    }
}
