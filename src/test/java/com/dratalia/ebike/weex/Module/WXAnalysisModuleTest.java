/*
 * Calls WXAnalysisModule directly with Answers callbacks and checks the maps they receive. It also
 * calls fireAnalysis with a numeric field.
 */
package com.dratalia.ebike.weex.Module;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.dratalia.ebike.Answers;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXAnalysisModuleTest {

    @Test
    public void configsAnswerTheirMaps() throws Exception {
        WXAnalysisModule module = new WXAnalysisModule();
        // The page instance is attached by hand, as the Weex engine would do.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        Answers remote = new Answers();
        Answers rssi = new Answers();

        // A remote config lookup by key, answered through the callback.
        module.getRemoteConfig("rssi", remote);
        module.getRssiConfig(rssi);

        // last waits in case the answer comes from another thread. Here the rssi key comes back as
        // "data" holding an empty string.
        assertEquals(Map.of("data", ""), remote.last());
        // All three rssi settings come back as empty strings.
        assertEquals(Map.of("rssiLimit", "", "rssiLimitCount", "", "scanTimeout", ""), rssi.last());
    }

    @Test
    public void fireAnalysisTakesANumericField() {
        JSONObject fields = new JSONObject();
        fields.put("objectId", "o1");
        fields.put("carId", 42);
        // No assertion follows, so the test passes as long as the call with the integer carId
        // throws nothing.
        WXAnalysisModule.fireAnalysis("unlock", (Object) fields);
    }
}
