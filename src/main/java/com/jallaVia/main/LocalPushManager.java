package com.jallaVia.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Schedules one local notification per createLocalPush call. It uses the values given to
 * setNotificationData and setNotificationId, which must be set first.
 */
public class LocalPushManager {

    /* === Fields definition ============================================================================================= */
    // 限定広告
    private String limit_title = "";
    private String limit_start = "";
    private String limit_message = "";
    private int limit_id = 0;

    // JAVA DOC START
    /**
     * プッシュを設定する
     * @param	：notificationId ：通知ID
     * @param	：title ：タイトル
     * @param	：message ：メッセージ
     * @param	：notificationTime ：通知日時
     * @exception 	：none
     */
    // JAVA DOC END
    private void setLocalPush(int notificationId, String title, String message, String notificationTime) {
        // The time is read as device-local wall time. Text that doesn't parse schedules nothing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long push_time;
        try {
            push_time = sdf.parse(notificationTime).getTime();
        } catch (ParseException e) {
            return;
        }
        // 通知実行用のブロードキャスト設定
        Intent intent = new Intent(Globals.getGlobals(), AlarmNotification.class);
        intent.putExtra(AlarmNotification.NOTIFY_ID, notificationId);
        intent.putExtra(AlarmNotification.NOTIFY_TITLE, title);
        intent.putExtra(AlarmNotification.NOTIFY_MESSAGE, message);

        // Any non-zero limit ID marks the notification target as "oshi".
        if (0 != limit_id) {
            // 通知IDが指定されている場合は通知先を設定
            intent.putExtra(AlarmNotification.NOTIFY_TARGET, "oshi");
        }

        // notificationId is the request code. Scheduling again with the same ID replaces the
        // pending alarm and its extras, while different IDs coexist. Android 12 and later require
        // an explicit mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pIntent = PendingIntent.getBroadcast(Globals.getGlobals(), notificationId, intent, flags);
        // 指定時間に通知をセットする
        AlarmManager am = (AlarmManager) Globals.getGlobals().getSystemService(Context.ALARM_SERVICE);

        // From Android 12 on, the alarm is set only if exact alarms are permitted; otherwise
        // nothing is scheduled and there is no fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (am.canScheduleExactAlarms()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, push_time, pIntent);
            }
        }
        else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, push_time, pIntent);
        }
    }

    // JAVA DOC START
    /**
     * ローカルプッシュを作成
     * @exception 	：none
     */
    // JAVA DOC END
    public void createLocalPush() {
        // AlarmManager 取得
        AlarmManager am = (AlarmManager) Globals.getGlobals().getSystemService(Context.ALARM_SERVICE);
        if (null == am) return;

            // 通知データを設定
            Map<String, String> notifyData = getNotifyItem();

            // 通知日時の設定
            String notificationTime = notifyData.get("notification_time");
            // 通知日時を再整形
            try {
                // Formatting with "H" drops the hour's leading zero: "09:05:00" becomes "9:05:00".
                // setLocalPush's "HH" parse still accepts that. On failure, the original string is
                // passed on unchanged.
                SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US);
                Date date3 = formatter3.parse(notificationTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date3);
                notificationTime = formatter3.format(calendar.getTime());
            } catch (Exception ex) {
                Log.e("LocalPushManager", ex.getMessage(), ex);
            }
            // 通知ID
            int notificationId;
            // Reusing limit_id means rescheduling the same limited ad replaces its earlier alarm.
            if (0 != limit_id) {
                // 限定広告
                notificationId = limit_id;
            } else {
                // プッシュ通知
                notificationId = createNotificationId();
            }
            // 通知を設定
            setLocalPush(notificationId, notifyData.get("title"), notifyData.get("message"), notificationTime);
    }


    // JAVA DOC START
    /**
     * 通知情報の取得
     * @return : 通知情報
     * @exception ：なし
     */
    // JAVA DOC END
    private Map<String, String> getNotifyItem()
    {
        // メッセージを設定
        Map<String, String> notifyItem = new HashMap<>();
        notifyItem.put("title", limit_title);
        notifyItem.put("message", limit_message);
        notifyItem.put("notification_time", limit_start);
        return notifyItem;
    }

    // JAVA DOC START
    /**
     * 通知IDの作成
     * @return : 通知ID
     * @exception ：なし
     */
    // JAVA DOC END
    private int createNotificationId()
    {
        // 通知IDのカウントアップ(2～99の間で、ID値を回す)
        SharedPreferences pref = SpAppPref.getPref( Globals.getGlobals() );
        // The first call returns 2, then 3 to 99, then wraps back to 2. IDs 1 and 100 upward are
        // never produced, so at most 98 rotating alarms can be pending. A limit_id in 2..99 shares
        // request codes with this rotation.
        int notificationId = pref.getInt("LAST_NOTIFICATION_ID", 1) + 1;
        if ( notificationId >= 100 ) {
            notificationId = 2;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("LAST_NOTIFICATION_ID", notificationId);
        editor.apply();
        return notificationId;
    }

    // JAVA DOC START
    /**
     * 通知情報の設定
     * @exception ：なし
     */
    // JAVA DOC END
    public void setNotificationData(String limit_title_, String limit_start_, String limit_message_){
        // 限定広告
        limit_title = limit_title_;
        limit_start = limit_start_;
        limit_message = limit_message_;
    }

    // JAVA DOC START
    /**
     * 通知IDの設定
     * @exception ：なし
     */
    // JAVA DOC END
    public void setNotificationId(int limit_id_){
        // 限定広告
        limit_id =limit_id_;
    }
}
