/*
 * Checks when FcmTokenChecker.checkToken resends the push token, using the user id, token and last
 * send date held in shared preferences and the push settings recorded by the fake server. One test
 * seeds a send date thirty days back and waits for that date to change. The other calls the
 * checker with no saved token, then with a date twenty-nine days back, and expects neither the
 * token nor the server's request log to change.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FcmTokenCheckerTest extends ServerTestBase {

    /**
     * Formats the moment the given number of days before now in the pattern this test stores as
     * PUSH_TOKEN_LAST_SEND_DATE, so 30 gives a timestamp with zone offset thirty days earlier.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN)
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    @Test
    public void aChangedTokenIsSavedAndResentAfterThirtyDays() {
        String old = daysAgo(30);
        pref().edit().putString("rnb_id", "u1").putString("PUSH_TOKEN", "old")
                .putString("PUSH_TOKEN_LAST_SEND_DATE", old).commit();
        FcmTokenChecker.checkToken(RuntimeEnvironment.getApplication());

        // The send date changing marks the resend as finished, and only then are the new token and
        // the server's record for u1 read.
        settle(() -> !old.equals(pref().getString("PUSH_TOKEN_LAST_SEND_DATE", old)));
        String token = pref().getString("PUSH_TOKEN", "");
        assertNotEquals("old", token);
        assertEquals(token, server.getPushSettings().get("u1").get("token"));
    }

    @Test
    public void nothingIsSentWithinThirtyDaysOrWithoutASavedToken() {
        pref().edit().putString("rnb_id", "u1").commit();
        FcmTokenChecker.checkToken(RuntimeEnvironment.getApplication());
        pref().edit().putString("PUSH_TOKEN", "old").putString("PUSH_TOKEN_LAST_SEND_DATE", daysAgo(29)).commit();
        FcmTokenChecker.checkToken(RuntimeEnvironment.getApplication());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old", pref().getString("PUSH_TOKEN", ""));
        // An empty request list shows that neither call reached the server.
        assertTrue(server.getRequests().isEmpty());
    }
}
