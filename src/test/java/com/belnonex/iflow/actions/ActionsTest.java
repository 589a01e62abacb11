/*
 * Serves Axis web services from the /webservices resource folder in Jetty and writes a decision
 * table into the prepared server's application rules folder before the server starts. The tests
 * then run processes whose activity prologue calls actions. Each action takes its arguments from
 * UDA values, quoted constants or the enactment context, and writes its results into UDAs. The
 * test polls until a result appears and reads the values through fresh sessions. The last test
 * calls WSDynamicInvoker directly on an edited copy of the service WSDL, with no process.
 */
package com.belnonex.iflow.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.decisiontable.Condition;
import com.belnonex.iflow.decisiontable.ConditionCriterion;
import com.belnonex.iflow.decisiontable.Decision;
import com.belnonex.iflow.decisiontable.DecisionTable;
import com.belnonex.iflow.decisiontable.DecisionTableFactory;
import com.belnonex.iflow.decisiontable.Result;
import com.belnonex.iflow.decisiontable.ResultLocator;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.test.TestServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An activity's prologue runs a Rhino script and a Java action set in the running server:
 * IflowActions, XMLAction, DBActions (the System application's DataSourceDefinition.xml, the
 * workflow database), WSDynamicInvoker (Axis 1.4 service in Jetty on 127.0.0.1) and
 * DecisionTableJavaAction (a table in the application's rules folder).
 */
class ActionsTest {

    static Server jetty;
    static TestServer server;
    static String wsdl;

    @BeforeAll
    static void start() throws Exception {
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        // Axis reads its service setup from the test classpath folder /webservices; the Hello
        // service's WSDL is then served under /services/Hello?wsdl.
        context.setResourceBase(ActionsTest.class.getResource("/webservices").toString());
        context.addServlet(AxisServlet.class, "/services/*");
        jetty.setHandler(context);
        jetty.start();
        // Built after start, because the port is known only then.
        wsdl = "http://127.0.0.1:" + connector.getLocalPort() + "/services/Hello?wsdl";
        // prepare yields a server root that is not running yet, so the table can be placed in its
        // application folder before start.
        server = TestServer.prepare();
        // The folder and file names are the ones the decision table action names later: "Pricing"
        // and "Discount".
        Path dt = server.appDir().resolve("rules/Pricing/Discount.dt");
        Files.createDirectories(dt.getParent());
        try (OutputStream out = Files.newOutputStream(dt)) {
            discountTable().save(out);
        }
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // jetty is stopped unconditionally, while the server is closed only if it was created.
        if (server != null) server.close();
        jetty.stop();
    }

    /** Level "Golden" and an Amount above 1000 give a Discount of 30%. */
    static DecisionTable discountTable() throws Exception {
        DecisionTable dt = DecisionTableFactory.createDecisionTable();
        dt.setName("Discount");
        ConditionCriterion level = dt.createConditionCriterion();
        level.setName("Level");
        level.setType("STRING");
        ConditionCriterion amount = dt.createConditionCriterion();
        amount.setName("Amount");
        amount.setType("INTEGER");
        // These criterion names must match the conditions below and the Properties names in the
        // test's criteria UDA.
        dt.setConditionCriteria(new ConditionCriterion[] {level, amount});
        ResultLocator discount = dt.createResultLocator();
        discount.setName("Discount");
        discount.setType("STRING");
        dt.setResultLocators(new ResultLocator[] {discount});
        Decision d = dt.createDecision();
        Condition c1 = d.createCondition();
        c1.setCriterionName("Level");
        c1.setOperator("=");
        c1.setValue("Golden");
        Condition c2 = d.createCondition();
        c2.setCriterionName("Amount");
        // A strict comparison: an Amount of exactly 1000 would give no discount.
        c2.setOperator(">");
        c2.setValue("1000");
        d.setConditions(new Condition[] {c1, c2});
        Result r = d.createResult();
        r.setLocatorName("Discount");
        r.setValue("30%");
        d.setResults(new Result[] {r});
        dt.setDecisions(new Decision[] {d});
        return dt;
    }

    static void action(JavaAction a, String cls, String method, String args) throws Exception {
        // The action name is the simple class name, taken after the last dot:
        // "com.belnonex.iflow.actions.IflowActions" gives "IflowActions".
        a.setActionName(cls.substring(cls.lastIndexOf('.') + 1));
        a.setClassName(cls);
        a.setMethodName(method);
        // Each <E> element is one argument: a quoted constant, uda.<name> for that UDA's value, or
        // sec for the enactment context.
        a.setArgumentsUDANames(args);
    }

    /** A new session per read: a session's cached instance is not refreshed by prologue changes. */
    static String read(long piId, String uda) throws Exception {
        WFAdminSession s = server.login();
        try {
            return WFObjectFactory.getProcessInstance(piId, s).getDataItem(uda).getValue();
        } finally {
            // The session is logged out even when the lookup throws.
            s.logOut();
        }
    }

    @Test
    void prologueScriptAndJavaActionsRunInTheServer() throws Exception {
        WFAdminSession session = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(session);
        plan.startEdit();
        // The time suffix keeps plan names distinct when the class runs more than once on the same
        // server.
        plan.setName("J10Actions" + System.currentTimeMillis());
        // The prologue script doubles this value, so 21 becomes 42 in "doubled".
        plan.addDataItemRef("base", "INTEGER", "21");
        plan.addDataItemRef("doubled", "INTEGER", "0");
        plan.addDataItemRef("marker", "STRING", "");
        plan.addDataItemRef("order", "STRING", "<order id=\"A-7\"><qty>3</qty></order>");
        // Maps UDA orderId to the XPath /order/@id, which on the order document yields A-7.
        plan.addDataItemRef("paths", "STRING", "<m><UDAName name=\"orderId\" type=\"STRING\" value=\"/order/@id\"/></m>");
        plan.addDataItemRef("orderId", "STRING", "");
        plan.addDataItemRef("sql", "STRING", "SELECT name FROM Tenant WHERE tenantId = ?");
        plan.addDataItemRef("tid", "LONG", "2");
        // The two <p> entries, typed 1 and 2 as given, refer to UDAs tid and tenant; the query for
        // tenant id 2 must put "Default" into tenant.
        plan.addDataItemRef("columns", "STRING", "<m><p type=\"1\"><v type=\"LONG\" value=\"tid\"/></p>"
                + "<p type=\"2\"><v type=\"STRING\" value=\"tenant\"/></p></m>");
        plan.addDataItemRef("tenant", "STRING", "");
        plan.addDataItemRef("wsdl", "STRING", wsdl);
        // "uda.who" in the request is replaced by the value of UDA who, so the reply reads "Hello,
        // Ann!".
        plan.addDataItemRef("request", "STRING", "<hello><name>uda.who</name></hello>");
        plan.addDataItemRef("who", "STRING", "Ann");
        plan.addDataItemRef("response", "STRING", "");
        plan.addDataItemRef("level", "STRING", "Golden");
        plan.addDataItemRef("amount", "INTEGER", "5000");
        plan.addDataItemRef("discount", "STRING", "");
        plan.addDataItemRef("criteria", "STRING", "<PropertiesList><Properties name=\"Level\" udaName=\"level\"/>"
                + "<Properties name=\"Amount\" udaName=\"amount\"/></PropertiesList>");
        plan.addDataItemRef("results", "STRING", "<PropertiesList><Properties name=\"Discount\" udaName=\"discount\"/></PropertiesList>");
        JavaActionSet jas = WFObjectFactory.getJavaActionSet();
        JavaAction[] a = jas.createJavaActions(5);
        action(a[0], "com.belnonex.iflow.actions.IflowActions", "setUDAValue(String,String,ServerEnactmentContext)",
                "<E>\"marker\"</E><E>\"set by IflowActions\"</E><E>sec</E>");
        action(a[1], "com.belnonex.iflow.actions.XMLAction", "setUDAFromXpathExpr(String,String,ServerEnactmentContext)",
                "<E>\"order\"</E><E>uda.paths</E><E>sec</E>");
        action(a[2], "com.belnonex.iflow.actions.DBActions", "executeQuery(String,String,String,String,ServerEnactmentContext)",
                "<E>uda.sql</E><E>uda.columns</E><E>\"iflow\"</E><E>\"select\"</E><E>sec</E>");
        // The quoted "request" and "response" name UDAs rather than passing values; only the WSDL
        // address is passed as a value, through uda.wsdl.
        action(a[3], "com.belnonex.iflow.actions.WSDynamicInvoker", "invokeService(String,String,String,String,String,ServerEnactmentContext)",
                "<E>uda.wsdl</E><E>\"hello\"</E><E>\"Hello\"</E><E>\"request\"</E><E>\"response\"</E><E>sec</E>");
        // Folder Pricing and table Discount; the criteria map Level and Amount to UDAs level and
        // amount, and the results map Discount to UDA discount. So Golden with 5000, which is
        // above 1000, gives 30%.
        action(a[4], "com.belnonex.iflow.actions.DecisionTableJavaAction", "evaluateDecisionTable(String,String,String,String,ServerEnactmentContext)",
                "<E>\"Pricing\"</E><E>\"Discount\"</E><E>uda.criteria</E><E>uda.results</E><E>sec</E>");
        jas.setJavaActions(a);
        Node start = plan.addNode("Start", 0);
        Node act = plan.addNode("Act", 2);
        act.setRole("AdminRole");
        act.setPrologueScript("uda.doubled = uda.base * 2;");
        act.setPrologueJavaActionSet(jas);
        plan.addArrow("go", start, act);
        plan.addArrow("done", act, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        // The plan is published before any instance of it is created.
        session.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), session);
        pi.start();
        long id = pi.getId();
        session.logOut();

        String discount = "";
        // Waits only on "discount", up to 40 tries of 500 ms (about 20 seconds); the other UDAs
        // are then read once each.
        for (int i = 0; i < 40 && discount.isEmpty(); i++) {
            Thread.sleep(500);
            discount = read(id, "discount");
        }
        assertEquals("30%", discount);
        assertEquals("42", read(id, "doubled"));
        assertEquals("set by IflowActions", read(id, "marker"));
        assertEquals("A-7", read(id, "orderId"));
        assertEquals("Default", read(id, "tenant"));
        // Checked by containment, and the UDA's value is shown on failure.
        assertTrue(read(id, "response").contains("Hello, Ann!"), read(id, "response"));
    }

    @Test
    void webServiceRequestWithAnEmptyElementIsSent() throws Exception {
        WFAdminSession session = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(session);
        plan.startEdit();
        plan.setName("J10EmptyWs" + System.currentTimeMillis());
        plan.addDataItemRef("wsdl", "STRING", wsdl);
        // The name element is empty, so the request has nothing to substitute.
        plan.addDataItemRef("request", "STRING", "<hello><name/></hello>");
        plan.addDataItemRef("response", "STRING", "");
        JavaActionSet jas = WFObjectFactory.getJavaActionSet();
        JavaAction[] a = jas.createJavaActions(1);
        action(a[0], "com.belnonex.iflow.actions.WSDynamicInvoker", "invokeService(String,String,String,String,String,ServerEnactmentContext)",
                "<E>uda.wsdl</E><E>\"hello\"</E><E>\"Hello\"</E><E>\"request\"</E><E>\"response\"</E><E>sec</E>");
        jas.setJavaActions(a);
        Node start = plan.addNode("Start", 0);
        Node act = plan.addNode("Act", 2);
        act.setRole("AdminRole");
        act.setPrologueJavaActionSet(jas);
        plan.addArrow("go", start, act);
        plan.addArrow("done", act, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        session.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), session);
        pi.start();
        long id = pi.getId();
        session.logOut();

        String response = "";
        // Up to 20 tries of 500 ms, about 10 seconds.
        for (int i = 0; i < 20 && response.isEmpty(); i++) {
            Thread.sleep(500);
            response = read(id, "response");
        }
        assertTrue(response.contains("Hello, "), response);
    }

    /** A WSDL with two services (no port named, so each service's SOAP port): the action calls the service it names. */
    @Test
    void webServiceOfTheNamedServiceIsCalled() throws Exception {
        String text;
        // The WSDL text exactly as Axis serves it.
        try (InputStream in = new URL(wsdl).openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A second service whose port reuses the Hello binding but points to /services/Nowhere.
        String nowhere = "<wsdl:service name=\"Nowhere\"><wsdl:port binding=\"impl:HelloSoapBinding\" name=\"Elsewhere\">"
                + "<wsdlsoap:address location=\"" + wsdl.replace("/Hello?wsdl", "/Nowhere") + "\"/></wsdl:port></wsdl:service>";
        Path file = Files.createTempFile("services", ".wsdl");
        // The Nowhere service is inserted before every <wsdl:service element in the served text,
        // so the file now holds two services.
        Files.write(file, text.replace("<wsdl:service ", nowhere + "<wsdl:service ").getBytes(StandardCharsets.UTF_8));
        // The context proxy answers 0 for long results and null for everything else.
        ServerEnactmentContext sec = (ServerEnactmentContext) Proxy.newProxyInstance(ServerEnactmentContext.class.getClassLoader(),
                new Class[] {ServerEnactmentContext.class}, (p, m, args) -> m.getReturnType() == long.class ? 0L : null);
        // The complete SOAP envelope is passed as the request.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<hello><name>Ann</name></hello></soapenv:Body></soapenv:Envelope>";
        try {
            String location = file.toUri().toString();
            // EjbProxyExampleBeanService is the service in the served WSDL; choosing it reaches
            // the live Hello endpoint even though Nowhere comes first in the file.
            assertTrue(new WSDynamicInvoker().invokeWebService(location, "EjbProxyExampleBeanService", null, "hello",
                    null, request, null, null, null, null, sec, null).contains("Hello, Ann!"));
            // the Nowhere service's address has no service behind it
            Exception e = assertThrows(Exception.class, () -> new WSDynamicInvoker().invokeWebService(location, "Nowhere", null, "hello",
                    null, request, null, null, null, null, sec, null));
            // The error text must name the Nowhere service.
            assertTrue(e.toString().contains("Nowhere"), e.toString());
        } finally {
            // The temp WSDL file is deleted even when an assertion fails.
            Files.delete(file);
        }
    }
}
