package uts.sdk.modules.xwePermissionGather

/**
 * Adapts JS option objects to the inherited permission calls. The JS callback is optional, and a
 * null callback drops the result.
 */
open class XWEPermissionGatherByJs  : XWEPermissionGather() {


  open fun checkSwitchStateByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      // The result is cast to MegOption. Any other type throws ClassCastException and the JS
      // callback is not invoked.
      val res = it as MegOption
      option.callback?.invoke(res);
    }
    checkSwitchState(params)
  }

  open fun checkPermissionByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      val res = it as MegOption
      option.callback?.invoke(res);
    }
    checkPermission(params)
  }

  open fun requestPermissionByJs(option:RequestPermissionOptionJSONObject) {
    // Android and iOS permission lists are passed through unchanged.
    val params = RequestPermissionOption(option.androidPermission,option.iosPermission){
      val res = it as MegOption
      option.callback?.invoke(res);
    }
    requestPermission(params)
  }

  open fun onSwitchStateByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      val res = it as MegOption
      option.callback?.invoke(res);
    }
    onSwitchState(params)
  }

  open fun offSwitchStateByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      val res = it as MegOption
      option.callback?.invoke(res);
    }
    offSwitchState(params)
  }

}
