/*
 * Stand-in for the lock maker's SDK (not served by any registry): the lockData codec. lockData is the
 * JSON of LockData, Base64-encoded without line breaks.
 */
package com.ttlock.bl.sdk.util;

import com.ttlock.bl.sdk.entity.LockData;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncryptionUtil {

    public static String encodeLockData(LockData lockData) {
        return Base64.getEncoder().encodeToString(GsonUtil.toJson(lockData).getBytes(StandardCharsets.UTF_8));
    }

    /** The LockData that lockData encodes, or null for anything else. */
    public static LockData parseLockData(String lockData) {
        try {
            LockData parsed = GsonUtil.toObject(new String(Base64.getDecoder().decode(lockData), StandardCharsets.UTF_8), LockData.class);
            return parsed == null || parsed.lockMac == null || parsed.lockKey == null ? null : parsed;
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
