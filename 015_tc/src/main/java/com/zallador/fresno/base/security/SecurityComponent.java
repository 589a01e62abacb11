package com.zallador.fresno.base.security;

import java.net.InetAddress;

/**
 * Sets up the client side of the remote calls.
 */
public class SecurityComponent {
    private SecurityComponent() {
    }

    /**
     * Keeps the objects this client exports for server callbacks (such as its shutdown listener)
     * on the loopback address, unless the <code>java.rmi.server.hostname</code> property names
     * another address.
     * @throws SecurityException when the property cannot be set
     */
    public static void setup() throws SecurityException {
        try {
            if (System.getProperty("java.rmi.server.hostname") == null) {
                System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
            }
        } catch (java.lang.SecurityException e) {
            throw new SecurityException(e.getMessage());
        }
    }
}
