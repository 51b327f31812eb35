/*
 * Robolectric tests of the pedometer start-up path and of StepSensorService. With a step counter,
 * a step detector and the user's pedometer switch on, SplashActivity must start the service. The
 * service turns counter readings into today's total and detector events into the minute log, and
 * it shows the total in the pedometer notification. With only a counter, no service starts, the
 * available pref turns false and RnbHosuuJavascriptInterface reports 0.
 */
package com.jallaVia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.jallaVia.main.AppModel;
import com.jallaVia.main.Globals;
import com.jallaVia.main.RnbHosuuJavascriptInterface;
import com.jallaVia.main.ServerTestBase;
import com.jallaVia.main.SplashActivity;
import com.jallaVia.util.MySQLiteOpenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StepSensorServiceTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);


    /** The device's step sensors: a counter (steps since boot) and a detector (one event per step). */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one reading to the listeners registered for that sensor, as the hardware would.
     */
    private void feed(Sensor sensor, float value) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {value}).build(), sensor);
    }

    @Test
    public void splashStartsTheServiceWhichCountsTheSensorsStepsIntoToday() {
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        // The pedometer switch and a point user name are what the test supplies before the splash
        // runs, so that the service gets started.
        pref().edit().putBoolean("sp.stepsensor.user.available", true).putString("pointUserName", "sample_user").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StepSensorService.class.getName(), started.getComponent().getClassName());

        ServiceController<StepSensorService> service =
                Robolectric.buildService(StepSensorService.class, started).create().startCommand(0, 1);
        feed(counter, 5000);            // the first reading is the baseline
        feed(detector, 1);
        feed(detector, 1);
        // Against the 5000 baseline, 5030 adds 30 and 5050 adds 20 more.
        feed(counter, 5030);
        feed(counter, 5050);
        feed(counter, 12);              // the counter went back: the device restarted
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // 62 is 30 + 20 + 12: after the drop, the reading 12 counts in full as steps since the
        // restart, while the two detector events stay out of this total.
        assertEquals(62, Globals.getGlobals().getModel().mDb.selectDailyTotal(today).stepcount);
        // The minute log holds the detector's side: one step per event, two in all.
        assertEquals(2, DatabaseUtils.longForQuery(MySQLiteOpenHelper.getInstance(app).getReadableDatabase(),
                "SELECT SUM(stepcount) FROM minute_step_log", null));
        assertEquals("今日の歩数：62歩", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppModel.PEDOMETER_NOTIFICATION_ID)).getContentText());

        service.destroy();
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }

    @Test
    public void withoutStepSensorsSplashMarksThePedometerUnavailable() {
        addSensor(Sensor.TYPE_STEP_COUNTER);
        pref().edit().putBoolean("sp.stepsensor.user.available", true).putString("pointUserName", "sample_user").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(pref().getBoolean("sp.stepsensor.available", true));
        assertEquals(0, new RnbHosuuJavascriptInterface(app).getIsPedometerSensorAvailable());
    }
}
