/*
 * Five tests around workflow application packages. The first publishes a plan on a TestServer and
 * packages it with WFAppPackager into a folder that also holds an unrelated file. It then writes a
 * client config naming that folder, runs the packager tool in its own JVM, and checks the database
 * and the tenant's attachments folder. Another runs the tool with a missing config file and checks
 * its exit status. Two more exercise JarArchiveStrategy directly, and the last checks the
 * supertype of the package command classes.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.wfapp.JarArchiveStrategy;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.model.util.WFAppPackager;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.server.wfapp.PackageActionAgentCommand;
import com.belnonex.iflow.server.wfapp.PackageCommand;
import com.belnonex.iflow.server.wfapp.PackageFormCommand;
import com.belnonex.iflow.server.wfapp.PackageJavaActionCommand;
import com.belnonex.iflow.test.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WorkflowAppPackager &lt;user&gt; &lt;password&gt; &lt;config file&gt; against the running server
 * deploys each package of the configured PackageFolder: a package made from a published plan by the
 * client's packager is installed, its template imported as a plan and the package checked into the
 * server's document store.
 */
class WorkflowAppPackagerTest {
    @TempDir
    File dir;

    @Test
    void deploysAPackageOfAPlan() throws Exception {
        try (TestServer server = TestServer.prepare().start()) {
            WFAdminSession s = server.login();
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(s);
            plan.startEdit();
            plan.setName("Order");
            Node review = plan.addNode("Review", 2);
            review.setRole("AdminRole");
            plan.addArrow("go", plan.addNode("Start", 0), review);
            plan.addArrow("done", review, plan.addNode("Exit", 1));
            long id = plan.createProcessDef().getId();
            s.publishPlan(id);
            WFAppPackager packager = new WFAppPackager();
            // The manifest covers the single published plan, and its package name is set to
            // OrderApp so the jar name and the tool's output line match.
            WFAppManifest manifest = packager.getManifest(s, new long[] {id});
            manifest.setPackageName("OrderApp");
            File packages = new File(dir, "packages");
            packages.mkdirs();
            // An unrelated file in a subfolder of the package folder checks that packaging leaves
            // other content in place.
            File notes = new File(packages, "notes/keep.txt");
            notes.getParentFile().mkdirs();
            Files.write(notes.toPath(), "mine".getBytes());
            packager.packageWFApp(s, WFObjectFactory.getDMS(s, s.getUserName(), TestServer.PASSWORD),
                    new File(packages, "OrderApp.jar").getPath(), manifest);
            s.logOut();
            assertTrue(notes.isFile()); // other files in the package folder stay

            File config = new File(dir, "packager.properties");
            try (InputStream in = getClass().getResourceAsStream("/iFlowClient.properties")) {
                Files.copy(in, config.toPath());
            }
            // The appended keys set PackageFolder and the two root placeholders, and the leading
            // newline keeps the first key off the copied file's last line.
            Files.write(config.toPath(), ("\nPackageFolder=" + packages + "\n%CLIENT_ROOT%=" + dir + "/client\n%IBPM_PORTAL_ROOT%="
                    + dir + "/portal\n").getBytes(), StandardOpenOption.APPEND);
            String out = ToolRun.java(dir, "-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.apache.yoko.rmi.impl.PortableRemoteObjectImpl",
                    WorkflowAppPackager.class.getName(), TestServer.USER, TestServer.PASSWORD, config.getName());
            assertTrue(out.contains("Deploy OrderApp.jar") && out.endsWith("exit 0"), out);

            try (Connection c = DriverManager.getConnection("jdbc:h2:" + server.root.resolve("db/iflow")
                    + ";MODE=Oracle;IGNORECASE=TRUE;AUTO_SERVER=TRUE", "iflow", "iflow")) {
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ProcessDefinition WHERE label = 'Order'");
                rs.next();
                // Two Order definitions are expected: the one published above plus the one the
                // tool imported from the package's template.
                assertEquals(2, rs.getInt(1));
            }
            // The jar checked into the document store lands in the Default tenant's attachments
            // folder.
            assertTrue(server.root.resolve("tenants/Default/attachments/OrderApp.jar").toFile().isFile());
        }
    }

    @Test
    void aFailedRunEndsWithStatus1() throws Exception {
        // missing.properties does not exist in dir, so the tool fails to read its config and is
        // expected to exit with 1.
        String out = ToolRun.java(dir, WorkflowAppPackager.class.getName(), TestServer.USER, TestServer.PASSWORD, "missing.properties");
        assertTrue(out.contains("FileNotFoundException") && out.endsWith("exit 1"), out);
    }

    @Test
    void unpacksAPackageWithFolderEntries() throws Exception {
        File jar = new File(dir, "Folders.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // A directory entry precedes its file entry, so unpackage has to cope with conf/
            // before writing conf/a.txt.
            out.putNextEntry(new JarEntry("conf/"));
            out.closeEntry();
            out.putNextEntry(new JarEntry("conf/a.txt"));
            out.write("a".getBytes());
            out.closeEntry();
        }
        new JarArchiveStrategy().unpackage(jar, new File(dir, "out").getPath());
        assertEquals("a", Files.readString(new File(dir, "out/conf/a.txt").toPath()));
    }

    @Test
    void packagingAgainReplacesTheEntryOfAFile() throws Exception {
        File src = new File(dir, "src");
        File a = new File(src, "conf/a.txt");
        a.getParentFile().mkdirs();
        Files.writeString(a.toPath(), "old");
        File jar = new File(dir, "App.jar");
        JarArchiveStrategy archive = new JarArchiveStrategy();
        // The same source folder is packaged twice into the same jar, and the second pass must
        // leave the new content for conf/a.txt.
        archive.packageIntoArchive(src.getPath(), jar);
        Files.writeString(a.toPath(), "new");
        archive.packageIntoArchive(src.getPath(), jar);
        try (InputStream in = archive.getInputStream(jar, "conf/a.txt")) {
            assertEquals("new", new String(in.readAllBytes()));
        }
    }

    @Test
    void packageCommandsArePackageCommands() {
        // Null arguments and 0 suffice because only the type is checked.
        assertTrue(new PackageFormCommand(null, null, 0) instanceof PackageCommand);
        assertTrue(new PackageJavaActionCommand(null, null, 0) instanceof PackageCommand);
        assertTrue(new PackageActionAgentCommand(null, null, 0) instanceof PackageCommand);
    }
}
