package com.belnonex.iflow.diradapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.test.TestLdap;
import com.belnonex.iflow.test.TestServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J12: the Default tenant's directory is an LDAP server (UnboundID in-memory on 127.0.0.1): users log
 * in by LDAP bind and an activity's role is resolved to the members of the LDAP group. Documents go
 * through the file-system DMS adapter and, for a second DMS root, through the WebDAV adapter to a
 * WebDAV server on 127.0.0.1; both are attached to a process.
 */
class DirectoryAndDocumentsTest {

    static TestLdap ldap;
    static Tomcat webdav;
    static Path davFolder;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        ldap = new TestLdap(new String[] {"ibpm_server", "alice", "bob"},
                "AdminRole:ibpm_server", "IFlowPublishers:ibpm_server", "Managers:alice,bob");
        davFolder = Files.createTempDirectory("dav").resolve("store"); // the host keeps its work files beside it
        webdav = webdavstore.WebDAVServer.start(0, davFolder.toFile());

        server = ldap.configure(TestServer.prepare());
        Path collections = server.root.resolve("tenants/Default/resources/DmsCollections.xml");
        Files.writeString(collections, Files.readString(collections).replace("</DmsCollections>",
                "<Dms><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.WebDAVDmsSessionImpl</ImplementationClass>"
                + "<Name>Shared</Name><Path>http://127.0.0.1:" + webdav.getConnector().getLocalPort() + "/shared</Path></Dms>"
                + "</DmsCollections>"));
        Files.createDirectories(davFolder.resolve("shared"));
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.close();
        webdav.stop();
        webdav.destroy();
        ldap.stop();
        TestServer.delete(davFolder.getParent());
    }

    static WFSession login(String user, String password) throws Exception {
        Properties p = new Properties();
        try (InputStream in = DirectoryAndDocumentsTest.class.getClassLoader().getResourceAsStream("iFlowClient.properties")) {
            p.load(in);
        }
        WFSession s = WFObjectFactory.getWFSession();
        s.initForApplication(null, p);
        s.logIn(p.getProperty("NamingProviderURL"), user, password);
        return s;
    }

    @Test
    void ldapUsersLogInAndGroupRoleGoesToItsMembers() throws Exception {
        assertThrows(Exception.class, () -> login("alice", "wrong"));
        WFAdminSession admin = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(admin);
        plan.startEdit();
        plan.setName("J12Ldap" + System.currentTimeMillis());
        Node review = plan.addNode("Review", 2);
        review.setRole("Managers");
        plan.addArrow("go", plan.addNode("Start", 0), review);
        plan.addArrow("ok", review, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        admin.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), admin);
        pi.start();

        admin.logOut();
        TreeSet<String> assignees = new TreeSet<>();
        for (String user : new String[] {"alice", "bob"}) {
            WFSession member = login(user, "pw-" + user);
            for (int i = 0; i < 20 && !assignees.contains(user); i++) {
                Thread.sleep(300);
                WFObjectList l = WFObjectFactory.getWFObjectList(member);
                l.openBatchedList(7); // my work items
                Object[] items = l.getNextBatch(100);
                l.closeList();
                for (Object o : items == null ? new Object[0] : items) {
                    WorkItem wi = (WorkItem) o;
                    if (wi.getProcessInstanceId() == pi.getId()) assignees.add(wi.getAssignee());
                }
            }
            member.logOut();
        }
        assertEquals("[alice, bob]", assignees.toString());
    }

    @Test
    void documentsGoThroughFileSystemAndWebdavAdapters() throws Exception {
        WFAdminSession s = server.login();
        DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(s, TestServer.USER, TestServer.PASSWORD));
        String local = "./tenants/Default/attachments/invoice.txt";
        String remote = "http://127.0.0.1:" + webdav.getConnector().getLocalPort() + "/shared/contract.txt";
        repo.checkInNew(local, "invoice 7".getBytes(StandardCharsets.UTF_8), false);
        repo.checkInNew(remote, "contract 9".getBytes(StandardCharsets.UTF_8), false);
        assertEquals("invoice 7", Files.readString(server.root.resolve("tenants/Default/attachments/invoice.txt")));
        assertEquals("contract 9", Files.readString(davFolder.resolve("shared/contract.txt")));
        assertTrue(repo.isResourceExists(remote, false));

        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(s);
        plan.startEdit();
        plan.setName("J12Docs" + System.currentTimeMillis());
        Node act = plan.addNode("Read", 2);
        act.setRole("AdminRole");
        plan.addArrow("go", plan.addNode("Start", 0), act);
        plan.addArrow("ok", act, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        s.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), s);
        pi.startEdit();
        pi.addAttachment("invoice", local);
        pi.addAttachment("contract", remote);
        pi.commitEdit();
        TreeSet<String> names = new TreeSet<>();
        for (AttachmentRef a : WFObjectFactory.getProcessInstance(pi.getId(), s).getProcessAttachments()) names.add(a.getName());
        s.logOut();
        assertEquals("[contract, invoice]", names.toString());
    }
}
