/*
 * Runs CreateJSTextServer's main on the JSCmds class below and checks the JavaScript it writes.
 * Each public method becomes a global wrapper function that calls the same method on __JSCmdsObj,
 * and the process and activity ids go ahead of the script's own argument.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateJSTextServerTest {

    @Test
    void wrapperFunctionsPassProcessAndActivity(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("JSCmds.js");
        // The first argument names the class to wrap and the second the output file in the
        // temporary folder.
        CreateJSTextServer.main(new String[] {JSCmds.class.getName(), out.toString()});
        String js = new String(Files.readAllBytes(out), "UTF-8");
        // init has no procId parameter, so its expected wrapper forwards param1 alone, with no try
        // block.
        assertTrue(js.contains("function init(param1)\n{\n     var result = __JSCmdsObj.init(param1);"), js);
        assertTrue(js.contains("function getValue(param1)\n{\n     try{\n         var result = __JSCmdsObj.getValue(procId, param1);"), js);
        assertTrue(js.contains("function setActivityAssignees(param1)"), js);
        assertTrue(js.contains("__JSCmdsObj.setActivityAssignees(procId, activityId, param1);"), js);
        assertTrue(js.contains("Packages.com.belnonex.iflow.common.DebugLog.ERR"), js);
    }
}

/** Script commands of the kind the server loads (procId, and activityId for the assignee methods, come first). */
class JSCmds {
    public void init(String config) {
    }

    public String getValue(long procId, String name) {
        return name;
    }

    public void setActivityAssignees(long procId, long activityId, String users) {
    }
}
