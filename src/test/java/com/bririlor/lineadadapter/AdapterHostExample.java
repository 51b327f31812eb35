package com.bririlor.lineadadapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.five_corp.ad.FiveAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * The host's part for the Five mediation adapters (README): as the ad SDK does, it creates each adapter
 * by its class name, hands it its server parameter JSON and loads a banner, an interstitial, a rewarded
 * and a native ad; the adapter starts Five through BririLorLineManager. The Five stand-in answers each
 * load with a plain ad, and the interstitial and the rewarded ad are shown. Every callback the adapter
 * reports is printed. Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterHostExample {
    private static final String[] CODES = {"INTERNAL_ERROR", "INVALID_REQUEST", "NETWORK_ERROR", "NO_FILL"};
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void run() throws Exception {
        System.out.println("== banner");
        Adapter banner = (Adapter) create("BririLorLineCustomBanner");
        banner.initialize(activity, printing(InitializationCompleteCallback.class, "banner", null), Collections.emptyList());
        MediationBannerAdConfiguration bannerConfig =
                new MediationBannerAdConfiguration(activity, serverParameters("banner-slot"), new AdSize(320, 50));
        banner.loadBannerAd(bannerConfig, printing(MediationAdLoadCallback.class, "banner", MediationBannerAdCallback.class));
        fiveAnswers();
        System.out.println("Five started by BririLorLineManager: " + FiveAd.isInitialized() + ", adapter " + BririLorLineManager.VersionString);

        System.out.println("== interstitial");
        String interstitialParameter = serverParameters("interstitial-slot").getString("parameter");
        CustomEventInterstitial interstitial = (CustomEventInterstitial) create("BririLorLineCustomInterstitial");
        interstitial.requestInterstitialAd(activity, printing(CustomEventInterstitialListener.class, "interstitial", null),
                interstitialParameter, null, null);
        fiveAnswers();
        interstitial.showInterstitial();
        fiveAnswers();

        System.out.println("== rewarded");
        MediationRewardedAdConfiguration rewardedConfig = new MediationRewardedAdConfiguration(activity, serverParameters("rewarded-slot"));
        Adapter rewarded = (Adapter) create("BririLorLineCustomRewarded");
        rewarded.loadRewardedAd(rewardedConfig, printing(MediationAdLoadCallback.class, "rewarded", MediationRewardedAdCallback.class));
        fiveAnswers();
        ((MediationRewardedAd) rewarded).showAd(activity);
        fiveAnswers();

        System.out.println("== native");
        Adapter nativeAd = (Adapter) create("BririLorLineCustomNative");
        nativeAd.loadNativeAd(new MediationNativeAdConfiguration(activity, serverParameters("native-slot")),
                printing(MediationAdLoadCallback.class, "native", MediationNativeAdCallback.class));
        fiveAnswers();
    }

    /** As the ad SDK does: the class named in the mediation settings, made with its no-argument constructor. */
    private static Object create(String simpleName) throws Exception {
        return Class.forName("com.bririlor.lineadadapter." + simpleName).getDeclaredConstructor().newInstance();
    }

    private static Bundle serverParameters(String slot) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", "{\"appID\":\"example-app\",\"FIVE_SLOT_ID\":\"" + slot + "\",\"DBG\":\"1\"}");
        return bundle;
    }

    /** The Five stand-in reports on the main looper. */
    private static void fiveAnswers() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A callback that prints each call (an error with its code); a load success answers a printing ad callback. */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type, String ad, Class<?> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String detail = "";
            if (args != null && args[0] instanceof AdError) {
                int code = ((AdError) args[0]).getCode();
                detail = " code " + code + (code < CODES.length ? " (ERROR_CODE_" + CODES[code] + ")" : "");
            } else if (args != null && args[0] instanceof String) {
                detail = " " + args[0];
            }
            System.out.println(ad + ": " + method.getName() + detail);
            return method.getReturnType() == void.class ? null : printing(answer, ad, null);
        });
    }
}
