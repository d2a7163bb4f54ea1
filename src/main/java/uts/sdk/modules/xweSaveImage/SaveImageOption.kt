/*
 * Input for saving an image to the gallery: the required source filePath, an optional name and
 * type, and a callback for MegOption results.
 */
package uts.sdk.modules.xweSaveImage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 保存图片画册接口参数
 */
open class SaveImageOption : UTSObject {
  /**
   * 图片地址
   */
  @JsonNotNull
  open var filePath: String

  /**
   * 图片名称
   */
  open var imageName: String? = null

  /**
   * 图片类型
   */
  open var imageType: String? = null

  /**
   * 回调函数
   */
  open var callback: ((MegOption) -> Unit)? = null

  /**
   * Only filePath must be given; the name, type and callback default to null.
   */
  constructor(filePath: String, imageName: String? = null, imageType: String? = null, callback: ((MegOption) -> Unit)? = null) : super() {
    this.filePath = filePath
    this.imageName = imageName
    this.imageType = imageType
    this.callback = callback
  }
}
