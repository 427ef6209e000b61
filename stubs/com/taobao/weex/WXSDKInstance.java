// Stand-in for a Weex page instance (not served): made on the page's Context; o() gives that
// context and a(String, Map) fires a global event to the listeners the page added.
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {

    private final Context context;
    private final Map<String, JSCallback> globalEventListeners = new HashMap<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context o() {
        return context;
    }

    /** The page's globalEvent.addEventListener(name, callback). */
    public void addGlobalEventListener(String eventName, JSCallback callback) {
        globalEventListeners.put(eventName, callback);
    }

    public void a(String eventName, Map params) {
        JSCallback listener = globalEventListeners.get(eventName);
        if (listener != null) {
            listener.invokeAndKeepAlive(params);
        }
    }
}
