/*
 * Holds state shared by both adapters. initializeLine reads appID and DBG from the mediation JSON
 * and starts the Five SDK once, FiveErrorCode maps Five listener errors to AdRequest codes, and
 * VersionInfo is the adapter version both report. The static debug flag controls the adapters'
 * logging and also becomes the SDK test flag.
 */
package com.bririlor.lineadadapter;

import android.app.Activity;
import android.util.Log;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.VersionInfo;

import org.json.JSONObject;

public class BririLorLineManager {
    private static String TAG = "BririLorLineManager";
    /**
     * Static and kept between calls, so a later call whose JSON fails to parse can still use an
     * appID found earlier.
     */
    private static String appID = "";
    /**
     * Defaults to true, so logging is on and config.isTest is true until a DBG key says otherwise.
     */
    public static boolean debug = true;
    public static String debugValue = "";
    private static final String APP_ID = "appID";
    private static final String DBG="DBG";

    public static VersionInfo VersionInfo = new VersionInfo(1, 3, 0);
    /**
     * Built from VersionInfo, giving "1.3.0" for the values above.
     */
    public static String VersionString = VersionInfo.getMajorVersion()
            + "." + VersionInfo.getMinorVersion()
            + "." + VersionInfo.getMicroVersion();

    public static void initializeLine(Activity activity, String initParams) {

        // Does nothing once the SDK is running, so repeated calls from both adapters are harmless.
        if (!FiveAd.isInitialized()) {
            String mediationParameters = initParams;
            if (mediationParameters != null) {
                try {
                    JSONObject jsonObject = new JSONObject(mediationParameters);
                    if (jsonObject.has(APP_ID)) {
                        appID = jsonObject.optString(APP_ID, "");
                    }

                    // When the JSON has no appID key, the stored value is checked instead; if that
                    // is also empty, the SDK is not started.
                    if (appID == null || appID.equalsIgnoreCase("null") || appID.isEmpty()) {
                        Log.e(TAG, "mediation PlacementID is null or invalid");
                        return;
                    }

                    if (jsonObject.has(DBG)) {
                        debugValue = jsonObject.optString(DBG, "");
                        // Only the exact text "1" turns debug on. For example, "0" or "true" turn
                        // it off, and a missing DBG key leaves it unchanged.
                        if (debugValue.equals("1")) {
                            debug = true;
                        } else {
                            debug = false;
                        }
                    }

                } catch (Throwable t) {
                    Log.e(TAG, "Could not parse malformed JSON: " + mediationParameters);
                }
            }

            if (appID == null || appID.equalsIgnoreCase("null") || appID.isEmpty()) {
                Log.e(TAG, "mediation PlacementID is null or invalid");
                return;
            }

            try {
                FiveAdConfig config = new FiveAdConfig(appID);
                // The DBG flag doubles as the test-mode flag, so the default true requests test
                // mode.
                config.isTest = debug;
                FiveAd.initialize(activity, config);
                Log.d(TAG, "Line sdk initialized");
            } catch (Throwable t) {
                Log.e(TAG, "Line sdk initialization failed", t);
            }

        }
    }

    /**
     * Groups Five error codes into the four AdRequest categories; any code not listed maps to
     * ERROR_CODE_INTERNAL_ERROR. For example, SUPPRESSED maps to ERROR_CODE_NO_FILL.
     */
    public static int FiveErrorCode(FiveAdListener.ErrorCode error) {
        switch (error) {
            case NO_CACHED_AD:
            case SUPPRESSED:
            case NO_FILL:
                return AdRequest.ERROR_CODE_NO_FILL;

            case NETWORK_ERROR:
                return AdRequest.ERROR_CODE_NETWORK_ERROR;

            case BAD_APP_ID:
            case BAD_SLOT_ID:
            case UNSUPPORTED_OS_VERSION:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;

            default:
                return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }
}
