/*
 * Runs the script generator as a separate Java process on a temporary log folder and install
 * folder, then checks the SQL and data files it writes under the install folder's sql directory.
 * The child reuses the current JVM's java binary and class path, so it runs the same compiled
 * generator. The test passes only if the child exits with status 0 and each expected statement
 * appears in its file.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SymfoScriptGeneratorTest {

    /**
     * Decodes the whole named file under the sql folder as UTF-8; callers either trim the text or
     * search inside it, so trailing line endings do not matter.
     */
    private static String read(Path sql, String name) throws Exception {
        return new String(Files.readAllBytes(sql.resolve(name)), "UTF-8");
    }

    /** main ends the JVM, so the tool runs in its own one. */
    @Test
    void scriptsAreWritten(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("logs"));
        Files.createDirectories(dir.resolve("ibpm"));
        // Both folders are created above because the generator is handed them as existing paths;
        // the remaining arguments are plain values whose effect the assertions below check.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), SymfoScriptGenerator.class.getName(),
            dir.resolve("logs").toString(), dir.resolve("ibpm").toString(), "11.0", "100", "ibpmuser", "secret",
            "/data/ibpmdbsp", "100M", "filesystem", "IBPMDB", "linux").inheritIO().start();
        // waitFor blocks until the child exits, and inheritIO sends the child's output to the test
        // console, so a failing run shows the generator's own messages.
        assertEquals(0, p.waitFor());

        Path sql = dir.resolve("ibpm").resolve("sql");
        assertEquals("CREATE DATABASE \"IBPMDB\";", read(sql, "createIBPMDB.dat").trim());
        assertTrue(read(sql, "createIBPMUSR.dat").contains("CREATE USER ibpmuser WITH DBMS PASSWORD 'secret' FOR USER;"));
        String tables = read(sql, "createIBPMTBL.dat");
        assertTrue(tables.contains("CREATE TABLE ibpmuser.ElementLock (type DECIMAL(19) NOT NULL"));
        // case-insensitive columns get a lower case companion column
        assertTrue(tables.contains("label NCHAR VARYING(64) NOT NULL, labelLower NCHAR VARYING(64) NOT NULL"));
        assertTrue(read(sql, "createIBPMDSODSI.dat").contains("CREATE DSI ACTIVEUSERDSI DSO ACTIVEUSERDSO ALLOCATE"));
        assertEquals("\"11.0\",\"100\",200,216", read(sql, "initData_Version.dat").trim());
        assertTrue(Files.exists(sql.resolve("initIBPMDSI.sh")));
    }
}
