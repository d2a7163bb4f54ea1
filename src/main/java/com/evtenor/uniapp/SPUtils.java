/*
 * Stores string key–value pairs in a private SharedPreferences file, reached through one static
 * instance. init must run before getInstance, which returns null until then, and each init
 * replaces the instance. put saves with apply(), which updates the in-memory values at once and
 * writes to disk in the background.
 */
package com.evtenor.uniapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class SPUtils {

    private static final String NAME = "uniapp_ble";
    private static SPUtils sInstance;
    private final SharedPreferences mPreferences;

    private SPUtils(Context context) {
        // The application context is used so the stored instance holds no reference to an
        // activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SPUtils(context);
    }

    public static SPUtils getInstance() {
        return sInstance;
    }

    /**
     * "" when the key is unset.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
