/*
 * Starts one server for the whole class and publishes an order plan with a trigger before any test
 * runs. Before the start it writes a file listener config for two folders and a KPI listener
 * config. Each test then drives the running server from outside: commands on the JMS topic, files
 * dropped into the watched folders, or a KPI added through the dashboard. Each test polls in
 * bounded sleep loops until the expected instance state or data value shows up. The static fields
 * are set once in start, shared by all tests, and released in stop.
 */
package com.belnonex.iflow.serveree.impl.triggerimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.wfcore.DashboardImpl;
import com.belnonex.iflow.model.workflow.KPIDefStruct;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ResponseDefStruct;
import com.belnonex.iflow.model.workflow.ThresholdDefStruct;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.test.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Triggers into the running server. An iFlowJMSCommand on the command topic is executed by
 * JmsEnactmentMB/XmlCommand and answered; a trigger payload whose application access key is not
 * valid is refused; a file dropped in the file listener's folder starts a process through the
 * plan's trigger, with the file's data mapped; the KPI listener scans a KPI (instances of a plan
 * waiting) and starts the threshold's process when the KPI crosses it; a choice trigger moves only
 * the instances of its own plan.
 */
class TriggersTest {

    /**
     * Shared by every test: the running server, the admin session that builds and publishes plans,
     * the order plan, and the folder the order listener watches.
     */
    static TestServer server;
    static WFAdminSession session;
    static Plan plan;
    static Path in;

    @BeforeAll
    static void start() throws Exception {
        // prepare only copies a fresh server root, so the listener config files below must exist
        // before start launches the engine.
        server = TestServer.prepare();
        in = server.root.resolve("orders/in");
        Files.createDirectories(in);
        Files.createDirectories(server.root.resolve("orders/done"));
        Files.createDirectories(server.root.resolve("orders/failed"));
        Files.createDirectories(server.root.resolve("picks"));
        // The first folder moves each handled file to orders/done on success or orders/failed on
        // error; the picks folder deletes its files either way, so a pick file never stays behind.
        Files.writeString(server.appDir().resolve("fileListenerConf.xml"), "<FileListener><Directory>"
                + "<Path>" + in + "</Path><ScanInterval>300</ScanInterval><StableTime>200</StableTime>"
                + "<OnSuccess><Move>" + server.root.resolve("orders/done") + "</Move></OnSuccess>"
                + "<OnError><Move>" + server.root.resolve("orders/failed") + "</Move></OnError>"
                + "</Directory><Directory>"
                + "<Path>" + server.root.resolve("picks") + "</Path><ScanInterval>300</ScanInterval><StableTime>200</StableTime>"
                + "<OnSuccess><Delete/></OnSuccess><OnError><Delete/></OnError>"
                + "</Directory></FileListener>");
        Files.writeString(server.root.resolve("conf/kpi.xml"), "<KPIListener><KPI><ScanInterval>1000</ScanInterval></KPI>"
                + "<KPI><ScanInterval>600000</ScanInterval></KPI></KPIListener>"); // two KPIs, each with its own scan
        // KPIListenerConfigFile is given as a server setting (tenant -1), so start launches the
        // server once to seed the database, writes the setting, and launches it again.
        server.setting(-1, "KPIListenerConfigFile", server.root.resolve("conf/kpi.xml").toString()).start();
        session = server.login();
        Plan p = WFObjectFactory.getPlan();
        p.setWFSession(session);
        p.startEdit();
        // orders() picks instances by this name, so the timestamp keeps the name unique to this
        // run.
        p.setName("J9Orders" + System.currentTimeMillis());
        p.addDataItemRef("orderId", "STRING", "");
        Node handle = p.addNode("Handle", 2);
        handle.setRole("AdminRole");
        p.addArrow("go", p.addNode("Start", 0), handle);
        p.addArrow("done", handle, p.addNode("Exit", 1));
        // The control condition lets only rush orders start a process, and the data map copies the
        // order's id attribute into orderId; the file test depends on both (F-1 is rush, F-2 is
        // normal).
        TriggerDef t = p.addTrigger("RushOrder", 0);
        t.addControlCondition("eventData.getXMLData('/order/@type') == 'rush'");
        t.addDataMap("orderId", "/order/@id");
        plan = p.createProcessDef();
        session.publishPlan(plan.getId());
    }

    @AfterAll
    static void stop() throws Exception {
        // server stays null when prepare or start threw, and then there is nothing to close.
        if (server != null) server.close();
    }

    /** Posts a command and waits (up to 10 s) for its answer. */
    static String ask(String text, String accessKey) throws Exception {
        // Each call opens its own connection to the broker on port 61616, and the finally block
        // closes it whether or not an answer came.
        TopicConnection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616").createTopicConnection();
        try {
            c.start();
            TopicSession s = c.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            TopicPublisher pub = s.createPublisher(s.createTopic("iflow.JmsCommandTopic"));
            // The subscriber on the temporary reply topic is created before publishing, because a
            // non-durable topic subscriber only receives messages sent after it exists.
            TemporaryTopic reply = s.createTemporaryTopic();
            TopicSubscriber sub = s.createSubscriber(reply);
            TextMessage m = s.createTextMessage(text);
            m.setJMSReplyTo(reply);
            // With a null key the property is not set at all, which is how the plain commands are
            // sent.
            if (accessKey != null) m.setStringProperty("APPLICATION_ACCESSKEY", accessKey);
            pub.publish(m);
            // receive returns null after 10 s without a message, so ask returns null and the
            // caller's assertNotNull catches it.
            Message answer = sub.receive(10000);
            return answer == null ? null : ((TextMessage) answer).getText();
        } finally {
            c.close();
        }
    }

    /** The instances of the plan with their orderId, read by a new session. */
    static String orders() throws Exception {
        return values(plan.getName(), "orderId");
    }

    /** The values of an attribute of all instances of the named plan, read by a new session. */
    static String values(String planName, String uda) throws Exception {
        // Each call logs in its own session and logs it out in finally, even when reading the list
        // throws.
        WFAdminSession s = server.login();
        try {
            WFObjectList l = WFObjectFactory.getWFObjectList(s);
            l.openBatchedList(0); // all processes
            // Only the first batch of 100 instances is read, and a null batch counts as empty.
            Object[] all = l.getNextBatch(100);
            l.closeList();
            StringBuilder sb = new StringBuilder();
            for (Object o : all == null ? new Object[0] : all) {
                ProcessInstance pi = (ProcessInstance) o;
                // For example, two matching instances with orderId F-1 and F-3 give "F-1 F-3";
                // with no match the result is the empty string, which the KPI test's loop waits
                // on.
                if (pi.getName().equals(planName)) sb.append(pi.getDataItem(uda).getValue()).append(' ');
            }
            return sb.toString().trim();
        } finally {
            s.logOut();
        }
    }

    /**
     * Every command carries these administrator credentials inside its XML.
     */
    static final String USER = "<user><name>ibpm_server</name><password>ibpm_server</password></user>";

    @Test
    void jmsCommandsCreateAndStartProcessAndInvalidAccessKeyIsRefused() throws Exception {
        String answer = ask("<iFlowJMSCommand>" + USER + "<planScope><planId>" + plan.getId() + "</planId>"
                + "<createProcess/></planScope></iFlowJMSCommand>", null);
        assertNotNull(answer);
        // The createProcess answer carries the new instance id, and group 1 takes its digits for
        // the later processScope commands.
        Matcher id = Pattern.compile("<iFlowJMSResponse>.*<processId>(\\d+)</processId>").matcher(answer);
        assertTrue(id.find(), answer);
        String process = "<processScope><processId>" + id.group(1) + "</processId>";
        ask("<iFlowJMSCommand>" + USER + process + "<start/></processScope></iFlowJMSCommand>", null);
        String running = "<getState><state>" + ProcessInstance.STATE_RUNNING + "</state></getState>";
        // The first pass tests the createProcess answer, which holds no running state, so the loop
        // asks getState up to 20 times at 500 ms intervals.
        for (int i = 0; i < 20 && !answer.contains(running); i++) {
            Thread.sleep(500);
            answer = ask("<iFlowJMSCommand>" + USER + process + "<getState/></processScope></iFlowJMSCommand>", null);
        }
        assertTrue(answer.contains(running), answer);

        // The payload has a valid order but an access key that is not valid, so the server answers
        // with this refusal text (empty tenant and application names) instead of starting a
        // process.
        assertEquals("The application access key is not valid (tenant , application ).",
                ask("<order id=\"J-2\" type=\"rush\"/>", "[IBPMKEY:not a key]"));
    }

    @Test
    void droppedFileStartsProcessThroughTrigger() throws Exception {
        // Each order is written under a .tmp name and then renamed within the folder, so its .xml
        // name appears only once the content is complete.
        Files.writeString(in.resolve("o1.tmp"), "<order id=\"F-1\" type=\"rush\"/>");
        Files.move(in.resolve("o1.tmp"), in.resolve("o1.xml"));
        Files.writeString(in.resolve("o2.tmp"), "<order id=\"F-2\" type=\"normal\"/>");
        Files.move(in.resolve("o2.tmp"), in.resolve("o2.xml"));
        String orders = "";
        // Polls up to 40 times at 500 ms until the rush order's instance is listed.
        for (int i = 0; i < 40 && !orders.contains("F-1"); i++) {
            Thread.sleep(500);
            orders = orders();
        }
        assertTrue(orders.contains("F-1"), orders);
        // F-2 fails the trigger's control condition, so no instance for it may exist.
        assertTrue(!orders.contains("F-2"), orders);
        try (var done = Files.list(server.root.resolve("orders/done"))) {
            // Both files end in done: the normal order is handled without error even though it
            // starts nothing.
            assertEquals(2, done.count());
        }
    }

    /**
     * Reads the instance again through the shared session each time, so the loops see the current
     * state.
     */
    static int state(long id) throws Exception {
        return WFObjectFactory.getProcessInstance(id, session).getState();
    }

    @Test
    void choiceTriggerMovesOnlyInstancesOfItsOwnPlan() throws Exception {
        Plan p = WFObjectFactory.getPlan();
        p.setWFSession(session);
        p.startEdit();
        p.setName("J9Pick" + System.currentTimeMillis());
        Node work = p.addNode("Work", 2);
        work.setRole("AdminRole");
        p.addArrow("go", p.addNode("Start", 0), work);
        p.addArrow("ok", work, p.addNode("Exit", 1));
        // A trigger on the Work node; its action refers to the ok arrow from Work to Exit, so a
        // matching pick should close the instance.
        TriggerDef t = work.addTrigger("Pick", 1);
        t.addControlCondition("eventData.getXMLData('/pick/@id') == 'P-1'");
        t.addAction("ok", "true");
        Plan pick = p.createProcessDef();
        session.publishPlan(pick.getId());
        Plan e = WFObjectFactory.getPlan();
        e.setWFSession(session);
        e.startEdit();
        e.setName("J9Event" + System.currentTimeMillis());
        // The second plan's instance waits at this node and is unrelated to the pick plan; it must
        // still be running after the pick event.
        Node event = e.addNode("Wait", 12);
        e.addArrow("go", e.addNode("Start", 0), event);
        e.addArrow("on", event, e.addNode("Exit", 1));
        Plan other = e.createProcessDef();
        session.publishPlan(other.getId());

        ProcessInstance waiting = WFObjectFactory.createProcessInstance(other.getId(), session);
        waiting.start();
        ProcessInstance chosen = WFObjectFactory.createProcessInstance(pick.getId(), session);
        chosen.start();
        // Gives both started instances time to reach their waiting nodes before the pick file
        // arrives.
        Thread.sleep(2000);
        // Written outside the watched folder and then moved in, so the listener sees only the
        // complete file.
        Files.writeString(server.root.resolve("pick.tmp"), "<pick id=\"P-1\"/>");
        Files.move(server.root.resolve("pick.tmp"), server.root.resolve("picks/pick.xml"));
        // Waits up to 40 × 500 ms for the chosen instance to close before asserting both states.
        for (int i = 0; i < 40 && state(chosen.getId()) != ProcessInstance.STATE_CLOSED; i++) Thread.sleep(500);
        assertEquals(ProcessInstance.STATE_CLOSED, state(chosen.getId()));
        assertEquals(ProcessInstance.STATE_RUNNING, state(waiting.getId()));
    }

    /**
     * udas come as name/type pairs, for example ("Id", "LONG") gives a data item Id of type LONG
     * with default "0"; an odd count throws ArrayIndexOutOfBoundsException at udas[i + 1].
     */
    static Plan publish(String name, String... udas) throws Exception {
        Plan p = WFObjectFactory.getPlan();
        p.setWFSession(session);
        p.startEdit();
        p.setName(name);
        for (int i = 0; i < udas.length; i += 2) p.addDataItemRef(udas[i], udas[i + 1], udas[i + 1].equals("STRING") ? "" : "0");
        Node act = p.addNode("Work", 2);
        act.setRole("AdminRole");
        p.addArrow("go", p.addNode("Start", 0), act);
        p.addArrow("done", act, p.addNode("Exit", 1));
        Plan saved = p.createProcessDef();
        session.publishPlan(saved.getId());
        return saved;
    }

    @Test
    void kpiAboveThresholdStartsAlarmProcess() throws Exception {
        Plan watched = publish("J9Watched");
        // The alarm plan declares the BAM_ data items; the test reads BAM_KPIValue from the alarm
        // instance that the threshold starts.
        Plan alarm = publish("J9Alarm", "BAM_KPIName", "STRING", "BAM_KPIValue", "LONG", "BAM_ThresholdValue", "INTEGER",
                "BAM_ThresholdType", "INTEGER", "BAM_ThresholdDesc", "STRING");
        KPIDefStruct kpi = new KPIDefStruct();
        kpi.setKpiId(1); // the caller gives the ids
        kpi.setName("Waiting");
        kpi.setKpiScope(1); // one process definition
        kpi.setKpiMeasure(1); // instances waiting
        kpi.setProcessDefinitionId(watched.getId());
        // Reaching the first threshold (value 1) starts the alarm plan; the second threshold (100)
        // names no process, and one waiting instance never reaches it.
        ThresholdDefStruct initial = new ThresholdDefStruct();
        initial.setThresholdId(1);
        initial.setKpiId(1);
        initial.setThresholdValue(1);
        initial.setProcessDefinitionId(alarm.getId());
        initial.setAlarmFrequency(600000);
        initial.setResponses(new ResponseDefStruct[0]);
        ThresholdDefStruct critical = new ThresholdDefStruct();
        critical.setThresholdId(2);
        critical.setKpiId(1);
        critical.setThresholdValue(100);
        critical.setResponses(new ResponseDefStruct[0]);
        kpi.setThresholds(new ThresholdDefStruct[] {initial, critical});
        ((DashboardImpl) session.getDashboard()).addKPI(kpi);

        // One instance of the watched plan waits at Work, which brings the KPI to 1, the initial
        // threshold, and that should start one alarm instance.
        WFObjectFactory.createProcessInstance(watched.getId(), session).start();
        String kpiValues = "";
        for (int i = 0; i < 40 && kpiValues.isEmpty(); i++) {
            Thread.sleep(500);
            kpiValues = values("J9Alarm", "BAM_KPIValue");
        }
        // Exactly one alarm instance, with KPI value 1, is expected: two alarm instances would
        // give "1 1".
        assertEquals("1", kpiValues);
    }
}
