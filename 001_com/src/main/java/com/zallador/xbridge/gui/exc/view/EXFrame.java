/*
 * Builds the main application window on the docking frame base: a central tabbed document area
 * surrounded by thirteen dockable tool frames, with View and Tools menu items that mirror and
 * drive their visibility. initializeState must run before initialize, which writes to _state, and
 * createView must run before any method that touches a menu item or tool frame, since those fields
 * stay null until then. createView wires help keys, registers the frames with the docking manager
 * and then applies saved preferences. Afterwards the show, toggle, select and enable methods keep
 * check marks and frames in step, getEditor finds or opens a document editor by URL, and the
 * breakpoint methods prune the breakpoint table.
 */
package com.zallador.xbridge.gui.exc.view;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.utils.Lm;
import com.zallador.fresno.base.config.BreakpointConfig;
import com.zallador.fresno.base.config.DocumentConfig;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.custom.TCHelpProvider;
import com.zallador.fresno.base.gui.tc.editor.TCEditorContainer;
import com.zallador.fresno.base.gui.tc.editor.TCFrameworkEditor;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.xbridge.gui.exc.EXConstants;
import com.zallador.xbridge.gui.exc.EXPropertiesHelper;
import com.zallador.xbridge.gui.exc.EXState;
import com.zallador.xbridge.gui.exc.action.EXEditDocumentAction;
import com.zallador.xbridge.gui.exc.action.EXHelpAction;
import com.zallador.xbridge.gui.exc.action.EXPromptOnConvertAction;
import com.zallador.xbridge.gui.exc.action.EXWizardAssistantAction;
import com.zallador.xbridge.gui.exc.custom.EXTree;
import com.zallador.xbridge.gui.exc.model.EXElementInfoManager;
import com.zallador.xbridge.gui.exc.propertyeditor.view.PropertyPanel;
import com.wildcrest.j2printerworks.J2Printer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class EXFrame extends TCFrame {

    /**
     * Chosen by the caller at construction; when true, applyUserPreferences replaces the
     * screen-filling bounds with the default size, centers the window and hides the breakpoints
     * frame.
     */
    private boolean _firstExecution = false;
    private J2Printer _printer;
    private JDesktopPane _desktop;  
    static final String ABOUTMSG = "About Msg";
    /**
     * Static and assigned in the constructor, so every EXFrame instance shares it and the most
     * recently constructed frame's manager wins; the titles and icons of the navigator, property
     * editor and output frames come from it.
     */
    protected static TCResourceManager _resourceManager; 
    /**
     * Handed to the output window in the constructor as its popup keys.
     */
    private static final String[] OLIVE_POPUP_KEYS = new String[] 
    { // The following properties load from the resources file
        "ContextMenu.PopupMenu.OutputWindow.ClearAll",
    };

    /**
     * Built on the containers tab view in createView; it also serves as this frame's help provider
     * and supplies the arguments table that showPropertyEditor focuses.
     */
    private PropertyPanel _propertyView;
    private EXContainersTabView _containersTabView;
    TCFrame _thisFrame;
    private JCheckBoxMenuItem _toolBarCheckBoxItem;
    private JCheckBoxMenuItem _statusBarCheckBoxItem;
    
    /**
     * The View menu check items below are fetched by key in createView and must stay in step with
     * the frames' visibility; applyUserPreferences and the show methods update them, while the
     * toggle methods do not.
     */
    private JCheckBoxMenuItem _navigatorCheckBoxItem;
    private JCheckBoxMenuItem _propertyEditorCheckBoxItem;
    private JCheckBoxMenuItem _outputWindowCheckBoxItem;
    private JCheckBoxMenuItem _globalViewCheckBoxItem;
    private JCheckBoxMenuItem _palatteCheckBoxItem;
    private JCheckBoxMenuItem _bpViewerCheckBoxItem;
    private JCheckBoxMenuItem _bpsCheckBoxItem;
    private JCheckBoxMenuItem _wordWrapCheckBoxItem;
    private JMenuItem _xmlCompareItem;
    private JMenuItem _xpathTesterItem;
    private JMenuItem _uddiSearchItem;
    private JMenuItem _uddiPublishItem;
    private JMenuItem _uddiUnpublishItem;
    private JMenuItem _schemaGenItem;
    
    private JRadioButtonMenuItem _textViewRBItem;
    private JRadioButtonMenuItem _treeViewRBItem;
    private JRadioButtonMenuItem _graphicalViewRBItem;
    private JRadioButtonMenuItem _panelViewRBItem;
    
    /**
     * Tool frames, all created and added to the docking manager in createView; until then they are
     * null, which setCursor checks for.
     */
    private EXOutputWindow _outputFrame;
    private EXNavigator _navigatorFrame;
    private EXPropertyEditor _propertyFrame;
    private EXOverview _overviewFrame;
    private EXPalette _paletteFrame;
    private EXBreakpointViewer _breakPointViewerFrame;
    private EXBreakpoints _breakPointsFrame;
    private EXXMLCompare _xmlCompareFrame;
    
    private EXXPathTest _xpathTesterFrame;
    private EXUDDISearch _uddiSearchFrame;
    private EXUDDIPublish _uddiPublishFrame;
    private EXUDDIUnpublish _uddiUnpublishFrame;
    private EXSchemaGen _schemaGenFrame;
    
    /**
     * Wraps the containers tab view's tabbed pane in an etched border and fills the docking
     * workspace, the center area that holds the open documents.
     */
    private JPanel _containerPanel; 

    private static final String PROFILE_NAME = "mediator_studio";
    /**
     * System property key; the constructor publishes the properties XML file name under it
     * JVM-wide.
     */
    public static final String PROPERTIES_XML_FILE_PROP = "sag.xbd.prop.xml.file";
    /**
     * Window size used only on first execution, replacing the bounds that createView derives from
     * the screen size.
     */
    public static final int DEFAULT_WIDTH = 830;
    public static final int DEFAULT_HEIGHT = 720;

    /**
     * Every statement after super runs once the base frame exists, so the docking manager and
     * output window it creates can be configured here.
     */
    public EXFrame(boolean firstExecution, TCResourceManager resourceManager) { 
        // construct bare bone frame
        super(resourceManager);

        // indicates if it is first execution
        _firstExecution = firstExecution; 

        // Set before anything else reads configuration, so the properties file name is available
        // through System.getProperty for the rest of the run.
        System.setProperty(PROPERTIES_XML_FILE_PROP, EXConstants.PROPERTIES_XML_FILE_NAME);
        Lm.setParent(this); 
        // Names the layout profile and turns off storage in Java preferences, so layouts are
        // loaded from the file given in applyUserPreferences.
        getDockingManager().setProfileKey(PROFILE_NAME);
        getDockingManager().setUsePref(false);
        getDockingManager().setOutlineMode(1);  
        setStatusBar(new EXStatusBar());
        _resourceManager = resourceManager;
        _thisFrame = this; 
        getOutputWindow().setPopupKeys(OLIVE_POPUP_KEYS);
    } 

    /**
     * Must be called before initialize, which dereferences _state.
     */
    public void initializeState() {
        _state = new EXState();
    }

    /**
     * Static so the file name is available without an EXFrame instance; it is the same value the
     * constructor stores in the system property.
     */
    public static String getXMLPropertiesFileName() {
        return EXConstants.PROPERTIES_XML_FILE_NAME;
    }

    /**
     * Called from createView after all frames are added and before the final hides; every check
     * box item and tool frame it touches must already exist, or it throws a NullPointerException.
     */
    protected void applyUserPreferences() {
        // Frames were added between beginLoadLayoutData in createView and this call, so the saved
        // layout is applied to all of them at once.
        getDockingManager().loadLayoutDataFromFile(EXConstants.PROPERTIES_LAYOUT_FILE_NAME);

        _toolBarCheckBoxItem.setSelected(EXPropertiesHelper.showToolBar());
        _statusBarCheckBoxItem.setSelected(EXPropertiesHelper.showStatusBar());
        _globalViewCheckBoxItem.setSelected(EXPropertiesHelper.showOverview());
        _palatteCheckBoxItem.setSelected(EXPropertiesHelper.showPalette());
        // Both breakpoint items start unchecked; the breakpoints item is re-checked below if the
        // loaded layout shows that frame, while the debug console item stays unchecked.
        _bpViewerCheckBoxItem.setSelected(false);
        _bpsCheckBoxItem.setSelected(false);
        
        // The overview and palette items are disabled regardless of the saved preference; only
        // their check marks reflect it.
        _globalViewCheckBoxItem.setEnabled(false);
        _palatteCheckBoxItem.setEnabled(false);
        
        _wordWrapCheckBoxItem.setSelected(EXPropertiesHelper.isWordWrapEnabled());

        // First run overrides both the layout and the bounds set in createView: on a 1920x1080
        // screen createView gives 1820x980 at (50,50), which becomes 830x720 centered here.
        if (_firstExecution) {
            getDockingManager().hideFrame(EXBreakpoints.TITLE);
            setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
            TCUtils.centerOnScreen(this);        
        }
        
        getToolBar().setVisible(EXPropertiesHelper.showToolBar());
        getStatusBar().setVisible(EXPropertiesHelper.showStatusBar());

        EXWizardAssistantAction.setWizardAssistant(EXPropertiesHelper.isWizardAssistant());
        EXPromptOnConvertAction.setPromptOnConvert(EXPropertiesHelper.isPromptOnConvert());

        // After the layout loads, each check mark is made to match whether its frame is actually
        // hidden, so a frame closed in the saved layout appears unchecked.
        if (_navigatorFrame.isHidden()) {
            _navigatorCheckBoxItem.setSelected(false);
        } else {
            _navigatorCheckBoxItem.setSelected(true);
        }
         
        if (_propertyFrame.isHidden()) {
            _propertyEditorCheckBoxItem.setSelected(false);
        } else {
            _propertyEditorCheckBoxItem.setSelected(true);
        }

        if (_outputFrame.isHidden()) {
            _outputWindowCheckBoxItem.setSelected(false);
        } else {
            _outputWindowCheckBoxItem.setSelected(true);
        }
        
        if (_breakPointsFrame.isHidden()) {
            _bpsCheckBoxItem.setSelected(false);
        } else {
            _bpsCheckBoxItem.setSelected(true);
        }
        
    }

    /**
     * Requires _state from initializeState; the element information registry is initialized before
     * any global state flag is set.
     */
    public void initialize() { 
        // initialize element information registry
        // tasks such as establishing initial state of buttons
        EXElementInfoManager.init();

        // Order matters only if updateGlobalState reacts to earlier flags; the flag numbers are
        // passed as they stand.
        _state.updateGlobalState(5, true);
        _state.updateGlobalState(0, true);
        _state.updateGlobalState(1, false);
        _state.updateGlobalState(4, false);
        _state.updateGlobalState(152, true);
    }

    /**
     * Runs the whole window assembly: printer, menu item lookups, bounds, explorer and tab view,
     * help keys, tool frames, docking registration, preferences and the final hides, in that
     * order.
     */
    public void createView() {
        _printer = new J2Printer("LICENSE-KEY-PLACEHOLDER");
        // Printing runs on the calling thread, and the page header shows the window title on the
        // left with empty center and right parts.
        _printer.setSeparatePrintThread(false);
        _printer.setLeftHeader(getTitle());
        _printer.setCenterHeader("");
        _printer.setRightHeader("");

        // Create CheckBoxMenuItems for the View menu
        _statusBarCheckBoxItem = getCheckBoxMenuItem("View.StatusBar");
        _toolBarCheckBoxItem = getCheckBoxMenuItem("View.ToolBar");
        _navigatorCheckBoxItem = getCheckBoxMenuItem("View.Navigator");
        _propertyEditorCheckBoxItem = getCheckBoxMenuItem("View.PropertyEditor");
        _outputWindowCheckBoxItem = getCheckBoxMenuItem("View.OutputWindow");
        _palatteCheckBoxItem = getCheckBoxMenuItem("View.Palatte");
        _bpViewerCheckBoxItem = getCheckBoxMenuItem("View.DebugConsole");
        _bpsCheckBoxItem = getCheckBoxMenuItem("View.Breakpoints");
        _globalViewCheckBoxItem = getCheckBoxMenuItem("View.GlobalView");
        _wordWrapCheckBoxItem = getCheckBoxMenuItem("View.WordWrap");

        // Create RadioButtonMenuItems for the View menu
        _textViewRBItem = getRadioButtonMenuItem(" View.TextView");
        _treeViewRBItem = getRadioButtonMenuItem(" View.TreeView");
        _graphicalViewRBItem = getRadioButtonMenuItem("View.GraphicalView");
        _panelViewRBItem = getRadioButtonMenuItem("View.PanelView");

        // Create MenuItems for the Tools menu
        _xmlCompareItem = getMenuItem("Tools.XMLCompare");
        _xpathTesterItem = getMenuItem("Tools.XPath");
        _uddiSearchItem = getMenuItem("Tools.UDDI.Search");
        _uddiPublishItem = getMenuItem("Tools.UDDI.Publish");
        _uddiUnpublishItem = getMenuItem("Tools.UDDI.Unpublish");
        _schemaGenItem = getMenuItem("Tools.SchemaGen");

        // Margin applied on every side; with screen width W and height H the frame gets x=50, y=50
        // and size (W-100)x(H-100).
        int SCREEN_MARGIN = 50;

        // Screen Dimensions
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Set posn and size of frame by setting required margins on all sides 
        this.setBounds(SCREEN_MARGIN, SCREEN_MARGIN,
        screenSize.width - 2 * SCREEN_MARGIN,
        screenSize.height - 2 * SCREEN_MARGIN);

        // Called after the menu items are fetched above and before the explorer and tab view are
        // built.
        buildMenus();

        // Initialize Explorer, holds gui infrastructure
        _explorer = new EXExplorer();

        // Set up tabbed pane; holds containers and their respective editor Components
        _containersTabView = new EXContainersTabView();

        // Construct property view
        _propertyView  = new PropertyPanel(_containersTabView);

        // enable F1 (help) to be invoked for TC & XBD Frames
        _explorer.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _explorer.getActionMap().put("help", new EXHelpAction());

        _propertyView.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _propertyView.getActionMap().put("help", new EXHelpAction());

        _containersTabView.getTabbedPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _containersTabView.getTabbedPane().getActionMap().put("help", new EXHelpAction());

        _containerPanel = new JPanel(new BorderLayout());
        _containerPanel.setBorder(BorderFactory.createEtchedBorder());
        _containerPanel.add(_containersTabView.getTabbedPane(), BorderLayout.CENTER);
        // The workspace gets a BorderLayout so the bordered container panel, added without a
        // constraint, lands in the center and fills the workspace.
        getDockingManager().getWorkspace().setLayout(new BorderLayout());
        getDockingManager().getWorkspace().add(_containerPanel);

        // Opens a layout-loading batch that stays open until loadLayoutDataFromFile in
        // applyUserPreferences; addFrame calls in between are laid out from the saved file instead
        // of one at a time.
        getDockingManager().beginLoadLayoutData();
        getDockingManager().setInitSplitPriority(1);

        // Output frame 
        _outputFrame = new EXOutputWindow(_resourceManager.getString("EXFrame.OutputWindow.Title"), 
        _resourceManager.getImageIcon("OutputWindow.Icon"), _outputWindow);
        registerForHelpListener(_outputFrame);
        _outputFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _outputFrame.getActionMap().put("help", new EXHelpAction());

        // Navigator frame 
        _navigatorFrame = new EXNavigator(_resourceManager.getString("EXFrame.Navigator.Title"), 
        _resourceManager.getImageIcon("Nav.Icon"), (EXExplorer )_explorer);
        registerForHelpListener(_navigatorFrame);
        _navigatorFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _navigatorFrame.getActionMap().put("help", new EXHelpAction());

        // Property frame 
        _propertyFrame = new EXPropertyEditor(_resourceManager.getString("EXFrame.PropertyEditor.Title"), 
        _resourceManager.getImageIcon("PropertyEditor.Icon"), _propertyView);
        registerForHelpListener(_propertyFrame);
        _propertyFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _propertyFrame.getActionMap().put("help", new EXHelpAction());

        // Overview frame
        _overviewFrame = new EXOverview();
        registerForHelpListener(_overviewFrame);
        _overviewFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _overviewFrame.getActionMap().put("help", new EXHelpAction());
        
        // Palette frame
        _paletteFrame = new EXPalette();
        registerForHelpListener(_paletteFrame);
        _paletteFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _paletteFrame.getActionMap().put("help", new EXHelpAction());
        
        // Debug Console
        _breakPointViewerFrame = new EXBreakpointViewer();
        registerForHelpListener(_breakPointViewerFrame);
        _breakPointViewerFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _breakPointViewerFrame.getActionMap().put("help", new EXHelpAction());
        
        // BreakPoints
        _breakPointsFrame = new EXBreakpoints();
        registerForHelpListener(_breakPointsFrame);
        _breakPointsFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _breakPointsFrame.getActionMap().put("help", new EXHelpAction());        
        
        // XMLCompare
        _xmlCompareFrame = new EXXMLCompare();
        registerForHelpListener(_xmlCompareFrame);
        _xmlCompareFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _xmlCompareFrame.getActionMap().put("help", new EXHelpAction());
        
        // XPathTester
        _xpathTesterFrame = new EXXPathTest();
        registerForHelpListener(_xpathTesterFrame);
        _xpathTesterFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _xpathTesterFrame.getActionMap().put("help", new EXHelpAction());
        
        // UDDISearch
        _uddiSearchFrame = new EXUDDISearch(this);
        registerForHelpListener(_uddiSearchFrame);
        _uddiSearchFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _uddiSearchFrame.getActionMap().put("help", new EXHelpAction());

        // UDDIPublish
        _uddiPublishFrame = new EXUDDIPublish(this);
        registerForHelpListener(_uddiPublishFrame);
        _uddiPublishFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _uddiPublishFrame.getActionMap().put("help", new EXHelpAction());
        
        // UDDIUnpublish
        _uddiUnpublishFrame = new EXUDDIUnpublish(this);
        registerForHelpListener(_uddiUnpublishFrame);
        _uddiUnpublishFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _uddiUnpublishFrame.getActionMap().put("help", new EXHelpAction());
        
        // XML Schema Generator
        _schemaGenFrame = new EXSchemaGen();
        registerForHelpListener(_schemaGenFrame);
        _schemaGenFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        _schemaGenFrame.getActionMap().put("help", new EXHelpAction());
        
        // All thirteen frames are registered inside the open layout batch; a frame added after
        // applyUserPreferences would miss the saved layout.
        getDockingManager().addFrame(_navigatorFrame);
        getDockingManager().addFrame(_propertyFrame);
        getDockingManager().addFrame(_outputFrame);
        getDockingManager().addFrame(_overviewFrame);
        getDockingManager().addFrame(_paletteFrame);
        getDockingManager().addFrame(_xmlCompareFrame);
        getDockingManager().addFrame(_xpathTesterFrame);
        getDockingManager().addFrame(_uddiSearchFrame);
        getDockingManager().addFrame(_uddiPublishFrame);
        getDockingManager().addFrame(_uddiUnpublishFrame);
        getDockingManager().addFrame(_breakPointViewerFrame);
        getDockingManager().addFrame(_breakPointsFrame);     
        getDockingManager().addFrame(_schemaGenFrame);     
       
        // The document tab pane receives focus when no dockable frame is active, which
        // activateEditor also relies on after deactivating frames.
        getDockingManager().setDefaultFocusComponent(_containersTabView.getTabbedPane());
        
        getDockingManager().setPopupMenuCustomizer(new PopupMenuCustomizer() {
            public void customizePopupMenu(JPopupMenu menu, DockingManager dockingManager,
                    DockableFrame dockableFrame, boolean onActiveTab) {
            }
        });

        applyUserPreferences();
        getDockingManager().setHideFloatingFramesOnSwitchOutOfApplication(false);
        // Both preferences are read before the hides below and written back after them, so the
        // stored values end as they were when applyUserPreferences ran, whatever the hides do.
        Boolean showOverview = new Boolean(EXPropertiesHelper.showOverview());
        Boolean showPalette = new Boolean(EXPropertiesHelper.showPalette());
        _xpathTesterFrame.setDockingContext();        
        
        // Nine tool frames start hidden on every launch, whatever the saved layout says; only the
        // navigator, property editor, output window and breakpoints frames keep their loaded
        // state.
        getDockingManager().hideFrame(EXOverview.TITLE);
        getDockingManager().hideFrame(EXPalette.TITLE);
        getDockingManager().hideFrame(EXBreakpointViewer.TITLE);        
        getDockingManager().hideFrame(EXXMLCompare.TITLE);
        getDockingManager().hideFrame(EXXPathTest.TITLE);
        getDockingManager().hideFrame(EXUDDISearch.TITLE);
        getDockingManager().hideFrame(EXUDDIPublish.TITLE);
        getDockingManager().hideFrame(EXUDDIUnpublish.TITLE);
        getDockingManager().hideFrame(EXSchemaGen.TITLE);
        EXPropertiesHelper.setOverview(showOverview);
        EXPropertiesHelper.setPalette(showPalette);

        // Stops dockable frames from being dropped into the workspace, so the center area holds
        // only the document tabs.
        getDockingManager().getWorkspace().setAcceptDockableFrame(false);
        toFront();
    }

    /**
     * Returns the accelerator of the Edit menu item with this key, or null when no such item
     * exists or it has none; the copy and paste methods below work the same way.
     */
    public KeyStroke getCutAccelerator() {
        JMenuItem m = getMenuItem("Edit.Cut");
        if(m!=null)
            return m.getAccelerator();
        else
            return null;
    }

    public KeyStroke getCopyAccelerator() {
        JMenuItem m = getMenuItem("Edit.Copy");
        if(m!=null)
            return m.getAccelerator();
        else
            return null;
    }

    public KeyStroke getPasteAccelerator() {
        JMenuItem m = getMenuItem("Edit.Paste");
        if(m!=null)
            return m.getAccelerator();
        else
            return null;
    }

    /**
     * Focus moves to the document workspace and the active dockable frame is deactivated before
     * the state records the change, so state and focus agree.
     */
    public void activateEditor() {
        getDockingManager().getWorkspace().requestFocus();
        getDockingManager().deactivateFrame();
        _state.setActiveFrame(1);
    }

    public J2Printer getPrinter() {
        return _printer;
    }

    public void setPrinter(J2Printer printer) {
        _printer = printer;
    }

    /**
     * The wait cursor makes every glass pane visible, so the cursor shows over the whole frame and
     * each tool frame whatever lies beneath; any other cursor hides them. Each field is checked
     * for null because it may be called before createView creates the frames.
     */
    public void setCursor(Cursor cursor) {
        boolean isVisible;
        if(cursor.equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))) {
            isVisible = true;
        } else {
            isVisible = false;
        }
        Component comp = super.getGlassPane();
        comp.setCursor(cursor);
        comp.setVisible(isVisible);
        if ((null != _containersTabView) && (null != _containersTabView.getTabbedPane())) {
            // The tab view's glass pane is taken from its root pane, which may differ from this
            // frame's if the tabbed pane lives in another window.
            comp = _containersTabView.getTabbedPane().getRootPane().getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _outputFrame) {
            comp = _outputFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _navigatorFrame) {
            comp = _navigatorFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _propertyFrame) {
            comp = _propertyFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _overviewFrame) {
            comp = _overviewFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _paletteFrame) {
            comp = _paletteFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _breakPointViewerFrame) {
            comp = _breakPointViewerFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _breakPointsFrame) {
            comp = _breakPointsFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _xmlCompareFrame) {
            comp = _xmlCompareFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _xpathTesterFrame) {
            comp = _xpathTesterFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _uddiSearchFrame) {
            comp = _uddiSearchFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _uddiPublishFrame) {
            comp = _uddiPublishFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _uddiUnpublishFrame) {
            comp = _uddiUnpublishFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        if(null != _schemaGenFrame) {
            comp = _schemaGenFrame.getGlassPane();
            comp.setVisible(isVisible);
            comp.setCursor(cursor);
        }
        // The frame's own cursor is set last, after every glass pane has been updated.
        super.setCursor(cursor);
    }


    /**
     * Get the EXTree.
     *
     * @return the EXTree for this frame
     */
    public EXTree getEXTree() {
        // The cast holds because createView stores an EXExplorer in _explorer.
        return ((EXExplorer) _explorer).getEXTree();
    }

    /**
     * Get the Explorer.
     *
     * @return the EXExplorer for this frame
     */
    public EXExplorer getEXExplorer() {
        return (EXExplorer) _explorer;
    }

    /**
     * Build each major menu.
     *
     */
    protected void buildMenus() {
    }

    /**
     * Quit.
     *
     */
    public void quit() {
        // Ends the JVM with status 0 straight away; nothing in this method saves documents or
        // layout first.
        System.exit(0);
    }

    /**
     * New Document menu option.
     *
     */
    public void newDocument() {
        System.out.println("New Document");
    }

    /**
     * Open Document menu option.
     *
     */
    public void openDocument() {
        System.out.println("Open Document");
    }

    /**
     * Open the About Dialog.
     *
     */
    public void showAboutBox() {
        // Shows the fixed ABOUTMSG text in a modal dialog centered on this frame.
        JOptionPane.showMessageDialog(this, ABOUTMSG);
    }

    /**
     * Reset the Project.
     *
     */
    public void resetProject() {
    }


    public EXOverview getOverview() {
        return _overviewFrame;
    }

    public EXPalette getPalette() {
        return _paletteFrame;
    }
    
    public EXBreakpointViewer getBreakpointViewer() {
        return _breakPointViewerFrame;
    }

    public EXBreakpoints getBreakpoints() {
        return _breakPointsFrame;
    }
    public EXXMLCompare getXMLCompare() {
        return _xmlCompareFrame;
    }
    
    public EXXPathTest getXPathTester() {
        return _xpathTesterFrame;
    }

    public EXUDDISearch getUDDISearchFrame() {
        return _uddiSearchFrame;
    }

    public EXUDDIPublish getUDDIPublishFrame() {
        return _uddiPublishFrame;
    }
    
    public EXUDDIUnpublish getUDDIUnpublishFrame() {
        return _uddiUnpublishFrame;
    }
    
    public EXSchemaGen getSchemaGen() {
        return _schemaGenFrame;
    }
    
    public EXContainersTabView getContainersTabView() {
        return _containersTabView;
    }

    /**
     * Shows the frame by its resource title, checks the menu item, then gives the explorer tree
     * focus.
     */
    public void showNavigator() {
        getDockingManager().showFrame(_resourceManager.getString("EXFrame.Navigator.Title"));
        selectNavigator(true);
        getEXExplorer().getEXTree().requestFocus();
    }

    public void showPropertyEditor() {
        getDockingManager().showFrame(_resourceManager.getString("EXFrame.PropertyEditor.Title"));
        selectPropertyEditor(true);
        // Focus goes to the property panel's arguments table once the property editor frame is
        // shown.
        JComponent c = _propertyView.getArgumentsTable();
        c.requestFocus();
    }

    public void showOutputWindow() {
        getDockingManager().showFrame(_resourceManager.getString("EXFrame.OutputWindow.Title"));
        selectOutputWindow(true);
    }

    /**
     * Does nothing when no document tab is current; otherwise focuses that container's editor.
     */
    public void focusDocumentEditor() {
        EXContainersTabView tabView = getContainersTabView();
        TCEditorContainer currentContainer = tabView.getCurrentContainer();
        if (null != currentContainer) {
            TCFrameworkEditor editor = currentContainer.getEditor();
            editor.requestFocus();
        }
    }

    /**
     * Chooses show or hide from the frame's current hidden state; unlike showNavigator it leaves
     * the menu check mark as it is, so the caller must update it.
     */
    public void toggleNavigator() {
        if(_navigatorFrame.isHidden()) {
            getDockingManager().showFrame(_resourceManager.getString("EXFrame.Navigator.Title"));
        } else {
            getDockingManager().hideFrame(_resourceManager.getString("EXFrame.Navigator.Title"));
        }
    }

    public void togglePropertyEditor() {
        if(_propertyFrame.isHidden()) {
            getDockingManager().showFrame(_resourceManager.getString("EXFrame.PropertyEditor.Title"));
        } else {
            getDockingManager().hideFrame(_resourceManager.getString("EXFrame.PropertyEditor.Title"));
        }
    }

    public void toggleOutputWindow() {
        if(_outputFrame.isHidden()) {
            getDockingManager().showFrame(_resourceManager.getString("EXFrame.OutputWindow.Title"));
        } else {
            getDockingManager().hideFrame(_resourceManager.getString("EXFrame.OutputWindow.Title"));
        }
    }

    /**
     * Uses the TITLE constant rather than a resource string, matching how the breakpoints frame is
     * hidden elsewhere.
     */
    public void toggleBreakpoints() {
        if(_breakPointsFrame.isHidden()) {
            getDockingManager().showFrame(EXBreakpoints.TITLE);
        } else {
            getDockingManager().hideFrame(EXBreakpoints.TITLE);
        }
    }

    public void selectNavigator(boolean selected) {
        _navigatorCheckBoxItem.setSelected(selected);
    }

    public boolean isSelectedNavigator() {
        return _navigatorCheckBoxItem.isSelected();
    }

    public void selectPropertyEditor(boolean selected) {
        _propertyEditorCheckBoxItem.setSelected(selected);
    }

    public boolean isSelectedPropertyEditor() {
        return _propertyEditorCheckBoxItem.isSelected();
    }

    public void selectOutputWindow(boolean selected) {
        _outputWindowCheckBoxItem.setSelected(selected);
    }

    public boolean isSelectedOutputWindow() {
        return _outputWindowCheckBoxItem.isSelected();
    }

    public void selectGlobalView(boolean selected) {
        _globalViewCheckBoxItem.setSelected(selected);
    }

    public boolean isSelectedGlobalView() {
        return _globalViewCheckBoxItem.isSelected();
    }
 
    public boolean isEnabledGlobalView() {
        return _globalViewCheckBoxItem.isEnabled();
    }
    
    public void selectPalatte(boolean selected) {
        _palatteCheckBoxItem.setSelected(selected);
    }

    public void selectBreakpointViewer(boolean selected) {
        _bpViewerCheckBoxItem.setSelected(selected);
    }

    public void selectBreakpoints(boolean selected) {
        _bpsCheckBoxItem.setSelected(selected);
    }

    public void enableXMLCompare(boolean enabled) {
        _xmlCompareItem.setEnabled(enabled);
    }
    
    public void enableXPathTester(boolean enabled) {
        _xpathTesterItem.setEnabled(enabled);
    }
    
    public void enableUDDISearch(boolean enabled) {
        _uddiSearchItem.setEnabled(enabled);
    }

    public void enableUDDIPublish(boolean enabled) {
        _uddiPublishItem.setEnabled(enabled);
    }

    public void enableUDDIUnpublish(boolean enabled) {
        _uddiUnpublishItem.setEnabled(enabled);
    }


    public void enableSchemaGen(boolean enabled) {
        _schemaGenItem.setEnabled(enabled);
    }

    /**
     * All four radio items are set from the arguments as given; nothing here checks that exactly
     * one of them is true.
     */
    public void selectEditorView(boolean textView, boolean treeView, 
                 boolean graphicalView, boolean panelView) {
        _textViewRBItem.setSelected(textView);
        _treeViewRBItem.setSelected(treeView);
        _graphicalViewRBItem.setSelected(graphicalView);
        _panelViewRBItem.setSelected(panelView);
    }
    
    public boolean isSelectedPalatte() {
        return _palatteCheckBoxItem.isSelected();
    }
    
    public boolean isSelectedBreakpointViewer() {
        return _bpViewerCheckBoxItem.isSelected();
    }   
 
    public boolean isSelectedBreakpoints() {
        return _bpsCheckBoxItem.isSelected();
    }

    public boolean isEnabledPalatte() {
        return _palatteCheckBoxItem.isEnabled();
    }
    
    public boolean isEnabledBreakpointViewer() {
        return _bpViewerCheckBoxItem.isEnabled();
    }   
 
    public boolean isEnabledBreakpoints() {
        return _bpsCheckBoxItem.isEnabled();
    }

    public void enableGlobalView(boolean enabled) {
        _globalViewCheckBoxItem.setEnabled(enabled);
    }
    
    public void enablePalatte(boolean enabled) {
        _palatteCheckBoxItem.setEnabled(enabled);
    }
    
    public void enableBreakpointViewer(boolean enabled) {
        _bpViewerCheckBoxItem.setEnabled(enabled);
    }   
 
    public void enableBreakpoints(boolean enabled) {
        _bpsCheckBoxItem.setEnabled(enabled);
    }
    
    /**
     * Sets the word-wrap item's check mark to the given value; its enabled state is not changed.
     */
    public void enableWordWrap(boolean enabled) {
        _wordWrapCheckBoxItem.setSelected(enabled);
    }

    /**
     * Returns null when the tab view has not been created yet or when no document tab is current.
     */
    public TCFrameworkEditor getCurrentEditor() {
        EXContainersTabView tabView = getContainersTabView();
        if (tabView == null) {
            return null;
        }
        TCEditorContainer currentContainer = tabView.getCurrentContainer();
        if (currentContainer == null) {
            return null;
        }
        return currentContainer.getEditor();
    }

    /**
     * Help lookups are answered by the property panel.
     */
    public TCHelpProvider getHelpProvider() {
        return _propertyView;
    }
    
    /**
     * Adds a dockable frame listener to each tool frame; its activation callback has an empty
     * body, so activating a frame triggers nothing from here.
     */
    private void registerForHelpListener(TCDockableFrame dockFrame) {
        dockFrame.addDockableFrameListener(
            new DockableFrameAdapter() {
                public void dockableFrameActivated(DockableFrameEvent event) {
                }
            }
        );
    }

    /**
     * Returns null at once for a null url. With activate set, it first opens the document through
     * EXEditDocumentAction and returns the current tab's editor; if that throws TCException or
     * yields no current container, it falls through to searching the already open tabs.
     */
    public TCFrameworkEditor getEditor(String url, boolean activate, boolean readOnly) {
        if (url == null) {
            return null;
        }
        // Every url is first keyed under the "file" repository root; the key is then resolved
        // before the open-tab lookup below.
        ElementKey key = new ElementKey(url, "file");
        UISPresentationData data = new UISPresentationData(url, key);
        if (activate) {
            DocumentConfig doc = null;
            try {
                doc = EXEditDocumentAction.getDocument(key, true);

                EXEditDocumentAction.editDocument(data, false, readOnly, false);
                EXContainersTabView tabView = getContainersTabView();
                if(null != tabView) {
                    TCEditorContainer currentContainer = tabView.getCurrentContainer();
                    if(null != currentContainer) {
                        return currentContainer.getEditor();
                    }
                }
            } catch (TCException e) {
            }
        }
            
        // try to find the open document matching the given url.
        EXContainersTabView tabView = getContainersTabView();
        if(null != tabView) {
            ElementKey resKey = EXEditDocumentAction.resolveKey(key);
            TCEditorContainer container = tabView.getContainer(resKey);
            // Unsaved documents are kept under the "new" repository root, so a key whose URI
            // starts with the localized untitled text is retried with that root.
            if (null == container) {
                String untitled =  _resourceManager.getString("EXEditDocumentAction.Untitled.String");
                if (resKey.getURI().startsWith(untitled)) {
                    resKey.setRepositoryRoot("new");
                    container = tabView.getContainer(resKey);
                }
            }
            // Last fallback: the resolved key is parsed as a URL and its path tried as a file key,
            // first with '/' separators, then with '\\'. For "file:/C:/docs/a.xml" the path
            // "/C:/docs/a.xml" loses its leading slash to give "C:/docs/a.xml", then
            // "C:\docs\a.xml".
            if (container == null) {
                try {
                    URL tempURL =  new URL(resKey.toString());
                    String tempPath = tempURL.getPath();
                    if (tempPath.startsWith("/")) {
                        tempPath = tempPath.substring(1);
                    }
                    ElementKey tempKey = new ElementKey(tempPath, "file");
                    container = tabView.getContainer(tempKey);
                    if (container == null) {
                        char oldChar = '/';
                        char newChar = '\\';
                        tempPath = tempPath.replace(oldChar, newChar);
                        tempKey = new ElementKey(tempPath, "file");
                        container = tabView.getContainer(tempKey);
                    }
                    // The matching key replaces resKey so setCurrentContainer below uses the key
                    // the tab view actually knows.
                    if (container != null)
                        resKey = tempKey;
                } catch (Exception e) {
                    
                }
            }
            if (null != container) {
                // if activate is true, sets it as current
                if (null!=container) {
                    // Only with activate set does the found tab become current; otherwise the
                    // editor is returned without changing the selected tab.
                    if(activate)
                        tabView.setCurrentContainer(resKey);
                    return container.getEditor();
                }
            }
        }
        return null;
    }

    /**
     * Returns false when the tab view does not exist yet; otherwise the tab view decides.
     */
    public boolean sequencesPendingUpdate() {
        EXContainersTabView tabView = getContainersTabView();
        if(null != tabView) {
            return tabView.sequencesPendingUpdate();
        }
        return false;
    }

    /**
     * Does nothing when no tab view exists yet.
     */
    public void saveAllSequenceDocuments() {
        EXContainersTabView tabView = getContainersTabView();
        if(null != tabView) {
            tabView.saveAllSequenceDocuments();
        }
    }

    /**
     * The owner document and statement id fill the warning's resource pattern as arguments 0 and
     * 1; the warning is shown before the breakpoint is removed from the breakpoints table.
     */
    public void displayBreakpointNotFoundWarning(BreakpointConfig bpDoc, boolean blocking) {
        String gotoMsg = MessageFormat.format(_resourceManager.getString("EXBreakpoints.GoToBreakpoint.Warning.Message"), bpDoc.getOwnerDocument(), bpDoc.getStatementId());
        String gotoTitle = _resourceManager.getString("EXBreakpoints.GoToBreakpoint.Warning.Title");
        showWarningMessage(gotoTitle, gotoMsg, blocking);
        EXBreakpoints bpTable = getBreakpoints();
        bpTable.delete(bpDoc);
    }

    /**
     * The key's repository root must be non-null. File keys match breakpoint rows by their plain
     * string form, and all others by the unescaped absolute URL without user info, so rows are
     * found by the same owner text they were stored under.
     */
    public void removeBreakpointsForKey(ElementKey key) {
        String docUrl = null;
        if(key.getRepositoryRoot().equals("file")) {
                    docUrl = key.toString();
        } else {
                    docUrl = key.getUnescapedAbsoluteURLWithoutUserInfo();
        }

        EXBreakpoints bpTable = getBreakpoints();
        bpTable.deleteRowsForOwnerDocument(docUrl);
    }
}
