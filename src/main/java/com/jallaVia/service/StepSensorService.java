package com.jallaVia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import com.jallaVia.main.AppModel;
import com.jallaVia.main.Globals;
import com.jallaVia.main.R;
import com.jallaVia.util.EnpDb;
import com.jallaVia.util.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 歩数計測サービス
 * Counts steps from the step sensors into EnpDb while it runs, and shows today's steps in its
 * ongoing notification. Started with start(Context), stopped with stopService.
 *
 * TYPE_STEP_COUNTER gives the steps since boot. The difference to the previous value (utility
 * row LATEST_STEP; -1 means "no previous value", e.g. after the pedometer was switched on) is
 * written to smart_step_log, and the value itself to the daily total. TYPE_STEP_DETECTOR reports
 * each step, which goes to the per-minute log.
 */
public class StepSensorService extends Service implements SensorEventListener {

    private static final String KEY_LATEST_STEP = "LATEST_STEP";
    private static final String KEY_LATEST_TIME = "LATEST_TIME";

    private SensorManager mSensorManager;
    private EnpDb mDb;
    private NotificationHelper mNotificationHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, StepSensorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.getGlobals().getModel().initDB();
        mDb = Globals.getGlobals().getModel().mDb;
        mNotificationHelper = new NotificationHelper(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor countSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (countSensor != null) {
            mSensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (detectSensor != null) {
            mSensorManager.registerListener(this, detectSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(AppModel.PEDOMETER_NOTIFICATION_ID, createNotification());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        int type = event.sensor.getType();

        if (type == Sensor.TYPE_STEP_COUNTER) {
            int latestValue = (int) event.values[0];

            // 日別合計
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
            mDb.incrementTotalStep(today, latestValue);

            // 前回値からの増分を記録
            long previous = mDb.readUtilityTable(KEY_LATEST_STEP);
            if (previous >= 0) {
                long add = latestValue - previous;
                if (add < 0) {
                    // The counter went back, so the device restarted: all of the new value counts.
                    add = latestValue;
                }
                if (add > 0) {
                    mDb.insertAllStep(now, (int) add);
                }
            }
            mDb.writeUtilityTable(KEY_LATEST_STEP, latestValue);
            mDb.writeUtilityTable(KEY_LATEST_TIME, now);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(AppModel.PEDOMETER_NOTIFICATION_ID, createNotification());

        } else if (type == Sensor.TYPE_STEP_DETECTOR) {
            // One event per step (values[0] is 1.0).
            mDb.incrementMinuteStep(now, (int) event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private Notification createNotification() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        long todayStep = mDb.sumTotalStepSpan(year, month, date, 0, 0, 0, year, month, date, 23, 59, 59);

        return mNotificationHelper.getNotificationStepCount(getString(R.string.app_name),
                        "今日の歩数：" + todayStep + "歩")
                .setOngoing(true)
                .build();
    }
}
