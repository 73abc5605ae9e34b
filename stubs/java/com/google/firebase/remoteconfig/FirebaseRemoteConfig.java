// Stand-in for Firebase Remote Config (firebase-config): no server, values are the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig
{
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance()
    {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap)
    {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet())
        {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Always false: nothing is fetched, so the defaults stay in force; the library gives true when
     * fetched values get activated.
     */
    public Task<Boolean> fetchAndActivate()
    {
        return Tasks.forResult(false);
    }

    public long getLong(String key)
    {
        try
        {
            return Long.parseLong(getString(key));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public String getString(String key)
    {
        return defaults.getOrDefault(key, "");
    }
}
