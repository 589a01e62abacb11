/*
 * Runs the mail paths end to end against GreenMail's SMTP and POP3 on free ports, with a listener
 * mailbox. A small HTTP server answers GET with "scan 1" and any other method with a Basic-auth
 * 401, recording every request that carried an Authorization header. The prepared server gets SMTP
 * and e-mail listener settings pointing at GreenMail, plus a WebDAV DMS rooted at /shared. The
 * single test wires the user's notification profile and registers a list listener, then runs a
 * one-activity plan whose prologue mails. It checks both mails, sends the answer by SMTP and
 * publishes a JMS timer tick so the listener polls. Finally it waits for the process to close and
 * for the listener's reply.
 */
package com.belnonex.iflow.serveree.impl.emaillistner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.test.TestServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.util.ByteArrayDataSource;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Notifications and the e-mail listener, against GreenMail (SMTP and POP3 on 127.0.0.1): a new work item
 * is notified to a client that registered a list listener and e-mailed to its user; answering the
 * e-mail's choice link by mail to the listener's mailbox makes the choice and ends the process, and the
 * listener's reply says the work item is done.
 * The activity's prologue also mails through the Java action IBPMActions.sendEmail, with a file from a web
 * server beside a WebDAV DMS root whose path begins with the same text.
 */
class EmailTest {

    static GreenMail mail;
    static TestServer server;
    static HttpServer web;
    /**
     * Written from the HTTP server's handler thread and read by the test thread, hence a
     * copy-on-write list.
     */
    static final List<String> authorized = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // dynamicPort() picks free ports; the real numbers are read back through getSmtp() and
        // getPop3() below.
        mail = new GreenMail(new ServerSetup[] {ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.POP3.dynamicPort()});
        mail.start();
        // Creates the mailbox the listener logs into over POP3 with login "listener" and password
        // "secret", matching the listener settings below.
        mail.setUser("listener@127.0.0.1", "listener", "secret");
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> {
            // Recorded before answering, so any request bearing credentials counts, whatever its
            // method or outcome.
            if (x.getRequestHeaders().containsKey("Authorization")) authorized.add(x.getRequestMethod() + " " + x.getRequestURI());
            byte[] body = "scan 1".getBytes(StandardCharsets.UTF_8);
            if (x.getRequestMethod().equals("GET")) {
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
            } else {
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"dav\"");
                // A length of -1 sends the 401 without a body; the WWW-Authenticate header invites
                // a client to retry with credentials.
                x.sendResponseHeaders(401, -1);
            }
            x.close();
        });
        web.start();
        // Settings under 2 use the same value later sent as TENANT_ID on the timer tick. The last
        // setting lets the e-mail action attach a plain URL that is not a DMS document.
        server = TestServer.prepare()
                .setting(-1, "SMTPServerHost", "127.0.0.1")
                .setting(-1, "SMTPServerPort", Integer.toString(mail.getSmtp().getPort()))
                .setting(2, "EmailNotificationEnabled", "true")
                .setting(2, "EmailListenerEnabled", "true")
                .setting(2, "EmailListenerServerHost", "127.0.0.1")
                .setting(2, "EmailListenerPOPPort", Integer.toString(mail.getPop3().getPort()))
                .setting(2, "EmailListenerUserName", "listener")
                .setting(2, "EmailListenerPassword", "secret")
                .setting(2, "EmailListenerEmailAddress", "listener@127.0.0.1")
                .setting(-1, "AllowNonDMSFileAttachmentsInEmailAction", "true");
        Path collections = server.root.resolve("tenants/Default/resources/DmsCollections.xml");
        // Appends a WebDAV DMS named Shared whose path ends in /shared. The action's attachment
        // URL uses /shared2, which begins with the same text but lies outside that root.
        Files.writeString(collections, Files.readString(collections).replace("</DmsCollections>",
                "<Dms><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.WebDAVDmsSessionImpl</ImplementationClass>"
                + "<Name>Shared</Name><Path>http://127.0.0.1:" + web.getAddress().getPort() + "/shared</Path></Dms></DmsCollections>"));
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.close();
        mail.stop();
        web.stop(0);
    }

    /**
     * Reads the state through its own admin session, always logged out in finally.
     */
    static int state(long piId) throws Exception {
        WFAdminSession s = server.login();
        try {
            return WFObjectFactory.getProcessInstance(piId, s).getState();
        } finally {
            s.logOut();
        }
    }

    @Test
    void workItemIsNotifiedAndMailedAndTheMailedAnswerIsTaken() throws Exception {
        WFAdminSession session = server.login();
        WFObjectFactory.getDirectoryServices(session, TestServer.USER, TestServer.PASSWORD).updateUserPropList(TestServer.USER,
                new com.belnonex.iflow.model.workflow.ProfileProp[] {
                    WFObjectFactory.getProfileProp("iflownotification", "STRING", new String[] {"email"}),
                    WFObjectFactory.getProfileProp("email", "STRING", new String[] {"ibpm_server@127.0.0.1"})});
        // Filled by listener callbacks and read by the test thread, so a thread-safe list is used.
        List<Object> notified = new CopyOnWriteArrayList<>();
        WFObjectListListener listener = new WFObjectListListener() {
            public void objectAdded(Object o) { notified.add(o); }
            public void objectRemoved(Object o) { }
            public void objectModified(Object o) { }
        };
        WFObjectList workItems = WFObjectFactory.getWFObjectList(session);
        workItems.openBatchedListWithNotification(7, listener); // my work items

        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(session);
        plan.startEdit();
        plan.setName("J8Mail" + System.currentTimeMillis());
        Node review = plan.addNode("Review", 2);
        review.setRole("Reviewers"); // no such group: the owner gets the work item
        EmailMessageStruct note = new EmailMessageStruct();
        note.setTo(new String[] {"Cboss@127.0.0.1"}); // C: a constant address; subject, body, type are scripts
        // Each field is a script: quoted literals stay as they are, and the body adds uda.order,
        // so "A-7" yields "Order A-7".
        note.setSubject("'Review started'");
        note.setBody("'Order ' + uda.order");
        note.setMimeType("'text/plain'");
        note.setFileAttachments(new String[] {"'http://127.0.0.1:" + web.getAddress().getPort() + "/shared2/scan.txt'"});
        plan.addDataItemRef("order", "STRING", "A-7");
        // The whole message definition is stored as XML in the note attribute, which the action
        // receives as its first argument through uda.note.
        plan.addDataItemRef("note", "STRING", note.convertToXML());
        JavaActionSet jas = WFObjectFactory.getJavaActionSet();
        JavaAction[] a = jas.createJavaActions(1);
        a[0].setActionName("IBPMActions");
        a[0].setClassName("com.belnonex.iflow.actions.IBPMActions");
        a[0].setMethodName("sendEmail(String,ServerEnactmentContext)");
        a[0].setArgumentsUDANames("<E>uda.note</E><E>sec</E>");
        jas.setJavaActions(a);
        review.setPrologueJavaActionSet(jas);
        plan.addArrow("go", plan.addNode("Start", 0), review);
        plan.addArrow("ok", review, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        session.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), session);
        pi.start();
        long id = pi.getId();

        // Waits up to 20 seconds for two messages in total: the work item notice and the
        // prologue's own mail.
        assertTrue(mail.waitForIncomingEmail(20000, 2), "no work item e-mail or no action e-mail");
        MimeMessage notice = mail.getReceivedMessagesForDomain("ibpm_server@127.0.0.1")[0];
        MimeMessage actionMail = mail.getReceivedMessagesForDomain("boss@127.0.0.1")[0];
        assertEquals("Review started", actionMail.getSubject());
        assertTrue(GreenMailUtil.getBody(actionMail).contains("Order A-7"), GreenMailUtil.getBody(actionMail));
        // The raw stream is reparsed as multipart so the last body part, the attachment, can be
        // checked for both its decoded file name and its content.
        MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(actionMail.getRawInputStream(), actionMail.getContentType()));
        assertEquals("scan.txt", MimeUtility.decodeText(parts.getBodyPart(parts.getCount() - 1).getFileName()));
        assertEquals("scan 1", new String(parts.getBodyPart(parts.getCount() - 1).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // An empty list means the fetch of the /shared2 URL carried no Authorization header,
        // although its path starts with the DMS root's text.
        assertEquals("[]", authorized.toString()); // the DMS account goes only to URLs under a DMS root
        // In the HTML notice the ampersand between subject and body is escaped as &amp;. Group 1
        // captures the URL-encoded body up to the closing quote of the href.
        Matcher link = Pattern.compile("mailto:listener@127.0.0.1\\?subject=[^&\"]*&amp;body=([^\"]*)\"").matcher(GreenMailUtil.getBody(notice));
        assertTrue(link.find(), GreenMailUtil.getBody(notice));
        // Waits up to 20 times 250 ms, about 5 seconds, for objectAdded to arrive.
        for (int i = 0; i < 20 && notified.isEmpty(); i++) Thread.sleep(250);
        assertTrue(!notified.isEmpty(), "the client's work item list was not notified");
        workItems.closeListWithNotification(listener);
        session.logOut();

        java.util.Properties smtp = new java.util.Properties();
        smtp.put("mail.smtp.host", "127.0.0.1");
        smtp.put("mail.smtp.port", Integer.toString(mail.getSmtp().getPort()));
        // The answer comes from the notified user's address, so the listener's reply goes back to
        // that mailbox. Its subject "ok: Review" is how the reply is picked out later.
        javax.mail.internet.MimeMessage answer = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(smtp));
        answer.setFrom(new javax.mail.internet.InternetAddress("ibpm_server@127.0.0.1"));
        answer.setRecipients(javax.mail.Message.RecipientType.TO, "listener@127.0.0.1");
        answer.setSubject("ok: Review");
        answer.setSentDate(new java.util.Date());
        // The body is the link's decoded body text, the same text a mail program would fill in
        // from the mailto link.
        answer.setText(URLDecoder.decode(link.group(1), "UTF-8"));
        javax.mail.Transport.send(answer);
        // The listener's timer polls the mailbox with this message (its first poll is minutes after start).
        TopicConnection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616").createTopicConnection();
        try {
            // Non-transacted, so publish() sends at once without a commit.
            TopicSession ts = c.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            // The payload, the MSG_TYPE and the TENANT_ID properties together form the tick the
            // server's timer task topic listens for; the tenant value matches the 2 used for the
            // listener settings.
            ObjectMessage tick = ts.createObjectMessage(new String[] {"Message"});
            tick.setIntProperty("MSG_TYPE", 9);
            tick.setLongProperty("TENANT_ID", 2);
            ts.createPublisher(ts.createTopic("iflow.TimerTaskTopic")).publish(tick);
        } finally {
            // Closed in finally so a failed publish does not leave the broker connection open.
            c.close();
        }
        int state = -1;
        // Polls at most 40 times at 500 ms, about 20 seconds; state starts at -1 so the first read
        // always happens.
        for (int i = 0; i < 40 && state != ProcessInstance.STATE_CLOSED; i++) {
            Thread.sleep(500);
            state = state(id);
        }
        assertEquals(ProcessInstance.STATE_CLOSED, state);
        String reply = "";
        // The notice is in the same mailbox, so each pass rescans all its messages and keeps the
        // body of the one whose subject ends with "ok: Review". The wait is at most 40 times 250
        // ms.
        for (int i = 0; i < 40 && reply.isEmpty(); i++) {
            Thread.sleep(250);
            for (MimeMessage m : mail.getReceivedMessagesForDomain("ibpm_server@127.0.0.1"))
                if (m.getSubject().endsWith("ok: Review")) reply = GreenMailUtil.getBody(m);
        }
        assertTrue(reply.contains("made choice ok on work item ok: Review (") && reply.contains("the work item is done."), reply);
    }
}
