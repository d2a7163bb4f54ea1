/*
 * Process-wide singleton that prepares storage, listens for Bluetooth on/off and location-provider
 * broadcasts, and makes sure a default mesh is stored. init must run before SPUtils or the
 * receiver are used; free clears the flag and unregisters the receiver, after which init can run
 * again.
 */
package com.evtenor.uniapp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description: App全局静态变量管理类
 */
public class UniAppBleManager {

    //日志打印前缀
    private static final String TAG = "UniAppBleManager";

    /**
     * 是否初始化
     */
    private boolean isInit = false;
    private Context mContext;

    public boolean isInit() {
        return isInit;
    }

    /**
     * Integer keys map to device state beans, and LinkedHashMap keeps insertion order when
     * iterating.
     */
    public Map<Integer, DeviceStateBean> DEVICE_ONLINE_STATE = new LinkedHashMap<>();


    /**
     * 蓝牙开关状态，定位状态广播监听
     */
    private BleStateBroadcastReceiver mBleStateBroadcastReceiver;

    private UniAppBleManager(){

    }

    // 使用静态内部类保证只有一个实例
    private static class Holder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created lazily,
         * and class initialization guarantees it is created once.
         */
        private static final UniAppBleManager INSTANCE = new UniAppBleManager();
    }

    public static UniAppBleManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // A repeat call keeps the context that the receiver was registered on, so that free()
        // unregisters it there. The steps below run only when isInit is false.
        if (isInit){
            return;
        }
        this.mContext = context;
        // SPUtils must be ready before the mesh read below.
        SPUtils.init(context);
        this.isInit = true;
        registerBroadcastReceiver();
        String mesh = SPUtils.getInstance().getString("mesh");
        if (TextUtils.isEmpty(mesh)) {
            mesh = GsonUtil.toJson(new Mesh());
            SPUtils.getInstance().put("mesh", mesh);
        }
    }

    private void registerBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mBleStateBroadcastReceiver = new BleStateBroadcastReceiver();
        // The receiver is registered on the init context, which unregisterBroadcastReceiver uses
        // again.
        mContext.registerReceiver(mBleStateBroadcastReceiver, filter);
    }

    /**
     * 取消蓝牙和定位状态广播监听
     */
    public void unregisterBroadcastReceiver() {
        // Nulling the field afterwards means a second free call finds no receiver and does
        // nothing.
        if (this.mBleStateBroadcastReceiver != null){
            this.mContext.unregisterReceiver(this.mBleStateBroadcastReceiver);
            this.mBleStateBroadcastReceiver = null;
        }
    }

    public void free(){
        //重置SDK的初始化标记
        isInit = false;
        //取消蓝牙和定位状态广播监听
        unregisterBroadcastReceiver();
    }

}
