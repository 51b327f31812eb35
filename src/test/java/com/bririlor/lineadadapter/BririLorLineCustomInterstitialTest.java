/*
 * Robolectric tests that request an interstitial through BririLorLineCustomInterstitial with the
 * JSON passed straight as the server parameter and a CallbackRecorder proxy as the listener.
 * request and show each idle the main looper so the adapter's posted callbacks are recorded in
 * order. A valid slot gives one load and one open and close pair across two shows; three faulty
 * requests each give onAdFailedToLoad with the invalid-request code.
 */
package com.bririlor.lineadadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BririLorLineCustomInterstitialTest {
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the adapter so a test can show it afterwards.
     */
    private BririLorLineCustomInterstitial request(Context context, String parameter) {
        BririLorLineCustomInterstitial interstitial = new BririLorLineCustomInterstitial();
        // The answer type is null because the listener's methods return void; the two trailing
        // nulls are the mediation ad request and the extras Bundle.
        interstitial.requestInterstitialAd(context, recorder.of(CustomEventInterstitialListener.class, null), parameter, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return interstitial;
    }

    /**
     * Idling after the show lets the open and close callbacks posted to the main looper reach the
     * recorder.
     */
    private void show(BririLorLineCustomInterstitial interstitial) {
        interstitial.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStandInLoadsAndShowsAnInterstitialOnce() {
        BririLorLineCustomInterstitial interstitial = request(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-2\",\"DBG\":\"1\"}");
        show(interstitial);
        show(interstitial);   // nothing left to show: the stand-in's NO_CACHED_AD is not a load failure
        // Exactly one open and close pair: the second show adds no event at all.
        assertEquals(List.of("onAdLoaded", "onAdOpened", "onAdClosed"), events);
    }

    @Test
    public void aNonActivityContextAMissingSlotAndABlankSlotFailTheLoad() {
        // The slot is valid; only the Application context is at fault.
        request(RuntimeEnvironment.getApplication(), "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-2\"}");
        // The FIVE_SLOT_ID key is missing.
        request(activity, "{\"appID\":\"app-1\"}");
        show(request(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\" \"}"));   // BAD_SLOT_ID; the show then reports nothing
        int invalid = AdRequest.ERROR_CODE_INVALID_REQUEST;
        // Three identical failures in call order, and nothing from the show of the failed ad.
        assertEquals(List.of("onAdFailedToLoad " + invalid, "onAdFailedToLoad " + invalid, "onAdFailedToLoad " + invalid), events);
    }
}
