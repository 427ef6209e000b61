package com.dratalia.ebike.weex.adapter;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * The image loader handed to the Weex engine at start.
 */
public class ImgLoaderAdapter implements IWXImgLoaderAdapter {
}
