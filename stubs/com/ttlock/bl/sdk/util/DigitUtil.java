/*
 * Stand-in for the lock maker's SDK (not served by any registry): number and byte conversions.
 */
package com.ttlock.bl.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

public class DigitUtil {

    public static String byteArrayToUpperHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static byte[] hexString2ByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The admin code that lockData's adminPwd encodes: upper-case hex of its ASCII digits. */
    public static String decodeLockData(String adminPwd) {
        return new String(hexString2ByteArray(adminPwd), StandardCharsets.US_ASCII);
    }

    /** Two bytes, big-endian, as a signed short. */
    public static short byteArrayToShort(byte[] bytes) {
        return (short) bytesToLong(bytes);
    }

    /** Four bytes, big-endian, unsigned. */
    public static long fourBytesToLong(byte[] bytes) {
        return bytesToLong(bytes);
    }

    /** Any number of bytes, big-endian, unsigned. */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** The default time zone's offset from UTC now, in milliseconds. */
    public static long getTimezoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    public static boolean isZero(double value) {
        return Math.abs(value) < 1e-9;
    }
}
