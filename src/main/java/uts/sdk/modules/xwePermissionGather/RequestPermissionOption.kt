/*
 * Argument for requestPermission. On Android only androidPermission and callback are read;
 * iosPermission is not used.
 */
package uts.sdk.modules.xwePermissionGather

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class RequestPermissionOption (
    open var androidPermission: UTSArray<String>? = null,
    open var iosPermission: String? = null,
    open var callback: Callback? = null
) : UTSObject()
