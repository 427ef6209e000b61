// Stand-in for the Weex SDK's callback into JS (not served).
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Answers once; the page drops the callback after it. */
    void invoke(Object data);

    /** Answers and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
