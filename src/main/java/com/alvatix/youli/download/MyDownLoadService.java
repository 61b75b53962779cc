/*
 * Downloads the app's update APK in the background and reports it through AppNotificationControl.
 * Each handled intent picks a destination path with Util.createSDCardDir and creates a fresh
 * notification controller. It also creates a ThinDownloadManager with four threads, queues a
 * high-priority request for AppConfig.DownLoadUrl and shows the first notification. Download
 * callbacks arrive on MyDownloadListner, which ignores any id other than downloadId1. That
 * listener updates the notification on progress and triggers installation on completion. On either
 * completion or failure it clears the MyApplication download flag and calls stopSelf.
 */
package com.alvatix.youli.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.utils.Tools;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

public class MyDownLoadService extends IntentService {

    MyDownloadListner myDownloadStatusListener = new MyDownloadListner();
    /**
     * Holds the id returned by ThinDownloadManager.add and starts at 0. The listener compares
     * every callback id against it, so callbacks for other requests are dropped.
     */
    int downloadId1 = 0;

    String urlPath;


    private ThinDownloadManager downloadManager;

    AppNotificationControl notificationControl;
    private DownloadRequest request1;
    private final static int DOWNLOAD_THREAD_POOL_SIZE = 4;
    Context context;

    public MyDownLoadService() {
        super("MyDownLoadService");
    }

    /**
     * 将线程的名字传递给父类
     *
     * @param name
     */
    public MyDownLoadService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        // Set before onHandleIntent can run, because that method passes it to
        // AppNotificationControl.
        context = this;

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        urlPath = Util.createSDCardDir("YiXinJianKang.apk");
        notificationControl = new AppNotificationControl(urlPath, context);
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
        // Must run after urlPath is set, because the request's destination URI is parsed from it.
        // It also assigns request1, which is used just below.
        initDownload();
        // 32: 该下载任务尚不存在
        if (downloadManager.query(downloadId1) == 32) {
            // Storing the new id lets the listener recognise this request's callbacks.
            downloadId1 = downloadManager.add(request1);
        }
        notificationControl.showProgressNotify();
    }

    private void initDownload() {
        Uri downloadUri = Uri.parse(AppConfig.DownLoadUrl);
        Uri destinationUri = Uri.parse(urlPath);
        request1 = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setDownloadListener(myDownloadStatusListener);
    }

    @Override
    public void onDestroy() {
        Log.i("jone", "onDestroy");
        super.onDestroy();
    }

    class MyDownloadListner implements DownloadStatusListener {
        @Override
        public void onDownloadComplete(int id) {
            if (id == downloadId1) {
                Log.i("jone", "download completed");
                // Passing 100 makes AppNotificationControl remove the notification and start
                // installing the file at urlPath.
                notificationControl.updateNotification(100);
                Tools.showToast("下载成功", getApplicationContext());
                MyApplication.getIntance().setDownLoad(false);
                stopSelf();
            }
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            if (id == downloadId1) {
                Log.i("jone", "DownloadFailed" + errorMessage);
                Tools.showToast("下载失败", getApplicationContext());
                MyApplication.getIntance().setDownLoad(false);
                notificationControl.cancelNotification();
                stopSelf();
            }
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
            if (id == downloadId1) {
                Log.i("jone", progress + "");
                notificationControl.updateNotification(progress);
                // The application-wide flag is set to true on every progress tick and reset to
                // false on completion or failure.
                MyApplication.getIntance().setDownLoad(true);
            }
        }
    }
}
