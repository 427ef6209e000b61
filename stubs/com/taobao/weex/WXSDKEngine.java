// Stand-in for the Weex SDK engine (not served): keeps what the app registers, by name, so the
// start example and tests can read it. It runs no JS.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> modules = new LinkedHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new LinkedHashMap<>();
    private static InitConfig initConfig;

    /**
     * Only stores the config here, unlike Weex's own initialize, which also starts the engine and
     * loads its JS framework.
     */
    public static void initialize(Application application, InitConfig config) {
        initConfig = config;
    }

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        modules.put(name, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        components.put(type, componentClass);
    }

    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return modules;
    }

    public static Map<String, Class<? extends WXComponent>> getComponents() {
        return components;
    }
}
