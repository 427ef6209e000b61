// Stand-in for the Weex AMap plugin's component (not served): registered by App, nothing called.
package com.alibaba.weex.amap.component;

import com.taobao.weex.ui.component.WXComponent;

public class WXMapInfoWindowComponent extends WXComponent {
}
