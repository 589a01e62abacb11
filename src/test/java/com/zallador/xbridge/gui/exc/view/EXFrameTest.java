package com.zallador.xbridge.gui.exc.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.fresno.base.gui.tc.Xvfb;
import com.zallador.xbridge.gui.exc.EXApp;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The design tool's main window opens from its start with its docked views: navigator,
 * properties and output shown, the tool views hidden, the View menu in step with them; View, Output
 * Window hides the output; File, Exit stops the tool.
 */
public class EXFrameTest {
    @Test
    public void mainWindowOpensWithItsDockedViews() throws Exception {
        Xvfb.start();
        System.setProperty(EXFrame.PROPERTIES_XML_FILE_PROP, System.getProperty("java.io.tmpdir") + "/exframe-test.xml");
        final EXFrame[] frame = new EXFrame[1];
        final boolean[] stopped = new boolean[1];
        // stop() ends the JVM with System.exit(0); here it only records that Exit reached it.
        SwingUtilities.invokeAndWait(() -> frame[0] = new EXApp() {
            public void stop() {
                stopped[0] = true;
            }
        }.open());
        try {
            assertTrue(frame[0].isShowing());
            assertTrue(frame[0].isSelectedNavigator() && frame[0].isSelectedPropertyEditor() && frame[0].isSelectedOutputWindow());
            assertTrue(SwingUtilities.getWindowAncestor(frame[0].getEXExplorer()) == frame[0]);
            assertTrue(frame[0].getBreakpoints().isHidden());
            assertTrue(frame[0].getUDDISearchFrame().isHidden());
            SwingUtilities.invokeAndWait(() -> frame[0].toggleNavigator());
            assertTrue(SwingUtilities.getWindowAncestor(frame[0].getEXExplorer()) == null);
            // Clicked later, then waited for: an action that opens a modal message would not block the test.
            SwingUtilities.invokeLater(() -> ((AbstractButton) frame[0].getAbstractActionByKey("View.OutputWindow").getValue("AbstractButton")).doClick());
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(SwingUtilities.getWindowAncestor(frame[0].getOutputWindow()) == null);
            SwingUtilities.invokeAndWait(() -> frame[0].getJMenuBar().getMenu(0).getItem(0).doClick());
            assertTrue(stopped[0]);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
