package com.zallador.fresno.base.gui.tc.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import java.awt.Window;
import java.net.ServerSocket;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uisserver.UISServer;

/**
 * J28: the example tool logs in to the UIS stand-in (a wrong password is refused), opens a project,
 * saves elements through the framework's commands and sees them in its explorer, finds one, and
 * opens the properties and find dialogs.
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
            ExampleApp app = new ExampleApp();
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
            assertTrue(closeWhenShown(TCPropertiesDialog.class));
            SwingUtilities.invokeLater(() -> new TCFindDialog(app.getFrame(), true, model, model).setVisible(true));
            assertTrue(closeWhenShown(TCFindDialog.class));
        } finally {
            server.stop();
        }
    }

    /** Waits for a shown window of <code>type</code> and closes it; false if none shows. */
    private static boolean closeWhenShown(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    SwingUtilities.invokeAndWait(w::dispose);
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
