// Stand-in for the e-bike Bluetooth SDK's client (not served): it scans for and connects to the
// Bike stand-ins in range, and answers each command from the connected bike's state.
package com.xiaoantech.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.xiaoantech.sdk.a.b;
import com.xiaoantech.sdk.a.c;
import com.xiaoantech.sdk.ble.b.l;

public class b_2 {

    public static final int ERROR_ADAPTER_OFF = 1;
    public static final int ERROR_NOT_FOUND = 2;
    /** The code of a command's answer when no bike is connected. */
    public static final int ERROR_NOT_CONNECTED = 3;

    private final Context context;
    private final b connectionListener;
    private final c scanListener;
    private volatile Bike connected;

    private b_2(a builder) {
        context = builder.context;
        connectionListener = builder.connectionListener;
        scanListener = builder.scanListener;
    }

    public static class a {
        private final Context context;
        private b connectionListener;
        private c scanListener;

        public a(Context context) {
            this.context = context;
        }

        public a a(b listener) {
            connectionListener = listener;
            return this;
        }

        public a a(c listener) {
            scanListener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /** Whether Android's Bluetooth adapter is on. */
    public boolean a() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * With "" this scans: each bike in range is reported to the scan listener. Otherwise it
     * connects to the bike in range whose IMEI this is.
     */
    public void a(String imei) {
        if (!a()) {
            connectionListener.onError(null, "Bluetooth is off", ERROR_ADAPTER_OFF);
            return;
        }
        for (Bike bike : Bike.inRange()) {
            if (imei.isEmpty()) {
                scanListener.onResult(new l(bike.address, bike.rssi));
            } else if (bike.imei().equals(imei)) {
                BluetoothDevice device = adapter().getRemoteDevice(bike.address);
                connected = bike;
                connectionListener.onConnect(device);
                connectionListener.onDeviceReady(device);
                connectionListener.onReadRemoteRssi(bike.rssi);
                return;
            }
        }
        if (!imei.isEmpty()) {
            connectionListener.onError(null, "no bike " + imei + " in range", ERROR_NOT_FOUND);
        }
    }

    /** Stops scanning. A scan here reports at once and holds nothing open, so nothing is left to stop. */
    public void b() {
    }

    /** Disconnects from the connected bike, if any. */
    public void c() {
        Bike bike = connected;
        if (bike != null) {
            connected = null;
            connectionListener.onDisConnect(adapter().getRemoteDevice(bike.address));
        }
    }

    /** Closes the client, disconnecting first when asked. */
    public void a(boolean disconnect) {
        if (disconnect) {
            c();
        }
    }

    /** Answers from the connected bike's state after setting field to value (no field: no change). */
    private void send(String field, Object value, com.xiaoantech.sdk.a.a callback) {
        com.xiaoantech.sdk.ble.a.b rsp = new com.xiaoantech.sdk.ble.a.b();
        Bike bike = connected;
        if (bike == null) {
            rsp.a = ERROR_NOT_CONNECTED;
        } else {
            rsp.b = bike.apply(field, value);
        }
        callback.a(rsp);
    }

    /** Find the bike: it beeps. */
    public void a(com.xiaoantech.sdk.a.a callback) {
        send(null, null, callback);
    }

    /** Plays the bike's sound the given number of times. */
    public void a(int times, com.xiaoantech.sdk.a.a callback) {
        send(null, null, callback);
    }

    /** Turns the bike's power (acc) on or off. */
    public void a(boolean acc, com.xiaoantech.sdk.a.a callback) {
        send("acc", acc, callback);
    }

    /** Sets the defend (guard) mode, after the parameter's delay on a real bike. */
    public void b(boolean defend, com.xiaoantech.sdk.ble.a.c param, com.xiaoantech.sdk.a.a callback) {
        send("defend", defend, callback);
    }

    /** Sets the defend mode through the tBeacon. */
    public void a(boolean defend, com.xiaoantech.sdk.ble.a.c param, com.xiaoantech.sdk.a.a callback) {
        send("defend", defend, callback);
    }

    /** Opens the battery box, which unlocks the seat over it. */
    public void b(boolean open, com.xiaoantech.sdk.a.a callback) {
        send("seatLock", !open, callback);
    }

    /** Unlocks the helmet. */
    public void a(com.xiaoantech.sdk.ble.a.c param, com.xiaoantech.sdk.a.a callback) {
        send(null, null, callback);
    }

    /** The last tBeacon seen. */
    public void b(com.xiaoantech.sdk.a.a callback) {
        send(null, null, callback);
    }

    /** The bike's status. */
    public void c(com.xiaoantech.sdk.a.a callback) {
        send(null, null, callback);
    }

    /** The bike's GPS fix. */
    public void d(com.xiaoantech.sdk.a.a callback) {
        send(null, null, callback);
    }

    /** The bike's full information. */
    public void e(com.xiaoantech.sdk.a.a callback) {
        send(null, null, callback);
    }
}
