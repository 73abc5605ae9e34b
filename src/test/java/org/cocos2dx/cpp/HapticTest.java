/*
 * Checks that native haptic kinds map onto view constants on the GL surface view: 1 to
 * VIRTUAL_KEY, 2 to KEYBOARD_TAP and 7 to LONG_PRESS.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;

import org.junit.Test;

public class HapticTest extends StartedApp
{
    @Test
    public void feedbackKindsMapToHapticConstants()
    {
        JNIHelper.hapticFeedback(1);
        // No idle is needed, so the feedback is performed before hapticFeedback returns.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(activity.getGLSurfaceView()).lastHapticFeedbackPerformed());

        JNIHelper.hapticFeedback(2);
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(activity.getGLSurfaceView()).lastHapticFeedbackPerformed());

        JNIHelper.hapticFeedback(7);
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(activity.getGLSurfaceView()).lastHapticFeedbackPerformed());
    }
}
