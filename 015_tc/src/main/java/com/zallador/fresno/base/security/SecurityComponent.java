package com.zallador.fresno.base.security;

import java.net.InetAddress;

/**
 * Sets up the client side of the secured remote calls.
 */
public class SecurityComponent {
    private SecurityComponent() {
    }

    /**
     * Makes the objects this client exports for server callbacks reachable on the local host
     * address, unless <code>java.rmi.server.hostname</code> names another.
     * @throws SecurityException when the local host cannot be resolved
     */
    public static void setup() throws SecurityException {
        if (System.getProperty("java.rmi.server.hostname") == null) {
            try {
                System.setProperty("java.rmi.server.hostname", InetAddress.getLocalHost().getHostAddress());
            } catch (java.net.UnknownHostException e) {
                throw new SecurityException(e.getMessage());
            }
        }
    }
}
