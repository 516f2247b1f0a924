/*
 * Stand-in for the lock maker's SDK (not served by any registry): number and byte conversions.
 */
package com.ttlock.bl.sdk.util;

import java.nio.charset.StandardCharsets;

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
}
