// Stand-in for the e-bike Bluetooth SDK (not served): one scan result, the device's address as
// text and its RSSI.
package com.xiaoantech.sdk.ble.b;

public class l {
    private final String address;
    private final int rssi;

    public l(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
    }

    public String a() {
        return address;
    }

    public int c() {
        return rssi;
    }
}
