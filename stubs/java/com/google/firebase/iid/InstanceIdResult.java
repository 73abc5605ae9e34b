// Stand-in for the Firebase instance ID result (firebase-iid).
package com.google.firebase.iid;

public interface InstanceIdResult
{
    String getId();

    String getToken();
}
