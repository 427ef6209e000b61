/*
 * Drives WXBluetoothToolModule on a Robolectric activity with the adapter on or off, using the
 * Bike class from the xiaoantech SDK, which the tests put in range and clear again. It covers
 * connecting by IMEI, commands, disconnect events, device info, RSSI smoothing during scans,
 * adapter state events and the enable request. Every test gets a new module created through
 * onActivityCreate and destroyed in tearDown.
 */
package com.dratalia.ebike.weex.Module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dratalia.ebike.Answers;
import com.taobao.weex.WXSDKInstance;
import com.xiaoantech.sdk.Bike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXBluetoothToolModuleTest {

    private Activity activity;
    private WXSDKInstance page;
    private WXBluetoothToolModule module;
    /**
     * The IMEI of this address is "FFEEDDCCBBAA", its bytes reversed. The -60 rssi is the first
     * value the scan test expects.
     */
    private final Bike bike = new Bike("AA:BB:CC:DD:EE:FF", -60);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(activity);
        module = new WXBluetoothToolModule();
        module.mWXSDKInstance = page;
        // Runs the module's create step, as the Weex engine would after attaching the page.
        module.onActivityCreate();
    }

    @After
    public void tearDown() {
        // Destroys the module first, then clears the range so this test's bike does not carry over
        // into the next test.
        module.onActivityDestroy();
        Bike.clearRange();
    }

    private void bluetooth(boolean on) {
        // Switches Robolectric's adapter on or off through the system Bluetooth service.
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (on) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    /**
     * Connects and returns the first answer, waiting up to five seconds because the module
     * connects on another thread.
     */
    private Map<?, ?> connect(String imei) throws InterruptedException {
        Answers connected = new Answers();
        module.connectToIMEI(imei, connected);
        return connected.last();
    }

    @Test
    public void connectCommandAndDisconnect() throws Exception {
        bluetooth(true);
        Bike.putInRange(bike);
        // The id "_page" is appended to "bluetoothDisconnect", which gives the event name
        // "bluetoothDisconnect_page" used below.
        module.setDisconnectListener("_page");
        Answers disconnected = new Answers();
        page.addGlobalEventListener("bluetoothDisconnect_page", disconnected);

        // Connecting succeeds here only because a bike with this IMEI was put in range.
        assertEquals("success", connect("FFEEDDCCBBAA").get("result"));
        Answers found = new Answers();
        module.findCar(found);
        assertEquals("success", found.last().get("result"));

        // One disconnect fires exactly one event, and afterwards isBLEConnected answers "fail".
        module.disconnectBluetooth();
        assertEquals(1, disconnected.all.size());
        Answers connectedNow = new Answers();
        module.isBLEConnected(connectedNow);
        assertEquals("fail", connectedNow.last().get("result"));
    }

    @Test
    public void commandsAndConnectsFailWithoutABike() throws Exception {
        // The adapter is on but no bike is in range, so both findCar and the connect answer
        // "fail".
        bluetooth(true);
        Answers found = new Answers();
        module.findCar(found);
        assertEquals("fail", found.last().get("result"));

        assertEquals("fail", connect("FFEEDDCCBBAA").get("result"));
    }

    @Test
    public void deviceInfoComesFromTheBikesState() throws Exception {
        bluetooth(true);
        // state is chained from the bike, so the values are set before the bike is put in range.
        bike.state.put("totalMiles", 1234).put("course", 90).put("moving", true);
        Bike.putInRange(bike);
        connect("FFEEDDCCBBAA");
        // The defend state reported below comes from this call.
        module.setDefend(false, 0, new Answers());

        Answers info = new Answers();
        module.getDeviceInfo(info);
        // The fields sit under "data", with the same values and types that were set on the bike.
        Map<?, ?> data = (Map<?, ?>) info.last().get("data");
        assertEquals(1234, data.get("totalMiles"));
        assertEquals(90, data.get("course"));
        assertEquals(true, data.get("moving"));
        assertEquals(false, data.get("defend"));
        assertEquals(true, data.get("seatLock"));
    }

    @Test
    public void scanSmoothsEachDevicesRssi() throws Exception {
        bluetooth(true);
        Bike.putInRange(bike);
        Answers scan = new Answers();
        module.startDiscoverToPeripherals(scan);
        // Changing the rssi between scans feeds the smoothing a second reading for the same
        // device.
        bike.rssi = -80;
        module.startDiscoverToPeripherals(scan);
        // Clears the stored estimate for this IMEI, so the next scan starts again from the raw
        // reading.
        module.kalmanRemoveForKey("FFEEDDCCBBAA");
        module.startDiscoverToPeripherals(scan);

        Map<?, ?> first = (Map<?, ?>) ((Map<?, ?>) scan.all.get(0)).get("data");
        assertEquals("FFEEDDCCBBAA", first.get("deviceId"));
        assertEquals(-60, first.get("rssi"));
        // -80 after -60, with estimate error 10, process noise 9, measurement noise 100: -63.996.
        assertEquals(-63, ((Map<?, ?>) ((Map<?, ?>) scan.all.get(1)).get("data")).get("rssi"));
        // The second expectation is -63 and not -64, so the -63.996 estimate is truncated toward
        // zero rather than rounded. After the reset, the raw -80 comes back unchanged.
        assertEquals(-80, ((Map<?, ?>) ((Map<?, ?>) scan.all.get(2)).get("data")).get("rssi"));
    }

    @Test
    public void adapterChangesFireTheStateEvent() {
        // Here the event is "bluetoothStateUpdate_" plus "_page", with two underscores, unlike the
        // disconnect event.
        module.setupdateStateListener("_page");
        Answers states = new Answers();
        page.addGlobalEventListener("bluetoothStateUpdate__page", states);

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // The broadcasts are delivered only when the main looper runs, so the two state events
        // arrive here in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Map.of("state", "on"), Map.of("state", "off")), states.all);
    }

    @Test
    public void openBluetoothAdapterAsksToEnableThenReportsOpenAndReady() throws Exception {
        bluetooth(false);
        Answers states = new Answers();
        // With the adapter off, the module starts the system's enable request for a result and
        // sends no answer yet.
        module.openBluetoothAdapter(states);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        assertTrue(states.all.isEmpty());

        // A RESULT_OK result carrying the module's request code makes the module answer "open".
        module.onActivityResult(WXBluetoothToolModule.REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(Map.of("state", "open"), states.last());

        bluetooth(true);
        Bike.putInRange(bike);
        connect("FFEEDDCCBBAA");
        // The same callback stays alive, so the later connect adds "ready" after "open".
        assertEquals(List.of(Map.of("state", "open"), Map.of("state", "ready")), states.all);
    }

    @Test
    public void openBluetoothAdapterReportsOpenWhenAlreadyOn() throws Exception {
        bluetooth(true);
        Answers states = new Answers();
        // With the adapter already on, "open" is answered at once and no enable request is
        // started.
        module.openBluetoothAdapter(states);
        assertEquals(Map.of("state", "open"), states.last());
    }
}
