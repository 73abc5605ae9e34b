// Stand-in for Firebase Instance ID (firebase-iid): random id and token, once per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * New random UUIDs in each process; the library keeps the id across launches and fetches the
     * token.
     */
    private final String id = UUID.randomUUID().toString();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance()
    {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        return Tasks.forResult(new InstanceIdResult()
        {
            @Override
            public String getId()
            {
                return id;
            }

            @Override
            public String getToken()
            {
                return token;
            }
        });
    }
}
