// Stand-in for the uni-app / Weex module runtime: the callback through which a module answers a page.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers once; the runtime then drops the callback. */
    void invoke(Object data);

    /** Answers and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
