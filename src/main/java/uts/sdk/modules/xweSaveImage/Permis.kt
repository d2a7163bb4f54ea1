/*
 * Checks whether the app already holds the permission needed to save images, using
 * READ_MEDIA_IMAGES on TIRAMISU and above and WRITE_EXTERNAL_STORAGE below it. checkAllPasses runs
 * checkSaveImage, which routes to checkMediaImages or checkStorage, and both end in
 * checkSystemPermissionGranted. On denial, checkAllPasses reports the matching negative CodeState
 * code through the callback. No method here requests a permission; they only query it.
 */
package uts.sdk.modules.xweSaveImage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import io.dcloud.uts.UTSAndroid

/**
 * 权限处理类
 */
open class Permis {
  /**
   * 权限全部通过检查
   */
  open fun checkAllPasses(callback: ((MegOption) -> Unit)?): Boolean {
    val isAllpass: Boolean = checkSaveImage()
    // The callback fires only on denial; when granted, it just returns true, and with a null
    // callback the false result is still returned.
    if (!isAllpass && callback != null) {
      var code: Number = mCodeState.PERMIS_STATE_STORAGE_NO
      // Uses the same SDK split as checkSaveImage, so the reported code names the permission that
      // was actually checked.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        code = mCodeState.PERMIS_STATE_MEDIA_IMAGE_NO
      }
      val option = MegOption(code = code, message = mCodeState.getMessage(code))
      callback(option)
    }
    return isAllpass
  }

  /**
   * 检查保存图片权限是否通过
   */
  open fun checkSaveImage(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return checkMediaImages()
    }
    return checkStorage()
  }

  /**
   * 检查媒体文件权限是否通过
   */
  open fun checkMediaImages(): Boolean {
    return checkSystemPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES)
  }

  /**
   * 检查存储文件权限是否通过
   */
  open fun checkStorage(): Boolean {
    return checkSystemPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
  }

  /**
   * 检查系统授权通过情况
   */
  open fun checkSystemPermissionGranted(permis: String): Boolean {
    // The !! throws if no app context is available.
    val context: Context = UTSAndroid.getAppContext()!!
    var isGranted: Boolean = true
    // Below API 23 the package manager is queried directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      isGranted = ContextCompat.checkSelfPermission(context, permis) == PackageManager.PERMISSION_GRANTED
    } else {
      isGranted = context.getPackageManager().checkPermission(permis, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
    }
    return isGranted
  }

}
