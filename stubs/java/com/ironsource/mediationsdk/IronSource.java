// Stand-in for the IronSource mediation SDK (com.ironsource.sdk:mediationsdk): ads are blank
// placeholders that load at once; showing one reports opened/closed on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource
{
    private static boolean videoReady;
    private static boolean interstitialReady;
    private static RewardedVideoListener videoListener;
    private static InterstitialListener interstitialListener;

    /**
     * Ignores its arguments: rewarded video is ready at once, while interstitials wait for
     * loadInterstitial.
     */
    public static void init(Activity activity, String appKey)
    {
        interstitialReady = false;
        videoReady = true;
    }

    public static void setConsent(boolean value)
    {
        Log.i("IronSource", "setConsent " + value);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        videoListener = listener;
    }

    public static boolean isRewardedVideoAvailable()
    {
        return videoReady;
    }

    /**
     * Opened, rewarded and closed arrive back to back in one main-thread post, and then video is
     * ready again.
     */
    public static void showRewardedVideo(String placementName)
    {
        if (!videoReady)
        {
            return;
        }
        videoReady = false;
        post(() -> {
            RewardedVideoListener listener = videoListener;
            if (listener != null)
            {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdRewarded(new Placement(placementName));
                listener.onRewardedVideoAdClosed();
            }
            videoReady = true;
        });
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        interstitialListener = listener;
    }

    public static void loadInterstitial()
    {
        interstitialReady = true;
        post(() -> {
            if (interstitialListener != null)
            {
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady()
    {
        return interstitialReady;
    }

    public static void showInterstitial(String placementName)
    {
        if (!interstitialReady)
        {
            return;
        }
        interstitialReady = false;
        post(() -> {
            InterstitialListener listener = interstitialListener;
            if (listener != null)
            {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdClosed();
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
    {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * No ad is fetched: the child is blank and sized as dp times density, so 320x50 at density 2
     * gives 640x100 pixels.
     */
    public static void loadBanner(IronSourceBannerLayout banner)
    {
        float density = banner.getResources().getDisplayMetrics().density;
        ISBannerSize size = banner.getSize();
        banner.removeAllViews();
        banner.addView(new View(banner.getContext()), new FrameLayout.LayoutParams(
                (int) (size.getWidth() * density), (int) (size.getHeight() * density)));
        post(() -> {
            if (banner.listener != null)
            {
                banner.listener.onBannerAdLoaded();
            }
        });
    }

    private static void post(Runnable action)
    {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
