/*
 * Connects Weex pages to the WeChat open SDK for two flows: opening a business view for the credit
 * score service, and requesting an authorization code. Each JS method stores its JSCallback in a
 * field, registers a LocalBroadcastManager receiver once, then sends the SDK request. The result
 * arrives later as a local broadcast; the matching receiver reads the intent extras and invokes
 * the stored callback. A second call before the broadcast arrives replaces the first callback, so
 * only the latest caller is answered. onActivityDestroy unregisters the receivers with the
 * instance's context.
 */
package com.dratalia.ebike.weex.Module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXCreditScoreModule extends WXModule {

    /**
     * The receivers below match these exact action and extra names, so a broadcast must use the
     * same strings to reach them.
     */
    public final static String WX_MINA_BUSINESS_CALLBACK = "wx_mina_business_callback";
    public final static String WX_MINA_BUSINESS_ERRCODE = "wx_mina_business_errcode";
    public final static String WX_MINA_SEND_AUTH_CALLBACK = "wx_mina_send_auth_callback";
    public final static String WX_MINA_SEND_AUTH_BASE_RESP = "wx_mina_send_auth_base_resp";
    /**
     * Callback from the latest getWxCode call, read by GetOpenIdBroadCastReceiver when the auth
     * broadcast arrives.
     */
    private JSCallback callback;
    private GetOpenIdBroadCastReceiver receiver;
    private MinaBusinessBroadCastReceiver businessReceiver;
    /**
     * Callback from the latest callWechatCreditScoreService call, read by
     * MinaBusinessBroadCastReceiver.
     */
    private JSCallback businessCallback;

    /**
     * Creates and registers the receiver only on first use, so repeated calls never add a second
     * registration for the same action.
     */
    private void registerMinaBusinessReceiver() {
        if (businessReceiver == null) {
            businessReceiver = new MinaBusinessBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WX_MINA_BUSINESS_CALLBACK);
            LocalBroadcastManager.getInstance(mWXSDKInstance.o()).registerReceiver(businessReceiver, filter);
        }
    }

    private void registerMinaReceiver() {
        Log.d("WXCreditScoreModule", "use registerMinaReceiver---");
        if (receiver == null) {
            Log.d("WXCreditScoreModule", "receiver is null , ready to register");
            receiver = new GetOpenIdBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WX_MINA_SEND_AUTH_CALLBACK);
            LocalBroadcastManager.getInstance(mWXSDKInstance.o()).registerReceiver(receiver, filter);
        }
    }

    @JSMethod
    public void callWechatCreditScoreService(String businessType, String query, JSCallback callback) {
        Log.d("WXCreditScoreModule", "callWechatCreditScoreService bussinessType：" + businessType);
        Log.d("WXCreditScoreModule", "callWechatCreditScoreService query：" + query);

        // The receiver is registered before the request is sent, so a reply broadcast cannot
        // arrive with nothing listening.
        registerMinaBusinessReceiver();
        this.businessCallback = callback;

        IWXAPI wxApi = WXAPIFactory.createWXAPI(mWXSDKInstance.o(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The business view needs a WeChat app whose supported API level is at least
        // OPEN_BUSINESS_VIEW_SDK_INT. Otherwise a toast asks the user to upgrade, and
        // businessCallback is never invoked.
        if (wxApi.getWXAppSupportAPI() >= Build.OPEN_BUSINESS_VIEW_SDK_INT) {
            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            req.businessType = businessType;
            req.query = query;
            // 正式版:0，测试版:1，体验版:2
            req.extInfo = "{\"miniProgramType\": 0}";
            // The boolean only says whether the request was handed to WeChat; the actual result
            // comes back through the broadcast.
            boolean ret = wxApi.sendReq(req);
            Log.d("jsLog", "callWechatCreditScoreService ret：" + ret);
        } else {
            Toast.makeText(mWXSDKInstance.o(), "请升级微信版本", Toast.LENGTH_SHORT).show();
        }
    }

    @JSMethod
    public void getWxCode(JSCallback callback) {
        Log.d("WXCreditScoreModule", "native call getWxCode");
        registerMinaReceiver();
        this.callback = callback;
        IWXAPI wxApi = WXAPIFactory.createWXAPI(mWXSDKInstance.o(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        // Scope and state go out with the auth request; the receiver forwards whatever state
        // string the broadcast carries.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login";
        wxApi.sendReq(req);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Context context = mWXSDKInstance.o();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // businessReceiver exists only if callWechatCreditScoreService was called, hence the
            // separate null check.
            if (businessReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(businessReceiver);
            }
        }
    }


    /**
     * 微信小程序业务工程化回调
     */
    public final class MinaBusinessBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WX_MINA_BUSINESS_CALLBACK.equals(action)) {
                Map<String, Object> map = new HashMap<>(2);
                // If the extra is missing, the default of -100 applies, and it maps to suc false.
                int errCode = intent.getIntExtra(WX_MINA_BUSINESS_ERRCODE, -100);
                // 0 and -2 are both reported as success
                map.put("suc", errCode == 0 || errCode == -2);
                // data carries the raw code so the page can tell 0 from -2, since both count as
                // success.
                map.put("data", errCode);
                if (businessCallback != null) {
                    businessCallback.invoke(map);
                }
            }
        }
    }

    /**
     * 获取微信openId的回调广播接收器
     */
    public final class GetOpenIdBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("WXCreditScoreModule", "GetOpenIdBroadCastReceiver onReceive action::" + action);
            if (WX_MINA_SEND_AUTH_CALLBACK.equals(action)) {
                // The extra is read by position as a three-element string array: error code, then
                // code, then state.
                String[] result = intent.getStringArrayExtra(WX_MINA_SEND_AUTH_BASE_RESP);
                Map<String, Object> map = new HashMap<>(3);
                map.put("ErrCode", result[0]);
                map.put("code", result[1]);
                map.put("state", result[2]);
                // The callback is set by getWxCode; if it was never set, the broadcast is ignored.
                if (callback != null) {
                    callback.invoke(map);
                }
            }
        }

    }
}
