/*
 * Robolectric tests of the splash screen's start-up. Each test seeds shared preferences, private
 * files or JSON published on the test server, then builds SplashActivity and checks which screen
 * it starts next, along with what it stored locally or what the inherited server recorded. The
 * helper returningUser sets the two preference flags that move past first-run routing. The helper
 * splashThenNext runs the activity through setup with a chosen launch intent and returns the
 * intent it started. Tests that need a failing network point all HTTP at a throwaway HttpServer
 * and stop it in a finally block.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.LocalServer;

public class SplashActivityTest extends ServerTestBase {
    @Test
    public void firstRunRegistersTheDeviceAndOpensFirstSettings() {
        // Preferences are empty here, so this is a first run; setup() drives the activity through
        // create, start and resume before the started intent is read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(SettingsFirstActivity.class.getName(), next.getComponent().getClassName());
        // Registration must leave the id and key in preferences, and the key the server holds for
        // that id must be the same one.
        String id = pref().getString("rnb_id", "");
        assertFalse(id.isEmpty());
        assertEquals(pref().getString("rnb_key", ""), server.getDevices().get(id).key());
    }

    @Test
    public void returningUserGoesHome() {
        // With both flags set the splash routes to MainActivity; the first test shows that with
        // them unset it goes to SettingsFirstActivity instead.
        pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedSplashImageOfTheDayIsShown() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The image file is named by the key "7", and the splash preferences hold the same key
        // with a "start,end" validity window that spans today, so this image is chosen.
        File image = new File(app.getDir("imageDir", android.content.Context.MODE_PRIVATE), "7.png");
        android.graphics.Bitmap.createBitmap(30, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        app.getSharedPreferences("com.jallaVia.util.splashprefs", android.content.Context.MODE_PRIVATE).edit()
                .putString("7", "2000-01-01 00:00:00,2099-12-31 23:59:59").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.widget.ImageView view = splash.findViewById(R.id.splashView);
        // A height of 40 matches the 30×40 bitmap written above, which shows the stored file was
        // loaded rather than some other drawable.
        assertEquals(40, view.getDrawable().getIntrinsicHeight());
    }

    private static void returningUser() {
        pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true).commit();
    }

    /**
     * Passing the launch intent lets a test supply deep-link data or push extras.
     */
    private static Intent splashThenNext(Intent intent) {
        return nextStarted(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    @Test
    public void requiredVersionAboveOursShowsTheForcedUpdate() throws Exception {
        // The required version 137 is above the app's own version, which the upgrade test shows as
        // 136, so the forced-update dialog must appear.
        publish("json2/version_info_android.json",
                "{\"required_version\": 137, \"update_url\": \"market://details?id=com.jallaVia.main\", \"title\": \"更新\", \"message\": \"更新してください\", \"btn_text\": \"更新する\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog only appears after the version file has been fetched, so the test waits for
        // it.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新してください", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button's click handler posted before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.jallaVia.main", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
        // No device is registered, so the forced update halts start-up before registration.
        assertTrue(server.getDevices().isEmpty());
    }

    @Test
    public void startUpKeepsTheCitiesHomeTabAndTokenAndOpensTheLiveVideo() throws Exception {
        // "is_live": 1 is what makes the started intent carry isYouTubeLive = true.
        publish("json2/TopPageYouTube3.json", "{\"is_live\": 1}");
        returningUser();
        Intent next = splashThenNext(new Intent());
        assertTrue(next.getBooleanExtra("isYouTubeLive", false));
        List<String[]> cities = Globals.getGlobals().getModel().getWeatherCityList();
        assertEquals(5, cities.size()); // only Ehime's (38...), the last character of each name dropped
        assertEquals("3820100", cities.get(0)[0]);
        assertEquals("松山", cities.get(0)[1]);
        // Start-up also stores the home tab title and a push token, and it takes the default
        // weather area from the first city, 3820100.
        assertEquals("おでかけ", pref().getString("NozoponTitle", ""));
        assertFalse(pref().getString("PUSH_TOKEN", "").isEmpty());
        assertEquals("3820100", pref().getString("WEATHER", ""));
    }

    @Test
    public void changedAppVersionIsSentAsDeviceUpdateThenPolicyConsentIsAsked() {
        // This first run registers the device; the preference edit below then makes it look like
        // an upgrade from version 130 with first settings already done.
        splashThenNext(new Intent());
        String id = pref().getString("rnb_id", "");
        pref().edit().putInt("APP_VERSION", 130).putBoolean("FIRST_SETTING", false).commit();
        // A changed APP_VERSION (130 → 136) routes to the policy consent screen, sends the new
        // version to the server, and stores 136 so the next start does not repeat this.
        assertEquals(WebPolicyUpdateActivity.class.getName(), splashThenNext(new Intent()).getComponent().getClassName());
        assertEquals("136", server.getDevices().get(id).appVersion());
        assertEquals(136, pref().getInt("APP_VERSION", 0));
    }

    @Test
    public void registrationAnswered404GoesOnToTheNextScreen() throws Exception {
        // Port 0 takes any free port, and every path is answered with a 404.
        HttpServer gone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gone.createContext("/", ex -> {
            byte[] body = "404 Not Found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        gone.start();
        try {
            // After redirection the registration request gets the 404, yet start-up still moves on
            // to first settings.
            LocalServer.redirectAllHttpTo(gone.getAddress().getPort());
            assertEquals(SettingsFirstActivity.class.getName(), splashThenNext(new Intent()).getComponent().getClassName());
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails.
            gone.stop(0);
        }
    }

    @Test
    public void legacySettingsAreMigratedAndTheirTokenUploaded() throws Exception {
        // The device is already registered, with the current app and OS versions, so neither the
        // update nor the registration path is taken; FIRST_SETTING is left unset for the migration
        // to fill.
        pref().edit().putBoolean("HAS_LOG_AGREEMENT", true).putString("rnb_id", "legacy-1").putString("rnb_key", "k")
                .putInt("APP_VERSION", 136).putString("OS_VERSION", Build.VERSION.RELEASE).commit();
        String longTown = "一番町四丁目".repeat(60);  // the file passes 1,000 bytes
        // Mode 0 is MODE_PRIVATE; the JSON written here is the legacy settings file that start-up
        // reads and migrates into preferences.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("settingData.txt", 0)) {
            out.write(("{\"token\": \"old-token\", \"firstStart\": false, \"cityCode\": \"999999\", "
                    + "\"weatherArea\": \"3820200\", \"name\": \"愛媛 太郎\", \"addrTown\": \"" + longTown + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        Intent next = splashThenNext(new Intent());
        assertEquals(SettingsPushActivity.class.getName(), next.getComponent().getClassName()); // WARNING 999999
        // The unknown city code also sets the settingWarningCity extra on the intent.
        assertTrue(next.getBooleanExtra("settingWarningCity", false));
        // The legacy "firstStart": false becomes FIRST_SETTING false, and weatherArea, name and
        // the long addrTown each land in their own preference.
        assertFalse(pref().getBoolean("FIRST_SETTING", true));
        assertEquals("3820200", pref().getString("WEATHER", ""));
        assertEquals("愛媛 太郎", pref().getString("FULL_NAME", ""));
        assertEquals(longTown, pref().getString("TOWN", ""));
        assertFalse(pref().getBoolean("USE_GLOBALS", true));
        // The old token and city code are uploaded under the legacy device id.
        Map<String, Object> sent = server.getPushSettings().get("legacy-1");
        assertEquals("old-token", sent.get("token"));
        assertEquals("999999", sent.get("citycode"));
    }

    @Test
    public void deepLinksDynamicLinksAndPushTapsBecomeTargets() {
        returningUser();
        // A custom-scheme prize link becomes the prize input target, and its prize_id becomes
        // targetUrl.
        Intent next = splashThenNext(new Intent(Intent.ACTION_VIEW, Uri.parse("rnbappli://prize?prize_id=301")));
        assertEquals("in-app://prize_input/", next.getStringExtra("target"));
        assertEquals("301", next.getStringExtra("targetUrl"));

        // For a quiz link the last path segment is appended to the target, and targetUrl stays
        // unset.
        next = splashThenNext(new Intent(Intent.ACTION_VIEW, Uri.parse("https://rnb.quiz/master_1_spot_2")));
        assertEquals("in-app://stamp_pass_quiz/master_1_spot_2", next.getStringExtra("target"));
        assertNull(next.getStringExtra("targetUrl"));

        // Locale.US keeps the date digits ASCII; a send_date of today, together with
        // use_push_point "1", is the push case that earns a point.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        next = splashThenNext(new Intent().putExtra("target", "coupon").putExtra("pish_id", "880")
                .putExtra("use_push_point", "1").putExtra("send_date", today));
        assertEquals("coupon", next.getStringExtra("target"));
        // The point is posted in the background, so the test waits for exactly one entry: type 16
        // with the push id as kId.
        settle(() -> server.getPointHistory().size() == 1);
        assertEquals("16", server.getPointHistory().get(0).type());
        assertEquals("880", server.getPointHistory().get(0).kId());
    }
}
