// Stand-in for the Facebook access token (com.facebook:facebook-core): a user's random token,
// expiry, and email (the Graph stand-in's profile of that user).
package com.facebook;

import java.util.Date;

public final class AccessToken
{
    private static volatile AccessToken sCurrent;
    private final String mToken;
    private final String mUserId;
    private final Date mExpires;
    final String mEmail;

    public AccessToken(String accessToken, String userId, Date expirationTime, String email)
    {
        mToken = accessToken;
        mUserId = userId;
        mExpires = expirationTime;
        mEmail = email;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        sCurrent = accessToken;
    }

    public boolean isExpired()
    {
        return !new Date().before(mExpires);
    }

    public String getUserId()
    {
        return mUserId;
    }
}
