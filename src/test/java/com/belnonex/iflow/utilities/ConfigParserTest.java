package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J18: ConfigParser's main reads clientlisteners.xml of the folder named by CONFIGDIRECTORY and
 * logs the server settings of the HRClientListener entry, and only of that entry; a value with
 * entities (the password) reads back whole.
 */
class ConfigParserTest {
    @TempDir
    File dir;

    @Test
    void mainReadsTheListenerOfItsSource() throws Exception {
        File config = new File(getClass().getResource("/tools/clientlisteners/clientlisteners.xml").toURI()).getParentFile();
        String out = ToolRun.java(dir, "-DCONFIGDIRECTORY=" + config, ConfigParser.class.getName());
        assertTrue(out.contains("<servername>\n127.0.0.1</servername>") && out.contains("ibpm_server</userid>")
            && out.contains("<password>\np&amp;w&lt;1&gt;</password>"), out);
        assertFalse(out.contains("sales-host"), out);
    }
}
