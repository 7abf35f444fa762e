/*
 * Wraps one shared Gson instance for reading and writing JSON, turning parse failures into a
 * logged null.
 */
package com.galrelor.dexus.util.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import timber.log.Timber;

/**
 * Gson that never throws on bad input: null or unreadable JSON gives null.
 */
public class SafeGson {

    /**
     * One instance serves every call; Gson instances are thread-safe for this use.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            // The log names the target type, e.g. "Could not parse GymInfo", and the caller gets
            // null just as for a null input.
            Timber.e(e, "Could not parse %s", clazz.getSimpleName());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
