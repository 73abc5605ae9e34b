// Stand-in for the Play services Tasks factory (play-services-tasks).
package com.google.android.gms.tasks;

public final class Tasks
{
    public static <TResult> Task<TResult> forResult(TResult result)
    {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e)
    {
        return new Task<>(null, e);
    }
}
