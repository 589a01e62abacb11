package com.zallador.fresno.base.gui.tc.view;

import com.jidesoft.docking.DefaultDockableHolder;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.action.TCAbstractAction;
import com.zallador.fresno.base.gui.tc.action.TCAbstractActionWrapper;
import com.zallador.fresno.base.gui.tc.action.TCActionConstants;
import com.zallador.fresno.base.gui.tc.action.TCDefaultAction;
import com.zallador.fresno.base.gui.tc.action.TCExitAction;
import com.zallador.fresno.base.gui.tc.custom.TCButtonStatusNotifier;
import com.zallador.fresno.base.gui.tc.custom.TCCascadingMenu;
import com.zallador.fresno.base.gui.tc.custom.TCDecoratedImageIcon;
import com.zallador.fresno.base.gui.tc.custom.TCPositioningMenu;
import com.zallador.fresno.base.gui.tc.custom.TCRightTabbedPane;
import com.zallador.fresno.base.gui.tc.custom.TCStatusBar;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * The base class from which applications using this framework are built.
 * Depending on the resources, a menu bar, a tool bar, an output window and a
 * status bar are created.  Subclasses wishing to add widgets to the TCFrame
 * should do so by placing them in the contentPane of the frame.
 * <p>
 * <b>TCFrame calls <code>initializeState()</code> in its Constructor before
 * the frame is built.</b>
 * <p>
 * Looking at a sample MenuBar will help you understand
 * how to create your own MenuBar.  A menubar resembles the following:
 * <p>
 * <pre>
 * MenuBar.properties
 * MenuBar=File View Help
 *
 * # File Menu
 * File=File.New - File.Open - File.Save - File.SaveAs - File.SaveAll - File.Close - - File.Print - File.PrinterSetup - - \
 *   Edit.Undo File.Redo - Edit.Cut - Edit.Copy - Edit.Paste - Edit.Delete - Edit.SelectAll - MenuBar.Edit.Menu - - \
 *   File.Workspace.Menu - - File.Exit
 * File.Label=&amp;File
 *
 * File.New.ActionKey=File.Shared.New
 * File.New.Label=&amp;New
 * File.New.Description=Creates a new item of the same kind as the active file.
 *
 * File.Open.ActionKey=File.Shared.Open
 * File.Open.Label=&amp;Open...
 * File.Open.Description=Open a file in the current project.
 *
 * # Help Menu
 * Help=Help.ContentsAndIndex Help.About
 * Help.Label=&amp;Help
 *
 * #  View Menu
 * View=View.ToolBar View.OutputWindow
 * View.Label=&amp;View
 *
 * View.ToolBar.Label=Tool&amp;Bar
 * View.ToolBar.MenuType=CheckBox
 * View.ToolBar.MenuItemSelected=true
 *
 * View.OutputWindow.Label=O&amp;utput Window
 * View.OutputWindow.MenuItemSelected=true
 * </pre>
 * <p>
 * The menubar is automatically created by reading in the corresponding resource
 * file defined at start-up (via a ResourceManager object) and parsing them into
 * actual Swing components whose actions are kept in a Hashtable of this frame.
 * If for some reason the MenuBar must be customized beyond what the provided
 * properties files allow, the developer typically creates the MenuBar, modifies
 * the JMenuBar component and then calls <code>super.setJMenuBar(menuBar)</code>.
 * <p>
 * The ToolBar is defined by the <code>ToolBar</code> resource in the same way.
 * <pre>
 * # General Layout
 * ToolBar=New - Open - Save
 *
 * ###############
 * # File Commands
 * New.ActionKey=File.Shared.New
 * Open.ActionKey=File.Shared.Open
 * Save.ActionKey=File.Shared.Save
 * </pre>
 */
public abstract class TCFrame extends DefaultDockableHolder
        implements TCResourceBundleConstants, TCActionConstants {

    /**
     * Maps action keys to TCAbstractActions, filled lazily by getAbstractActionByKey.
     */
    private Hashtable _tcActionCommands;
    /**
     * Maps menu keys to the menus built from the resources.
     */
    private Hashtable _menusTable;

    private TCStatusBar _statusBar;

    private TCTool _tool;

    private JPanel _bottomPanel;

    private JToolBar _toolBar;

    protected TCOutputWindow _outputWindow;

    protected TCState _state;
    protected TCResourceManager _resourceManager;

    protected TCExplorer _explorer;

    protected TCRightTabbedPane _rightTabPane;
    protected JDesktopPane _rightDesktopPane;

    /**
     * One shared, non-final border instance for all users.
     */
    public static Border BORDER_RAISED_LOWERED_BEVEL = BorderFactory
            .createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                    BorderFactory.createLoweredBevelBorder());

    /**
     * Selects the ".AltLabel1" resources.
     */
    private static final int ALT_LABEL_1 = 1;

    /**
     * Returns the RightTabbedPane.
     *
     * @return RightTabbedPane
     */
    public TCRightTabbedPane getRightTabPane() {
        return _rightTabPane;
    }

    /**
     * Returns the RightDesktopPane.
     *
     * @return RightDesktopPane
     */
    public JDesktopPane getRightDesktopPane() {
        return _rightDesktopPane;
    }

    /**
     * Returns the ToolBar
     *
     * @return JToolBar
     */
    public JToolBar getToolBar() {
        return _toolBar;
    }

    /**
     * Creates a frame with a <code>ResourceManager</code>
     *
     * @param resourceManager the resource manager used to configure this frame
     */
    public TCFrame(TCResourceManager resourceManager) {
        this(resourceManager, null);
    }

    /**
     * Creates a frame with a <code>ResourceManager</code> and a tool
     *
     * @param resourceManager the resource manager used to configure this frame
     * @param tool            the tool associated with this frame
     */
    public TCFrame(TCResourceManager resourceManager, TCTool tool) {
        // Do not allow a null ResourceManager.
        if (resourceManager == null) {
            throw new IllegalArgumentException(
                    "ResourceManager must not be null.");
        }
        _resourceManager = resourceManager;

        // All resource lookups during construction run with tracing off. The caller's setting is
        // restored at the end. It is not restored if construction throws, because there is no
        // finally.
        boolean originalTracingState = _resourceManager.isTracingEnabled();
        _resourceManager.setTracingEnabled(false);

        // A null tool falls back to the application singleton.
        if (tool == null) {
            _tool = TCApp.getApp();
        } else {
            _tool = tool;
        }

        // Order matters here. The tables must exist before initializeState, and the state must
        // exist before initFrame, because building actions resolves state masks and initFrame
        // hands the action table to the state. A subclass override of initializeState runs before
        // the subclass's own field initializers and constructor body.
        if (resourceManager != null) {
            // Hashtable of TCAbstractActions
            _tcActionCommands = new Hashtable();

            // Table of default JMenus
            _menusTable = new Hashtable();

            // Initialize the TCState of the Tool
            initializeState();

            // Initialize the frame
            initFrame();

            // Add required listeners.
            addListeners();
        }

        _resourceManager.setTracingEnabled(originalTracingState);

    }

    /**
     * Changes the cursor.
     *
     * @param cursor - the new cursor
     */
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
    }

    /**
     * Currently does nothing.
     */
    public void resetCursor() {
    }



    /**
     * The frame initialization code is kept here.
     */
    private void initFrame() {

        // Set the title of the frame
        String title = _resourceManager.getString("Application.Name");
        if (isResourceMissing(title)) {
            title = "Untitled";
        }
        setTitle(title);

        ImageIcon icon = _resourceManager.getImageIcon("Main.Icon");
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        // Determine whether a menu bar should be created
        String createMenuBarString = _resourceManager
                .getString("MenuBar.Create");
        boolean createMenuBar = true;
        if (!isResourceMissing(createMenuBarString)) {
            // Boolean.valueOf treats anything other than "true", ignoring case, as false. Only a
            // missing resource keeps the default of true.
            createMenuBar = Boolean.valueOf(createMenuBarString).booleanValue();
        }
        if (createMenuBar) {
            setJMenuBar("MenuBar");
        }

        // Determine whether a toolbar should be created
        String createToolBarString = _resourceManager
                .getString("ToolBar.Create");
        boolean createToolBar = true;
        if (!isResourceMissing(createToolBarString)) {
            createToolBar = Boolean.valueOf(createToolBarString).booleanValue();
        }
        if (createToolBar) {
            // The toolbar and menu bar are built before setLookAndFeel, which refreshes both. The
            // output window and status bar are created afterwards under the new look and feel.
            createJToolbar();
            // Add ToolBar to the North edge of the ContentPane for the
            // TCFrame
            getContentPane().add(_toolBar, java.awt.BorderLayout.NORTH);
        }

        setLookAndFeel();

        // Determine if an output window should be created.
        String createOutputWindowString = _resourceManager
                .getString("OutputWindow.Create");
        boolean createOutputWindow = true;
        if (!isResourceMissing(createOutputWindowString)) {
            createOutputWindow = Boolean.valueOf(createOutputWindowString)
                    .booleanValue();
        }

        // The output window is only recorded. Adding it to the content pane is left to the
        // subclass.
        if (createOutputWindow) {
            _outputWindow = new TCOutputWindow(_tool);
            setOutputWindow(_outputWindow);
            // DO NOT add the _outputWindow to the content pane
            // You should only call setOutputWindow
        }

        // Determine if a status bar should be created.
        String createStatusBarString = _resourceManager
                .getString("StatusBar.Create");
        boolean createStatusBar = true;
        if (!isResourceMissing(createStatusBarString)) {
            createStatusBar = Boolean.valueOf(createStatusBarString)
                    .booleanValue();
        }

        // Create the status bar.
        if (createStatusBar) {
            _statusBar = new TCStatusBar(
                    _resourceManager.getString("TCResourceBundleConstants.ReadyPrompt.Label"));
            getContentPane().add(_statusBar, java.awt.BorderLayout.SOUTH);
        }


        //Set the Tool State
        TCState state = getToolState();
        // The state receives the table as filled by the menu and toolbar build. Later cache misses
        // push it again.
        if (state != null) {
            state.setActions(_tcActionCommands);
        }
    }

    /**
     * Adds the required window listeners
     */
    private void addListeners() {
        // If the user closes on an 'X' style close button, call the
        // exit action's exit method so the correct
        // thing will be done.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // DO_NOTHING_ON_CLOSE routes the close button through this listener. Without it, Swing
        // would hide the frame before the exit action could run.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Hashtable enumeration order is unspecified. With several TCExitAction instances,
                // any one of them may be chosen.
                Enumeration enumn = getAbstractActionElements();
                TCAbstractAction exitAction = null;
                while (enumn.hasMoreElements()) {
                    exitAction = (TCAbstractAction) enumn.nextElement();

                    if (exitAction != null && exitAction instanceof TCExitAction) {
                        ((TCExitAction) exitAction).exit();
                        return;
                    }
                }
                // Reached only when no exit action is registered. A successful stop does nothing
                // further here; this listener neither hides nor disposes the frame.
                try {
                    _tool.stop();
                } catch (TCException exception) {

                    TCApp tcApp = TCApp.getApp();
                    if (tcApp != null) {
                        ResourceManager rm = TCApp.getResourceManager();
                        if (rm != null) {
                            showErrorMessage(rm
                                    .getString("TCFrame.ExitRoutine.OptionPane.Title"), rm
                                    .getString("TCFrame.ExitRoutine.OptionPane"));
                        }
                    }

                    // A failed stop always ends the process with status 1, whether or not the
                    // dialog could be shown.
                    System.exit(1);
                }

            }
        });


    }

    /**
     * This method must set the initial State for the Tool before any State
     * Objects are created from this TCFrame.  Pay careful attention to protection of each value.  If other
     * publicly created Objects use protection Objects to modify the state,
     * make sure you provide a method to do that.  For instance:
     *
     * <pre>
     * public class MoonshotState {
     *   protected boolean playAnimationCount;
     *   private int width;
     *   private int height;
     * }
     * </pre>
     * <p>
     * To allow access by others to the width and height, MoonshotState must provide the
     * Programming Interface in the form of a setWidth(int) or getWidth() function.  Whereas
     * in playAnimationCount, someone can get or set the value directly.
     * <p>
     * By default the state is set to <code>null</code>.
     */
    public void initializeState() {
        // Leaving the state null makes every state mask empty.
        _state = null;
    }

    /**
     * The root panel for the main Tool functionality must be set with
     * createView.  In order to preserve the menubars correctly, you must
     * create a NORTH, EAST, SOUTH and WEST component.  If you do nothing,
     * you could always get the layout manager for the frame and use the
     * contentPane's BorderLayout and BorderLayout constraints.
     */
    public abstract void createView();

    /**
     * Returns the tool associated with this frame.
     *
     * @return TCTool instance
     */
    public TCTool getTool() {
        return _tool;
    }

    // TCState management methods

    /**
     * Retrieves the State Object of the tool.  Subclass will set
     * the state type and values at the time of creating the new application.
     * Application state and structure can be retrived using this State
     * Objects.
     *
     * @return TCState instance
     */
    public TCState getToolState() {
        return _state;
    }

    // OutputWindow methods

    /**
     * Sets the OutputWindow to a new version
     *
     * @param outputWindow output window instance
     */
    public void setOutputWindow(TCOutputWindow outputWindow) {
        _outputWindow = outputWindow;
    }

    /**
     * Returns the OutputWindow for this frame
     *
     * @return output window instance
     */
    public TCOutputWindow getOutputWindow() {
        return _outputWindow;
    }


    // StatusBar methods

    /**
     * Sets the Status Bar to a new version.
     *
     * @param statusBar the status bar replacing the current status bar
     */
    public void setStatusBar(TCStatusBar statusBar) {
        // BorderLayout lays out only the last component added at SOUTH. invalidate only marks the
        // pane; the layout changes on the next validation.
        _statusBar = statusBar;
        getContentPane().add(_statusBar, java.awt.BorderLayout.SOUTH);
        getContentPane().invalidate();
    }

    /**
     * returns the current status bar for this frame
     *
     * @return statusbar instance
     */
    public TCStatusBar getStatusBar() {
        return _statusBar;
    }

    /**
     * Returns the explorer of this frame
     *
     * @return TCExplorer instance
     */
    public TCExplorer getExplorer() {
        return _explorer;
    }


    /**
     * For the specific key, return the found TCAbstractAction Object
     * with the appropriate key.  It is important to use the right key for
     * the right task.  The default menubars and toolbars which went
     * through the ResourceManager would use the ".ActionKey" keys found in the
     * appropriate resource files.  Keys may be anything.
     *
     * @param key action key reference
     *
     * @return TCAbstractAction instance
     */
    public TCAbstractAction getAbstractActionByKey(String key) {
        // The key also serves as the default command
        return getAbstractActionByKey(key, key);
    }

    /**
     * For the specific key, return the found TCAbstractAction Object
     * with the appropriate key.  If no action is cached for the key, one is
     * created from the resources of the default command.
     *
     * @param key          action key reference
     * @param defaultCommand default command used with action
     *
     * @return TCAbstractAction instance
     */
    public TCAbstractAction getAbstractActionByKey(String key,
                                                   String defaultCommand) {

        // Actions are cached under the key that was asked for, not under defaultCommand. Two
        // commands sharing one ActionKey therefore share one action, and the resources of
        // whichever command asked first decide how it is built. A null key returns null with no
        // lookup. When the key is not cached, defaultCommand must be non-null, because
        // getAbstractAction calls startsWith on it.
        if (key != null) {
            //   (See if a TCAbstractAction is referenced by the key)
            TCAbstractAction abstractAction = (TCAbstractAction) _tcActionCommands
                    .get(key);
            if (abstractAction == null) {
                abstractAction = getAbstractAction(defaultCommand);
                // A failed build caches nothing, so every later lookup of the same key runs the
                // reflective build again.
                if (abstractAction != null) {
                    // Always make the ActionKey what was used to
                    // request the TCAbstractAction
                    _tcActionCommands.put(key, abstractAction);
                }
                // The state receives the table on every cache miss, even when no action was added.
                TCState state = getToolState();
                if (state != null) {
                    state.setActions(_tcActionCommands);
                }
            }
            return abstractAction;
        }
        return null;
    }

    /**
     * Returns an Enumeration of key String values of the TCAbstractActions
     * of this frame.
     *
     * @return enumeration of the keys
     */
    public Enumeration getAbstractActionKeys() {
        return _tcActionCommands.keys();
    }

    /**
     * Returns an Enumeration of the TCAbstractActions of this frame.
     *
     * @return enumeration
     */
    public Enumeration getAbstractActionElements() {
        return _tcActionCommands.elements();
    }


    /**
     * Returns the default menu of the combined menubar given the key of that
     * JMenu
     *
     * @param key string value representing the menu
     *
     * @return TCPositioningMenu instance
     */
    public TCPositioningMenu getCachedMenu(String key) {
        // Keys are the menu keys from the resources, for example "File" or "MenuBar.Edit.Menu".
        return ((TCPositioningMenu) _menusTable.get(key));
    }

    /**
     * Sets the value of the given menu options given the key of that
     * <code>JMenu<code>
     *
     * @param key       string value representing the menu
     * @param menuItems list of menu items
     */
    public void setCachedMenu(String key, ArrayList menuItems) {
        // Only menus cached by createJMenu can be refilled; an unknown key is ignored. For a
        // cached key, menuItems must be non-null and hold only JMenuItems.
        TCPositioningMenu menu = getCachedMenu(key);

        if (menu == null) {
            return;
        }

        // Existing items are discarded before the new ones are added in list order.
        menu.removeAll();
        for (int i = 0; i < menuItems.size(); i++) {
            JMenuItem mi = (JMenuItem) menuItems.get(i);
            menu.add(mi);

        }

    }

    /**
     * Shows or hides this frame.
     *
     * @param visible visibility
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

    }

    /**
     * Does nothing.
     *
     * @param component visible component
     */

    public final void addCenterComponent(Component component) {
    }

    // Output Window manager methods

    /**
     * Handles the operation of toggling the display of the Output Window.
     */
    public void toggleOutputWindow() {
        // Uses isShowing, not isVisible, to decide the new state.
        if (_outputWindow != null) {
            showOutputWindow(!_outputWindow.isShowing());
        }
    }

    /**
     * Handles the operation of toggling the display of the ToolBar.
     */
    public void toggleToolBar() {
        if (_toolBar != null) {
            // Dock a floating ToolBar before toggling it
            BasicToolBarUI toolBarUI = (BasicToolBarUI) _toolBar.getUI();
            if (toolBarUI != null) {
                boolean isFloating = toolBarUI.isFloating();
                if (isFloating) {
                    // A floating toolbar lives in its own window. Docking it first makes the
                    // toggle act on the toolbar in the frame.
                    toolBarUI.setFloating(false, null);
                }
                // The toggle reads isShowing, so a component inside a hidden parent counts as
                // hidden and becomes visible.
                toggleComponentVisibility(_toolBar);
            }
        }
    }

    /**
     * Handles the operation of toggling the display of the StatusBar.
     */
    public void toggleStatusBar() {
        toggleComponentVisibility(_statusBar);
    }

    /**
     * Shows or hides the OutputWindow.  It will also
     * set the state of the corresponding menu item to match its visibility.
     *
     * @param show visible <code>true</code> otherwise <code>false</code>
     */
    public void showOutputWindow(boolean show) {
        // Requires an output window. The "View.OutputWindow" check box is kept in step, if one
        // exists.
        _outputWindow.setVisible(show);
        setCheckBoxState("View.OutputWindow", show);
    }

    /**
     * Displays a confirmation dialog.
     *
     * @param message     The message to show the user, String or Component
     * @param title       String title to display in title bar
     * @param optionType  Used for JOptionPane optionType, use 0 for no value
     * @param messageType Used for JOptionPane messageType, use 0 for no value
     *
     * @return The return value from JOptionPane.showConfirmDialog()
     */
    public int showConfirmDialog(Object message, String title, int optionType,
                                 int messageType) {
        // A String argument, including a literal null, resolves to the String overload below, so
        // this Object version only handles components and other objects.
        if (message == null) {
            message = "";
        }

        if (title == null) {
            title = "";
        }

        // JOptionPane.YES_NO_OPTION is itself 0, so this leaves optionType unchanged.
        if (optionType == 0) {
            optionType = JOptionPane.YES_NO_OPTION; // Yes/No
        }

        // JOptionPane.ERROR_MESSAGE is also 0, so an error icon cannot be requested through this
        // parameter; it becomes PLAIN_MESSAGE.
        if (messageType == 0) {
            messageType = JOptionPane.PLAIN_MESSAGE; // No Icon.
        }

        return JOptionPane.showConfirmDialog(this, message, title, optionType,
                messageType);
    }

    /**
     * Displays a confirmation dialog.
     *
     * @param message     The message to show the user, String
     * @param title       String title to display in title bar
     * @param optionType  Used for JOptionPane optionType, use 0 for no value
     * @param messageType Used for JOptionPane messageType, use 0 for no value
     *
     * @return The return value from JOptionPane.showConfirmDialog()
     */
    public int showConfirmDialog(String message, String title, int optionType,
                                 int messageType) {

        if (message == null) {
            message = "";
        }

        if (title == null) {
            title = "";
        }

        if (optionType == 0) {
            optionType = JOptionPane.YES_NO_OPTION; // Yes/No
        }

        if (messageType == 0) {
            messageType = JOptionPane.PLAIN_MESSAGE; // No Icon.
        }

        Toolkit.getDefaultToolkit().beep();

        JTextArea messageArea = new JTextArea(message);
        // Messages over 60 characters get 80 columns, others 50. Five rows, with wrapping at word
        // boundaries.
        if (message.length() > 60) {
            messageArea.setColumns(80);
        } else {
            messageArea.setColumns(50);
        }
        messageArea.setRows(5);
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);

        return JOptionPane.showConfirmDialog(this, messageArea, title,
                optionType, messageType);

    }

    /**
     * Displays an error message with a default tile.
     *
     * @param errorMessage The error message
     */
    public void showErrorMessage(String errorMessage) {
        String title = _resourceManager.getString("TCFrame.Error.Title");

        showErrorMessage(title, errorMessage);

    }

    /**
     * Displays an error message in a dialog.
     *
     * @param title        The title of the dialog.
     * @param errorMessage The error message.
     */
    public void showErrorMessage(String title, String errorMessage) {
        showErrorMessage(title, errorMessage, null);
    }

    /**
     * Displays an error message in a dialog and adds it to the output window.
     *
     * @param title        The title of the dialog.
     * @param errorMessage The error message.
     * @param comp         Parent component
     */
    public void showErrorMessage(String title, String errorMessage, Component comp) {
        Toolkit.getDefaultToolkit().beep();

        JTextArea messageArea = new JTextArea(errorMessage);
        // A null message leaves the columns at the text area's default.
        if (errorMessage != null) {
            if (errorMessage.length() > 60) {
                messageArea.setColumns(80);
            } else {
                messageArea.setColumns(50);
            }
        }

        messageArea.setRows(5);
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // A null parent falls back to this frame.
        Component parentComp = comp;
        if (comp == null) {
            parentComp = this;
        }

        JOptionPane.showMessageDialog(parentComp, messageArea, title,
                JOptionPane.ERROR_MESSAGE);

        // The message reaches the output window only after the modal dialog closes.
        if (_outputWindow != null) {
            _outputWindow.append(0, errorMessage);
        }
    }

    /**
     * Displays an error message in a dialog only.
     *
     * @param title        The title of the dialog.
     * @param errorMessage The error message.
     * @param comp         Parent component
     */
    public static void showOnlyErrorMessage(String title, String errorMessage, Component comp) {
        Toolkit.getDefaultToolkit().beep();

        JTextArea messageArea = new JTextArea(errorMessage);
        if (errorMessage != null) {
            if (errorMessage.length() > 60) {
                messageArea.setColumns(80);
            } else {
                messageArea.setColumns(50);
            }
        }

        messageArea.setRows(5);
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // A null parent lets JOptionPane choose its default frame. Nothing is written to an output
        // window.
        Component parentComp = comp;


        JOptionPane.showMessageDialog(parentComp, messageArea, title,
                JOptionPane.ERROR_MESSAGE);

    }

    /**
     *  Only adds error message to the list
     *
     * @param errorMessage the error message to add
     */
    public void updateMessageList(String errorMessage) {
        // Beeps without a dialog.
        Toolkit.getDefaultToolkit().beep();

        if (_outputWindow != null) {
            _outputWindow.append(0, errorMessage);
        }
    }

    /**
     * Displays a warning message in a dialog.
     *
     * @param title          The title of the dialog.
     * @param warningMessage The warning message.
     */
    public void showWarningMessage(String title, String warningMessage) {
        showWarningMessage(title, warningMessage, true);
    }

    /**
     * Displays a warning message in the output window and optionally displays
     * a dialog with the warning.
     *
     * @param title          The title of the dialog.
     * @param warningMessage The warning message.
     * @param showPopup      if set to true, will display warning message;
     *                       otherwise will only put warning in output window.
     */
    public void showWarningMessage(String title, String warningMessage,
                                   boolean showPopup) {
        Toolkit.getDefaultToolkit().beep();

        JTextArea messageArea = new JTextArea(warningMessage);
        if (warningMessage != null) {
            if (warningMessage.length() > 60) {
                messageArea.setColumns(80);
            } else {
                messageArea.setColumns(50);
            }
        }

        messageArea.setRows(5);
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);

        // When no popup is shown, the beep still sounds and the message is still logged.
        if (showPopup) {

            JOptionPane.showMessageDialog(this, messageArea, title,
                    JOptionPane.WARNING_MESSAGE);
         }

        if (_outputWindow != null) {
            _outputWindow.append(0, warningMessage);
        }
    }

    /**
     * Displays a Confirm Message Dialog
     *
     * @param title           The title of the dialog
     * @param confirmMessage  The confirm message
     * @param optionType      Various optionType from JOptionPane class
     * @return the option selected by the user
     */
    public int showConfirmMessage(String title, String confirmMessage, int optionType) {

        Toolkit.getDefaultToolkit().beep();

        JTextArea messageArea = new JTextArea(confirmMessage);
        if (confirmMessage != null) {
            if (confirmMessage.length() > 60) {
                messageArea.setColumns(80);
            } else {
                messageArea.setColumns(50);
            }
        }

        messageArea.setRows(5);
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // The dialog uses JOptionPane's default question icon. The message is logged after the
        // user answers.
        int rtn = JOptionPane.showConfirmDialog(this, messageArea, title, optionType);

        if (_outputWindow != null) {
            _outputWindow.append(0, confirmMessage);
        }

        return rtn;
    }

    public void showMessage(String message) {
        String title = _resourceManager.getString("Common.Information");
        JOptionPane.showMessageDialog(this, message, title,
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Displays a message dialog.
     *
     * @param title   title of message
     * @param message message to be displayed
     * @param comp    Component parent (if null, then default parent)
     */
    public static void showMessage(String title, String message, Component comp) {
        Toolkit.getDefaultToolkit().beep();
        if (comp == null) {
            // Falls back to the application frame, or to no parent when there is no application.
            comp = TCApp.getApp() == null ? null :TCApp.getApp().getFrame();
        }

        JOptionPane.showMessageDialog(comp, message, title,
                JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * Creates the menu bar with the given name from the resources and
     * installs it in this frame.
     */


    private void setJMenuBar(String menuBarName) {
        // The menu bar is installed only when it is non-null.
        if (isResourceAvailable()) {
            JMenuBar menuBar = createJMenuBar(menuBarName);
            if (menuBar != null) {
                super.setJMenuBar(menuBar);
            }
        }
    }

    /**
     * Returns a JMenuBar based on the ResourceManager's using the given
     * menu string.
     *
     * @param menuBarName name of menubar
     *
     * @return JMenuBar instance
     */
    private JMenuBar createJMenuBar(String menuBarName) {

        JMenuBar menuBar = new JMenuBar();

        String[] menuKeys = StringUtils.split(_resourceManager
                .getString(menuBarName));

        for (int i = 0; i < menuKeys.length; i++) {
            TCPositioningMenu menu = createJMenu(menuKeys[i]);

            if (menu != null) {
                menuBar.add(menu);
            }
        }
        return menuBar;
    }

    /**
     * Creates a JMenu object using the ResourceManager's <code>key</code>.
     *
     * @param key Resource bundle key used to determine JMenu label on the JMenuBar
     *
     * @return TCPositioningMenu instance
     */
    private TCPositioningMenu createJMenu(String key) {

        // Builds a menu from key + ".Label" and the space-separated item list under key. A missing
        // label returns null, and the menu is neither added nor cached. Built menus are cached
        // under key, and a later menu with the same key replaces the earlier one.
        String menuName = _resourceManager.getString(key + ".Label");
        // Create the icon for the menu
        String iconValue = _resourceManager.getString(key + ".Icon");

        if (isResourceMissing(menuName)) {
            return null;
        }

        // '&' marks the mnemonic: "&File" gives mnemonic 'F' and label "File". '\0' means no
        // mnemonic was found.
        char mnemonicChar = StringUtils
                .getCharAfterMetaChar(menuName, '&');
        String[] itemKeys = StringUtils.split(_resourceManager.getString(key));

        // Remove mnemonic and create JMenu.
        menuName = StringUtils.remove(menuName, '&');
        TCPositioningMenu menu = new TCPositioningMenu(menuName);
        if (mnemonicChar != '\0') {
            menu.setMnemonic(mnemonicChar);
        }

        for (int i = 0; i < itemKeys.length; i++) {
            String currentItem = itemKeys[i];
            if (currentItem != null) {
                // A "-" entry becomes a separator.
                if (currentItem.equals("-")) {
                    menu.addSeparator();
                } else if (currentItem.endsWith(".Menu")) {
                    TCPositioningMenu cascadeMenu = createJMenu(
                            itemKeys[i]);
                    if (cascadeMenu != null) {
                        menu.add(cascadeMenu);
                    }
                } else if (currentItem.startsWith("ButtonGroup")) {
                    Vector radioButtonMenuItems = createJRadioButtonMenuItems(currentItem);
                    if (radioButtonMenuItems != null) {
                        for (int j = 0; j < radioButtonMenuItems.size(); j++) {
                            menu.add((JRadioButtonMenuItem) radioButtonMenuItems
                                    .elementAt(j));
                        }

                    }
                } else {
                    JMenuItem mi = createJMenuItem(itemKeys[i]);
                    // The icon belongs to the menu itself. It is set only once a plain item is
                    // reached, so a menu holding only separators, submenus or groups gets no icon.
                    if (!isResourceMissing(iconValue)) {
                        Icon menuIcon = _resourceManager.getImageIcon(iconValue);
                        if (menuIcon != null) {
                            menu.setIcon(menuIcon);
                        }
                    }

                    if (mi != null) {
                        menu.add(mi);
                    }
                }
            }
        }

        // Cache the JMenu for use later if necessary.
        _menusTable.put(key, menu);

        return menu;
    }

    /**
     * Method to support JRadioButtonMenuItem creation
     * Returns JRadioButtonMenuItem Vector for ButtonGroup
     *
     * @param key Resource bundle key used to determine JMenu label on the JMenuBar
     *
     * @return Vector of menu items
     */
    private Vector createJRadioButtonMenuItems(String key) {

        Vector radioButtonMenuItems = new Vector();

        String[] itemKeys = StringUtils.split(_resourceManager.getString(key));

        //  A ButtonGroup is used to group menu items together for exclusive selection
        ButtonGroup radioButtonGroup = new ButtonGroup();

        for (int i = 0; i < itemKeys.length; i++) {
            String currentItem = itemKeys[i];
            if (currentItem != null) {
                JMenuItem mi = createJMenuItem(itemKeys[i]);
                if (mi != null) {
                    // Group members start disabled. Items without a RadioButton MenuType are plain
                    // JMenuItems, which ButtonGroup still accepts.
                    mi.setEnabled(false);
                    radioButtonGroup.add(mi);
                    radioButtonMenuItems.addElement(mi);
                }
            }
        }

        return radioButtonMenuItems;
    }

    /**
     * create JMenuItem.
     *
     * @param customKey custom key holding either custom menu data or a command key
     * @return <code>JMenuItem</code>
     */
    protected JMenuItem createJMenuItem(TCCustomMenuItemKey customKey) {
        // Custom menu data takes precedence. Otherwise the key is built with the first alternative
        // label.
        if (customKey.getCustomMenuData() != null) {
            return createJMenuItem(customKey.getCustomMenuData());
        } else {
            return createJMenuItem(customKey.getKey(), customKey.getUserObject(),
                    ALT_LABEL_1);
        }
    }


    /**
     * Given the key for the label, retrieve the TCAbstractAction
     * object (which generates the JMenuItem) and returns it.  All properties
     * contained in TCAbstractAction will be placed on the JMenuItem.  If the
     * TCAbstractAction does not exist, one will be generated.
     *
     * @param cmd action command string
     *
     * @return JMenuItem
     */
    public JMenuItem createJMenuItem(String cmd) {
        // -1 selects the normal ".Label".
        return createJMenuItem(cmd, -1);
    }

    /**
     * Creates a JMenuItem with the added alternative labelling. Note that
     * altLabelNum values less than 1 mean no alternative label (normal label).
     * It would lookup then the same as the #createJMenuItem(String) method
     *
     * @param altLabelNum This should lookup the .AltLabel1 .AltLabel2 resources
     *                    where 1,2,... is the number as argument.
     * @param cmd         action command string
     *
     * @return JMenuItem   or  null if no label supplied
     */
    public JMenuItem createJMenuItem(String cmd, int altLabelNum) {
        return createJMenuItem(cmd, null, altLabelNum);
    }


    /**
     * Creates a JMenuItem with custom menu data
     *
     * @param data menu data instance
     *
     * @return JMenuItem
     */
    protected JMenuItem createJMenuItem(TCCustomMenuData data) {
        return createJMenuItem(data.getLabelName(),
                data.getUserData(), data.getMenuType(), data.getAccelerator(),
                data.getDescription(), data.getAction(),
                data.getIcon(), data.getMenuItemSelected(), data.getCmd(), data
                        .isContextMenu());
    }


    /**
     * Creates and returns a JMenuItem with the specified properties
     *
     * @param labelName    menu label
     * @param userData     user data Object
     * @param menuType     type of menu item
     * @param accelerator  accelerator character
     * @param description  description of item
     * @param action       abstract aciton for item
     * @param icon         menu item icon
     * @param menuItemSelected "true" if the item is initially selected
     * @param cmd          command name
     * @param isContextMenu flag indicating whether item is for context menu
     *
     * @return JMenuItem instance
     */
    protected JMenuItem createJMenuItem(String labelName,
                                        Object userData, String menuType, String accelerator,
                                        String description, TCAbstractAction action, Icon icon,
                                        String menuItemSelected, String cmd, boolean isContextMenu) {
        boolean originalTracingState = _resourceManager.isTracingEnabled();
        // This menu serves only as a factory for menu.add(action). The item is reparented when the
        // caller adds it elsewhere.
        JMenu menu = new JMenu();
        JMenuItem mi = null;
        _resourceManager.setTracingEnabled(false);

        // Remove any mnemonic from the label name and create the Labels
        // for the JMenuItem.


        String name = StringUtils.remove(labelName, '&');

        // Context menu items get no mnemonic
        char mnemonicChar;
        // Context menu items never get a mnemonic.
        if (!isContextMenu) {
            mnemonicChar = StringUtils.getCharAfterMetaChar(labelName,
                    '&');
        } else {
            mnemonicChar = '\0';
        }

        // Create and process the current JMenuItem.
        if (action != null) {


            // The shared cached action is wrapped with this frame, and the copy is what the item
            // uses. The user data below is set on that copy, not on the action passed in.
            action = new TCAbstractActionWrapper(action, this);

            action = action.copyObject();

            // set the user data Object for this TCAbstractAction
            action.setUserDataObject(userData);

            // With no MenuType, JMenu.add(Action) builds a plain item configured from the action.
            // Its text is replaced by the label further down.
            if (menuType == null || !(menuType.equals("CheckBox") || menuType.equals("RadioButton"))) {
                // Default to standard menu item.
                mi = menu.add(action);

            } else {
                // Check box and radio items are not bound with setAction. registerAction wires the
                // click and keeps text, enabled state and icon in step with the action. A
                // MenuItemSelected value other than "true", ignoring case, leaves the item
                // unchecked.
                if (menuType.equals("CheckBox")) { // Menu is a check box.
                    mi = new JCheckBoxMenuItem(name);
                    registerAction(mi, action);
                    if (menuItemSelected != null) {
                        if (new Boolean(menuItemSelected).booleanValue()) {
                            // Make this menu item initially checked.
                            mi.setSelected(true);
                        }
                    }
                } else if (menuType.equals("RadioButton")) { // Menu is a radio button.
                    mi = new JRadioButtonMenuItem(name);
                    registerAction(mi, action);
                    if (menuItemSelected != null) {
                        if (new Boolean(menuItemSelected).booleanValue()) {
                            // Make this menu item initially checked.
                            mi.setSelected(true);
                        }
                    }
                }
            }

            if (icon != null) {
                mi.setIcon(icon);
            } else {
                // Clearing the icon explicitly keeps an item without its own icon from showing one
                // taken from the action.
                mi.setIcon(null);
            }

            // The mnemonic-free label overrides any text the action supplied.
            mi.setText(name);

            if (cmd != null) {
                mi.setActionCommand(cmd);
            }

            if (mnemonicChar != '\0') {
                mi.setMnemonic(mnemonicChar);
            }

            if (!isResourceMissing(description)) {
                mi.addMouseListener(new TCButtonStatusNotifier(
                        description));
            }

            if (accelerator != null) {
                KeyStroke acceleratorKeyStroke = getAcceleratorKeyStroke(accelerator);
                if (acceleratorKeyStroke != null) {
                    mi.setAccelerator(acceleratorKeyStroke);
                }
            }


            // Stores the item under "AbstractButton". getCheckBoxMenuItem, getRadioButtonMenuItem
            // and getMenuItem read it back under the same key.
            action.putValue("AbstractButton", mi);
        }
        // Restores the caller's tracing state. A null action returns null.
        _resourceManager.setTracingEnabled(originalTracingState);

        return mi;
    }

    /**
     * Creates a JMenuItem for the given command from the resources of the
     * current ResourceManager, for example:
     * <pre>
     *  File.New.Label=New
     *  File.New.Accelerator=
     *  File.New.ActionKey=Shared.New
     *  File.New.Description="your desc"
     *  File.New.Icon=yournewicon.gif
     * </pre>
     * The value at <code>.ActionKey</code> (or the command itself if it is
     * missing) is the key used with
     * <code>getAbstractActionByKey(String, String)</code> to retrieve the
     * TCAbstractAction of the menu item.  For commands starting with the
     * "ContextMenu" prefix the label is read with the prefix and all other
     * properties without it.
     *
     * @param cmd        action command string
     * @param userObject User object
     * @param localLabel number of the .AltLabel resource to use, if greater than 0
     * @return new JMenuItem               <code>null</code> if no label supplied
     */
    public JMenuItem createJMenuItem(String cmd, Object userObject, int localLabel) {
        boolean isContextMenu = cmd.startsWith("ContextMenu");
        boolean originalTracingState = _resourceManager.isTracingEnabled();
        _resourceManager.setTracingEnabled(false);

        TCAbstractAction action = null;
        JMenu menu = new JMenu();
        JMenuItem mi = null;
        String actionKey, menuType, accelerator, menuItemSelected, description;
        String cmdKey = cmd;

        // Retrieve Key data from the resource manager.
        String labelName;
        // The label is looked up before the prefix is stripped. This is the only property that
        // keeps the "ContextMenu" prefix.
        labelName = _resourceManager.getString(cmdKey + ".Label");

        if (isContextMenu) {
            // Strips the "ContextMenu" prefix plus one separator character. "ContextMenu".length()
            // + 1 is 12, so "ContextMenu.File.New" becomes "File.New". A command that is exactly
            // "ContextMenu" makes substring(12) throw StringIndexOutOfBoundsException. The label
            // was already read with the full key, so a context item takes its label from
            // "ContextMenu.File.New.Label" and every other property from "File.New.*".
            cmd = cmd.substring("ContextMenu".length() + 1);
        }

        actionKey = _resourceManager.getString(cmd + ".ActionKey");
        menuType = _resourceManager.getString(cmd + ".MenuType");
        accelerator = _resourceManager.getString(cmd + ".Accelerator");
        menuItemSelected = _resourceManager.getString(cmd + ".MenuItemSelected");
        description = _resourceManager.getString(cmd + ".Description");

        // Create the icon for the menu item
        String iconValue = _resourceManager.getString(cmd + ".Icon");

        String name = null;

        // Only positive numbers select an alternative. For cmd "File.New" with 1,
        // "File.New.AltLabel1" is read, and the code falls back to "File.New.Label" when it is
        // missing. Both lookups use the stripped command.
        if (localLabel > 0) {
            labelName = _resourceManager.getString(cmd + ".AltLabel" + localLabel);
            if (isResourceMissing(labelName)) {
                labelName = _resourceManager.getString(cmd + ".Label");
            }
        }

        // A missing label returns null. The tracing state is restored before returning.
        if (isResourceMissing(labelName)) {
            Object[] parm = {cmd};
            TCApp.getApp().getTracer().trace(2,
                    "TCFrame.TheLabelNameNull.Warning.Log", parm);
            _resourceManager.setTracingEnabled(originalTracingState);
            return null;
        }

        // Without an ActionKey, the command itself is the cache key.
        if (isResourceMissing(actionKey)) {
            actionKey = cmd;
        }

        action = getAbstractActionByKey(actionKey, cmd);

        ImageIcon icon = null;

        if (!isResourceMissing(iconValue)) {
            icon = _resourceManager.getImageIcon(iconValue);
        }

        // Missing values are turned into null so the checks in the builder below see them as
        // absent. The accelerator is not normalised because getAcceleratorKeyStroke checks it
        // itself.
        if (isResourceMissing(description)) {
            description = null;
        }

        if (isResourceMissing(menuType)) {
            menuType = null;
        }

        // No action means no item. The caller receives null.
        if (action != null) {
            mi = createJMenuItem(labelName, userObject,
                    menuType, accelerator, description,
                    action, icon, menuItemSelected, cmd, isContextMenu);
        }
        _resourceManager.setTracingEnabled(originalTracingState);
        return mi;
    }

    /**
     * Reads in the specific properties found in the current
     * <code>ResourceManager</code>
     * to match TCAbstractAction with image icon to create the corresponding
     * JButton component.  The keys of the tools are listed in the ToolBar
     * property.  For each tool:
     * <pre>
     * ToolBar = New - Open - Save
     *
     * New.ActionKey=Shared.New
     * New.ActionClass=...
     * New.Method=...
     * New.Label=New
     * New.Description=Open New document
     * New.Icon=../images/tools/New.gif
     * New.StateMask=PROJECT_LOADED
     * New.RequiredState=PROJECT_LOADED|PROJECT_ACTIVE_FILE
     *   ...
     * </pre>
     * Returns the Default JToolBar.
     *
     * @return JToolBar
     */
    private JToolBar createJToolbar() {
        // Rollover with zero margins so the decorated icons below fill the buttons.
        _toolBar = new JToolBar();
        _toolBar.setRollover(true);
        _toolBar.setMargin(new Insets(0, 0, 0, 0));

        if (isResourceAvailable()) {
            String[] toolKeys = StringUtils.split(_resourceManager
                    .getString("ToolBar"));

            _toolBar = createJToolBar(_toolBar, toolKeys);
        }
        // Floating is enabled after the build. toggleToolBar docks the toolbar again before hiding
        // it.
        _toolBar.setFloatable(true);

        return _toolBar;
    }

    /**
     * Adds a button for each of the given keys to the given JToolBar.
     * <p/>
     * Tool icons are drawn over the empty normal, rollover and pressed
     * icons and have a gray look while the tool is disabled.
     *
     * @param inputToolBar toolbar
     * @param toolKeys     array containing tool objects
     * @return JToolBar instance
     */
    private JToolBar createJToolBar(JToolBar inputToolBar, String[] toolKeys) {
        // Background images for the normal, rollover and pressed states. Each tool icon is drawn
        // over them at offset 0,0.
        ImageIcon normalIcon = _resourceManager
                .getImageIcon("TCEmptyNormal.Icon");
        ImageIcon rolloverIcon = _resourceManager
                .getImageIcon("TCEmptyRollover.Icon");
        ImageIcon pressedIcon = _resourceManager
                .getImageIcon("TCEmptyPressed.Icon");

        for (int i = 0; i < toolKeys.length; i++) {
            String currentTool = toolKeys[i];
            if (currentTool != null) {
                if (currentTool.equals("-")) {
                    inputToolBar.addSeparator();
                } else {
                    // Retrieve the Action Key for the current tool
                    String actionKey = _resourceManager.getString(currentTool
                            + ".ActionKey");
                    if (isResourceMissing(actionKey)) {
                        actionKey = currentTool;
                    }

                    // Create the tool for the current command
                    TCAbstractAction tool = createTool(actionKey, currentTool);

                    // Add the current tool to the toolbar
                    if (tool != null) {
                        // JToolBar.add(Action) creates and returns the button.
                        JButton button = inputToolBar.add(tool);

                        if (button != null) {
                            button.setBorderPainted(false);
                            button.setRolloverEnabled(true);
                            
                            // The text is cleared so only the icon shows; the label becomes the
                            // tooltip instead.
                            button.setText("");
                            String iconValue = _resourceManager
                                    .getString(currentTool + ".Icon");
                            if (!isResourceMissing(iconValue)) {

                                ImageIcon icon = _resourceManager
                                        .getImageIcon(iconValue);

                                if (icon != null) {
                                    TCDecoratedImageIcon decNormalIcon = new TCDecoratedImageIcon(
                                            normalIcon, icon, 0, 0);
                                    TCDecoratedImageIcon decRolloverIcon = new TCDecoratedImageIcon(
                                            rolloverIcon, icon, 0, 0);
                                    TCDecoratedImageIcon decPressedIcon = new TCDecoratedImageIcon(
                                            pressedIcon, icon, 0, 0);

                                    // Create disabled gray icon
                                    Image image = icon.getImage();
                                    // The disabled icon is a grayed copy of the tool icon drawn
                                    // over the normal background.
                                    Image grayImage = GrayFilter
                                            .createDisabledImage(image);
                                    ImageIcon grayIcon = new ImageIcon(grayImage);
                                    TCDecoratedImageIcon decGrayIcon = new TCDecoratedImageIcon(
                                            normalIcon, grayIcon, 0, 0);

                                    button.setMargin(new Insets(0, 0, 0, 0));
                                    button.setIcon(decNormalIcon);
                                    button.setDisabledIcon(decGrayIcon);
                                    button.setRolloverIcon(decRolloverIcon);
                                    button.setPressedIcon(decPressedIcon);

                                }
                            }

                            // Optionally, a label is used as the tooltip
                            // of the button.
                            String label = _resourceManager
                                    .getString(currentTool + ".Label");

                            if (!isResourceMissing(label)) {
                                // Remove any mnemonic
                                label = StringUtils.remove(label, '&');

                                // Drops a trailing ellipsis: "Open..." becomes "Open". When
                                // stripSuffix returns null, the label is kept.
                                String tempLabel = StringUtils.stripSuffix(
                                        label, "...");

                                if (tempLabel != null) {
                                    // Use the label without appended
                                    // ellipses '...'
                                    label = tempLabel;

                                }

                                button.setToolTipText(label);
                            }

                            // An optional description installs a status
                            // notifier over the button.
                            String description = _resourceManager
                                    .getString(currentTool + ".Description");

                            if (!isResourceMissing(description)) {
                                button.addMouseListener(new TCButtonStatusNotifier(
                                        description));
                            }
                            // The command is the toolbar key, not the ActionKey, so several tools
                            // sharing an action can still be told apart.
                            button.setActionCommand(currentTool);
                        }
                    }
                }
            }
        }

        return inputToolBar;
    }

    /**
     * Returns the action of the tool at the given key.
     *
     * @param key tool object key
     *
     * @return TCAbstractAction instance
     */
    private TCAbstractAction createTool(String key) {
        return createTool(key, key);
    }

    /**
     * Returns the action of the tool at the given key, creating it from the
     * resources of the default key if necessary.
     *
     * @param key          part key (generally ActionKey)
     * @param defaultValue default key to use
     *
     * @return TCAbstractAction instance
     */
    private TCAbstractAction createTool(String key, String defaultValue) {
        return getAbstractActionByKey(key, defaultValue);
    }

    /**
     * Returns the KeyStroke for the given Accelerator String.  The accelerator
     * string names a field of <code>java.awt.event.KeyEvent</code>, optionally
     * preceded by one modifier (ALT, CTRL or SHIFT) and a '+', for example:
     * <pre>
     * VK_F1
     * CTRL+VK_F1
     * </pre>
     * If the key field cannot be found, the key code 0 is used.
     *
     * @param accelerator accelerator string
     *
     * @return javax.swing.KeyStroke, or null if the accelerator is missing
     */

    private KeyStroke getAcceleratorKeyStroke(String accelerator) {
        KeyStroke keyStroke = null;

        if (!isResourceMissing(accelerator)) {
            int virtualKey = 0;
            int modifiers = 0;

            // Accepts at most one modifier. "CTRL+VK_O" splits into "CTRL" and "VK_O". With three
            // parts, as in "ALT+CTRL+VK_X", the whole string is kept as the field name, the lookup
            // fails, and key code 0 results.
            if (accelerator.indexOf('+') != -1) {
                String[] modifierAcceleratorArray = StringUtils.split(
                        accelerator, '+');
                int length = modifierAcceleratorArray.length;
                if (length == 2) {
                    // The modifier is matched without regard to case; the key field name is not.
                    // "ctrl+VK_O" works, but "CTRL+vk_o" gives key code 0.
                    String modifierStr = modifierAcceleratorArray[0]
                            .toUpperCase();
                    String acceleratorStr = modifierAcceleratorArray[1];
                    accelerator = acceleratorStr;
                    // An unrecognised modifier leaves modifiers at 0, so the key binds alone.
                    if (modifierStr.equals("ALT")) {
                        modifiers = InputEvent.ALT_MASK;
                    } else if (modifierStr.equals("CTRL")) {
                        modifiers = InputEvent.CTRL_MASK;
                    } else if (modifierStr.equals("SHIFT")) {
                        modifiers = InputEvent.SHIFT_MASK;
                    }
                }
            }

            try {
                Class c = Class.forName("java.awt.event.KeyEvent");
                // The name must be a public static field of KeyEvent. On failure virtualKey stays
                // 0, which is KeyEvent.VK_UNDEFINED.
                Field f = c.getField(accelerator);
                virtualKey = f.getInt(c);
            } catch (Exception err) {
                // Ignore Errors
            }

            // false binds the stroke to key press, not release.
            keyStroke = KeyStroke.getKeyStroke(virtualKey, modifiers, false);

        }

        return keyStroke;
    }

    /**
     * Builds the bitset of the given state string.  The input string holds
     * names of public int fields of the State object whose values are the
     * bits to set.  A "0" entry yields an empty bitset.
     * <p/>
     * Each field name must be strung together with the pipe symbol (|).
     *
     * @param stateStr state object
     *
     * @return bitset containing applicable fields
     */
    private BitSet getStateMask(String stateStr) {
        // Each '|'-separated entry names a public int field of the state, and the field's value is
        // the bit index. For example, "PROJECT_LOADED|PROJECT_ACTIVE_FILE" with values 1 and 4
        // sets bits {1, 4}.
        BitSet calculatedState = new BitSet();
        TCState state;

        // With no state, every mask is empty. This is why initializeState runs before initFrame
        // builds the first actions.
        if ((state = getToolState()) == null) {
            return calculatedState;
        }

        // Retrieve the State mask the current Action
        try {
            String[] blockStrs = StringUtils.split(stateStr, '|');

            for (int i = 0; i < blockStrs.length; i++) {
                String currentField = blockStrs[i];

                // Check for a 0 (NONE)
                try {
                    // A numeric zero entry ("0", "00") returns a fresh empty set at once and
                    // discards bits already gathered. "PROJECT_LOADED|0" yields {}. Other numbers
                    // fall through to the field lookup.
                    if (Integer.parseInt(currentField) == 0) {
                        return new BitSet();
                    }
                } catch (NumberFormatException nfe) {
                }

                // Check for a variable in the State object
                try {

                    Class stateClass = state.getClass();
                    // Unknown names throw NoSuchFieldException, which is silently skipped. Other
                    // reflective failures are printed and skipped.
                    Field field = stateClass.getField(currentField);
                    int modifierVal = field.getModifiers();

                    if (!Modifier.isStatic(modifierVal)) {
                        Object[] parm = {field.getName(),
                                stateClass.toString()};

                        TCApp
                                .getApp()
                                .getTracer()
                                .trace(
                                        1,
                                        "TCFrame.FieldNotDeclaredStatic.Error.Log",
                                        parm);
                        continue;
                    } else {
                        // The Class object is passed as the instance argument. Field.getInt
                        // ignores that argument for static fields.
                        int intValue = field.getInt(stateClass);
                        calculatedState.set(intValue);
                    }
                } catch (NoSuchFieldException nsfe) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calculatedState;
    }

    /**
     * The input parameter will pull the following values from the resource
     * manager:
     * <ul>
     * <li>   Action's Class to instantiate</li>
     * <li>   Action's Method to call (not used in TCAbstractAction based Actions</li>
     * <li>   Action's Class Parameter Types (allows generic instantiation with default constructors)</li>
     * <li>   Action's Description</li>
     * <li>   Action's State Mask (to be matched prior to method execution)</li>
     * <li>   Action's Required State (to ensure desired state is present prior to execution)</li>
     * </ul>
     * <p/>
     * If for some reason, the name cannot be found in the resource manager,
     * return null since there is no label name to display in the corresponding
     * command in the menubar or button control.
     *
     * @param key part key to find action
     *
     * @return abstract action instance
     */
    private TCAbstractAction getAbstractAction(String key) {
        // Strips the same prefix plus separator as the menu-item path, for example
        // "ContextMenu.File.New" to "File.New". All action resources below are read without the
        // prefix.
        boolean isContextMenu = key.startsWith("ContextMenu");
        if (isContextMenu) {
            key = key.substring("ContextMenu".length() + 1);
        }
        String actionClassString, actionMethodString;
        String actionParametersString, description, stateMaskString, requiredStateString;
        String labelName;

        // Defaults to TCNotImplementedAction
        String[] actionParameterTypes = null;
        TCAbstractAction abstractAction = null;
        // Falls back to TCNotImplementedAction when no ActionClass is given or it cannot be
        // loaded. The class object is loaded once and kept in the static cache.
        Class actionClass = notImplementedActionClass == null ?
                (notImplementedActionClass = loadClass("com.zallador.fresno.base.gui.tc.action.TCNotImplementedAction")) :
                notImplementedActionClass;

        // Retrieve Default Keys for the TCAbstractActions (simple command objects)
        actionClassString = _resourceManager
                .getString(key + ".ActionClass");
        actionMethodString = _resourceManager.getString(key
                + ".Method");
        actionParametersString = _resourceManager.getString(key
                + ".ParameterTypes");

        // If the string was resolved, parse it into the Class[] array to
        // be used by Method to instantiate
        if (!isResourceMissing(actionParametersString)) {
            actionParameterTypes = StringUtils.split(actionParametersString);
        }

        description = _resourceManager.getString(key + ".Description");
        stateMaskString = _resourceManager.getString(key
                + ".StateMask");
        requiredStateString = _resourceManager.getString(key
                + ".RequiredState");

        // Create the Icon for the Action
        String iconValue = _resourceManager.getString(key + ".Icon");

        try {
            try {
                // A blank ActionClass counts as absent, so the fallback class stays in use.
                if (!isResourceMissing(actionClassString) &&
                        !actionClassString.trim().equals("")) {
                    actionClass = Class.forName(actionClassString);
                }
            } catch (ClassNotFoundException cnfe) {
                TCApp
                        .getApp()
                        .getTracer()
                        .traceString(5,
                                "The action class: "
                                        + actionClassString
                                        + " cannot be loaded.  Using TCNotImplementedAction.");
            }

            // With ParameterTypes, the constructor whose parameter list matches those names
            // exactly is used. Only parameters assignable to TCTool receive this frame's tool; all
            // others get null.
            if (actionParameterTypes != null) {

                int parameterLength = actionParameterTypes.length;
                Class[] parameterTypes = new Class[parameterLength];
                Object[] parameters = new Object[parameterLength];

                Class parameterClass;
                for (int i = 0; i < parameterLength; i++) {
                    // Each entry must be a loadable class name. A primitive such as "int" throws
                    // ClassNotFoundException, which is traced below, and leaves the action null.
                    parameterClass = Class.forName(actionParameterTypes[i]);
                    parameterTypes[i] = parameterClass;

                    // Parameters of a tool type receive this frame's tool
                    if ((toolClass == null ? (toolClass = loadClass("com.zallador.fresno.base.gui.tc.TCTool"))
                            : toolClass)
                            .isAssignableFrom (parameterClass)
                    ) {

                        // A parameter declared as a subtype of TCTool still receives _tool. If the
                        // tool is not of that subtype, newInstance throws
                        // IllegalArgumentException, and the action stays null.
                        parameters[i] = _tool;
                    }

                } // End of iteration through parameterLength
                Constructor actionConstructor = null;

                // Does the TCAbstractAction belong to the TCAbstractAction class or NOT
                if ((abstractActionClass == null ? (abstractActionClass = loadClass("com.zallador.fresno.base.gui.tc.action.TCAbstractAction"))
                        : abstractActionClass)
                        .isAssignableFrom(actionClass)) {
                    // Reached only when the class is a TCAbstractAction. Any other class given
                    // with ParameterTypes produces no action.
                    actionConstructor = actionClass
                            .getConstructor(parameterTypes);
                    abstractAction = (TCAbstractAction) (actionConstructor
                            .newInstance(parameters));
                }
            } else {
                if ((abstractActionClass == null ? (abstractActionClass = loadClass("com.zallador.fresno.base.gui.tc.action.TCAbstractAction"))
                        : abstractActionClass)
                        .isAssignableFrom(actionClass)) {
                    // Uses the public no-argument constructor.
                    abstractAction = (TCAbstractAction) actionClass
                            .newInstance();
                } else if (!isResourceMissing(actionMethodString)) {
                    // A class that is not an action is wrapped together with its Method name.
                    // Without a Method the result stays null.
                    abstractAction = new TCDefaultAction(actionClass,
                            actionMethodString);
                }
            }
        } catch (InstantiationException ie) {
            TCApp
                    .getApp()
                    .getTracer()
                    .traceString(4,
                            "TCFrame: getAbstractAction(): Instantiation exception "
                                    + ie.getLocalizedMessage());
        } catch (IllegalArgumentException ae) {
            TCApp
                    .getApp()
                    .getTracer()
                    .traceString(4,
                            "TCFrame: getAbstractAction(): Illegal Argument Exception "
                                    + ae.getLocalizedMessage());
        } catch (ClassNotFoundException cnfe) {
            TCApp
                    .getApp()
                    .getTracer()
                    .traceString(4,
                            "TCFrame: getAbstractAction(): Class Not Found Exception"
                                    + cnfe.getLocalizedMessage());
        } catch (InvocationTargetException ite) {
            TCApp
                    .getApp()
                    .getTracer()
                    .traceString(4,
                            "TCFrame: getAbstractAction(): Invocation Target Exception "
                                    + ite.getLocalizedMessage());
        } catch (NoSuchMethodException nsme) {
            TCApp
                    .getApp()
                    .getTracer()
                    .traceString(4,
                            "TCFrame: getAbstractAction(): No Such Method Exception "
                                    + nsme.getLocalizedMessage());
        } catch (NoSuchMethodError nsmerr) {
            TCApp
                    .getApp()
                    .getTracer()
                    .traceString(4,
                            "TCFrame: getAbstractAction(): No Such Method Error for: "
                                    + key + " " + nsmerr.getLocalizedMessage());
        } catch (IllegalAccessException iae) {
            TCApp
                    .getApp()
                    .getTracer()
                    .traceString(4,
                            "TCFrame: getAbstractAction(): Illegal Access Exception "
                                    + iae.getLocalizedMessage());
        }

        labelName = _resourceManager.getString(key + ".Label");

        // A missing Label discards an action that may already have been instantiated. Because of
        // the null result, nothing is cached and the lookup repeats on the next request.
        if (isResourceMissing(labelName)) {
            Object[] parm = {key.toString()};
            TCApp.getApp().getTracer().trace(2,
                    "TCFrame.NoNameForMenuKey.Warning.Log", parm);

            return null;
        }

        ImageIcon icon = null;
        if (!isResourceMissing(iconValue)) {
            icon = _resourceManager.getImageIcon(iconValue);
        }

        BitSet stateMask;
        BitSet requiredState;

        // Only a null StateMask string yields empty masks. Any other value is parsed, and
        // getStateMask may return an empty set for unknown names.
        if (stateMaskString != null) {
            stateMask = getStateMask(stateMaskString);
            if (!isResourceMissing(requiredStateString)) {
                requiredState = getStateMask(requiredStateString);
            } else {
                // Without a RequiredState resource, both setters below get the same BitSet
                // instance. A change made through one is seen through the other.
                requiredState = stateMask;
            }
        } else {
            stateMask = new BitSet();
            requiredState = new BitSet();
        }

        if (abstractAction != null) {

            abstractAction.setLabel(labelName);
            abstractAction.setIcon(icon);
            abstractAction.setDescription(description);
            abstractAction.setStateMask(stateMask);
            abstractAction.setRequiredState(requiredState);
        }
        return abstractAction;
    }

    // General Display Management Methods

    /**
     * Toggles the visibility of the given component and revalidates the
     * frame.
     *
     * @param component component instance
     */
    private void toggleComponentVisibility(Component component) {
        if (component != null) {
            component.setVisible(!component.isShowing());

            component.invalidate();
        }

        // Force the pane to update
        this.validate();
    }


    /**
     * Checks and returns the ".Show" resource value of the key.
     *
     * @param key resource key
     *
     * @return boolean true if defaultSelected is enabled
     */
    private boolean isDefaultSelected(String key) {
        String visibilityString = _resourceManager.getString(key.trim()
                + ".Show");

        if (isResourceMissing(visibilityString)) {
            return false;
        }

        Boolean visibilityBoolean = new Boolean(visibilityString);

        return visibilityBoolean.booleanValue();
    }

    /**
     * Sets the State (ON/OFF) of the JCheckBoxMenuItem component of which
     * ever source key (part prefix of the item itself).  If the source key
     * is not associated with the JCheckBoxMenuItem, no action will be taken.
     * <pre>
     * setCheckBoxState("View.OutputWindow", true);
     * </pre>
     *
     * @param key      source key of the command
     * @param newState set the checked state
     */
    protected void setCheckBoxState(String key, boolean newState) {
        // Keys without an action or item are ignored.
        JCheckBoxMenuItem cmi = getCheckBoxMenuItem(key);

        if (cmi != null) {
            cmi.setState(newState);
        }
    }

    /**
     * Returns the appropriate JCheckBoxMenuItem of the key from the
     * specific key.
     *
     * @param key key reference
     *
     * @return JCheckBoxMenuItem instance
     */
    protected JCheckBoxMenuItem getCheckBoxMenuItem(String key) {
        JCheckBoxMenuItem cmi = null;
        // This lookup may build and cache an action when none exists yet. A ClassCastException
        // follows if the item stored for the key is not a check box.
        TCAbstractAction action = getAbstractActionByKey(key.trim());

        if (action != null) {
            cmi = (JCheckBoxMenuItem) action
                    .getValue("AbstractButton");
        }
        return cmi;
    }

    /**
     * Retrieves the JRadioButtonMenuItem from the specific ActionKey.
     *
     * @param key key reference
     *
     * @return JRadioButtonMenuItem instance
     */
    protected JRadioButtonMenuItem getRadioButtonMenuItem(String key) {
        JRadioButtonMenuItem rmi = null;
        TCAbstractAction action = getAbstractActionByKey(key.trim());

        if (action != null) {
            rmi = (JRadioButtonMenuItem) action
                    .getValue("AbstractButton");
        }
        return rmi;
    }

    /**
     * Retrieves the JMenuItem from the specific ActionKey.
     *
     * @param key key reference
     *
     * @return JMenuItem instance
     */
    protected JMenuItem getMenuItem(String key) {
        JMenuItem mi = null;
        TCAbstractAction action = getAbstractActionByKey(key.trim());

        if (action != null) {
            mi = (JMenuItem) action.getValue("AbstractButton");
        }
        return mi;
    }

    /**
     * Registers the action as listener of the button and keeps the button
     * updated on changes of the action.
     */
    private void registerAction(AbstractButton button, Action action) {
        if ((button != null) && (action != null)) {
            button.addActionListener(action);

            PropertyChangeListener actionPropertyChangeListener = new ActionChangedListener(
                    button);
            action.addPropertyChangeListener(actionPropertyChangeListener);
        }
    }

    /**
     * Check to see if the current ResourceManager is the sub-class
     * TCResourceManager.
     *
     * @return <code>true</code> or <code>false</code>
     */
    private boolean isResourceAvailable() {
        return (_resourceManager instanceof TCResourceManager);
    }

    /**
     * Defines internal debugging method for this class.
     *
     * @param str debug string
     */
    private static void debug(String str) {

        TCApp.getApp().getTracer().traceString(6, "TCFrame: " + str);
    }

    /**
     * Display a context menu.
     *
     * @param event     mouse event
     * @param menuItems array of menu items
     */
    public void showContextMenu(MouseEvent event, Object[] menuItems) {
        // A null array shows nothing. The popup opens at the mouse position relative to the
        // event's source component.
        if (menuItems == null) {
            return;
        }

        JPopupMenu popup = new JPopupMenu();

        for (int i = 0; i < menuItems.length; i++) {
            constructContextMenu(popup, menuItems[i]);
        }
        popup.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Creates menu for the specified parent menu
     *
     * @param parentMenu parent for menu
     * @param item       menu item key
     */
    private void constructContextMenu(JMenu parentMenu, Object item) {
        // Resolves a cascading menu's label from the resource named by its name, using "New" when
        // that resource is missing. Its items are added recursively.
        if (item instanceof TCCascadingMenu) {
            TCCascadingMenu cm = (TCCascadingMenu) item;
            if (cm != null) {
                String name = cm.getName();
                String property = _resourceManager.getString(name);
                if (isResourceMissing(property)) {
                    property = "New"; // default Main Menu Label
                }
                JMenu menu = new JMenu(property);
                Object[] items = cm.getItems();
                for (int j = 0; j < items.length; j++) {
                    constructContextMenu(menu, items[j]);
                }
                parentMenu.add(menu);
            }
        } else if (item instanceof String) {
            String value = (String) item;
            if (value.equals("-")) {
                parentMenu.addSeparator();

            } else {
                JMenuItem mi = createJMenuItem(value);
                if (mi != null) {
                    parentMenu.add(mi);
                }
            }


        } else if (item instanceof TCCustomMenuItemKey) {
            // In a submenu, custom menu data is honoured. The popup path below always builds from
            // the key with the first alternative label.
            TCCustomMenuItemKey customKey = (TCCustomMenuItemKey) item;
            JMenuItem mi = createJMenuItem(customKey);
            if (mi != null) {
                parentMenu.add(mi);
            }
        } else if (item instanceof Object[]) {
            // Nested arrays are flattened into the same menu.
            Object[] itemArray = (Object[]) item;
            for (int i = 0; i < itemArray.length; i++) {
                constructContextMenu(parentMenu, itemArray[i]);
            }
        } else if (item != null) {
            // Unknown item types are traced and skipped; null items are ignored silently.
            Object[] parm = {item.toString()};
            TCApp.getApp().getTracer().trace(2,
                    "TCFrame.UnknownMenuKeyObject.Warning.Log", parm);
        }
    }

    /**
     * Creates menu for the specified popup menu
     *
     * @param popup parent for menu
     * @param item  menu item key
     */
    private void constructContextMenu(JPopupMenu popup, Object item) {
        if (item instanceof TCCascadingMenu) {
            TCCascadingMenu cm = (TCCascadingMenu) item;
            if (cm != null) {
                String name = cm.getName();
                String property = _resourceManager.getString(name);
                if (isResourceMissing(property)) {
                    property = "New"; // default Main Menu Label
                }
                JMenu menu = new JMenu(property);
                Object[] items = cm.getItems();
                for (int j = 0; j < items.length; j++) {
                    constructContextMenu(menu, items[j]);
                }
                popup.add(menu);
            }
        } else if (item instanceof TCPositioningMenu) {
            // Ready-made menus are added as they are, but only at popup level; the JMenu variant
            // traces them as unknown.
            popup.add((TCPositioningMenu) item);



        } else if (item instanceof String) {
            String value = (String) item;
            if (value.equals("-")) {
                popup.addSeparator();

            } else {
                JMenuItem mi = createJMenuItem(value);
                if (mi != null) {
                    popup.add(mi);
                }
            }



        } else if (item instanceof TCCustomMenuItemKey) {
            // Ignores custom menu data and builds from the key with ".AltLabel1", falling back to
            // ".Label".
            TCCustomMenuItemKey customKey = (TCCustomMenuItemKey) item;
            JMenuItem menu = createJMenuItem(customKey.getKey(), customKey
                    .getUserObject(), ALT_LABEL_1);
            if (menu != null) {
                popup.add(menu);
            }
        } else if (item instanceof Object[]) {
            Object[] itemArray = (Object[]) item;
            for (int i = 0; i < itemArray.length; i++) {
                constructContextMenu(popup, itemArray[i]);
            }
        } else if (item != null) {
            Object[] parm = {item.toString()};
            TCApp.getApp().getTracer().trace(2,
                    "TCFrame.UnknownMenuKeyObject.Warning.Log", parm);
        }
    }

    /**
     * Keeps the frame from becoming smaller than its minimum size, adding the
     * output window's minimum height while the output window is hidden.
     */
    public void TCFrame_componentResized(ComponentEvent event) {
        // With the output window hidden, its minimum height is added. A 600x300 minimum with an
        // output window needing 100 enforces a height of 400. Without an output window, the
        // exception is traced and no size is enforced.
        try {
            Dimension currentSize = this
                    .getSize();
            Dimension minimumSize = this.getMinimumSize();

            if (!_outputWindow.isShowing()) {
                minimumSize.height += _outputWindow.getMinimumSize().height;
            }

            // Each axis is enlarged separately, so only the dimension below its minimum changes.
            if (currentSize.width < minimumSize.width
                    && currentSize.height < minimumSize.height) {
                this.setSize(minimumSize);
            } else if (currentSize.width < minimumSize.width) {
                this.setSize(minimumSize.width, currentSize.height);
            } else if (currentSize.height < minimumSize.height) {
                this.setSize(currentSize.width, minimumSize.height);
            }
        } catch (Exception e) {
            Object[] parm = {e.toString()};
            TCApp.getApp().getTracer().trace(1, "TCFrame.ErrorResizing.Error.Log", parm);
        }
    }

    /**
     * Checks is the resource is missing
     *
     * @param resVal resource object
     *
     * @return flag indicating whether the resource is missing
     */
    private boolean isResourceMissing(String resVal) {
        return ResourceManager.isResourceMissing(resVal);
    }

    private void setLookAndFeel() {
        try {
            // The system look and feel is set first; the Windows one below replaces it when
            // available.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }

        try {
            TCApp.getApp().getTracer().traceString(5,
                    "Setting Look and Feel to WindowsLookAndFeel using LookAndFeelFactory");
            System.out.println("Setting Look and Feel to WindowsLookAndFeel using LookAndFeelFactory");

            // loadClass reports a missing class as NoClassDefFoundError, an Error, which the catch
            // (Exception) below does not handle.
            UIManager.setLookAndFeel((windowsLookAndFeelClass == null ?
                    (windowsLookAndFeelClass = loadClass("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
                    : windowsLookAndFeelClass).getName());

            LookAndFeelFactory.installJideExtension();


        } catch (Exception lafError) {
            // On failure, styles 2 and then 1 are tried. The final fallback is the system look and
            // feel with the default extension.
            try {
                TCApp.getApp().getTracer().traceString(5,
                        "Setting Look and Feel to WindowsLookAndFeel using LookAndFeelFactory");
                System.out.println("Setting Look and Feel to WindowsLookAndFeel using LookAndFeelFactory");

                LookAndFeelFactory.installJideExtension(2);
            } catch (Exception eclipseError) {
                TCApp.getApp().getTracer().traceString(5,
                        "Failed Setting Look and Feel to EclipseWindowsLookAndFeel using LookAndFeelFactory");
                System.out.println("Failed Setting Look and Feel to EclipseWindowsLookAndFeel using LookAndFeelFactory");

                try {
                    TCApp.getApp().getTracer().traceString(5,
                            "Setting Look and Feel to VsnetWindowsLookAndFeel using LookAndFeelFactory");
                    System.out.println("Setting Look and Feel to VsnetWindowsLookAndFeel using LookAndFeelFactory");

                    LookAndFeelFactory.installJideExtension(1);
                } catch (Exception vsnetError) {
                    TCApp.getApp().getTracer().traceString(5,
                            "Failed Setting Look and Feel to VsnetWindowsLookAndFeel using LookAndFeelFactory");
                    System.out.println("Failed Setting Look and Feel to " +
                            "VsnetWindowsLookAndFeel using LookAndFeelFactory");

                    String systemLookAndFeel = UIManager.getSystemLookAndFeelClassName();
                    try {
                        TCApp
                                .getApp()
                                .getTracer()
                                .traceString(5,
                                        "Setting Look and Feel to "
                                                + systemLookAndFeel
                                                + " (UIManager.getSystemLookAndFeelClassName()) using LookAndFeelFactory");
                        System.out.println("Setting Look and Feel to "
                                + systemLookAndFeel
                                + " (UIManager.getSystemLookAndFeelClassName()) using LookAndFeelFactory");

                        UIManager
                                .setLookAndFeel(systemLookAndFeel);
                        LookAndFeelFactory.installJideExtension();
                    } catch (Exception systemError) {
                        systemError.printStackTrace();
                    }
                }
            }
        }

        // The etched border is set after the look and feel is installed.
        if (_toolBar != null) {
            _toolBar.setBorder(BorderFactory.createEtchedBorder());
        }

        // Components built before this call keep the old UI delegates until the tree is updated.
        // The menu bar is refreshed separately below.
        getDockingManager().updateComponentTreeUI();

        JMenuBar menuBar = getRootPane().getJMenuBar();
        if (menuBar != null) {
            menuBar.updateUI();
        }
    }

    /**
     * Keeps a button in line with the properties of its action.
     */
    private static class ActionChangedListener implements PropertyChangeListener {
        AbstractButton _button;

        /**
         * The action's listener list holds the button for as long as the action lives.
         */
        ActionChangedListener(AbstractButton button) {
            _button = button;
        }

        /**
         * Updates the text, enabled state or icon of the button when the
         * corresponding property of the action changes.
         *
         * @param event abstract action change event
         */
        public void propertyChange(PropertyChangeEvent event) {
            // Only the text, enabled state and small icon are mirrored; other action properties
            // are ignored.
            String propertyName = event.getPropertyName();
            if (event.getPropertyName().equals(Action.NAME)) {
                String text = (String) event.getNewValue();
                _button.setText(text);
            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) event.getNewValue();
                _button.setEnabled(enabledState.booleanValue());
            } else if (event.getPropertyName().equals(Action.SMALL_ICON)) {
                Icon icon = (Icon) event.getNewValue();
                _button.setIcon(icon);
                _button.invalidate();
                _button.repaint();
            }
        }
    }

    /**
     * A ClassNotFoundException is turned into NoClassDefFoundError with the original exception as
     * its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            NoClassDefFoundError e = new NoClassDefFoundError();
            throw (NoClassDefFoundError) e.initCause(cnfe);
        }
    }

    /**
     * Filled on first use by the ternaries above.
     */
    static Class notImplementedActionClass;
    static Class toolClass;
    static Class abstractActionClass;
    static Class windowsLookAndFeelClass;
}
