/*
 * Public entry point of the module. Each method forwards its option unchanged to the shared
 * mPermisController, so every instance shares one controller, one Permis and one broadcast
 * receiver.
 */
package uts.sdk.modules.xwePermissionGather

open class XWEPermissionGather {
    fun checkSwitchState(option: PermissionOption) {
        mPermisController.checkSwitchState(option)
    }
    fun checkPermission(option : PermissionOption) {
        mPermisController.checkPermission(option);
    }

    fun requestPermission(option: RequestPermissionOption) {
        mPermisController.requestPermission(option);
    }

    fun onSwitchState(option: PermissionOption) {
        mPermisController.onSwitchState(option)
    }

    fun offSwitchState(option: PermissionOption) {
        mPermisController.offSwitchState(option)
    }
}
