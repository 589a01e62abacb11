/*
 * Tests AnalyticEventMessageGenerator paired with AnalyticsEventMessageDBWriter against a fresh H2
 * database in Oracle mode, built per test in a temp directory. Each test first runs DbUpgrade in a
 * separate JVM to create the schema. It then opens its own connection with the same URL and passes
 * a new DbServiceImpl wrapping that connection to each generator call. Process instances are
 * dynamic proxies that answer only a few getters. Rows are read back and deserialized to the
 * concrete event classes. The static BaseSystemEnvironment.vAnalyticIntegrationSuspendHours is
 * global, so each test sets it before calling the generator.
 */
package com.belnonex.ibpm.analytics.eventlistener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.ibpm.analytics.eventsimpl.ProcessClosed;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessCreated;
import com.belnonex.ibpm.analytics.eventsimpl.SubProcessError;
import com.belnonex.ibpm.analytics.eventsimpl.WorkItemAccepted;
import com.belnonex.ibpm.analytics.eventtransport.AnalyticsEventMessageDBWriter;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.impl.upgrade.DbUpgrade;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceIntf;

import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generator builds an event for an engine callback and the DB writer stores
 * it serialized in AnalyticsEventMsg of the shipped schema (H2, Oracle mode); while the oldest
 * stored message is older than AnalyticIntegrationSuspendHours nothing more is stored.
 */
class AnalyticEventMessageGeneratorTest {

    /**
     * JUnit gives each test method its own directory, so each test's database starts empty.
     */
    @TempDir
    Path dir;

    @Test
    void storesEventsAndSuspendsWhileOldMessagesWait() throws Exception {
        // The INIT script loads the shipped H2 Oracle dictionary when a connection opens;
        // DbUpgrade gets the same URL, so it and the test use one database file.
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM "
                + "'classpath:/com/belnonex/iflow/dbadapter/impl/upgrade/data/h2-oracle-dictionary.sql'";
        // DbUpgrade runs as its own process on the current JVM and classpath, with the driver
        // class and URL last; its combined output goes to out.txt in the temp directory.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), DbUpgrade.class.getName(), "H2", dir.toString(), "test",
                "1", "iflow", "iflow", "org.h2.Driver", url, "false").redirectErrorStream(true)
                .redirectOutput(new File(dir.toFile(), "out.txt")).start();
        // Only the exit code is checked; a nonzero code fails here, before any event is written.
        assertEquals(0, p.waitFor());

        // the process instance as the engine hands it over: id 42, tenant 1, container 3, no definition
        ProcessInstanceIntf procInst = (ProcessInstanceIntf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ProcessInstanceIntf.class}, (proxy, m, args) -> m.getName().equals("getTWFElementId") ? (Object) 42L
                        : m.getName().equals("getTenantId") ? (Object) 1L : m.getName().equals("getApplicationContainerId") ? (Object) 3L : null);
        // History id 7 and responsible "admin" must come back in the stored event as historyId and
        // actor.
        TWFEvent evt = new TWFEvent();
        evt.setHistoryId(7);
        evt.setTimeStamp(1000);
        evt.setResponsible("admin");

        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            // The writer is handed to the generator, and the generator is used only through the
            // AnalyticEventListener interface.
            AnalyticEventListener generator = new AnalyticEventMessageGenerator(new AnalyticsEventMessageDBWriter());
            // A limit of one hour: the first call finds the table empty, so it stores its event.
            BaseSystemEnvironment.vAnalyticIntegrationSuspendHours = 1;
            generator.createProcessClosedEvent(new DbServiceImpl(conn, false), evt, procInst);

            ResultSet rs = stmt.executeQuery("SELECT EventData FROM AnalyticsEventMsg");
            rs.next();
            ProcessClosed event = (ProcessClosed) new ObjectInputStream(rs.getBinaryStream(1)).readObject();
            assertEquals(7, event.getHistoryId());
            // 42 comes from the proxy's getTWFElementId, and 3 from its getApplicationContainerId.
            assertEquals(42, event.getProcessInstanceId());
            assertEquals("admin", event.getActor());
            assertEquals(3, event.getApplicationContainerId());

            // Ages the only stored row to two hours, which is past the one-hour limit.
            stmt.executeUpdate("UPDATE AnalyticsEventMsg SET storedTime = DATEADD('HOUR', -2, CURRENT_TIMESTAMP)");
            generator.createProcessClosedEvent(new DbServiceImpl(conn, false), evt, procInst);
            // The count stays at 1: while a message older than the limit waits, the call stored
            // nothing.
            assertEquals(1, count(stmt));

            // With 0 hours, the same call stores again even though the two-hour-old row is still
            // there.
            BaseSystemEnvironment.vAnalyticIntegrationSuspendHours = 0;
            generator.createProcessClosedEvent(new DbServiceImpl(conn, false), evt, procInst);
            assertEquals(2, count(stmt));
        }
    }

    /**
     * A process created from a remote parent still gives its ProcessCreated event when the parent
     * URI has no query or a query part without "=", and an encoded "&" stays in the parent's name;
     * a work item whose activity cannot be found still gives its WorkItemAccepted event, and a
     * subprocess error whose parent process is not found still gives its SubProcessError event.
     */
    @Test
    void remoteParentsAndUnknownActivitiesStillGiveTheirEvents() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM "
                + "'classpath:/com/belnonex/iflow/dbadapter/impl/upgrade/data/h2-oracle-dictionary.sql'";
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), DbUpgrade.class.getName(), "H2", dir.toString(), "test",
                "1", "iflow", "iflow", "org.h2.Driver", url, "false").redirectErrorStream(true)
                .redirectOutput(new File(dir.toFile(), "out.txt")).start();
        assertEquals(0, p.waitFor());

        // as above, with defaults for the other primitive results; no activity instance is found
        ProcessInstanceIntf procInst = (ProcessInstanceIntf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ProcessInstanceIntf.class}, (proxy, m, args) -> m.getName().equals("getTWFElementId") ? (Object) 42L
                        : m.getName().equals("getTenantId") ? (Object) 1L : m.getName().equals("getApplicationContainerId") ? (Object) 3L
                        : m.getReturnType() == long.class ? (Object) 0L : m.getReturnType() == int.class ? (Object) 0 : null);
        TWFEvent evt = new TWFEvent();
        evt.setHistoryId(7);
        evt.setTimeStamp(1000);
        evt.setResponsible("admin");
        evt.setConsumerId(99);

        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            AnalyticEventListener generator = new AnalyticEventMessageGenerator(new AnalyticsEventMessageDBWriter());
            // The static field keeps whatever an earlier test in this JVM left in it, so it is set
            // explicitly here.
            BaseSystemEnvironment.vAnalyticIntegrationSuspendHours = 0;
            // This parent URI has no query part, so only the host can be taken from it: "peer"
            // becomes the parent server name.
            generator.createProcessCreatedEvent(new DbServiceImpl(conn, false), evt, procInst,
                    remoteParent("swap:http://peer:8080/wfxml/Default/service/a15/p42"));
            // Traced through the assertions: "a15" in the path gives parent activity instance 15,
            // "pdid=7" gives definition 7, "actdefname=Check" gives the activity name,
            // "piname=R%26D+Order" decodes to "R&D Order", and the bare "flag" must not stop
            // parsing.
            generator.createProcessCreatedEvent(new DbServiceImpl(conn, false), evt, procInst,
                    remoteParent("swap:http://peer:8080/wfxml/Default/service/a15/p42?appId=App&piname=R%26D+Order&pdid=7&flag&actdefname=Check"));
            // A null is passed for the activity; the proxy returns 0 or null for everything else,
            // so no activity instance is found.
            generator.createWorkItemAcceptedEvent(new DbServiceImpl(conn, false), evt, null, procInst);
            // This separate event carries only history id 8 and container 3, which the stored
            // SubProcessError must copy.
            TWFEvent errorEvt = new TWFEvent();
            errorEvt.setHistoryId(8);
            errorEvt.setApplicationContainerId(3);
            generator.createSubProcessErrorEvent(new DbServiceImpl(conn, false), errorEvt, 43);

            // The reads below rely on sequenceId following the order of the four calls.
            ResultSet rs = stmt.executeQuery("SELECT EventData FROM AnalyticsEventMsg ORDER BY sequenceId");
            rs.next();
            ProcessCreated created = (ProcessCreated) new ObjectInputStream(rs.getBinaryStream(1)).readObject();
            assertEquals(42, created.getProcessInstanceId());
            assertEquals("peer", created.getParentServerName());
            rs.next();
            created = (ProcessCreated) new ObjectInputStream(rs.getBinaryStream(1)).readObject();
            assertEquals(15, created.getParentActivityInstanceId());
            assertEquals("R&D Order", created.getParentProcessInstanceName());
            assertEquals(7, created.getParentProcessDefinitionId());
            assertEquals("Check", created.getParentActivityDefinitionName());
            rs.next();
            WorkItemAccepted accepted = (WorkItemAccepted) new ObjectInputStream(rs.getBinaryStream(1)).readObject();
            assertEquals(42, accepted.getProcessInstanceId());
            // -1 marks the activity instance that could not be found.
            assertEquals(-1, accepted.getActivityInstanceId());
            rs.next();
            SubProcessError error = (SubProcessError) new ObjectInputStream(rs.getBinaryStream(1)).readObject();
            assertEquals(8, error.getHistoryId());
            assertEquals(-1, error.getActivityDefinitionId());
            assertEquals(3, error.getApplicationContainerId());
            // Exactly four rows: each of the four calls stored once.
            assertEquals(4, count(stmt));
        }
    }

    /**
     * Wraps a URI as the single attribute element PifParentProcessURI, the form that the fourth
     * argument of createProcessCreatedEvent takes.
     */
    private static ProcessInstanceAVLElement[] remoteParent(String uri) {
        return new ProcessInstanceAVLElement[] {
            new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.PifParentProcessURI, new ValueElement(uri, 0))};
    }

    /**
     * Reuses the caller's statement; running a new query on it closes any ResultSet that statement
     * returned before.
     */
    private static int count(Statement stmt) throws Exception {
        ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM AnalyticsEventMsg");
        rs.next();
        return rs.getInt(1);
    }
}
