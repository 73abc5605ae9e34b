/*
 * Fills in GameActivity's rating and consent hooks. rateApp opens the store listing through a
 * market URI, newRateApp runs the Play in-app review flow, and handleUserConsent passes the
 * player's choice to both Kochava and IronSource.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.ironsource.mediationsdk.IronSource;
import com.kochava.base.Tracker;

public class PlatformActivity extends BillingActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void rateApp()
    {
        run(() -> {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        });
    }

    @Override
    public void newRateApp()
    {
        run(() -> {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();

            // A failed review request is dropped silently. On success, the launch is posted back
            // to the main thread through run.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful())
                {
                    ReviewInfo reviewInfo = task.getResult();

                    run(() -> {
                        manager.launchReviewFlow(this, reviewInfo);
                    });
                }
            });
        });
    }

    @Override
    public void handleUserConsent(int state)
    {
        run(() -> {
            // Only 1 grants consent; any other state, including 0 or a negative value, revokes it
            // for both SDKs.
            if (state == 1)
            {
                Tracker.setConsentGranted(true);
                IronSource.setConsent(true);
            }
            else
            {
                Tracker.setConsentGranted(false);
                IronSource.setConsent(false);
            }
        });
    }
}
