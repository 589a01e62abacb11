package com.belnonex.iflow.dbadapter.impl.verify;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.utilities.ToolRun;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Verifier &lt;user&gt; &lt;password&gt;, run in a server root (its settings.properties names the
 * root's database and log folder), passes a fresh schema (exit 0) and reports a history entry of a
 * process instance that does not exist (exit 1), in verifier.log.
 */
class VerifierTest {
    @TempDir
    File dir;

    @Test
    void passesFreshSchemaAndReportsOrphans() throws Exception {
        File root = ToolRun.serverRoot(dir);
        String out = ToolRun.java(root, Verifier.class.getName(), "iflow", "iflow");
        String log = new String(Files.readAllBytes(new File(root, "verifier.log").toPath()));
        assertTrue(out.endsWith("exit 0") && log.contains("No problems found."), out + log);

        try (Connection c = DriverManager.getConnection(ToolRun.dbUrl(root), "iflow", "iflow")) {
            c.createStatement().executeUpdate("INSERT INTO History (historyId, eventCode, createdTime, isHandled,"
                    + " producerType, producerId, consumerType, consumerId, processInstanceId, applicationContainerId)"
                    + " VALUES (1, 1, CURRENT_TIMESTAMP, 0, 0, 0, 0, 0, 4711, 3)");
        }
        out = ToolRun.java(root, Verifier.class.getName(), "iflow", "iflow");
        log = new String(Files.readAllBytes(new File(root, "verifier.log").toPath()));
        assertTrue(out.endsWith("exit 1"), out);
        assertTrue(log.contains("HISTORY column PROCESSINSTANCEID have no matching entries in table PROCESSINSTANCE"), log);
    }
}
