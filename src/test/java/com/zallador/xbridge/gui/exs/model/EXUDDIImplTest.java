/*
 * Exercises publishing, searching and removing a UDDI service through EXUDDIImpl against a
 * registry server on a free loopback port. It then checks the error text that the publish and
 * browser panels show when no registry is listening. Both tests pick a port by binding port 0 and
 * closing the socket. The first starts the registry on that port and stops it in finally; the
 * second leaves the port closed, so connections are refused. errorShownBy and button drive the
 * panels as a user would, posting work to the event thread and polling for the dialog it opens.
 */
package com.zallador.xbridge.gui.exs.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.fresno.base.gui.tc.Xvfb;
import com.zallador.xbridge.gui.exc.editor.EXUDDIBrowserPanel;
import com.zallador.xbridge.gui.exc.editor.EXUDDIPublishPanel;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import uddiregistry.UDDIRegistryServer;

/**
 * What the Pub, Browse and UnPub windows do, through the model they call, against the UDDI
 * registry on loopback: publish a local WSDL with its business, find the service and its
 * provider, remove the service by key; with no registry, the panels of the Pub and Browse windows
 * say why publishing and searching failed.
 */
public class EXUDDIImplTest {
    @Test
    public void publishFindAndRemoveAService() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port; the socket closes at the end of the try,
        // so the registry can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Server registry = UDDIRegistryServer.start(port);
        try {
            // The inquiry and publish endpoints share host and port and differ only in path.
            String query = "http://127.0.0.1:" + port + "/juddi/inquiry";
            String publish = "http://127.0.0.1:" + port + "/juddi/publish";
            // The WSDL comes from the test classpath and is passed as a URL string.
            String wsdl = getClass().getResource("/tc/hello.wsdl").toString();
            // Publishing takes both endpoint URLs, the credentials, and the business name,
            // description, address and contact details; the later search by provider finds the
            // business by that name.
            EXUDDIImpl.publish(false, wsdl, query, publish, "jdoe", "secret", "Acme", "Acme Corp",
                "Main St 1", "Jane", "555-0100", "jane@acme.test");

            EXUDDIImpl browse = new EXUDDIImpl();
            // The pattern must match exactly one service, the HelloService just published.
            List services = browse.searchByService(query, "Hello%");
            assertEquals(1, services.size());
            EXUDDIInfo info = (EXUDDIInfo) services.get(0);
            assertEquals("HelloService", info.getServiceName());
            assertEquals(1, browse.searchByProvider(query, "Acme").size());

            // deleteService takes its service keys in a Vector; this one holds only the key just
            // found.
            Vector keys = new Vector();
            keys.add(info.getServiceKey());
            EXUDDIImpl.deleteService(query, publish, "jdoe", "secret", keys);
            // After the deletion, the same search returns nothing.
            assertEquals(0, browse.searchByService(query, "Hello%").size());
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server holding the
            // port.
            registry.stop();
        }
    }

    @Test
    public void failedPublishAndSearchShowTheirCause() throws Exception {
        // The panels report failures in dialogs, so a display is needed.
        Xvfb.start();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Nothing listens on this port, so every request to it is refused.
        List query = Collections.singletonList("http://127.0.0.1:" + port + "/juddi/inquiry");
        EXUDDIPublishPanel pub = new EXUDDIPublishPanel(getClass().getResource("/tc/hello.wsdl").toString(), null, null);
        pub.setUDDIQueryServerList(query);
        pub.setUDDIPublishServerList(Collections.singletonList("http://127.0.0.1:" + port + "/juddi/publish"));
        // The dialog text must start with the panel's prefix and end with the refused connection's
        // message.
        assertTrue(errorShownBy(() -> pub.publish()).matches("Publishing failed: .*Connection refused"));

        EXUDDIBrowserPanel browse = new EXUDDIBrowserPanel(null);
        browse.setUDDIQueryServerList(query);
        browse.setServiceSearchList(Collections.singletonList("Hello%"));
        // Clicking the panel's Search button runs the search over the configured server and
        // service lists.
        assertTrue(errorShownBy(() -> button(browse, "Search").doClick()).matches("The search failed: .*Connection refused"));
    }

    /** Runs <code>r</code> on the event thread and returns the text of the error dialog it shows. */
    private static String errorShownBy(Runnable r) throws Exception {
        // invokeLater rather than invokeAndWait: the call would not return while a modal dialog is
        // open, so the test thread polls for the window instead.
        SwingUtilities.invokeLater(r);
        // Polls up to 100 times, 100 ms apart, so about 10 seconds.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // The first showing JDialog is expected to hold a JOptionPane as its first
                    // content component, with a JTextArea as its message.
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // Disposing on the event thread closes the dialog, so the panel's call can
                    // return.
                    SwingUtilities.invokeAndWait(w::dispose);
                    return ((JTextArea) pane.getMessage()).getText();
                }
            }
            Thread.sleep(100);
        }
        // Null when no dialog shows within the polling window.
        return null;
    }

    /** The first button labelled <code>text</code> in <code>c</code>, depth first. */
    private static AbstractButton button(Container c, String text) {
        // Children are checked in order, and each non-matching container is searched fully before
        // its next sibling.
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            AbstractButton b = child instanceof Container ? button((Container) child, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
