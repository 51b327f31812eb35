/*
 * Robolectric tests of the unread-count badge work that Globals schedules. One job under
 * osiraseTag is expected to be enqueued already once the application exists, and stop must cancel
 * it. The second test checks three things: the count request for the stored user, the badge posted
 * as notification 101, and the two ways the badge goes away.
 */
package com.jallaVia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jallaVia.main.Globals;
import com.jallaVia.main.ServerTestBase;
import com.jallaVia.main.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.LocalServer;

public class OshiraseBadgeWorkerTest extends ServerTestBase {

    /**
     * The badge lives under notification id 101; null here means no badge is showing.
     */
    private static Notification badge() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(101);
    }

    @Test
    public void startUpEnqueuesTheBadgeWorkOnceAndStopCancelsIt() throws Exception {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(globals);
        List<WorkInfo> works = wm.getWorkInfosByTag("osiraseTag").get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());

        // Starting again while the job is already queued must not send any request to the server.
        globals.startOshiraseWorker();
        assertTrue(server.getRequests().isEmpty());

        globals.stopOshiraseWorker();
        assertEquals(WorkInfo.State.CANCELLED, wm.getWorkInfosByTag("osiraseTag").get().get(0).getState());
    }

    @Test
    public void workerShowsTheUnreadCountAndClearsItWhenNothingIsNew() {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        // Restart with a user id stored, so the new run has a user_id to send.
        globals.stopOshiraseWorker();
        pref().edit().putString("rnb_id", "u1").commit();
        globals.startOshiraseWorker();

        LocalServer.Request asked = server.getRequests().get(0);
        assertEquals("/app/SpAppMng/api/information/get_count2.php", asked.path());
        assertEquals("u1", asked.params().get("user_id"));
        Notification shown = badge();
        assertEquals(3, shown.number);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        globals.stopOshiraseWorker();
        assertNull(badge());

        // A tap time of now, plus a badge re-posted by hand, sets up the case the test name calls
        // nothing new: the next run must cancel that badge instead of showing a count.
        pref().edit().putLong("TapOshiraseDate", System.currentTimeMillis()).commit();
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).notify(101, shown);
        globals.startOshiraseWorker();
        assertNull(badge());
    }
}
