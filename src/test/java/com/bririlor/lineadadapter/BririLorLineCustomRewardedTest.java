package com.bririlor.lineadadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.five_corp.ad.FiveAdInterface;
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
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();


    private BririLorLineCustomRewarded load() {
        Bundle server = new Bundle();
        server.putString("parameter", "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-3\",\"DBG\":\"1\"}");
        BririLorLineCustomRewarded rewarded = new BririLorLineCustomRewarded();
        rewarded.loadRewardedAd(new MediationRewardedAdConfiguration(activity, server),
                recorder.of(MediationAdLoadCallback.class, MediationRewardedAdCallback.class));
        return rewarded;
    }

    @Test
    public void noFillFailsTheLoadAndALoadedAdReportsItsShowRewardAndClose() {
        load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onFailure " + AdRequest.ERROR_CODE_NO_FILL), events);

        events.clear();
        BririLorLineCustomRewarded rewarded = load();
        shadowOf(Looper.getMainLooper().getQueue()).reset();   // the SDK answers this load instead of the stand-in
        rewarded.onFiveAdLoad(new FiveAdInterface() {});        // the adapter is the listener it set on its Five ad
        rewarded.showAd(RuntimeEnvironment.getApplication());   // not an Activity: the show fails
        rewarded.showAd(activity);                              // the stand-in plays it: start, view-through, close
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onSuccess", "onAdFailedToShow 1", "onAdOpened", "onVideoStart", "reportAdImpression",
                "onVideoComplete", "onUserEarnedReward", "onAdClosed"), events);
    }
}
