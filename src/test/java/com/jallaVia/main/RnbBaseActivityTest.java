/*
 * Robolectric tests for behaviour that screens built on RnbBaseActivity share, exercised through
 * PolicyActivity and WebGachaActivity. They cover the daily login point and its gacha overlay, a
 * point grant and the point login check, the bottom navigation, and the oshi reminder alarms.
 * Dates stored in preferences as yyyy/MM/dd decide whether the daily work runs, and storing
 * today's date before setup skips it. The local server records each point grant for the checks.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import server.LocalServer;

public class RnbBaseActivityTest extends ServerTestBase {
    private static final String API = "https://api.channel-app.example/app/SpAppMng/";

    private static String today() {
        // Produces the same yyyy/MM/dd text that the test expects in pointUserDate; Locale.US
        // keeps the digits plain.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }

    /** A screen built on RnbBaseActivity, started after today's login point was granted. */
    private static PolicyActivity screen(String rnbId) {
        pref().edit().putString("rnb_id", rnbId).putString("pointDate", today()).putString("pointUserDate", today()).commit();
        return Robolectric.buildActivity(PolicyActivity.class).setup().get();
    }

    private static void tap(Activity a, int itemId) {
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        // Clicks the navigation child at the index of the matching menu item, so an id with no
        // item clicks nothing.
        for (int i = 0; i < nav.getMenu().size(); i++)
            if (nav.getMenu().getItem(i).getItemId() == itemId) nav.getChildAt(i).performClick();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyLoginPointShowsItsMessageAndTheGachaOverlayOnceADay() {
        // No pointDate is stored, so building the screen grants the day's login point to this
        // user.
        pref().edit().putString("rnb_id", "dev-1").putString("pointUserName", "sample_user").commit();
        PolicyActivity first = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // The overlay frame appears only once the grant has come back.
        settle(() -> first.findViewById(R.id.login_dialog_frame) != null);
        LocalServer.PointEntry granted = server.getPointHistory().get(0);
        assertEquals("1", granted.type());
        assertEquals("sample_user", granted.userName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ポイント", shadowOf(dialog).getTitle().toString());
        assertEquals("ログインボーナス 1ポイントを獲得しました", shadowOf(dialog).getMessage().toString());
        assertEquals(today(), pref().getString("pointUserDate", ""));

        // The overlay's gacha button opens the gacha page for type 15 with the device id and user
        // name, and removes the overlay.
        first.findViewById(R.id.gacha_btn).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(WebGachaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(API + "web/gacha/gacha_play.php?type=15&uuid=dev-1&user_name=sample_user", next.getStringExtra("url"));
        assertNull(first.findViewById(R.id.login_dialog_frame));

        // The second screen is given a full second of wall time, and the single grant and missing
        // overlay show that the daily work did not run again.
        PolicyActivity second = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() > end);
        assertEquals(1, server.getPointHistory().size());
        assertNull(second.findViewById(R.id.login_dialog_frame));
    }

    @Test
    public void pointGrantShowsItsMessageAndAFailedLoginCheckLogsOut() {
        pref().edit().putString("pointUserName", "ghost").commit();
        PolicyActivity screen = screen("dev-1");
        // settle waits for any dialog at all; the lines after it check that the server recorded
        // type 5 with k id 301 and that the dialog shows that grant's message.
        screen.callPointAddApiWithType("5", "301");
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        LocalServer.PointEntry granted = server.getPointHistory().get(0);
        assertEquals("5", granted.type());
        assertEquals("301", granted.kId());
        assertEquals("プレゼントへの応募で5ポイントを獲得しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        screen.checkPointLogin(); // "ghost" is no point user of the server
        // A failed check removes pointUserName from preferences, and that removal is the logout.
        settle(() -> !pref().contains("pointUserName"));
    }

    @Test
    public void bottomNavigationOpensEachScreen() {
        PolicyActivity screen = screen("dev-1");
        // Each row holds the item id, the screen it starts and its url extra, which is null where
        // the intent has none.
        Object[][] rows = {
                {R.id.item_coupon, CouponActivity.class, null},
                {R.id.item_hosuu, WebHosuuActivity.class, API + "web/pedometer/pedometer_steps2.php?uuid=dev-1"},
                {R.id.item_map, WebStamprallyActivity.class, API + "web/stamprally/stamprally_list.php"},
                {R.id.item_news, NotificationHistoryActivity.class, null},
                {R.id.item_home, MainActivity.class, null},
        };
        for (Object[] row : rows) {
            tap(screen, (Integer) row[0]);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals(row[2], next.getStringExtra("url"));
        }
        // After these taps the screen itself is finishing.
        assertTrue(screen.isFinishing());

        // a screen that asks first opens, after OK, what the item opens without asking
        WebGachaActivity gacha = Robolectric.buildActivity(WebGachaActivity.class,
                new Intent().putExtra("url", API + "web/gacha/gacha_top.php")).setup().get();
        // On the gacha screen the map item asks in a dialog first; clickOk presses OK and idles,
        // and only then does the stamp rally screen start.
        tap(gacha, R.id.item_map);
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(WebStamprallyActivity.class.getName(), shadowOf(gacha).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oshiProgrammesBecomeRemindersHalfAnHourBeforeOnceExactAlarmsAreAllowed() {
        // Exact alarms start out disallowed, so setup sends the user to the exact alarm settings
        // and shows no toast.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // oshiPushIds holds 1 and 2, with 1 already in oshiPushedIds; after the run, 1 is gone, 2
        // stays, the two new reminder ids are added, and oshiPushedIds is removed.
        pref().edit().putString("rnb_id", "oshi-dev").putString("pointDate", today()).putBoolean("useOshi", true)
                .putStringSet("oshiPushIds", new HashSet<>(List.of("1", "2"))).putStringSet("oshiPushedIds", Set.of("1")).commit();
        ActivityController<PolicyActivity> controller = Robolectric.buildActivity(PolicyActivity.class).setup();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast()); // no "not allowed" before the user has seen the settings

        ShadowAlarmManager.setCanScheduleExactAlarms(true); // granted in the settings screen, then back
        // Walking the controller from pause back to resume plays out the return from the settings
        // screen, where the alarms are scheduled this time.
        controller.pause().stop().restart().start().resume();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        settle(() -> shadowOf(am).getScheduledAlarms().size() == 2);
        ShadowAlarmManager.ScheduledAlarm tv = shadowOf(am).getScheduledAlarms().get(0);
        // Timestamp.valueOf reads local time; 18:30 is half an hour before the 19:00 start named
        // in the message.
        assertEquals(Timestamp.valueOf("2099-05-01 18:30:00").getTime(), tv.getTriggerAtMs());
        Intent alarm = shadowOf(tv.operation).getSavedIntent();
        assertEquals(5011900, alarm.getIntExtra("id", 0));
        assertEquals("あなたの”推し”がサンプル局テレビに出演！", alarm.getStringExtra("title"));
        assertEquals("サンプル歌手が、この後19時00分からの「歌の広場」に出演します　ぜひご覧ください！", alarm.getStringExtra("message"));
        assertEquals(Set.of("2", "5011900", "5020815"), pref().getStringSet("oshiPushIds", null));
        assertFalse(pref().contains("oshiPushedIds"));
        // getOshiDate ends up holding today's date once the reminders are set.
        assertEquals(today(), pref().getString("getOshiDate", ""));
    }
}
