/*
 * Filters Android log calls by a static level that starts at 0: debug prints below 2, error below
 * 5.
 */
package com.teltario.statictouch.util;

import android.util.Log;

/**
 * Log输出工具类.
 */
public class Logger {

    private static int logLevel;

    public static void logDebug(String Tag, String msg) {
        if (2 > logLevel) {
            Log.d(Tag, msg);
        }
    }

    public static void logError(String Tag, String msg) {
        if (5 > logLevel) {
            Log.e(Tag, msg);
        }
    }
}
