package com.bririlor.lineadadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.five_corp.ad.FiveAdInterface;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BririLorLineCustomInterstitialTest {
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records each call, an error with its code. */

    private BririLorLineCustomInterstitial request() {
        BririLorLineCustomInterstitial interstitial = new BririLorLineCustomInterstitial();
        interstitial.requestInterstitialAd(activity, recorder.of(CustomEventInterstitialListener.class, null), "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-2\",\"DBG\":\"1\"}", null, null);
        return interstitial;
    }

    @Test
    public void noFillIsMappedAndALoadedInterstitialReportsItsShowAndClose() {
        request();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onAdFailedToLoad " + AdRequest.ERROR_CODE_NO_FILL), events);

        events.clear();
        BririLorLineCustomInterstitial interstitial = request();
        shadowOf(Looper.getMainLooper().getQueue()).reset();   // the SDK answers this load instead of the stand-in
        interstitial.onFiveAdLoad(new FiveAdInterface() {});    // the adapter is the listener it set on its Five ad
        interstitial.showInterstitial();                        // the stand-in plays it: start, view-through, close
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onAdLoaded", "onAdOpened", "onAdClosed"), events);
    }
}
