package com.belnonex.iflow.clientlisteners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.test.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J22: the client listener. A file handed to FileListenerService (as the file listener hands each
 * file it finds) goes through ListenerController to the configured handler StartProcessWithUDA,
 * which logs in to the running server and starts the configured plan with the file's content and
 * the fixed attributes of clientlisteners.xml.
 */
class ClientListenerTest {

    static TestServer server;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.prepare().start();
        config = Files.createTempDirectory("clientlisteners");
        Files.writeString(config.resolve("log4j.properties"), "log4j.rootLogger=WARN, out\n"
                + "log4j.appender.out=org.apache.log4j.ConsoleAppender\nlog4j.appender.out.layout=org.apache.log4j.SimpleLayout\n");
        Files.writeString(config.resolve("clientlisteners.xml"), "<clientlisteners><clientlistener sourceid=\"HR\">"
                + "<handlertype>com.belnonex.iflow.utilities.StartProcessWithUDA</handlertype><applicationid>System</applicationid>"
                + "<templatename>J22Hire</templatename><dataudaname>Data</dataudaname><servertype>EE</servertype>"
                + "<servername>ejbd://127.0.0.1:4201</servername><userid>ibpm_server</userid><password>ibpm_server</password>"
                + "<fixeduda><name>Dept</name><value>HR</value></fixeduda></clientlistener></clientlisteners>");
        System.setProperty("CONFIGDIRECTORY", config.toString());
        System.setProperty("DCONFIGFILE", "clientlisteners.xml");
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.close();
        TestServer.delete(config);
    }

    @Test
    void fileStartsConfiguredPlanWithItsAttributes() throws Exception {
        WFAdminSession s = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(s);
        plan.startEdit();
        plan.setName("J22Hire");
        plan.addDataItemRef("Data", "STRING", "");
        plan.addDataItemRef("Dept", "STRING", "");
        Node act = plan.addNode("Hire", 2);
        act.setRole("AdminRole");
        plan.addArrow("go", plan.addNode("Start", 0), act);
        plan.addArrow("done", act, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        s.publishPlan(saved.getId());
        s.logOut();

        Path file = config.resolve("candidate.xml");
        Files.writeString(file, "<candidate name=\"Ann\"/>");
        FileListenerService service = new FileListenerService();
        service.init("<clientlistener sourceid=\"HR\">");
        service.processFile(file.toString(), null);

        s = server.login();
        WFObjectList l = WFObjectFactory.getWFObjectList(s);
        l.openBatchedList(0); // all processes
        Object[] all = l.getNextBatch(100);
        l.closeList();
        ProcessInstance started = null;
        for (Object o : all == null ? new Object[0] : all) {
            if (((ProcessInstance) o).getName().equals("J22Hire")) started = (ProcessInstance) o;
        }
        assertEquals("<candidate name=\"Ann\"/>", started.getDataItem("Data").getValue().trim());
        assertEquals("HR", started.getDataItem("Dept").getValue());
        s.logOut();
    }
}
