/*
 * Robolectric tests that load a banner through BririLorLineCustomBanner as the host does: a server
 * Bundle whose "parameter" entry holds the JSON, and a CallbackRecorder proxy as the load
 * callback. load idles the main looper so results the adapter posts there are recorded before the
 * assertions run. One test expects a single onSuccess for a valid slot; the other makes three
 * faulty requests and expects each to fail with the invalid-request code.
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BririLorLineCustomBannerTest {
    private final CallbackRecorder recorder = new CallbackRecorder();
    private final List<String> events = recorder.events;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The context is a parameter so a test can pass the Application instead of an Activity.
     */
    private void load(Context context, String parameter) {
        Bundle server = new Bundle();
        server.putString("parameter", parameter);
        // With MediationBannerAdCallback as the answer type, onSuccess returns a recording
        // callback, so later banner events would land in the same list.
        new BririLorLineCustomBanner().loadBannerAd(new MediationBannerAdConfiguration(context, server, new AdSize(320, 50)),
                recorder.of(MediationAdLoadCallback.class, MediationBannerAdCallback.class));
        // Without idling, results posted to the main looper would not be recorded yet and the list
        // would stay empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStandInLoadsABanner() {
        load(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-1\",\"DBG\":\"1\"}");
        assertEquals(List.of("onSuccess"), events);
    }

    @Test
    public void aNonActivityContextMalformedJsonAndABlankSlotFailTheLoad() {
        // The slot is valid here; only the Application context makes this load fail.
        load(RuntimeEnvironment.getApplication(), "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-1\"}");
        // The JSON stops after the key, so it cannot be parsed.
        load(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":");
        load(activity, "{\"appID\":\"app-1\",\"FIVE_SLOT_ID\":\" \"}");   // the stand-in answers BAD_SLOT_ID
        int invalid = AdRequest.ERROR_CODE_INVALID_REQUEST;
        // Entries follow call order, since each load idles the looper before the next starts.
        assertEquals(List.of("onFailure " + invalid, "onFailure " + invalid, "onFailure " + invalid), events);
    }
}
