/*
 * Tests the home screen MainActivity against the fake server: the top pager's starting tab, the
 * news ticker in the flipper with its thumbnail cache, menu buttons, targets and ticker links that
 * open other screens, side ads, badge, point button, the home-choice dialog and the daily splash
 * image. Each test starts home through start(), which stores a user id if none is set and keeps
 * the controller so pause and resume can be replayed. An opened screen is checked through the next
 * started intent: its component class and url extra, or its data string when the link leaves the
 * app.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaVia.util.MySplashUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivityTest extends ServerTestBase {
    /**
     * Replaced by each start() call and used afterwards to pause and resume that same activity.
     */
    private ActivityController<MainActivity> controller;

    /** Starts home as the app does: created, resumed, then the first window focus. */
    private MainActivity start(Intent intent) {
        // dev-1 is written only when no rnb_id is stored, which is why expected URLs carry
        // uuid=dev-1.
        if (pref().getString("rnb_id", "").isEmpty()) pref().edit().putString("rnb_id", "dev-1").commit();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Builds the intent MainActivity reads target and targetUrl from; a null url puts a null
     * extra.
     */
    private static Intent target(String target, String url) {
        return new Intent().putExtra("target", target).putExtra("targetUrl", url);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a tall screen: the first focus also takes setMaximumDisp
    public void startingTabFollowsLiveVideoHomeSlideAndLastTab() {
        // LAUNCHED_APP true with HOME_SLIDE news is expected to start on tab 3 and clear the flag.
        pref().edit().putBoolean("LAUNCHED_APP", true).putString("HOME_SLIDE", "news").commit();
        MainActivity main = start(new Intent());
        assertEquals(3, main.topPager.getCurrentItem());
        assertFalse(pref().getBoolean("LAUNCHED_APP", true));
        // a dummy page at the end settles onto its real twin
        main.topPager.setCurrentItem(10, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.topPager.getCurrentItem());

        pref().edit().putInt("LAST_DISP_SLIDE", 0).commit(); // back from elsewhere on the left dummy: game
        // With LAST_DISP_SLIDE 0 the start lands on 8, while the isYouTubeLive extra starts on 5
        // instead.
        assertEquals(8, start(new Intent()).topPager.getCurrentItem());
        assertEquals(5, start(new Intent().putExtra("isYouTubeLive", true)).topPager.getCurrentItem());
    }

    @Test
    public void tickerShowsMessagesCachesThumbnailsFlipsAndOpensLinks() {
        MainActivity main = start(new Intent());
        finishBackgroundWork(); // the first fetch and its thumbnails (shown and cached when the window had focus first)
        // The first fetch is expected to fill the flipper with three messages.
        assertEquals(3, main.flipperView.getChildCount());
        // back after ten minutes, with the window focused: the ticker is fetched again and its thumbnails cached
        pref().edit().putLong("GetTelopDate", System.currentTimeMillis() - 11 * 60 * 1000).commit();
        // Pausing and resuming the kept controller replays a return to the screen without building
        // a new activity.
        controller.pause().resume();
        finishBackgroundWork();
        assertEquals("今日の夕方ワイドは地元の秋祭りを特集します",
                ((TextView) main.flipperView.getChildAt(0).findViewById(R.id.homeTelopText)).getText().toString());
        // The ThumbData preferences hold the thumbnail cache as JSON under ThumbJSON.
        assertTrue(main.getSharedPreferences("ThumbData", 0).getString("ThumbJSON", "").contains("info1.png"));
        assertNotNull(((ImageView) main.flipperView.getChildAt(0).findViewById(R.id.homeTelopThumb)).getDrawable());

        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 300 to 150 within 50 ms moves the flipper from child 0 to child
        // 1; moveTelopFromAd with before then steps it back to 0.
        main.flipperView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        main.flipperView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 10, 0));
        assertEquals(1, main.flipperView.getDisplayedChild());
        main.moveTelopFromAd("before");
        assertEquals(0, main.flipperView.getDisplayedChild());

        // A click on the flipper opens the shown message's link outside the app as ACTION_VIEW.
        main.flipperView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.broadcaster.example/tv/evening/", next.getDataString());
    }

    @Test
    public void aThumbnailThatIsNoImageIsLeftOutAndTheOthersCached() throws Exception {
        // info2.png is served as plain text, so it cannot decode; the cache is expected to keep
        // info1.png and drop info2.png.
        publish("thumb/info_msg/info2.png", "not an image");
        MainActivity main = start(new Intent());
        finishBackgroundWork();
        pref().edit().putLong("GetTelopDate", System.currentTimeMillis() - 11 * 60 * 1000).commit();
        controller.pause().resume();
        finishBackgroundWork();
        String cache = main.getSharedPreferences("ThumbData", 0).getString("ThumbJSON", "");
        assertTrue(cache.contains("info1.png"));
        assertFalse(cache.contains("info2.png"));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        // The user name is stored so URLs that take user_name carry sample_user.
        pref().edit().putString("pointUserName", "sample_user").commit();
        MainActivity main = start(new Intent());
        String web = "https://app.broadcaster.example/app/SpAppMng/";
        // Each row holds the tab button to press first, the menu button, the expected activity
        // class or null for a link that leaves the app, and the expected url extra or data string.
        Object[][] rows = {
                {R.id.home_btn_viewing, R.id.programBtn, TvProgramActivity.class, null},
                {R.id.home_btn_viewing, R.id.athMeshiBtn, WatchWebActivity.class, web + "redirectAthMeshi.php"},
                {R.id.home_btn_viewing, R.id.podcastBtn, WatchWebActivity.class, "https://www.broadcaster.example/radio/podcast/"},
                {R.id.home_btn_viewing, R.id.radikoBtn, null, "https://radiko.jp/mobile"},
                {R.id.home_btn_viewing, R.id.mikyanBtn, null, "https://www.youtube.com/playlist?list=PLb4A_Cpo1spba6QemZQ5vh1gXZZUUt8TU"},
                {R.id.home_btn_send, R.id.movieBtn, MovieActivity.class, null},
                {R.id.home_btn_send, R.id.msgBtn, MessageActivity.class, null},
                {R.id.home_btn_send, R.id.subscriptionBtn, SubscriptionListActivity.class, null},
                {R.id.home_btn_send, R.id.enqueteBtn, WebChoiceActivity.class, web + "web/enquete_list.php"},
                {R.id.home_btn_know, R.id.newsBtn, WebNewsActivity.class, null},
                {R.id.home_btn_know, R.id.eventBtn, EventActivity.class, null},
                {R.id.home_btn_know, R.id.trafficBtn, TrafficInfoActivity.class, null},
                {R.id.home_btn_know, R.id.jCodeBtn, WebViewActivity.class, web + "web/suspicious_info.php"},
                {R.id.home_btn_know, R.id.snsBtn, SnsActivity.class, null},
                {R.id.home_btn_know, R.id.bosaiBtn, null, "http://ehime.force.com"},
                {R.id.home_btn_play, R.id.horoscopeBtn, HoroscopeActivity.class, null},
                {R.id.home_btn_play, R.id.couponBtn, CouponActivity.class, null},
                {R.id.home_btn_play, R.id.bottomMapBtn, WebViewActivity.class, web + "web/shop_map/map.php"},
                {R.id.home_btn_play, R.id.bottomGachaBtn, WebGachaActivity.class, web + "web/gacha/gacha_top.php?uuid=dev-1&user_name=sample_user"},
                {R.id.home_btn_play, R.id.bottomGameBtn, WebViewActivity.class, web + "feature/games/"},
                {R.id.home_btn_play, R.id.witshopBtn, null, "http://goods-shop.example/?utm_campaign=app_witshop&utm_source=app_bottom&utm_medium=app"},
                {R.id.mainSettings, R.id.mainSettings, SettingsActivity.class, null},
        };
        // The tab button is pressed before each menu button so its menu is shown; the button's
        // resource name labels any failing assertion.
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            main.findViewById((Integer) row[1]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            String what = main.getResources().getResourceEntryName((Integer) row[1]);
            // A null class marks an outside link, checked by the intent's data string instead of
            // its component.
            if (row[2] == null) {
                assertEquals(what, row[3], next.getDataString());
            } else {
                assertEquals(what, ((Class<?>) row[2]).getName(), next.getComponent().getClassName());
                assertEquals(what, row[3], next.getStringExtra("url"));
            }
        }
        // The photo button starts its screen with photo_flag true and shows leftLayout at once,
        // which is gone again after one second of looper time.
        main.findViewById(R.id.home_btn_send).performClick();
        main.findViewById(R.id.photoBtn).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("photo_flag", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.leftLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.leftLayout).getVisibility());
    }

    @Test
    public void sideAdsBadgeAndPointButtonShowWhatTheServerHolds() {
        String since = "2024-10-01 00:00:00";
        // Timestamp.valueOf reads the string in the default zone, giving the last-tap time in
        // milliseconds; with it stored the badge is expected to read 1.
        long tapped = java.sql.Timestamp.valueOf(since).getTime();
        pref().edit().putLong("TapOshiraseDate", tapped).putString("pointUserName", "sample_user").commit();
        MainActivity main = start(new Intent());
        ImageView left = main.findViewById(R.id.leftAdImage);
        TextView badge = main.findViewById(R.id.oshirase_badge);
        // The left ad image, the badge text and a single point-history entry on the server are
        // awaited together before anything is asserted.
        settle(() -> left.getDrawable() != null && "1".equals(badge.getText().toString()) && server.getPointHistory().size() == 1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertFalse(((ImageView) main.findViewById(R.id.rightAdImage)).hasOnClickListeners()); // right ad has no link
        left.performClick();
        assertEquals("https://www.broadcaster.example/event/", shadowOf(main).getNextStartedActivity().getDataString());

        controller.pause().resume(); // the daily login point granted meanwhile shows on the next resume
        Button point = main.findViewById(R.id.mainPointButton);
        // The point button is expected to show 1 once the resumed screen has refreshed it.
        settle(() -> "1".equals(point.getText().toString()));
        point.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPointActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.broadcaster.example/app/SpAppMng/web/point/ex_list.php?uuid=dev-1&user_name=sample_user",
                next.getStringExtra("url"));
    }

    @Test
    public void homeDialogNozoponTitleAndSplashPrefetch() throws Exception {
        pref().edit().putString("pointDate", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date())).commit();
        MainActivity main = start(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the preselected choice: news first
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("news", pref().getString("HOME_SLIDE", ""));
        assertTrue(pref().getBoolean("hasSettingHome", false));

        controller.pause().resume(); // after the first layout: the tab menu data
        // Tab 6's custom view holds the title from the tab menu data in its text1, and the same
        // title plus NozoponInApp 1 are saved to preferences.
        TextView nozopon = main.tabLayout.getTabAt(6).getCustomView().findViewById(android.R.id.text1);
        settle(() -> "おでかけ".equals(nozopon.getText().toString()));
        assertEquals("おでかけ", pref().getString("NozoponTitle", ""));
        assertEquals(1, pref().getInt("NozoponInApp", 0));

        // the splash image of the day is fetched once and stored as the one the next start shows
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), pref().getString("checkSplashDate", ""));
        // The path is set only once the image is stored, so it is awaited before checking it ends
        // in imageDir/1.png and decodes as a bitmap.
        settle(() -> MySplashUtils.getNowSplashImagePath() != null);
        assertTrue(MySplashUtils.getNowSplashImagePath().endsWith("imageDir/1.png"));
        assertNotNull(BitmapFactory.decodeStream(new java.io.FileInputStream(MySplashUtils.getNowSplashImagePath())));
    }

    @Test
    public void targetsOpenTheScreensTheyName() {
        // With the step sensor flag true, pedometer opens WebHosuuActivity; the ticker test sets
        // it false and gets WebManualHosuuActivity.
        pref().edit().putString("pointUserName", "sample_user").putBoolean("sp.stepsensor.available", true).commit();
        String web = "https://app.broadcaster.example/app/SpAppMng/web/";
        // Each row holds target, targetUrl, expected class and expected URL; for example
        // coupon_get with 77 gives get_no=77 followed by the user id and name.
        Object[][] rows = {
                {"web", "https://news.broadcaster.example/a", WebViewActivity.class, "https://news.broadcaster.example/a"},
                {"coupon_get", "77", WebCouponActivity.class, web + "coupon/new_coupon_get.php?get_no=77&user_id=dev-1&user_name=sample_user"},
                {"app_enquete", "12", WebChoiceActivity.class, web + "question/question_parent.php?pid=12&uuid=dev-1"},
                {"in-app://stamp_pass/master_3_spot_4", null, WebStamprallyActivity.class,
                        web + "stamprally/stamp_get_from_qr.php?master_id=3&spot_id=4&uuid=dev-1&user_name=sample_user"},
                {"in-app://point_change_item/9", null, WebPointActivity.class, web + "point/ex_item.php?uuid=dev-1&user_name=sample_user&item_id=9"},
                {"pedometer", null, WebHosuuActivity.class, web + "pedometer/pedometer_steps2.php?uuid=dev-1&user_name=sample_user"},
        };
        for (Object[] row : rows) {
            MainActivity main = start(target((String) row[0], (String) row[1]));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals((String) row[0], ((Class<?>) row[2]).getName(), next.getComponent().getClassName());
            // Some screens take their URL under INTENT_ACTION_EXTRA_URL rather than url, so either
            // extra is accepted.
            String url = next.hasExtra("url") ? next.getStringExtra("url") : next.getStringExtra("INTENT_ACTION_EXTRA_URL");
            assertEquals((String) row[0], row[3], url);
            // After routing, the target extra is expected to be gone from home's intent.
            assertNull(main.getIntent().getStringExtra("target"));
        }
        // A web target to this other address is opened by data string, push_history opens with
        // tab_mode push, and home_youtube moves the pager to tab 5.
        assertEquals("https://example.org/x", shadowOf(start(target("web", "https://example.org/x"))).getNextStartedActivity().getDataString());
        assertEquals("push", shadowOf(start(target("push_history", null))).getNextStartedActivity().getStringExtra("tab_mode"));
        assertEquals(5, start(target("home_youtube", null)).topPager.getCurrentItem());
    }

    @Test
    public void telopLinksOpenTheScreensTheyName() {
        pref().edit().putBoolean("sp.stepsensor.available", false).commit();
        MainActivity main = start(new Intent());
        String web = "https://app.broadcaster.example/app/SpAppMng/web/";
        Object[][] rows = {
                {"in-app://web/https://partner-system.example/p", WebViewActivity.class, "https://partner-system.example/p"},
                {"in-app://point/", WebPointActivity.class, web + "point/mypage.php?uuid=dev-1"},
                {"in-app://pedometer/", WebManualHosuuActivity.class, web + "manual_pedometer/pedometer_steps2.php?type=2&uuid=dev-1"},
                {"in-app://prize/abc", SubscriptionListActivity.class, null},
                {"in-app://enquete/5", WebChoiceActivity.class, web + "question/question_parent.php?pid=5&uuid=dev-1"},
                {"in-app://gacha_top/", WebGachaActivity.class, web + "gacha/gacha_top.php?uuid=dev-1&user_name="},
        };
        // Every link is sent to the same activity, so each started intent is taken off before the
        // next link.
        for (Object[] row : rows) {
            main.openLinkFromTelop((String) row[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals((String) row[0], row[2], next.getStringExtra("url"));
        }
        main.openLinkFromTelop("in-app://web/https://example.org/y");
        assertEquals("https://example.org/y", shadowOf(main).getNextStartedActivity().getDataString());
        // The home_youtube link switches the pager to tab 5, as the isYouTubeLive extra does at
        // start.
        main.openLinkFromTelop("in-app://home_youtube/");
        assertEquals(5, main.topPager.getCurrentItem());
    }
}
