package com.dratalia.aliyun_oss;

import com.taobao.weex.common.WXModule;

/**
 * Registered by App under its JS name; no method of it is called yet.
 */
public class WXAliyunOSSModule extends WXModule {
}
