/*
 * Static wrappers around android.util.Log that pass a message on only when its level is at or
 * above the global LEVEL threshold. Each level is a small integer from VERBOSE (1) to NOTHING (6),
 * and a call prints when LEVEL is less than or equal to its own level.
 */
package com.telink.util;

import android.util.Log;

import java.util.Locale;

/**
 * 日志管理类
 *
 */
public final class ByoneLogger {


    private static final String TAG = "ByoneLogger";

    private static final int VERBOSE = 1;
    private static final int DEBUG = 2;
    private static final int INFO = 3;
    private static final int WARN = 4;
    private static final int ERROR = 5;
    private static final int NOTHING = 6;

    /**
     * Starts at NOTHING, so every call, errors included, is silent until enable(true) is called.
     */
    private static int LEVEL = NOTHING;

    public static void enable(boolean isDebug) {
        // There is no middle setting: true lets all levels through, and false lowers the threshold
        // to NOTHING, which is above ERROR, so even e() is suppressed.
        LEVEL = isDebug ? VERBOSE : NOTHING;
    }

    public static void v(String tag, String msg) { // 冗余
        if (LEVEL <= VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) { // 调试
        if (LEVEL <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) { // 调试
        if (LEVEL <= DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String tag, String msg) { // 消息
        if (LEVEL <= INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) { // 警告
        if (LEVEL <= WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) { // 错误
        if (LEVEL <= ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String format, Object... args) { // 错误
        // Locale.UK keeps number formatting the same whatever the device locale is. The string is
        // built before the level check, so formatting still runs when the message is dropped.
        e(tag, String.format(Locale.UK, format, args));
    }

    public static void d(String tag, String format, Object... args) { // 调试
        d(tag, String.format(Locale.UK, format, args));
    }


}
