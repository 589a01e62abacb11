/*
 * Starts a test server and looks up the example bean's home through the OpenEJB remote context on
 * port 4201. It then narrows the home with the Yoko implementation set by prepare and checks the
 * greeting hello returns.
 */
package com.belnonex.iflow.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.jupiter.api.Test;

/** The example session bean, deployed with the server's beans; a client looks it up on 127.0.0.1 and calls hello. */
class EjbProxyExampleTest {

    @Test
    void clientCallsHello() throws Exception {
        // try-with-resources stops the server and deletes its root even when the lookup or the
        // call fails.
        try (TestServer server = TestServer.prepare().start()) {
            Properties env = new Properties();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
            env.put(Context.PROVIDER_URL, "ejbd://127.0.0.1:4201");
            EjbProxyExampleHome home = (EjbProxyExampleHome) PortableRemoteObject.narrow(
                    new InitialContext(env).lookup("iflow.EjbProxyExample"), EjbProxyExampleHome.class);
            assertEquals("Hello, Ann!", home.create().hello("Ann"));
        }
    }
}
