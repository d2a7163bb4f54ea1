/*
 * Routes each public operation either to Permis or to the shared PermisStateReceiver, then reports
 * through the option's callback. Listening is paired. onSwitchState stores the callback and
 * registers the receiver. offSwitchState removes the callback and unregisters the receiver once no
 * callbacks remain.
 */
package uts.sdk.modules.xwePermissionGather

open class PermisController {
    // 检测switchState
    fun checkSwitchState(option: PermissionOption) {
        // Only "bluetooth" is handled. Any other permission string returns without invoking the
        // callback.
        if (option.permission == "bluetooth") {
            // 检测蓝牙服务
            mPermis.checkBlue(option.callback);
            return
        }
    }
    // 只检测用户被拒绝的系统权限：原生系统权限
    fun checkPermission(option: PermissionOption) {
        // 此检测只能检测用户被拒绝的系统权限：原生系统权限
        val checkSystemPermissionGranted = mPermis.checkSystemPermissionGranted(option.permission);
        // option.permission must be an Android permission name here, not a switch key such as
        // "bluetooth".
        option.callback?.invoke(if (checkSystemPermissionGranted) GlobalData.instance.callbackOptions(mCodeState.PERMIS_AUTHORIZED) else GlobalData.instance.callbackOptions(mCodeState.PERMIS_UNAUTHORIZED))
    }
    // 申请用户权限
    fun requestPermission(option: RequestPermissionOption) {
        mPermis.requestPermission(option);
    }

    // 权限监听
    // 位置信息服务打开/关闭
    // 蓝牙服务打开/关闭
    fun onSwitchState(option: PermissionOption) {
        // 为回调Map添加权限回调
        mPermisStateReceiver.addONCallback(option);
        // 注册广播
        mPermisStateReceiver.registerReceiver(mPermisStateReceiver);
        // Success means only that the listener was added, and it is reported before any broadcast
        // arrives.
        option.callback?.invoke(GlobalData.instance.callbackOptions(mCodeState.CREATED_ONSWITCH_SUCCESS))
    }

    fun offSwitchState(option: PermissionOption) {
        mPermisStateReceiver.removeONCallback(option);
        // 注销广播
        mPermisStateReceiver.unregisterReceiver(mPermisStateReceiver);
        option.callback?.invoke(GlobalData.instance.callbackOptions(mCodeState.CLEAR_ONSWITCH_SUCCESS))
    }

}
