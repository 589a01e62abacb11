/*
 * Starts a WebDAV server on a free loopback port over a temporary folder and points the metadata
 * settings at it in two ways: through a copied ibpm.properties for the command-line tool, and
 * through TestServer settings for a running server. The first test reads the tool's printed
 * listing. The second builds and publishes a plan, then inspects the files the server wrote into
 * the folder before and after a repository sync. Each test stops and destroys the WebDAV server in
 * finally, so its port is released.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.test.TestServer;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import webdavstore.WebDAVServer;

/**
 * MetaDataPublisher's main, run in a folder whose ibpm.properties names a WebDAV metadata
 * repository on loopback, lists the members of that repository. On the running server whose tenant
 * names that repository, publishing a plan writes its XPDL, SVG and summary there, and the
 * repository sync drops the folder of a plan the server does not have, and only of this tenant.
 */
class MetaDataPublisherTest {
    @TempDir
    File dir;

    @Test
    void mainListsTheRepository() throws Exception {
        File store = new File(dir, "store");
        // Seeds the store with one folder and one plain file, so the listing has both kinds of
        // member to print.
        new File(store, "BusinessProcessMetaData/IBPMServer@Default@System@Order").mkdirs();
        Files.write(new File(store, "readme.txt").toPath(), "x".getBytes());
        // Port 0 lets the system pick a free port, which getConnector().getLocalPort() reads back
        // below.
        Tomcat dav = WebDAVServer.start(0, store);
        try {
            String settings = new String(Files.readAllBytes(Paths.get(getClass().getResource("/ibpm/conf/ibpm.properties").toURI())))
                    + "\nMetadataRepositoryURL=http://127.0.0.1:" + dav.getConnector().getLocalPort()
                    + "/\nMetadataRepositoryUserName=ibpm\nMetadataRepositoryPassword=ibpm\n";
            File conf = new File(dir, "conf");
            conf.mkdirs();
            Files.write(new File(conf, "ibpm.properties").toPath(), settings.getBytes());

            String out = ToolRun.java(conf, MetaDataPublisher.class.getName());
            assertTrue(out.contains("BusinessProcessMetaData\n") && out.contains("readme.txt\n"), out);
        } finally {
            dav.stop();
            dav.destroy();
        }
    }

    @Test
    void publishedPlansReachTheRepository() throws Exception {
        File store = new File(dir, "store");
        // Folder for a plan named Gone, which the server never publishes, so the sync is expected
        // to delete it.
        File gone = new File(store, "BusinessProcessMetaData/IBPMSERVER@Default@System@Gone");
        gone.mkdirs();
        // Same plan name under tenant Default2, which the sync must leave in place.
        File otherTenant = new File(store, "BusinessProcessMetaData/IBPMSERVER@Default2@System@Gone");
        otherTenant.mkdirs();
        Tomcat dav = WebDAVServer.start(0, store);
        try (TestServer server = TestServer.prepare()
                .setting(2, "MetadataRepositoryURL", "http://127.0.0.1:" + dav.getConnector().getLocalPort() + "/")
                .setting(2, "MetadataRepositoryUserName", "ibpm").start()) {
            WFAdminSession s = server.login();
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(s);
            plan.startEdit();
            plan.setName("Order");
            // A start, review and exit node joined by two arrows form the plan that is published.
            Node review = plan.addNode("Review", 2);
            review.setRole("AdminRole");
            plan.addArrow("go", plan.addNode("Start", 0), review);
            plan.addArrow("done", review, plan.addNode("Exit", 1));
            s.publishPlan(plan.createProcessDef().getId());

            // Publishing writes under IBPMSERVER@Default@System@<plan name>, and the .svg, .xml
            // summary and .xpdl there are each checked.
            File folder = new File(store, "BusinessProcessMetaData/IBPMSERVER@Default@System@Order");
            assertTrue(new String(Files.readAllBytes(new File(folder, "Order.svg").toPath())).startsWith("<svg"));
            String summary = new String(Files.readAllBytes(new File(folder, "Order.xml").toPath()));
            assertTrue(summary.contains("<Name>Order</Name>"));
            assertTrue(summary.contains("<Location>BusinessProcessMetaData/IBPMSERVER@Default@System@Order</Location>"), summary);
            assertTrue(new String(Files.readAllBytes(new File(folder, "Order.xpdl").toPath())).contains("Name=\"Order\""));

            // The sync runs after publishing, so Order is a plan the server has and its folder
            // must survive, while Gone is not.
            s.syncUpWithRepository();
            assertTrue(folder.isDirectory() && !gone.exists());
            assertTrue(otherTenant.isDirectory()); // another tenant's folder stays
            s.logOut();
        } finally {
            dav.stop();
            dav.destroy();
        }
    }
}
