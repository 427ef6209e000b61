/*
 * Runs UpgradeManager against a local HTTP server that listens at the port and path of
 * R.string.upgrade_url and serves a chosen versionCode. It then checks the result in
 * DownloadManager and in the preferences that DownloadStore writes. The tests take the installed
 * versionCode to be 1.
 */
package com.dratalia.ebike.Utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.dratalia.ebike.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    /**
     * Only this address is enqueued; the file is never served or fetched.
     */
    private static final String APK = "http://localhost:18080/ebike-2.apk";

    private Context context;
    private URI setting;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The upgrade server on this machine, where the upgrade URL setting points.
        setting = URI.create(context.getString(R.string.upgrade_url));
        // Listens on the port taken from the setting, and a backlog of 0 leaves the queue length
        // to the system. No handler exists until serveVersion adds one.
        server = HttpServer.create(new InetSocketAddress("localhost", setting.getPort()), 0);
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping at once frees the port, so the next test can bind it again.
        server.stop(0);
    }

    private void serveVersion(int versionCode) {
        // The JSON has the form that checkUpgrade reads: versionCode, url and description.
        byte[] body = ("{\"versionCode\": " + versionCode + ", \"url\": \"" + APK
                + "\", \"description\": \"修复已知问题\"}").getBytes(StandardCharsets.UTF_8);
        // Every request to the setting's path gets the same 200 response. Its length is sent up
        // front and the exchange is closed after the body.
        server.createContext(setting.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * Returns -1 when no id has been saved.
     */
    private long savedId() {
        return context.getSharedPreferences(DownloadStore.PREFS, Context.MODE_PRIVATE)
                .getLong(DownloadStore.KEY_DOWNLOAD_ID, -1);
    }

    @Test
    public void aHigherVersionIsEnqueuedAndItsIdSaved() {
        // 2 is above the installed 1, so a download should be enqueued.
        serveVersion(2);
        UpgradeManager.getInstance().checkUpgrade();

        // The download id is read back through DownloadStore, which shows that enqueueing also
        // saved the id. The row's URI and title must match what UpgradeManager sent.
        Cursor download = DownloadHelper.getInstance().getDownloadManager(context)
                .query(new DownloadManager.Query().setFilterById(savedId()));
        assertTrue(download.moveToFirst());
        assertEquals(APK, download.getString(download.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
        assertEquals(context.getString(R.string.app_name),
                download.getString(download.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
    }

    @Test
    public void theInstalledVersionEnqueuesNothing() {
        // Equal to the installed version, so nothing is enqueued; the preferences then have no id
        // at all.
        serveVersion(1);
        UpgradeManager.getInstance().checkUpgrade();
        assertFalse(context.getSharedPreferences(DownloadStore.PREFS, Context.MODE_PRIVATE)
                .contains(DownloadStore.KEY_DOWNLOAD_ID));
    }
}
