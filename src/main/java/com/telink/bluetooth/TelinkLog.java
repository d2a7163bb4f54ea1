/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.telink.bluetooth;

import android.util.Log;

public final class TelinkLog {

    private static final String TAG = "TelinkLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
