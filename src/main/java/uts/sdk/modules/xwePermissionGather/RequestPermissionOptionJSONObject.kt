/*
 * JSON-object counterpart of RequestPermissionOption. It types the callback as UTSCallback, and
 * all fields default to null.
 */
package uts.sdk.modules.xwePermissionGather

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RequestPermissionOptionJSONObject : UTSJSONObject() {
    var androidPermission : UTSArray<String>? = null;
    var iosPermission : String? = null;
    var callback: UTSCallback? = null;
}
