// Stand-in for Firebase Dynamic Links (firebase-dynamic-links): the link is the intent's data.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseDynamicLinks
{
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance()
    {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    /**
     * Any data URI counts as a link here; the library resolves only dynamic-link URLs.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent)
    {
        Uri link = intent == null ? null : intent.getData();
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }
}
