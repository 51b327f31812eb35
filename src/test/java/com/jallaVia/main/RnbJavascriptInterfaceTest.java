/*
 * Drives the JavaScript bridge that the point web page sees as "rnbapp". The bridge is the one
 * registered on WebPointActivity's WebView, reached through MainActivity's point button. One test
 * checks that saving a different point user clears earlier step rows and that removing the user
 * turns the step-sensor flag off. The other checks the JSON strings each page form builds from the
 * stored profile.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jallaVia.util.EnpDb;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** window.rnbapp as the point pages call it (the coupon reminder is tested with the local push). */
public class RnbJavascriptInterfaceTest extends ServerTestBase {

    /**
     * Clicks the point button and waits through nextStarted for the intent MainActivity fires. It
     * then builds WebPointActivity from that intent and takes the object registered under "rnbapp"
     * from its WebView's shadow.
     */
    private RnbJavascriptInterface homePointPageBridge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainPointButton).performClick();
        WebPointActivity point = Robolectric.buildActivity(WebPointActivity.class, nextStarted(main)).setup().get();
        return (RnbJavascriptInterface) shadowOf((WebView) point.findViewById(R.id.webView)).getJavascriptInterface("rnbapp");
    }

    @Test
    public void loginOfAnotherUserClearsOldStepsAndLogoutStopsThePedometer() {
        pref().edit().putString("rnb_id", "u1").putString("pointUserName", "old").commit();
        RnbJavascriptInterface rnbapp = homePointPageBridge();
        // initDB has to run before mDb is read; ServerTestBase clears the helper singleton before
        // each test, so these rows go into a fresh database.
        Globals.getGlobals().getModel().initDB();
        EnpDb db = Globals.getGlobals().getModel().mDb;
        // One row three days back and one for now, so the later count of 2 shows both rows survive
        // a save of the same user name.
        db.insertAllStep(System.currentTimeMillis() - 3 * 86400000L, 120);
        db.insertAllStep(System.currentTimeMillis(), 30);

        rnbapp.savePointUser("old");
        assertEquals(2, db.selectAllAllStep().size());
        // Saving a name different from the stored "old" leaves only 1 of the 2 step rows.
        rnbapp.savePointUser("hanako");
        assertEquals("hanako", pref().getString("pointUserName", ""));
        assertEquals(1, db.selectAllAllStep().size());

        // The flag is set true first, and the read below uses true as its default, so a false
        // result shows removePointUser wrote false.
        pref().edit().putBoolean("sp.stepsensor.user.available", true).commit();
        rnbapp.removePointUser();
        assertFalse(pref().contains("pointUserName"));
        assertFalse(pref().getBoolean("sp.stepsensor.user.available", true));
    }

    @Test
    public void pagesReadTheProfileInTheirOwnForms() throws Exception {
        pref().edit().putString("rnb_id", "u1").putString("rnb_key", "k1").putString("pointUserName", "hanako")
                .putString("SEX", "1").putString("BIRTHDATE", "19800305").putString("CITY_CODE", "3820100")
                .putString("CITY_NAME", "松山市").commit();
        RnbJavascriptInterface rnbapp = homePointPageBridge();
        assertEquals("u1", rnbapp.getRnbId());
        // Setting and then reading the key shows setRnbKey stores what getRnbKey returns.
        rnbapp.setRnbKey("k2");
        assertEquals("k2", rnbapp.getRnbKey());

        JSONObject form = new JSONObject(rnbapp.setFormDataJson());
        // SEX "1" in the prefs is sent to the page as "2", so the form uses its own coding.
        assertEquals("2", form.getString("sex"));
        assertEquals("松山市", form.getString("commoncityname"));
        JSONObject user = new JSONObject(rnbapp.setUserDataJson());
        // BIRTHDATE 19800305 gives month "3" and day "5", without leading zeros.
        assertEquals("3", user.getString("birthdate_m"));
        assertEquals("5", user.getString("birthdate_d"));
        // The age depends on today's date, so it is read back rather than fixed. The question form
        // sends the decade as age / 10 (44 gives "4") and the full age as q_age.
        int age = Integer.parseInt(user.getString("age"));
        JSONObject question = new JSONObject(rnbapp.setQuestionFormDataJson());
        assertEquals(String.valueOf(age / 10), question.getString("age"));
        assertEquals(String.valueOf(age), question.getString("q_age"));
        JSONObject coupon = new JSONObject(rnbapp.setCouponFormDataJson());
        assertEquals("3820100", coupon.getString("citycode"));
        assertEquals("19800305", coupon.getString("birthday"));
        assertEquals("hanako", new JSONObject(rnbapp.setUserIdJson()).getString("user_name"));
        // With no tap data the bridge returns a single pair of empty strings.
        assertEquals("{\"\":\"\"}", rnbapp.setTapDataJson());

        // Only the second argument is checked; it is what lands in SR_SPOT_ID.
        rnbapp.getSpotId("7", "11");
        assertEquals("11", pref().getString("SR_SPOT_ID", ""));
        // the ad and oshi calls act only on the screens that allow them
        rnbapp.preparePangleAd();
        rnbapp.showAdMob();
        rnbapp.stopOshi();
    }
}
