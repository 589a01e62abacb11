/*
 * Checks analytic events in two ways: end to end against a started test server, and directly on
 * EventFactory. The end-to-end test enacts a Start-to-Exit plan and polls until the instance
 * closes. It then reads the stored rows straight from the server's H2 database and deserializes
 * each one to a CommonEvent. Finally it reads the same interval back through a MissedEventList
 * built from the client properties. The time stamp t0, taken before login, is the lower bound of
 * both time ranges, and the reversed range at the end must fail.
 */
package com.belnonex.ibpm.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.ibpm.analytics.eventretrieval.MissedEventList;
import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessClosed;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessStarted;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.serveree.impl.metamodel.EventFactory;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.test.TestServer;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * With SendAnalyticEvents on for the tenant, enacting a process stores its events in
 * AnalyticsEventMsg; a client reads the events of that time range from the server's History through
 * MissedEventList (the stateful MissedEventProvider bean), the next batch continuing after them.
 */
class AnalyticEventsTest {

    @Test
    void enactmentStoresEventsAndClientReadsThemBack() throws Exception {
        // The try-with-resources closes the server when the test ends, whether it passes or fails.
        try (TestServer server = TestServer.prepare().setting(2, "SendAnalyticEvents", "true").start()) {
            Properties client = new Properties();
            // The client properties come from the test classpath and are needed later for the
            // naming provider; if the resource is absent, getResourceAsStream yields null and load
            // throws.
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("iFlowClient.properties")) {
                client.load(in);
            }
            // Taken before login and enactment, so a range starting here covers every event this
            // run writes.
            long t0 = System.currentTimeMillis();
            WFAdminSession s = server.login();
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(s);
            plan.startEdit();
            plan.setName("Analytics");
            plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), plan.addNode("Exit", Node.TYPE_EXIT));
            long planId = plan.createProcessDef().getId();
            s.publishPlan(planId);
            ProcessInstance pi = WFObjectFactory.createProcessInstance(planId, s);
            pi.start();
            // Polls at most 40 times with 250 ms pauses (about 10 seconds) and fetches the
            // instance anew each time; the loop does not fail on timeout, so a slow close shows up
            // in the assertions below.
            for (int i = 0; i < 40 && WFObjectFactory.getProcessInstance(pi.getId(), s).getState() != ProcessInstance.STATE_CLOSED; i++) {
                Thread.sleep(250);
            }
            s.logOut();

            List<Class<?>> stored = new ArrayList<>();
            // AUTO_SERVER=TRUE lets this JDBC connection open the database file that the running
            // server already holds open.
            try (Connection conn = DriverManager.getConnection("jdbc:h2:" + server.root.resolve("db/iflow") + ";AUTO_SERVER=TRUE", "iflow", "iflow");
                 ResultSet rs = conn.createStatement().executeQuery("SELECT EventData FROM AnalyticsEventMsg ORDER BY sequenceId")) {
                while (rs.next()) {
                    // Each EventData value is a Java-serialized CommonEvent; every row must carry
                    // this instance's id and the Default tenant, so the table may hold only this
                    // run's events.
                    CommonEvent e = (CommonEvent) new ObjectInputStream(rs.getBinaryStream(1)).readObject();
                    assertEquals(pi.getId(), e.getProcessInstanceId());
                    assertEquals("Default", e.getTenantName());
                    stored.add(e.getClass());
                }
            }
            // Only presence is checked, not order or count, because other event kinds may be
            // stored between start and close.
            assertTrue(stored.contains(ProcessStarted.class) && stored.contains(ProcessClosed.class), stored.toString());

            // MissedEventList reads the naming provider under its own key, so the client file's
            // NamingProvider entry is copied there.
            client.put(MissedEventList.NAMING_PROVIDER, client.getProperty("NamingProvider"));
            client.put(MissedEventList.MISSED_EVENT_PROVIDER_LOOKUP_KEY, "iflow.MissedEventProvider");
            MissedEventList list = new MissedEventList(client);
            list.setTimeRange(t0, System.currentTimeMillis());
            List<Class<?>> missed = new ArrayList<>();
            for (CommonEvent e : list.retrieveEventBatch()) {
                missed.add(e.getClass());
            }
            assertTrue(missed.contains(ProcessStarted.class) && missed.contains(ProcessClosed.class), missed.toString());
            // A second call on the same list returns an empty array, because the provider
            // continues after the events already delivered and none are left in the range.
            assertEquals(0, list.retrieveEventBatch().length);

            // The start is now later than the end.
            list.setTimeRange(System.currentTimeMillis(), t0);
            assertThrows(ModelException.class, list::retrieveEventBatch);
        }
    }

    @Test
    void vmEventOfCode2OnlyForActivityTypes2And10() {
        TWFEvent event = new TWFEvent();
        event.setEventCode(2);
        // With 2 and 2 as the last two arguments, code 2 yields a COMPLETEACTIVITY event; with -1
        // and -1, the factory returns null and no event is made.
        assertEquals("COMPLETEACTIVITY", EventFactory.createVMEvent(event, null, 1, 2, 2).getEventType());
        assertNull(EventFactory.createVMEvent(event, null, 1, -1, -1));
    }
}
