package com.dratalia.ebike.weex.Module;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.g;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex module with analytics and remote-config hooks for JS.
 */
public class WXAnalysisModule extends WXModule {

    @JSMethod
    public static void fireAnalysis(String eventId, Object obj) {
        g.e();

        Map<String, String> map = new HashMap<>();
        // Fields are read only when obj is a fastjson JSONObject. Each value is cast to String, so
        // a non-string value throws ClassCastException.
        if (obj instanceof JSONObject) {
            JSONObject object = (JSONObject) obj;
            map.put("objectId", (String) object.get("objectId"));
            map.put("platform", "android");
            map.put("date", (String) object.get("date"));
            map.put("imei", (String) object.get("imei"));
            map.put("carId", (String) object.get("carId"));
            map.put("bleop", (String) object.get("bleop"));
        }
    }

    @JSMethod
    public static void fireAnalysis(String eventId, String label) {
        g.e();
    }

    /**
     * The callback always receives "data" set to an empty string. A null callback is ignored.
     */
    @JSMethod
    public void getRemoteConfig(String configKey, JSCallback callback) {
        Context context = mWXSDKInstance.o();
        if (context != null) {
            context.getApplicationContext();
        }
        Map<String, String> map = new HashMap<>();
        map.put("data", "");
        if (callback != null) {
            callback.invoke(map);
        }
    }

    /**
     * Always answers with all three keys set to empty strings, so JS must treat empty as no value.
     */
    @JSMethod
    public void getRssiConfig(JSCallback callback) {
        Context context = mWXSDKInstance.o();
        if (context != null) {
            context.getApplicationContext();
        }
        Map<String, String> map = new HashMap<>();
        map.put("rssiLimit", "");
        map.put("rssiLimitCount", "");
        map.put("scanTimeout", "");
        if (callback != null) {
            callback.invoke(map);
        }
    }
}
