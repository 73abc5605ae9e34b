// Stand-in for the Play services Task (play-services-tasks): a finished task; listeners are posted.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception)
    {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful()
    {
        return exception == null;
    }

    public TResult getResult()
    {
        if (exception != null)
        {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
    {
        return post(null, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
    {
        return post(activity, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener)
    {
        return isSuccessful() ? post(activity, () -> listener.onSuccess(result)) : this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener)
    {
        return isSuccessful() ? this : post(activity, () -> listener.onFailure(exception));
    }

    /**
     * Runs listeners on a later main-looper turn and drops them once the activity is destroyed;
     * the library removes activity-scoped listeners at onStop.
     */
    private Task<TResult> post(Activity activity, Runnable listener)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (activity == null || !activity.isDestroyed())
            {
                listener.run();
            }
        });
        return this;
    }
}
