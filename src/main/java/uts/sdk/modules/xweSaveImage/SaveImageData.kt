package uts.sdk.modules.xweSaveImage

import io.dcloud.uts.UTSObject

/**
 * What MegOption.data holds, as JSON: the saved image's path, or the error.
 */
open class SaveImageData(
    open var path: String? = null,
    open var error: String? = null
) : UTSObject()
