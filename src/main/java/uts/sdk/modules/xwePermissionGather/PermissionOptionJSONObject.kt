/*
 * JSON-object counterpart of PermissionOption, holding its callback as a UTSCallback.
 */
package uts.sdk.modules.xwePermissionGather

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PermissionOptionJSONObject : UTSJSONObject() {
    lateinit var permission: String;
    var callback: UTSCallback? = null;
}
