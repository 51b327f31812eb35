/*
 * Connects Five native ads to Google Mobile Ads mediation. loadNativeAd reads the slot id and
 * video width from the "parameter" server JSON and, when needed, starts the Five SDK through
 * BririLorLineManager. It then builds a FiveAdNative with this object as its listener and starts
 * an async load. When onFiveAdLoad fires, the mapper copies the ad's assets and is handed to the
 * stored load callback. The MediationNativeAdCallback that comes back then receives click, close
 * and impression events. slotId and videoViewWidth live on the instance, so later loads reuse the
 * first values found.
 */
package com.bririlor.lineadadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdNative;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import org.json.JSONObject;

@Keep
public class BririLorLineCustomNative extends Adapter implements FiveAdListener {

    private static final String TAG = "BririLorLineCustomNative";
    /**
     * JSON key under which the slot id is looked up in the server parameter string.
     */
    private String slotIdKey = "FIVE_SLOT_ID";
    private String slotId = "";
    /**
     * Stored only after the FiveAdNative is created, and set to null once onSuccess or onFailure
     * has been called, so a finished load is not reported twice.
     */
    private MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> loadCallback;

    /**
     * Replaced on every load; the mapper built next to it wraps the same instance, so both always
     * describe the same ad.
     */
    private FiveAdNative lateFiveAdNative;
    private BririLorLineUnifiedNativeAdMapper lateMapper;
    /**
     * Null until onSuccess returns it; click, close and impression forwarding all check it, so
     * events that arrive before delivery are dropped.
     */
    private MediationNativeAdCallback callback;

    /**
     * 0 means unset. The first load fills it from JSON or from the default 200, and later loads
     * keep that value.
     */
    int videoViewWidth = 0;
    private static final String SERVER_PARAMETER_KEY_VIDEO_VIEW_WIDTH = "FIVE_VIDEO_VIEW_WIDTH";

    private static final int DEFAULT_VIDEO_VIEW_WIDTH = 200;

    public BririLorLineCustomNative() {
    }

    @Override
    public void initialize(
            Context context,
            InitializationCompleteCallback initializationCompleteCallback,
            List<MediationConfiguration> configurations) {
        // Stays false if isInitialized throws, so an exception here ends in the failure branch.
        Boolean isInit = false;

        try {
            isInit = FiveAd.isInitialized();
        }
        catch (Throwable ex) {
            Log.d(TAG, "isInitialized callback failed");
        }

        // Only checks state and never starts the Five SDK itself, so Google initialization fails
        // unless the app started Five first.
        if (!isInit) {
            initializationCompleteCallback.onInitializationFailed(
                    "FiveSDK must be initialized before initializing Google Ads SDK");
            return;
        } else
            initializationCompleteCallback.onInitializationSucceeded();

    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return BririLorLineManager.VersionInfo;
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // getSdkVersion supplies the major part only; minor and micro are always reported as 0.
        return new VersionInfo(FiveAd.getSdkVersion(), 0, 0);
    }

    private static boolean isEmptySlotId(String slotId) {
        // The text "null" in any case counts as empty, as does null or "". For example, "NULL"
        // returns true.
        return slotId == null || slotId.equalsIgnoreCase("null") || slotId.length() == 0;
    }

    @Override
    public void loadNativeAd(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration, @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {

        Context context = mediationNativeAdConfiguration.getContext();
        // Rejects any non-Activity context before parsing, because
        // BririLorLineManager.initializeLine takes an Activity.
        if (!(context instanceof Activity)) {
            String error =
                    "failed to load ad: Five reward requires an Activity context to load.";
            Log.d(TAG, error);
            mediationAdLoadCallback.onFailure(new AdError(1,
                    "failed to load ad: Five interstitial requires an Activity context to load.", ""));
            return;
        }

        try {
            Activity activity = (Activity) context;

            String mediationParameters = mediationNativeAdConfiguration.getServerParameters().getString("parameter", "");
            if (mediationParameters != null) {
                try {
                    JSONObject jsonObject = new JSONObject(mediationParameters);

                    // The first non-empty slot id wins; a width already set is not overwritten
                    // either.
                    if (isEmptySlotId(slotId) && jsonObject.has(slotIdKey)) {
                        slotId =  jsonObject.optString(slotIdKey, "");
                    }
                    if (videoViewWidth == 0) {
                        videoViewWidth = jsonObject.optInt(SERVER_PARAMETER_KEY_VIDEO_VIEW_WIDTH, 0);
                    }
                } catch (Throwable t) {
                    // A parse failure is not fatal here; a slot id kept from an earlier load can
                    // still let the load go ahead.
                    Log.e(TAG, "Could not parse malformed JSON: " + mediationParameters, t);
                }
            }

            // For example, a first load with parameter "{}" leaves slotId "" and fails here with
            // "Missing slotId."
            if (isEmptySlotId(slotId)) {
                Log.e(TAG, "Missing slotId.");
                mediationAdLoadCallback.onFailure(new AdError(1,
                        "Missing slotId.", ""));
                return;
            }

            if (videoViewWidth == 0) {
                videoViewWidth = DEFAULT_VIDEO_VIEW_WIDTH;
            }
            // create FiveAdNative with slot id
            if (!FiveAd.isInitialized()) {
                BririLorLineManager.initializeLine(activity, mediationParameters);
            }

            if (FiveAd.isInitialized()) {
                lateFiveAdNative = new FiveAdNative(context, slotId, videoViewWidth);
                // Stored before loadAdAsync so onFiveAdLoad or onFiveAdError can find it. The
                // listener is also set before the load starts, for the same reason.
                this.loadCallback = mediationAdLoadCallback;
                lateMapper = new BririLorLineUnifiedNativeAdMapper(lateFiveAdNative);

                lateFiveAdNative.setListener(this);
                lateFiveAdNative.loadAdAsync();
            } else {
                Log.e(TAG, "FiveSDK is not initialized.");
                mediationAdLoadCallback.onFailure(new AdError(1,
                        "FiveSDK is not initialized.", ""));
            }
        } catch (Throwable th) {
            if (BririLorLineManager.debug) {
                Log.e(TAG, "Error in initializing ", th);
            }
            mediationAdLoadCallback.onFailure(
                    new AdError(1, "Error in initializing", ""));
        }

    }

    @Override
    public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdLoad: slotId=" + this.slotId);
        }

        // Map NativeAd properties into mapper.
        lateMapper.mappingElements();
        if (loadCallback != null) {
            try {
                // Call the success callback with the unified native ad mapper.
                callback = loadCallback.onSuccess(lateMapper);
                loadCallback = null;
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdLoad success callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdError(FiveAdInterface fiveAdInterface, ErrorCode errorCode) {
        String errorDescription = "onFiveAdError: slotId=" + this.slotId + ", errorCode=" + errorCode;
        if (BririLorLineManager.debug) {
            Log.i(TAG, errorDescription);
        }

        // A null loadCallback means the load was already reported or never started, so the error
        // is only logged.
        if (loadCallback == null) {
            if (BririLorLineManager.debug) {
                Log.e(TAG, "Loaded ad failed to show.");
            }
        } else {
            try {
                // Converts the Five error code into an AdRequest error code through
                // BririLorLineManager.FiveErrorCode.
                AdError error = new AdError(BririLorLineManager.FiveErrorCode(errorCode), errorDescription, "");
                loadCallback.onFailure(error);
                loadCallback = null;
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onError callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
        Log.i(TAG, "onFiveAdClick: slotId=" + this.slotId);

        // A click reports clicked, opened and left application in that order. Each call has its
        // own try, so one failing callback does not block the next.
        if (callback != null) {
            try {
                callback.reportAdClicked();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "reportAdClick callback failed", t);
                }
            }
            try {
                callback.onAdOpened();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdOpened callback failed", t);
                }
            }
            try {
                callback.onAdLeftApplication();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdLeftApplication callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdClose: slotId=" + this.slotId);
        }
        if (callback != null) {
            try {
                callback.onAdClosed();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdClose callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdStart: slotId=" + this.slotId);
        }
        // Both the video-start and the image-impression events end up in logImpression, which
        // reports at most one impression.
        logImpression();
    }

    @Override
    public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdStart: slotId=" + this.slotId);
        }
    }

    @Override
    public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdResume: slotId=" + this.slotId);
        }
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdViewThrough: slotId=" + this.slotId);
        }
    }

    @Override
    public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdReplay: slotId=" + this.slotId);
        }
    }

    @Override
    public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdImpressionImage: slotId=" + this.slotId);
        }
        logImpression();
    }

    @Override
    public void onFiveAdStall(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdStall: slotId=" + this.slotId);
        }
    }

    @Override
    public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.i(TAG, "onFiveAdRecover: slotId=" + this.slotId);
        }
    }

    /**
     * Set only to true and never reset in this class, so an ad loaded later on the same instance
     * reports no impression.
     */
    private boolean isImpressed = false;

    private void logImpression() {
        // Returns without setting the flag while callback is null, so an event that comes after
        // delivery can still report the impression.
        if (isImpressed || callback == null) {
            return;
        }
        isImpressed = true;

        try {
            callback.reportAdImpression();
        } catch (Throwable t) {
            if (BririLorLineManager.debug) {
                Log.e(TAG, "reportAdImpression callback failed", t);
            }
        }
    }

}
