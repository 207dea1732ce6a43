/*
 * Checks that the application's start-up work, run on the crash reporter's executor, installs the
 * reporter when the process starts, and that calling onCreate again queues nothing new.
 */
package com.zenritor.tv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.tv2.PlayerFailureReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvApplicationTest {
    @Test
    public void startUpTaskIsQueuedOncePerProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TvApplication);
        PlayerFailureReporter.executor.submit(() -> { }).get();
        assertTrue(PlayerFailureReporter.installed);
        assertNotNull("the start-up task installs the crash reporter", PlayerFailureReporter.reporter);

        // Clearing the reporter makes a second installation visible: if onCreate queued the task
        // again, the reporter would be set once more.
        PlayerFailureReporter.reporter = null;
        app.onCreate();
        PlayerFailureReporter.executor.submit(() -> { }).get();
        assertNull("a second onCreate queues nothing", PlayerFailureReporter.reporter);
    }
}
