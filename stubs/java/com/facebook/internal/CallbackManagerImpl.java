// Stand-in for the Facebook callback registry (com.facebook:facebook-core): routes activity
// results by request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager
{
    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public interface Callback
    {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback)
    {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // An unregistered code returns false; the Facebook SDK first tries its static callbacks.
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
