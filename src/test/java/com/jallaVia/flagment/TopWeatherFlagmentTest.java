/*
 * Starts the home screen on its weather tab against the local server and checks the forecast card,
 * its warning and alarm styling, and the detail screen it opens. Each test builds MainActivity
 * through home(), then waits for today's text before reading views. The screen qualifiers pick the
 * layout checked at the end of each test. weatherRequests counts forecast downloads per city code,
 * which the tests use to check that returning to the tab does not download again and that a new
 * area is fetched once.
 */
package com.jallaVia.flagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.main.MainActivity;
import com.jallaVia.main.R;
import com.jallaVia.main.ServerTestBase;
import com.jallaVia.main.WebWeatherActivity;
import com.jallaVia.util.RoundedBackgroundSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The weather tab, the one the home screen opens on. */
public class TopWeatherFlagmentTest extends ServerTestBase {

    /**
     * The preferences are committed before buildActivity, so they are in place when the activity
     * starts; window focus is then given as on a device.
     */
    private MainActivity home() {
        pref().edit().putString("rnb_id", "dev1").putBoolean("hasSettingHome", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    /**
     * Counts requests whose path ends with /api/weather/<code>.json, e.g. code 3820100 matches
     * /api/weather/3820100.json.
     */
    private long weatherRequests(String code) {
        return server.getRequests().stream().filter(r -> r.path().endsWith("/api/weather/" + code + ".json")).count();
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp") // a tablet (not a tall screen)
    public void forecastFillsTheCardAndThePanelsOpenTheDetail() {
        MainActivity home = home();
        TextView today = home.findViewById(R.id.todayWeatherText);
        // The forecast text arrives after the download, so the card is read after settle.
        settle(() -> today.getText().length() > 0);
        assertEquals("晴れ", today.getText().toString());
        assertEquals("[+1]", ((TextView) home.findViewById(R.id.todayWeatherMaxDiffText)).getText().toString());
        assertEquals("30%", ((TextView) home.findViewById(R.id.tomorrowWeatherRain)).getText().toString());
        assertEquals("12時", ((TextView) home.findViewById(R.id.pTime3)).getText().toString());
        assertEquals(R.drawable.weather_101, shadowOf(((ImageView) home.findViewById(R.id.pWeather3)).getDrawable()).getCreatedFromResId());
        // warning only: the warning card, one rounded span per word
        ViewGroup labels = home.findViewById(R.id.warningLabelParent);
        // Waits for exactly one visible label before its spans are read.
        settle(() -> labels.getChildCount() == 1 && labels.getChildAt(0).getVisibility() == View.VISIBLE);
        Spanned label = (Spanned) ((TextView) labels.getChildAt(0)).getText();
        // Each warning word is followed by a space and carries its own span, so two words give two
        // RoundedBackgroundSpan.
        assertEquals("乾燥 強風 ", label.toString());
        assertEquals(2, label.getSpans(0, label.length(), RoundedBackgroundSpan.class).length);
        assertEquals(R.drawable.corner_radius_weather_warning, shadowOf(home.findViewById(R.id.homeWeather).getBackground()).getCreatedFromResId());
        // a tablet gets setMaximumDisp: tomorrow is shown
        assertEquals(View.VISIBLE, home.findViewById(R.id.tomorrowWeatherParent).getVisibility());

        home.findViewById(R.id.todayWeatherParent).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(WebWeatherActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("/web/weather_detail.php?citycode=3820100"));
        // isToday is a string: "1" for the today panel, "0" for tomorrow.
        assertEquals("1", detail.getStringExtra("isToday"));
        assertEquals("天気詳細", detail.getStringExtra("title"));
        home.findViewById(R.id.tomorrowWeatherParent).performClick();
        assertEquals("0", shadowOf(home).getNextStartedActivity().getStringExtra("isToday"));

        // back on the tab within a minute: no new download
        ViewPager pager = home.findViewById(R.id.mainPager);
        // Moving to page 3 and back to 2, idling the main looper after each, shows the tab again;
        // the count stays at the single first download.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, weatherRequests("3820100"));
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void anAreaChosenIsSavedAndItsForecastLoaded() {
        MainActivity home = home();
        TextView today = home.findViewById(R.id.todayWeatherText);
        settle(() -> today.getText().length() > 0);
        // the city list holds the prefecture's codes only, each name without its last character
        Spinner areas = home.findViewById(R.id.fragmentWeatherArea);
        // Five items: the prefecture's city codes only.
        assertEquals(5, areas.getCount());
        KeyValuePair second = (KeyValuePair) areas.getItemAtPosition(1);
        assertEquals("3820200", second.getKey());
        assertEquals("今治", second.getValue());

        // the framework's own selection event, as on a device (Robolectric's shortcut would call the listener twice)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is set only around this call and cleared in finally, so it cannot leak into
        // later tests even if setSelection throws.
        try {
            areas.setSelection(1);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        settle(() -> "雨".contentEquals(today.getText()));
        // The chosen code is saved under WEATHER, and exactly one forecast is requested for it.
        assertEquals("3820200", pref().getString("WEATHER", ""));
        assertEquals(1, weatherRequests("3820200"));
        // an alarm: the alarm card with white text
        assertEquals(R.drawable.corner_radius_weather_alarm, shadowOf(home.findViewById(R.id.homeWeather).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.alarmBgImage).getVisibility());
        // The alarm card turns today's text white.
        assertEquals(home.getColor(R.color.white), today.getCurrentTextColor());
        // a small screen gets setMinimumDisp: no pinpoint row
        assertEquals(View.GONE, home.findViewById(R.id.pinpointWeatherParent).getVisibility());
    }
}
