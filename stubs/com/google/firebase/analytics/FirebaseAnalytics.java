package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: one instance per process, which records nothing.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.i("Firebase", "analytics started for " + context.getPackageName());
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
