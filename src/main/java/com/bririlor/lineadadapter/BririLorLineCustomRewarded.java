/*
 * Serves Five rewarded video as both the mediation Adapter and the MediationRewardedAd that Google
 * shows. loadRewardedAd resolves the slot id and starts the Five SDK if needed. It then creates a
 * FiveAdVideoReward with this object as listener and stores the load callback. onFiveAdLoad hands
 * this object to onSuccess and keeps the returned MediationRewardedAdCallback, which showAd and
 * the later Five events use. Five events are translated as follows: start becomes video start plus
 * impression, view-through becomes video complete, and close becomes reward then closed. An error
 * becomes a load or a show failure, depending on whether a load is still pending.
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
import com.five_corp.ad.FiveAdVideoReward;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.json.JSONObject;

@Keep
public class BririLorLineCustomRewarded extends Adapter implements MediationRewardedAd, FiveAdListener {
    private FiveAdVideoReward rewarded;
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    /**
     * Null until onSuccess returns it; events check it before forwarding.
     */
    private MediationRewardedAdCallback callback;

    private String TAG = "BririLorLineCustomRewarded";
    private String slotIdKey = "FIVE_SLOT_ID";
    private String slotId = "";

    private static boolean isEmptySlotId(String slotId) {
        return slotId == null || slotId.equalsIgnoreCase("null") || slotId.length() == 0;
    }

    public BririLorLineCustomRewarded() {

    }

    @Override
    public void initialize(
            Context context,
            InitializationCompleteCallback initializationCompleteCallback,
            List<MediationConfiguration> configurations) {
        // Stays false if isInitialized throws, so an exception is reported as an initialization
        // failure.
        Boolean isInit = false;

        try {
            isInit = FiveAd.isInitialized();
        }
        catch (Throwable ex) {
            Log.d(TAG, "isInitialized callback failed");
        }

        // Only checks state and never starts the Five SDK itself; if Five is not already running,
        // Google initialization fails here.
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
        // getSdkVersion fills the major part only; minor and micro are always 0.
        return new VersionInfo(FiveAd.getSdkVersion(), 0, 0);
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Context context = mediationRewardedAdConfiguration.getContext();
        // A non-Activity context fails at once, because both FiveAdVideoReward and the manager
        // take an Activity.
        if (!(context instanceof Activity)) {
            String error =
                    "failed to load ad: Five reward requires an Activity context to load.";
            Log.d(TAG, error);
            mediationAdLoadCallback.onFailure(new AdError(1, error, ""));
            return;
        }

        try {
            Activity activity = (Activity) context;

            // Stays "" when a slot id is already known. The manager then gets "", its JSON parse
            // fails, and it can start the SDK only with an appID stored by an earlier call.
            String mediationParameters = "";
            if (BririLorLineCustomRewarded.isEmptySlotId(slotId)) {
                mediationParameters = mediationRewardedAdConfiguration.getServerParameters().getString("parameter", "");
                if (mediationParameters != null) {
                    try {

                        if (BririLorLineCustomRewarded.isEmptySlotId(slotId)) {
                            JSONObject jsonObject = new JSONObject(mediationParameters);
                            if (jsonObject.has(slotIdKey)) {
                                // getString returns a JSON null as the text "null", which
                                // isEmptySlotId treats as missing.
                                slotId = jsonObject.getString(slotIdKey);
                            }
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, "Could not parse malformed JSON: " + mediationParameters, t);
                    }
                }
            }

            // For example, parameter "{}" on a first load leaves slotId "" and fails here.
            if (BririLorLineCustomRewarded.isEmptySlotId(slotId)) {
                String error = "failed to load ad: Five slot id is not found.";
                Log.d(TAG, error);
                mediationAdLoadCallback.onFailure(new AdError(1, error, ""));
                return;
            }

            if (!FiveAd.isInitialized()) {
                BririLorLineManager.initializeLine(activity, mediationParameters);
            }

            if (FiveAd.isInitialized()) {
                rewarded = new FiveAdVideoReward(activity, slotId);
                rewarded.setListener(this);
                // Stored before loadAdAsync, and the listener is set first, so the async result
                // finds both.
                loadCallback = mediationAdLoadCallback;
                rewarded.loadAdAsync();
            } else {
                mediationAdLoadCallback.onFailure(
                        new AdError(1, "failed to load ad: Five SDK is not initialized.", ""));
            }
        } catch (Throwable th) {
            // Any throw from the steps above becomes one generic failure with code 1.
            if (BririLorLineManager.debug) {
                Log.e(TAG, "Error in initializing ", th);
            }
            mediationAdLoadCallback.onFailure(
                    new AdError(1, "Error in initializing", ""));
        }
    }

    /**
     * Opens the ad on an Activity; show returns a success flag, and true leads to onAdOpened while
     * false leads to onAdFailedToShow with code 0.
     */
    @Override
    public void showAd(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            String error =
                    "failed to load ad: Five reward requires an Activity context to load.";
            Log.d(TAG, error);
            callback.onAdFailedToShow(new AdError(1, error, ""));
            return;
        }
        Activity activity = (Activity) context;
        // rewarded is set only by a load that got past the slot id and SDK checks; the result is
        // passed on only when callback is non-null.
        Boolean result = rewarded.show(activity);
        if (callback != null) {
            if (result == true) {
                callback.onAdOpened();
            } else {
                callback.onAdFailedToShow(
                        new AdError(0, "fail to show Five reward ad.", ""));
            }
        }
    }

    @Override
    public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdLoad");
        }
        if (loadCallback != null) {
            try {
                // Passes this object, because this class is the MediationRewardedAd that Google
                // later calls showAd on.
                callback = loadCallback.onSuccess(this);
                loadCallback = null;
            }
            catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "adLoad callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdError(FiveAdInterface fiveAdInterface, ErrorCode errorCode) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdError: " + errorCode);
        }
        // A pending load is failed with code 3. After delivery, the same event is reported as a
        // show failure with code 0. Unlike the native adapter, the Five code is not mapped and
        // appears only in the message.
        if (loadCallback != null) {
            try {
                AdError adError = new AdError(3,
                        "fail to load Five ad with error code " + errorCode, "");
                loadCallback.onFailure(adError);
                loadCallback = null;
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onError MediationAdLoad callback failed", t);
                }
            }
        } else if (callback != null) {
            try {
                AdError adError =
                        new AdError(0, "fail to show Five ad with error code " + errorCode, "");
                callback.onAdFailedToShow(adError);
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onError MediationRewardedAdLoad callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdClick");
        }
        if (callback != null) {
            try {
                callback.reportAdClicked();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "reportAdClick MediationRewardedAdLoad callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdClose");
        }
        if (callback != null) {
            try {
                // Closing always grants RewardItem.DEFAULT_REWARD before onAdClosed, whether or
                // not a view-through event came first.
                callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onUserEarnedReward callback failed", t);
                }
            }
            try {
                callback.onAdClosed();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdClosed callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdStart");
        }
        // Each start event reports both video start and an impression, with no flag limiting
        // repeats; separate try blocks keep one failure from skipping the other.
        if (callback != null) {
            try {
                callback.onVideoStart();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "RewardedVideoStart callback failed", t);
                }
            }
            try {
                callback.reportAdImpression();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "reportAdImpression callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdPause");
        }
    }

    @Override
    public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdResume");
        }
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdViewThrough");
        }
        if (callback != null) {
            try {
                callback.onVideoComplete();
            } catch (Throwable t) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onVideoComplete callback failed", t);
                }
            }
        }
    }

    @Override
    public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdReplay");
        }
    }

    /**
     * Image impressions are only logged here; impressions for this format come from onFiveAdStart.
     */
    @Override
    public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdImpressionImage");
        }
    }

    @Override
    public void onFiveAdStall(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdStall");
        }
    }

    @Override
    public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdRecover");
        }
    }
}
