/*
 * Holds one download for DownloadHelper to enqueue. The address, title and description come from
 * the caller, and the network, roaming, scanning and visibility settings are fixed by the getters.
 */
package com.dratalia.ebike.Utils.download;

import android.app.DownloadManager;
import android.content.Context;

/**
 * What DownloadHelper enqueues: the file's address, its title and description, and fixed
 * settings: any Wi-Fi or mobile network, no roaming, not scanned as media, shown in the
 * downloads list.
 */
class DownloadRequest {

    private final Context context;
    private final String url;
    private final String title;
    private final String description;

    /**
     * Values are stored exactly as given and never checked, so a null address is passed on as
     * null.
     */
    DownloadRequest(Context context, String url, String title, String description) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    Context getContext() {
        return context;
    }

    String getUrl() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    /**
     * The bitwise OR of the two flags lets the download run on either network; leaving one out
     * would restrict it to the other.
     */
    int getNetworkTypes() {
        return DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
    }

    boolean isAllowedOverRoaming() {
        return false;
    }

    boolean isScannable() {
        return false;
    }

    boolean isVisibleInDownloadsUi() {
        return true;
    }
}
