/*
 * Posts and updates one status-bar notification that tracks an APK download. At 100 percent it
 * removes the notification and passes the saved file path to Util.installApk. The constructor
 * builds the manager and a single NotificationCompat.Builder, and every later call reuses that
 * builder. showProgressNotify posts the first state, updateNotification is called repeatedly with
 * new percentages, and cancelNotification clears everything after a failure.
 */
package com.alvatix.youli.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvatix.youli.R;

/**
 * 应用更新时的通知控制
 *
 */
public class AppNotificationControl {
    /**
     * 通知状态栏上的id
     */
    final int NOTIFYCATIONID = 1001;
    Context context;
    NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
    /**
     * 升级apk的下载地址
     */
    String urlPath;

    /**
     * Only showProgressNotify reads this. This class never assigns it, so the first bar is drawn
     * from its default of 0.
     */
    int progress;

    /**
     * 构造方法
     *
     * @param url
     * @param context
     */
    public AppNotificationControl(String url, Context context) {
        this.urlPath = url;
        this.context = context;
        // Must run before any show or update call, because those calls use mNotificationManager
        // and mBuilder directly.
        initNotifycation();
        Log.i("jone", url);
    }

    /**
     * 在状态栏初始化给予通知时要的信息
     */
    private void initNotifycation() {

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(
                R.drawable.icon_logo);

    }

    /**
     * 显示通知栏的状态进度
     */
    public void showProgressNotify() {

        mBuilder.setContentTitle("等待下载").setContentText("进度:")
                .setTicker("开始下载");
        mBuilder.setProgress(100, progress, false);
        Notification mNotification = mBuilder.build();
        mNotificationManager.notify(NOTIFYCATIONID, mNotification);
    }

    /**
     * 更新通知栏状态
     *
     * @param progress
     */
    public void updateNotification(int progress) {
        // The maximum is fixed at 100, so progress is a percentage; for example, 42 fills 42 of
        // 100.
        mBuilder.setProgress(100, progress, false);
        mBuilder.setContentText("下载中...").setContentTitle("");
        // At 100 or above, the notification is removed and installation starts. The early return
        // keeps the ongoing notification from being posted again.
        if (progress >= 100) {
            mBuilder.setContentText("下载中完成").setContentTitle("完成");
            mNotificationManager.cancel(NOTIFYCATIONID);
            mNotificationManager.cancelAll();
            Util.installApk(urlPath, context, mNotificationManager,
                    NOTIFYCATIONID);
            return;
        }
        Notification mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        mNotificationManager.notify(NOTIFYCATIONID, mNotification);
    }

    public void cancelNotification() {
        mNotificationManager.cancel(NOTIFYCATIONID);
        mNotificationManager.cancelAll();
    }
}
