package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that GameActivity.scheduleDailyRewardsNotification sets.
 */
public class DailyRewardsNotificationReciever extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AnswerNotificationReciever.post(context, 2, "Your daily reward is ready!");

        // With the game running, native code hears of it at once.
        GameActivity activity = GameActivity.getActivity();

        if (activity != null)
            activity.runOnGLThread(JNIHelper::handleDailyRewardsAvailable);
    }
}
