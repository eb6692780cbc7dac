/*
 * Checks the launch attempts that ExternalUrlLaunchPlan.attemptsFor builds for each URL scheme and
 * package name.
 */
package com.renlaro.android.hholove.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ExternalUrlLaunchPlanTest {

    @Test
    public void intentSchemeGetsOneBrowsableAttemptOthersTryPackageFirst() {
        // An empty scheme yields no attempts.
        assertTrue(ExternalUrlLaunchPlan.attemptsFor("", "com.x").isEmpty());
        // Upper-case INTENT is still handled as the intent scheme: a single parsed attempt with no
        // package.
        List<ExternalUrlLaunchPlan.Attempt> intent = ExternalUrlLaunchPlan.attemptsFor("INTENT", "com.x");
        assertEquals(1, intent.size());
        assertTrue(intent.get(0).parseIntentScheme);
        assertNull(intent.get(0).packageName);
        // Other schemes try the given package first, then fall back to an attempt with no package.
        List<ExternalUrlLaunchPlan.Attempt> https = ExternalUrlLaunchPlan.attemptsFor("https", "com.x");
        assertEquals(2, https.size());
        assertEquals("com.x", https.get(0).packageName);
        assertNull(https.get(1).packageName);
    }
}
