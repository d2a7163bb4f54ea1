/*
 * Adapts a JS option object to SaveImageOption, wrapping its nullable callback so the base save's
 * result reaches JS.
 */
package uts.sdk.modules.xweSaveImage

import java.io.IOException

open class XWESaveImageByJs : XWESaveImage() {
	
	/**
	 * 保存图像到相册，结果通过 JS 回调返回
	 */
	@Throws(IOException::class)
	open fun saveImageToPhotosAlbumByJs(option: SaveImageOptionJSONObject) {
		saveImageToPhotosAlbum(SaveImageOption(option.filePath,option.imageName,option.imageType,fun(res:MegOption):Unit {
			option.callback?.invoke(res);
		}));
	}

}
