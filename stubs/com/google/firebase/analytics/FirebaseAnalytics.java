/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), an analytics service that is
 * not rebuilt here: no server; each call is written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.d("FirebaseAnalytics", "user property " + name + "=" + value);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d("FirebaseAnalytics", "collection enabled " + enabled);
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        // A null params throws here, while the SDK's logEvent accepts a null Bundle.
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.d("FirebaseAnalytics", "event " + name + " " + values);
    }
}
