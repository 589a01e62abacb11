package com.belnonex.iflow.serveree.impl.actionagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.serveree.impl.actionagent.httpservice.HTTPServiceAgent;
import com.belnonex.iflow.test.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * The action agents of the shipped agentsConfig.xml do their work items in the running
 * server. "@HTTP" posts an attribute to an HTTP service on 127.0.0.1 (query from another attribute)
 * and stores the answer; "@FTP" uploads the process attachment (put in the file-system DMS through
 * the client's document repository) to an Apache MINA FtpServer on 127.0.0.1. Each agent's choice
 * moves the process on until it closes.
 */
class AgentsTest {

    static HttpServer http;
    static FtpServer ftp;
    static Path ftpHome;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 asks the system for a free port, which is read back from getAddress() when the
        // agent file is rewritten. A backlog of 0 leaves the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes both the query string and the posted body, so one response proves both arrived: a
        // query "item=widget" and body "qty=3" give "quote for item=widget qty=3".
        http.createContext("/quote", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = ("quote for " + exchange.getRequestURI().getQuery() + " " + body).getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written next, so it is taken from the
            // encoded array rather than the string.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // Answers with an embedded newline and the X-Order request header, so the direct GET test
        // can check both the header and the line break.
        http.createContext("/lines", exchange -> {
            byte[] answer = ("first\nsecond " + exchange.getRequestHeaders().getFirst("X-Order")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();

        ftpHome = Files.createTempDirectory("ftphome");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // The listener also takes a free port; its real number is only known after the server
        // starts and is read back below.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("agent");
        user.setPassword("agent");
        user.setHomeDirectory(ftpHome.toString());
        // Without WritePermission the user may only read, and the FTP agent's upload into ftpHome
        // would be refused.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        int ftpPort = factory.getListener("default").getPort();

        server = TestServer.prepare();
        Path agents = server.root.resolve("agents");
        Files.writeString(agents.resolve("http.xml"), Files.readString(agents.resolve("http.xml"))
                .replace("127.0.0.1:8091", "127.0.0.1:" + http.getAddress().getPort()));
        // Same for ftp.xml: only the exact element text "<FTPPort>2121</FTPPort>" is swapped for
        // the free port.
        Files.writeString(agents.resolve("ftp.xml"), Files.readString(agents.resolve("ftp.xml"))
                .replace("<FTPPort>2121</FTPPort>", "<FTPPort>" + ftpPort + "</FTPPort>"));
        // Started only after both agent files are rewritten, so anything the server reads at
        // start-up already sees the free ports.
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // server stays null if prepare() failed, so it is checked; ftp and http are assigned
        // before it and are stopped directly.
        if (server != null) server.close();
        ftp.stop();
        http.stop(0);
        TestServer.delete(ftpHome);
    }

    /**
     * Opens a fresh admin session for each read and always logs it out in finally. A null uda
     * returns the instance state as a decimal string, so the poll loop can compare it with
     * STATE_CLOSED as text.
     */
    static String read(long piId, String uda) throws Exception {
        WFAdminSession s = server.login();
        try {
            ProcessInstance pi = WFObjectFactory.getProcessInstance(piId, s);
            return uda == null ? Integer.toString(pi.getState()) : pi.getDataItem(uda).getValue();
        } finally {
            s.logOut();
        }
    }

    @Test
    void httpAndFtpAgentsDoTheirWorkItems() throws Exception {
        WFAdminSession session = server.login();
        // The timestamp makes the document path unique per run; its file name is also the name the
        // FTP agent's upload must have in ftpHome.
        String document = "./tenants/Default/attachments/order-" + System.currentTimeMillis() + ".txt";
        WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(session, TestServer.USER, TestServer.PASSWORD))
                .checkInNew(document, "order A-7".getBytes(StandardCharsets.UTF_8), false);

        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(session);
        plan.startEdit();
        plan.setName("J11Agents" + System.currentTimeMillis());
        // item feeds the HTTP query and request the posted body, as the asserted "item=widget" and
        // trailing " qty=3" show. response, httpStatus, ftpStatus and ftpResult start empty for
        // the agents to fill.
        plan.addDataItemRef("item", "STRING", "widget");
        plan.addDataItemRef("request", "STRING", "qty=3");
        plan.addDataItemRef("response", "STRING", "");
        plan.addDataItemRef("httpStatus", "STRING", "");
        plan.addDataItemRef("ftpStatus", "STRING", "");
        plan.addDataItemRef("ftpResult", "STRING", "");
        // Start uses type 0, Exit type 1 and both agent activities type 2.
        Node quote = plan.addNode("Quote", 2);
        quote.setRole("@HTTP");
        Node upload = plan.addNode("Upload", 2);
        upload.setRole("@FTP");
        plan.addArrow("go", plan.addNode("Start", 0), quote);
        // Both outgoing arrows are labelled Done, the same text the test expects in ftpStatus and
        // as the HTTP agent's return in the direct GET test.
        plan.addArrow("Done", quote, upload);
        plan.addArrow("Done", upload, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        session.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), session);
        pi.startEdit();
        // The attachment is added inside startEdit/commitEdit and before start(), so it is on the
        // instance when the FTP activity is reached.
        pi.addAttachment("order", document);
        pi.commitEdit();
        pi.start();
        long id = pi.getId();
        // The creating session is closed here; every later read opens its own through read().
        session.logOut();

        String state = "";
        // Polls at most 60 times at 500 ms, about 30 seconds. state starts as "", so at least one
        // read always happens, and the loop leaves early once the state equals STATE_CLOSED.
        for (int i = 0; i < 60 && !state.equals(Integer.toString(ProcessInstance.STATE_CLOSED)); i++) {
            Thread.sleep(500);
            state = read(id, null);
        }
        String response = read(id, "response");
        assertTrue(response.startsWith("quote for ") && response.contains("item=widget") && response.endsWith(" qty=3"), response);
        assertEquals("200,OK", read(id, "httpStatus"));
        // ftpResult is passed as the failure message, so a wrong status shows the agent's result
        // text.
        assertEquals("Done", read(id, "ftpStatus"), read(id, "ftpResult"));
        assertEquals(Integer.toString(ProcessInstance.STATE_CLOSED), state);
        // The upload lands in the FTP home under the bare file name, without the DMS directory
        // part.
        Path uploaded = ftpHome.resolve(Path.of(document).getFileName().toString());
        assertEquals("order A-7", Files.readString(uploaded));
    }

    @Test
    void httpAgentGetSendsHeadersAndKeepsLineBreaks() throws Exception {
        Path config = Files.createTempFile("httpget", ".xml");
        // followRedirects="false" and the X-Order header element are the settings under test; the
        // request attribute is empty, so no query reaches /lines.
        Files.writeString(config, "<HTTPAgent><HTTPBaseURL method=\"GET\" followRedirects=\"false\">http://127.0.0.1:"
                + http.getAddress().getPort() + "/lines</HTTPBaseURL><HTTPHeaderParams name=\"X-Order\">A-7</HTTPHeaderParams>"
                + "<HTTPRequestUDA>request</HTTPRequestUDA><HTTPResponseUDA>response</HTTPResponseUDA>"
                + "<HTTPAgentStatusUDA>status</HTTPAgentStatusUDA></HTTPAgent>");
        Map<String, String> udas = new HashMap<>(Map.of("request", ""));
        // The proxy serves attributes from the map: getProcessAttribute returns null for unknown
        // names, and setProcessAttribute stores its third argument under its first, ignoring the
        // second. Every other method returns null, so an agent calling a method with a primitive
        // return type would fail with NullPointerException.
        IflowEnactmentContextIntf iec = (IflowEnactmentContextIntf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IflowEnactmentContextIntf.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getProcessAttribute")) return udas.get(args[0]);
                    if (method.getName().equals("setProcessAttribute")) { udas.put((String) args[0], (String) args[2]); return true; }
                    return null;
                });
        try {
            assertEquals("Done", new HTTPServiceAgent().invokeService(iec, config.toString()), udas.get("status"));
            // The newline from /lines must survive into the attribute, giving "first\nsecond A-7".
            assertEquals("first\nsecond A-7", udas.get("response"));
            assertEquals("200,OK", udas.get("status"));
        } finally {
            Files.delete(config);
        }
    }

    @Test
    void agentSettingKeepsTextAroundAnEntity() throws Exception {
        // An empty anonymous subclass reaches the base class's getXMLMap. The escaped &amp; must
        // come back as a single "&" with the text on both sides kept.
        Map xml = new AbstractAgentService() {}.getXMLMap("<FTPAgent><FTPPassword>se&amp;cret</FTPPassword></FTPAgent>");
        assertEquals("se&cret", xml.get("FTPPassword"));
    }

    @Test
    void udaListXmlKeepsMarkupInValues() throws Exception {
        // getProcessAttribute returns a value with angle brackets, an ampersand and quotes, and
        // getProcessAttributeType returns 1. Every other method returns "7".
        IflowEnactmentContextIntf iec = (IflowEnactmentContextIntf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IflowEnactmentContextIntf.class }, (proxy, method, args) -> switch (method.getName()) {
                    case "getProcessAttribute" -> "A<7> & \"B\"";
                    case "getProcessAttributeType" -> 1;
                    default -> "7";
                });
        // Parsing the result with a standard DOM parser only succeeds if the markup characters
        // were escaped. The first UDA element's text must then equal the raw value again.
        String xml = new AbstractAgentService() {}.constructXMLByUDAList(iec, "note");
        assertEquals("A<7> & \"B\"", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("UDA").item(0).getTextContent());
    }
}
