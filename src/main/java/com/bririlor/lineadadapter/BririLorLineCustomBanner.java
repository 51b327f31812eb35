/*
 * Bridges a Five SDK custom-layout ad into Google Mobile Ads mediation as a banner. initialize
 * only reports whether Five is already set up. loadBannerAd finds a slot id in the server
 * parameter JSON, initializes Five through BririLorLineManager if needed, builds a layout sized to
 * the requested width and starts an asynchronous load. Five listener callbacks then drive
 * mediation: onFiveAdLoad or onFiveAdError consumes the one-shot load callback, and the banner
 * callback from onSuccess relays clicks, a single impression and the close. All state is held in
 * instance fields, so a slot id found once is reused by later loads on the same instance.
 */
package com.bririlor.lineadadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * One instance is the mediation adapter, the banner handed to onSuccess and the Five listener, so
 * every callback shares the fields below.
 */
public class BririLorLineCustomBanner extends Adapter implements MediationBannerAd, FiveAdListener {

    private String TAG = "BririLorLineCustomBanner";
    private MediationBannerAdCallback callback;

    private String slotIdKey = "FIVE_SLOT_ID";
    /**
     * Starts empty and is filled at most once from the server JSON; once set, later loads skip
     * parsing and keep this value.
     */
    private String slotId = "";

    /**
     * Held only between loadAdAsync and the first load result, then nulled so a second result
     * reports nothing.
     */
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;
    /**
     * The same layout object loads the ad and is returned as the banner View by getView.
     */
    private FiveAdCustomLayout lateFiveAd;
    /**
     * Stays true until one impression has been reported; it is never set back to true.
     */
    private boolean shouldReportAdImpression = true;

    @Override
    public void initialize(
            Context context,
            InitializationCompleteCallback completionHandler,
            List<MediationConfiguration> list) {
        // Succeeds only if Five is already initialized; if isInitialized throws, the throw is
        // logged and control falls through to the failure report.
        try {
            if (FiveAd.isInitialized()) {
                completionHandler.onInitializationSucceeded();
                return;
            }
        } catch (Throwable th) {
            Log.d(TAG, "isInitialized callback failed");
        }
        completionHandler.onInitializationFailed("FiveSDK must be initialized before initializing Google Ads SDK");
    }

    @Override
    public VersionInfo getVersionInfo() {
        return BririLorLineManager.VersionInfo;
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // The Five SDK version is passed as the major part, with minor and micro set to zero.
        return new VersionInfo(FiveAd.getSdkVersion(), 0, 0);
    }

    /**
     * @param value the string to check.
     * @return <code>false</code> if the string has more than 0 characters and is not "null"
     */
    private static boolean isEmptySlotId(String value) {
        // The null test comes first so equalsIgnoreCase is never called on null; for example
        // "NULL" and "" count as empty, while " " (one space) does not.
        return value == null || value.equalsIgnoreCase("null") || value.length() == 0;
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration adConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> pCallback) {
        Context context = adConfiguration.getContext();
        // Fails before any field is touched, so a non-Activity request leaves earlier state as it
        // was.
        if (!(context instanceof Activity)) {
            Log.d(TAG, "failed to load ad: Five reward requires an Activity context to load.");
            pCallback.onFailure(new AdError(1, "failed to load ad: Five interstitial requires an Activity context to load.", ""));
            return;
        }

        try {
            Activity activity = (Activity) context;

            // if the user is trying to pass a slotId
            String appInfo = "";
            // The server parameter is read only while slotId is unset; otherwise appInfo stays ""
            // and that empty string is what initializeLine receives.
            if (isEmptySlotId(slotId)) {
                Bundle customEventBundle = adConfiguration.getServerParameters();
                // For example, a parameter of {"FIVE_SLOT_ID":"123"} sets slotId to "123"; JSON
                // without that key leaves it empty, and text that is not JSON is logged and
                // swallowed by the catch below.
                appInfo = customEventBundle.getString("parameter", "");
                try {
                    // if slotId is still empty, try to load it from the app info
                    if (appInfo != null && isEmptySlotId(slotId)) {
                        JSONObject json = new JSONObject(appInfo);
                        if (json.has(slotIdKey)) {
                            slotId = json.optString(slotIdKey, "");
                        }
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Could not parse malformed JSON: " + appInfo, t);
                }
            }

            // check slotId again
            if (isEmptySlotId(slotId)) {
                Log.e(TAG, "Missing slotId.");
                pCallback.onFailure(new AdError(1, "Missing slotId.", ""));
                return;
            }

            // initializeLine may still leave Five uninitialized, which is why the state is tested
            // again below instead of being assumed.
            if (!FiveAd.isInitialized()) {
                BririLorLineManager.initializeLine(activity, appInfo);
            }

            if (FiveAd.isInitialized()) {

                AdSize size = adConfiguration.getAdSize();
                // Only the pixel width of the requested AdSize is passed; the layout is given no
                // height.
                lateFiveAd = new FiveAdCustomLayout(context, slotId, size.getWidthInPixels(context));

                // Stored before loadAdAsync so the listener finds it when the result arrives.
                loadCallback = pCallback;
                lateFiveAd.setListener(this);
                lateFiveAd.loadAdAsync();
            } else {
                pCallback.onFailure(new AdError(1, "FiveSDK is not initialized.", ""));
            }
        } catch (Throwable th) {
            if (BririLorLineManager.debug) {
                Log.e(TAG, "Error in initializing ", th);
            }
            // Any throw during setup ends as a generic failure with code 1; the stack trace is
            // logged only in debug mode.
            pCallback.onFailure(new AdError(1, "Error in initializing", ""));
        }
    }

    @Override
    public View getView() {
        return lateFiveAd;
    }

    /**
     * This is called from both onFiveAdStart and onFiveAdImpressionImage. Nothing is reported
     * until onSuccess has supplied the callback, and then only once.
     */
    private void reportAdImpressionIfNeeded() {
        // The flag is cleared before the call, so an impression counts as reported even if the
        // callback throws.
        if (shouldReportAdImpression) {
            if (callback != null) {
                shouldReportAdImpression = false;
                try {
                    callback.reportAdImpression();
                } catch (Throwable th) {
                    if (BririLorLineManager.debug) {
                        Log.e(TAG, "reportAdImpression callback failed", th);
                    }
                }
            }
        }
    }

    @Override
    public void onFiveAdLoad(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdLoad: slotId=" + slotId);
        }
        // Only the first result after a load is forwarded; the callback returned by onSuccess is
        // kept in callback for all later events.
        if (loadCallback != null) {
            try {
                // The returned callback carries all later click, impression and close events.
                callback = loadCallback.onSuccess(BririLorLineCustomBanner.this);
                loadCallback = null;
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "adLoad callback failed", th);
                }
            }
        }
    }

    @Override
    public void onFiveAdError(FiveAdInterface ad, FiveAdListener.ErrorCode errorCode) {
        String mes = "onFiveAdError: slotId=" + slotId + ", errorCode=" + errorCode;

        if (BririLorLineManager.debug) {
            Log.i(TAG, mes);
        }

        if (loadCallback != null) {
            try {
                // The Five error code is translated into a mediation code by
                // BririLorLineManager.FiveErrorCode.
                loadCallback.onFailure(new AdError(BririLorLineManager.FiveErrorCode(errorCode), mes, ""));
                loadCallback = null;
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onError AdMob listener failed", th);
                }
            }
        }
    }

    @Override
    public void onFiveAdClick(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdClick: slotId=" + slotId);
        }
        // Clicks arriving before onSuccess or after a close are dropped; each of the three calls
        // has its own try so one failing listener does not skip the others.
        if (callback != null) {
            try {
                callback.reportAdClicked();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdClicked AdMob listener failed", th);
                }
            }

            try {
                callback.onAdOpened();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdOpen AdMob listener failed", th);
                }
            }

            try {
                callback.onAdLeftApplication();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdLeftApplication AdMob listener failed", th);
                }
            }

        }
    }

    @Override
    public void onFiveAdClose(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdClose: slotId=" + slotId);
        }
        if (callback != null) {
            try {
                callback.onAdClosed();
                // Cleared after the close so later clicks and impressions are no longer forwarded.
                callback = null;
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdClose AdMob callback failed", th);
                }
            }
        }
    }

    @Override
    public void onFiveAdStart(FiveAdInterface ad) {
        // Start and image impression both funnel here, so whichever arrives first produces the
        // single impression.
        reportAdImpressionIfNeeded();
    }

    @Override
    public void onFiveAdPause(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdStart: slotId=" + slotId);
        }
    }

    @Override
    public void onFiveAdResume(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdResume: slotId=" + slotId);
        }
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdViewThrough: slotId=" + slotId);
        }
    }

    @Override
    public void onFiveAdReplay(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdReplay: slotId=" + slotId);
        }
    }

    @Override
    public void onFiveAdImpressionImage(FiveAdInterface ad) {
        reportAdImpressionIfNeeded();
    }

    @Override
    public void onFiveAdStall(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdStall: slotId=" + slotId);
        }
    }

    @Override
    public void onFiveAdRecover(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdRecover: slotId=" + slotId);
        }
    }

}
