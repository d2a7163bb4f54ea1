/*
 * Result message for save-image callbacks, holding a numeric code, its text, and optional extra
 * data as a JSON string.
 */
package uts.sdk.modules.xweSaveImage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 返回参数消息配置
 */
open class MegOption : UTSObject {
  @JsonNotNull
  open var code: Number
  @JsonNotNull
  open var message: String

  open var data: String? = null

  constructor(code: Number, message: String, data: String? = null) : super() {
    this.code = code
    this.message = message
    this.data = data
  }
}
