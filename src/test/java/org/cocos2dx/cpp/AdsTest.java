/*
 * Drives the ad hooks through JNIHelper's native entry points: the reward callback of a rewarded
 * video, interstitial readiness before a show, during it and after the reload, and where the
 * banner is placed and how it is hidden.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Test;

public class AdsTest extends StartedApp
{
    @Test
    public void rewardedVideoRewardReachesNativeCode()
    {
        // Format 0 asks about the rewarded video.
        assertTrue(JNIHelper.isAdAvailable(0, "hint"));

        JNIHelper.watchVideo("hint");
        idle();

        assertTrue(calls().contains("handleWatchVideoCompleted()"));
    }

    @Test
    public void interstitialIsShownAndTheNextOneLoaded()
    {
        assertTrue(JNIHelper.isAdAvailable(1, "level_end"));
        // Format 2 is neither video nor interstitial, so it is never available.
        assertFalse(JNIHelper.isAdAvailable(2, "level_end"));

        JNIHelper.showFullscreenAd("level_end");
        // Running exactly one main-looper task performs the posted show but not the reload that
        // follows it, so readiness can be checked in between.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(JNIHelper.isAdAvailable(1, "level_end"));

        idle();
        assertTrue(JNIHelper.isAdAvailable(1, "level_end"));
    }

    @Test
    public void bannerLoadsAtTheBottomAndHides()
    {
        JNIHelper.showBannerAd();
        idle();

        // At the test density of 1, the pixel size equals the 320x50 dp banner size.
        assertTrue(calls().contains("handleBannerAdLoaded(320, 50)"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof IronSourceBannerLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        JNIHelper.hideBannerAd();
        idle();

        assertEquals(View.GONE, banner.getVisibility());
        // Once the banner is hidden, native code reads a height of zero.
        assertEquals(0.0f, JNIHelper.getBannerAdHeight(), 0.0f);
    }
}
