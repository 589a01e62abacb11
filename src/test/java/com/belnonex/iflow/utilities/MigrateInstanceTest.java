/*
 * Drives the MigrateInstance tool twice against one TestServer, each time in its own JVM through
 * ToolRun. The test publishes a plan, writes an XML file describing instances of it and copies the
 * client properties next to it. The tool's outcome is then read from MigrateInst.log in the
 * working folder and, for the first run, from the server's H2 database. The second run uses a
 * second plan whose review role is a group holding a new user, to check that a work item is
 * accepted. The session is logged out at the end.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.test.TestServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MigrateInstance &lt;user&gt; &lt;password&gt; &lt;client properties&gt; &lt;xml&gt; against the running
 * server: the instance the XML describes is created from its published plan with its title and UDA
 * value and its activity is activated (a work item for its owner); an instance naming a UDA the plan
 * lacks is refused; a work item is accepted as its owner, whose password holds a comma. The outcomes
 * are in MigrateInst.log.
 */
class MigrateInstanceTest {
    @TempDir
    File dir;

    @Test
    void migratesTheInstancesOfAPublishedPlan() throws Exception {
        try (TestServer server = TestServer.prepare().start()) {
            WFAdminSession s = server.login();
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(s);
            plan.startEdit();
            plan.setName("Order");
            Node start = plan.addNode("Start", 0);
            Node review = plan.addNode("Review", 2);
            review.setRole("AdminRole");
            plan.addArrow("go", start, review);
            plan.addArrow("done", review, plan.addNode("Exit", 1));
            // Amount is the only data item this plan defines, so the XML's NoSuchUda field has no
            // match.
            plan.addDataItemRef("Amount", DataItemRef.TYPE_STRING, "0");
            long id = plan.createProcessDef().getId();
            s.publishPlan(id);

            // who carries its own double quotes because it is spliced in as an XML attribute
            // value.
            String who = "\"" + TestServer.USER + "\"";
            // The first instance, Migrated1, is valid and the second, Bad, names an unknown UDA,
            // so one file exercises both outcomes.
            Files.write(new File(dir, "mig.xml").toPath(), ("<ProcessDefinition Id=\"" + id + "\" Name=\"Order\">"
                    + "<ProcessInstance Name=\"Migrated1\" Title=\"Order 7\" Owners=" + who + " Initiator=" + who + ">"
                    + "<DataField Name=\"Amount\" Value=\"42\"/><ActivityInstance Name=\"Review\" State=\"Active\"/>"
                    + "</ProcessInstance><ProcessInstance Name=\"Bad\" Owners=" + who + ">"
                    + "<DataField Name=\"NoSuchUda\" Value=\"1\"/></ProcessInstance></ProcessDefinition>").getBytes());
            try (InputStream in = getClass().getResourceAsStream("/iFlowClient.properties")) {
                Files.copy(in, new File(dir, "client.properties").toPath());
            }

            // The javax.rmi.CORBA.PortableRemoteObjectClass property comes before the main class,
            // so the child JVM receives it as a JVM option and uses Yoko's implementation.
            String out = ToolRun.java(dir, "-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.apache.yoko.rmi.impl.PortableRemoteObjectImpl",
                    MigrateInstance.class.getName(), TestServer.USER, TestServer.PASSWORD, "client.properties", "mig.xml");
            String log = new String(Files.readAllBytes(new File(dir, "MigrateInst.log").toPath()));
            // Failure messages include the tool's output as well as the log.
            assertTrue(log.contains("[PASSED]: ProcessInstance Status:RUNNING | Process Instance:Migrated1"), out + log);
            assertTrue(log.contains("NOT CREATED | Process Instance:Bad") && log.contains("[NoSuchUda]"), log);

            // AUTO_SERVER=TRUE lets this JVM open the database that the running server already
            // holds open.
            try (Connection c = DriverManager.getConnection("jdbc:h2:" + server.root.resolve("db/iflow")
                    + ";MODE=Oracle;IGNORECASE=TRUE;AUTO_SERVER=TRUE", "iflow", "iflow")) {
                // the engine makes the activated node's work item after the tool's commit (enactment message)
                ResultSet rs = null;
                // The loop tries up to 50 times with 200 ms sleeps, about 10 seconds in all. It
                // stops once rs.next() finds a row, which leaves rs positioned on that row for the
                // reads below.
                for (int i = 0; i < 50 && (rs == null || !rs.next()); i++, Thread.sleep(200)) {
                    rs = c.createStatement().executeQuery("SELECT p.processInstanceId, p.title, w.responsible FROM ProcessInstance p,"
                            + " WorkItem w WHERE p.label = 'Migrated1' AND w.processInstanceId = p.processInstanceId");
                }
                // Title and responsible come from the current row, while Amount is read back
                // through the engine API rather than through SQL.
                assertEquals("Order 7", rs.getString(2));
                assertEquals(TestServer.USER, rs.getString(3));
                assertEquals("42", WFObjectFactory.getProcessInstance(rs.getLong(1), s).getDataItem("Amount").getValue());
                // Exactly one work item is expected for Migrated1.
                assertFalse(rs.next());
            }

            // a work item whose owner's password holds a comma is accepted as that owner
            WFAdminSessionImpl admin = (WFAdminSessionImpl) s;
            // The comma in eve's password is what the second run exercises.
            admin.createUser(WFObjectFactory.getUser("eve"), "eve,pw1");
            admin.createGroup(WFObjectFactory.getGroup("Clerks", "clerks"));
            admin.addUserToGroup("eve", "Clerks");
            plan = WFObjectFactory.getPlan();
            plan.setWFSession(s);
            plan.startEdit();
            plan.setName("Claim");
            start = plan.addNode("Start", 0);
            review = plan.addNode("Review", 2);
            // The review node's role is the Clerks group that eve was just added to.
            review.setRole("Clerks");
            plan.addArrow("go", start, review);
            plan.addArrow("done", review, plan.addNode("Exit", 1));
            id = plan.createProcessDef().getId();
            s.publishPlan(id);
            // The WorkItem element gives owner eve, her password with the comma and State
            // Accepted.
            Files.write(new File(dir, "mig2.xml").toPath(), ("<ProcessDefinition Id=\"" + id + "\" Name=\"Claim\">"
                    + "<ProcessInstance Name=\"Migrated2\" Owners=" + who + " Initiator=" + who + "><ActivityInstance Name=\"Review\""
                    + " State=\"Active\"><WorkItem Owner=\"eve\" Password=\"eve,pw1\" State=\"Accepted\"/></ActivityInstance>"
                    + "</ProcessInstance></ProcessDefinition>").getBytes());
            out = ToolRun.java(dir, "-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.apache.yoko.rmi.impl.PortableRemoteObjectImpl",
                    MigrateInstance.class.getName(), TestServer.USER, TestServer.PASSWORD, "client.properties", "mig2.xml");
            // The log is read again after the second run, and the assertion looks for Migrated2's
            // line.
            log = new String(Files.readAllBytes(new File(dir, "MigrateInst.log").toPath()));
            assertTrue(log.contains("[PASSED]: ProcessInstance Status:RUNNING | Process Instance:Migrated2"), out + log);
            s.logOut();
        }
    }
}
