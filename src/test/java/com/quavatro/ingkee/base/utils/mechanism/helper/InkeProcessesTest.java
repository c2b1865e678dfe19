/*
 * Checks that under Robolectric the running process counts as the main process and not the push
 * process.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InkeProcessesTest {
    @Test
    public void theAppsMainProcessIsNotThePushProcess() {
        assertTrue(InkeProcesses.isMainProcess());
        assertFalse(InkeProcesses.isPushProcess());
    }
}
