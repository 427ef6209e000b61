// Stand-in for the Weex SDK's component base (not served); no member is called.
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}
