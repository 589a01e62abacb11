/*
 * Checks the client-listener path end to end against a test server that runs as a separate
 * process. The shared setup writes a config directory (logging, clientlisteners.xml,
 * in/done/failed folders) and a fileListenerConf.xml into the server's application directory, then
 * starts the server with JVM properties that point at that config. The test publishes the J22Hire
 * plan, drops two XML files into in/, and polls the server's process list until both processes
 * show their file content and the fixed Dept value.
 */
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
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client listener. The server's file listener hands each file of a directory whose
 * fileListenerConf.xml names FileHandlerClass FileListenerService to that handler, which goes
 * through ListenerController to the configured handler StartProcessWithUDA; it logs in to the
 * server and starts the configured plan with the file's content and the fixed attributes of
 * clientlisteners.xml.
 */
class ClientListenerTest {

    /**
     * Shared by the static setup, the teardown and the test, so the server is started once for the
     * whole class.
     */
    static TestServer server;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.prepare();
        config = Files.createTempDirectory("clientlisteners");
        // The config directory is passed to the server as CONFIGDIRECTORY, so the listener's
        // logging setup is read from here.
        Files.writeString(config.resolve("log4j.properties"), "log4j.rootLogger=WARN, out\n"
                + "log4j.appender.out=org.apache.log4j.ConsoleAppender\nlog4j.appender.out.layout=org.apache.log4j.SimpleLayout\n");
        // The sourceid HR ties this entry to the FileHandlerConfiguration below. templatename must
        // equal the plan name the test publishes, dataudaname names the data item that gets the
        // file content, and the fixeduda Dept=HR is the " HR" suffix in the expected result.
        Files.writeString(config.resolve("clientlisteners.xml"), "<clientlisteners><clientlistener sourceid=\"HR\">"
                + "<handlertype>com.belnonex.iflow.utilities.StartProcessWithUDA</handlertype><applicationid>System</applicationid>"
                + "<templatename>J22Hire</templatename><dataudaname>Data</dataudaname><servertype>EE</servertype>"
                + "<servername>ejbd://127.0.0.1:4201</servername><userid>ibpm_server</userid><password>ibpm_server</password>"
                + "<fixeduda><name>Dept</name><value>HR</value></fixeduda></clientlistener></clientlisteners>");
        // The three folders must exist before the server starts, because the file listener config
        // names them as its watch, success and error targets.
        for (String d : new String[] { "in", "done", "failed" }) Files.createDirectories(config.resolve(d));
        // Written into the server's application directory before start(), so the file listener
        // reads it at startup.
        Files.writeString(server.appDir().resolve("fileListenerConf.xml"), "<FileListener><Directory>"
                + "<Path>" + config.resolve("in") + "</Path><ScanInterval>300</ScanInterval><StableTime>200</StableTime>"
                + "<OnSuccess><Move>" + config.resolve("done") + "</Move></OnSuccess>"
                + "<OnError><Move>" + config.resolve("failed") + "</Move></OnError>"
                + "<FileHandlerClass>com.belnonex.iflow.clientlisteners.FileListenerService</FileHandlerClass>"
                + "<FileHandlerConfiguration sourceid=\"HR\">HR</FileHandlerConfiguration></Directory></FileListener>");
        // Both JVM properties have to be set before start() for the server process to see them.
        server.jvmProperty("CONFIGDIRECTORY", config.toString()).jvmProperty("CONFIGFILE", "clientlisteners.xml").start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The null check lets teardown still delete the temp directory when setup failed before
        // the server existed.
        if (server != null) server.close();
        TestServer.delete(config);
    }

    @Test
    void droppedFilesStartConfiguredPlanWithTheirData() throws Exception {
        // The plan has to be published before any file is dropped, or the handler has no J22Hire
        // template to start.
        WFAdminSession s = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(s);
        plan.startEdit();
        plan.setName("J22Hire");
        // Data and Dept are declared as STRING data items, matching the dataudaname and fixeduda
        // names in clientlisteners.xml.
        plan.addDataItemRef("Data", "STRING", "");
        plan.addDataItemRef("Dept", "STRING", "");
        Node act = plan.addNode("Hire", 2);
        act.setRole("AdminRole");
        plan.addArrow("go", plan.addNode("Start", 0), act);
        plan.addArrow("done", act, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        s.publishPlan(saved.getId());
        s.logOut();

        for (String name : new String[] { "Ann", "Bob" }) {
            // Each file is first written outside in/ and then moved in under its .xml name, so the
            // listener never picks up a partly written file.
            Files.writeString(config.resolve(name + ".tmp"), "<candidate name=\"" + name + "\"/>");
            Files.move(config.resolve(name + ".tmp"), config.resolve("in/" + name + ".xml"));
        }

        // the listener sets the data items after it has started the process, so wait for both
        String expected = "[<candidate name=\"Ann\"/> HR, <candidate name=\"Bob\"/> HR]";
        TreeSet<String> started = new TreeSet<>();
        // Polls at most 60 times, 500 ms apart (about 30 s), and stops early once the set matches.
        for (int i = 0; i < 60 && !expected.equals(started.toString()); i++) {
            Thread.sleep(500);
            // Cleared on each round because a process seen before its data is set adds an entry
            // like " HR" (empty Data plus Dept); without clearing it would stay and the set could
            // never equal the expected value.
            started.clear();
            s = server.login();
            WFObjectList l = WFObjectFactory.getWFObjectList(s);
            l.openBatchedList(0); // all processes
            Object[] all = l.getNextBatch(100);
            l.closeList();
            // A null batch, meaning no processes yet, is treated as empty.
            for (Object o : all == null ? new Object[0] : all) {
                ProcessInstance pi = (ProcessInstance) o;
                // Data is trimmed because only the candidate element is compared. The TreeSet
                // sorts the entries, so Ann comes before Bob whatever order the processes were
                // started in.
                if (pi.getName().equals("J22Hire"))
                    started.add(pi.getDataItem("Data").getValue().trim() + " " + pi.getDataItem("Dept").getValue());
            }
            s.logOut();
        }
        assertEquals(expected, started.toString());
    }
}
