/*
 * Exposes analytics and config calls to Weex pages. The object overload of fireAnalysis copies a
 * fixed set of keys from a fastjson JSONObject into a local map, with platform set to android. The
 * label overload takes only the event id and label. getRemoteConfig and getRssiConfig reply
 * through their JSCallback with maps whose values are all empty strings.
 */
package com.dratalia.ebike.weex.Module;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.g;

import java.util.HashMap;
import java.util.Map;

public class WXAnalysisModule extends WXModule {

    @JSMethod
    public static void fireAnalysis(String eventId, Object obj) {
        g.e();

        // Keys absent from the JSONObject still go in, with a null value, because getString
        // returns null for them.
        Map<String, String> map = new HashMap<>();
        // Fields are read only when obj is a fastjson JSONObject. Each value is read as its string
        // form, so a number such as a car id is taken too.
        if (obj instanceof JSONObject) {
            JSONObject object = (JSONObject) obj;
            map.put("objectId", object.getString("objectId"));
            map.put("platform", "android");
            map.put("date", object.getString("date"));
            map.put("imei", object.getString("imei"));
            map.put("carId", object.getString("carId"));
            map.put("bleop", object.getString("bleop"));
        }
    }

    @JSMethod
    public static void fireAnalysis(String eventId, String label) {
        g.e();
    }

    @JSMethod
    public void getRemoteConfig(String configKey, JSCallback callback) {
        Context context = mWXSDKInstance.o();
        if (context != null) {
            context.getApplicationContext();
        }
        Map<String, String> map = new HashMap<>();
        map.put("data", "");
        // With a null callback the map is built but no reply is sent, so the page hears nothing.
        if (callback != null) {
            callback.invoke(map);
        }
    }

    @JSMethod
    public void getRssiConfig(JSCallback callback) {
        Context context = mWXSDKInstance.o();
        if (context != null) {
            context.getApplicationContext();
        }
        // Each of the three keys is sent with an empty string, so the page receives the key names
        // but no limits.
        Map<String, String> map = new HashMap<>();
        map.put("rssiLimit", "");
        map.put("rssiLimitCount", "");
        map.put("scanTimeout", "");
        if (callback != null) {
            callback.invoke(map);
        }
    }
}
