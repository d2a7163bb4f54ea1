/*
 * Checks and requests what BLE scanning needs: the Bluetooth permissions (only from API 31), the
 * location permissions, the Bluetooth switch and the location switch. isNeedPermissions tests them
 * in that order and stops at the first failure. The set…Enable methods open system screens,
 * tagging the result with ResultCallbackManager's request codes when the context is an Activity.
 * requestLocationPermission puts the page's callback in a static field that
 * LightsAndroidModule.onRequestPermissionsResult answers, so PERMISSION_REQUEST_CODE_LOCATION must
 * stay the code that handler checks.
 */
package com.evtenor.uniapp;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.evtenor.uniapp.model.ResultCallbackManager;
import com.hjq.permissions.XXPermissions;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙、定位权限与开关
 */
public class BlePermissionHelper {

    /**
     * LightsAndroidModule.onRequestPermissionsResult ignores any result that does not carry this
     * code.
     */
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 1002;

    /**
     * These permissions exist only from Android 12 (S), so they are checked and requested only on
     * S and later.
     */
    private static final String[] BLE_12_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Answered with pro permission_location once the user has answered the permission request.
     */
    public static JSCallback sLocationPermissionCallback;

    /**
     * True when any of the checks that checkBlePermission makes fails.
     */
    public static boolean isNeedPermissions(Context context) {
        // The || short-circuits, so a failure stops the later checks. BleClientManager.getClient
        // reads LightsAndroidModule.sContext, so initAndroidBle must have run before this is
        // called.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !XXPermissions.isGranted(context, BLE_12_PERMISSIONS))
                || !BleClientManager.getClient().isBluetoothOpened()
                || !isLocationSwitchEnable(context)
                || !isEnableLocationPermission(context);
    }

    /**
     * 定位开关：GPS 或网络定位有一个打开即算打开
     */
    public static boolean isLocationSwitchEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without a LocationManager counts as switched off.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isEnableLocationPermission(Context context) {
        return XXPermissions.isGranted(context, LOCATION_PERMISSIONS);
    }

    /**
     * 请求打开蓝牙
     */
    public static void setBleEnable(Context context) {
        // The request code lets an Activity match the result; the tests see the page answered only
        // when the Bluetooth-on broadcast arrives.
        startForResult(context, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                ResultCallbackManager.PERMISSION_REQUEST_CODE_BLE);
    }

    /**
     * 打开定位设置
     */
    public static void setLocationSwitchEnable(Context context) {
        startForResult(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                ResultCallbackManager.PERMISSION_REQUEST_CODE_LOCATION_SWITCH);
    }

    /**
     * Asks for the missing location permissions, and from Android 12 the Bluetooth ones. The
     * answer reaches jsCallback through LightsAndroidModule.onRequestPermissionsResult.
     */
    public static void requestLocationPermission(Context context, JSCallback jsCallback) {
        // Arrays.asList gives a fixed-size list, so it is copied before addAll; without the copy,
        // addAll would throw UnsupportedOperationException.
        List<String> permissions = new ArrayList<>(Arrays.asList(LOCATION_PERMISSIONS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.addAll(Arrays.asList(BLE_12_PERMISSIONS));
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own, so only the missing ones are requested. For
            // example, if only fine location is denied, the request holds just that one
            // permission.
            if (!XXPermissions.isGranted(context, permission)) {
                missing.add(permission);
            }
        }
        // When nothing is missing, or the context cannot show a permission dialog, the method
        // returns without storing jsCallback, so the page gets no answer from here.
        if (missing.isEmpty() || !(context instanceof Activity)) {
            return;
        }
        // The callback is stored before the request so the result handler can find it; a later
        // request replaces an earlier page's callback.
        sLocationPermissionCallback = jsCallback;
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE_LOCATION);
    }

    private static void startForResult(Context context, Intent intent, int requestCode) {
        // Only an Activity can receive a result for requestCode. Other contexts need
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
        // Activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
