// Stand-in for the uni-app UTS runtime (io.dcloud.uts): only the members that the plug-ins call.
// The runtime hands it the page's activity through setUniActivity.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object UTSAndroid {
    private var uniActivity: Activity? = null

    @JvmStatic
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    @JvmStatic
    fun getUniActivity(): Activity? = uniActivity

    @JvmStatic
    fun getAppContext(): Context? = uniActivity?.applicationContext

    /**
     * Answers from the permissions' grant state: granted(true, all) when every one is granted,
     * else denied(doNotAskAgain, denied), doNotAskAgain when a denied one's rationale would not
     * be shown.
     */
    @JvmStatic
    fun requestSystemPermission(
        context: Activity,
        requestPermission: UTSArray<String>,
        granted: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        denied: (doNotAskAgain: Boolean, deniedList: UTSArray<String>) -> Unit
    ) {
        val deniedList = UTSArray<String>()
        requestPermission.filterTo(deniedList) {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (deniedList.isEmpty()) {
            granted(true, requestPermission)
        } else {
            denied(deniedList.any { !context.shouldShowRequestPermissionRationale(it) }, deniedList)
        }
    }
}
