/*
 * Reads the device's Android id from the secure settings through the context's content resolver;
 * under Robolectric it is unset until a test writes one.
 */
package com.dratalia.ebike.Utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * The device's Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
