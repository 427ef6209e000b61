/*
 * Tests WXPermissionModule's checks and settings dialogs on a Robolectric activity, with Dexter
 * doing the permission requests. The grant helper sets a permission's state in two places, the
 * package info's requestedPermissions array and the shadow application, so the package manager and
 * Dexter agree. setUp keeps a copy of the manifest's permission list so that grant can still find
 * a permission's slot after nulling it. The tests where Dexter takes part idle the main looper,
 * and where it starts DexterActivity they build that activity from the started intent and deliver
 * the permission result to it by hand.
 */
package com.dratalia.ebike.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.dratalia.ebike.Answers;
import com.karumi.dexter.DexterActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPermissionModuleTest {

    private Activity activity;
    private WXPermissionModule module;
    /**
     * Slot order of the manifest's requested permissions, captured once before any test changes
     * the live array.
     */
    private List<String> declared;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new WXPermissionModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // Cloned because grant writes null into the live array; indexOf on this copy still finds a
        // permission's slot after it was denied once.
        declared = Arrays.asList(shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions.clone());
    }

    /** Sets a permission's state both where the package manager and where Dexter read it. */
    private void grant(boolean granted, String... permissions) {
        String[] requested = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions;
        for (String permission : permissions) {
            // Robolectric counts each permission of the app's manifest as granted, any other as not.
            requested[declared.indexOf(permission)] = granted ? permission : null;
        }
        // The shadow application is updated as well, because Dexter reads it rather than the
        // package info.
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(permissions);
        }
    }

    @Test
    public void hasAnswersFollowTheGrantedState() {
        grant(false, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH);
        grant(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN);
        Answers answers = new Answers();
        module.hasCameraPermission(answers);
        module.hasLocPermission(answers);
        module.hasBlePermission(answers);
        grant(true, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH);
        module.hasCameraPermission(answers);
        module.hasBlePermission(answers);
        // Traced: camera false, location true, ble false because BLUETOOTH is denied even though
        // BLUETOOTH_ADMIN is granted; after granting camera and BLUETOOTH both answer true.
        assertEquals(List.of(false, true, false, true, true), answers.all);
    }

    @Test
    public void grantedCheckoutAnswersTrue() {
        grant(true, Manifest.permission.CAMERA);
        Answers camera = new Answers();
        module.checkoutCameraPermission(camera);
        // The check answers only once the looper runs the work it posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), camera.all);
    }

    @Test
    public void permanentlyDeniedCameraShowsADialogWhoseOkOpensTheAppSettings() {
        grant(false, Manifest.permission.CAMERA);
        Answers camera = new Answers();
        module.checkoutCameraPermission(camera);
        shadowOf(Looper.getMainLooper()).idle();
        // With camera denied, Dexter starts its own activity to ask, and this is the intent it
        // started.
        Intent request = shadowOf(activity).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        // Delivers a denied answer for CAMERA as if the user had refused.
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clears what was started before the click, so the next started intent read is the one the
        // OK button starts.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is the one for this app's own package.
        assertEquals("package:com.dratalia.ebike", settings.getDataString());
        // On this path the callback is never answered.
        assertTrue(camera.all.isEmpty());
    }

    @Test
    public void openPermissionSettingOkStartsTheSettingsForResult4096() {
        // Shows the dialog at once, with no permission state involved.
        module.openPermissionSetting();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read as a start for result, because a plain start would carry no request code to check.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4096, started.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
    }

    @Test
    public void readWritePermissionAnswersTrueAtOnceWhenBothAreGranted() {
        grant(true, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Answers storage = new Answers();
        module.readWritePermission(storage);
        // Answered without idling the looper: when both are granted, the answer comes during the
        // call itself.
        assertEquals(List.of(true), storage.all);
    }
}
