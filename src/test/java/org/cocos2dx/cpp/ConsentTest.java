/*
 * Checks how the native consent answer reaches Kochava and IronSource: a value of 1 grants consent
 * to both, and any other value withdraws it and prompts the player again.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kochava.base.Tracker;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ConsentTest extends StartedApp
{
    @Test
    public void requiredConsentIsPromptedAndGrantedWithOne()
    {
        // The prompt is asked during start-up, before any answer, because consent is required.
        assertTrue(calls().contains("handlePromptConsent()"));

        JNIHelper.notifyConsent(1);
        idle();

        assertTrue(Tracker.isConsentGrantedOrNotRequired());
        assertEquals("setConsent true", last(logs("IronSource")));
    }

    @Test
    public void anyOtherValueWithdrawsConsent()
    {
        JNIHelper.notifyConsent(1);
        idle();
        // Clearing the recorded calls leaves only what the withdrawal itself causes.
        calls().clear();

        JNIHelper.notifyConsent(2);
        idle();

        assertFalse(Tracker.isConsentGrantedOrNotRequired());
        assertEquals("setConsent false", last(logs("IronSource")));
        // Kochava needs consent again, so the player is asked again.
        assertEquals(Collections.singletonList("handlePromptConsent()"), calls());
    }

    /**
     * Returns the most recent log entry; the list must not be empty.
     */
    private static String last(List<String> list)
    {
        return list.get(list.size() - 1);
    }
}
