/*
 * Receives a broadcast carrying an id, title, message and target, and posts a notification that
 * opens SplashActivity when tapped. For the "oshi" target it first records the id in the
 * "oshiPushedIds" preference set. Any other target, including a missing one, puts a "target" extra
 * of "coupon" on the launch intent. The id serves as both the PendingIntent request code and the
 * notification id, so a later broadcast with the same id replaces the earlier notification and its
 * launch extras.
 */
package com.jallaVia.main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.HashSet;
import java.util.Set;

public class AlarmNotification extends BroadcastReceiver {
    public static String NOTIFY_ID = "id";
    public static String NOTIFY_TITLE = "title";
    public static String NOTIFY_MESSAGE = "message";
    public static String NOTIFY_TARGET = "target";


    /**
     * The set returned by getStringSet must not be modified in place, so a copy gets the new id
     * and is written back. apply saves it asynchronously.
     */
    private void deleteSavedId(int notifyId) {
        SharedPreferences pref = SpAppPref.getPref(Globals.getGlobals());
        Set<String> ids = pref.getStringSet("oshiPushedIds", new HashSet<String>());
        Set<String> oshiPushedIds = new HashSet<>(ids);
        oshiPushedIds.add(String.valueOf(notifyId));
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putStringSet("oshiPushedIds", oshiPushedIds);
        prefsEditor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0, so all such broadcasts share one notification slot.
        int notifyId = intent.getIntExtra(NOTIFY_ID, 0);
        String notifyTitle = intent.getStringExtra(NOTIFY_TITLE);
        String notifyMessage = intent.getStringExtra(NOTIFY_MESSAGE);
        String notifyTarget = intent.getStringExtra(NOTIFY_TARGET);

        Intent newIntent = new Intent(Globals.getGlobals(), SplashActivity.class);
        if ("oshi".equals(notifyTarget)) {
            deleteSavedId(notifyId);
        } else {
            newIntent.putExtra("target", "coupon");
        }
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
        // new extras. FLAG_IMMUTABLE is required on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(Globals.getGlobals(), notifyId, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Notification 設定
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(Globals.getGlobals());
        NotificationCompat.Builder builder;
        // Notification channels exist only from API 26, so older devices use the builder without a
        // channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(Globals.getGlobals(), Globals.getGlobals().getString(R.string.channel_id_peace));
        } else {
            builder = new NotificationCompat.Builder(Globals.getGlobals());
        }

        builder.setSmallIcon(R.mipmap.ic_push)
                .setContentTitle(notifyTitle)
                .setContentText(notifyMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyMessage))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(notifyId, builder.build());
    }
}
