/*
 * Numeric result codes for permission checks and image saving, with getMessage turning each code
 * into English text; positive codes mean granted or success and their negatives mean denied or
 * failure.
 */
package uts.sdk.modules.xweSaveImage

open class CodeState {
  /**
   * 权限校验码
   */
  open val PERMIS_STATE: Number = 20

  // 权限返回码
  open val PERMIS_STATE_STORAGE: Number = 21
  open val PERMIS_STATE_STORAGE_NO: Number = -21
  open val PERMIS_STATE_MEDIA_IMAGE: Number = 22
  open val PERMIS_STATE_MEDIA_IMAGE_NO: Number = -22

  // 图片相关专用返回码
  open val SAVE_SUCCESS: Number = 30
  open val SAVE_FAILED: Number = -30

  /**
   * 返回码消息
   */
  open fun getMessage(code: Number): String {
    // The checks are independent ifs over distinct constants, so at most one assigns; a code
    // matching none of them, such as 0, returns the empty string.
    var msg: String = ""
    if (code == PERMIS_STATE) {
      msg = "Permission success"
    }
    if (code == PERMIS_STATE_STORAGE) {
      msg = "Authorized：Storage permissions “WRITE_EXTERNAL_STORAGE”"
    }
    if (code == PERMIS_STATE_STORAGE_NO) {
      msg = "unauthorized：Storage permissions “WRITE_EXTERNAL_STORAGE”"
    }
    if (code == PERMIS_STATE_MEDIA_IMAGE) {
      msg = "Authorized：Media image permissions “READ_MEDIA_IMAGES”"
    }
    if (code == PERMIS_STATE_MEDIA_IMAGE_NO) {
      msg = "unauthorized：Media image permissions “READ_MEDIA_IMAGES”"
    }
    if (code == SAVE_SUCCESS) {
      msg = "Save success"
    }
    if (code == SAVE_FAILED) {
      msg = "Save failed"
    }
    return msg
  }

}
