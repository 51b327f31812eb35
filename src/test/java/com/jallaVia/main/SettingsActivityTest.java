/*
 * Opens the settings menu from the home screen's settings button and checks that each row starts
 * its screen. It also checks that the point and pedometer rows pass web URLs built from the stored
 * device id and point user name. Further tests check that the chosen home slide decides which tab
 * MainActivity opens on, and that the terms screen loads its page.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings menu (home screen's settings button) and the screens it opens: home slide, terms. */
public class SettingsActivityTest extends ServerTestBase {
    /**
     * Start of the URLs the point and pedometer rows pass in the "url" extra; the query adds uuid
     * from rnb_id and user_name from pointUserName.
     */
    private static final String WEB = "https://ap.broadcaster.example/app/SpAppMng/web/";

    @Test
    public void homeSettingsButtonOpensTheMenuAndEachRowItsScreen() {
        pref().edit().putString("rnb_id", "dev-1").putString("pointUserName", "sample_user").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every activity MainActivity starts on launch, so the next read returns the one
        // the settings button starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.mainSettings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertEquals("4.0.34", ((TextView) settings.findViewById(R.id.version_no)).getText().toString());
        // Rows and screens are paired by index; a new row needs its screen at the same position.
        int[] rows = {R.id.pushBtn, R.id.privateBtn, R.id.homeSlideBtn, R.id.policyBtn, R.id.historyBtn};
        Class<?>[] screens = {SettingsPushActivity.class, SettingsPrivateActivity.class, SettingsHomeSlideActivity.class,
                PolicyActivity.class, NotificationHistoryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // The point row opens a web page, so only its url extra is checked, not a class.
        settings.findViewById(R.id.pointBtn).performClick();
        assertEquals(WEB + "point/mypage.php?uuid=dev-1&user_name=sample_user",
                shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void pedometerRowDropsAPointUserTheServerNoLongerKnows() {
        pref().edit().putString("rnb_id", "dev-1").putString("pointUserName", "left_user").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The stored point user is unknown to the server, so after the check the screen drops
        // pointUserName. settle waits because that answer comes back in the background.
        settings.findViewById(R.id.hosuukeiBtn).performClick();
        Intent hosuu = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebHosuuActivity.class.getName(), hosuu.getComponent().getClassName());
        assertEquals(WEB + "pedometer/pedometer_setting.php?uuid=dev-1&user_name=left_user", hosuu.getStringExtra("url"));
        settle(() -> !pref().contains("pointUserName"));
    }

    @Test
    public void homeSlideChosenIsTheTabHomeOpensOnItsNextLaunch() {
        SettingsHomeSlideActivity slide = Robolectric.buildActivity(SettingsHomeSlideActivity.class).setup().get();
        ((Spinner) slide.findViewById(R.id.settingHomeSlide)).setSelection(1);   // 最新ニュース
        slide.findViewById(R.id.settingHomeSlideOK).performClick();
        // Saving shows a confirmation dialog; after its positive button is pressed the screen
        // finishes, which settle waits for.
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("設定情報を保存しました。", shadowOf(saved).getMessage().toString());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(slide::isFinishing);
        // Row 1 of the slide list is stored as "news".
        assertEquals("news", pref().getString("HOME_SLIDE", ""));

        pref().edit().putString("rnb_id", "dev-1").putBoolean("LAUNCHED_APP", true).commit();   // as Splash marks a fresh launch
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // A fresh launch with HOME_SLIDE "news" opens the pager on TAB_NUM_NEWS.
        assertEquals(main.TAB_NUM_NEWS, main.topPager.getCurrentItem());
    }

    @Test
    public void termsRowShowsTheTermsPage() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // The terms page is the WebView placed as the first child of contents_frame; its shadow
        // gives the last URL loaded.
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) policy.findViewById(R.id.contents_frame)).getChildAt(0);
        assertEquals("https://app.tvstation.example/app/SpAppMng/web/terms_of_service.php", shadowOf(page).getLastLoadedUrl());
    }
}
