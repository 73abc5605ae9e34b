// Stand-in for IronSource's interstitial callbacks (com.ironsource.sdk:mediationsdk).
package com.ironsource.mediationsdk.sdk;

public interface InterstitialListener
{
    void onInterstitialAdReady();

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();
}
