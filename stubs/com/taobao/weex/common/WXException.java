// Stand-in for the Weex SDK's registration error (not served).
package com.taobao.weex.common;

public class WXException extends Exception {
}
