package com.belnonex.ibpm.selftest.database;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.utilities.ToolRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DbSchemaChecker &lt;config dir&gt;, run in a server root, checks the H2 database (Oracle mode)
 * with the Oracle dictionary checks: tables, foreign keys, indexes, views and schema version pass;
 * a dropped view is reported. The findings go to the server log at DebugLevel 2.
 */
class DbSchemaCheckerTest {
    @TempDir
    File dir;

    @Test
    void checksSchemaAndReportsMissingView() throws Exception {
        File root = ToolRun.serverRoot(dir);
        Path conf = new File(root, "conf/ibpm.properties").toPath();
        Files.write(conf, new String(Files.readAllBytes(conf)).replace("DebugLevel=1", "DebugLevel=2").getBytes());
        Path log = new File(root, "IBPMServer.log").toPath();

        ToolRun.java(root, DbSchemaChecker.class.getName(), "conf");
        String out = new String(Files.readAllBytes(log));
        for (String check : new String[] {"Tables", "FKeys", "Indexes", "Views"}) {
            assertTrue(out.contains("doesHaveRequired" + check + "() true"), check);
        }
        assertTrue(out.contains("doesServerVersionMatchDBVersion() true"));

        try (Connection c = DriverManager.getConnection(ToolRun.dbUrl(root), "iflow", "iflow")) {
            c.createStatement().execute("DROP VIEW WorkItemListView");
        }
        Files.delete(log);
        ToolRun.java(root, DbSchemaChecker.class.getName(), "conf");
        out = new String(Files.readAllBytes(log));
        assertTrue(out.contains("doesHaveRequiredViews() false") && out.contains("IFLOW.WorkItemListView"), out);
    }
}
