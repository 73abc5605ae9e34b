// Stand-in for Graph API requests (com.facebook:facebook-core): answers "me" from the current
// token's profile, later on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest
{
    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
    {
        mToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
    {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters)
    {
        mParameters = parameters;
    }

    /**
     * Answers from the token, not the network: only id and any requested email; a missing, expired
     * or not-current token gives a null object and no error.
     */
    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            JSONObject me = me();
            mCallback.onCompleted(me, new GraphResponse(me));
        });
    }

    private JSONObject me()
    {
        AccessToken t = mToken;
        if (t == null || t.isExpired() || t != AccessToken.getCurrentAccessToken())
        {
            return null;
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", t.getUserId());
        for (String field : mParameters.getString("fields", "").split(","))
        {
            if (field.trim().equals("email") && t.mEmail != null)
            {
                fields.put("email", t.mEmail);
            }
        }
        return new JSONObject(fields);
    }
}
