package com.jallaVia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.main.MainActivity;
import com.jallaVia.main.ServerTestBase;
import com.jallaVia.main.SubscriptionActivity;
import com.jallaVia.main.SubscriptionListActivity;
import com.jallaVia.main.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PrizeCheckManagerTest extends ServerTestBase {

    /** Home, where a telop's "in-app://prize/<id>" link runs the check. */
    private MainActivity home() {
        // The rnb_id is stored before start-up; it is later sent as the check's uuid.
        pref().edit().putString("rnb_id", "dev-1").putString("rnb_key", "key-1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // its own start-up requests
        return main;
    }

    /**
     * Looks only at the latest alert dialog, so each call checks the message of the newest one
     * shown.
     */
    private static void toldOf(String message) {
        settle(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    @Test
    public void prizeLinkOpensTheForm() {
        MainActivity main = home();
        main.openLinkFromTelop("in-app://prize/301");
        Intent form = nextStarted(main);
        assertEquals(SubscriptionActivity.class.getName(), form.getComponent().getClassName());
        SubscriptionInfoData data = (SubscriptionInfoData) form.getSerializableExtra("selectData");
        assertEquals(301, data.getK_id());
        assertEquals("ご希望のプレゼント", data.getPresent_name());
        assertEquals("dev-1", server.getRequests().stream()
                .filter(r -> r.path().endsWith("get_prize_check.php")).findFirst().get().params().get("uuid"));
    }

    @Test
    public void sentClosedAndUnreachableAreTold() throws Exception {
        MainActivity main = home();
        // Posts an application for prize 301 from dev-1 straight to the test server first, so the
        // check then reports 301 as already sent.
        new HttpManager().doFileUpload("https://ap.station.example/app/SpAppMng/json/SubscriptionFromAppRcv.php", "CT",
                "subscriptionData.txt", "{\"k_id\":\"301\",\"rnb_id\":\"dev-1\"}".getBytes("UTF-8"));
        main.openLinkFromTelop("in-app://prize/301");
        toldOf("既に応募済みです");
        main.openLinkFromTelop("in-app://prize/302");
        toldOf("応募情報の取得に失敗しました");
        // With the server down the third message must appear, and none of the three cases may open
        // a screen.
        server.stop();
        main.openLinkFromTelop("in-app://prize/301");
        toldOf("通信に失敗しました");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void formHookAndAdvertComeBeforeTheForm() {
        MainActivity main = home();
        // For 303 and 304 the check leads elsewhere first: an outside web form, then an advert
        // page in SubscriptionListActivity.
        main.openLinkFromTelop("in-app://prize/303");
        Intent next = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://ssl.broadcaster.example/form/prize303", next.getStringExtra("url"));

        main.openLinkFromTelop("in-app://prize/304");
        next = nextStarted(main);
        assertEquals(SubscriptionListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=304", next.getStringExtra("url"));
    }
}
