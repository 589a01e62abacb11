/*
 * Starts one Jetty server with the Axis servlet before all tests and stops it after them, and both
 * tests share its "Hello" endpoint URL. The tests call the service once with explicit parameter
 * arrays and once through its WSDL, and also check that an unknown parameter type is refused.
 */
package com.belnonex.iflow.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IFWebServiceCall calls a SOAP service of an Axis 1.4 engine served by Jetty on 127.0.0.1
 * (webservices/WEB-INF/server-config.wsdd deploys the 013 example bean's hello as service "Hello").
 */
class IFWebServiceCallTest {

    private static Server jetty;
    private static String url;

    @BeforeAll
    static void startAxis() throws Exception {
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        // No port is set, so the connector binds a free port on the loopback address.
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        // The resource base is the webservices directory on the test classpath, which is where
        // Axis finds its WEB-INF deployment.
        context.setResourceBase(IFWebServiceCallTest.class.getResource("/webservices").toString());
        context.addServlet(AxisServlet.class, "/services/*");
        jetty.setHandler(context);
        jetty.start();
        // getLocalPort only gives the bound port after start(), which is why the URL is built
        // here.
        url = "http://127.0.0.1:" + connector.getLocalPort() + "/services/Hello";
    }

    @AfterAll
    static void stopAxis() throws Exception {
        jetty.stop();
    }

    @Test
    void callsServiceByParametersAndByItsWsdl() throws Exception {
        IFWebServiceCall ws = new IFWebServiceCall();
        // Each parameter array holds an empty first entry ahead of the single real parameter: name
        // "name", type "string", value "Ann".
        assertEquals("Hello, Ann!", ws.invokeService(url, "", "hello",
                new String[] {"", "name"}, new String[] {"", "string"}, new String[] {"", "Ann"}, "string"));
        assertEquals("Hello, Bob!", ws.invokeServiceFromURL(url, url, "EjbProxyExampleBeanService", "Hello",
                "hello", new String[] {"", "Bob"}));
    }

    @Test
    void refusesUnknownParameterType() {
        // Same call as above, but the type "date" makes invokeService throw.
        assertThrows(Exception.class, () -> new IFWebServiceCall().invokeService(url, "", "hello",
                new String[] {"", "name"}, new String[] {"", "date"}, new String[] {"", "x"}, "string"));
    }
}
