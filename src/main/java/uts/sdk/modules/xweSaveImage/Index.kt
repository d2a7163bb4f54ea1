/*
 * Top-level helpers for saving an image: shared CodeState and Permis instances, lookup of a
 * content URI's file path, building of the file name and extension, and packaging of save results
 * into a MegOption for the caller's callback. comImageName relies on getImageType for the
 * extension, and callBackHandle takes its codes and text from mCodeState.
 */
package uts.sdk.modules.xweSaveImage

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

var mCodeState = CodeState()

/**
 * Read once when the file is initialized; the !! throws if no app context exists at that point.
 */
val context: Context = UTSAndroid.getAppContext()!!

var mPermis = Permis()
/**
 * Returns the DATA column of the first row the content resolver gives for uri; a null cursor, an
 * empty result, a null column value or any thrown error all yield the empty string.
 */
fun getSaveImagePath(context: Context, uri: Uri): String {
  var res = "";
  try {
    val proj = arrayOf(MediaStore.Images.Media.DATA)
    val cursor: Cursor? = context.getContentResolver().query(uri, proj, null, null, null)
    if (cursor!!.moveToFirst()) {
      val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
      res = cursor.getString(columnIndex) ?: ""
    }
    cursor.close()
  } catch (e: Throwable) {
    // 查询失败时返回空字符串
  }
  return res;
}

/**
 * 文件后缀
 */
fun getImageType(imageType: String?): String {
  // Defaults to jpg for null or unlisted input, and matching is case-sensitive, so "png" stays png
  // but "PNG" becomes jpg.
  var type: String = "jpg"
  if (imageType == null) {
    return type
  }
  val types = Map<String, String?>()
  types.set("jpg", "jpg")
  types.set("jpeg", "jpeg")
  types.set("png", "png")
  types.set("gif", "gif")
  types.set("webp", "webp")
  if (types.has(imageType)) {
    type = types.get(imageType)!!
  }
  return type
}

/**
* 文件名称
*/
fun comImageName(imageName: String?, imageType: String?): String {
  // With imageName null or empty, the result looks like IMG_<yyyyMMdd_HHmmssSSS>.jpg; with
  // imageName "a" and imageType "gif" it is a.gif.
  val currentDate = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
  val type: String = getImageType(imageType)
  var name: String = "IMG_" + currentDate + "." + type
  if (imageName != null && imageName != "") {
     name = imageName + "." + type
  }
  return name
}

/**
 * 返回事件消息处理
 */
fun callBackHandle(type: Number, obj: SaveImageData, callback: ((MegOption) -> Unit)?) {
  val option = MegOption(code = 0, message = "", data = null)
  // Type 0 means success and 1 means failure; any other value keeps code 0 and an empty message,
  // but data is still filled and the callback still invoked.
  if (type == 0) {
    option.code = mCodeState.SAVE_SUCCESS
    option.message = mCodeState.getMessage(mCodeState.SAVE_SUCCESS)
  }
  if (type == 1) {
    option.code = mCodeState.SAVE_FAILED
    option.message = mCodeState.getMessage(mCodeState.SAVE_FAILED)
  }
  // The save data reaches the callback as a JSON string, not as an object.
  option.data = JSON.stringify(obj)
  callback?.invoke(option)
}
