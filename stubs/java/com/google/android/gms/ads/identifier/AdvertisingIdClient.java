// Stand-in for the Advertising ID client (play-services-ads-identifier): random ID, once per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
    private static final Info INFO = new Info();

    /**
     * Returns at once even on the main thread, where the library throws IllegalStateException.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        return INFO;
    }

    public static final class Info
    {
        private final String id = UUID.randomUUID().toString();

        public String getId()
        {
            return id;
        }
    }
}
