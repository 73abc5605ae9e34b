// Stand-in for FirebaseApp (firebase-common): one default app per process.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp
{
    private static FirebaseApp instance;

    /**
     * Never gives null here, unlike the library, which returns null when resources hold no default
     * options.
     */
    public static synchronized FirebaseApp initializeApp(Context context)
    {
        Log.i("FirebaseApp", "initializeApp");
        if (instance == null)
        {
            instance = new FirebaseApp();
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }
}
