/*
 * Runs WXCreditScoreModule against a Robolectric activity and plays WeChat's side by handing
 * responses to a real WXEntryActivity. Each test first gives the module an Answers object as its
 * callback. It then feeds responses through weChatResponds, which idles the main looper so
 * whatever the entry posts back reaches the module before the assertions. One test checks that an
 * auth response reaches the callback as a map of strings. The other checks that the credit-score
 * call shows the upgrade toast and still answers every later business-view response through the
 * same callback.
 */
package com.dratalia.ebike.weex.Module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dratalia.ebike.Answers;
import com.dratalia.ebike.wxapi.WXEntryActivity;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXCreditScoreModuleTest {

    private WXCreditScoreModule module;

    @Before
    public void setUp() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new WXCreditScoreModule();
        // The module methods below run against this page instance, made on a live activity, so it
        // has to be in place before any of them is called.
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    /** WeChat's part: it calls the entry activity back with its response. */
    private void weChatResponds(BaseResp resp) {
        // A fresh entry activity for each response, since the entry finishes after handling one,
        // as checked below.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // Runs the work the entry posted to the main looper; without it the callback would not
        // have answered yet when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wxCodeComesBackFromTheAuthResponse() throws Exception {
        Answers code = new Answers();
        // The callback is registered before WeChat responds, because the response is what it
        // answers.
        module.getWxCode(code);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "081xYz";
        resp.state = "wechat_sdk_login";
        weChatResponds(resp);

        // errCode ERR_OK arrives as the string "0", while code and state are copied unchanged from
        // the response.
        assertEquals(Map.of("ErrCode", "0", "code", "081xYz", "state", "wechat_sdk_login"), code.last());
    }

    @Test
    public void creditScoreAsksForAnUpgradeThenAnswersEachBusinessResponse() {
        Answers score = new Answers();
        module.callWechatCreditScoreService("wxpayScoreUse", "order_id=1", score);
        // score stays registered although the module only showed the upgrade toast, so the
        // responses below are still answered.
        assertEquals("请升级微信版本", ShadowToast.getTextOfLatestToast());

        // Traced: 0 gives suc true, -2 gives suc true and -1 gives suc false, with data always
        // repeating the errCode.
        for (int errCode : new int[]{0, -2, -1}) {
            WXOpenBusinessView.Resp resp = new WXOpenBusinessView.Resp();
            resp.errCode = errCode;
            weChatResponds(resp);
        }
        // A single registration answers three times, in the order the responses came.
        assertEquals(List.of(Map.of("suc", true, "data", 0), Map.of("suc", true, "data", -2),
                Map.of("suc", false, "data", -1)), score.all);
    }
}
