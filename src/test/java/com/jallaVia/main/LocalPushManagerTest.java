/*
 * Checks local notifications end to end under the alarm and notification shadows. A reminder is
 * scheduled, then fire() delivers the next scheduled alarm, runs the main looper and reads the
 * notification posted under the given id. A coupon reminder requested through
 * RnbJavascriptInterface is scheduled only when exact alarms are allowed, at the parsed wall-clock
 * time, and tapping it opens SplashActivity with the coupon target. An oshi reminder set up on
 * LocalPushManager keeps the id it was given and records it among shown ids.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocalPushManagerTest extends ServerTestBase {

    /**
     * The shadow of the application's AlarmManager, used both to inspect scheduled alarms and to
     * fire them.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** Delivers the next alarm's broadcast and answers the notification it posted under that id. */
    private static Notification fire(int id) {
        // Only the earliest scheduled alarm is fired, so the id passed must be the one that alarm
        // posts under.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void couponReminderFromThePageIsSetExactlyAndOpensTheCoupons() throws Exception {
        RnbJavascriptInterface page = new RnbJavascriptInterface(RuntimeEnvironment.getApplication());
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        page.reserveCouponNotification("Sale", "Coupon ends today", "2030-05-06 09:05:00");
        // With exact alarms refused, the same request leaves nothing scheduled.
        assertNull(alarms().peekNextScheduledAlarm());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        page.reserveCouponNotification("Sale", "Coupon ends today", "2030-05-06 09:05:00");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // SimpleDateFormat parses in the default time zone, so the expected trigger is the same
        // wall-clock moment the page passed, to the millisecond.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2030-05-06 09:05:00").getTime(),
                alarm.getTriggerAtMs());

        // The notification id is read from LAST_NOTIFICATION_ID after scheduling, with 0 if the
        // key is absent.
        int id = pref().getInt("LAST_NOTIFICATION_ID", 0);
        Notification n = fire(id);
        assertEquals("channel_normal", n.getChannelId());
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Coupon ends today", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("coupon", tap.getStringExtra("target"));
    }

    @Test
    public void oshiReminderKeepsItsIdAndRecordsItWhenShown() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        LocalPushManager manager = new LocalPushManager();
        manager.setNotificationData("On air", "2030-05-06 19:30:00", "Watch it");
        manager.setNotificationId(5062000);
        manager.createLocalPush();

        Notification n = fire(5062000);
        assertEquals("On air", n.extras.getString(Notification.EXTRA_TITLE));
        // Unlike the coupon reminder, this tap intent carries no target extra.
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("target"));
        // The id is recorded as the string 5062000 inside the oshiPushedIds set.
        assertTrue(pref().getStringSet("oshiPushedIds", null).contains("5062000"));
    }
}
