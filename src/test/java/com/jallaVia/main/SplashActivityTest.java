package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends ServerTestBase {
    @Test
    public void firstRunRegistersTheDeviceAndOpensFirstSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(SettingsFirstActivity.class.getName(), next.getComponent().getClassName());
        String id = pref().getString("rnb_id", "");
        assertFalse(id.isEmpty());
        assertEquals(pref().getString("rnb_key", ""), server.getDevices().get(id).key());
    }

    @Test
    public void returningUserGoesHome() {
        pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
