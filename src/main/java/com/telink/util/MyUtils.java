/*
 * Helpers for converting MAC addresses between colon-separated text and six raw bytes, and for
 * asking ActivityManager whether a named service of this app is running.
 */
package com.telink.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class MyUtils {

    /**
     * Returns null for a null string or one that does not split into exactly six colon-separated
     * parts. A part that is not hex makes parseInt throw NumberFormatException.
     */
    public static byte[] getMacBytes(String mac) {
        if (mac == null) {
            return null;
        }
        byte[] result = null;
        String[] macSplitStrings = mac.split(":");
        if (macSplitStrings != null && macSplitStrings.length == 6) {
            result = new byte[6];
            for (int i = 0; i < macSplitStrings.length; i++) {
                // Values above 7F wrap into negative bytes, so "FF" is stored as -1.
                result[i] = (byte) Integer.parseInt(macSplitStrings[i], 16);
            }
        }
        return result;
    }

    /**
     * Writes each byte as two lowercase hex digits separated by colons, so {0x0A, 0xBC} gives
     * "0a:bc". An empty array leaves the builder empty, and substring(1) then throws.
     */
    public static String getMacString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String charStr = Integer.toHexString(bytes[i] & 0xff);
            if (charStr.length() == 1) {
                charStr = "0" + charStr;
            }
            stringBuilder.append(':').append(charStr);
        }
        // Drops the colon that comes before the first pair.
        return stringBuilder.substring(1);
    }

    /**
     * Returns true when a running service belongs to this app's package and its fully qualified
     * class name equals className exactly. Null entries and null component names are skipped.
     */
    public static boolean isWorked(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceInfo != null) {
                ComponentName serviceName = serviceInfo.service;
                if (serviceName != null) {
                    String packageName = serviceName.getPackageName();
                    if (context.getPackageName().equals(packageName) &&
                            className.equals(serviceName.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
