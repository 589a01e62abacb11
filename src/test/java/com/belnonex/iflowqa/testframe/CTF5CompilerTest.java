package com.belnonex.iflowqa.testframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J35: CTF5Compiler turns a directory of CTF5 test XML files into TestSet sources. */
class CTF5CompilerTest {

    @TempDir
    Path dir;

    @Test
    void writesOneTestSetPerXmlFile() throws Exception {
        Path in = Files.createDirectory(dir.resolve("in"));
        Path out = Files.createDirectory(dir.resolve("out"));
        Files.writeString(in.resolve("Smoke.xml"),
            "<project><suite name='login'><taskdef name='basic'>"
            + "<test run='com.example.qa.LoginTest.testLogin'>"
            + "<param name='server' value='${servername}Flow'/><param name='note' value='caf&#233; \"x\"'/></test>"
            + "<test run='com.example.qa.LoginTest.testLogout'/>"
            + "</taskdef></suite></project>");
        Files.writeString(in.resolve("notes.txt"), "not a test");

        CTF5Compiler.main(new String[] {in.toString(), out.toString()});

        Path gen = out.resolve("com/belnonex/cttests/SmokeSet.java");
        String src = Files.readString(gen);
        assertEquals(1, Files.list(gen.getParent()).count());
        assertTrue(src.contains("public class SmokeSet implements TestSet"));
        assertTrue(src.contains("TestEnvironment.setTestParam(\"server\",tr.getRequiredProperty(\"servername\")+\"Flow\");"));
        assertTrue(src.contains("TestEnvironment.setTestParam(\"note\",\"caf\\u00E9 \\\"x\\\"\");"));
        // one instance per test class, reused by the second test
        assertEquals(1, src.split("new LoginTest\\(").length - 1);
        assertTrue(src.indexOf("iLoginTest.testLogin();") < src.indexOf("iLoginTest.testLogout();"));
    }
}
