/*
 * Hands push messages to the messaging service as FCM would and inspects the notification it
 * posts. It checks the channel, the title and text, and the intent a tap opens, whose extras tell
 * SplashActivity where to go. Messages come either flat, with each field as a data key, or with
 * the fields packed as JSON under "data". Another test checks that a new token is stored and
 * uploaded while the other push prefs keep their values.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class SpAppMessagingServiceTest extends ServerTestBase {

    /**
     * Pairs consecutive arguments as key and value; an odd count fails on the missing value.
     */
    private static Bundle data(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    private static NotificationManager nm() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Hands one message to the service as FCM does and answers the intent its notification opens. */
    private static Intent receive(Bundle data) {
        SpAppMessagingService service = Robolectric.setupService(SpAppMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        // The notification is found through LAST_NOTIFICATION_ID, which the service updates when
        // it posts.
        Notification n = shadowOf(nm()).getNotification(pref().getInt("LAST_NOTIFICATION_ID", 0));
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void flatMessageIsPostedOnThePeaceChannelAndOpensSplashWithItsTarget() {
        // Starting from a stored 99, the service posts under id 2, not 100, and stores 2.
        pref().edit().putInt("LAST_NOTIFICATION_ID", 99).commit();
        SpAppMessagingService service = Robolectric.setupService(SpAppMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data("title", "T", "message", "B", "url", "in-app://prize/12",
                "id", "7", "send_date", "2024-01-02", "use_point", "1")));

        assertEquals(2, pref().getInt("LAST_NOTIFICATION_ID", 0));
        Notification n = shadowOf(nm()).getNotification(2);
        assertEquals("channel_normal", n.getChannelId());
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("in-app://prize_input/", tap.getStringExtra("target"));
        assertEquals("12", tap.getStringExtra("targetUrl"));
        // The message id travels as "pish_id" and use_point as "use_push_point".
        assertEquals("7", tap.getStringExtra("pish_id"));
        assertEquals("2024-01-02", tap.getStringExtra("send_date"));
        assertEquals("1", tap.getStringExtra("use_push_point"));
    }

    @Test
    public void jsonMessageTakesItsFieldsFromDataAndNewsGoesToTheEmergencyChannel() {
        SpAppMessagingService service = Robolectric.setupService(SpAppMessagingService.class);
        // Here the title, url and id come from the JSON under "data", while the message stays a
        // plain key.
        service.onMessageReceived(new RemoteMessage(data("message", "B",
                "data", "{\"title\":\"\",\"url\":\"in-app://news/\",\"id\":\"8\"}")));

        Notification n = shadowOf(nm()).getNotification(2);
        // The news URL puts the message on channel_emergency; the flat prize message above went to
        // channel_normal.
        assertEquals("channel_emergency", n.getChannelId());
        // The empty title in the JSON falls back to the app name.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("news", tap.getStringExtra("target"));
        assertEquals("8", tap.getStringExtra("pish_id"));
    }

    @Test
    public void urlPrefixesChooseTheTarget() {
        // Each row gives the input url, the expected target and the expected targetUrl; null means
        // the extra is absent.
        String[][] cases = {
                {"in-app://web/https://x.example/a", "web", "https://x.example/a"},
                {"in-app://prize/", "subscription", null},
                {"in-app://enquete/5", "app_enquete", "5"},
                {"in-app://history/", "push_history", null},
                {"in-app://contact/", "app_contact", null},
                {"in-app://pedometer/", "pedometer", null},
                {"in-app://stamprally/", "in-app://stamprally/", null},
                {"https://x.example/b", "browser", "https://x.example/b"},
        };
        for (String[] c : cases) {
            Intent tap = receive(data("url", c[0]));
            // The url is passed as the assertion message, so a failure names the row.
            assertEquals(c[0], c[1], tap.getStringExtra("target"));
            assertEquals(c[0], c[2], tap.getStringExtra("targetUrl"));
        }
        // A message without a url sets no target at all.
        assertNull(receive(data("message", "no url")).getStringExtra("target"));
    }

    @Test
    public void newTokenIsSavedAndUploadedWithoutLosingThePushSettings() {
        // These values are checked again afterwards, to show that a token change leaves the stored
        // push settings as they were.
        pref().edit().putString("rnb_id", "u1").putString("PUSH_STATUS", "0")
                .putString("PUSH_START_TIME", "00:00").putString("PUSH_END_TIME", "24:00")
                .putString("WARNING", "4620100").commit();
        Robolectric.setupService(SpAppMessagingService.class).onNewToken("tok2");

        // The upload runs in the background; the test treats PUSH_TOKEN_LAST_SEND_DATE appearing
        // as its end.
        settle(() -> pref().getString("PUSH_TOKEN_LAST_SEND_DATE", null) != null);
        assertEquals("tok2", pref().getString("PUSH_TOKEN", ""));
        Map<String, Object> sent = server.getPushSettings().get("u1");
        assertNotNull(sent);
        assertEquals("tok2", sent.get("token"));
        // The uploaded status is the stored "0", not a default.
        assertEquals("0", sent.get("status"));
        assertEquals("0", pref().getString("PUSH_STATUS", null));
        assertEquals("00:00", pref().getString("PUSH_START_TIME", null));
        assertEquals("24:00", pref().getString("PUSH_END_TIME", null));
        assertEquals("4620100", pref().getString("WARNING", null));
    }
}
