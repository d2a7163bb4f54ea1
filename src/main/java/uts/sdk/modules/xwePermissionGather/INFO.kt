/*
 * Reads device and app facts once, when an instance is created: the Android release string, its
 * leading major number, the SDK level, and this app's package manager, package name, package info
 * and target SDK.
 */
package uts.sdk.modules.xwePermissionGather

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.split

// 手机信息
open class INFO {
	// 系统版本
	open val versionName: String = Build.VERSION.RELEASE;
	// 系统版本号
	open val versionCode: Int = Build.VERSION.RELEASE.split(".")[0].toInt();
	// 系统SDK版本
	open val versionSdkCode: Int = Build.VERSION.SDK_INT;
	open val appPackageManager: PackageManager;
	open val appPackageName: String;
	open val appPackageInfo: PackageInfo;
	open val appTargetSdkVersion: Int;
	constructor(){
		// Each !! throws if no app context is available when the object is built.
		this.appPackageManager = UTSAndroid.getAppContext()!!.getPackageManager();
		this.appPackageName = UTSAndroid.getAppContext()!!.getPackageName();
		this.appPackageInfo = this.appPackageManager.getPackageInfo(this.appPackageName, 0);
		this.appTargetSdkVersion = this.appPackageInfo.applicationInfo.targetSdkVersion;
	}
}
