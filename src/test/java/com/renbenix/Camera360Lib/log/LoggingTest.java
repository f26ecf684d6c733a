package com.renbenix.Camera360Lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's logging: GLogger writes to the developer-mode ring buffer and, while a log file runs,
 * through LogThread into the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggingTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LogWriter.setDevMode(false);
        LogWriter.clearDmLog();
    }

    @Test
    public void messagesLoggedWhileTheLogRunsReachTheFileInOrder() throws Exception {
        File file = new File(mTmp.getRoot(), "logs/app.log");
        LogWriter.startLog(file.getPath());
        GLogger.i("Tag", "first");
        GLogger.e("Tag", new IllegalStateException("broken"));
        GLogger.w("Tag", "last");
        LogWriter.stopLog();
        GLogger.i("Tag", "after stop");

        List<String> lines = waitForLines(file, 3);
        assertTrue(lines.get(0).endsWith("[INFO   ][Tag]first"));
        assertTrue(lines.get(1).contains("[ERROR  ][Tag]java.lang.IllegalStateException: broken"));
        String all = String.join("\n", lines);
        assertTrue(all.endsWith("[WARN   ][Tag]last"));
        assertTrue(!all.contains("after stop"));
    }

    @Test
    public void devModeKeepsOnlyTheNewestMessages() {
        LogWriter.clearDmLog();
        LogWriter.setDevMode(true);
        for (int i = 1; i <= GLogger.LOG_QUEUE_CAPACITY + 2; i++) {
            GLogger.d("Ring", "m" + i);
        }
        String[] dump = LogWriter.dumpDmLog();
        assertEquals(GLogger.LOG_QUEUE_CAPACITY, dump.length);
        assertEquals("[DEBUG  ][Ring]m3", dump[0]);
        assertEquals("[DEBUG  ][Ring]m" + (GLogger.LOG_QUEUE_CAPACITY + 2), dump[dump.length - 1]);
    }

    /**
     * The log thread writes in the background: waits (at most 5 s) until the file's last line of
     * tag "Tag" is the end of the expected messages.
     */
    private static List<String> waitForLines(File file, int minLines) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (file.exists()) {
                List<String> lines = new ArrayList<String>();
                // only this test's lines: the app's threads of earlier tests in this JVM may log too
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (line.contains("][Tag]")) {
                        lines.add(line);
                    }
                }
                if (lines.size() >= minLines && lines.get(lines.size() - 1).endsWith("last")) {
                    return lines;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("log file not written: " + file);
    }
}
