/*
 * Checks what App does as the Robolectric application: which modules, components and image adapter
 * it registers under which names, and which custom options it sets. A second onCreate, run after
 * an Android id has been written, shows that devId is read from the device settings at start.
 */
package com.dratalia.ebike.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.dratalia.ebike.weex.Component.WXCImage;
import com.dratalia.ebike.weex.Module.WXAnalysisModule;
import com.dratalia.ebike.weex.Module.WXBluetoothToolModule;
import com.dratalia.ebike.weex.Module.WXCreditScoreModule;
import com.dratalia.ebike.weex.WXPermissionModule;
import com.dratalia.ebike.weex.adapter.ImgLoaderAdapter;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startRegistersEveryNameAndSetsTheOptions() {
        // Robolectric builds the application class named in the manifest, so this test also checks
        // that App is that class.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // The same object, not just an equal one, proves that App keeps the application context
        // itself.
        assertSame(app.getApplicationContext(), App.getContext());

        // These JS names are the strings pages use to require the modules; renaming one would
        // break every page that uses it.
        assertEquals(WXBluetoothToolModule.class, WXSDKEngine.getModules().get("bleTool"));
        assertEquals(WXPermissionModule.class, WXSDKEngine.getModules().get("weex-permission"));
        assertEquals(WXCreditScoreModule.class, WXSDKEngine.getModules().get("creditScoreTool"));
        assertEquals(WXAnalysisModule.class, WXSDKEngine.getModules().get("xcAnalysis"));
        // The tag "image" maps to WXCImage.
        assertEquals(WXCImage.class, WXSDKEngine.getComponents().get("image"));
        assertEquals(WXMapViewComponent.class, WXSDKEngine.getComponents().get("weex-amap"));
        // The image adapter is read back from the engine's init config.
        assertTrue(WXSDKEngine.getInitConfig().getImgAdapter() instanceof ImgLoaderAdapter);

        // Robolectric's device has no Android id until one is set; start again with one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8d1f0c2a9b3e4f50");
        // Runs start again, so the options are rebuilt after the id has been written.
        app.onCreate();
        assertEquals("8d1f0c2a9b3e4f50", WXEnvironment.getCustomOptions().get("devId"));
        // The status bar height is stored as a string, so the expected value is turned into a
        // string before comparing.
        assertEquals(String.valueOf(App.getStatusBarHeight(app)),
                WXEnvironment.getCustomOptions().get("statusBarHeight"));
    }
}
