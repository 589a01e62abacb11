package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DbValidator ORACLE &lt;property file&gt;, run from a server's conf folder, reads the schema id
 * of the database and writes its verdict to ../logs/DBValidator.log: it accepts schema id 100 and
 * refuses any other (23071), such as the 201 that this release's DbUpgrade writes.
 */
class DbValidatorTest {
    @TempDir
    File dir;

    @Test
    void acceptsSchema100AndRefusesOthers() throws Exception {
        File root = ToolRun.serverRoot(dir);
        File conf = new File(root, "conf");
        Files.write(new File(conf, "validator.properties").toPath(), ("DBADriver=org.h2.Driver\nDBADriverUrl="
                + ToolRun.dbUrl(root) + "\nDBALoginName=iflow\nDBALoginPassword=iflow\n").getBytes());
        Path log = new File(root, "logs/DBValidator.log").toPath();

        ToolRun.java(conf, DbValidator.class.getName(), "ORACLE", "validator.properties");
        String out = new String(Files.readAllBytes(log));
        assertTrue(out.contains("schema id is 201") && out.contains("DB Validation fails!"), out);

        try (Connection c = DriverManager.getConnection(ToolRun.dbUrl(root), "iflow", "iflow")) {
            c.createStatement().executeUpdate("UPDATE Version SET schemaId = 100");
        }
        Files.delete(log);
        ToolRun.java(conf, DbValidator.class.getName(), "ORACLE", "validator.properties");
        assertTrue(new String(Files.readAllBytes(log)).contains("DB Validation succeeds!"));
    }
}
