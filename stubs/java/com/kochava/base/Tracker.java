// Stand-in for the Kochava tracker (com.kochava.base:tracker): keeps device id and consent
// locally, logs events and identity links instead of sending them.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tracker
{
    private static Configuration config;
    private static String deviceId = "";
    private static boolean granted;

    public interface ConsentStatusChangeListener
    {
        void onConsentStatusChange();
    }

    public static final class Configuration
    {
        boolean consentManagement;
        ConsentStatusChangeListener listener;

        public Configuration(Context context)
        {
        }

        /**
         * Ignored here, as is setLogLevel.
         */
        public Configuration setAppGuid(String appGuid)
        {
            return this;
        }

        public Configuration setLogLevel(int logLevel)
        {
            return this;
        }

        public Configuration setIntelligentConsentManagement(boolean on)
        {
            consentManagement = on;
            return this;
        }

        public Configuration setConsentStatusChangeListener(ConsentStatusChangeListener listener)
        {
            this.listener = listener;
            return this;
        }
    }

    public static final class Event
    {
        final String name;
        final JSONObject data = new JSONObject();

        public Event(String name)
        {
            this.name = name;
        }

        public Event addCustom(String key, String value)
        {
            return put(key, value);
        }

        public Event addCustom(String key, long value)
        {
            return put(key, value);
        }

        public Event addCustom(String key, double value)
        {
            return put(key, value);
        }

        public Event addCustom(String key, boolean value)
        {
            return put(key, value);
        }

        private Event put(String key, Object value)
        {
            Tracker.put(data, key, value);
            return this;
        }
    }

    public static final class IdentityLink
    {
        final JSONObject data = new JSONObject();

        public IdentityLink add(String key, String value)
        {
            put(data, key, value);
            return this;
        }
    }

    public static void configure(Configuration configuration)
    {
        config = configuration;
        granted = false;
        // Each configure call makes a new random id, "KA" plus 32 hex digits; the library keeps
        // the device id across launches.
        deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        notifyConsentChange();
    }

    public static String getDeviceId()
    {
        return deviceId;
    }

    public static boolean isConsentRequired()
    {
        return config != null && config.consentManagement && !granted;
    }

    public static boolean isConsentGrantedOrNotRequired()
    {
        return granted || !isConsentRequired();
    }

    public static void setConsentGranted(boolean isGranted)
    {
        if (granted != isGranted)
        {
            granted = isGranted;
            notifyConsentChange();
        }
    }

    /**
     * Only logs the event name and custom data; nothing is sent.
     */
    public static void sendEvent(Event event)
    {
        Log.i("Kochava", "sendEvent " + event.name + " " + event.data);
    }

    public static void setIdentityLink(IdentityLink identityLink)
    {
        Log.i("Kochava", "setIdentityLink " + identityLink.data);
    }

    private static void notifyConsentChange()
    {
        if (config != null && config.listener != null)
        {
            new Handler(Looper.getMainLooper()).post(config.listener::onConsentStatusChange);
        }
    }

    private static void put(JSONObject json, String key, Object value)
    {
        try
        {
            json.put(key, value);
        }
        catch (JSONException e)
        {
            // A null key or a non-finite number is left out.
        }
    }
}
