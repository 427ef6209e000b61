// Stand-in for the Weex AMap plugin's module (not served): registered by App, nothing called.
package com.alibaba.weex.amap.module;

import com.taobao.weex.common.WXModule;

public class WXMapModule extends WXModule {
}
