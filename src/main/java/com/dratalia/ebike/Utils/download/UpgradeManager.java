/*
 * Fetches the upgrade server's JSON over HTTP and compares its versionCode with the installed one.
 * When the server's code is higher, it builds a DownloadRequest from the JSON url and description
 * and hands it to DownloadHelper. The context comes from ContextManager, so init must already have
 * run. Every failure along the way is logged and stops the check, and the method returns nothing.
 */
package com.dratalia.ebike.Utils.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dratalia.ebike.R;
import com.dratalia.ebike.weex.Utils.ContextManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the upgrade server for a newer version and enqueues its APK download. The server answers
 * {"versionCode": N, "url": "...", "description": "..."} at the address in R.string.upgrade_url.
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";
    /**
     * Created lazily on the first getInstance call.
     */
    private static UpgradeManager instance;

    /**
     * Because the method is synchronized, two threads calling it at the same moment cannot each
     * create their own instance.
     */
    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * Runs on the caller's thread. Nothing is enqueued when the request fails or the server has
     * no newer version.
     */
    public void checkUpgrade() {
        // Null if ContextManager.init has not run, in which case the following getString call
        // throws.
        Context context = ContextManager.getInstance().getContext();
        try {
            // The request blocks the caller, so this must not run on the main thread, where
            // Android refuses network access.
            JSONObject info = new JSONObject(get(context.getString(R.string.upgrade_url)));
            int installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            // getInt throws JSONException when versionCode is missing or not a number, and that
            // case is then caught and logged like a failed request.
            int latest = info.getInt("versionCode");
            // Equal versions count as not newer: a server value of 1 with 1 installed enqueues
            // nothing.
            if (latest <= installed) {
                Log.i(TAG, "no newer version: server has " + latest + ", installed " + installed);
                return;
            }
            // url is required and getString throws when it is absent, while optString turns a
            // missing description into an empty string.
            DownloadRequest request = new DownloadRequest(context, info.getString("url"),
                    context.getString(R.string.app_name), info.optString("description"));
            long id = DownloadHelper.getInstance().startDownload(request);
            Log.i(TAG, "version " + latest + " enqueued as download " + id);
        } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
            Log.w(TAG, "upgrade check failed", e);
        }
    }

    /**
     * Returns the response body as a string. Any status other than 200 is treated as an error
     * before the body is read.
     */
    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + address);
            }
            // The stream is read in 4096-byte chunks until read returns -1; try-with-resources
            // closes it even when a read fails.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is released in all cases.
            connection.disconnect();
        }
    }
}
