/*
 * Checks that CrashLogCatcher.init installs a default uncaught-exception handler. That handler
 * must write one crash_ file in AppPath's log folder containing the nested cause, then pass the
 * same throwable to the handler that was in place before init. A plain Application is configured
 * so the app's own start-up does not run first.
 */
package com.alnorex.sphere3.util;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.alnorex.sphere3.constant.AppPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLogCatcherTest {

    @Test
    public void uncaughtExceptionIsWrittenToItsLogFileThenPassedOn() throws Exception {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler goes in before init so the catcher sees it as the one to pass on
        // to; finally restores the original.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.set(throwable));
        try {
            CrashLogCatcher.init(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("wrapper", new IllegalStateException("camera lost"));
            // The handler is called directly instead of throwing, so the test thread keeps running
            // to check the results.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            File[] logs = AppPath.defaultLogRootFolder().listFiles((dir, name) -> name.startsWith("crash_"));
            assertEquals(1, logs.length);
            String text = new String(Files.readAllBytes(logs[0].toPath()));
            // The nested cause's text must be present, so the log includes the cause chain, not
            // only the wrapper's message.
            assertTrue(text.contains("IllegalStateException: camera lost"));
            assertEquals(crash, passedOn.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
