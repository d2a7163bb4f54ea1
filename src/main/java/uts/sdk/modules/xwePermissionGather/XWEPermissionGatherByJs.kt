/*
 * Adapts JS-style option objects to the plain permission calls. Each method wraps the incoming
 * permission and callback into a PermissionOption or RequestPermissionOption, whose lambda
 * forwards each result to the JS callback, and passes it to the same-named call without the ByJs
 * suffix. A null callback silently drops results.
 */
package uts.sdk.modules.xwePermissionGather

open class XWEPermissionGatherByJs  : XWEPermissionGather() {


  open fun checkSwitchStateByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      option.callback?.invoke(it);
    }
    checkSwitchState(params)
  }

  open fun checkPermissionByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      option.callback?.invoke(it);
    }
    checkPermission(params)
  }

  open fun requestPermissionByJs(option:RequestPermissionOptionJSONObject) {
    // Unlike the other methods, this one carries both the Android and the iOS permission fields
    // over from the option.
    val params = RequestPermissionOption(option.androidPermission,option.iosPermission){
      option.callback?.invoke(it);
    }
    requestPermission(params)
  }

  open fun onSwitchStateByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      option.callback?.invoke(it);
    }
    onSwitchState(params)
  }

  open fun offSwitchStateByJs(option:PermissionOptionJSONObject) {
    val params = PermissionOption(option.permission){
      option.callback?.invoke(it);
    }
    offSwitchState(params)
  }

}
