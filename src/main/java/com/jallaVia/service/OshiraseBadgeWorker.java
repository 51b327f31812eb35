/*
 * A WorkManager job that turns a server count into an app-icon badge. doWork builds the count URL
 * from the last notice-list open time and rnb_id, fetches it and reads "count" from the JSON
 * reply. A positive count posts or replaces one notification carrying that number, and zero or
 * less cancels it. A network or parse failure returns Result.failure and leaves the notification
 * unchanged.
 */
package com.jallaVia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jallaVia.main.AppModel;
import com.jallaVia.main.R;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.SpAppURL;
import com.jallaVia.main.SplashActivity;
import com.jallaVia.util.HttpManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイコンバッジ更新Worker
 * Run every 15 minutes by Globals. Asks the server how many notices arrived since the notice list
 * was last opened (the same request as MainActivity's badge) and shows that number on the app
 * icon through notification BADGE_NOTIFICATION_ID, or removes it when there are none.
 */
public class OshiraseBadgeWorker extends Worker {

    private static final String TAG = "OshiraseBadgeWorker";
    private static final String BADGE_CHANNEL = "badge";

    public OshiraseBadgeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences sp = SpAppPref.getPref(context);

        StringBuilder sb = new StringBuilder(SpAppURL.OSHIRASE_COUNT);
        long lastOpenTime = sp.getLong("TapOshiraseDate", 0);
        // 0 means the list was never opened. Then no time is appended, and "&user_id=" follows
        // OSHIRASE_COUNT directly.
        if (lastOpenTime != 0) {
            // Same form as MainActivity: the space is already encoded as %20.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss", Locale.US);
            // SimpleDateFormat copies the non-letters of "%20" unchanged, so the text is the date,
            // a literal %20, then the time, in the device's time zone.
            sb.append(sdf.format(new Date(lastOpenTime)));
        }
        sb.append("&user_id=").append(sp.getString("rnb_id", ""));

        int count;
        try {
            String result = new HttpManager().doGet(sb.toString());
            if (result == null) {
                return Result.failure();
            }
            // getInt also accepts a numeric string such as "3". A missing or non-numeric "count"
            // throws JSONException, and the run fails.
            count = new JSONObject(result).getInt("count");
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return Result.failure();
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (count <= 0) {
            manager.cancel(AppModel.BADGE_NOTIFICATION_ID);
            return Result.success();
        }

        Notification.Builder builder;
        // Channels exist from API 26 on. Creating the same id again on later runs keeps the
        // existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(BADGE_CHANNEL, "お知らせバッジ", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, BADGE_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using BADGE_NOTIFICATION_ID as the request code with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent across runs.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, AppModel.BADGE_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // For count 5, the text reads "新着のお知らせが5件あります" and setNumber(5) sets the badge number. A
        // tap opens SplashActivity and removes the notification.
        builder.setSmallIcon(R.mipmap.ic_push)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("新着のお知らせが" + count + "件あります")
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id replaces the previous badge notification rather than adding another.
        manager.notify(AppModel.BADGE_NOTIFICATION_ID, builder.build());

        return Result.success();
    }
}
