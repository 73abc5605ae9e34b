// Stand-in for Firebase Analytics (firebase-analytics): logs each event instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public final class FirebaseAnalytics
{
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params)
    {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
