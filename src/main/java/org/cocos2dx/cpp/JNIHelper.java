/*
 * Static bridge between native game code and the Android activities. Its Java methods forward to
 * the activity from GameActivity.getActivity(), and all but getBannerAdHeight dereference it
 * without a check, so they need a live activity. The native declarations are implemented in the
 * native library, and the callers shown in FirebaseActivity and GameActivity invoke them on the GL
 * thread.
 */
package org.cocos2dx.cpp;

import com.kochava.base.Tracker;

public class JNIHelper
{
    public static void setKochavaIdentityLink (String email)
    {
        // The email goes under the key "hashedEmail" exactly as received; no hashing happens here.
        GameActivity.getActivity().run(() -> Tracker.setIdentityLink(new Tracker.IdentityLink().add("hashedEmail", email)));
    }

    public static void scheduleAnswerNotification() {
        // Uses the same one-hour delay that onPause applies.
        GameActivity.getActivity().scheduleAnswerNotification( 3600);
    }

    public static void hapticFeedback(int type)
    {
        GameActivity.getActivity().performHapticFeedback(type);
    }

    public static native String getCurrentAnswerFirst3Letters();

    public static boolean isAdAvailable(int adFormat, String placement)
    {
        return GameActivity.getActivity().isAdAvailable(adFormat, placement);
    }

    public static float getBannerAdHeight()
    {
        return 0.0f;
    }

    public static String getAppVersion()
    {
        return GameActivity.getActivity().getAppVersion();
    }

    public static void requestUserData()
    {
        GameActivity.getActivity().requestUserData();
    }

    public static void notifyConsent(int state)
    {
        GameActivity.getActivity().handleUserConsent(state);
    }

    /**
     * Sends the same name and parameters first to Firebase through trackFirebaseEvent, on the
     * calling thread, and then to trackEvent.
     */
    public static void trackEventFirebase(String name, String parameters)
    {
        GameActivity.getActivity().trackFirebaseEvent(name, parameters);
        GameActivity.getActivity().trackEvent(name, parameters);
    }

    public static void trackEventKochava(String name, String parameters)
    {
        GameActivity.getActivity().trackEventKochava(name, parameters);
    }

    public static void help(String module, int hs, int deltaCoins)
    {
        GameActivity.getActivity().help(module, hs, deltaCoins);
    }

    public static String getCountryCode()
    {
        // Returns the country of the current configuration locale, or an empty string when that
        // locale has no country.
        return GameActivity.getActivity().getResources().getConfiguration().locale.getCountry();
    }

    public static void connectFB()
    {
        GameActivity.getActivity().connectFB();
    }

    public static void scheduleDailyRewardsNotification(int seconds)
    {
        GameActivity.getActivity().scheduleDailyRewardsNotification(seconds);
    }

    public static void inviteFriends()
    {
        GameActivity.getActivity().inviteFriends();
    }

    public static void share(String text)
    {
        GameActivity.getActivity().share(text);
    }

    public static void watchVideo(String placement)
    {
        GameActivity.getActivity().showRewardedVideo(placement);
    }

    public static void showFullscreenAd(String placement)
    {
        GameActivity.getActivity().showInterstitial(placement);
    }

    public static void showBannerAd()
    {
        GameActivity.getActivity().showBannerAd();
    }

    public static void hideBannerAd()
    {
        GameActivity.getActivity().hideBannerAd();
    }

    public static void startPurchase(String id, String placement)
    {
        GameActivity.getActivity().startPurchase(id, placement);
    }

    public static void restorePurchase()
    {
        GameActivity.getActivity().restorePurchase();
    }

    public static void rateApp()
    {
        GameActivity.getActivity().rateApp();
    }

    public static void newRateApp()
    {
        GameActivity.getActivity().newRateApp();
    }

    public static native void handleDailyRewardsAvailable();
    public static native void handleWatchVideoCompleted();
    public static native void handleLoginSuccess(String accountProvider, String providerAccountId);
    /**
     * Receives the data string 500 ms after handlePurchaseSuccess is called.
     */
    public static native void handlePurchaseComplete(String data);
    /**
     * Receives the JSON object built in fetchRemoteConfig, with one entry per parameter key.
     */
    public static native void handleRemoteConfig(String data);
    public static native void handleBannerAdLoaded(int width, int height);
    public static native void handlePromptConsent();
    /**
     * Receives only the path of the resolved dynamic link.
     */
    public static native void handleDeeplink(String deeplink);
}
