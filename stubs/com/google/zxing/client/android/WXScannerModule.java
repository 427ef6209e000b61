// Stand-in for the Weex scanner plugin's module (not served): registered by App, nothing called.
package com.google.zxing.client.android;

import com.taobao.weex.common.WXModule;

public class WXScannerModule extends WXModule {
}
