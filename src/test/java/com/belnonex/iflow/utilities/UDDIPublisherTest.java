/*
 * Starts a UDDI registry on a free port and registers the business Tools Inc through a uddi4j
 * proxy as jdoe. It then writes an ibpm.properties that points the tool at that registry and runs
 * UDDIPublisher on a bundled WSDL in its own JVM. The tool's log is checked for the service it
 * found and its key, and the registry is queried to confirm that no HelloService remains. The
 * registry is stopped in finally.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.business.BusinessEntity;

import uddiregistry.UDDIRegistryServer;

/**
 * UDDIPublisher &lt;wsdl&gt;, run in a folder whose ibpm.properties names a UDDI v2 registry on
 * loopback and its business, publishes the WSDL's service there and unpublishes it again: the
 * unpublish step finds the published service by its key, and afterwards no such service is left.
 */
class UDDIPublisherTest {
    @TempDir
    File dir;

    @Test
    void publishesAndUnpublishesAWsdl() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a free port number to hand to the
        // registry.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Server registry = UDDIRegistryServer.start(port);
        try {
            String juddi = "http://127.0.0.1:" + port + "/juddi/";
            UDDIProxy uddi = new UDDIProxy();
            uddi.setInquiryURL(juddi + "inquiry");
            uddi.setPublishURL(juddi + "publish");
            Vector business = new Vector();
            // An empty business key asks the registry to assign a new one when the business is
            // saved.
            business.add(new BusinessEntity("", "Tools Inc"));
            uddi.save_business(uddi.get_authToken("jdoe", "jdoe").getAuthInfoString(), business);

            // The copied settings raise DebugLevel from 1 to 2 and append the registry URLs,
            // business name and publisher credentials.
            String settings = new String(Files.readAllBytes(Paths.get(getClass().getResource("/ibpm/conf/ibpm.properties").toURI())))
                    .replace("DebugLevel=1", "DebugLevel=2") + "\nUDDIInquiryURL=" + juddi + "inquiry\nUDDIPublishURL=" + juddi + "publish"
                    + "\nUDDIBusinessName=Tools Inc\nUDDIPublisherUserName=jdoe\nUDDIPublisherPassword=jdoe\n";
            Files.write(new File(dir, "ibpm.properties").toPath(), settings.getBytes());
            String wsdl = new File(getClass().getResource("/tc/hello.wsdl").toURI()).getPath();

            String out = ToolRun.java(dir, UDDIPublisher.class.getName(), wsdl);
            String log = new String(Files.readAllBytes(new File(dir, "IBPMServer.log").toPath()));
            assertTrue(log.contains("Found service : HelloService") && log.contains("service key "), out + log);
            Vector names = new Vector();
            names.add(new Name("HelloService"));
            // Zero services named HelloService shows that the unpublish step removed what the
            // publish step added.
            assertEquals(0, uddi.find_service(null, names, null, null, null, 0).getServiceInfos().size());
        } finally {
            registry.stop();
        }
    }
}
