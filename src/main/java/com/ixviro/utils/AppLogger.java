package com.ixviro.utils;

import android.util.Log;

/**
 * Log wrapper used across the app; a null message is logged as "null".
 */
public class AppLogger {

    public static void putDebugLog(String tag, String message) {
        // String.valueOf turns null into "null", so e.getMessage() of an exception with no message
        // can be passed straight in.
        Log.d(tag, String.valueOf(message));
    }

    public static void putInfoLog(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void putErrorLog(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void putWarningLog(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
