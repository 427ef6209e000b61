// Stand-in for the Weex SDK's image loader adapter type (not served); no member is called.
package com.taobao.weex.adapter;

public interface IWXImgLoaderAdapter {
}
