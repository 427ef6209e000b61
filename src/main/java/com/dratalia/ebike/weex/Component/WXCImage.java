package com.dratalia.ebike.weex.Component;

import com.taobao.weex.ui.component.WXComponent;

/**
 * Registered by App under its JS tag name; no method of it is called yet.
 */
public class WXCImage extends WXComponent {
}
