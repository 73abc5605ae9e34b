// Stand-in for Facebook Login (com.facebook:facebook-login): asks for a login by activity result
// and signs in the user id returned.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager
{
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final long VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance()
    {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    /**
     * Starts a plain com.facebook.LOGIN intent whose result must carry id and email extras, unlike
     * the library's own login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putExtra("permissions", permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
    {
        String id = data == null ? null : data.getStringExtra("id");
        // Failures come back as onCancel; onError is never called here.
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(id))
        {
            callback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), id,
                new Date(System.currentTimeMillis() + VALIDITY_MS), data.getStringExtra("email"));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
