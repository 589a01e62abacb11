package com.belnonex.iflowqa.testframe.configureflowpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J35: ConfigureFlowPath sets up the rule tests on a scratch server root, VerifyFlowPathConfiguration checks it. */
class ConfigureFlowPathTest {

    @TempDir
    Path dir;

    @Test
    void configuresTheRuleTestsThatVerifyReportsMissing() throws Exception {
        Path server = dir.resolve("server");
        Path dms = dir.resolve("dms");
        Files.createDirectories(server.resolve("lib/ext"));
        Files.createDirectories(server.resolve("calendar"));
        Files.createDirectories(dms);
        Path conf = dir.resolve("test");
        Path cf = conf.resolve("FlowPath/ConfigFiles");
        Files.createDirectories(cf.resolve("lib/ext"));
        Files.createDirectories(cf.resolve("attachments"));
        Files.createDirectories(cf.resolve("calendar"));
        Files.writeString(cf.resolve("lib/ext/rulesall.jar"), "jar");
        for (String f : new String[] {"ErrorRuleFile", "iFlowRules", "RuleFile", "RuleFile1", "RuleFile2"})
            Files.writeString(cf.resolve("attachments/" + f + ".ilr"), f);
        Files.writeString(cf.resolve("calendar/FSW_USA.cal"), "TimeZone=%LOCAL_TIMEZONE%\n");
        Files.writeString(conf.resolve("test.conf"), "InitFile=" + server + "/\nXPDLTokens=HOST=127.0.0.1\n");
        Files.writeString(server.resolve("ibpm.properties"), "ServerRoot=" + server + "\ndmsRoot=" + dms + "/\n");

        VerifyFlowPathConfiguration verify = new VerifyFlowPathConfiguration(conf.toString());
        assertTrue(verify.verifyILOGRuleConfiguration());
        assertTrue(verify.errMsg.toString().contains("rulesall.jar"));

        assertTrue(new ConfigureFlowPath(conf + "/").confILOG());

        assertFalse(verify.verifyILOGRuleConfiguration(), verify.errMsg.toString());
        assertEquals("RuleFile2", Files.readString(dms.resolve("RuleFile2.ilr")));
        assertEquals("TimeZone=" + ConfigureFlowPathUtility.getLocalTimeZone() + "\n",
                     Files.readString(server.resolve("calendar/FSW_USA.cal")));
    }
}
