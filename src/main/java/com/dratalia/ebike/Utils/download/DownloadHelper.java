/*
 * Wraps the system DownloadManager so code can queue a download and then query it. startDownload
 * turns a DownloadRequest into a DownloadManager.Request, queues it and saves the returned id
 * through DownloadStore. getDownloadStatus and getDownloadedUri both take that id. All callers
 * share a single lazily created helper and its cached DownloadManager.
 */
package com.dratalia.ebike.Utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

class DownloadHelper {

    //单例
    private static DownloadHelper instance;
    private DownloadManager downloadManager;

    private DownloadHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    static DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    /**
     * 执行下载
     */
    long startDownload(DownloadRequest downloadRequest) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadRequest.getUrl()));
        //下载类型
        request.setAllowedNetworkTypes(downloadRequest.getNetworkTypes());
        //是否允许漫游
        request.setAllowedOverRoaming(downloadRequest.isAllowedOverRoaming());
        //在多媒体文件显示
        if (downloadRequest.isScannable()) {
            // Media scanning is requested only for requests marked as scannable.
            request.allowScanningByMediaScanner();
        }
        //显示下载通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置是否在下载管理的页面显示
        request.setVisibleInDownloadsUi(downloadRequest.isVisibleInDownloadsUi());
        //下载路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "qiyue-release.apk");
        //设置标题
        request.setTitle(downloadRequest.getTitle());
        //设置描述
        request.setDescription(downloadRequest.getDescription());
        // 加入下载队列
        DownloadManager downloadManager = getDownloadManager(downloadRequest.getContext());
        // Every download is saved under the same fixed file name in the public Downloads
        // directory, whatever the request says. The id that enqueue returns is stored so that
        // status and file lookups can find this download later.
        long downloadId = downloadManager.enqueue(request);
        DownloadStore.saveDownloadId(downloadRequest.getContext(), downloadId);
        return downloadId;
    }

    /**
     * Get the {@link DownloadManager} instance
     *
     * @param context context
     * @return DownloadManager instance
     */
    public DownloadManager getDownloadManager(Context context) {
        // The manager is fetched from the application context on the first call and cached; later
        // calls ignore their context argument.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    /**
     * Get the downloaded file uri
     *
     * @param context    context
     * @param downloadId download id
     * @return download file path uri
     */
    public Uri getDownloadedUri(Context context, long downloadId) {
        // DownloadManager returns null here unless the download finished successfully.
        return getDownloadManager(context).getUriForDownloadedFile(downloadId);
    }

    /**
     * Get the download status
     *
     * @param downloadId download id
     * @return download status
     */
    public int getDownloadStatus(Context context, long downloadId) {
        // Filters the query to the single download with this id.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = getDownloadManager(context).query(query);
        if (cursor != null) {
            try {
                // moveToFirst returns false when the id is unknown, so the method falls through to
                // -1.
                if (cursor.moveToFirst()) {
                    // Returns one of the DownloadManager.STATUS_ constants, for example
                    // STATUS_SUCCESSFUL once the file is complete.
                    return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                // The finally block closes the cursor even when the return inside try runs.
                cursor.close();
            }
        }
        // -1 matches no DownloadManager status, so callers can tell that a download was not found
        // or the query failed.
        return -1;
    }
}
