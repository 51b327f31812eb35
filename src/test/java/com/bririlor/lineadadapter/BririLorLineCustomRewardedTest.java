/*
 * Robolectric tests that load a rewarded ad through BririLorLineCustomRewarded and show it; load
 * returns the adapter so showAd can follow, and show events go to the recording
 * MediationRewardedAdCallback that onSuccess returned. SLOT is a valid request used by each test.
 * The first test asserts the full order from load to close. The second checks the codes: load
 * faults report 1, the value of AdRequest.ERROR_CODE_INVALID_REQUEST, a Five error reports
 * NO_FILL, a show to a non-Activity reports 1, and a repeated show reports 0.
 */
package com.bririlor.lineadadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BririLorLineCustomRewardedTest {
    private static final String SLOT = "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-3\",\"DBG\":\"1\"}";
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private BririLorLineCustomRewarded load(Context context, String parameter) {
        Bundle server = new Bundle();
        server.putString("parameter", parameter);
        BririLorLineCustomRewarded rewarded = new BririLorLineCustomRewarded();
        rewarded.loadRewardedAd(new MediationRewardedAdConfiguration(context, server),
                recorder.of(MediationAdLoadCallback.class, MediationRewardedAdCallback.class));
        // Idles the main looper so the posted load result is recorded before the adapter is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return rewarded;
    }

    @Test
    public void theStandInLoadsAndShowsARewardedAd() {
        load(activity, SLOT).showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Opened, video start, impression, video complete, reward, then closed, all from one show.
        assertEquals(List.of("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onVideoComplete",
                "onUserEarnedReward", "onAdClosed"), events);
    }

    @Test
    public void loadAndShowFaultsAreReported() {
        // The slot is valid; only the Application context is at fault.
        load(RuntimeEnvironment.getApplication(), SLOT);
        load(activity, "{\"appID\":\"app-1\"}");
        // Unlike the banner, interstitial and native adapters, this one turns a Five error into
        // NO_FILL rather than an invalid request.
        load(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\" \"}");   // the stand-in's BAD_SLOT_ID: every Five error is code 3 here
        assertEquals(List.of("onFailure 1", "onFailure 1", "onFailure " + AdRequest.ERROR_CODE_NO_FILL), events);

        BririLorLineCustomRewarded rewarded = load(activity, SLOT);
        // Drops the load's onSuccess so the next assertion sees only the show's events.
        events.clear();
        // The assertion follows without idling, so this failure is reported at once, not through
        // the looper.
        rewarded.showAd(RuntimeEnvironment.getApplication());   // not an Activity
        assertEquals(List.of("onAdFailedToShow 1"), events);

        rewarded.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the first show's lifecycle events, leaving only what the repeated show reports.
        events.clear();
        rewarded.showAd(activity);                               // already shown: the stand-in's show returns false
        // Again reported at once, with no idling before the check.
        assertEquals(List.of("onAdFailedToShow 0"), events);
    }
}
