// The start (README: mvn -Pstart test): launches the app under Robolectric as Android would, then
// prints what the native stand-in received and the alarms and notifications the app set.
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Runs the launcher activity through one full lifecycle and prints what it left behind; with no
 * assertions, it fails only when something throws.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Asking the package manager for the launch intent picks the activity the manifest marks
        // as launcher, with the same intent a home screen sends.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<PlatformActivity> app = Robolectric.buildActivity(PlatformActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();

        app.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Calling finish() before the teardown calls makes isFinishing() report true while pause,
        // stop and destroy run.
        app.get().finish();
        app.pause().stop().destroy();
        // Runs whatever the teardown posted, so alarms and notifications set on the way out are
        // listed below.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Native side received:");
        for (String call : ShadowJNIHelper.calls())
            System.out.println("  " + call);

        System.out.println("Alarms set:");
        // The shadow turns each alarm's PendingIntent back into the intent it wraps.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms())
            System.out.println("  at " + alarm.getTriggerAtMs() + " ms: " + shadowOf(alarm.operation).getSavedIntent());

        System.out.println("Notifications posted:");
        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications())
            System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
