package com.belnonex.iflow.utilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Test helper: runs a tool's main in a JVM of its own on README's run class path, in a given working directory (the tools
 * read and write files relative to it and some end the JVM), and makes a server root (a copy of
 * the shipped ibpm/ folder) with the workflow schema created by DbUpgrade and the seed rows.
 */
public final class ToolRun {
    /** The server root's database, as its settings name it, opened from the test JVM. */
    public static String dbUrl(File root) {
        return "jdbc:h2:" + new File(root, "db/iflow").getAbsolutePath() + ";MODE=Oracle;IGNORECASE=TRUE;AUTO_SERVER=TRUE";
    }

    /** Output (stdout and stderr) of <code>java [-Dx=y..] mainClass args</code> run in dir, then "exit N". */
    public static String java(File dir, String... javaArgs) throws Exception {
        List cmd = new ArrayList(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("runtimeClassPath")));
        cmd.addAll(Arrays.asList(javaArgs));
        File out = File.createTempFile("tool", ".out", dir);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
        int rc = p.waitFor();
        return new String(Files.readAllBytes(out.toPath())) + "exit " + rc;
    }

    /** Copies the shipped server root to dir, creates the schema in its database and seeds it. */
    public static File serverRoot(File dir) throws Exception {
        Path src = Paths.get(ToolRun.class.getResource("/ibpm/conf/ibpm.properties").toURI()).getParent().getParent();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = dir.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        new File(dir, "logs").mkdirs();
        String out = java(dir, "com.belnonex.iflow.dbadapter.impl.upgrade.DbUpgrade", "H2", "logs", "test", "1",
                "iflow", "iflow", "org.h2.Driver", "jdbc:h2:./db/iflow;MODE=Oracle;IGNORECASE=TRUE;INIT=RUNSCRIPT FROM "
                + "'classpath:/com/belnonex/iflow/dbadapter/impl/upgrade/data/h2-oracle-dictionary.sql'", "false");
        if (!out.endsWith("exit 0")) throw new IllegalStateException(out);
        try (Connection c = DriverManager.getConnection(dbUrl(dir), "iflow", "iflow")) {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:/com/belnonex/iflow/dbadapter/impl/upgrade/data/seed.sql'");
        }
        return dir;
    }
}
