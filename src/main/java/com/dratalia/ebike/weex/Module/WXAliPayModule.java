package com.dratalia.ebike.weex.Module;

import com.taobao.weex.common.WXModule;

/**
 * Registered by App under its JS name; no method of it is called yet.
 */
public class WXAliPayModule extends WXModule {
}
