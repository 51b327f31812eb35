// Stand-in for the Five ad SDK: SDK start-up; it only records that it was started.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAd {

    /** The version this stand-in reports. */
    private static final int SDK_VERSION = 1;

    private static boolean initialized;

    private FiveAd() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void initialize(Activity activity, FiveAdConfig config) {
        initialized = true;
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }
}
