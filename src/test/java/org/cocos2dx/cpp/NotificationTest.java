/*
 * Covers the two reminders: pausing schedules an answer hint one hour out, resuming or an empty
 * answer cancels it, and the daily reward alarm posts a notification and, only while the game
 * runs, calls native code. Each alarm is fired by hand through the Robolectric alarm shadow, and
 * the notification it leads to is then read back from the notification manager.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends StartedApp
{
    @Test
    public void pausingSetsAnAnswerReminderWithTheFirstLetters()
    {
        // From the answer PIZZA the reminder keeps the first three letters, PIZ.
        ShadowJNIHelper.setCurrentAnswer("PIZZA");
        controller.pause();
        idle();

        assertEquals("PIZ", activity.getSharedPreferences("Notif", Context.MODE_PRIVATE).getString("answer", null));
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // One hour out on the elapsed clock: 3600 s times 1000 gives 3,600,000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 3600 * 1000, alarm.getTriggerAtMs());
        assertEquals(AnswerNotificationReciever.class.getName(), savedIntent(alarm).getComponent().getClassName());

        // Firing runs AnswerNotificationReciever, which reads PIZ back from the "Notif"
        // preferences.
        alarms().fireAlarm(alarm);
        idle();

        Notification notification = onlyNotification();
        assertEquals("general", notification.getChannelId());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("PIZ"));
    }

    @Test
    public void resumingCancelsTheReminder()
    {
        ShadowJNIHelper.setCurrentAnswer("TACO");
        JNIHelper.scheduleAnswerNotification();
        idle();
        onlyAlarm();

        controller.pause();
        idle();
        // Pausing set a reminder again; resuming must cancel both that one and the earlier one.
        controller.resume();
        idle();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void emptyAnswerDropsTheReminderAndSetsNone()
    {
        ShadowJNIHelper.setCurrentAnswer("TACO");
        JNIHelper.scheduleAnswerNotification();
        idle();

        // An empty answer cancels the TACO reminder and stores "" instead of setting a new alarm.
        ShadowJNIHelper.setCurrentAnswer("");
        JNIHelper.scheduleAnswerNotification();
        idle();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("", activity.getSharedPreferences("Notif", Context.MODE_PRIVATE).getString("answer", null));
    }

    @Test
    public void dailyRewardsReminderNotifiesAndTellsTheRunningGame()
    {
        JNIHelper.scheduleDailyRewardsNotification(7200);
        idle();

        ScheduledAlarm alarm = onlyAlarm();
        // The delay is given in seconds: 7200 becomes 7,200,000 ms from now.
        assertEquals(SystemClock.elapsedRealtime() + 7200 * 1000, alarm.getTriggerAtMs());
        assertEquals(DailyRewardsNotificationReciever.class.getName(), savedIntent(alarm).getComponent().getClassName());

        alarms().fireAlarm(alarm);
        idle();

        assertEquals("general", onlyNotification().getChannelId());
        assertTrue(calls().contains("handleDailyRewardsAvailable()"));
    }

    @Test
    public void dailyRewardsReminderWithTheGameClosedOnlyNotifies()
    {
        JNIHelper.scheduleDailyRewardsNotification(60);
        idle();
        ScheduledAlarm alarm = onlyAlarm();
        // Once the activity is destroyed, the receiver finds no running game to tell.
        controller.pause().stop().destroy();
        idle();

        alarms().fireAlarm(alarm);
        idle();

        onlyNotification();
        assertFalse(calls().contains("handleDailyRewardsAvailable()"));
    }

    private ScheduledAlarm onlyAlarm()
    {
        // Fails unless exactly one alarm is scheduled, so a duplicate alarm would be caught.
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    private static Intent savedIntent(ScheduledAlarm alarm)
    {
        // The broadcast intent inside the alarm's PendingIntent names the receiver class.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private Notification onlyNotification()
    {
        // Fails unless exactly one notification has been posted.
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }
}
