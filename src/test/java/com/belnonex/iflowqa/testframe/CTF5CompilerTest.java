/*
 * Writes a CTF5 suite XML into a temp directory and runs CTF5Compiler.main on it. It then compiles
 * the one generated source with the system javac against the test classpath, and runs TestDriver
 * on the compiled set in a child JVM against a started TestServer. The nested Login class is the
 * test class the XML names. Its two methods share one session, so logOut depends on logIn having
 * run first on the same instance.
 */
package com.belnonex.iflowqa.testframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.test.TestServer;
import com.belnonex.iflow.test.framework.TestEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CTF5Compiler turns a directory of CTF5 test XML files into TestSet sources; the set compiles
 * and runs in TestDriver against the running server.
 */
public class CTF5CompilerTest {

    @TempDir
    Path dir;

    /** A CTF5 test class as the test XML names it: its methods read their parameters from TestEnvironment. */
    public static class Login {
        private final TestRecorder tr;
        /**
         * Set by logIn and used by logOut; logOut on an instance whose logIn never ran has no
         * session.
         */
        private WFSession session;

        public Login(String name, TestRecorder tr) {
            this.tr = tr;
        }

        public void logIn() throws Exception {
            session = WFObjectFactory.getWFSession();
            session.initForApplication(null, tr.getProps());
            session.logIn(TestEnvironment.getTestParam("server"), tr.getRequiredProperty("username"), tr.getRequiredProperty("password"));
            // The note parameter is echoed into the PASSED line, so the test can see how the XML
            // value reached the generated code.
            tr.markPassed("logIn " + TestEnvironment.getTestParam("note"));
        }

        public void logOut() throws Exception {
            session.logOut();
            tr.markPassed("logOut");
        }
    }

    @Test
    void generatedSetCompilesAndRunsInTestDriver() throws Exception {
        Path in = Files.createDirectory(dir.resolve("in"));
        Path out = Files.createDirectory(dir.resolve("out"));
        // The note value holds a character entity and double quotes inside a single-quoted
        // attribute, so the generated Java source must carry é and the quotes unchanged.
        Files.writeString(in.resolve("Smoke.xml"),
            "<project><suite name='login'><taskdef name='basic'>"
            + "<test run='com.belnonex.iflowqa.testframe.CTF5CompilerTest.Login.logIn'>"
            + "<param name='server' value='${servername}Flow'/><param name='note' value='caf&#233; \"x\"'/></test>"
            + "<test run='com.belnonex.iflowqa.testframe.CTF5CompilerTest.Login.logOut'/>"
            + "</taskdef></suite></project>");
        // A non-XML file sits in the input directory, and the count check below requires that only
        // one source is generated.
        Files.writeString(in.resolve("notes.txt"), "not a test");

        CTF5Compiler.main(new String[] {in.toString(), out.toString()});

        // The generated source is named after Smoke.xml with "Set" appended.
        Path gen = out.resolve("com/belnonex/cttests/SmokeSet.java");
        assertEquals(1, Files.list(gen.getParent()).count());
        String cp = System.getProperty("java.class.path");
        // javac returns 0 on success; -d writes the classes into out, which the child JVM puts
        // first on its classpath.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", out.toString(), gen.toString()));

        // The child JVM runs in dir, so the test.conf it reads has to be copied there.
        Files.copy(Paths.get(getClass().getResource("/qa/test.conf").toURI()), dir.resolve("test.conf"));
        try (TestServer server = TestServer.prepare().start()) {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.apache.yoko.rmi.impl.PortableRemoteObjectImpl",
                    "-cp", out + java.io.File.pathSeparator + cp, TestDriver.class.getName(), "com.belnonex.iflowqa.cttests.SmokeSet")
                .directory(dir.toFile()).redirectErrorStream(true).start();
            // All output is read before waitFor, so the child cannot block on a full output pipe.
            String log = new String(p.getInputStream().readAllBytes(), "UTF-8");
            assertEquals(0, p.waitFor(), log);
            assertTrue(log.contains("PASSED: logIn caf\u00e9 \"x\""), log);
            // (?s) lets .* cross line breaks, so logOut must pass and the summary must follow it
            // somewhere later in the log.
            assertTrue(log.matches("(?s).*PASSED: logOut.*Summary: 2 passed, 0 failed, 0 fatal errors.*"), log);
        }
    }
}
