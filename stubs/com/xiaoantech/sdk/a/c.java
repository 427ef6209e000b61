// Stand-in for the e-bike Bluetooth SDK (not served): what a scan finds.
package com.xiaoantech.sdk.a;

import com.xiaoantech.sdk.ble.b.l;

public interface c {
    void onResult(l scanResult);
}
