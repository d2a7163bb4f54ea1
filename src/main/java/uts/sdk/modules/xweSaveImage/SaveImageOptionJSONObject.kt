package uts.sdk.modules.xweSaveImage

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * The page's options for saveImageToPhotosAlbumByJs. Reading filePath before it is assigned throws.
 */
open class SaveImageOptionJSONObject : UTSJSONObject() {
    lateinit var filePath: String;
    var imageName: String? = null;
    var imageType: String? = null;
    var callback: UTSCallback? = null;
}
