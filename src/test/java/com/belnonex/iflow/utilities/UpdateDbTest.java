/*
 * Builds a server root with ToolRun and inserts one process instance whose attachments column
 * holds a ProcessInstancePD in byte form. It then runs UpdateDb in that root and checks the tool's
 * printed output, the converted column and UpdateDbLog.log.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * UpdateDb, run in a server root (bundle iflowdbupdate names the root's database), turns the
 * Java-serialized process instance data (ProcessInstance.attachments) into XML. Its UDA step reads
 * ProcessDataSet.value, a column of schemas before 201, and stops at that query.
 */
class UpdateDbTest {
    @TempDir
    File dir;

    @Test
    void convertsSerializedInstanceDataToXml() throws Exception {
        File root = ToolRun.serverRoot(dir);
        try (Connection c = DriverManager.getConnection(ToolRun.dbUrl(root), "iflow", "iflow")) {
            // The instance gets id 1, which is the id the tool's output line is expected to name.
            PreparedStatement ps = c.prepareStatement("INSERT INTO ProcessInstance (processInstanceId,"
                    + " processDefinitionId, parentId, state, priority, createdTime, label, applicationContainerId,"
                    + " dueDateExpireTime, attachments) VALUES (1, 1, -1, 1, 0, CURRENT_TIMESTAMP, 'p', 3,"
                    + " CURRENT_TIMESTAMP, ?)");
            // convertToByteArray supplies the serialized form that the tool must find and rewrite.
            ps.setBytes(1, ProcessInstancePD.convertToByteArray(new ProcessInstancePD()));
            ps.executeUpdate();
        }

        String out = ToolRun.java(root, UpdateDb.class.getName());
        assertTrue(out.contains("Updated PIPD(attachment) for ProcessInstanceId = 1"), out);
        // The attachment update is expected to succeed even though the UDA step fails in the same
        // run.
        assertTrue(out.contains("Failed to update uda"), out);
        try (Connection c = DriverManager.getConnection(ToolRun.dbUrl(root), "iflow", "iflow")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT attachments FROM ProcessInstance");
            rs.next();
            // Decoded as UTF-8, the stored bytes must now hold a ProcessInstancePD element,
            // showing that XML replaced the serialized form.
            assertTrue(new String(rs.getBytes(1), "UTF-8").contains("<ProcessInstancePD>"));
        }
        assertTrue(new String(Files.readAllBytes(new File(root, "UpdateDbLog.log").toPath())).contains("Verify result: true"));
    }
}
