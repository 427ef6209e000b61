// Stand-in for the e-bike Bluetooth SDK (not served): the answer to one command.
package com.xiaoantech.sdk.a;

public interface a {
    void a(com.xiaoantech.sdk.ble.a.b rsp);
}
