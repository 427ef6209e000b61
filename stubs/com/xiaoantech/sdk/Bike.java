// Stand-in for an e-bike in Bluetooth range (a device, not rebuilt): its address, its RSSI and
// its state as the JSON that the bike's commands answer with. Bikes come in range only when a
// test or the start example puts them there.
package com.xiaoantech.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bike {

    private static final List<Bike> inRange = new CopyOnWriteArrayList<>();

    public final String address;
    public volatile int rssi;
    public final JSONObject state;

    public Bike(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
        try {
            state = new JSONObject("{\"event\":0,\"gsm\":20,\"voltage\":48,"
                    + "\"GPSMajorVsn\":1,\"GPSManorVsn\":0,\"GPSMicroVsn\":0,"
                    + "\"BLEMajorVsn\":1,\"BLEManorVsn\":0,\"BLEMicroVsn\":0,"
                    + "\"timestamp\":0,\"longitude\":114.05,\"latitude\":22.54,\"speed\":0,\"course\":0,"
                    + "\"hdop\":1,\"satellite\":8,\"totalMiles\":0,"
                    + "\"defend\":true,\"acc\":false,\"wheelLock\":false,\"seatLock\":true,\"powerExist\":true,"
                    + "\"fastGPS\":false,\"moving\":false,\"wheelSpin\":false,\"ecoMode\":false,"
                    + "\"sleepMode\":false,\"moveAlarmOn\":false,\"overSpeedOn\":false,\"gpsUnFixed\":false,"
                    + "\"gyroFixed\":false,\"fenceEnable\":false,\"outofServAera\":false,"
                    + "\"tBeaconAddr\":\"\",\"tBeaconId\":\"\",\"tBeaconSOC\":0,\"tBeaconVsn\":0,\"lat\":0,\"lon\":0}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void putInRange(Bike bike) {
        inRange.add(bike);
    }

    public static void clearRange() {
        inRange.clear();
    }

    static List<Bike> inRange() {
        return inRange;
    }

    /** The address with its parts in reverse order, the way the app names a bike's IMEI. */
    String imei() {
        List<String> parts = new ArrayList<>();
        Collections.addAll(parts, address.split(":"));
        Collections.reverse(parts);
        return String.join("", parts);
    }

    /** Sets one field (when field is not null) and answers the whole state. */
    synchronized String apply(String field, Object value) {
        try {
            if (field != null) {
                state.put(field, value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return state.toString();
    }
}
