package com.zallador.xbridge.gui.exs.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.xbridge.gui.exs.presentation.EXUDDIInfo;

import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import uddiregistry.UDDIRegistryServer;

/**
 * J27: what the Pub, Browse and UnPub windows do, through the model they call, against the UDDI
 * registry on loopback: publish a local WSDL with its business, find the service and its
 * provider, remove the service by key.
 */
public class EXUDDIImplTest {
    @Test
    public void publishFindAndRemoveAService() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Server registry = UDDIRegistryServer.start(port);
        try {
            String query = "http://127.0.0.1:" + port + "/juddi/inquiry";
            String publish = "http://127.0.0.1:" + port + "/juddi/publish";
            String wsdl = getClass().getResource("/tc/hello.wsdl").toString();
            EXUDDIImpl.publish(false, wsdl, query, publish, "jdoe", "secret", "Acme", "Acme Corp",
                "Main St 1", "Jane", "555-0100", "jane@acme.test");

            EXUDDIImpl browse = new EXUDDIImpl();
            List services = browse.searchByService(query, "Hello%");
            assertEquals(1, services.size());
            EXUDDIInfo info = (EXUDDIInfo) services.get(0);
            assertEquals("HelloService", info.getServiceName());
            assertEquals(1, browse.searchByProvider(query, "Acme").size());

            Vector keys = new Vector();
            keys.add(info.getServiceKey());
            EXUDDIImpl.deleteService(query, publish, "jdoe", "secret", keys);
            assertEquals(0, browse.searchByService(query, "Hello%").size());
        } finally {
            registry.stop();
        }
    }
}
