package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android does (Game from the manifest, then PlatformActivity) before each test,
 * and drives the main looper, on which the stand-in GL thread runs too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp
{
    protected ActivityController<PlatformActivity> controller;
    protected PlatformActivity activity;

    @Before
    public void startApp()
    {
        // As in a new process.
        ShadowJNIHelper.reset();
        FirebaseActivity.HINT_COIN_COST = "";
        // The advertising id lookup runs at once rather than on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nobody is signed in to Facebook on a new device.
        AccessToken.setCurrentAccessToken(null);
        controller = Robolectric.buildActivity(PlatformActivity.class, startIntent()).setup();
        activity = controller.get();
    }

    protected Intent startIntent()
    {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the native stand-in received, each as "name(args)". */
    protected static List<String> calls()
    {
        return ShadowJNIHelper.calls();
    }

    protected static List<String> logs(String tag)
    {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    protected ShadowAlarmManager alarms()
    {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /** The intent that a chooser started by the app offers. */
    protected Intent chosenIntent()
    {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
