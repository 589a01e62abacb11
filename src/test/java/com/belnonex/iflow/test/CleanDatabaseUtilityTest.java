/*
 * Creates a server root with its H2 database through ToolRun and inserts one process definition
 * row over JDBC. It then runs CleanDatabaseUtility in a separate JVM with the driver, URL, user
 * and password, and checks its output and that the table is left empty.
 */
package com.belnonex.iflow.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.utilities.ToolRun;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CleanDatabaseUtility &lt;driver&gt; &lt;url&gt; &lt;user&gt; &lt;pwd&gt; empties the process
 * definition and archive tables of a workflow database.
 */
class CleanDatabaseUtilityTest {
    @TempDir
    File dir;

    @Test
    void emptiesDefinitionAndArchiveTables() throws Exception {
        File root = ToolRun.serverRoot(dir);
        String url = ToolRun.dbUrl(root);
        // Inserting a row first means the later count of 0 proves a deletion, not just an empty
        // table.
        try (Connection c = DriverManager.getConnection(url, "iflow", "iflow")) {
            c.createStatement().executeUpdate("INSERT INTO ProcessDefinition (processDefinitionId, label,"
                    + " processTypeId, owner, state, sequenceId, priority, applicationContainerId)"
                    + " VALUES (1, 'Order', 1, 'ibpm_server', 1, 0, 0, 3)");
        }
        // The tool runs in its own JVM, and its console output is returned as text for the checks
        // below.
        String out = ToolRun.java(dir, CleanDatabaseUtility.class.getName(), "org.h2.Driver", url, "iflow", "iflow");
        assertTrue(out.contains("ArchivedProcessInstance table cleaned..."), out);
        // A new connection, opened after the tool has exited, reads what the tool committed.
        try (Connection c = DriverManager.getConnection(url, "iflow", "iflow")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ProcessDefinition");
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }
}
