// Stand-in for the e-bike Bluetooth SDK (not served): what the client tells of its connection.
package com.xiaoantech.sdk.a;

import android.bluetooth.BluetoothDevice;

public interface b {
    void onConnect(BluetoothDevice device);

    void onDeviceReady(BluetoothDevice device);

    void onDisConnect(BluetoothDevice device);

    void onError(BluetoothDevice device, String message, int errorCode);

    void onReadRemoteRssi(int rssi);

    void onBleAdapterStateChanged(int state);
}
