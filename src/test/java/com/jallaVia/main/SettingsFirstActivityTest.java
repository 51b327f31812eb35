/*
 * Runs the first launch from SplashActivity to the setup screen and fills both pages of that
 * screen. It then checks that OK stores the profile and push choices in the prefs and records the
 * city as an analytics user property. It also checks that the push settings reach the local server
 * and that MainActivity opens. A second test checks that OK refuses to save without agreement to
 * the terms or with a malformed mail address.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class SettingsFirstActivityTest extends ServerTestBase {

    /** Splash's first run, up to the setup screen with its lists loaded. */
    private SettingsFirstActivity openFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With empty prefs, Splash starts the setup screen; nextStarted waits for that intent.
        SettingsFirstActivity first = Robolectric.buildActivity(SettingsFirstActivity.class, nextStarted(splash)).setup().get();
        Spinner warning = first.findViewById(R.id.settingFirstCity);
        // The warning city list is filled from the server. Waiting for a non-empty adapter keeps
        // setSelection(4) below from landing on an empty spinner.
        settle(() -> warning.getAdapter() != null && warning.getAdapter().getCount() > 0);
        return first;
    }

    @Test
    public void okSavesTheChoicesUploadsThePushSettingsAndOpensHome() {
        SettingsFirstActivity first = openFromSplash();
        ((EditText) first.findViewById(R.id.settingFirstNameEdit)).setText("山田花子");
        ((Spinner) first.findViewById(R.id.settingFirstAddrCitySp)).setSelection(2);      // 今治市
        ((Spinner) first.findViewById(R.id.settingFirstSexSp)).setSelection(2);           // 女性
        ((Spinner) first.findViewById(R.id.firstSettingConstellation)).setSelection(3);
        ((Spinner) first.findViewById(R.id.settingFirstWeatherArea)).setSelection(1);
        // The birth date field opens a DatePickerDialog. Its month is zero-based, so
        // updateDate(1990, 2, 5) is stored as 19900305.
        first.findViewById(R.id.settingFirstBirthDateEdit).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This button moves to the second page, which holds the warning city, the push categories
        // and the terms box.
        first.findViewById(R.id.settingFirstPushNext).performClick();
        ((Spinner) first.findViewById(R.id.settingFirstCity)).setSelection(4);            // 西条市
        ((CheckBox) first.findViewById(R.id.setting_push_jc03)).setChecked(true);
        ((CheckBox) first.findViewById(R.id.termsCheck)).setChecked(true);
        first.findViewById(R.id.settingFirstPushOK).performClick();

        Intent next = nextStarted(first);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // The default is true, so reading false shows OK wrote the flag.
        assertFalse(pref().getBoolean("FIRST_SETTING", true));
        assertTrue(pref().getBoolean("HAS_LOG_AGREEMENT", false));
        assertEquals("山田花子", pref().getString("FULL_NAME", ""));
        // Address city row 2 saves "38" as the prefecture, with city code 3820200 and the name
        // 今治市.
        assertEquals("38", pref().getString("PREF_CODE", ""));
        assertEquals("3820200", pref().getString("CITY_CODE", ""));
        assertEquals("今治市", pref().getString("CITY_NAME", ""));
        // Row 2 of the sex list (女性) is stored as "1".
        assertEquals("1", pref().getString("SEX", ""));
        // Constellation row 3 is stored with two digits, "03".
        assertEquals("03", pref().getString("CONSTELLATION_CODE", ""));
        assertEquals("19900305", pref().getString("BIRTHDATE", ""));
        assertEquals("3820200", pref().getString("WEATHER", ""));
        assertEquals("3820600", pref().getString("WARNING", ""));
        // RECORDED holds the analytics calls as strings; the city name set above must appear as a
        // user property.
        assertTrue(FirebaseAnalytics.RECORDED.contains("userProperty rnb_city=今治市"));

        // rnb_id is created during this run, so it is read from the prefs rather than set by the
        // test.
        String id = pref().getString("rnb_id", "");
        settle(() -> server.getPushSettings().containsKey(id));
        Map<String, Object> sent = server.getPushSettings().get(id);
        assertEquals("1", sent.get("status"));
        assertEquals("3820600", sent.get("citycode"));
        // push_jc03 is sent as true because its box was checked; push_jc04 stayed unchecked and is
        // sent as false.
        assertEquals(true, sent.get("push_jc03"));
        assertEquals(false, sent.get("push_jc04"));
    }

    @Test
    public void okAsksForTheTermsAndAValidMailBeforeSaving() {
        SettingsFirstActivity first = openFromSplash();
        // Pressing OK with nothing filled in stops first at the terms check.
        first.findViewById(R.id.settingFirstPushOK).performClick();
        assertEquals("利用規約に同意してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((CheckBox) first.findViewById(R.id.termsCheck)).setChecked(true);
        ((EditText) first.findViewById(R.id.settingFirstMailEdit)).setText("not-a-mail");
        // With the terms agreed, a mail value in the wrong form shows mail_error. FIRST_SETTING
        // stays true and the screen stays open, so nothing was saved.
        first.findViewById(R.id.settingFirstPushOK).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.getString(R.string.mail_error), shadowOf(shown).getMessage().toString());
        assertTrue(pref().getBoolean("FIRST_SETTING", true));
        assertFalse(first.isFinishing());
    }
}
