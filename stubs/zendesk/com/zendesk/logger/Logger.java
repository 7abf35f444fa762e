/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.logger;

import android.util.Log;

/**
 * The SDK's log, written to the Android log while logging is on.
 */
public class Logger {

    private static boolean loggable = true;

    public static void setLoggable(boolean isLoggable) {
        loggable = isLoggable;
    }

    public static void d(String tag, String message) {
        if (loggable) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (loggable) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (loggable) {
            Log.e(tag, message);
        }
    }
}
