/*
 * Forwards Bluetooth and location on/off broadcasts to callbacks stored under the keys "bluetooth"
 * and "location". The single receiver instance is registered with the app context at most once,
 * tracked by registered. It is unregistered only after the callback map becomes empty. A Bluetooth
 * off event is reported only on the second off-type broadcast in a row. Location events go through
 * GlobalData.instance.debounce with 500.
 */
package uts.sdk.modules.xwePermissionGather

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager

import io.dcloud.uts.Map

open class PermisStateReceiver : BroadcastReceiver(){
    /**
     * Keyed by permission name, so a second addONCallback for the same key replaces the earlier
     * callback.
     */
    private var callBackMap = Map<String, Callback>();
    fun addONCallback(option:PermissionOption){
        // A null callback is not stored, so that key receives no events.
        if (option.callback != null) {
            callBackMap.set(option.permission, option.callback!!)
        }
    }
    fun removeONCallback(option:PermissionOption){
        callBackMap.delete(option.permission);
    }
    
    private var registered = false;
    /**
     * Registers once, whichever permissions are listened to, so that each broadcast arrives once.
     */
    fun registerReceiver(permisStateReceiver: PermisStateReceiver) {
        // The filter is rebuilt on every call but is used only on the first registration.
        val intentFilter = IntentFilter();
        // 注册蓝牙、定位状态监听事件
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION); // 定位
        if (!this.registered) {
            context.registerReceiver(permisStateReceiver, intentFilter);
            this.registered = true;
        }
        // Resetting the flag means the next Bluetooth off sequence again needs two off broadcasts
        // before it is reported.
        this.blueState_off_state = 0;
    }
    fun unregisterReceiver(permisStateReceiver: PermisStateReceiver){
        // 取消广播
        if (this.callBackMap.size == 0 && this.registered) {
            context.unregisterReceiver(permisStateReceiver);
            this.registered = false;
        }
        this.blueState_off_state = 0;
    }
    // 首次收到关闭状态时只做标记，再次收到才回调关闭
    private var blueState_off_state: Number = 0;
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            // The default of 0 matches none of the handled states, so a broadcast without the
            // extra is ignored.
            val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            when (blueState) {
                BluetoothAdapter.STATE_OFF, 
                BluetoothAdapter.STATE_TURNING_OFF-> {
                    // Example: STATE_TURNING_OFF arrives with the flag at 0, which sets it to 1
                    // without reporting. The following STATE_OFF sees 1 and reports OFF. The check
                    // runs before the flag is set, so the first off broadcast never reports.
                    if (this.blueState_off_state == 1) {
                        callBackMap["bluetooth"]?.invoke(GlobalData.instance.callbackOptions(mCodeState.SWITCH_BLUE_STATE_OFF))
                    }
                    if (this.blueState_off_state == 0) {
                        this.blueState_off_state = 1;
                    }
                }
                // STATE_ON reports and clears the flag. STATE_TURNING_ON is not matched and is
                // ignored.
                BluetoothAdapter.STATE_ON -> {
                    callBackMap["bluetooth"]?.invoke(GlobalData.instance.callbackOptions(mCodeState.SWITCH_BLUE_STATE_ON))
                    this.blueState_off_state = 0;
                }
            }
        }

        if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            // Uses the context passed with the broadcast rather than the module-level context.
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager;  // 定位服务要使用LocationManager
            val isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            val isNetOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Example: GPS off with network on counts as on. Both branches hand their callback to
            // GlobalData.instance.debounce with 500.
            if (isGpsOpen || isNetOpen) { //只要定位服务有一个打开，就算打开
                GlobalData.instance.debounce({
                  callBackMap["location"]?.invoke(GlobalData.instance.callbackOptions(mCodeState.SWITCH_LOCA_STATE_ON))  
                }, 500)
            }else { //gsp和net都没有打开 则算关闭
                GlobalData.instance.debounce({
                  callBackMap["location"]?.invoke(GlobalData.instance.callbackOptions(mCodeState.SWITCH_LOCA_STATE_OFF))  
                }, 500)
            };
        }
    }
}
