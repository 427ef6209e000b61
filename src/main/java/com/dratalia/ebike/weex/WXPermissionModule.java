/*
 * Lets Weex pages check and request Android runtime permissions for Bluetooth, camera, fine
 * location and storage. It also triggers an app upgrade check and shows the permission dialogs.
 * The has* methods answer at once with a synchronous PackageManager check. The checkout* methods
 * and readWritePermission go through Dexter, whose listeners invoke the JSCallback later or show
 * an AlertDialog that leads to settings. The check and request paths cast the Context from
 * mWXSDKInstance.o() to Activity, so the page must be hosted in an Activity. The Bluetooth adapter
 * is looked up once and kept in a field.
 */
package com.dratalia.ebike.weex;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.dratalia.ebike.R;
import com.dratalia.ebike.Utils.PermissionUtils;
import com.dratalia.ebike.Utils.download.UpgradeManager;

import java.util.List;

public class WXPermissionModule extends WXModule {

    /**
     * Request code passed with ACTION_REQUEST_ENABLE when the system enable-Bluetooth prompt is
     * started.
     */
    private static final int REQUEST_ENABLE_BT = 1000;
    private static final String TAG = "WXPermissionModule";

    /**
     * Filled from BluetoothManager on the first granted Bluetooth check and reused by later
     * checks.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The storage pair is always checked and requested together, by hasReadWritePermission,
     * readWritePermission and innerReadWriteCheckPermission.
     */
    private String[] readWritePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Returns true only if every listed permission is granted, and stops at the first one that is
     * not. A null or empty list yields true. Example: CAMERA granted but ACCESS_FINE_LOCATION
     * denied gives false.
     */
    private boolean hasPermission(Activity activity, String... permissions) {
        if (permissions != null && permissions.length > 0) {
            PackageManager pm = activity.getPackageManager();
            for (String permission : permissions) {
                boolean ok = pm.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requests BLUETOOTH_ADMIN and BLUETOOTH. When both are granted, it answers true only if an
     * adapter exists and is enabled. If the adapter is disabled, it starts the system enable
     * prompt and answers false at once, without waiting for the user's choice. If either
     * permission is missing, a non-cancelable dialog offers the Bluetooth settings and the
     * callback is not invoked.
     */
    private void innerBleCheckPermission(Context context, JSCallback callback) {
        Dexter.withActivity((Activity) context)
                .withPermissions(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report != null && report.areAllPermissionsGranted()) {
                            if (mBluetoothAdapter == null) {
                                BluetoothManager bluetoothManager = (BluetoothManager) mWXSDKInstance.o().getSystemService(Context.BLUETOOTH_SERVICE);
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                            }

                            if (mBluetoothAdapter != null) {
                                if (!mBluetoothAdapter.isEnabled()) {
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                    if (callback == null) {
                                        return;
                                    }
                                    callback.invoke(false);
                                    return;
                                }
                                if (callback != null) {
                                    callback.invoke(true);
                                }
                                return;
                            }
                            // getAdapter gave null, so the device has no Bluetooth adapter and the
                            // answer is false.
                            if (callback != null) {
                                callback.invoke(false);
                            }
                            return;
                        }
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.permission_ble_request)
                                .setPositiveButton(R.string.ok_btn, (dialog, which) -> openBluetoothSettings(context, dialog, which))
                                .setNegativeButton(R.string.exit, (dialog, which) -> onExitClick(dialog, which))
                                .setOnDismissListener(dialog -> dismissDialog(dialog)).setCancelable(false)
                                .create().show();
                    }

                    private void dismissDialog(DialogInterface dialog) {
                    }

                    private void onExitClick(DialogInterface dialog, int which) {
                    }

                    // Opens the system Bluetooth settings screen rather than the app's permission
                    // page.
                    private void openBluetoothSettings(Context context, DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        ((Activity) context).startActivity(intent);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing right away skips any rationale UI and lets the system
                        // permission prompt appear.
                        if (token != null) {
                            token.continuePermissionRequest();
                        }
                    }
                }).check();
    }

    /**
     * Requests CAMERA, and a grant answers true. A plain denial leaves the callback uninvoked. A
     * permanent denial shows a non-cancelable dialog whose positive button opens the app settings.
     * The callback must be non-null, because onPermissionGranted invokes it without a check.
     */
    private void innerCameraCheckPermission(Context context, JSCallback callback) {
        Dexter.withActivity((Activity) context)
                .withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                callback.invoke(true);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                if (response.isPermanentlyDenied()) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.permission_camera_request)
                            .setPositiveButton(R.string.ok_btn, (dialog, which) -> openCameraSettings(context, dialog, which))
                            .setNegativeButton(R.string.exit, (dialog, which) -> onExitClick(dialog, which))
                            .setOnDismissListener(dialog -> dismissDialog(dialog)).setCancelable(false)
                            .create().show();
                }
            }

            private void dismissDialog(DialogInterface dialog) {
            }

            private void onExitClick(DialogInterface dialog, int which) {
            }

            private void openCameraSettings(Context context, DialogInterface dialog, int which) {
                PermissionUtils.openAppSettings(context, true);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                if (token != null) {
                    token.continuePermissionRequest();
                }
            }
        }).check();
    }

    /**
     * Requests ACCESS_FINE_LOCATION and answers true on grant. A permanent denial shows the
     * location dialog and a plain denial answers nothing. The callback must be non-null here as
     * well.
     */
    private void innerLocCheckPermission(Context context, JSCallback callback) {
        Dexter.withActivity((Activity) context)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                callback.invoke(true);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                if (response.isPermanentlyDenied()) {
                    showLocDialog(context);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                if (token != null) {
                    token.continuePermissionRequest();
                }
            }
        }).check();
    }

    /**
     * Answers true when both storage permissions are granted. If any is permanently denied, it
     * shows the storage dialog and returns without answering. Otherwise it answers false. Example:
     * WRITE granted and READ denied but still askable gives false, while READ permanently denied
     * gives the dialog and no reply.
     */
    private void innerReadWriteCheckPermission(Context context, JSCallback callback) {
        Dexter.withActivity((Activity) context)
                .withPermissions(readWritePermissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                boolean suc = false;
                if (report.areAllPermissionsGranted()) {
                    suc = true;
                } else if (report.isAnyPermissionPermanentlyDenied()) {
                    tipReadWriteDialog(context);
                    return;
                }
                callback.invoke(suc);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                if (token != null) {
                    token.continuePermissionRequest();
                }
            }
        }).check();
    }

    /**
     * The positive button opens app settings for result with request code 4096, which
     * onActivityResult checks. This dialog can also be shown directly by openPermissionSetting,
     * with no prior denial.
     */
    private void showLocDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.loc_req_hint)
                .setPositiveButton(R.string.ok_btn, (dialog, which) -> PermissionUtils.openAppSettingsForResult(context, true, 4096))
                .setNegativeButton(R.string.exit, (dialog, which) -> {
                })
                .setOnDismissListener(dialog -> {
                }).setCancelable(false)
                .create().show();
    }

    /**
     * uiThread = false lets the upgrade check run off the UI thread.
     */
    @JSMethod(uiThread = false)
    public void checkAppUpgrade() {
        UpgradeManager.getInstance().checkUpgrade();
    }

    @JSMethod
    public void checkoutBlePermission(final JSCallback callback) {
        innerBleCheckPermission(mWXSDKInstance.o(), callback);
    }

    @JSMethod
    public void checkoutCameraPermission(final JSCallback callback) {
        innerCameraCheckPermission(mWXSDKInstance.o(), callback);
    }

    @JSMethod
    public void checkoutLocPermission(final JSCallback callback) {
        innerLocCheckPermission(mWXSDKInstance.o(), callback);
    }

    /**
     * The has* methods only read the current grants and never prompt, and their callback must be
     * non-null.
     */
    @JSMethod
    public void hasBlePermission(final JSCallback callback) {
        callback.invoke(hasPermission((Activity) mWXSDKInstance.o(), Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH));
    }

    @JSMethod
    public void hasCameraPermission(final JSCallback callback) {
        callback.invoke(hasPermission((Activity) mWXSDKInstance.o(), Manifest.permission.CAMERA));
    }

    @JSMethod
    public void hasLocPermission(final JSCallback callback) {
        callback.invoke(hasPermission((Activity) mWXSDKInstance.o(), Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @JSMethod
    public void hasReadWritePermission(final JSCallback callback) {
        callback.invoke(hasPermission((Activity) mWXSDKInstance.o(), readWritePermissions));
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        Log.e(TAG, "onActivityCreate");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.e(TAG, "onActivityDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = mWXSDKInstance.o();
        // 4096 is the request code used by the location settings dialog
        if (resultCode != Activity.RESULT_OK && requestCode == 4096) {
            // This runs only when returning from the location settings screen without RESULT_OK.
            hasPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @JSMethod
    public void openPermissionSetting() {
        showLocDialog(mWXSDKInstance.o());
    }

    /**
     * Skips Dexter when both storage permissions are already granted, and answers true
     * synchronously.
     */
    @JSMethod
    public void readWritePermission(final JSCallback callback) {
        Context context = mWXSDKInstance.o();
        if (hasPermission((Activity) context, readWritePermissions)) {
            callback.invoke(true);
            return;
        }
        innerReadWriteCheckPermission(context, callback);
    }

    /**
     * Shows a long toast on the instance's context.
     */
    public void showToast(String s) {
        Toast.makeText(this.mWXSDKInstance.o(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Called by innerReadWriteCheckPermission after a permanent storage denial. Its positive
     * button opens the app settings through PermissionUtils, and the dialog cannot be cancelled by
     * back or outside touch.
     */
    public void tipReadWriteDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_storage_request)
                .setPositiveButton(R.string.ok_btn, (dialog, which) -> PermissionUtils.openAppSettings(context, true))
                .setNegativeButton(R.string.exit, (dialog, which) -> {
                })
                .setOnDismissListener(dialog -> {
                }).setCancelable(false)
                .create().show();
    }
}
