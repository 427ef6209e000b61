// Stand-in for the Weex scanner plugin's component (not served): registered by App, nothing called.
package com.google.zxing.client.weex;

import com.taobao.weex.ui.component.WXComponent;

public class RichTextComponent extends WXComponent {
}
