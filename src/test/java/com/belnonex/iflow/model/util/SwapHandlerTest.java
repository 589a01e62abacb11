package com.belnonex.iflow.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.test.TestServer;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SwapHandler in a servlet container (Jetty on 127.0.0.1; the servlet passes the request the way
 * the product's pages do, the last path segment naming the target). A SWAP CREATEPROCESSINSTANCE
 * request with HTTP Basic credentials starts an instance of the plan through the client API with
 * its context data; an ASAP ListInstancesRq lists it; the plan's URI names it by pdid and ContextData
 * by plan name gives its context data schema; a request without credentials is challenged.
 */
class SwapHandlerTest {

    /**
     * Set once in start() and read by every request helper and by stop(); stop() checks jetty and
     * server for null, so a start() that fails part way still shuts down what did start.
     */
    static TestServer server;
    static Server jetty;
    static String base;
    /**
     * Temporary directory holding console.conf; it is the servlet context's resource base and is
     * deleted in stop().
     */
    static Path web;

    /** Stands in for the product's pages: hands the request to SwapHandler with a JSP writer. */
    public static class SwapServlet extends HttpServlet {
        /**
         * The target is the path info with its leading slash removed, so a request to
         * /_wfxml/Factory?planName=J16Order gives "Factory". Query parameters such as planName
         * stay on the request, where SwapHandler can read them.
         */
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
            try {
                PrintWriter w = resp.getWriter();
                new SwapHandler().processRequest(req, resp, req.getSession(), getServletContext(),
                        req.getPathInfo().substring(1), new JspWriter(0, false) {
                            public void newLine() { w.println(); }
                            public void print(boolean b) { w.print(b); }
                            public void print(char c) { w.print(c); }
                            public void print(int i) { w.print(i); }
                            public void print(long l) { w.print(l); }
                            public void print(float f) { w.print(f); }
                            public void print(double d) { w.print(d); }
                            public void print(char[] s) { w.print(s); }
                            public void print(String s) { w.print(s); }
                            public void print(Object o) { w.print(o); }
                            public void println() { w.println(); }
                            public void println(boolean x) { w.println(x); }
                            public void println(char x) { w.println(x); }
                            public void println(int x) { w.println(x); }
                            public void println(long x) { w.println(x); }
                            public void println(float x) { w.println(x); }
                            public void println(double x) { w.println(x); }
                            public void println(char[] x) { w.println(x); }
                            public void println(String x) { w.println(x); }
                            public void println(Object x) { w.println(x); }
                            public void clear() { }
                            public void clearBuffer() { }
                            public void flush() { w.flush(); }
                            public void close() { w.close(); }
                            public int getRemaining() { return 0; }
                            public void write(char[] b, int off, int len) { w.write(b, off, len); }
                        });
            } catch (Exception e) {
                // SwapHandler has already answered with the exception document
            }
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The workflow server must be running before Jetty accepts requests, because SwapHandler
        // reaches it through the client API.
        server = TestServer.prepare().start();
        web = Files.createTempDirectory("swap");
        // If the resource is missing, getResourceAsStream returns null, readAllBytes then throws,
        // and start() fails before Jetty is built.
        try (InputStream in = SwapHandlerTest.class.getClassLoader().getResourceAsStream("iFlowClient.properties")) {
            Files.write(web.resolve("console.conf"), in.readAllBytes()); // SwapHandler's client settings
        }
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        // No port is set, so Jetty picks a free one; the actual port is only known after
        // jetty.start(), which is why base is built last.
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        // The SESSIONS option gives the context a session handler; the servlet calls
        // req.getSession(), which needs one.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setResourceBase(web.toString());
        context.addServlet(new ServletHolder(new SwapServlet()), "/_wfxml/*");
        jetty.setHandler(context);
        jetty.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/_wfxml/";
    }

    @AfterAll
    static void stop() throws Exception {
        if (jetty != null) jetty.stop();
        if (server != null) server.close();
        TestServer.delete(web);
    }

    /**
     * With credentials, the Authorization header is "Basic " plus the Base64 of USER:PASSWORD in
     * UTF-8. The body is written before the response code is read, since reading the code sends
     * the request.
     */
    static String post(String target, String body, boolean credentials) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + target).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (credentials) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (TestServer.USER + ":" + TestServer.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws for error statuses, so codes of 400 and above are read from the
        // error stream; this is how the 401 challenge body is still returned.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static String get(String target, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + target).openConnection();
        // The header value is passed through unchanged, so a caller can send a prebuilt Basic
        // value, or null to send no header and rely on query parameters.
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A password with "+" and "%" logs in from the Basic header and from the u and p parameters. */
    @Test
    void passwordWithPlusAndPercentLogsIn() throws Exception {
        // The cast to the implementation gives access to createUser, which this test uses to add a
        // user whose password contains "+" and "%".
        WFAdminSessionImpl s = (WFAdminSessionImpl) server.login();
        s.createUser(WFObjectFactory.getUser("pat"), "pat+pw%41");
        s.logOut();
        // In the Basic header, the Base64 form carries "+" and "%" unchanged to the server.
        String header = get("ServiceRegistryGet", "Basic " + Base64.getEncoder().encodeToString(
                "pat:pat+pw%41".getBytes(StandardCharsets.UTF_8)));
        assertTrue(header.startsWith("200 ") && !header.contains("exception"), header);
        // In the query, URLEncoder writes "+" as %2B and "%" as %25, so decoding gives back the
        // literal password; unencoded, "+" would decode as a space and "%41" as an escape
        // sequence.
        String query = get("ServiceRegistryGet?u=pat&p=" + URLEncoder.encode("pat+pw%41", "UTF-8"), null);
        assertTrue(query.startsWith("200 ") && !query.contains("exception"), query);
    }

    @Test
    void swapCreatesAndAsapListsInstances() throws Exception {
        // The plan is built with its one data item amount and the path Start, Approve (role
        // AdminRole), Exit, using the logged-in session so that it can be saved and published.
        WFAdminSession s = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(s);
        plan.startEdit();
        plan.setName("J16Order");
        plan.addDataItemRef("amount", "INTEGER", "0");
        Node act = plan.addNode("Approve", 2);
        act.setRole("AdminRole");
        plan.addArrow("go", plan.addNode("Start", 0), act);
        plan.addArrow("done", act, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        s.publishPlan(saved.getId());
        // The saved plan's URI must carry its id as the pdid parameter.
        assertTrue(saved.getPlanURI().contains("?pdid=" + saved.getId()), saved.getPlanURI());
        s.logOut();

        // Creates an instance with the subject "order 7" and the context data amount=250, sending
        // credentials so the handler does not challenge.
        String created = post("Factory?planName=J16Order", "<swap><method>CREATEPROCESSINSTANCE</method>"
                + "<subject>order 7</subject><contextData><amount>250</amount></contextData></swap>", true);
        assertTrue(created.startsWith("200 ") && created.contains("<key>"), created);
        String listed = post("Factory?planName=J16Order", "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<env:Header/><env:Body><as:ListInstancesRq xmlns:as=\"http://www.oasis-open.org/asap/0.9/asap.xsd\"/>"
                + "</env:Body></env:Envelope>", true);
        assertTrue(listed.contains("ListInstancesRs") && listed.contains("order 7"), listed);
        // Adding 5 skips the length of "<key>", so this takes the text between the first <key> and
        // </key>. Below, the regex keeps only the digits after "piid=", so "...?piid=42" becomes
        // "42"; if the key has no piid, replaceAll returns it unchanged.
        String key = created.substring(created.indexOf("<key>") + 5, created.indexOf("</key>"));
        assertTrue(listed.contains(key), listed);
        String props = post("InstanceGet?pid=" + key.replaceAll(".*piid=(\\d+).*", "$1"), "", true);
        assertTrue(props.contains(">250</"), props); // the context data given at the create
        // SetPropertiesRq changes the subject, the description and amount in one request, and the
        // response must already show "order 8" and 300.
        String set = post("Instance?pid=" + key.replaceAll(".*piid=(\\d+).*", "$1"), "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<env:Header/><env:Body><as:SetPropertiesRq xmlns:as=\"http://www.oasis-open.org/asap/0.9/asap.xsd\">"
                + "<as:Subject>order 8</as:Subject><as:Description>rush</as:Description><as:Data><amount>300</amount></as:Data>"
                + "</as:SetPropertiesRq></env:Body></env:Envelope>", true);
        assertTrue(set.contains("SetPropertiesRs") && set.contains("order 8") && set.contains(">300</"), set); // Priority is optional

        // The context data schema is looked up by plan name, with an empty body, and must mention
        // the data item amount.
        String schema = post("ContextData?planName=J16Order", "", true);
        assertTrue(schema.startsWith("200 ") && schema.contains("ContextDataType") && schema.contains("amount"), schema);

        // The same create request without credentials must be refused; substring(0, 3) takes the
        // status code that post() puts before the body.
        assertEquals("401", post("Factory?planName=J16Order", "<swap><method>CREATEPROCESSINSTANCE</method></swap>", false).substring(0, 3));
    }
}
