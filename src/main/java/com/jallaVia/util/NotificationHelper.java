/*
 * Sets up the notification channel for the background step-count notice and builds notifications
 * for it. On Android 8 and later the constructor removes the older sensor channel and creates
 * sensor_new, which getNotificationStepCount then targets. Older versions build notifications
 * without a channel.
 */
package com.jallaVia.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.jallaVia.main.R;

public class NotificationHelper extends ContextWrapper {
    public static final String SENSOR_CHANNEL = "sensor";
    public static final String SENSOR_CHANNEL_NEW = "sensor_new"; // 新しいチャンネルの追加
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8, API 26
            // This lookup only checks for the old channel; creation goes through getManager, which
            // caches the manager in the field.
            NotificationManager manager = base.getSystemService(NotificationManager.class);
            if (manager != null) {
                // 古いチャンネルを削除
                if (manager.getNotificationChannel(SENSOR_CHANNEL) != null) {
                    manager.deleteNotificationChannel(SENSOR_CHANNEL);
                }

                // 新しいチャンネルの作成
                NotificationChannel androidChannel = new NotificationChannel(SENSOR_CHANNEL_NEW,
                        "バックグラウンドサービス", NotificationManager.IMPORTANCE_NONE);

                // チャンネルのカスタマイズ
                androidChannel.setLightColor(Color.GREEN);
                androidChannel.setShowBadge(false);
                getManager().createNotificationChannel(androidChannel);
            }
        }
    }

    /**
     * Returns an unbuilt builder; the caller sets anything else, then builds and posts it.
     */
    public Notification.Builder getNotificationStepCount(
            String title,String body) {
        if (Build.VERSION.SDK_INT >= 26) {
            return new Notification.Builder(getApplicationContext(),SENSOR_CHANNEL_NEW)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(getSmallIcon())
                    .setAutoCancel(true);
        }
        else {
            return new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(getSmallIcon())
                    .setAutoCancel(true);
        }
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private int getSmallIcon() {
        int ret = R.mipmap.ic_push;
        return ret;
    }
}
