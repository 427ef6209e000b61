/*
 * Bridges Weex JavaScript calls to a Bluetooth client held in apiClient, and sends that client's
 * events back to scripts. initApiClient builds the client lazily and registers this module as both
 * of its listeners. Each JS command sends a request through the client and answers its callback
 * with result success only when the response code rsp.a is 0. Connection progress runs through
 * stored callbacks: connectToIMEI keeps onDeviceReadyCallback until onDeviceReady, onDisConnect or
 * onError answers it, and openBluetoothAdapter keeps openAndConnectCallback across
 * onActivityResult and onDeviceReady. RSSI readings pass through d.a objects seeded from state
 * kept in fields, and go to mJsScanCallback and to mWXSDKInstance.a under a key scripts can
 * rename; onActivityCreate starts the scan thread and receiver that onActivityDestroy tears down.
 */
package com.dratalia.ebike.weex.Module;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.dratalia.ebike.weex.Module.bluetoothgatt.BluetoothStateReceiver;
import com.xiaoantech.sdk.a.a;
import com.xiaoantech.sdk.a.b;
import com.xiaoantech.sdk.a.c;
import com.xiaoantech.sdk.b_2;
import com.xiaoantech.sdk.ble.b.l;
import com.xiaoantech.sdk.utils.d;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overrides below are the listener methods that initApiClient registers on the client, so
 * their order of arrival comes from the client and not from this class.
 */
public class WXBluetoothToolModule extends WXModule implements b, c{
    public static final int REQUEST_CODE = 20018;               //启动蓝牙开关的requestCode
    /**
     * Registered only by initReceiver, which creates it at most once; it is separate from
     * mReceiver, and onActivityDestroy unregisters each of them on its own.
     */
    private BluetoothStateReceiver bleReceiver;
    /**
     * One-shot callback for a pending connectToIMEI: the first of onDeviceReady, onDisConnect or
     * onError answers it and then sets it to null, so it is never answered twice.
     */
    private JSCallback onDeviceReadyCallback;
    /**
     * Registered in onActivityCreate when the context is an Activity.
     */
    private BluetoothStateReceiver mReceiver;
    private b_2 apiClient;
    /**
     * Read only by isBLEConnected; set true in onConnect and onDeviceReady, and cleared by
     * disconnects, errors, release and openBluetoothAdapter.
     */
    private boolean isConnect = false;

    /**
     * Event keys passed to mWXSDKInstance.a; the set... listener methods replace them by appending
     * a script-chosen suffix to the fixed base text.
     */
    private String mDisconnectKey = "bluetoothDisconnect";
    private String mStateChangeKey = "bluetoothStateUpdate_";
    private String mRssiChangeKey = "bluetoothRSSI_";
    /**
     * Kept alive across scan results and cleared by stopScan, bluetoothRelease and
     * onActivityDestroy, so results that arrive after that reach only the instance event.
     */
    private JSCallback mJsScanCallback = null;
    /**
     * Answered with a state value several times (open/close, then ready) via invokeAndKeepAlive;
     * onDeviceReady is the only place that clears it.
     */
    private JSCallback openAndConnectCallback;
    /**
     * Filter state for onReadRemoteRssi only; -1 marks it unset, and scan results keep their own
     * per-device state in mRssiMap.
     */
    private double kalmanP = -1;
    /**
     * 0 marks the filtered value as unset, so if it ever becomes exactly 0 the next reading
     * reseeds it.
     */
    private double kalmanRssi = 0;
    @Override
    public void onReadRemoteRssi(int rssi) {
        Log.d("read Rssi : ", " " + rssi);
        HashMap<String,Object> ret = new HashMap<>();
        // First reading after start: kalmanP becomes 10 and kalmanRssi becomes the raw reading, so
        // the first d.a is seeded with the reading itself, e.g. (10, 9, 100, -70) for rssi -70.
        if (kalmanP == -1){
            kalmanP = 10;
        }
        if (kalmanRssi == 0){
            kalmanRssi = rssi;
        }
        // A new d.a is built for every reading from the saved state; both of its outputs are
        // written back so the next reading continues from them.
        d.a rssiFilter = new d.a(kalmanP, 9, 100, kalmanRssi);
        kalmanRssi = rssiFilter.a(rssi);
        kalmanP = rssiFilter.a();
        // The cast drops the fraction toward zero, so a filtered -67.8 is reported as -67.
        ret.put("rssi",(int)kalmanRssi);
        ret.put("result", "success");
        if (mWXSDKInstance != null){
            mWXSDKInstance.a(mRssiChangeKey, ret);
        }
    }

    @Override
    public void onBleAdapterStateChanged(int state) {

    }

    /**
     * Per-device filter state keyed by the id from convertAddrToImei: first holds the value from
     * d.a's a(), second the last filtered rssi.
     */
    private HashMap<String , Pair<Double,Double>> mRssiMap = new HashMap<>();

    @Override
    public void onResult(l scanResult) {
        Log.e("bleTool","scan result");
        HashMap<String,Object> retData = new HashMap<>();
        // Devices are keyed by the reversed address, e.g. "AA:BB:CC:DD:EE:FF" becomes
        // "FFEEDDCCBBAA", and kalmanRemoveForKey must be given the same form.
        String deviceid = convertAddrToImei(scanResult.a().toString());
        retData.put("deviceId",deviceid);
        // Defaults for a device seen for the first time: a seed of 10 and the raw reading,
        // matching the first-read seeding in onReadRemoteRssi.
        double kalmanP = 10;
        double kalmanRssi = scanResult.c();
        if (mRssiMap.containsKey(deviceid)){
            Pair<Double,Double> rssiPair = mRssiMap.get(deviceid);
            kalmanP = rssiPair.first;
            kalmanRssi = rssiPair.second;
        }

        d.a rssiFilter = new d.a(kalmanP, 9, 100, kalmanRssi);
        kalmanRssi = rssiFilter.a(scanResult.c());
        kalmanP = rssiFilter.a();
        // Saving both values makes the next result for the same device continue from this one
        // until kalmanRemoveForKey drops it.
        mRssiMap.put(deviceid,new Pair<Double, Double>(kalmanP,kalmanRssi));

        retData.put("rssi",(int)kalmanRssi);

        HashMap<String,Object> res = new HashMap<>();
        res.put("result", "success");
        res.put("data", retData);

        // Scan results go to the kept-alive scan callback and also to the instance under
        // mRssiChangeKey, the same key onReadRemoteRssi uses, though here the rssi is nested under
        // data.
        if (mJsScanCallback != null) {
            mJsScanCallback.invokeAndKeepAlive(res);
        }
        if (mWXSDKInstance != null){
            mWXSDKInstance.a(mRssiChangeKey, res);
        }
    }

    @Override
    public void onConnect(BluetoothDevice device) {
        // Marks the link up before onDeviceReady, so isBLEConnected can report success while a
        // connect callback is still pending.
        isConnect = true;
        Log.e("bleTool","connect Called");
    }

    @Override
    public void onDisConnect(BluetoothDevice device) {
        isConnect = false;
        // The disconnect event goes out with a null map whether or not a connect is pending.
        mWXSDKInstance.a(mDisconnectKey, (Map)null);
        Log.e("bleTool","disconnect Called");
        // A disconnect before onDeviceReady fails the pending connectToIMEI call and clears it, so
        // a later ready event does not answer it again.
        if (onDeviceReadyCallback != null) {
            HashMap<String, Object> ret = new HashMap<>(1);
            ret.put("result", "fail");
            onDeviceReadyCallback.invoke(ret);
            onDeviceReadyCallback = null;
        }
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        Log.e("bleTool","onError Called status : " + errorCode);
        // Errors change state only while a connect is pending; at other times they are just logged
        // and isConnect is left as it was.
        if (onDeviceReadyCallback != null) {
            isConnect = false;
            HashMap<String, Object> ret = new HashMap<>(1);
            ret.put("result", "fail");
            onDeviceReadyCallback.invoke(ret);
            onDeviceReadyCallback = null;
        }
    }


    public void initApiClient(Context context){
        // Builds the client once; later calls do nothing until onActivityDestroy sets apiClient
        // back to null.
        if (apiClient == null){
            b_2.a builder = new b_2.a(context);
            // This module is registered as both listener types, which is how onResult, onConnect,
            // onDeviceReady and the other overrides get called.
            builder.a((b)this);
            builder.a((c) this);
            apiClient = builder.a();
        }
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        // Answers a pending connectToIMEI with success; the connect flag is set here only when a
        // callback was pending, onConnect having set it already.
        if (onDeviceReadyCallback != null) {
            isConnect = true;
            HashMap<String, Object> ret = new HashMap<>(1);
            ret.put("result", "success");
            onDeviceReadyCallback.invoke(ret);
            onDeviceReadyCallback = null;
        }
        // The open-and-connect flow ends with state ready; the callback is cleared after this last
        // call, so later ready events do not reach it.
        if (openAndConnectCallback != null) {
            HashMap<String, Object> ret = new HashMap<>(1);
            ret.put("state", "ready");
            openAndConnectCallback.invokeAndKeepAlive(ret);
            openAndConnectCallback = null;
        }
        Log.e("bleTool","ready Called");
    }

    private Handler mScanHandler;
    private HandlerThread mScanThread;

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // The client and receiver are bound to the instance's Context, which must be available at
        // this point.
        Context context = mWXSDKInstance.o();
        initApiClient(context);
        Log.e("bleTool","onCreate Called");
        // The adapter-state receiver is registered only for an Activity context; onActivityDestroy
        // unregisters it.
        if (context instanceof Activity){
            mReceiver = new BluetoothStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            context.registerReceiver(mReceiver,intentFilter);
        }

        if (mScanThread == null) {
            // Connect requests from connectToIMEI run on this background thread instead of the
            // Weex calling thread.
            mScanThread = new HandlerThread("blescan") {
                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    // mScanHandler is created on the new thread once its looper is ready, so it
                    // stays null for a short time after start() and connectToIMEI falls back to a
                    // direct call then.
                    mScanHandler = new Handler(getLooper());
                }
            };
            mScanThread.start();
        }

    }

    @Override
    public void onActivityDestroy() {
        Log.e("bleTool","onActivityDestroy called");
        // Tear-down order: drop the scan callback, release the client, unregister both receivers,
        // clear queued connects, then stop the thread before the base class runs.
        mJsScanCallback = null;
        if (apiClient != null) {
            // Setting apiClient to null lets a later initApiClient build a new client.
            apiClient.a(true);
            apiClient = null;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call is wrapped to let the rest of the tear-down run.
        if (mWXSDKInstance != null && mReceiver != null){
            try {
                mWXSDKInstance.o().unregisterReceiver(mReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (mWXSDKInstance != null && bleReceiver != null){
            try {
                mWXSDKInstance.o().unregisterReceiver(bleReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Drops any connect still queued so it cannot run on a client that has just been released.
        if (mScanHandler != null) {
            mScanHandler.removeCallbacksAndMessages(null);
        }
        if (mScanThread != null) {
            mScanThread.quitSafely();
        }
        super.onActivityDestroy();
    }

    /**
     * 将以冒号分隔的地址按段倒序拼接成字符串
     *
     * @param addr
     * @return
     */
    public String convertAddrToImei(String addr){
        // Empty or null input returns an empty string; a text without colons comes back unchanged,
        // since it splits into one segment.
        if (TextUtils.isEmpty(addr))
            return "";
        List<String> strs = Arrays.asList(addr.split(":"));
        // Arrays.asList wraps the split array, so the reverse happens in place on that array
        // before the segments are joined without separators.
        Collections.reverse(strs);
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : strs){
            stringBuilder.append(str);
        }
       return stringBuilder.toString();
    }

    @JSMethod
    public void findCar(final JSCallback callback){
        final HashMap<String, Object> ret = new HashMap<>();
        // Every command method below follows this pattern: with no client the callback is answered
        // at once with fail, otherwise it is answered from the client's response handler.
        if (apiClient != null) {
            apiClient.a(new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    // A null response or any nonzero code in rsp.a counts as fail.
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void lockOff(int time,final JSCallback callback){
        Log.e("bleTool","lock off ");
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            // Sends the same call as setDefend with on set to true, with time wrapped in the same
            // c object.
            com.xiaoantech.sdk.ble.a.c op = new com.xiaoantech.sdk.ble.a.c(time);
            apiClient.b(true, op, new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }

    }

    @JSMethod
    public void lockOn(final JSCallback callback){
        Log.e("bleTool","lock on ");
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            // Uses the two-argument a overload with false and a handler.
            apiClient.a(false, new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void playSound(String badTimes,final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if(apiClient != null){
            // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x10" gives
            // 16 and "010" gives 8; text that is not a number throws before any request is sent.
            apiClient.a(Integer.decode(badTimes), new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }
    @JSMethod
    public void getBluetoothState(final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        Log.e("bleTool","bluetooth state");
        // Builds the client if it is missing, so this works before onActivityCreate.
        initApiClient(mWXSDKInstance.o());
        if (apiClient != null) {
            // apiClient.a() returns a boolean, which is reported as on or off.
            ret.put("state",apiClient.a() ? "on":"off");
            Log.e("bleTool",(String)ret.get("state"));
        } else {
            ret.put("state","off");
        }

        if (callback != null) {
            callback.invoke(ret);
        }
    }

    @JSMethod
    public void setupdateStateListener(String key){
        Log.e("bleTool","setupdateStateListener");
        // Each call appends the key to the base name, so setting the same key again keeps the name.
        mStateChangeKey = "bluetoothStateUpdate_".concat(key);
    }

    @JSMethod
    public void setDisconnectListener(String key){
        Log.e("bleTool","setDisconnectListener");
        // Same as above, on the disconnect base name.
        mDisconnectKey = "bluetoothDisconnect".concat(key);
    }

    @JSMethod
    public void connectToIMEI(final String imei, final JSCallback callback){
        if (apiClient == null) {
            Context context = mWXSDKInstance.o();
            // A client is built only for a usable context, one that is not null and not a
            // finishing Activity.
            if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                initApiClient(context);

            } else {
                // This early return leaves the callback unanswered and unstored.
                return;
            }
        }
        // Stored before the request so onDeviceReady, onDisConnect or onError can answer it; a
        // newer call replaces any older pending callback without answering it.
        this.onDeviceReadyCallback = callback;
        Log.e("bleTool","connect to : " + imei);
        if (apiClient != null) {
            if (mScanHandler != null) {
                // Removing queued work first means only the latest requested IMEI is connected
                // when calls come in quickly.
                mScanHandler.removeCallbacksAndMessages(null);
                mScanHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        apiClient.a(imei);
                    }
                });
            } else {
                // Used while the scan thread's handler does not exist yet, so the request runs on
                // the calling thread.
                apiClient.a(imei);
            }

        } else {
            // Reached only if initApiClient left apiClient null.
            HashMap<String, Object> ret = new HashMap<>(1);
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
                onDeviceReadyCallback = null;
            }

            isConnect = false;
        }

    }

    @JSMethod
    public void disconnectBluetooth(){
        Log.e("bleTool","disconnectBluetooth called");
        if (apiClient != null) {
            apiClient.c();
        }
        // The pending callback is dropped without an answer, so the disconnect that follows does
        // not report fail to it.
        onDeviceReadyCallback = null;
        isConnect = false;
    }

    @JSMethod
    public void bluetoothRelease(){
        Log.e("bleTool","bluetoothRelease called");
        if (apiClient != null){
            // Calls c(), the same call disconnectBluetooth makes, then b(), the same call stopScan
            // makes; the client object itself is kept.
            apiClient.c();
            apiClient.b();
        }
        mJsScanCallback = null;
        onDeviceReadyCallback = null;
        isConnect = false;
    }

    @JSMethod
    public void getDeviceInfo(final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            // The body is parsed only on success with a non-empty body; on failure the reply has a
            // result and no data key.
            apiClient.e(new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    Log.d("lownet", "getDeviceInfo response：" + ((rsp == null)?"":rsp.toString()));
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    HashMap<String,Object> data = new HashMap<>();
                    if (rsp != null && !TextUtils.isEmpty(rsp.b) && rsp.a == 0) {
                        String bodyJsonStr = rsp.b;
                        try {
                            JSONObject json = new JSONObject(bodyJsonStr);
                            // Missing keys fall back to the org.json defaults: 0 for optInt, NaN
                            // for optDouble and false for optBoolean.
                            data.put("event",json.optInt("event"));
                            data.put("gsm",json.optDouble("gsm"));
                            data.put("voltage",json.optInt("voltage"));
                            data.put("GPSMajorVsn",json.optDouble("GPSMajorVsn"));
                            data.put("GPSManorVsn",json.optDouble("GPSManorVsn"));
                            data.put("GPSMicroVsn",json.optDouble("GPSMicroVsn"));
                            data.put("BLEMajorVsn",json.optDouble("BLEMajorVsn"));
                            data.put("BLEManorVsn",json.optDouble("BLEManorVsn"));
                            data.put("BLEMicroVsn",json.optDouble("BLEMicroVsn"));
                            data.put("timestamp",json.optInt("timestamp"));
                            data.put("longitude",json.optDouble("longitude"));
                            data.put("latitude",json.optDouble("latitude"));
                            data.put("speed",json.optDouble("speed"));
                            data.put("course",json.optInt("course"));
                            data.put("hdop",json.optInt("hdop"));
                            data.put("satellite",json.optDouble("satellite"));
                            data.put("totalMiles",json.optInt("totalMiles"));
                            data.put("defend",json.optBoolean("defend"));
                            data.put("acc",json.optBoolean("acc"));
                            data.put("wheelLock",json.optBoolean("wheelLock"));
                            data.put("seatLock",json.optBoolean("seatLock"));
                            data.put("powerExist",json.optBoolean("powerExist"));
                            data.put("fastGPS",json.optBoolean("fastGPS"));
                            data.put("moving",json.optBoolean("moving"));
                            data.put("wheelSpin",json.optBoolean("wheelSpin"));
                            data.put("ecoMode",json.optBoolean("ecoMode"));
                            data.put("sleepMode",json.optBoolean("sleepMode"));
                            data.put("moveAlarmOn",json.optBoolean("moveAlarmOn"));
                            data.put("overSpeedOn",json.optBoolean("overSpeedOn"));
                            data.put("gpsUnFixed",json.optBoolean("gpsUnFixed"));
                            data.put("gyroFixed",json.optBoolean("gyroFixed"));
                            data.put("fenceEnable",json.optBoolean("fenceEnable"));
                            data.put("outofServAera",json.optBoolean("outofServAera"));
                            ret.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("lownet", "getDeviceInfo exception：" + e.toString());
                            // On bad JSON the data key is present with a null value, while result
                            // still says success.
                            ret.put("data", null);
                        }
                    }

                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void getGpsInfo(final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            apiClient.d(new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    Log.d("lownet", "getGpsInfo response：" + ((rsp == null)?"":rsp.toString()));
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    HashMap<String,Object> data = new HashMap<>();
                    // Unlike getDeviceInfo, the body is parsed whatever the response code, so a
                    // fail result can still carry data.
                    if (rsp != null && !TextUtils.isEmpty(rsp.b)) {
                        String bodyJsonStr = rsp.b;
                        try {
                            JSONObject json = new JSONObject(bodyJsonStr);
                            // Values are returned as strings; optString gives an empty string for
                            // a missing key.
                            data.put("timestamp", json.optString("timestamp"));
                            data.put("longitude", json.optString("longitude"));
                            data.put("latitude", json.optString("latitude"));
                            data.put("speed", json.optString("speed"));
                            data.put("course", json.optString("course"));
                            ret.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("lownet", "getGpsInfo exception：" + e.toString());
                            ret.put("data", null);
                        }
                    }

                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void getDeviceStatus(final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            apiClient.c(new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    Log.e("bletool rsp ->", rsp == null ? "" : rsp.toString());
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (rsp != null && rsp.a == 0) {
                        // Only on success is the body parsed with fastjson and passed through
                        // whole, without picking fields.
                        ret.put("data", JSON.parseObject(rsp.b));
                    }
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void startHelmet(final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            // The one-argument-plus-handler a overload is called with null as its first argument.
            apiClient.a(null, new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void isBLEConnected(JSCallback callback){
        if (callback != null) {
            HashMap<String, Object> ret = new HashMap<>(1);
            // Reports the stored flag only; no request is sent to the client.
            ret.put("result", isConnect ? "success" : "fail");
            callback.invoke(ret);
        }
    }

    @JSMethod
    public void openBleDialog(){
        Context context = mWXSDKInstance.o();
        // Uses request code 1000, which onActivityResult does not match, so no JS callback hears
        // the outcome.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) context).startActivityForResult(intent,1000);
    }

    @JSMethod
    public void getLasttBeaconInfo(final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            // The response body is not parsed; only the result is returned.
            apiClient.b(new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void kalmanRemoveForKey(String deviceId){
        // Removing a device's state makes its next scan result reseed from the defaults in
        // onResult.
        if (mRssiMap == null || TextUtils.isEmpty(deviceId))
            return;
        mRssiMap.remove(deviceId);
    }

    @JSMethod
    public void initReceiver(){
        Context context = mWXSDKInstance.o();
        initApiClient(context);
        Log.e("bleTool","init receiver Called");
        // The null check keeps repeated calls from registering a second receiver.
        if (context instanceof Activity && bleReceiver == null) {
            bleReceiver = new BluetoothStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            context.registerReceiver(bleReceiver,intentFilter);
        }
    }

    @JSMethod
    public void openBatBox(final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            // Same b(true, handler) shape as lockOff but without the c object.
            apiClient.b(true, new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }

    }

    @JSMethod
    public void setDefend(boolean on,int time,final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            com.xiaoantech.sdk.ble.a.c model = new com.xiaoantech.sdk.ble.a.c(time);
            // A different b overload from openBatBox, carrying the on flag and a c object built
            // from time.
            apiClient.b(on, model, new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void setBluetoothRSSI(String key){
        // Like the other listener setters, this appends the key to the base name.
        mRssiChangeKey = "bluetoothRSSI_" + key;
    }

    @JSMethod
    public void tBeaconDefend(boolean on,int delayTimeS,final JSCallback callback){
        final HashMap<String,Object> ret = new HashMap<>();
        if (apiClient != null) {
            // Uses the a overload with on and the c object, while setDefend uses b with the same
            // arguments.
            com.xiaoantech.sdk.ble.a.c model = new com.xiaoantech.sdk.ble.a.c(delayTimeS);
            apiClient.a(on, model, new a() {
                @Override
                public void a(com.xiaoantech.sdk.ble.a.b rsp) {
                    Log.d("lownet", "tBeaconDefend response：" + ((rsp == null)?"":rsp.toString()));
                    ret.put("result", rsp != null && rsp.a == 0 ? "success" : "fail");
                    HashMap<String,Object> data = new HashMap<>();
                    // As in getDeviceInfo, data is added only on success with a non-empty body.
                    if (rsp != null && !TextUtils.isEmpty(rsp.b) && rsp.a == 0) {
                        String bodyJsonStr = rsp.b;
                        try {
                            JSONObject json = new JSONObject(bodyJsonStr);
                            data.put("event", json.optInt("event"));
                            data.put("tBeaconAddr", json.optString("tBeaconAddr"));
                            data.put("tBeaconId", json.optString("tBeaconId"));
                            data.put("tBeaconSOC", json.optInt("tBeaconSOC"));
                            data.put("tBeaconVsn", json.optDouble("tBeaconVsn"));
                            data.put("lat", json.optInt("lat"));
                            data.put("lon", json.optInt("lon"));
                            data.put("timestamp", json.optInt("timestamp"));
                            ret.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("lownet", "tBeaconDefend exception：" + e.toString());
                            ret.put("data", null);
                        }
                    }

                    if (callback != null) {
                        callback.invoke(ret);
                    }
                }
            });
        } else {
            ret.put("result", "fail");
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @JSMethod
    public void openBluetoothAdapter(JSCallback openAndConnectCallback) {
        // Stored before any branch so that onActivityResult and onDeviceReady can reach it later.
        this.openAndConnectCallback = openAndConnectCallback;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only an adapter that exists and is disabled triggers the prompt. With no adapter the
        // callback gets "close" at once, and with one already on it gets "open".
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) mWXSDKInstance.o()).startActivityForResult(intent, REQUEST_CODE);
        } else {
            // The connect flag is cleared here even when the adapter is already on.
            isConnect = false;
            if (this.openAndConnectCallback != null) {
                HashMap<String, Object> ret = new HashMap<>(1);
                ret.put("state", bluetoothAdapter != null ? "open" : "close");
                this.openAndConnectCallback.invokeAndKeepAlive(ret);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of this module's own request is handled, and only while the
        // open-and-connect callback is held.
        if (requestCode == REQUEST_CODE && openAndConnectCallback != null) {
            Log.d("lownet", "resultCode：" + resultCode + "---data：" + ((data == null)?"data is null":data.toString()));
            HashMap<String, Object> ret = new HashMap<>(1);
            // Cancelling the prompt reports close and accepting it reports open.
            if (resultCode == Activity.RESULT_CANCELED) {
                ret.put("state", "close");
            } else if (resultCode == Activity.RESULT_OK) {
                ret.put("state", "open");
            }
            // Kept alive so the later ready state from onDeviceReady can still arrive through it.
            openAndConnectCallback.invokeAndKeepAlive(ret);
        }
    }

    @JSMethod
    public void startDiscoverToPeripherals(JSCallback jsCallback) {
        Log.e("bleTool","start discovery");
        // Builds the client if needed, so scanning can start before onActivityCreate.
        if (apiClient == null){
            initApiClient(mWXSDKInstance.o());
        }
        // Set before the scan starts so the first onResult can reach it.
        mJsScanCallback = jsCallback;

        // Calls the same one-string a method that connectToIMEI uses for an IMEI.
        apiClient.a("");
    }

    @JSMethod
    public void stopScan(){
        Log.e("bleTool","stopScan called");
        if (apiClient != null) {
            // Calls b(), the same method bluetoothRelease calls after c().
            apiClient.b();
        }
        // Cleared after stopping, so late results go only to the instance event.
        mJsScanCallback = null;
    }

    public String getStateChangeKey(){
        // Returns the key last set by setupdateStateListener.
        return mStateChangeKey;
    }

}
