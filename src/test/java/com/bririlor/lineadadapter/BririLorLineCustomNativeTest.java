/*
 * Robolectric tests that load a native ad through BririLorLineCustomNative with a CallbackRecorder
 * proxy whose success answers a recording MediationNativeAdCallback. recorder.loaded keeps the
 * mapper handed to onSuccess; the first test casts it to BririLorLineUnifiedNativeAdMapper and
 * calls trackViews, as the host does when it shows the ad, then clicks the tracked views. The
 * assertion shows that only the view under asset "3001" produces click events. The second test
 * makes three faulty loads and expects the invalid-request code for each.
 */
package com.bririlor.lineadadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BririLorLineCustomNativeTest {
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Idles the main looper so the adapter's posted result is recorded before the test goes on.
     */
    private void load(Context context, String parameter) {
        Bundle server = new Bundle();
        server.putString("parameter", parameter);
        new BririLorLineCustomNative().loadNativeAd(new MediationNativeAdConfiguration(context, server),
                recorder.of(MediationAdLoadCallback.class, MediationNativeAdCallback.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStandInLoadsANativeAdAndATapOnARegisteredViewIsAClick() {
        load(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-4\",\"DBG\":\"1\"}");
        // Keyed under asset "3001" in the map given to trackViews.
        View headline = new View(activity);
        // Keyed under asset "3011", which produces no callbacks when clicked.
        View filtered = new View(activity);
        ((BririLorLineUnifiedNativeAdMapper) recorder.loaded).trackViews(new View(activity),
                Map.of("3001", headline, "3011", filtered), Collections.emptyMap());   // as the host shows the ad
        filtered.performClick();   // asset 3011 is not registered with Five
        // This one click yields reportAdClicked, onAdOpened and onAdLeftApplication, in that
        // order.
        headline.performClick();
        // onSuccess from the load, then the three events from the headline click and none from the
        // first click.
        assertEquals(List.of("onSuccess", "reportAdClicked", "onAdOpened", "onAdLeftApplication"), events);
    }

    @Test
    public void aNonActivityContextAMissingSlotAndABlankSlotFailTheLoad() {
        // The slot is valid; only the Application context is at fault.
        load(RuntimeEnvironment.getApplication(), "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-4\"}");
        // The FIVE_SLOT_ID key is missing.
        load(activity, "{\"appID\":\"app-1\"}");
        load(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\" \"}");   // the stand-in answers BAD_SLOT_ID
        int invalid = AdRequest.ERROR_CODE_INVALID_REQUEST;
        // One invalid-request failure per load, in call order.
        assertEquals(List.of("onFailure " + invalid, "onFailure " + invalid, "onFailure " + invalid), events);
    }
}
