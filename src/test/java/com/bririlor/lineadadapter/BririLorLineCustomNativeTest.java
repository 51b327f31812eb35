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
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BririLorLineCustomNativeTest {
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();


    private BririLorLineCustomNative load() {
        Bundle server = new Bundle();
        server.putString("parameter", "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-4\",\"DBG\":\"1\"}");
        BririLorLineCustomNative nativeAd = new BririLorLineCustomNative();
        nativeAd.loadNativeAd(new MediationNativeAdConfiguration(activity, server),
                recorder.of(MediationAdLoadCallback.class, MediationNativeAdCallback.class));
        return nativeAd;
    }

    @Test
    public void noFillIsMappedAndALoadedNativeAdReportsOneImpressionAndItsClose() {
        load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onFailure " + AdRequest.ERROR_CODE_NO_FILL), events);

        events.clear();
        BririLorLineCustomNative nativeAd = load();
        shadowOf(Looper.getMainLooper().getQueue()).reset();   // the SDK answers this load instead of the stand-in
        FiveAdInterface ad = new FiveAdInterface() {};
        nativeAd.onFiveAdLoad(ad);                              // the adapter is the listener it set on its Five ad
        nativeAd.onFiveAdStart(ad);
        nativeAd.onFiveAdImpressionImage(ad);
        nativeAd.onFiveAdClose(ad);
        assertEquals(List.of("onSuccess", "reportAdImpression", "onAdClosed"), events);
    }
}
