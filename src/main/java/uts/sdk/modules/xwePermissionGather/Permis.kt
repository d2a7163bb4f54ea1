/*
 * Performs the device-level work: reading whether the Bluetooth adapter is enabled, checking
 * whether one system permission is granted, and asking the user for a set of permissions at
 * runtime. No method returns its outcome except checkSystemPermissionGranted. The others report
 * through the caller's Callback, wrapping a CodeState code with
 * GlobalData.instance.callbackOptions.
 */
package uts.sdk.modules.xwePermissionGather

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo

open class Permis {
    /*------------------------------ 蓝牙部分 ------------------------------*/

    private var mBluetoothAdapter: BluetoothAdapter = mCommon.getBluetoothAdapter()

    /**
     * The state is read synchronously at call time. With a null callback the result is simply
     * dropped.
     */
    fun checkBlue(callback: Callback? = null) {
        val ret = this.mBluetoothAdapter.isEnabled();
        callback?.invoke(GlobalData.instance.callbackOptions(if (ret) mCodeState.SWITCH_BLUE_STATE_ON else mCodeState.SWITCH_BLUE_STATE_OFF)) 
    }
    /*------------------------------ 系统权限部分 ------------------------------*/
    
    fun checkSystemPermissionGranted(permis: String): Boolean {
        // 检测是否有权限
        if (default.versionSdkCode >= Build.VERSION_CODES.M) {
            // Android 6.0及以上系统
            // From API 23, permissions are granted at runtime, so the current grant state is
            // checked.
            return ContextCompat.checkSelfPermission(context, permis) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 6.0以下系统
            val packageManager = context.getPackageManager();
            // Before API 23 permissions are granted at install, so the grant is read from
            // PackageManager for this app's own package name.
            return packageManager.checkPermission(permis, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }
    /**
     * Does nothing when androidPermission is null or empty, so no callback fires in that case.
     */
    fun requestPermission(option: RequestPermissionOption) {
        // 请求系统权限
        if (option.androidPermission?.length?: 0 > 0) {
            // Needs a current uni Activity; the !! throws if there is none. The first lambda
            // reports AUTHORIZED only when allRight is true.
            UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, option.androidPermission!!, { allRight, _ ->
                if (allRight) {
                    option.callback?.invoke(GlobalData.instance.callbackOptions(mCodeState.PERMIS_AUTHORIZED))
                }
            }, { doNotAgain, _ ->
                if (doNotAgain) {
                    // doNotAgain separates a permanent denial, where the system will no longer
                    // prompt, from an ordinary refusal.
                    option.callback?.invoke(GlobalData.instance.callbackOptions(mCodeState.PERMIS_PERMANENT_UNREGISTERED))
                } else {
                    option.callback?.invoke(GlobalData.instance.callbackOptions(mCodeState.PERMIS_UNAUTHORIZED))
                }
            })
        }
    }
    
}
