/*
 * Runs TestDriver in a child JVM inside a temp directory, using a list that names
 * CollectedFlowPathTests three times. It then checks that the one failing set is reported as fatal
 * and that the run still reaches its summary and exits with 0.
 */
package com.belnonex.iflowqa.testframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TestDriver runs a test list; a set that throws is a fatal error and the run goes on to the summary. */
class TestDriverTest {

    @TempDir
    Path dir;

    @Test
    void recordsAFatalSetAndRunsTheRest() throws Exception {
        // The child's working directory is dir, so test.conf, list.txt and the relative test paths
        // all resolve against it.
        Files.writeString(dir.resolve("test.conf"), "servername=127.0.0.1\n");
        Files.createDirectories(dir.resolve("tests"));
        // tests holds only a non-XPDL file, which the collector must report as ignored.
        Files.writeString(dir.resolve("tests/readme.txt"), "no XPDL here");
        // Besides the comment and blank lines, the missing directory gives the one fatal error,
        // and the two runs over tests find nothing to run, so the summary shows 0 passed.
        Files.writeString(dir.resolve("list.txt"),
            "# three runs of the XPDL collector, the last with only a start directory\n"
            + "com.belnonex.iflowqa.testframe.CollectedFlowPathTests missing novote\n\n"
            + "com.belnonex.iflowqa.testframe.CollectedFlowPathTests tests novote\n"
            + "com.belnonex.iflowqa.testframe.CollectedFlowPathTests tests\n");

        // The child classpath is only the location TestDriver was loaded from.
        String classes = new File(TestDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                TestDriver.class.getName(), "list.txt").directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // Exit code 0 even with a fatal set shows that the run went on to its summary.
        assertEquals(0, p.waitFor(), out);

        assertTrue(out.contains("Fatal Error, in com.belnonex.iflowqa.testframe.CollectedFlowPathTests"), out);
        assertTrue(out.contains("ERROR: * java.lang.Exception: Test path does not exist: missing"), out);
        assertTrue(out.contains("Ignoring unrecognized file: tests/readme.txt"), out);
        assertTrue(out.matches("(?s).*Summary: 0 passed, 0 failed, 1 fatal errors in \\d+ seconds.*"), out);
    }
}
