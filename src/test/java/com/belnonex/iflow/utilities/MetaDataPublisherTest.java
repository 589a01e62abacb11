package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import webdavstore.WebDAVServer;

/**
 * J21: MetaDataPublisher's main, run in a folder whose ibpm.properties names a WebDAV metadata
 * repository on loopback, lists the members of that repository.
 */
class MetaDataPublisherTest {
    @TempDir
    File dir;

    @Test
    void mainListsTheRepository() throws Exception {
        File store = new File(dir, "store");
        new File(store, "BusinessProcessMetaData/IBPMServer@Default@System@Order").mkdirs();
        Files.write(new File(store, "readme.txt").toPath(), "x".getBytes());
        Tomcat dav = WebDAVServer.start(0, store);
        try {
            String settings = new String(Files.readAllBytes(Paths.get(getClass().getResource("/ibpm/conf/ibpm.properties").toURI())))
                    + "\nMetadataRepositoryURL=http://127.0.0.1:" + dav.getConnector().getLocalPort()
                    + "/\nMetadataRepositoryUserName=ibpm\nMetadataRepositoryPassword=ibpm\n";
            File conf = new File(dir, "conf");
            conf.mkdirs();
            Files.write(new File(conf, "ibpm.properties").toPath(), settings.getBytes());

            String out = ToolRun.java(conf, MetaDataPublisher.class.getName());
            assertTrue(out.contains("BusinessProcessMetaData\n") && out.contains("readme.txt\n"), out);
        } finally {
            dav.stop();
            dav.destroy();
        }
    }
}
