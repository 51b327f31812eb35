/*
 * Starts with a Splash launch whose stored warning city leads it to the push settings screen. The
 * test then changes the switches, the city, one weekday, the time and a category, and presses OK.
 * It checks the prefs, the cancelled badge work and the upload to the local server. It also checks
 * that MainActivity starts after the saved dialog is confirmed.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

public class SettingsPushActivityTest extends ServerTestBase {
    @Test
    public void warningCityRouteSavesUploadsStopsTheBadgeWorkerAndGoesHome() throws Exception {
        // First setup and log agreement are marked done, so Splash skips the setup screen. The
        // WARNING value "999999" is what sends it to SettingsPushActivity here.
        pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true).putString("WARNING", "999999").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent open = nextStarted(splash);
        assertEquals(SettingsPushActivity.class.getName(), open.getComponent().getClassName());
        SettingsPushActivity push = Robolectric.buildActivity(SettingsPushActivity.class, open).setup().get();
        Spinner city = push.findViewById(R.id.settingCity);
        settle(() -> city.getAdapter() != null);
        // On this route the screen shows the default-city note and hides the bottom navigation.
        assertEquals(View.VISIBLE, push.findViewById(R.id.defaultCityInfo).getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.bottom_nav).getVisibility());

        ((SwitchCompat) push.findViewById(R.id.settingPushStatus)).setChecked(false);
        ((SwitchCompat) push.findViewById(R.id.settingIconBadgeStatus)).setChecked(false);
        city.setSelection(1);                                                        // 今治市
        ((CheckBox) push.findViewById(R.id.setting_teiji_mon_cb)).setChecked(false);
        ((Spinner) push.findViewById(R.id.setting_teiji_time_sp)).setSelection(2);   // 8:00
        ((CheckBox) push.findViewById(R.id.setting_push_jc05)).setChecked(true);
        push.findViewById(R.id.settingPushOK).performClick();

        assertEquals("0", pref().getString("PUSH_STATUS", ""));
        assertEquals("3820200", pref().getString("WARNING", ""));
        assertFalse(pref().getBoolean("ICON_BADGE_STATUS", true));
        // TEIJI_TIME holds the spinner position, 2, not a clock time.
        assertEquals(2, pref().getInt("TEIJI_TIME", 0));
        // getWorkInfosByTag returns a future; get() blocks for the list, and its first entry must
        // be CANCELLED.
        List<WorkInfo> badgeWork = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("osiraseTag").get();
        assertEquals(WorkInfo.State.CANCELLED, badgeWork.get(0).getState());

        String id = pref().getString("rnb_id", "");
        // Waits until the saved dialog shows its message, then reads what the server received for
        // this device.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "設定情報を保存しました。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        Map<String, Object> sent = server.getPushSettings().get(id);
        assertEquals("0", sent.get("status"));
        assertEquals("3820200", sent.get("citycode"));
        assertEquals(false, sent.get("teiji_mon"));
        assertEquals(2, ((Number) sent.get("teiji_time")).intValue());
        assertEquals(true, sent.get("push_jc05"));

        // Pressing the dialog's positive button is what starts MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(push).getComponent().getClassName());
    }
}
