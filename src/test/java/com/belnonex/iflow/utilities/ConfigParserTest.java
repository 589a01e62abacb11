/*
 * Runs ConfigParser's main in a child JVM with CONFIGDIRECTORY pointing at a folder that holds
 * clientlisteners.xml, and checks what it logs. One test runs it on the bundled resource and one
 * on a copy with an added attribute. A third checks that a parser loaded without a source returns
 * no listener.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConfigParser's main reads clientlisteners.xml of the folder named by CONFIGDIRECTORY and
 * logs the server settings of the HRClientListener entry, and only of that entry; a value with
 * entities (the password) reads back whole.
 */
class ConfigParserTest {
    @TempDir
    File dir;

    @Test
    void mainReadsTheListenerOfItsSource() throws Exception {
        // The folder holding the resource becomes CONFIGDIRECTORY for the child JVM.
        File config = new File(getClass().getResource("/tools/clientlisteners/clientlisteners.xml").toURI()).getParentFile();
        String out = ToolRun.java(dir, "-DCONFIGDIRECTORY=" + config, ConfigParser.class.getName());
        // In the output each value follows a line break, and the password keeps its entities
        // escaped.
        assertTrue(out.contains("<servername>\n127.0.0.1</servername>") && out.contains("ibpm_server</userid>")
            && out.contains("<password>\np&amp;w&lt;1&gt;</password>"), out);
        // Only the HRClientListener entry is logged, so sales-host must not appear in the output.
        assertFalse(out.contains("sales-host"), out);
    }

    @Test
    void listenerWithMoreAttributesAfterItsSourceIsRead() throws Exception {
        File config = new File(getClass().getResource("/tools/clientlisteners/clientlisteners.xml").toURI()).getParentFile();
        // The temporary folder becomes CONFIGDIRECTORY, so it also needs the log4j.properties that
        // sits next to the resource.
        Files.copy(new File(config, "log4j.properties").toPath(), new File(dir, "log4j.properties").toPath());
        String listeners = new String(Files.readAllBytes(new File(config, "clientlisteners.xml").toPath()), "UTF-8");
        // Adds a description attribute after sourceid; the HRClientListener entry must still be
        // found and read.
        Files.write(new File(dir, "clientlisteners.xml").toPath(), listeners.replace("sourceid=\"HRClientListener\"",
                "sourceid=\"HRClientListener\" description=\"HR intake\"").getBytes("UTF-8"));
        String out = ToolRun.java(dir, "-DCONFIGDIRECTORY=" + dir, ConfigParser.class.getName());
        assertTrue(out.contains("<servername>\n127.0.0.1</servername>"), out);
    }

    @Test
    void parserWithoutSourceLoadsNoListener() throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.load(new File(getClass().getResource("/tools/clientlisteners/clientlisteners.xml").toURI()).getPath());
        // load was given a path but no source was set, so no listener helper exists for
        // HRClientListener.
        assertNull(parser.getClientListenerHelper("HRClientListener"));
    }
}
