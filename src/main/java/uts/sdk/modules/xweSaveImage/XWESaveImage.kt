/*
 * Copies an image file into the photo album under DCIM/Camera and reports the outcome through the
 * option's callback. The file's MIME type is probed first, and only image types are read into
 * memory. On Android Q and later the bytes go through a MediaStore insert and the resolver's
 * output stream. Older versions write straight into the public directory, then pass the file to
 * the media scanner.
 */
package uts.sdk.modules.xweSaveImage

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.dcloud.uts.JSON
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

open class XWESaveImage {

	@Throws(IOException::class)
	open fun saveImageToPhotosAlbum(option: SaveImageOption) {
		// A failed permission check returns without a callback, as do the empty-path, missing-file
		// and non-image returns below.
		if (!mPermis.checkAllPasses(option.callback))return;
		if (option.filePath == "")return;
		val fileTemp = File(option.filePath);
		if (!fileTemp.exists() || !fileTemp.isFile)return;


		/**
		获取保存的图片的格式
		 */
		val bitmapOptions = BitmapFactory.Options();
		// Only the bounds and MIME type are read, so no pixel memory is allocated.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileTemp.absolutePath, bitmapOptions);
		// image/png,image/jpeg,image/webp,image/gif
		val imageMimeType = bitmapOptions.outMimeType;
		// A null MIME type from an undecodable file also stops here, since the safe call yields
		// null, which is not 0.
		if (imageMimeType?.indexOf("image") != 0)return;
		val fileBuffer = fileTemp.readBytes();
		val imageType = imageMimeType.replace("image/","");//保存系统相册的图片格式(png,jpeg,webp,gif)
		
		// The caller's imageType wins; otherwise image/jpeg gives jpg and image/png gives png.
		var imageExtension = if (option.imageType != null) option.imageType as String else if ("jpeg" == imageType) "jpg" else imageType;
		val imageName = comImageName(option.imageName, imageExtension);
		val directDirName = Environment.DIRECTORY_DCIM + "/Camera";//相册目录
		val contentResolver: ContentResolver = context.getContentResolver();
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			val saveContentValues = ContentValues();
			saveContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
			// jpg is turned back into jpeg so the stored MIME type matches the extension.
			saveContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/"+getImageType(if (imageExtension != "jpg") imageExtension else "jpeg"));//保存的图片类型
			saveContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, directDirName);//相册目录
			/**
			 * 插入图片别名
			 */
			val imageUrlTemp =  contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,saveContentValues) as Uri;//返回uri地址,content://media/external/images/media/25280
			var outputImagePath = getSaveImagePath(context,imageUrlTemp)
			if (outputImagePath == "") {
				outputImagePath = "/" + directDirName + "/" + imageName;
			}
			val fileOutTemp = contentResolver.openOutputStream(imageUrlTemp) ?: return;
			fileOutTemp.use {fileOut->
				try {
					fileOut.write(fileBuffer);//文件内容写入别名的图片地址中
					fileOut.flush();
					callBackHandle(0,SaveImageData(outputImagePath),option.callback);
				}catch(e: Throwable) {
					callBackHandle(1,SaveImageData(null,JSON.stringify(e)),option.callback);
				}finally {
					fileOut.close();
				}
			};
		}else {
			// 获取DCIM文件夹下的Camera目录
			val outputDirectTemp =  Environment.getExternalStoragePublicDirectory(directDirName);
			outputDirectTemp.mkdirs();
			val saveImageTemp = File(outputDirectTemp, imageName);
			val outputImagePath = saveImageTemp.absolutePath;
			FileOutputStream(saveImageTemp).use { fos ->
				try {
					fos.write(fileBuffer);
					// Without this scan the pre-Q file may not show up in the album.
					MediaScannerConnection.scanFile(context, arrayOf(outputImagePath), null, null);
					callBackHandle(0,SaveImageData(outputImagePath),option.callback);
				}catch(e: Throwable){
					callBackHandle(1,SaveImageData(null,JSON.stringify(e)),option.callback);
				}finally {
					fos.close();
				}
			};
		}
	
	}

}
