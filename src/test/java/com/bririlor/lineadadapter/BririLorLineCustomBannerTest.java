package com.bririlor.lineadadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.five_corp.ad.FiveAdInterface;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BririLorLineCustomBannerTest {
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();


    private BririLorLineCustomBanner load() {
        Bundle server = new Bundle();
        server.putString("parameter", "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-1\",\"DBG\":\"1\"}");
        BririLorLineCustomBanner banner = new BririLorLineCustomBanner();
        banner.loadBannerAd(new MediationBannerAdConfiguration(activity, server, new AdSize(320, 50)),
                recorder.of(MediationAdLoadCallback.class, MediationBannerAdCallback.class));
        return banner;
    }

    @Test
    public void noFillIsMappedAndALoadedBannerReportsOneImpressionAndItsClose() {
        load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onFailure " + AdRequest.ERROR_CODE_NO_FILL), events);

        events.clear();
        BririLorLineCustomBanner banner = load();
        shadowOf(Looper.getMainLooper().getQueue()).reset();   // the SDK answers this load instead of the stand-in
        FiveAdInterface ad = (FiveAdInterface) banner.getView();
        banner.onFiveAdLoad(ad);                                // the adapter is the listener it set on its Five ad
        banner.onFiveAdStart(ad);
        banner.onFiveAdImpressionImage(ad);
        banner.onFiveAdClose(ad);
        assertEquals(List.of("onSuccess", "reportAdImpression", "onAdClosed"), events);
    }
}
