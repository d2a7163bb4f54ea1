// Stand-in for the uni-app / Weex module runtime: the base of a module that the runtime creates,
// hands its page instance and forwards the activity's permission results to.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
