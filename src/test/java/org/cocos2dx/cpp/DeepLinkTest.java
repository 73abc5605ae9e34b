/*
 * Checks when deep links reach native code: a link in the launch intent arrives about six seconds
 * after start, a link from a later intent after 100 ms, native code receives only the path, and an
 * intent without a link sends nothing.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

public class DeepLinkTest extends StartedApp
{
    @Override
    protected Intent startIntent()
    {
        // Only the path /level/5 should reach native code; the host and the query are dropped.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://guesstheemoji.example/level/5?from=mail"));
    }

    @Test
    public void startLinkReachesNativeCodeAfterSixSeconds()
    {
        // The start-up itself took the clock some milliseconds on.
        idleFor(5800);
        assertFalse(calls().contains("handleDeeplink(/level/5)"));

        idleFor(200);
        // The 5800 ms plus the time the start-up already used passes the six-second mark.
        assertTrue(calls().contains("handleDeeplink(/level/5)"));
    }

    @Test
    public void laterLinkReachesNativeCodeAfter100Milliseconds()
    {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://guesstheemoji.example/pack/2")));
        // At 99 ms the link is one millisecond short of its 100 ms delay.
        idleFor(99);
        assertFalse(calls().contains("handleDeeplink(/pack/2)"));

        idleFor(1);
        assertTrue(calls().contains("handleDeeplink(/pack/2)"));
    }

    @Test
    public void intentWithoutLinkSendsNothing()
    {
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        idleFor(7000);

        // Only the start link arrived.
        assertEquals(1, calls().stream().filter(call -> call.startsWith("handleDeeplink")).count());
    }
}
