/*
 * Builds a scratch layout in a temp directory: a server root, a dms root, and a test config
 * directory whose FlowPath/ConfigFiles holds a rules jar, rule files and a calendar.
 * VerifyFlowPathConfiguration is checked on this layout before and after
 * ConfigureFlowPath.confILOG. The remaining tests cover ConfigureFlowPathUtility.changeToken on
 * nested folders and StandardUserList's reading of bin/LDAPUsers.xml.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConfigureFlowPath sets up the rule tests on a scratch server root, VerifyFlowPathConfiguration checks it. */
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
        // The calendar carries a %LOCAL_TIMEZONE% token, which configuring must replace.
        Files.writeString(cf.resolve("calendar/FSW_USA.cal"), "TimeZone=%LOCAL_TIMEZONE%\n");
        // test.conf points InitFile at the server root, with a trailing slash; ibpm.properties
        // there gives ServerRoot and dmsRoot.
        Files.writeString(conf.resolve("test.conf"), "InitFile=" + server + "/\nXPDLTokens=HOST=127.0.0.1\n");
        Files.writeString(server.resolve("ibpm.properties"), "ServerRoot=" + server + "\ndmsRoot=" + dms + "/\n");

        VerifyFlowPathConfiguration verify = new VerifyFlowPathConfiguration(conf.toString());
        // Verification returns true while something is missing and names it in errMsg; here that
        // is rulesall.jar, not yet in the server's lib/ext.
        assertTrue(verify.verifyILOGRuleConfiguration());
        assertTrue(verify.errMsg.toString().contains("rulesall.jar"));

        // The config path is passed with a trailing slash here, and without one to the verifier.
        assertTrue(new ConfigureFlowPath(conf + "/").confILOG());

        // After configuring, verification must report nothing missing; errMsg is printed if it
        // does.
        assertFalse(verify.verifyILOGRuleConfiguration(), verify.errMsg.toString());
        // Rule files end up in the dms root, and the content check shows that RuleFile2 was copied
        // there.
        assertEquals("RuleFile2", Files.readString(dms.resolve("RuleFile2.ilr")));
        // The calendar is copied to the server and its token replaced by the local time zone that
        // the utility reports.
        assertEquals("TimeZone=" + ConfigureFlowPathUtility.getLocalTimeZone() + "\n",
                     Files.readString(server.resolve("calendar/FSW_USA.cal")));
    }

    @Test
    void replacesTokensInFoldersTwoLevelsDown() throws Exception {
        // The file sits two folders below the directory passed to changeToken, so the replacement
        // has to reach that deep.
        Path deep = Files.createDirectories(dir.resolve("agents/sub/deeper"));
        Files.writeString(deep.resolve("ftp.xml"), "host=%FTP_SERVER_NAME%\n");
        ConfigureFlowPathUtility.changeToken(dir.resolve("agents").toString(), "%FTP_SERVER_NAME%", "127.0.0.1");
        assertEquals("host=127.0.0.1\n", Files.readString(deep.resolve("ftp.xml")));
    }

    @Test
    void eachMemberKeepsItsOwnAttributes() throws Exception {
        Files.createDirectories(dir.resolve("bin"));
        // Only bob has a GivenName, so a value left over from one member must not appear on
        // another.
        Files.writeString(dir.resolve("bin/LDAPUsers.xml"), "<Roles><Role><Name>Sales</Name>"
            + "<Member><uid>ann</uid><cn>ann</cn></Member>"
            + "<Member><uid>bob</uid><cn>bob</cn><GivenName>Bob</GivenName></Member></Role></Roles>");
        Properties p = new Properties();
        p.setProperty("ServerRoot", dir.toString());
        // getStnGroups reads bin/LDAPUsers.xml under ServerRoot, and index 0 is the only role in
        // it.
        GroupMembers[] members = StandardUserList.getStnGroups(p)[0].members;
        assertNull(members[0].GivenName);
        assertEquals("Bob", members[1].GivenName);
    }

    @Test
    void aRoleWithoutNameIsReportedToTheCaller() throws Exception {
        Files.createDirectories(dir.resolve("bin"));
        // A Role without a Name element must make getStnGroups throw rather than skip the role.
        Files.writeString(dir.resolve("bin/LDAPUsers.xml"), "<Roles><Role><Member><uid>ann</uid></Member></Role></Roles>");
        Properties p = new Properties();
        p.setProperty("ServerRoot", dir.toString());
        assertThrows(Exception.class, () -> StandardUserList.getStnGroups(p));
    }
}
