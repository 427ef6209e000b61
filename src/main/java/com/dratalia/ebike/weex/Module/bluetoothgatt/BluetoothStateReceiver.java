/*
 * Turns each Bluetooth adapter state broadcast into a one-entry map and passes it, together with
 * the module's state key, to the page instance's a.
 */
package com.dratalia.ebike.weex.Module.bluetoothgatt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratalia.ebike.weex.Module.WXBluetoothToolModule;

import java.util.HashMap;

/**
 * Tells the page of bleTool when the Bluetooth adapter turns on or off: the event named by the
 * module's state key, with "state" "on" or "off".
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    /**
     * Kept to reach the module's page instance and its current state key when a broadcast arrives.
     */
    private final WXBluetoothToolModule module;

    public BluetoothStateReceiver(WXBluetoothToolModule module) {
        this.module = module;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields BluetoothAdapter.ERROR, which is reported as "off".
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        HashMap<String, Object> ret = new HashMap<>(1);
        // Only STATE_ON gives "on"; the turning-on and turning-off states both report "off".
        ret.put("state", state == BluetoothAdapter.STATE_ON ? "on" : "off");
        module.mWXSDKInstance.a(module.getStateChangeKey(), ret);
    }
}
