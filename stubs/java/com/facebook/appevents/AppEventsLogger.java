// Stand-in for Facebook App Events (com.facebook:facebook-core): logs each event instead of
// sending it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger
{
    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName)
    {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i("AppEventsLogger", "logEvent " + eventName + " " + parameters);
    }
}
