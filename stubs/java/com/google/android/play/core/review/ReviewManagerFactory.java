// Stand-in for the Play Core review factory (play:core): logs the review flow instead of showing it.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory
{
    public static ReviewManager create(Context context)
    {
        return new ReviewManager()
        {
            @Override
            public Task<ReviewInfo> requestReviewFlow()
            {
                return Task.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
            {
                Log.i("ReviewManager", "launchReviewFlow");
                return Task.forResult(null);
            }
        };
    }
}
