// Stand-in for the Play Core Task (play:core): finished successfully; listener is posted.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT>
{
    private final ResultT result;

    private Task(ResultT result)
    {
        this.result = result;
    }

    // Not in the real library (no public factory); used by the review stand-in.
    public static <ResultT> Task<ResultT> forResult(ResultT result)
    {
        return new Task<>(result);
    }

    // Only successful tasks are ever made.
    public boolean isSuccessful()
    {
        return true;
    }

    public ResultT getResult()
    {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
