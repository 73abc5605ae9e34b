/*
 * Initialises the default Firebase app when the process starts, before any activity is created.
 */
package org.cocos2dx.cpp;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

public class Game extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
