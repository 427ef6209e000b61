/*
 * Saves a download id into one private preferences file, overwriting any id that was saved before.
 */
package com.dratalia.ebike.Utils.download;

import android.content.Context;

/**
 * Keeps the id of the latest enqueued download in SharedPreferences.
 */
class DownloadStore {

    /**
     * These names are package-visible so that UpgradeManagerTest can read the id back from the
     * same file and key.
     */
    static final String PREFS = "download";
    static final String KEY_DOWNLOAD_ID = "downloadId";

    static void saveDownloadId(Context context, long downloadId) {
        // apply writes to disk asynchronously, but later reads in the same process already see the
        // new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_DOWNLOAD_ID, downloadId).apply();
    }
}
