/*
 * Receives the intents WeChat sends to this app and hands them to the SDK, which calls back onReq
 * or onResp. onResp forwards only authorization and business-view responses as local broadcasts
 * whose actions and extra keys come from WXCreditScoreModule. Every callback ends the activity, so
 * it never stays on screen.
 */
package com.dratalia.ebike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dratalia.ebike.weex.Module.WXCreditScoreModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back with its response. It hands the response on to
 * WXCreditScoreModule as a local broadcast, then finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are not forwarded; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = null;
        // For authorization, the error code is sent as text next to the code and the state, all in
        // one array of three strings; code and state can be null.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            intent = new Intent(WXCreditScoreModule.WX_MINA_SEND_AUTH_CALLBACK);
            intent.putExtra(WXCreditScoreModule.WX_MINA_SEND_AUTH_BASE_RESP,
                    new String[]{String.valueOf(auth.errCode), auth.code, auth.state});
        } else if (resp instanceof WXOpenBusinessView.Resp) {
            // A business-view response passes only its int error code.
            intent = new Intent(WXCreditScoreModule.WX_MINA_BUSINESS_CALLBACK);
            intent.putExtra(WXCreditScoreModule.WX_MINA_BUSINESS_ERRCODE, resp.errCode);
        }
        // Response types other than these two send no broadcast.
        if (intent != null) {
            // A local broadcast reaches only receivers registered in this process through
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Reached for every response, so the activity closes even when nothing was sent.
        finish();
    }
}
