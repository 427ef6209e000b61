// Stand-in for the e-bike Bluetooth SDK (not served): a command's parameter, a time in seconds.
package com.xiaoantech.sdk.ble.a;

public class c {
    public final int a;

    public c(int seconds) {
        a = seconds;
    }
}
