/*
 * Checks log summarising in three ways. The first test runs LogAnalysis in a child JVM over two
 * per-user logs in a temporary "Log Files" directory, then reads the summary file and the console
 * output it produces. The second feeds HandleWorkItems one work item with an empty choice list and
 * expects the run to end. The third calls getResp directly in this JVM, so it resets the static
 * startTime itself before checking it and the number format.
 */
package com.belnonex.iflowqa.testperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LogAnalysis sums up the per-user logs that the performance run writes in "Log Files"; HandleWorkItems writes the work item lines. */
class LogAnalysisTest {

    /**
     * JUnit creates a fresh empty directory for each test and deletes it afterwards; the first
     * test makes it the child process's working directory.
     */
    @TempDir
    Path dir;

    @Test
    void summarisesResponseTimesPerCategory() throws Exception {
        Path logs = Files.createDirectory(dir.resolve("Log Files"));
        // Each line holds a timestamp with milliseconds, the user's action and its response time
        // in seconds, separated by tabs: Perf1 logs in at 0.5 s, creates processes at 1.0 s and
        // 3.0 s and logs out at 0.25 s.
        Files.writeString(logs.resolve("Perf1.log"),
            "2024-05-01 10:00:00.100\tPerf1 login to 127.0.0.1 successful -\t0.5 sec.\r\n"
            + "2024-05-01 10:00:01.100\tPerf1 process 1 pid=7 created -\t1.0 sec.\r\n"
            + "2024-05-01 10:00:02.100\tPerf1 process 2 pid=8 created -\t3.0 sec.\r\n"
            + "2024-05-01 10:00:03.100\tPerf1 logout of 127.0.0.1 successful -\t0.25 sec.\r\n");
        // Perf2 adds a second login of 1.5 s and one handled work item, and has the latest
        // timestamp, 10:00:05.
        Files.writeString(logs.resolve("Perf2.log"),
            "2024-05-01 10:00:04.100\tPerf2 login to 127.0.0.1 successful -\t1.5 sec.\r\n"
            + "2024-05-01 10:00:05.100\tPerf2 workitem 1 pid=7 handled -\t2.0 sec.\r\n");

        // The directory or jar that LogAnalysis was loaded from becomes the child's classpath, so
        // the child runs the same compiled classes.
        String classes = new File(LogAnalysis.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // With the temp directory as working directory, the relative "Log Files" path finds the
        // logs written above; stderr is merged into stdout so one stream holds all output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                LogAnalysis.class.getName(), "1", "2").directory(dir.toFile()).redirectErrorStream(true).start();
        // Output is drained before waitFor, so a child that fills the pipe buffer cannot block
        // forever.
        String console = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), console);

        // Exactly one summary file must appear; the digits after the underscore in its name are
        // not pinned down.
        List<File> summaries = Files.list(logs).map(Path::toFile)
            .filter(f -> f.getName().matches("Perf1-2Summary_\\d+\\.log")).collect(Collectors.toList());
        assertEquals(1, summaries.size(), console);
        String summary = Files.readString(summaries.get(0).toPath());
        assertTrue(summary.contains("from 2024-05-01 10:00:00 to 2024-05-01 10:00:05"), summary);
        // Logins took 0.5 and 1.5: count 2, average (0.5+1.5)/2 = 1.000, minimum 0.500, maximum
        // 1.500, and the median and 90th percentile both give 1.500, the higher of the two,
        // printed with three decimals.
        assertTrue(summary.contains("Logins successful: 2\t 90th Perc: 1.500 sec.\t Med resp: 1.500 sec.\t Avg resp: 1.000 sec.\t Min resp: 0.500 sec.\t Max resp: 1.500 sec."), summary);
        // Processes took 1.0 and 3.0, so the 90th percentile is the larger value, 3.000.
        assertTrue(summary.contains("Processes created: 2\t 90th Perc: 3.000 sec."), summary);
        assertTrue(summary.contains("Workitems handled: 1\t"), summary);
        assertTrue(console.contains("|Login      |2        |1.500"), console);
    }

    @Test
    void aWorkItemWithoutChoicesIsDroppedAndTheRunEnds() throws Exception {
        // A dynamic proxy implements WorkItem: getChoices returns an empty array, equals compares
        // identity, any method returning a primitive long returns 1, and every other method
        // returns null.
        WorkItem noChoices = (WorkItem) Proxy.newProxyInstance(WorkItem.class.getClassLoader(), new Class<?>[] {WorkItem.class},
            (p, m, a) -> switch (m.getName()) {
                case "getChoices" -> new String[0];
                case "equals" -> p == a[0];
                default -> m.getReturnType() == long.class ? (Object) 1L : null;
            });
        // the LogHandler writes in "Log Files" of the working directory
        Path logs = Paths.get("Log Files");
        // Records whether the directory was absent, so cleanup removes it only if this test's
        // LogHandler created it.
        boolean made = !Files.exists(logs);
        LogHandler lh = new LogHandler("HandleWorkItemsTest.log");
        try {
            HandleWorkItems items = new HandleWorkItems("Perf2", null, lh, 0, 1, 0);
            items.objectAdded(noChoices);
            // startExecuting must return 0 within 10 seconds; the preemptive timeout runs it on
            // another thread and fails the test rather than letting it hang.
            assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(10), items::startExecuting));
        } finally {
            // The log is closed before its file is deleted, since an open handle can stop deletion
            // on some platforms.
            lh.closeLog();
            Files.delete(logs.resolve("HandleWorkItemsTest.log"));
            if (made) Files.delete(logs);
        }
    }

    @Test
    void startIsTheEarliestLineAndSmallTimesPrintPlain() {
        // startTime is static and keeps the earliest line seen, so it is cleared first; otherwise
        // a value from an earlier call in this JVM could win.
        LogAnalysis.startTime = null;
        LogAnalysis a = new LogAnalysis();
        // The lines arrive latest first, yet the start must be the earlier 10:00:00, with the
        // milliseconds dropped.
        a.getResp("2024-05-01 10:00:04.100\tPerf2 login to 127.0.0.1 successful -\t1.5 sec.");
        a.getResp("2024-05-01 10:00:00.100\tPerf1 login to 127.0.0.1 successful -\t0.5 sec.");
        assertEquals("2024-05-01 10:00:00", LogAnalysis.startTime);
        // Zero prints as a plain three-decimal 0.000.
        assertEquals("0.000", a.tenthSec(0f));
    }
}
