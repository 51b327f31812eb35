/*
 * Follows a home_youtube push from the message to the screen its notification opens. tap builds
 * the push data, hands it to the messaging service and returns the intent saved in notification
 * 2's content intent. The first test opens that intent on the send day with the app running, so a
 * point is awarded and a confirm dialog leads to the videos. The second opens it with an old send
 * date and the app not marked as running; it goes through the splash screen and the server gets no
 * request.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DialogMessagingActivityTest extends ServerTestBase {

    /** The intent that the notification of a home_youtube push opens. */
    private static Intent tap(String sendDate) {
        // All values are strings, as push data is; send_date is the only value the tests vary.
        Bundle data = new Bundle();
        data.putString("url", "in-app://home_youtube/");
        data.putString("id", "55");
        data.putString("send_date", sendDate);
        data.putString("use_point", "1");
        data.putString("use_default_splash", "1");
        // Handing the message to the service posts notification 2, whose content intent is read
        // back below.
        Robolectric.setupService(SpAppMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification's PendingIntent is unwrapped to the Intent it was created with.
        return shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
    }

    @Test
    public void tapOnTheSendDayAwardsThePointAndRunningAppAsksToOpenTheVideos() {
        // The app runs and has had today's login point.
        pref().edit().putString("rnb_id", "u1")
                .putString("pointDate", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date())).commit();
        ((Globals) RuntimeEnvironment.getApplication()).setLaunchedApp(true);
        // send_date uses yyyy-MM-dd while pointDate is stored as yyyy/MM/dd; both hold today's
        // date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Intent tap = tap(today);
        assertEquals(DialogMessagingActivity.class.getName(), tap.getComponent().getClassName());
        DialogMessagingActivity trampoline = Robolectric.buildActivity(DialogMessagingActivity.class, tap).setup().get();

        Intent next = nextStarted(trampoline);
        // The trampoline finishes itself once it has forwarded the tap.
        assertTrue(trampoline.isFinishing());
        assertEquals(CallPushDialogActivity.class.getName(), next.getComponent().getClassName());
        // The award is awaited, then checked as type 16 with the push id 55 as kId.
        settle(() -> !server.getPointHistory().isEmpty());
        assertEquals("16", server.getPointHistory().get(0).type());
        assertEquals("55", server.getPointHistory().get(0).kId());

        CallPushDialogActivity dialog = Robolectric.buildActivity(CallPushDialogActivity.class, next).setup().get();
        // The dialog CallPushDialogActivity shows is the latest alert dialog; its positive button
        // starts MainActivity on home_youtube with reload set.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent main = nextStarted(dialog);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("home_youtube", main.getStringExtra("target"));
        assertTrue(main.getBooleanExtra("reload", false));
    }

    @Test
    public void coldStartGoesThroughSplashAndAnOldPushEarnsNothing() {
        pref().edit().putString("rnb_id", "u1").commit();
        // Here the app is not marked as launched, and the send date is long past.
        DialogMessagingActivity trampoline = Robolectric.buildActivity(DialogMessagingActivity.class, tap("2020-01-01")).setup().get();

        Intent next = nextStarted(trampoline);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home_youtube", next.getStringExtra("target"));
        assertEquals("1", next.getStringExtra("use_default_splash"));
        // The server got no request at all, so nothing was awarded for the old push.
        assertTrue(server.getRequests().isEmpty());
    }
}
