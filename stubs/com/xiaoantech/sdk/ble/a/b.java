// Stand-in for the e-bike Bluetooth SDK (not served): a command's response, its code (0 is
// success) and its JSON body.
package com.xiaoantech.sdk.ble.a;

public class b {
    public int a;
    public String b;

    @Override
    public String toString() {
        return "code=" + a + " body=" + b;
    }
}
