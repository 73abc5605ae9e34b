// Stand-in for the game's native (C++) side: a Robolectric shadow of JNIHelper's native methods,
// registered in src/test/resources/robolectric.properties. It records each call with its arguments.
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIHelper.class)
public class ShadowJNIHelper
{
    private static final List<String> sCalls = new ArrayList<>();
    private static String sCurrentAnswer = "";

    /** The calls received so far, in order, each as "name(arg, arg)". */
    public static List<String> calls()
    {
        return sCalls;
    }

    /** The answer of the puzzle on screen; "" when none. */
    public static void setCurrentAnswer(String answer)
    {
        sCurrentAnswer = answer;
    }

    /** Forgets the calls and the answer; tests call it before each start. */
    public static void reset()
    {
        sCalls.clear();
        sCurrentAnswer = "";
    }

    private static void record(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            call.append(i == 0 ? "" : ", ").append(args[i]);
        sCalls.add(call.append(')').toString());
    }

    @Implementation
    protected static String getCurrentAnswerFirst3Letters()
    {
        record("getCurrentAnswerFirst3Letters");
        return sCurrentAnswer.substring(0, Math.min(3, sCurrentAnswer.length()));
    }

    @Implementation
    protected static void handleDailyRewardsAvailable()
    {
        record("handleDailyRewardsAvailable");
    }

    @Implementation
    protected static void handleWatchVideoCompleted()
    {
        record("handleWatchVideoCompleted");
    }

    @Implementation
    protected static void handleLoginSuccess(String accountProvider, String providerAccountId)
    {
        record("handleLoginSuccess", accountProvider, providerAccountId);
    }

    @Implementation
    protected static void handlePurchaseComplete(String data)
    {
        record("handlePurchaseComplete", data);
    }

    @Implementation
    protected static void handleRemoteConfig(String data)
    {
        record("handleRemoteConfig", data);
    }

    @Implementation
    protected static void handleBannerAdLoaded(int width, int height)
    {
        record("handleBannerAdLoaded", width, height);
    }

    @Implementation
    protected static void handlePromptConsent()
    {
        record("handlePromptConsent");
    }

    @Implementation
    protected static void handleDeeplink(String deeplink)
    {
        record("handleDeeplink", deeplink);
    }
}
