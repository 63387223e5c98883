package com.safedk.android.utils;

import android.util.Log;

/**
 * Replacement for SafeDK's logger, whose code is not served: writes each message to Android's log.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
