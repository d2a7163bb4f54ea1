package com.evtenor.uniapp;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;

public class BleClientManager {

    private static BluetoothClient sClient;
    private static Context sAppContext;

    /**
     * The one BLE client, built on the application context of the module's context.
     */
    public static BluetoothClient getClient() {
        Context appContext = LightsAndroidModule.sContext.getApplicationContext();
        if (sClient == null || sAppContext != appContext) {
            sAppContext = appContext;
            sClient = new BluetoothClient(appContext);
        }
        return sClient;
    }
}
