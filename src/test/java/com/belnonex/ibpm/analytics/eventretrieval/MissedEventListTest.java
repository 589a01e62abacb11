package com.belnonex.ibpm.analytics.eventretrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessClosed;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessStarted;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessSuspended;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.dbadapter.impl.upgrade.DbUpgrade;
import com.belnonex.iflow.model.util.ModelException;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.config.ConfigurationFactory;
import org.apache.openejb.jee.EjbJar;
import org.apache.openejb.jee.StatefulBean;
import org.apache.openejb.loader.SystemInstance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J14, retrieval side: the stateful MissedEventProvider bean, deployed in the embedded EJB container
 * on the shipped schema (H2, Oracle mode), rebuilds events from History rows; a client reads them in
 * batches through MissedEventList by time range, each batch continuing after the last history id.
 */
class MissedEventListTest {

    private static final String FACTORY = "org.apache.openejb.core.LocalInitialContextFactory";

    @TempDir
    Path dir;

    @Test
    void readsEventBatchesContinuingAfterLastHistoryId() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("iflow") + ";MODE=Oracle;INIT=RUNSCRIPT FROM "
                + "'classpath:/com/belnonex/iflow/dbadapter/impl/upgrade/data/h2-oracle-dictionary.sql'";
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), DbUpgrade.class.getName(), "H2", dir.toString(), "test",
                "1", "iflow", "iflow", "org.h2.Driver", url, "false").redirectErrorStream(true)
                .redirectOutput(new File(dir.toFile(), "out.txt")).start();
        assertEquals(0, p.waitFor());
        long t0 = System.currentTimeMillis() - 60000;
        addHistory(url, 1, "__Start", t0 + 1000);
        addHistory(url, 2, "__Close", t0 + 2000);

        Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, FACTORY);
        env.put("openejb.deployments.classpath", "false");
        env.put("openejb.jndiname.format", "iflow.{ejbName}");
        env.put("openejb.embedded.initialcontext.close", "destroy");
        env.put("iFlowDS", "new://Resource?type=DataSource");
        env.put("iFlowDS.JdbcDriver", "org.h2.Driver");
        env.put("iFlowDS.JdbcUrl", url);
        env.put("iFlowDS.UserName", "iflow");
        env.put("iFlowDS.Password", "iflow");
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "org.apache.yoko.rmi.impl.PortableRemoteObjectImpl");
        InitialContext container = new InitialContext(env);
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, FACTORY);
        String dataSource = BaseSystemEnvironment.vDBDataSource;
        BaseSystemEnvironment.vDBDataSource = "openejb:Resource/iFlowDS";
        try {
            EjbJar ejbJar = new EjbJar();
            StatefulBean bean = ejbJar.addEnterpriseBean(new StatefulBean("MissedEventProvider", MissedEventProvider.class));
            bean.setHomeAndRemote(MissedEventProviderRH.class, MissedEventProviderR.class);
            SystemInstance.get().getComponent(Assembler.class)
                    .createApplication(new ConfigurationFactory().configureApplication(ejbJar));

            Properties client = new Properties();
            client.put(MissedEventList.NAMING_PROVIDER, FACTORY);
            client.put(MissedEventList.NAMING_PROVIDER_URL, "ejbd://127.0.0.1:4201");
            client.put(MissedEventList.MISSED_EVENT_PROVIDER_LOOKUP_KEY, "iflow.MissedEventProvider");
            MissedEventList list = new MissedEventList(client);
            list.setTimeRange(t0, t0 + 10000);
            CommonEvent[] batch = list.retrieveEventBatch();
            assertEquals(2, batch.length);
            assertTrue(batch[0] instanceof ProcessStarted && batch[1] instanceof ProcessClosed);
            assertEquals(42, batch[1].getProcessInstanceId());

            addHistory(url, 3, "__Suspend", t0 + 1500);
            batch = list.retrieveEventBatch();
            assertEquals(1, batch.length);
            assertTrue(batch[0] instanceof ProcessSuspended);

            MissedEventList inverted = new MissedEventList(client);
            inverted.setTimeRange(t0 + 10000, t0);
            assertThrows(ModelException.class, inverted::retrieveEventBatch);
        } finally {
            BaseSystemEnvironment.vDBDataSource = dataSource;
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            container.close();
        }
    }

    /** A History row of process instance 42 (consumer: the process) as the engine writes it. */
    private static void addHistory(String url, long id, String eventType, long time) throws Exception {
        try (Connection conn = DriverManager.getConnection(url, "iflow", "iflow");
             PreparedStatement stmt = conn.prepareStatement("INSERT INTO History (historyId, eventCode, eventType,"
                     + " createdTime, responsible, isHandled, producerType, producerId, consumerType, consumerId,"
                     + " processInstanceId, serverName, applicationContainerId) VALUES (?, 0, ?, ?, 'admin', 0, 9, 42, 7, 42, 42, 'srv', 3)")) {
            stmt.setLong(1, id);
            stmt.setString(2, eventType);
            stmt.setTimestamp(3, new Timestamp(time));
            stmt.executeUpdate();
        }
    }
}
