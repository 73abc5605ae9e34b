// Stand-in for IronSource's banner callbacks (com.ironsource.sdk:mediationsdk).
package com.ironsource.mediationsdk.sdk;

public interface BannerListener
{
    void onBannerAdLoaded();
}
