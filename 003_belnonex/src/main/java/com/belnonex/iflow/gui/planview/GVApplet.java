/*
 * Shows a workflow plan in a scrollable GVPane and switches it between viewing and editing. init
 * builds the pane, wraps it in a scroll pane, registers the applet with AppletList as "GPUI" and
 * looks up the "Thumbnail" applet. startEdit, cancelEdit and commitEdit each act on whichever of
 * the pane's model or modelPI is set, then flip the shared editMode flag, show or hide the
 * NodePalette toolbar and re-lay out through updateView on the event thread. The palette turns
 * node types into toggle buttons whose action commands tell the pane which type to add. open loads
 * custom node types from the server once, and the help methods open pages through the applet
 * context or an external browser process.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GVApplet extends TWFAGP implements GraphicalView {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the XML file that loadCustomNodes fetches relative to the server's TWFServerBaseURL
     * option.
     */
    private static final String CUSTOM_NODES_XML_CONF_FILE_NAME = "CustomNodesDef.xml";

    /**
     * Toolbar type that setToolbar compares against; only this value, with expanded true, turns on
     * the beginner palette.
     */
    private static final int EXPANDED_TOOLBAR = 55;

    /**
     * Created lazily by setToolbarVisible and then reused, being added to or removed from the
     * content pane as edit mode changes.
     */
    private NodePalette toolBar = null;

    /**
     * Static, so shared by every GVApplet: after one instance loads custom nodes, later opens skip
     * loading, and the flag is set even when loadCustomNodes caught an error.
     */
    private static boolean custNodesSingletonLoaded = false;

    /**
     * Taken from the applet's graphics in init when they exist; otherwise it stays null until
     * setFontMetrics is called.
     */
    private FontMetrics fontMetrics;

    /**
     * Thumbnail applet found in AppletList during init; it can be null, so cancelEdit and
     * commitEdit check before scrolling it.
     */
    private TNApplet _tnApplet;

    public GVApplet() {
        setName("GVApplet");
    }

    /**
     * Session stored by setWFSession; startEdit gives it to an empty model and the browser help
     * fallback reads the server URL from it, so it must be set before either runs.
     */
    private WFSession wfs;

    /**
     * Runs the security check and super.init before building the pane, because the pane and the
     * later steps rely on the state that super.init sets up.
     */
    public void init() {
        checkHasSecurityPermission();
        super.init();
        // getGraphics returns null while the applet is not yet displayable, so font metrics are
        // only taken when it is non-null.
        if (getGraphics() != null)
            fontMetrics = getGraphics().getFontMetrics();

    	gPane = new GVPane(this);
        String parent = null;
        try{
            // Any exception here, for example when the applet has no stub, is treated as having no
            // parent, so the no-argument init is used.
            parent = getParameter("ParentApplication");
        } catch (Exception e){
            parent = null;
        }
        if (parent!=null){
            gPane.init(parent);

        }else{
            gPane.init();
        }



        gPane.setName("GVAppletPane");

        // Fields are enabled only in edit mode; this keeps them matching the pane's current
        // editMode flag.
        gPane.setFieldsEnabled(gPane.editMode);

        setBackground(Color.white);
        // A failure anywhere in this block is logged and reported as error 19005, and the
        // remaining steps of the block are skipped.
        synchronized (lock){
            try {
                sPane = new JScrollPane(gPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                sPane.setViewportView(gPane);

                getContentPane().add(sPane, BorderLayout.CENTER);
                sPane.getHorizontalScrollBar().setUnitIncrement(10);
                sPane.getVerticalScrollBar().setUnitIncrement(10);
                // Preferred size is the applet's size at init time; it is not updated here when
                // the applet is resized later.
                sPane.setPreferredSize(getSize());

                // Registered as "GPUI" before the Thumbnail lookup; if that lookup finds no
                // TNApplet the cast fails and the catch below reports it.
                AppletList.addApplet("GPUI", this);

                _tnApplet = (TNApplet)AppletList.getApplet("Thumbnail");
            } catch (Exception e) {
                Log.println(0, "GVApplet.init: " + e);
                WindowUtil.errDlg(19005, e);
            }
        }

        //---------------------
        // Set the look and feel and load the node types.
        try {
            // Windows gets the system look and feel and other platforms the cross-platform one;
            // updateComponentTreeUI restyles components that already exist.
            UIManager.setLookAndFeel(WindowUtil.isWindowsPlatform()
                    ? UIManager.getSystemLookAndFeelClassName() : UIManager.getCrossPlatformLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(GVApplet.this);

            NodeTypes types = NodeTypes.getInstance();

        } catch (Exception e) {
            Log.println(0, "GVApplet.init: " + e);
            WindowUtil.errDlg(18001, e);
        }
    }

    /**
     * Handles model first and modelPI only when model is null; if neither is set, the view still
     * enters edit mode with the toolbar shown.
     */
    public void startEdit() throws ModelException
    {
        Log.println(2, "GVApplet.startEdit()");
        if (gPane == null){
            Log.println(0, this + ".startEdit called while gPane is null.");
            return;
        }
        if (gPane.model != null)
        {
            // Reset to the identity view before entering edit mode
            Identity();

            // The isInEditMode check keeps a second startEdit from starting the model's edit
            // again.
            if (!gPane.model.isInEditMode())
                gPane.model.startEdit();
            // An empty plan receives the session and then a start node at 50,50, so editing never
            // begins on a blank canvas.
            if (gPane.model.getNodes().length == 0)
            {
                gPane.model.setWFSession(wfs);

                ((GVPane) gPane).createStartNode(50, 50);
            }
        }
        else if (gPane.modelPI != null)
        {
            gPane.modelPI.startStructuralEdit();
            // Event-pending arrows are shown only during a structural edit; cancelEdit and
            // commitEdit pass false to hide them again.
            gPane.drawEventPendingArrows(true);
        }
        gPane.editMode = true;

        setToolbarVisible(gPane.editMode);
        gPane.setFieldsEnabled(gPane.editMode);

        // laid out on the event thread (the editor page starts its edit from its command thread)
        updateView();
    }

    /**
     * Mirrors commitEdit but discards changes; the view is scrolled back to its origin, together
     * with the thumbnail, and any partly drawn arrow lines are dropped.
     */
    public void cancelEdit() throws ModelException {
        if (gPane == null){
            Log.println(0, "GVApplet.cancelEdit called while gPane is null.");
            return;
        }
        if (gPane.model != null)
            gPane.model.cancelEdit();
        else if (gPane.modelPI != null)
        {
            gPane.modelPI.cancelStructuralEdit();
            gPane.drawEventPendingArrows(false);
            // Only the modelPI path clears the plan detail and resets the view, so the discarded
            // structural changes disappear from the display.
            gPane.clearPlandetail();
            gPane.setView();
        }
        gPane.editMode = false;

        gPane.setFieldsEnabled(gPane.editMode);

        setToolbarVisible(gPane.editMode);
        scrollGVToOriginal();
        if (_tnApplet != null)
            _tnApplet.scrollGVToOriginal();

        if(((GVPane)gPane).arrowStarted)
           ((GVPane)gPane).drawLines.removeAllElements();

        // laid out on the event thread (the editor page cancels its edit from its command thread)
        updateView();
    }

    /**
     * Leaves edit mode on the view side only, without cancelling or committing model or modelPI;
     * does nothing when not editing and lays out on the caller's thread.
     */
    public void checkToolbar(){
        if (gPane.editMode){
            gPane.editMode = false;
            gPane.setFieldsEnabled(gPane.editMode);
            this.setToolbarVisible(gPane.editMode);
            this.scrollGVToOriginal();
            validate();
            repaint();
        }
    }

    /**
     * Besides ending the edit, clears the pane's selection and fires a selection event so
     * listeners see that nothing is selected.
     */
    public void commitEdit() throws ModelException
    {
        if (gPane == null){
            Log.println(0, "GVApplet.commitEdit called while gPane is null.");
            return;
        }
        if (gPane.model != null)
            gPane.model.commitEdit();
        else if (gPane.modelPI != null)
        {
            gPane.modelPI.commitStructuralEdit();
            gPane.drawEventPendingArrows(false);
        }
        gPane.editMode = false;
        ((GVPane)gPane).setSelObj(null);
        ((GVPane)gPane).twfagp.fireSelectionEvent();
        setToolbarVisible(gPane.editMode);
        scrollGVToOriginal();
        if (_tnApplet != null)
            _tnApplet.scrollGVToOriginal();

        gPane.setFieldsEnabled(gPane.editMode);

        if(((GVPane)gPane).arrowStarted)
           ((GVPane)gPane).drawLines.removeAllElements();

        updateView();
    }

    /**
     * Called from any thread: off the event thread it posts itself and returns, and the posted run
     * then takes the branch below; layout errors are printed, not rethrown.
     */
    public void updateView(){
        // Laid out on the event thread: a layout from the command thread waits for the fields'
        // documents while the event thread, setting their texts, waits for the tree lock.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateView();
                }
            });
            return;
        }
        try {
            gPane.invalidate();
            validate();
            repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setSelectedNodeState(int state) throws ModelException {
        ((GVPane)gPane).setSelectedNodeState(state);
    }

  /**
   * Like the zoom methods below, this does nothing while gPane is null.
   */
  public void pagesToPrint() {
     if (gPane == null)
       return;
     ((GVPane)gPane).setPrint();
  }

    public void ZoomIn() {
        if (gPane == null)
            return;
        ((GVPane)gPane).setZoomIn();
    }

    public void ZoomOut() {
        if (gPane == null)
            return;
        ((GVPane)gPane).setZoomOut();
    }

    public void setWFSession(WFSession wpSession) {
        wfs = wpSession;
    }

    /**
     * Calls setIdentity on the pane and then scrolls back to the origin; startEdit calls it before
     * entering edit mode.
     */
    public void Identity() {
        if (gPane == null)
            return;
        ((GVPane)gPane).setIdentity();
        scrollGVToOriginal();
    }

    /**
     * toolBar is created on the first setToolbarVisible call; before that this does nothing.
     */
    public void setToolbar(int toolbarType, boolean expanded) {
        if (toolBar != null)
            toolBar.setToolbar(toolbarType, expanded);
    }

    /**
     * Every call puts the pane back into pointer mode; showing also selects the Pointer button,
     * and hiding uses the applet's remove, which Swing forwards to the content pane.
     */
    void setToolbarVisible(boolean enable) {
        if (toolBar == null)
            toolBar = new NodePalette();

        ((GVPane)gPane).setUsingPointer();
        if (enable){
            toolBar.setDefaultButton();
            toolBar.setOrientation(JToolBar.HORIZONTAL);
            getContentPane().add(toolBar, BorderLayout.NORTH);
        }else{
            remove(toolBar);
        }
    }


  public void setFontMetrics(FontMetrics fontMetrics)
  {
    this.fontMetrics = fontMetrics;
  }

  /**
   * Reports true when there is no pane yet, otherwise asks the pane.
   */
  public boolean isPopupEnabled()
  {
    if (gPane == null)
      return true;
    return ((GVPane)gPane).isPopupEnabled();
  }

  public void setPopupEnabled(boolean enable)
  {
    if (gPane == null)
      return;
    ((GVPane)gPane).setPopupEnabled(enable);
  }


    /**
     * Every tool button joins one ButtonGroup, so one tool at a time is selected; Pointer and
     * Arrow have their own actions, while node-type buttons share this class as their listener.
     */
    private class NodePalette extends JToolBar implements ActionListener {
        private static final long serialVersionUID = 1L;

        private ButtonGroup toolBarBtnGrp;

        /**
         * Read only while initToolBar and addButton build buttons, which the constructor does
         * while the flag is still false.
         */
        private boolean beginnerPalette=false;

        private JToggleButton buttonPointer;

        public NodePalette() {
            super(msgCat.getMsg("Component Palette"));
            initToolBar();
        }

        private void initToolBar(){

            setBorderPainted(true);
			setFloatable(true);
            setBackground(Color.lightGray);
			setForeground(Color.white);

            // Create the button group
            toolBarBtnGrp = new ButtonGroup();

            // Create Pointer tool button
            buttonPointer = new JToggleButton(new PointerAction());
			buttonPointer.setName("Pointer");
            // Add text to button
            if (beginnerPalette)
                buttonPointer.setText(msgCat.getMsg("Pointer"));
            // The icon passed on is the one PointerAction supplies, and addButton sizes the button
            // from it.
            addButton(buttonPointer, "Pointer" , buttonPointer.getIcon());


            // Create AddArrow tool button
            JToggleButton button = new JToggleButton(new ArrowAction());
            button.setName("Arrow");
              // Add text to button
            if (beginnerPalette)
                button.setText(msgCat.getMsg("Arrow"));
            addButton(button, "Arrow" , button.getIcon());

            NodeTypes types = NodeTypes.getInstance();

            // Key is the palette position; a standard type with base id 10 lands in slot 2, and
            // custom or unlisted types take 10, 11 and so on in iteration order.
            Hashtable<Integer,NodeType> iht = new Hashtable<Integer,NodeType>();

            // Standard node types get fixed palette positions 0-9, all others follow from 10
            int iCust = 10;
            for (Iterator<NodeType> i = types.iterator(); i.hasNext(); ) {
                NodeType t = i.next();

                // Base ids 1, 2, 10, 4, 6, 8, 7, 9, 11 and 5 map to slots 0 through 9; a second
                // standard type with the same base id replaces the first in its slot.
                if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 1))
                    iht.put(new Integer(0),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 2))
                    iht.put(new Integer(1),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 10))
                    iht.put(new Integer(2),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 4))
                    iht.put(new Integer(3),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 6))
                    iht.put(new Integer(4),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 8))
                    iht.put(new Integer(5),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 7))
                    iht.put(new Integer(6),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 9))
                    iht.put(new Integer(7),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 11))
                    iht.put(new Integer(8),t);
                else if ((!t.isCustomNodeType())&&(t.getBaseTypeId() == 5))
                    iht.put(new Integer(9),t);
                else
                    iht.put(new Integer(iCust++),t);
            }

            NodeType t;
            Image i_img;
            // Walks the slots in key order so standard types appear first; a type without a
            // palette image gets no button.
            for (int j = 0; j < iht.size(); j++) {
                t = iht.get(new Integer(j));
                i_img=t.getPaletteImage();

                if (i_img != null)
                {
                    createToolBarButton(t);
                }
            }

            // Add a filler just to make the buttons be on the left hand side of the toolbar
            add(Box.createHorizontalGlue());
            // Add toolBar to content pane
            if (beginnerPalette){
                // The palette adds itself to the content pane here; setToolbarVisible adds it
                // again at NORTH whenever editing starts.
                getContentPane().add(this, BorderLayout.EAST);
                setOrientation(JToolBar.VERTICAL);
            } else {
                getContentPane().add(this, BorderLayout.NORTH);
                setOrientation(JToolBar.HORIZONTAL);
            }
        }

        /**
         * Non-beginner buttons are the icon size plus 3 pixels each way, so a 24 by 24 icon gives
         * a 27 by 27 button; beginner buttons keep their preferred width to fit the text.
         */
        private void addButton(JToggleButton newButton, String toolTip, Icon newIcon) {
            Dimension size;
            if (beginnerPalette)
                size = new Dimension(newButton.getPreferredSize().width, newIcon.getIconHeight()+3);
            else
                size = new Dimension(newIcon.getIconWidth()+3, newIcon.getIconHeight()+3);
            newButton.setToolTipText(msgCat.getMsg(toolTip));
            Insets margin = new Insets(0,0,0,0);
            newButton.setName(toolTip);
            newButton.setPreferredSize(size);
            newButton.setMaximumSize(size);
            newButton.setMargin(margin);

            toolBarBtnGrp.add(newButton);
            add(newButton);
        }

        /**
         * Uses the type's UI class name as the action command and its name as tooltip key, so a
         * click passes the UI class name to setAddNodeType.
         */
        private JToggleButton createToolBarButton(NodeType type){
            return createToolBarButton(type.getUiClassName(), type.getName(), type.getPaletteImage() );
        }

        private JToggleButton createToolBarButton(String type, String toolTip, Image image){
            JToggleButton newButton;
            ImageIcon icon = new ImageIcon(image);

            if (beginnerPalette){
                newButton = new JToggleButton(toolTip, icon);
            }else {
                newButton = new JToggleButton(icon);
            }

            newButton.addActionListener(this);
            newButton.setActionCommand(type);
            addButton(newButton, toolTip, icon);
            return newButton;
        }

        /**
         * Only EXPANDED_TOOLBAR with expanded true sets the beginner flag; any other type clears
         * it.
         */
        public void setToolbar(int barType, boolean expanded){
            switch (barType) {
            case EXPANDED_TOOLBAR:
                if(expanded)
                    beginnerPalette = true;
                else
                    beginnerPalette = false;
                break;
            default:
                beginnerPalette = false;
                break;
            }
        }

        /**
         * Selecting Pointer in the button group deselects whatever tool was selected before.
         */
        public void setDefaultButton() {
            buttonPointer.setSelected(true);
        }


        // The following are actions for the fixed buttons (Pointer and Arrow)
        private class ArrowAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public ArrowAction() {
                // The icon is loaded from images/ next to NodePalette's class, through the class
                // loader.
                super("", new ImageIcon(NodePalette.class.getResource("images/gparrow.gif")));
            }

            public void actionPerformed(ActionEvent e) {
                ((GVPane)gPane).setAddingArrows();
            }
        }

        private class PointerAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public PointerAction() {
                super("", new ImageIcon(NodePalette.class.getResource("images/pointer.gif")));
            }

            public void actionPerformed(ActionEvent e) {
                ((GVPane)gPane).setUsingPointer();
            }
        }


        // The following are actions for all the other buttons (carry out an Add_Node_Type instance state change)
        public void actionPerformed(ActionEvent ae)
        {
            // The command is the UI class name that createToolBarButton set, and the pane uses it
            // to choose the node type to add.
            if (gPane == null)
                return;
            ((GVPane)gPane).setAddNodeType(ae.getActionCommand());
        }
    }






    /**
     * Custom nodes are loaded only once a user is logged in and a document repository exists, and
     * the static flag limits this to one load.
     */
    public void open(WFApp wfa) {
        super.open(wfa);
        if(wfa.isLoggedIn() && wfa.getDocRepository() != null) {
            if(!custNodesSingletonLoaded) {
                loadCustomNodes(wfa.getWFSession());
                custNodesSingletonLoaded = true;
            }
        }
    }

    /**
     * A missing document or a null node list ends quietly; each customNode element becomes a
     * CustomNodeTypeImpl, and one bad element is reported with its own error code while the loop
     * goes on.
     */
    public void loadCustomNodes(WFSession wfs) {
        try {
            NodeTypes types = NodeTypes.getInstance();
            String svrUrl = wfs.getServerOption("TWFServerBaseURL");
            Document dataSrcConfDoc = DataSourceConfParser.getXmlConfigFileDocument(svrUrl, CUSTOM_NODES_XML_CONF_FILE_NAME);
            if(dataSrcConfDoc==null)
                return;

            NodeList customNodesList = DOMUtils.findNodes(dataSrcConfDoc.getDocumentElement(), "customNode");
            if(customNodesList==null)
                return;
            for (int n=0; n < customNodesList.getLength(); n++) {
                try {
                    types.addType(new CustomNodeTypeImpl(customNodesList.item(n)));
                } catch (ModelException e2) {
                    WindowUtil.errDlg(e2.getErrorCode(), e2);
                }
            }
        }
        catch (Exception e) {
            // Any other exception stops loading the remaining elements and is reported as error
            // 19022.
            Log.println(0, "GVApplet.loadCustomNodesFromXml()");
            WindowUtil.errDlg(19022, e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves "help/devmgr/" plus the section against the code base, fetches it once to test
     * access, then opens it in a new window; a failed fetch shows error 19216.
     */
    public void showHelpSection(final String helpSection)
    {
        Log.println(2, "IflowUI.showHelpSection");
        try {
            String relHelpURL = "help/devmgr/"+helpSection;
            AppletContext ac = getAppletContext();
            // With no applet context, or when getAppletContext itself throws in the outer catch,
            // the help page is opened through an external browser instead.
            if (ac == null) {
                //  We are in a fragment so we do not have an AppletContext
                showDocumentWithoutAppletCnotext(helpSection);
                return;
            }
            try{
                URL baseUrl = getCodeBase();
                URL url = new URL(baseUrl, relHelpURL);
                url.getContent();// access url content and test if we can fetch it
                ac.showDocument(url, "_blank");
            } catch (Exception e) {
                   WindowUtil.errDlg(19216, relHelpURL);
            }
        } catch (Exception e2) {
            showDocumentWithoutAppletCnotext(helpSection);
        }
    }

    /**
     * Builds an absolute help URL from the session's server base URL; with USE_OFFICIAL_HELP the
     * section is mapped through OperationModeProp to a page under help/studio, with a default page
     * when unmapped.
     */
    public void showDocumentWithoutAppletCnotext(String helpSection)
    {
        try{
            Log.println(2, "IflowUI.showDocumentWithAppletCnotext");
            String relHelpURL = "help/devmgr/"+helpSection;
            if(OperationModeProp.getBooleanProperty("USE_OFFICIAL_HELP"))
            {
                String helpURL = OperationModeProp.getProperty(helpSection);
                if(helpURL==null || helpURL.length()==0)
                    helpURL = "UnderstandUI/c_WorkbenchWindow.html";
                relHelpURL = "help/studio/" + helpURL;
            }
            String svrUrl = wfs.getServerOption("TWFServerBaseURL");
            // Drops a single trailing slash, so base "B/" and section "X" give
            // "B/jsp/help/devmgr/X" with no doubled slash.
            svrUrl = svrUrl.replaceFirst("/$", "");
            String achwholeHelpURL = svrUrl+"/jsp/"+relHelpURL;

            BrowserControl control = new BrowserControl();
            control.displayURL(achwholeHelpURL);
        } catch (Exception e) {
            // Failures, including a session that was never set, are only logged, so the user sees
            // no error dialog.
            Log.println(0, "IflowUI.showDocumentWithAppletCnotext: "+e);
        }
    }


    /**
     * Utility class to launch browser from java swing without javascript or applets
     */
    class BrowserControl {

        /**
         * Read once per instance, when the BrowserControl is created; the platform checks below
         * compare against it.
         */
        private final String os = System.getProperty("os.name");

        private static final String WIN_ID = "Windows";
        private static final String SOL_ID = "Solaris";
        private static final String LIN_ID = "Linux";

        // used for Windows
        private static final String WIN_PATH = "rundll32";
        private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

        // used for Unix
        private static final String UNIX_PATH = "netscape";
        private static final String UNIX_FLAG = "-remote openURL";

        // used for Ubuntu
        private static final String UBUNTU_PATH = "x-www-browser";
        private static final String UBUNTU_FLAG = "";

        /**
         * Display a file in the system browser.
         */
        void displayURL(String url) {
            // Picks the command by OS name prefix; exec splits the string on whitespace, so a URL
            // containing spaces becomes several arguments, while the empty Ubuntu flag's extra
            // space is harmless.
            String cmd = null;

            try {
                if (isWindowsPlatform()) {
                    cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
                    Runtime.getRuntime().exec(cmd);

                } else if (isSolarisPlatform()) {
                    // Produces "netscape -remote openURL(url)", which asks an already running
                    // browser to open the page.
                    cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
                    Process p = Runtime.getRuntime().exec(cmd);
                    // Blocks the calling thread until the remote command exits; a non-zero code
                    // means it failed, so a new netscape process is started with the URL.
                    int exitCode = p.waitFor();
                    if (exitCode != 0) {
                        // Run netscape if the previous command failed.
                        cmd = UNIX_PATH + " " + url;
                        Runtime.getRuntime().exec(cmd);
                    }

                } else { // all other platforms
                    cmd = UBUNTU_PATH + " " + UBUNTU_FLAG + " " + url;
                    Runtime.getRuntime().exec(cmd);
                }
            } catch (Exception x) {
                // couldn't exec browser
                Log.println(0, "Failed to open the url: " + cmd + " : " + x);
                // Error 19216 is the same dialog showHelpSection uses when the help URL cannot be
                // fetched.
                WindowUtil.errDlg(19216, url);
            }
        }

        /**
         * A missing os.name property gives false; otherwise a prefix match, so any name beginning
         * with "Windows" counts.
         */
        boolean isWindowsPlatform() {
            if (os == null) {
                return false;
            }

            return os.startsWith(WIN_ID);
        }

        boolean isSolarisPlatform() {
            if (os == null) {
                return false;
            }

            return os.startsWith(SOL_ID);
        }

        /**
         * Same null check and prefix match as the Windows and Solaris tests.
         */
        boolean isLinuxPlatform() {
            if (os == null) {
                return false;
            }
            return os.startsWith(LIN_ID);
        }
    }
}
