// Stand-in for Firebase Analytics: sends nothing; each event, user property and screen is added to the in-memory RECORDED list, where a test can read it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {

    /**
     * What the app reported, in order: "event NAME {KEY=VALUE, ...}" (keys sorted), "userProperty NAME=VALUE",
     * "screen NAME".
     */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<String>(params.keySet())) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        RECORDED.add(text.append('}').toString());
    }

    public void setUserProperty(String name, String value) {
        RECORDED.add("userProperty " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        RECORDED.add("screen " + screenName);
    }
}
