package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by the alarm that GameActivity.scheduleAnswerNotification sets; reminds the player of the
 * answer's first letters, which that call saved under "Notif"/"answer" (the alarm's PendingIntent,
 * made without FLAG_UPDATE_CURRENT, may still carry an older extra).
 */
public class AnswerNotificationReciever extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String answer = context.getSharedPreferences("Notif", Context.MODE_PRIVATE).getString("answer", "");

        post(context, 1, "Still stuck? The answer starts with " + answer + "...");
    }

    /**
     * Posts a notification on the "general" channel that opens the game when tapped.
     */
    static void post(Context context, int id, String text)
    {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, PlatformActivity.class), 0);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, "general")
                : new Notification.Builder(context);

        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Guess The Emoji")
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
