/*
 * Opens the system settings, either at this app's own details screen or at the list of all apps,
 * as a plain start or as a start for a result. Both entry points build the same intent through
 * settingsIntent, so they differ only in how the activity is started.
 */
package com.dratalia.ebike.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * With appDetails true this opens this app's details screen in the system settings, where its
     * permissions are granted; with false, the system's list of apps.
     */
    private static Intent settingsIntent(Context context, boolean appDetails) {
        if (!appDetails) {
            // With no data attached this intent names no package, so the list of apps opens rather
            // than any one app.
            return new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        }
        // The URI takes the form package:<package name>, with a null fragment, and selects which
        // app's details page opens.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void openAppSettings(Context context, boolean appDetails) {
        // No flags are added, so the screen opens in the caller's task.
        context.startActivity(settingsIntent(context, appDetails));
    }

    /**
     * The context must be an Activity; its onActivityResult gets requestCode on return.
     */
    public static void openAppSettingsForResult(Context context, boolean appDetails, int requestCode) {
        ((Activity) context).startActivityForResult(settingsIntent(context, appDetails), requestCode);
    }
}
