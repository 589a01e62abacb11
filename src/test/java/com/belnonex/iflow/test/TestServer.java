package com.belnonex.iflow.test;

import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * The workflow server for the tests of one class: a copy of the server root (011 resources "ibpm")
 * in a temporary directory, started with ServerBootstrap in a child JVM on README's run class path
 * (the server runs in its root directory). Clients reach it on 127.0.0.1 (EJB 4201, JMS 61616).
 */
public final class TestServer implements AutoCloseable {

    public static final String USER = "ibpm_server";
    public static final String PASSWORD = "ibpm_server";

    public final Path root;
    private Process process;
    /** Settings rows (tenant id, key, value) written into the database before the engine starts. */
    private final java.util.List<String[]> settings = new java.util.ArrayList<>();
    /** System properties (-Dkey=value) of the server's JVM. */
    private final java.util.List<String> jvmProperties = new java.util.ArrayList<>();

    private TestServer(Path root) {
        this.root = root;
    }

    /** A fresh server root; the test may add files (application resources, settings) before start. */
    public static TestServer prepare() throws Exception {
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "org.apache.yoko.rmi.impl.PortableRemoteObjectImpl");
        URL conf = TestServer.class.getClassLoader().getResource("ibpm/conf/ibpm.properties");
        Path src = Paths.get(conf.toURI()).getParent().getParent();
        Path root = Files.createTempDirectory("ibpmsrv");
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path d = root.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(d); else Files.copy(p, d);
            }
        }
        return new TestServer(root);
    }

    /** The System application's folder of the Default tenant (calendars, agents, listeners). */
    public Path appDir() {
        return root.resolve("tenants/Default/attachments/apps/System");
    }

    /** A server setting (tenantId -1) or tenant setting (2 = Default) the engine reads at its start. */
    public TestServer setting(long tenantId, String key, String value) {
        settings.add(new String[] { Long.toString(tenantId), key, value });
        return this;
    }

    /** A system property of the server's JVM (read by listeners the server runs). */
    public TestServer jvmProperty(String key, String value) {
        jvmProperties.add("-D" + key + "=" + value);
        return this;
    }

    /**
     * Starts the server and waits until the engine has started. With settings, the first start
     * creates and seeds the database, the settings are written, and the server starts again.
     */
    public TestServer start() throws Exception {
        if (!settings.isEmpty()) {
            launch();
            stop();
            try (java.sql.Connection c = java.sql.DriverManager.getConnection(
                    "jdbc:h2:" + root.resolve("db/iflow") + ";MODE=Oracle;IGNORECASE=TRUE", "iflow", "iflow")) {
                // node-local settings (ServerRoot, KPIListenerConfigFile, ...) are stored per node,
                // under "<key>.<node>" as the seeded ServerRoot row shows
                String node = "";
                try (java.sql.ResultSet rs = c.createStatement().executeQuery(
                        "SELECT propertyKey FROM IBPMProperties WHERE tenantId = -1 AND propertyKey LIKE 'ServerRoot.%'")) {
                    if (rs.next()) node = rs.getString(1).substring("ServerRoot".length());
                }
                for (String[] s : settings) {
                    if (com.belnonex.iflow.common.BaseSystemEnvironment.nodeLocalKeys.contains(s[1])) s[1] += node;
                    try (java.sql.PreparedStatement del = c.prepareStatement("DELETE FROM IBPMProperties WHERE tenantId = ? AND propertyKey = ?");
                         java.sql.PreparedStatement ins = c.prepareStatement("INSERT INTO IBPMProperties (tenantId, propertyKey, propertyValue) VALUES (?, ?, ?)")) {
                        del.setLong(1, Long.parseLong(s[0])); del.setString(2, s[1]); del.executeUpdate();
                        ins.setLong(1, Long.parseLong(s[0])); ins.setString(2, s[1]); ins.setString(3, s[2]); ins.executeUpdate();
                    }
                }
            }
            settings.clear();
            Files.delete(root.resolve("IBPMServer.log"));
        }
        return launch();
    }

    private TestServer launch() throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.apache.yoko.rmi.impl.PortableRemoteObjectImpl"));
        cmd.addAll(jvmProperties);
        // README's run class path (the build's classes and the runtime libraries), not the tests'
        cmd.addAll(java.util.List.of("-cp", System.getProperty("runtimeClassPath"),
                "com.belnonex.iflow.server.impl.ServerBootstrap", "conf"));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(root.toFile()).redirectErrorStream(true).redirectOutput(root.resolve("out.log").toFile());
        process = pb.start();
        Path log = root.resolve("IBPMServer.log");
        for (int i = 0; i < 180; i++) {
            if (Files.exists(log) && new String(Files.readAllBytes(log), StandardCharsets.ISO_8859_1).contains("IBPM Server started")) return this;
            if (!process.isAlive()) break;
            Thread.sleep(500);
        }
        close();
        throw new IllegalStateException("server did not start, see " + root);
    }

    /** An administrator session of the Default tenant through the client API. */
    public WFAdminSession login() throws Exception {
        Properties p = new Properties();
        try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream("iFlowClient.properties")) {
            p.load(in);
        }
        WFAdminSession s = WFObjectFactory.getWFAdminSession();
        s.initForApplication(null, p);
        s.logIn(p.getProperty("NamingProviderURL"), USER, PASSWORD);
        return s;
    }

    private void stop() throws Exception {
        if (process != null) {
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    public void close() throws Exception {
        stop();
        if (!Boolean.getBoolean("keepServerRoot")) delete(root);
    }

    /** Deletes a folder the test made, with its content. */
    public static void delete(Path folder) throws Exception {
        try (Stream<Path> s = Files.walk(folder)) {
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
