/*
 * Starts one LDAP server, one WebDAV host and one workflow server shared by all tests, with the
 * Default tenant's directory set to LDAP and an extra DMS entry pointing at the WebDAV host. Tests
 * log in either as the test administrator through server.login or as an LDAP user through login.
 * The process tests publish small Start, activity, Exit plans and poll work item lists until the
 * server has assigned the activity. Document tests use the repository API and then read the
 * backing folders directly. All shared state lives in static fields set in start and released in
 * stop.
 */
package com.belnonex.iflow.diradapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.test.TestLdap;
import com.belnonex.iflow.test.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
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
 * The Default tenant's directory is an LDAP server (UnboundID in-memory on 127.0.0.1): users log
 * in by LDAP bind and an activity's role is resolved to the members of the LDAP group. Documents go
 * through the file-system DMS adapter and, for a second DMS root, through the WebDAV adapter to a
 * WebDAV server on 127.0.0.1; both are attached to a process.
 */
class DirectoryAndDocumentsTest {

    /**
     * Started before the workflow server so that ldap.configure can write its directory settings
     * into the prepared server root.
     */
    static TestLdap ldap;
    static Tomcat webdav;
    static Path davFolder;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Three users and three groups, each group listing its members after the colon; Managers
        // has two members so the role test can see the activity reach both.
        ldap = new TestLdap(new String[] {"ibpm_server", "alice", "bob"},
                "AdminRole:ibpm_server", "IFlowPublishers:ibpm_server", "Managers:alice,bob");
        // a user and a group in sub-units below the search bases
        ldap.server.add("dn: ou=east,ou=people," + TestLdap.SUFFIX, "objectClass: organizationalUnit", "ou: east");
        ldap.server.add("dn: uid=carol,ou=east,ou=people," + TestLdap.SUFFIX, "objectClass: inetOrgPerson", "uid: carol",
                "cn: carol", "sn: carol", "userPassword: pw-carol");
        ldap.server.add("dn: ou=east,ou=groups," + TestLdap.SUFFIX, "objectClass: organizationalUnit", "ou: east");
        ldap.server.add("dn: cn=Auditors,ou=east,ou=groups," + TestLdap.SUFFIX, "objectClass: groupOfNames", "cn: Auditors",
                "member: uid=carol,ou=east,ou=people," + TestLdap.SUFFIX);
        // stop deletes the parent temp folder, so whatever the host keeps next to the store is
        // removed as well.
        davFolder = Files.createTempDirectory("dav").resolve("store"); // the host keeps its work files beside it
        // Port 0 lets the host pick a free port; tests read the real one from its connector when
        // they build URLs.
        webdav = webdavstore.WebDAVServer.start(0, davFolder.toFile());

        server = ldap.configure(TestServer.prepare());
        // The extra Dms entry is spliced in just before the closing tag of the tenant's collection
        // file, after prepare has created the root and before the server is started.
        Path collections = server.root.resolve("tenants/Default/resources/DmsCollections.xml");
        Files.writeString(collections, Files.readString(collections).replace("</DmsCollections>",
                "<Dms><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.WebDAVDmsSessionImpl</ImplementationClass>"
                + "<Name>Shared</Name><Path>http://127.0.0.1:" + webdav.getConnector().getLocalPort() + "/shared</Path></Dms>"
                + "</DmsCollections>"));
        // Creates the folder that the /shared URL of the new Dms entry maps to inside the store;
        // tests later read files from it directly.
        Files.createDirectories(davFolder.resolve("shared"));
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The workflow server is closed first, while the directory and WebDAV host it uses are
        // still up; the null check covers a start that failed before server was set.
        if (server != null) server.close();
        webdav.stop();
        webdav.destroy();
        ldap.stop();
        TestServer.delete(davFolder.getParent());
    }

    /**
     * Logs in through a plain WFSession using the client properties on the test class path, whose
     * NamingProviderURL gives the server address; a refused bind makes logIn throw.
     */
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
        // A wrong password must be refused by the LDAP bind before any plan is built.
        assertThrows(Exception.class, () -> login("alice", "wrong"));
        WFAdminSession admin = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(admin);
        plan.startEdit();
        plan.setName("J12Ldap" + System.currentTimeMillis());
        Node review = plan.addNode("Review", 2);
        // The role is the LDAP group name, so the activity should be offered to both group
        // members.
        review.setRole("Managers");
        plan.addArrow("go", plan.addNode("Start", 0), review);
        plan.addArrow("ok", review, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        admin.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), admin);
        pi.start();

        // The admin session is no longer needed; each member then looks only at its own work
        // items.
        admin.logOut();
        TreeSet<String> assignees = new TreeSet<>();
        for (String user : new String[] {"alice", "bob"}) {
            WFSession member = login(user, "pw-" + user);
            // Polls up to 20 times, 300 ms apart, because the work item may appear only some time
            // after start returns; the loop stops once this user's item has been seen.
            for (int i = 0; i < 20 && !assignees.contains(user); i++) {
                Thread.sleep(300);
                WFObjectList l = WFObjectFactory.getWFObjectList(member);
                l.openBatchedList(7); // my work items
                Object[] items = l.getNextBatch(100);
                l.closeList();
                // A null batch is treated as no items.
                for (Object o : items == null ? new Object[0] : items) {
                    WorkItem wi = (WorkItem) o;
                    // Only items of this process instance count, so work items from other tests
                    // sharing the server do not change the result.
                    if (wi.getProcessInstanceId() == pi.getId()) assignees.add(wi.getAssignee());
                }
            }
            member.logOut();
        }
        // The TreeSet sorts the names, so the string is the same whichever member's item was found
        // first.
        assertEquals("[alice, bob]", assignees.toString());
    }

    @Test
    void groupInSubUnitGoesToItsMemberInSubUnit() throws Exception {
        WFAdminSession admin = server.login();
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(admin);
        plan.startEdit();
        plan.setName("J12SubUnit" + System.currentTimeMillis());
        Node audit = plan.addNode("Audit", 2);
        // Auditors sits in the east sub-unit below the groups base and its only member carol in
        // the east sub-unit below people, so both lookups must reach entries below their base.
        audit.setRole("Auditors");
        plan.addArrow("go", plan.addNode("Start", 0), audit);
        plan.addArrow("ok", audit, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        admin.publishPlan(saved.getId());
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), admin);
        pi.start();

        TreeSet<String> assignees = new TreeSet<>();
        for (int i = 0; i < 20 && assignees.isEmpty(); i++) {
            Thread.sleep(300);
            WFObjectList l = WFObjectFactory.getWFObjectList(admin);
            // carol has no session here, so the admin reads all work items, up to 500 per batch,
            // and keeps those of this instance.
            l.openBatchedList(6); // all work items
            Object[] items = l.getNextBatch(500);
            l.closeList();
            for (Object o : items == null ? new Object[0] : items) {
                WorkItem wi = (WorkItem) o;
                if (wi.getProcessInstanceId() == pi.getId()) assignees.add(wi.getAssignee());
            }
        }
        admin.logOut();
        assertEquals("[carol]", assignees.toString());
    }

    @Test
    void webdavCheckInOverAnotherUsersLockFails() throws Exception {
        WFAdminSession s = server.login();
        // A full URL to the WebDAV host is handled by the Shared entry and a ./tenants path by the
        // file-system store, as the direct file reads in these tests confirm.
        DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(s, TestServer.USER, TestServer.PASSWORD));
        String remote = "http://127.0.0.1:" + webdav.getConnector().getLocalPort() + "/shared/order.txt";
        // Creates order.txt on the WebDAV host without any lock held by the repository.
        repo.checkInNew(remote, "order 1".getBytes(StandardCharsets.UTF_8), false);
        // Locks the file over raw HTTP with an exclusive write lock owned by someone else, so the
        // lock does not belong to the repository's session.
        HttpResponse<String> lock = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(remote))
                .method("LOCK", HttpRequest.BodyPublishers.ofString("<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\">"
                        + "<D:lockscope><D:exclusive/></D:lockscope><D:locktype><D:write/></D:locktype><D:owner>alice</D:owner></D:lockinfo>"))
                .header("Content-Type", "text/xml").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, lock.statusCode());
        // The second check-in must throw because of the foreign lock, and the file on disk must
        // keep its first contents.
        assertThrows(Exception.class, () -> repo.checkInNew(remote, "order 2".getBytes(StandardCharsets.UTF_8), true));
        s.logOut();
        assertEquals("order 1", Files.readString(davFolder.resolve("shared/order.txt")));
    }

    @Test
    void documentsGoThroughFileSystemAndWebdavAdapters() throws Exception {
        WFAdminSession s = server.login();
        DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(s, TestServer.USER, TestServer.PASSWORD));
        // Relative to the server root; the file-system adapter writes it under
        // tenants/Default/attachments, as the read below shows.
        String local = "./tenants/Default/attachments/invoice.txt";
        String remote = "http://127.0.0.1:" + webdav.getConnector().getLocalPort() + "/shared/contract.txt";
        repo.checkInNew(local, "invoice 7".getBytes(StandardCharsets.UTF_8), false);
        repo.checkInNew(remote, "contract 9".getBytes(StandardCharsets.UTF_8), false);
        // Both stores are checked on disk, not through the repository, so the assertions see what
        // each adapter really wrote.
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
        // Attachments are added inside an edit of the running instance and kept by commitEdit; the
        // instance is then fetched again by id so the names come from the server, not the local
        // object.
        pi.startEdit();
        pi.addAttachment("invoice", local);
        pi.addAttachment("contract", remote);
        pi.commitEdit();
        TreeSet<String> names = new TreeSet<>();
        for (AttachmentRef a : WFObjectFactory.getProcessInstance(pi.getId(), s).getProcessAttachments()) names.add(a.getName());
        s.logOut();
        assertEquals("[contract, invoice]", names.toString());
    }

    /** A locked check-in writes the document it was checked out from, not another whose name holds its base name. */
    @Test
    void checkInWritesTheDocumentThatWasCheckedOut() throws Exception {
        WFAdminSession s = server.login();
        // A separate work folder holds this repository's checked-out copies and its saved list of
        // locked documents; it is deleted before the assertions.
        Path work = Files.createTempDirectory("repo");
        DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(s, TestServer.USER, TestServer.PASSWORD), work.toString());
        String report = "./tenants/Default/attachments/report.txt";
        String report2 = "./tenants/Default/attachments/report2.txt";
        repo.checkInNew(report, "old 1".getBytes(StandardCharsets.UTF_8), false);
        // report2.txt starts with the base name of report.txt, and both are checked out with a
        // lock, so checking in report.txt has two locked candidates to choose from.
        repo.checkInNew(report2, "old 2".getBytes(StandardCharsets.UTF_8), false);
        File local = repo.checkOut(report, true);
        repo.checkOut(report2, true);
        // Only the local copy of report.txt is changed, so afterwards its server file must hold
        // the new text and report2.txt its old one.
        Files.writeString(local.toPath(), "new 1");
        for (Document d : repo.getLockedDocs()) {
            // getLockedDocs lists both locked documents; only the one named report.txt is checked
            // in.
            if (d.getName().equals("report.txt")) repo.checkIn(d);
        }
        s.logOut();
        TestServer.delete(work);
        assertEquals("new 1", Files.readString(server.root.resolve("tenants/Default/attachments/report.txt")));
        assertEquals("old 2", Files.readString(server.root.resolve("tenants/Default/attachments/report2.txt")));
    }

    /** A user name that is in no cache is one value of the entry's name, so it names no other entry. */
    @Test
    void profileOfUnknownUserLeavesOtherEntries() throws Exception {
        WFAdminSession s = server.login();
        // The user name carries a ;ou=east suffix; the update must throw, and carol's LDAP entry
        // must gain no title attribute.
        assertThrows(Exception.class, () -> WFObjectFactory.getDirectoryServices(s, TestServer.USER, TestServer.PASSWORD)
                .updateUserPropList("carol;ou=east", new ProfileProp[] {WFObjectFactory.getProfileProp("title", "STRING", new String[] {"Chief"})}));
        s.logOut();
        assertNull(ldap.server.getEntry("uid=carol,ou=east,ou=people," + TestLdap.SUFFIX).getAttributeValue("title"));
    }

    /** The saved list of locked documents holds no password, and a document read back from it still reads its contents. */
    @Test
    void savedLockedDocumentsKeepNoPassword() throws Exception {
        WFSession alice = login("alice", "pw-alice");
        Path work = Files.createTempDirectory("repo");
        // The DMS is opened with alice's own credentials, which the repository holds but must not
        // write into the saved list of locked documents.
        DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(alice, "alice", "pw-alice"), work.toString());
        String memo = "./tenants/Default/attachments/memo.txt";
        repo.checkInNew(memo, "memo 3".getBytes(StandardCharsets.UTF_8), false);
        repo.checkOut(memo, true);
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        // The locked document is read back through the repository before the saved files are
        // scanned, so the check covers both contents and storage.
        repo.getLockedDocs()[0].getContents(contents);
        StringBuilder saved = new StringBuilder();
        // Every file in TWFRepository whose name starts with LockedDocs is decoded as ISO-8859-1,
        // which maps each byte to one character, so any bytes can be searched as text.
        for (File f : work.resolve("TWFRepository").toFile().listFiles()) {
            if (f.getName().startsWith("LockedDocs")) saved.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        }
        alice.logOut();
        TestServer.delete(work);
        assertEquals("memo 3", contents.toString(StandardCharsets.UTF_8));
        assertTrue(saved.toString().contains("memo.txt"));
        // The saved list must name the document yet contain none of the password text.
        assertFalse(saved.toString().contains("pw-alice"));
    }
}
