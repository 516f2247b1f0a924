/*
 * Stand-in for the lock maker's SDK (not served by any registry): JSON over gson.
 */
package com.ttlock.bl.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** The object the JSON describes, or null when it can't be read. */
    public static <T> T toObject(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
