package com.zallador.fresno.base.gui.tc.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.Xvfb;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.editor.TCPropertiesDialog;
import com.zallador.fresno.base.gui.tc.view.TCFindDialog;
import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.util.result.SearchSettings;
import com.zallador.fresno.base.util.result.Searcher;

import java.awt.Dialog;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uisserver.UISServer;

/**
 * J28: the example tool logs in to the UIS stand-in (a wrong password is refused), opens a project,
 * saves elements through the framework's commands and sees them in its explorer, finds one, and
 * opens the properties and find dialogs; File, Exit stops the tool.
 */
public class ExampleAppTest {
    @Test
    public void logInShowElementsFindAndOpenDialogs() throws Exception {
        Xvfb.start();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        UISServer server = UISServer.start(port, Collections.singletonMap("Administrator", "admin"), new String[] { "Sample" });
        try {
            final boolean[] stopped = new boolean[1];
            // stop() ends the JVM with System.exit(0); here it only records that Exit reached it.
            ExampleApp app = new ExampleApp() {
                public void stop() {
                    stopped[0] = true;
                }
            };
            String url = "rmi://127.0.0.1:" + port + "/UISGateKeeper";
            TCException refused = assertThrows(TCException.class,
                () -> TCCommandFactory.createLoginCommand(app, url, "Administrator", "wrong").execute());
            assertTrue(refused.getRootCause() instanceof UISPermissionException);
            TCCommandFactory.createLoginCommand(app, url, "Administrator", "admin").execute();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    app.open("Sample");
                    for (String name : new String[] { "Order Handling", "Invoices" }) {
                        Config c = new Config(new ElementKey(name, "Sample"), name);
                        TCCommandFactory.createSetConfigCommand(TCApp.getProject(), c).execute();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            ExampleApp.Explorer explorer = (ExampleApp.Explorer) app.getFrame().getExplorer();
            assertEquals(2, explorer.getTree().getModel().getChildCount(explorer.getTree().getModel().getRoot()));

            ExampleApp.Presentation model = (ExampleApp.Presentation) TCApp.getAppModel().getPresentationModel();
            assertEquals(1, model.search(new Searcher("ord*", new SearchSettings(false, false, true)),
                model.getSearchContextIDs(), model.getSearchFieldIDs()).getResultCount());

            SwingUtilities.invokeAndWait(() -> explorer.selectElement(new ElementKey("Invoices", "Sample")));
            SwingUtilities.invokeLater(() -> new ExampleApp.PropertiesAction().actionPerformed(null));
            assertEquals("Config Properties ", ((Dialog) closeWhenShown(TCPropertiesDialog.class)).getTitle());
            SwingUtilities.invokeLater(() -> new TCFindDialog(app.getFrame(), true, model, model).setVisible(true));
            assertNotNull(closeWhenShown(TCFindDialog.class));

            SwingUtilities.invokeAndWait(() -> app.getFrame().getJMenuBar().getMenu(0).getItem(0).doClick());
            assertTrue(stopped[0]);
        } finally {
            server.stop();
        }
    }

    /** Waits for a shown window of <code>type</code> and closes it; null if none shows. */
    private static Window closeWhenShown(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    SwingUtilities.invokeAndWait(w::dispose);
                    return w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
