package com.dratalia.ebike.weex.Module.bluetoothgatt;

import com.taobao.weex.common.WXModule;

/**
 * Registered by App under its JS name; no method of it is called yet.
 */
public class WXBluetoothModule extends WXModule {
}
