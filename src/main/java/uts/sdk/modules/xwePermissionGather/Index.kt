/*
 * Module-wide singletons shared by every class: the app context, the code table, the permission
 * helpers and the one broadcast receiver.
 */
package uts.sdk.modules.xwePermissionGather

import android.content.Context

import io.dcloud.uts.UTSAndroid

val default = INFO()
var context: Context = UTSAndroid.getAppContext()!!
val mCommon = Common();
var mCodeState = CodeState();

typealias Callback = (res: MegOption) -> Unit

val mPermisStateReceiver = PermisStateReceiver()
val mPermis = Permis();
var mPermisController = PermisController();
