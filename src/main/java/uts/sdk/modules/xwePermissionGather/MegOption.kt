/*
 * Result object passed to every Callback: a numeric code, its message, and optional JSON data.
 */
package uts.sdk.modules.xwePermissionGather

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class MegOption(
    @JsonNotNull
    var code: Number,
    @JsonNotNull
    var message: String,
    var data: UTSJSONObject? = null
): UTSObject() {
}
