/*
 * Turns system broadcasts into switch reports on ResultCallbackManager. A Bluetooth state change
 * that ends on or off becomes bleSwitchChange(true or false), and a location-provider change
 * becomes locationSwitchChange with the switch state read again.
 */
package com.evtenor.uniapp;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.evtenor.uniapp.model.ResultCallbackManager;

/**
 * 蓝牙开关、定位开关广播
 */
public class BleStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // ERROR is used when the extra is missing; it and the in-between turning-on and
            // turning-off states match neither branch, so they are ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                ResultCallbackManager.getInstance().bleSwitchChange(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                ResultCallbackManager.getInstance().bleSwitchChange(false);
            }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            // This broadcast carries no switch state, so the current state is read from
            // LocationManager.
            ResultCallbackManager.getInstance().locationSwitchChange(BlePermissionHelper.isLocationSwitchEnable(context));
        }
    }
}
