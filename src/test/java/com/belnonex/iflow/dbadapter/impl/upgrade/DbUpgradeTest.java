/*
 * Runs DbUpgrade's main in a child JVM against a file-based H2 database in a per-test temp
 * directory, and checks both its exit code and the logs it writes. Every test first creates the
 * schema that way. Most tests then load the seed script and insert rows by hand, either to check
 * views and DAO reads on the new schema or to run the aeToEe upgrade and check the flags it sets.
 * One test calls H2ActionHandler directly in this JVM to check how process definitions are
 * assigned to applications.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.Edition;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerWithoutCaching;
import com.belnonex.iflow.dbadapter.impl.UsageContext;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DbUpgrade, run from its main as an administrator would (in its own JVM, since it ends the
 * JVM on errors), creates the schema that ships in data/ on an empty H2 database in Oracle mode,
 * and a second run reports the schema as up to date. The seed rows then load onto that schema.
 */
class DbUpgradeTest {

    /**
     * Classpath prefix that H2's RUNSCRIPT resolves; it holds the dictionary and seed scripts.
     */
    private static final String DATA = "classpath:/com/belnonex/iflow/dbadapter/impl/upgrade/data/";

    /**
     * A new directory per test, so each test gets its own database file and log folders.
     */
    @TempDir
    Path dir;

    @Test
    void createsSchemaOnEmptyDatabaseAndReportsItUpToDate() throws Exception {
        // H2 runs INIT on every new connection, so the child JVM's connections and the test's own
        // all run the dictionary script first.
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM '"
                + DATA + "h2-oracle-dictionary.sql'";

        assertEquals(0, dbUpgrade(url, "create"));
        // Reads every file in the "create" run's folder, both the captured console output and
        // anything DbUpgrade writes to its log directory.
        assertTrue(log("create").contains("Setting initial values"));

        // Runs a second time on the same database file; it must succeed and report that nothing is
        // left to do.
        assertEquals(0, dbUpgrade(url, "check"));
        assertTrue(log("check").contains("Schema is up to date"));

        // The iflow/iflow credentials are the user and password passed to DbUpgrade.
        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            stmt.execute("RUNSCRIPT FROM '" + DATA + "seed.sql'");
            // Constrained to the Default tenant and the ArrowType counter so that one row is
            // expected; the values asserted come from seed.sql.
            ResultSet rs = stmt.executeQuery("SELECT v.schemaId, a.applicationId, m.nextId"
                    + " FROM Version v, WorkflowApplication a, Tenant t, MaxId m"
                    + " WHERE a.tenantId = t.tenantId AND t.name = 'Default' AND m.objectType = 'ArrowType'");
            assertTrue(rs.next());
            assertEquals(201, rs.getInt(1));
            assertEquals("System", rs.getString(2));
            assertEquals(4, rs.getLong(3));
            // the views read columns of the tables
            rs = stmt.executeQuery("SELECT COUNT(*) FROM WorkItemListView");
            assertTrue(rs.next());
        }
    }

    @Test
    void completedWorkItemForOwnerGivesActivityAndProcessPriority() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM '"
                + DATA + "h2-oracle-dictionary.sql'";
        assertEquals(0, dbUpgrade(url, "create"));

        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            stmt.execute("RUNSCRIPT FROM '" + DATA + "seed.sql'");
            // Builds one chain: definition 1, instance 2 of it, activity 3 in instance 2, ann as
            // owner of instance 2, and History 4 pointing at activity 3 and instance 2.
            stmt.executeUpdate("INSERT INTO ProcessDefinition (processDefinitionId, label, processTypeId, owner, state,"
                    + " sequenceId, priority, applicationContainerId) VALUES (1, 'plan', 1, 'ann', 1, 1, 1, 3)");
            stmt.executeUpdate("INSERT INTO ProcessInstance (processInstanceId, processDefinitionId, parentId, state, priority,"
                    + " createdTime, label, applicationContainerId, dueDateExpireTime)"
                    + " VALUES (2, 1, 0, 1, 5, CURRENT_TIMESTAMP, 'case', 3, CURRENT_TIMESTAMP)");
            stmt.executeUpdate("INSERT INTO ActivityInstance (activityInstanceId, state, processInstanceId, activityDefinitionId,"
                    + " subProcessInstanceId, priority, label, activityTypeId) VALUES (3, 1, 2, 1, 0, 7, 'step', 1)");
            stmt.executeUpdate("INSERT INTO ProcessInstanceOwner (owner, processInstanceId) VALUES ('ann', 2)");
            stmt.executeUpdate("INSERT INTO History (historyId, eventCode, createdTime, isHandled, producerType, producerId,"
                    + " consumerType, consumerId, processInstanceId, applicationContainerId)"
                    + " VALUES (4, 2, CURRENT_TIMESTAMP, 0, 0, 0, 0, 3, 2, 3)");
            // The activity priority 7 and process priority 5 differ, so a swap between the two
            // view columns would be caught.
            ResultSet rs = stmt.executeQuery("SELECT aiPriority, piPriority FROM CompletedWorkItemForOwner WHERE owner = 'ann'");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            assertEquals(5, rs.getInt(2));
        }
    }

    @Test
    void processInstanceWithoutRowIsNotFound() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM '"
                + DATA + "h2-oracle-dictionary.sql'";
        assertEquals(0, dbUpgrade(url, "create"));

        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow")) {
            conn.createStatement().execute("RUNSCRIPT FROM '" + DATA + "seed.sql'");
            DbProcessInstance dbPi = new DbProcessInstance(
                    new StatementHandlerWithoutCaching(conn, new UsageContext(Edition.ENTERPRISE_EDITION, conn)));
            // A missing row is reported as an SQLException, not as null.
            assertThrows(SQLException.class, () -> dbPi.get(99));
        }
    }

    @Test
    void versionHistoryGivesStoredCreationTime() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM '"
                + DATA + "h2-oracle-dictionary.sql'";
        assertEquals(0, dbUpgrade(url, "create"));

        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            stmt.execute("RUNSCRIPT FROM '" + DATA + "seed.sql'");
            // Two versions of "plan": version 1 has a stored creation time, version 2 has NULL.
            for (int i = 1; i <= 2; i++) {
                stmt.executeUpdate("INSERT INTO ProcessDefinition (processDefinitionId, label, processTypeId, owner, state,"
                        + " sequenceId, priority, applicationContainerId, majorVersion, minorVersion, creationTime) VALUES ("
                        + i + ", 'plan', 1, 'ann', 1, 1, 1, 3, " + i + ", 0, "
                        + (i == 1 ? "TIMESTAMP '2020-01-02 03:04:05'" : "NULL") + ")");
            }
            ProcDefVersionHistoryStruct[] history = new DbServiceImpl(conn, false).getProcDefVersionHistory("plan", -1);
            assertEquals(2, history.length);
            // The stored timestamp comes back as epoch milliseconds, and the NULL one as 0.
            assertEquals(Timestamp.valueOf("2020-01-02 03:04:05").getTime(), history[0].creationTime);
            assertEquals(0, history[1].creationTime);
        }
    }

    @Test
    void aeToEeUpgradeKeepsStoredExpandGroupsAndFlagsAbortAction() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM '"
                + DATA + "h2-oracle-dictionary.sql'";
        assertEquals(0, dbUpgrade(url, "create"));

        // A raw Hashtable is serialized into longRaw through DbUtilities.hashtableToBytes. Its
        // only key is abortJavaActionSet, and flags start at 0.
        Hashtable longRaw = new Hashtable();
        longRaw.put("abortJavaActionSet", "<actionSet/>");
        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             PreparedStatement ps = conn.prepareStatement("INSERT INTO ActivityDefinition (activityDefinitionId,"
                     + " subProcessDefinitionId, activityTypeId, label, processDefinitionId, longRaw, posX, posY, flags,"
                     + " priority) VALUES (1, 0, 1, 'step', 1, ?, 0, 0, ?, 0)")) {
            ps.setBytes(1, DbUtilities.hashtableToBytes(longRaw));
            ps.setLong(2, 0);
            ps.executeUpdate();
        }

        // The last argument turns on the aeToEe step; afterwards the flags must show the abort
        // Java action and must not set the expand-groups setting.
        assertEquals(0, dbUpgrade(url, "aeToEe", "true"));
        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            ResultSet rs = stmt.executeQuery("SELECT flags FROM ActivityDefinition WHERE activityDefinitionId = 1");
            assertTrue(rs.next());
            assertFalse(ActivityFlags.hasExpandGroupsSetting(rs.getLong(1)));
            assertTrue(ActivityFlags.hasAbortJAction(rs.getLong(1)));
        }
    }

    @Test
    void aeToEeUpgradeFlagsTimersOfActivityAndProcess() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM '"
                + DATA + "h2-oracle-dictionary.sql'";
        assertEquals(0, dbUpgrade(url, "create"));

        // The timer data entries are empty strings; only the existence of timer rows for activity
        // 1 and process 1 is under test.
        Hashtable timer = new Hashtable();
        timer.put("timerData", "");
        timer.put("description", "");
        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            stmt.execute("RUNSCRIPT FROM '" + DATA + "seed.sql'");
            // Both definitions start with flags 0, so any timer bit seen afterwards was set by the
            // upgrade.
            stmt.executeUpdate("INSERT INTO ProcessDefinition (processDefinitionId, label, processTypeId, owner, state,"
                    + " sequenceId, priority, applicationContainerId, flags) VALUES (1, 'plan', 1, 'ann', 1, 1, 1, 3, 0)");
            PreparedStatement ps = conn.prepareStatement("INSERT INTO ActivityDefinition (activityDefinitionId,"
                    + " subProcessDefinitionId, activityTypeId, label, processDefinitionId, longRaw, posX, posY, flags,"
                    + " priority) VALUES (1, 0, 1, 'step', 1, ?, 0, 0, 0, 0)");
            ps.setBytes(1, DbUtilities.hashtableToBytes(new Hashtable()));
            ps.executeUpdate();
            ps = conn.prepareStatement("INSERT INTO ActivityTimerDefinition (timerId, activityDefinitionId, label, data,"
                    + " isDueDate) VALUES (1, 1, 'late', ?, 0)");
            ps.setBytes(1, DbUtilities.hashtableToBytes(timer));
            ps.executeUpdate();
            ps = conn.prepareStatement("INSERT INTO ProcessTimerDefinition (timerId, processDefinitionId, label, data,"
                    + " isDueDate) VALUES (1, 1, 'late', ?, 0)");
            ps.setBytes(1, DbUtilities.hashtableToBytes(timer));
            ps.executeUpdate();
        }

        assertEquals(0, dbUpgrade(url, "aeToEe", "true"));
        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            ResultSet rs = stmt.executeQuery("SELECT flags FROM ActivityDefinition WHERE activityDefinitionId = 1");
            assertTrue(rs.next());
            assertTrue(ActivityFlags.hasTimers(rs.getLong(1)));
            rs = stmt.executeQuery("SELECT flags FROM ProcessDefinition WHERE processDefinitionId = 1");
            assertTrue(rs.next());
            assertTrue(ProcessFlags.hasTimers(rs.getLong(1)));
        }
    }

    @Test
    void definitionWithoutApplicationAloneGoesToSystem() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM '"
                + DATA + "h2-oracle-dictionary.sql'";
        assertEquals(0, dbUpgrade(url, "create"));

        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            stmt.execute("RUNSCRIPT FROM '" + DATA + "seed.sql'");
            for (int i = 1; i <= 2; i++) {
                // Creates App1 and App2 in tenant 2 with containers 5 and 6 (4 + i).
                stmt.executeUpdate("INSERT INTO WorkflowApplication (applicationId, applicationState, tenantId,"
                        + " applicationContainerId, applicationName, ownerGroup) VALUES ('App" + i + "', 2, 2, " + (4 + i)
                        + ", 'App" + i + "', 'AdminRole')");
            }
            // All three definitions start in container 3. Only App1 and App2 name an existing
            // application.
            String[] templates = {"App1", "Missing", "App2"};
            for (int i = 0; i < templates.length; i++) {
                stmt.executeUpdate("INSERT INTO ProcessDefinition (processDefinitionId, label, processTypeId, owner, state,"
                        + " sequenceId, priority, applicationContainerId, templateIdentifier) VALUES (" + (i + 1)
                        + ", 'plan', 1, 'ann', 1, 1, 1, 3, '" + templates[i] + "')");
            }
            // Calls this one upgrade step directly instead of through the child JVM; the ChangeLog
            // writes into the temp directory.
            new H2ActionHandler(conn, new ChangeLog(dir.toString()), "iflow").setAppContIdInProcDefTable();
            ResultSet rs = stmt.executeQuery("SELECT applicationContainerId FROM ProcessDefinition ORDER BY processDefinitionId");
            // App1 moves to 5 and App2 to 6, while the definition naming a missing application
            // keeps 3.
            long[] expected = {5, 3, 6};
            for (int i = 0; i < expected.length; i++) {
                assertTrue(rs.next());
                assertEquals(expected[i], rs.getLong(1));
            }
        }
    }

    /**
     * Starts DbUpgrade with the same java executable and classpath as the test, using the H2
     * driver, the iflow credentials, the given URL and the aeToEe flag as its last argument.
     */
    private int dbUpgrade(String url, String run, String aeToEe) throws Exception {
        File logDir = dir.resolve(run).toFile();
        logDir.mkdirs();
        ProcessBuilder pb = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), DbUpgrade.class.getName(),
                "H2", logDir.getPath(), "test", "1", "iflow", "iflow", "org.h2.Driver", url, aeToEe);
        // stdout and stderr are merged into out.txt in the run's folder, which log() reads.
        pb.redirectErrorStream(true).redirectOutput(new File(logDir, "out.txt"));
        // waitFor returns the child's exit code, and the callers expect 0.
        return pb.start().waitFor();
    }

    /**
     * Same launch as above with aeToEe fixed to "false".
     */
    private int dbUpgrade(String url, String run) throws Exception {
        File logDir = dir.resolve(run).toFile();
        logDir.mkdirs();
        ProcessBuilder pb = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), DbUpgrade.class.getName(),
                "H2", logDir.getPath(), "test", "1", "iflow", "iflow", "org.h2.Driver", url, "false");
        pb.redirectErrorStream(true).redirectOutput(new File(logDir, "out.txt"));
        return pb.start().waitFor();
    }

    /**
     * Joins the contents of every file in the run's folder. The order of listFiles is unspecified,
     * but callers only check with contains.
     */
    private String log(String run) throws Exception {
        StringBuffer sb = new StringBuffer();
        File[] files = dir.resolve(run).toFile().listFiles();
        for (int i = 0; i < files.length; i++) {
            sb.append(new String(Files.readAllBytes(files[i].toPath())));
        }
        return sb.toString();
    }
}
