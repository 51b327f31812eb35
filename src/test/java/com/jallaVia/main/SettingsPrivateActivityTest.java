/*
 * Opens the profile screen on stored prefs and checks that each field shows the stored value. It
 * then edits the name, city and weather area and presses OK. It checks that the edits and the
 * untouched fields are written back, GetWeatherDate is removed and first setup is marked done. The
 * new city must also be recorded for analytics.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsPrivateActivityTest extends ServerTestBase {
    @Test
    public void profileIsShownFromThePrefsAndSavedBack() {
        pref().edit().putString("FULL_NAME", "山田花子").putString("PREF_CODE", "38").putString("CITY_CODE", "3820300")
                .putString("CITY_NAME", "宇和島市").putString("SEX", "1").putString("CONSTELLATION_CODE", "05")
                .putString("BIRTHDATE", "19850307").putString("WEATHER", "3820200").putString("GetWeatherDate", "20240101").commit();
        SettingsPrivateActivity screen = Robolectric.buildActivity(SettingsPrivateActivity.class).setup().get();
        Spinner weather = screen.findViewById(R.id.settingWeatherArea);
        Spinner city = screen.findViewById(R.id.settingAddrCitySp);
        // The weather list comes from the server, so the test waits for its adapter before it
        // reads or changes either spinner.
        settle(() -> weather.getAdapter() != null);

        EditText name = screen.findViewById(R.id.settingNameEdit);
        assertEquals("山田花子", name.getText().toString());
        // BIRTHDATE 19850307 is shown as 1985年3月7日, without leading zeros.
        assertEquals("1985年3月7日", ((EditText) screen.findViewById(R.id.birthDateEdit)).getText().toString());
        assertEquals("愛媛県", ((KeyValuePair) ((Spinner) screen.findViewById(R.id.settingAddrPrefSp)).getSelectedItem()).getValue());
        assertEquals("3820300", ((KeyValuePair) city.getSelectedItem()).getKey());
        assertEquals("3820200", ((KeyValuePair) weather.getSelectedItem()).getKey());
        // SEX "1" is shown at position 2, and CONSTELLATION_CODE "05" at position 5.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.settingSexSp)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) screen.findViewById(R.id.settingConstellation)).getSelectedItemPosition());

        name.setText("佐藤花子");
        city.setSelection(4);      // 新居浜市
        weather.setSelection(0);   // 松山市
        screen.findViewById(R.id.settingPrivateOK).performClick();

        assertEquals("設定情報を保存しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("佐藤花子", pref().getString("FULL_NAME", ""));
        assertEquals("38", pref().getString("PREF_CODE", ""));
        assertEquals("愛媛県", pref().getString("PREF_NAME", ""));
        // City row 4 saves 3820500 with its name; weather row 0 saves 3820100.
        assertEquals("3820500", pref().getString("CITY_CODE", ""));
        assertEquals("新居浜市", pref().getString("CITY_NAME", ""));
        assertEquals("3820100", pref().getString("WEATHER", ""));
        assertEquals("1", pref().getString("SEX", ""));
        assertEquals("05", pref().getString("CONSTELLATION_CODE", ""));
        assertEquals("19850307", pref().getString("BIRTHDATE", ""));
        // GetWeatherDate was set before the screen opened, so its absence shows that OK removed
        // it.
        assertFalse(pref().contains("GetWeatherDate"));
        assertFalse(pref().getBoolean("FIRST_SETTING", true));
        assertTrue(FirebaseAnalytics.RECORDED.contains("userProperty rnb_city=新居浜市"));
    }
}
