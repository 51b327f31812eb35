/*
 * Robolectric tests of the daily step upload started from MainActivity. The first test seeds older
 * days and adds today's sensor steps. It then checks the week's totals sent, the pruned log, the
 * send day kept in prefs and the detail log, and that a restart does not send again. The second
 * test covers a point user the server rejects: the stored name is cleared and a login dialog
 * offers the point login page or turning the pedometer off.
 */
package com.jallaVia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.jallaVia.bean.StepInfo;
import com.jallaVia.main.Globals;
import com.jallaVia.main.MainActivity;
import com.jallaVia.main.ServerTestBase;
import com.jallaVia.main.WebPointActivity;
import com.jallaVia.service.StepSensorService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpTaskSendDailyStepTest extends ServerTestBase {
    /**
     * Serves both as the stored rnb_id and as the key under which the test server files the
     * uploaded daily steps.
     */
    private static final String UUID = "device-1";


    @Before
    public void pedometerOn() {
        pref().edit().putString("rnb_id", UUID).putBoolean("sp.stepsensor.user.available", true).commit();
    }

    /**
     * Noon of the day that many days back, which keeps each seeded time well inside its calendar
     * day; daysAgo(1) is yesterday at 12:00.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    private static String ymd(Calendar c) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    @Test
    public void mainActivitySendsTheWeeksTotalsOnceADayPrunesTheLogAndSendsTheDetailAsked() throws Exception {
        pref().edit().putString("pointUserName", "sample_user").commit();
        Globals.getGlobals().getModel().initDB();
        EnpDb db = Globals.getGlobals().getModel().mDb;
        db.insertAllStep(daysAgo(1).getTimeInMillis(), 300);
        db.insertAllStep(daysAgo(7).getTimeInMillis(), 70);
        // The 800 steps from eight days back lie outside the week, and this is the row the pruning
        // is expected to remove.
        db.insertAllStep(daysAgo(8).getTimeInMillis(), 800);
        // today's steps, from the sensor
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        Robolectric.buildService(StepSensorService.class).create();
        // With 100 as the counter's baseline, 125 leaves 25 steps for today.
        for (float steps : new float[] {100, 125})
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {steps}).build());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(() -> !server.getDetailStepLogs().isEmpty());

        Map<String, Long> sent = server.getDailySteps().get(UUID);
        assertEquals(7, sent.size());
        assertEquals(300L, (long) sent.get(ymd(daysAgo(1))));
        assertEquals(70L, (long) sent.get(ymd(daysAgo(7))));
        // The send day is kept as yyyy-MM-dd, unlike the yyyyMMdd day keys, and after the restart
        // below only one add_daily_step.php request may exist.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), pref().getString("sp.sports.step.send", ""));
        List<Integer> kept = new ArrayList<>();
        for (StepInfo s : db.selectAllAllStep()) kept.add(s.stepcount);
        // The 800 row is gone, and today's 25 sensor steps now sit in the table as a row of their
        // own.
        assertEquals(List.of(300, 70, 25), kept);
        // detailLogDays 1: the log from yesterday's start on, today's sensor steps included
        Map<?, ?> detail = (Map<?, ?>) server.getDetailStepLogs().get(0).get("daily_steps");
        assertEquals(List.of(25L, 300L), detail.values().stream().map(v -> ((Number) v).longValue()).sorted().toList());

        // A full pause-to-resume cycle runs the activity's start and resume steps again; the sleep
        // and settle give any upload this would start time to reach the server before requests are
        // counted.
        main.pause().stop().restart().start().resume();
        Thread.sleep(1000);
        settle(() -> true);
        assertEquals(1, server.getRequests().stream().filter(r -> r.path().endsWith("add_daily_step.php")).count());
    }

    @Test
    public void aUserTheServerDoesNotKnowGetsTheLoginDialogAndItsTwoChoices() {
        // A name the test server does not know, so the user check fails and the login dialog
        // appears.
        pref().edit().putString("pointUserName", "gone_user").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = loginDialog();
        assertEquals("", pref().getString("pointUserName", ""));
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;   // what the home screen opened itself
        // The positive choice opens the point site's my page for this device id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted(main.get());
        assertEquals(WebPointActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("https://app-server.example/app/SpAppMng/web/point/mypage.php?uuid=" + UUID, login.getStringExtra("url"));

        // without a user name the next start answers "-2" itself
        main.pause().stop().restart().start().resume();
        // The negative choice turns the user's pedometer switch off and stops StepSensorService.
        loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(() -> true);
        assertFalse(pref().getBoolean("sp.stepsensor.user.available", true));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(StepSensorService.class.getName(), stopped.getComponent().getClassName());
    }

    /**
     * The check passes its find out through a one-slot array, since a lambda cannot assign a
     * local; matching the message text skips any other dialog that happens to be the latest.
     */
    private static AlertDialog loginDialog() {
        AlertDialog[] found = new AlertDialog[1];
        settle(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && "歩数計機能を使用する場合は、ポイントユーザーでログインしてください。"
                    .equals(shadowOf(d).getMessage().toString())) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }
}
