package com.zallador.fresno.base.gui.tc.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.Xvfb;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.custom.TCDateAndTimeRangePanel;
import com.zallador.fresno.base.gui.tc.custom.TCDateAndTimeSelectorPanel;
import com.zallador.fresno.base.gui.tc.custom.TCDatePickerDialog;
import com.zallador.fresno.base.gui.tc.custom.TCHexadecimalField;
import com.zallador.fresno.base.gui.tc.custom.TCRightTabbedPane;
import com.zallador.fresno.base.gui.tc.editor.TCFrameworkEditor;
import com.zallador.fresno.base.gui.tc.editor.TCGeneralEditorPanel;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpPanel;
import com.zallador.fresno.base.gui.tc.editor.TCPropertiesDialog;
import com.zallador.fresno.base.gui.tc.view.TCFindDialog;
import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.util.TimeSpan;
import com.zallador.fresno.base.util.result.ReferencingResult;
import com.zallador.fresno.base.util.result.SearchSettings;
import com.zallador.fresno.base.util.result.Searcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import uisserver.UISServer;

/**
 * The example tool logs in to the UIS stand-in (a wrong password is refused), opens a project,
 * saves elements through the framework's commands and sees them in its explorer, finds one, opens
 * the properties dialog and finds one through Edit, Find as a user types, and none for an expression
 * that matches nothing; a date picked in the date picker is returned; File, Exit stops the tool.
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
            Window props = shown(TCPropertiesDialog.class);
            SwingUtilities.invokeAndWait(props::dispose);
            assertEquals("Config Properties ", ((Dialog) props).getTitle());
            // Edit, Find: a key typed into the focused expression field enables OK, and OK lists the element.
            ListModel results = find(app, "Invoices");
            assertEquals(new ElementKey("Invoices", "Sample"), ((ReferencingResult) results.getElementAt(1)).getReference());
            // a search with no hit shows its count
            results = find(app, "zzz");
            assertEquals("0 occurrence(s) found.", results.getElementAt(results.getSize() - 1));

            // clearing the tree's selection leaves no element selected
            SwingUtilities.invokeAndWait(() -> explorer.selectElement(new ElementKey("Invoices", "Sample")));
            assertEquals(new ElementKey("Invoices", "Sample"), TCApp.getToolState().getSelectedElementKey());
            SwingUtilities.invokeAndWait(() -> explorer.getTree().clearSelection());
            assertNull(TCApp.getToolState().getSelectedElementKey());

            // a date picker asked for without modality still waits for the user's choice, and returns it
            Calendar[] chosen = new Calendar[1];
            SwingUtilities.invokeLater(() -> chosen[0] = TCDatePickerDialog.showDatePicker(
                new GregorianCalendar(2020, 0, 15), app.getFrame(), "Date", false));
            TCDatePickerDialog picker = (TCDatePickerDialog) shown(TCDatePickerDialog.class);
            SwingUtilities.invokeAndWait(() -> {
                picker.setCalendar(new GregorianCalendar(2021, 5, 1));
                picker.getRootPane().getDefaultButton().doClick();
            });
            for (int i = 0; i < 100 && chosen[0] == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(new GregorianCalendar(2021, 5, 1), chosen[0]);

            SwingUtilities.invokeAndWait(() -> app.getFrame().getJMenuBar().getMenu(0).getItem(0).doClick());
            assertTrue(stopped[0]);
        } finally {
            server.stop();
        }
    }

    /** Closing a selected document tab removes it; user preferences never saved are empty, not missing. */
    @Test
    public void closeDocumentTabAndReadUnsavedPreferences() throws Exception {
        Xvfb.start();
        new ExampleApp();
        TCRightTabbedPane tabs = new TCRightTabbedPane();
        tabs.add("a.xml", new JPanel());
        tabs.add("b.xml", new JPanel());
        tabs.setSelectedIndex(0);
        tabs.removeSelectedComponent();
        assertEquals(1, tabs.getTabCount());
        assertEquals("b.xml", tabs.getTitleAt(tabs.getSelectedIndex()));

        TCGeneralEditorPanel editor = new TCGeneralEditorPanel(null) {
            public TCFrameworkEditor getEditor() {
                return null;
            }
        };
        assertNotNull(editor.getUserPreferences());
    }

    /** A time span set on a date and time selector shows in its range, and the next range edit keeps it. */
    @Test
    public void selectorShowsASetTimeSpan() throws Exception {
        Xvfb.start();
        new ExampleApp();
        TCDateAndTimeSelectorPanel selector = new TCDateAndTimeSelectorPanel(
            new TimeSpan(new GregorianCalendar(2020, 0, 1), new GregorianCalendar(2020, 1, 1)));
        Calendar start = new GregorianCalendar(2021, 2, 1);
        selector.setTimeSpan(new TimeSpan(start, new GregorianCalendar(2021, 3, 1)));
        TCDateAndTimeRangePanel range = (TCDateAndTimeRangePanel) first(selector, TCDateAndTimeRangePanel.class);
        assertEquals(start, range.getStartDateAndTime());
        range.setEndDateToNow(); // the end's Now button
        assertEquals(start, selector.getTimeSpan().getStartTime());
    }

    /** A hexadecimal field takes as many bytes as its maximum length, two digits each. */
    @Test
    public void hexadecimalFieldTakesItsMaximumBytes() throws Exception {
        Xvfb.start();
        new ExampleApp();
        TCHexadecimalField field = new TCHexadecimalField(8, 4);
        SwingUtilities.invokeAndWait(() -> {
            for (char c : "CAFEBABE".toCharArray()) {
                field.replaceSelection(String.valueOf(c)); // as a typed key does
            }
        });
        assertEquals("CAFEBABE", field.getText());
        assertEquals(4, field.getBytes().length);
    }

    /** A key's URL keeps a plus sign of its path; only %-escapes are decoded. */
    @Test
    public void keyUrlKeepsAPlusSign() {
        assertEquals("file:/tmp/a b+c.xml",
            new ElementKey("/tmp/a%20b+c.xml", "file").getUnescapedAbsoluteURLWithoutUserInfo());
    }

    /** Runs Edit, Find for the expression as a user does; returns the results list. */
    private static ListModel find(ExampleApp app, String expression) throws Exception {
        SwingUtilities.invokeLater(() -> app.getFrame().getJMenuBar().getMenu(1).getItem(0).doClick());
        TCFindDialog find = (TCFindDialog) shown(TCFindDialog.class);
        assertTrue(titles(find).containsAll(Arrays.asList("Search settings", "Search fields", "Search contexts")));
        JButton ok = ((TCOkCancelHelpPanel) ((BorderLayout) find.getContentPane().getLayout())
            .getLayoutComponent(BorderLayout.SOUTH)).getOkButton();
        for (int i = 0; i < 100 && !(find.getFocusOwner() instanceof JTextComponent); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            JTextComponent field = (JTextComponent) find.getFocusOwner();
            field.selectAll(); // the dialog keeps the last expression
            for (char c : expression.toCharArray()) {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
        assertTrue(ok.isEnabled());
        Robot robot = new Robot();
        robot.setAutoDelay(100); // a hand's pace: OK takes the focus on press, before release
        // the pointer rests on OK as the X server sees it before the click, however late the dialog is mapped
        for (int i = 0; i < 100 && ok.getMousePosition() == null; i++) {
            Point at = ok.getLocationOnScreen();
            robot.mouseMove(at.x + ok.getWidth() / 2, at.y + ok.getHeight() / 2);
        }
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 0; i < 100 && find.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertFalse(find.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        return app.getFrame().getOutputWindow().getResultsList().getModel();
    }

    /** The titles of the component's titled borders, its own and its children's. */
    private static List<String> titles(Component c) {
        List<String> titles = new ArrayList<>();
        if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder) {
            titles.add(((TitledBorder) ((JComponent) c).getBorder()).getTitle());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                titles.addAll(titles(child));
            }
        }
        return titles;
    }

    /** The first of the component's children, at any depth, of <code>type</code>; null if none. */
    private static Component first(Container c, Class type) {
        for (Component child : c.getComponents()) {
            Component found = type.isInstance(child) ? child : child instanceof Container ? first((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a shown window of <code>type</code>; null if none shows. */
    private static Window shown(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
