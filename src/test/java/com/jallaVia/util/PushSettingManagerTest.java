/*
 * Checks that PushSettingManager.getPushJson builds its JSON from SpAppPref's preferences, mapping
 * PUSH_TOKEN, rnb_id, WARNING and TEIJI_SUN onto token, user_id, citycode and teiji_sun.
 */
package com.jallaVia.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.jallaVia.main.SpAppPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Needs only Robolectric's runner for real SharedPreferences, not the test server base the other
 * tests extend.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingManagerTest {
    @Test
    public void pushJsonIsMadeFromTheAppsPrefs() throws Exception {
        SharedPreferences pref = SpAppPref.getPref(RuntimeEnvironment.getApplication());
        pref.edit().putString("PUSH_TOKEN", "tok1").putString("rnb_id", "u9").putString("WARNING", "3820200")
                .putBoolean("TEIJI_SUN", false).commit();
        JSONObject json = PushSettingManager.getPushJson(pref);
        assertEquals("tok1", json.getString("token"));
        assertEquals("u9", json.getString("user_id"));
        assertEquals("3820200", json.getString("citycode"));
        assertEquals(false, json.getBoolean("teiji_sun"));
    }
}
