/*
 * Argument for check and listen calls: a switch key or Android permission name, plus an optional
 * result callback.
 */
package uts.sdk.modules.xwePermissionGather

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PermissionOption (
    @JsonNotNull
    open var permission: String,
    open var callback: Callback? = null
) : UTSObject()
