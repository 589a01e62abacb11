package com.belnonex.ibpm.analytics.eventlistener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.ibpm.analytics.eventsimpl.ProcessClosed;
import com.belnonex.ibpm.analytics.eventtransport.AnalyticsEventMessageDBWriter;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.dbadapter.impl.upgrade.DbUpgrade;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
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
 * J14, storing side: the generator builds an event for an engine callback and the DB writer stores
 * it serialized in AnalyticsEventMsg of the shipped schema (H2, Oracle mode); while the oldest
 * stored message is older than AnalyticIntegrationSuspendHours nothing more is stored.
 */
class AnalyticEventMessageGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void storesEventsAndSuspendsWhileOldMessagesWait() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM "
                + "'classpath:/com/belnonex/iflow/dbadapter/impl/upgrade/data/h2-oracle-dictionary.sql'";
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), DbUpgrade.class.getName(), "H2", dir.toString(), "test",
                "1", "iflow", "iflow", "org.h2.Driver", url, "false").redirectErrorStream(true)
                .redirectOutput(new File(dir.toFile(), "out.txt")).start();
        assertEquals(0, p.waitFor());

        // the process instance as the engine hands it over: id 42, tenant 1, container 3, no definition
        ProcessInstanceIntf procInst = (ProcessInstanceIntf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ProcessInstanceIntf.class}, (proxy, m, args) -> m.getName().equals("getTWFElementId") ? (Object) 42L
                        : m.getName().equals("getTenantId") ? (Object) 1L : m.getName().equals("getApplicationContainerId") ? (Object) 3L : null);
        TWFEvent evt = new TWFEvent();
        evt.setHistoryId(7);
        evt.setTimeStamp(1000);
        evt.setResponsible("admin");

        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             Statement stmt = conn.createStatement()) {
            AnalyticEventListener generator = new AnalyticEventMessageGenerator(new AnalyticsEventMessageDBWriter());
            BaseSystemEnvironment.vAnalyticIntegrationSuspendHours = 1;
            generator.createProcessClosedEvent(new DbServiceImpl(conn, false), evt, procInst);

            ResultSet rs = stmt.executeQuery("SELECT EventData FROM AnalyticsEventMsg");
            rs.next();
            ProcessClosed event = (ProcessClosed) new ObjectInputStream(rs.getBinaryStream(1)).readObject();
            assertEquals(7, event.getHistoryId());
            assertEquals(42, event.getProcessInstanceId());
            assertEquals("admin", event.getActor());
            assertEquals(3, event.getApplicationContainerId());

            stmt.executeUpdate("UPDATE AnalyticsEventMsg SET storedTime = DATEADD('HOUR', -2, CURRENT_TIMESTAMP)");
            generator.createProcessClosedEvent(new DbServiceImpl(conn, false), evt, procInst);
            assertEquals(1, count(stmt));

            BaseSystemEnvironment.vAnalyticIntegrationSuspendHours = 0;
            generator.createProcessClosedEvent(new DbServiceImpl(conn, false), evt, procInst);
            assertEquals(2, count(stmt));
        }
    }

    private static int count(Statement stmt) throws Exception {
        ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM AnalyticsEventMsg");
        rs.next();
        return rs.getInt(1);
    }
}
