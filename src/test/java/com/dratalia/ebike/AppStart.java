/*
 * Drives registered modules from a test method, logging what they answer instead of asserting. It
 * first prints what App registered at start, then creates modules by their JS names through create
 * and calls them in the order a page would: scan, stop, connect, command, read and destroy. Each
 * answer is printed with the call that produced it.
 */
package com.dratalia.ebike;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.dratalia.ebike.weex.Module.WXAnalysisModule;
import com.dratalia.ebike.weex.Module.WXBluetoothToolModule;
import com.xiaoantech.sdk.Bike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, and calls its modules the way a Weex page would.
 * Not part of the test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** A page's callback that prints each answer. */
    private static JSCallback print(String what) {
        // The same callback object may be called many times, and kept-alive answers are printed in
        // the same way as ordinary ones.
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(what + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /**
     * Looks up the class registered under the JS name, builds it through its no-argument
     * constructor, attaches the page and runs onActivityCreate the way the Weex engine would. An
     * unregistered name makes get return null and throws.
     */
    private static WXModule create(String name, WXSDKInstance page) throws Exception {
        WXModule module = WXSDKEngine.getModules().get(name).getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = page;
        module.onActivityCreate();
        return module;
    }

    @Test
    public void start() throws Exception {
        // These show what App registered while Robolectric created the application, before this
        // method ran.
        System.out.println("modules: " + WXSDKEngine.getModules());
        System.out.println("components: " + WXSDKEngine.getComponents());
        System.out.println("custom options: " + WXEnvironment.getCustomOptions());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(activity);
        WXAnalysisModule analysis = (WXAnalysisModule) create("xcAnalysis", page);
        analysis.getRssiConfig(print("xcAnalysis.getRssiConfig"));

        // The adapter is switched on before bleTool is created, so the module starts with
        // Bluetooth on.
        BluetoothAdapter.getDefaultAdapter().enable();
        // A device with address C4:7F:51:0A:33:12 is reached through the IMEI 12330A517FC4, its
        // six bytes in reverse order without colons. WXBluetoothToolModuleTest derives
        // "FFEEDDCCBBAA" from AA:BB:CC:DD:EE:FF in the same way.
        Bike.putInRange(new Bike("C4:7F:51:0A:33:12", -58));
        WXBluetoothToolModule ble = (WXBluetoothToolModule) create("bleTool", page);
        ble.startDiscoverToPeripherals(print("bleTool.startDiscoverToPeripherals"));
        // The scan is stopped before connecting.
        ble.stopScan();
        ble.connectToIMEI("12330A517FC4", print("bleTool.connectToIMEI(12330A517FC4)"));
        Thread.sleep(500); // the module connects on its scan thread
        ble.setDefend(false, 0, print("bleTool.setDefend(false)"));
        ble.getDeviceInfo(print("bleTool.getDeviceInfo"));
        // Releases the module once all calls are done, as the page's activity would when it is
        // destroyed.
        ble.onActivityDestroy();
    }
}
