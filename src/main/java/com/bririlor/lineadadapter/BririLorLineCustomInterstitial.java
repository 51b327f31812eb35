/*
 * Adapts a Five SDK interstitial to the Google Mobile Ads custom event interstitial interface.
 * requestInterstitialAd initializes Five through BririLorLineManager when needed, reads the slot
 * id from the appInfo JSON string, then creates the interstitial and loads it asynchronously;
 * showInterstitial displays it later. Five listener callbacks become listener events, guarded by
 * two flags: isLoaded keeps a load error from being reported after a successful load, and
 * isShowing makes open and close fire once per display, a flag onDestroy also reads.
 */
package com.bririlor.lineadadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.json.JSONObject;

public class BririLorLineCustomInterstitial implements CustomEventInterstitial, FiveAdListener {

    private String TAG = "BririLorLineCustomInterstitial";
    /**
     * Null until a request has a valid slot id and an initialized SDK; showInterstitial checks it
     * before showing.
     */
    private FiveAdInterstitial interstitial;
    /**
     * Replaced on every request and cleared once a load failure has been reported, after which no
     * further events are forwarded.
     */
    private CustomEventInterstitialListener listener;

    /**
     * Set by the first onFiveAdLoad and never reset, so load errors after that point are only
     * logged.
     */
    private boolean isLoaded = false;

    /**
     * True between the first start or image impression and the close; it keeps onAdOpened and
     * onAdClosed from repeating.
     */
    private boolean isShowing = false;

    private String slotIdKey = "FIVE_SLOT_ID";
    /**
     * Kept across requests: once a slot id is found, later appInfo values are not parsed again.
     */
    private String slotId = "";

    /**
     * @param value the string to check.
     * @return <code>false</code> if the string has more than 0 characters and is not "null"
     */
    private static boolean isEmptySlotId(String value) {
        return value == null || value.equalsIgnoreCase("null") || value.length() == 0;
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String appInfo, MediationAdRequest mediationAdRequest, Bundle bundle) {

        if (!(context instanceof Activity)) {
            Log.d(TAG, "failed to load ad: Five reward requires an Activity context to load.");
            customEventInterstitialListener.onAdFailedToLoad(new AdError(1, "failed to load ad: Five interstitial requires an Activity context to load.", ""));
            return;
        }
        try {
            Activity activity = (Activity) context;
            // Stored so the Five callbacks can reach the listener; the failure paths in this
            // method call the parameter directly.
            this.listener = customEventInterstitialListener;

            // Unlike the banner, initialization runs before the slot id is parsed and receives the
            // raw appInfo string.
            if (!FiveAd.isInitialized()) {
                BririLorLineManager.initializeLine(activity, appInfo);
            }

            try {
                // For example, appInfo {"FIVE_SLOT_ID":"abc"} gives slotId "abc"; a null appInfo
                // skips parsing, and text that is not JSON is logged and swallowed.
                if (appInfo != null && isEmptySlotId(slotId)) {
                    JSONObject json = new JSONObject(appInfo);
                    if (json.has(slotIdKey)) {
                        slotId = json.optString(slotIdKey, "");
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "Could not parse malformed JSON: " + appInfo, t);
            }

            if (isEmptySlotId(slotId)) {
                Log.i(TAG, "Missing slotId.");
                customEventInterstitialListener.onAdFailedToLoad(new AdError(1, "Missing slotId.", ""));
                return;
            }

            // Tested again because initializeLine may not have brought the SDK up.
            if (FiveAd.isInitialized()) {
                interstitial = new FiveAdInterstitial(activity, slotId);
                interstitial.setListener(this);
                interstitial.loadAdAsync();
            } else {
                customEventInterstitialListener.onAdFailedToLoad(new AdError(1, "Error in initializing", ""));
            }
        } catch (Throwable th) {
            if (BririLorLineManager.debug) {
                Log.e(TAG, "Error in initializing", th);
            }
            customEventInterstitialListener.onAdFailedToLoad(new AdError(1, "Error in initializing", ""));
        }
    }

    @Override
    public void showInterstitial() {
        // Only checks that the interstitial exists, not that loading finished; failures from show
        // are logged in debug mode and otherwise ignored.
        if (interstitial != null) {
            try {
                interstitial.show();
                if (BririLorLineManager.debug) {
                    Log.d(TAG, "Ad will show now");
                }
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "Could not show Interstitial Ad", th);
                }
            }
        } else if (BririLorLineManager.debug) {
            Log.e(TAG, "Ad not loaded.");
        }
    }

    @Override
    public void onDestroy() {
        // A close is reported only while the ad is showing and its close has not been reported.
        if (listener != null && isShowing) {
            isShowing = false;
            try {
                listener.onAdClosed();
                if (BririLorLineManager.debug) {
                    Log.d(TAG, "Ad was destroyed");
                }
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onDestroy Failed", th);
                }
            }
        }

    }

    /**
     * Pause and resume need no work here; the interstitial is left as it is.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFiveAdLoad(FiveAdInterface ad) {
        // Set even when no listener is present, so a later error is still treated as arriving
        // after load.
        isLoaded = true;
        if (listener != null) {
            try {
                listener.onAdLoaded();
                if (BririLorLineManager.debug) {
                    Log.d(TAG, "Ad has loaded");
                }
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdLoad failed", th);
                }
            }
        }

    }

    @Override
    public void onFiveAdError(FiveAdInterface ad, FiveAdListener.ErrorCode errorCode) {
        String mes = "onFiveAdError: slotId=" + slotId + ", errorCode=" + errorCode;

        if (BririLorLineManager.debug) {
            Log.d(TAG, mes);
        }

        // Reports only errors that come before a load; later errors are just logged.
        if (listener != null && !isLoaded) {
            try {
                listener.onAdFailedToLoad(new AdError(BririLorLineManager.FiveErrorCode(errorCode), mes, ""));
                listener = null;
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
            Log.d(TAG, "onFiveAdClicked");
        }
        // Each call has its own try so a failing onAdClicked does not stop onAdLeftApplication.
        if (listener != null) {
            try {
                listener.onAdClicked();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdClicked AdMob listener failed", th);
                }
            }

            try {
                listener.onAdLeftApplication();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdLeftApplication AdMob listener failed", th);
                }
            }
        }
    }

    @Override
    public void onFiveAdClose(FiveAdInterface ad) {
        // Cleared before notifying, so a later onDestroy does not report a second close and the
        // next display can open again.
        isShowing = false;
        if (listener != null) {
            try {
                listener.onAdClosed();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdClose AdMob listener failed", th);
                }
            }
        }

        if (BririLorLineManager.debug) {
            Log.d(TAG, "Interstitial ad has closed");
        }
    }

    @Override
    public void onFiveAdStart(FiveAdInterface ad) {
        // isShowing is set before the call, so a throwing listener still marks the display as
        // opened.
        if (listener != null && !isShowing) {
            isShowing = true;
            try {
                // onAdOpened can also be sent from onFiveAdImpressionImage; it is reported once
                // per display.
                listener.onAdOpened();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdOpen AdMob listener failed", th);
                }
            }
        }
        if (BririLorLineManager.debug) {
            Log.d(TAG, "Interstitial ad has started");
        }
    }

    @Override
    public void onFiveAdPause(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdPause");
        }
    }

    @Override
    public void onFiveAdResume(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdResume");
        }
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdViewThrough");
        }
    }

    @Override
    public void onFiveAdReplay(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdReplay");
        }
    }

    @Override
    public void onFiveAdImpressionImage(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdImpressionImage");
        }
        // Same guard as onFiveAdStart, so whichever of the two callbacks arrives first sends the
        // open.
        if (listener != null && !isShowing) {
            isShowing = true;
            try {
                listener.onAdOpened();
            } catch (Throwable th) {
                if (BririLorLineManager.debug) {
                    Log.e(TAG, "onAdOpen AdMob listener failed", th);
                }
            }
        }
    }

    @Override
    public void onFiveAdStall(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdStall");
        }
    }

    @Override
    public void onFiveAdRecover(FiveAdInterface ad) {
        if (BririLorLineManager.debug) {
            Log.d(TAG, "onFiveAdRecover");
        }
    }

}
