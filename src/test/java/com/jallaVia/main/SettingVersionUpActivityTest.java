/*
 * Walks the version-up wizard to its last page and presses OK. It checks that the push status and
 * warning city are saved to the prefs and that the opened app version is recorded. It also checks
 * that the settings reach the local server and that MainActivity is started while the wizard
 * finishes.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Nothing in the app starts this screen (README, Left out), so it is started directly. */
public class SettingVersionUpActivityTest extends ServerTestBase {
    @Test
    public void okSavesThePushStatusShownAndGoesHome() {
        pref().edit().putString("rnb_id", "dev-1").putString("PUSH_TOKEN", "tok-1").putString("PUSH_STATUS", "1").commit();
        SettingVersionUpActivity wizard = Robolectric.buildActivity(SettingVersionUpActivity.class).setup().get();
        Spinner weather = wizard.findViewById(R.id.setting_weather_area_sp);
        Spinner warning = wizard.findViewById(R.id.setting_push_city_sp);
        // Both spinners are filled from the server in the background; selecting before their
        // adapters exist would have nothing to pick.
        settle(() -> weather.getAdapter() != null && warning.getAdapter() != null);
        // The three next buttons take the wizard to its fourth page, which holds the push status
        // spinner and the OK button.
        for (int next : new int[] {R.id.version_up_next1, R.id.version_up_next2, R.id.version_up_next3})
            wizard.findViewById(next).performClick();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.version_up_4).getVisibility());
        ((Spinner) wizard.findViewById(R.id.setting_push_status_sp)).setSelection(0);   // 受信しない
        warning.setSelection(1);                                                        // 今治市
        wizard.findViewById(R.id.setting_ok_btn).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        assertEquals("0", pref().getString("PUSH_STATUS", ""));
        assertEquals("3820200", pref().getString("WARNING", ""));
        assertEquals(136, pref().getInt("OPENED_APP_VERSION", -1));
        // The upload runs in the background, so the test waits until the server holds a record for
        // dev-1 before reading it.
        settle(() -> server.getPushSettings().containsKey("dev-1"));
        Map<String, Object> sent = server.getPushSettings().get("dev-1");
        assertEquals("0", sent.get("status"));
        assertEquals("3820200", sent.get("citycode"));
    }
}
