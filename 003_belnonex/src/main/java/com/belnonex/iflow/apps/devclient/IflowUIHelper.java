package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.AssociationDlg;
import com.belnonex.iflow.gui.dmsview.CheckInDlg;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.planview.ActivityInstancePropertiesDlg;
import com.belnonex.iflow.gui.planview.ActivityPropertiesDlg;
import com.belnonex.iflow.gui.planview.AndNodeDlg;
import com.belnonex.iflow.gui.planview.CondNodeDlg;
import com.belnonex.iflow.gui.planview.DelayNodePropertiesDlg;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.OrNodeDlg;
import com.belnonex.iflow.gui.planview.ProcessHistoryDlg;
import com.belnonex.iflow.gui.planview.ProcessPropertiesDlg;
import com.belnonex.iflow.gui.planview.StartNodeDlg;
import com.belnonex.iflow.gui.planview.SubProcessPanel;
import com.belnonex.iflow.gui.planview.TWFAGP;
import com.belnonex.iflow.gui.planview.TemplatePropertiesDlg;
import com.belnonex.iflow.gui.planview.UserSelectionPanelReassign;
import com.belnonex.iflow.gui.planview.VotingActivityInstancePropertiesDlg;
import com.belnonex.iflow.gui.planview.VotingActivityPropertiesDlg;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.ProgressDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.workitemview.WorkItemApplet;
import com.belnonex.iflow.gui.workitemview.WorkItemChoiceBar;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.utilities.Util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Helper class for iflow workflow applets.
 * <p>
 * Handles non-GUI tasks for iFlow workflow applets:
 * <li> logging in and out
 * <li> editing templates
 * <li> editing running processes
 * <li> selecting and deselecting items in the organizer
 * <li> notification of graphical view open/close
 */
public class IflowUIHelper
    implements WFApp, SelectionListener, AvailabilityListener
{

    // public final variables

    public static final int GRAPHICAL_VIEW=1;
    /**
     * Values for _targetView. 0 means no target has been set yet.
     */
    public static final int WORKITEM_VIEW=2;

    // private final variables

    private static final int
        EDITING_NOTHING=0,
        EDITING_TEMPLATE=1,
        EDITING_NEWTEMPLATE=2,
        EDITING_OLDTEMPLATE=3,
        EDITING_PROCESS=4,
        EDITING=5;
 
    /**
     * Values for _organizerView. They are private, and the getters below expose them to other
     * classes.
     */
    private static final int
        TEMPLATE_LIST=1,
        PROCESS_LIST=2,
        WORKITEM_LIST=3;

    /**
     * Values for _pending. 0 means no display action is waiting.
     */
    private static final int
        PENDING_PROCESSDISPLAY=1,
        PENDING_TEMPLATEDISPLAY=2,
        PENDING_TEMPLATEEDIT=3;
        
    // Instance variables

    private int _pending;                         // Pending action
    private boolean _loggedIn = false;            // true if user has logged in
    private int _editState;                       // EDITING_PROCESS, EDITING_TEMPLATE,etc.
    private int _targetView;                      // GRAPHICAL_VIEW or WORKITEM_VIEW
    private int _organizerView;                   // TEMPLATE_LIST, PROCESS_LIST or WORKITEM_LIST
    private boolean _ignoreOrgSelection;
    private boolean _orgHasSelection;
    private boolean _gpuiHasSelection;
    private JApplet _applet;                      // parent applet
    private Frame _parentFrame;                   // parent frame
    private com.belnonex.iflow.model.workflow.DMS _dms;
    private Plan _plan;                           // currently active plan
    private Node _selectedNode;                   // active node
    private WorkItem _workitem;                   // currently active workitem
    private IflowUI _ui;                          // application GUI
    private DocRepository _docRepos;
    private ProcessInstance _process;             // currently active process
    private WorkItemChoiceBar _docViewResp;
    private TWFRoleManager _twfRoleManager;
    private GraphicalView _gpui;                  // graphical viewer
    private WFSession _session;                   // current session
    private DirectoryServices _directoryServices;
    private String _user;                         // user name

    private ComponentManager _compMgr = new ComponentManager();
    /**
     * True only while clearView switches pages.
     */
    private boolean _bNoProgDlg=false;

    // acceptance

    boolean isAcceptRequired  = false;
    boolean isDeclineRequired = false;

    public boolean _bTWFServerAcceptRequired = false;
    public boolean _isUsingCapeVision        = false;
    /**
     * Read from the server at login. "none" turns reassignment off in setCommands.
     */
    public String  _strTWFServerReassignMode = "regular";

    private boolean processStarted=false;
    private boolean showDetailView_button=false;

    /**
     * Shared by every helper in the VM. Empty means the choosers open in user.home.
     */
    private static String last_browsed_directory="";

    private JFileChooser fc; // file chooser, where the user chooses where to save a file or from where to read a file

    /**
     * Default export names, built from the plan name and version each time an export runs.
     */
    private String xpdlFileName="";
    private String bpelFileName="";

    /**
     * Constructor.
     * Creates object and sets internal reference to the
     * application GUI.
     *
     * @param ui the IflowUI to be associated with this helper
     */
    public IflowUIHelper(IflowUI ui)
    {
        // The component manager is installed for WindowUtil before any dialog can be shown.
        Log.println(2,"IflowUIHelper.<constructor>");

        _ui = ui;

        // Called before login, so the menu starts in its logged-out state.
        setCommands();

        WindowUtil.setComponentManager(_compMgr);

        _compMgr.setComponent("Toolbar",_ui);

        // Registered with these three sources so each can report the objects it makes available.
        GVApplet.addListener(this);
        WorkItemApplet.addListener(this);
        WorkItemChoiceBar.addListener(this);
        
    }

    /**
     * Return current WFSession.
     * Returns the current active WFSession.
     * <p>
     *
     * @return the current active WFSession
     */
    public WFSession getWFSession() {
        Log.println(2,"IflowUIHelper.getWFSession");
        return _session;
    }
  
    /**
     * Return current Role Manager.
     * Returns the current active role manager.
     * <p>
     *
     * @return the current active role manager
     */
    public TWFRoleManager getRoleManager()
    {
        Log.println(2,"IflowUIHelper.getRoleManager");
        return _twfRoleManager;
    }

    /**
     * Return current Document Repository.
     * <p>
     *
     * @return the current active document repository
     */
    public DocRepository getDocRepository()
    {
        Log.println(2,"IflowUIHelper.getDocRepository");

        return _docRepos;
    }

    /**
     * Return current Directory Services.
     *
     * @return the current active directory services
     */
    public DirectoryServices getDirectoryServices()
    {
        Log.println(2,"IflowUIHelper.getDirectoryServices");

        return _directoryServices;
    }

    /**
     * Return the parent applet.
     *
     * @return the parent applet
     */
    public JApplet getApplet() {
        Log.println(2,"IflowUIHelper.getApplet");

        return _applet;
    }

    /**
     * Other classes can call this method to display modal dialogs.
     * <p>
     * The dialog is displayed through the component manager.
     *
     * @param dlg the modal dialog to be displayed
     */
    public void displayModal(JDialog dlg)
    {
        Log.println(2,"IflowUIHelper.displayModal");

        _compMgr.displayModal(dlg);
    }

    /**
     * Lets the user log in.
     * Displays login dialog.<br>
     * On successful login:<br>
     * Reads the accept and reassign server options.<br>
     * Creates a DMS object.<br>
     * Retrieves the document repository.<br>
     * Opens the graphical view.<br>
     * Obtains the directory services and builds the role manager.<br>
     * Enables the menu items for the applet.
     */
    public synchronized void logIn()
    {
        // _session and _applet must be set through setSession and setParentApplet before this
        // runs, because both are used without checks.
        Log.println(2,"IflowUIHelper.logIn");

        Object obj;

        int a = 1;
        int mode = a;

        String server = _applet.getParameter("AdminLogin");

        displayProgressDlg(_ui.msgCat.getMsg("progress.working.text"));

        String strNamingContext = _applet.getParameter("NamingContext");

        closeProgressDlg();

        LogInDlg dlg = new LogInDlg(_parentFrame,true,_session,_ui.msgCat);

        WindowUtil.center(dlg);

        // Returns before the dialog is shown when isSuccess() is false at this point: the server
        // list could not be read, and LogInDlg has reported it.
        if(dlg.isSuccess()==false) { dlg.dispose(); return; }

        displayModal(dlg);
        dlg.dispose();

        // The login result comes from the dialog. Every step below runs only after a successful
        // login.
        _loggedIn = dlg.isSuccess();

        if(_loggedIn == false) return;

        // Failing to read the server options is reported, but login goes on with the previous
        // accept and reassign values.
        try {
        _bTWFServerAcceptRequired = _session.getServerOption("TWFServerAcceptRequired").equalsIgnoreCase("true");
        _strTWFServerReassignMode = _session.getServerOption("TWFServerReassignMode");
        }catch(Exception e) {
          Log.println(0,"IflowUIHelper.logIn: "+e);
          WindowUtil.errDlg(11005,e);
        }

        _user = dlg.getUser();

        if(_gpui == null) {
            // look for the GPUI applet again
            obj = AppletList.getApplet("GPUI");
            if (obj != null)
                setGraphicalViewer((GraphicalView)obj);
        }

        // obtain a DMS instance
        try
        {
            // Errors from here to the directory services are reported one by one, and login still
            // completes. The later steps may then run with a null or stale DMS, repository or
            // directory service.
            _dms = WFObjectFactory.getDMS(_session,_user,dlg.getPassword());
        }
        catch(Exception e)
        {
            Log.println(0,"IflowUIHelper.logIn: "+e);
            WindowUtil.errDlg(18818,e);
        }

        // connect to the Document Repository

        try
        {
            // The repository depends on _dms, so it must be fetched after the DMS.
            retrieveDocRepository();
        }
        catch(Exception e)
        {
          Log.println(0,"IflowUIHelper.logIn: "+e);
          WindowUtil.errDlg(18818,e);
        }

        // open the graphical Viewer
        _gpui.open(this);

        // Get the directory services
        try
        {
            // The role manager below is built from this value, so it must be fetched first. If the
            // lookup fails, the role manager gets whatever _directoryServices held before.
            _directoryServices = WFObjectFactory.getDirectoryServices(_session,_user,dlg.getPassword());
        }
        catch(Exception e)
        {
          Log.println(0,"IflowUIHelper.logIn: "+e);
          WindowUtil.errDlg(18823,e);
        }

        // build the role manager. This must occur after the directory services are obtained
        _twfRoleManager = new TWFRoleManager(_directoryServices);

        // Refreshes the menu now that _loggedIn is true.
        setCommands();
    }

    public synchronized void logIn(String userid, String password, String server)
    {
        // Unlike logIn(), this takes no dialog. The caller must already have marked the helper
        // logged in through setLoggedIn, or nothing happens.
        Log.println(2,"IflowUIHelper.logIn");

        Object obj;

        int a = 1;
        int mode = a;

        String server2 = _applet.getParameter("AdminLogin");

        displayProgressDlg(_ui.msgCat.getMsg("progress.working.text"));

        String strNamingContext = _applet.getParameter("NamingContext");

        closeProgressDlg();

        if(_loggedIn == false) return;

        try {
        _bTWFServerAcceptRequired = _session.getServerOption("TWFServerAcceptRequired").equalsIgnoreCase("true");
        _strTWFServerReassignMode = _session.getServerOption("TWFServerReassignMode");
        }catch(Exception e) {
          Log.println(0,"IflowUIHelper.logIn: "+e);
          WindowUtil.errDlg(11005,e);
        }

        // The user name and password come from the arguments and are used for the DMS and the
        // directory services.
        _user = userid;

        if(_gpui == null) {
            // look for the GPUI applet again
            obj = AppletList.getApplet("GPUI");
            if (obj != null)
                setGraphicalViewer((GraphicalView)obj);
        }

        // obtain a DMS instance
        try
        {
            _dms = WFObjectFactory.getDMS(_session,_user,password);
        }
        catch(Exception e)
        {
            Log.println(0,"IflowUIHelper.logIn: "+e);
            WindowUtil.errDlg(18818,e);
        }

        // connect to the Document Repository

        try
        {
            retrieveDocRepository();
        }
        catch(Exception e)
        {
          Log.println(0,"IflowUIHelper.logIn: "+e);
          WindowUtil.errDlg(18818,e);
        }

        // open the graphical Viewer
        _gpui.open(this);

        // Get the directory services
        try
        {
            _directoryServices = WFObjectFactory.getDirectoryServices(_session,_user,password);
        }
        catch(Exception e)
        {
          Log.println(0,"IflowUIHelper.logIn: "+e);
          WindowUtil.errDlg(18823,e);
        }

        // build the role manager. This must occur after the directory services are obtained
        _twfRoleManager = new TWFRoleManager(_directoryServices);

        setCommands();
    }

    public void shutDown()
    {
        Log.println(2,"IflowUIHelper.shutDown");

        // Any open edit is cancelled without a prompt before the session ends.
        if(isEditState(EDITING)) {
            try {
                _gpui.cancelEdit();
            } catch(Exception e) {
                Log.println(0,"IflowUIHelper.shutDown: "+e);
            }
        }

        if(_loggedIn) {
            // The flag is cleared before logOut is called, so the helper counts as logged out even
            // if logOut throws.
            _loggedIn = false;
            try {
                _session.logOut();
            } catch(Exception e) {
                Log.println(0,"IflowUIHelper.shutDown: "+e);
            }
        }

        GVApplet.removeListener(this);
        WorkItemApplet.removeListener(this);
        WorkItemChoiceBar.removeListener(this);

        // The session reference is dropped whether or not logOut succeeded.
        _session = null;
    }

    /**
     * Logs the user out.
     * <p>
     * Ends any ongoing edit first and clears the view.
     */
    public synchronized void logOut()
    {
        Log.println(2,"IflowUIHelper.logOut");

        if(_loggedIn == false) return;

        try
        {
            // The user may refuse to end the edit. The return inside the try then skips all the
            // clean-up below.
            if(promptToEndEdit()==false) return;

            if (_isUsingCapeVision && _docViewResp != null)
                _docViewResp.promptToSaveTime();

            // The view is cleared while the session is still open, because closing the displayed
            // process instance needs it.
            clearView();

            // _loggedIn is cleared before the session call, so a failed logOut still leaves the
            // helper logged out.
            _loggedIn = false;

            _session.logOut();

        }
        catch(Exception e)
        {
          Log.println(0,"IflowUIHelper.logOut: "+e);
          WindowUtil.errDlg(18820,e);
        }

        // These are cleared even when the logout call failed, but not when the edit prompt was
        // refused.
        _docRepos = null;
        _selectedNode  = null;

        setCommands();
    }

    /**
     * Closes progress dialog.
     * <p>
     * closes the progress dialog which was opened using displayProgressDlg().
     */
    protected void closeProgressDlg()
    {
        Log.println(2,"IflowUIHelper.closeProgressDlg");

        ProgressDlg.closeProgressDlg();
    }

    /**
     * Display progress dialog with specified message.
     * <p>
     * Pops up a small progress dialog with the specified message.
     * The fields '_parentFrame' and '_applet' are a
     * part of this dialog display.
     * <p>
     * The dialog is closed using closeProgressDlg().
     *
     * @param message message to show in dialog
     */
    protected synchronized void displayProgressDlg(String message)
    {
        Log.println(2,"IflowUIHelper.displayProgressDlg");

        ProgressDlg.displayProgressDlg(_parentFrame,message,_applet);
    }

    /**
     * Updates the graphical view.
     * <p>
     * Sets the current plan in the graphical viewer and
     * refreshes its display.
     */
    private synchronized void updateGraphicalViews()
    {
        Log.println(2,"IflowUIHelper.updateGraphicalViews");

        Object obj;

        // The viewer may register late, so it is looked up again before use.
        if(_gpui == null) {
            // look for the GPUI applet again
            obj = AppletList.getApplet("GPUI");
            if (obj != null)
                setGraphicalViewer((GraphicalView)obj);
        }

        try {
            _gpui.setPlan(_plan);

            ((GVApplet)_gpui).updateView();

            // A newly set plan has nothing selected, so the selection flag is reset to match.
            _gpuiHasSelection = false;
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.updateGraphicalViews: "+e);
            WindowUtil.errDlg(19004,e);
        }

    }

    protected synchronized void setCurrentProcess(
        long processId)
    {
        Log.println(2,"IflowUIHelper.setCurrentProcess");

        try {
            _process = WFObjectFactory.getProcessInstance(processId,_session);
            
            displayProcessInstance(_process);
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.setCurrentProcess: "+e);
            WindowUtil.errDlg(18628,e);
        }

    }
    
    protected synchronized void setCurrentPlan(
        long planId)
    {
        Log.println(2,"IflowUIHelper.setCurrentPlan");

        try {
            // If loading fails, _plan keeps the previous plan and the view is still refreshed.
            _plan = WFObjectFactory.getPlan(planId,_session);
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.setCurrentPlan: "+e);
            WindowUtil.errDlg(18628,e);
        }

        updateGraphicalViews();
    }

    private synchronized void setPlan(
        Plan p)
    {
        Log.println(2,"IflowUIHelper.setPlan");

        _plan = p;

        updateGraphicalViews();
    }

    private Plan newPlan()
    {
        Log.println(2,"IflowUIHelper.newPlan");

        Plan plan;

        plan = WFObjectFactory.getPlan();

        // Callers get null after the error dialog.
        if(plan == null) {
            Log.println(0,"IflowUIHelper.newPlan: Plan not found");
            WindowUtil.errDlg(new ModelException(19608));
        }

        return plan;
    }

    protected synchronized boolean setView(int view)
    {
        Log.println(2,"IflowUIHelper.setView");

        // Only a repeated GRAPHICAL_VIEW request is skipped. WORKITEM_VIEW always loads its page
        // again. A false result tells the caller the viewer page is already there, so it must do
        // the display work itself. A true result means a page load has been asked for, and the
        // work is left to setGraphicalViewer through _pending.
        if (view == GRAPHICAL_VIEW && _targetView == GRAPHICAL_VIEW)
            return false;

        // show wait cursor
        setWaitCursor();

        String str;
        URL url = null;

        // compute the correct url
        // WORKITEM_VIEW  -> docview.html
        // GRAPHICAL_VIEW -> planview.html
        if (view == WORKITEM_VIEW) {
            str = "docview.html";
            showDetailView_button=false;
        }
        else
            str = "planview.html";

        try {
            url = new URL(_applet.getCodeBase(), str);
        } catch (MalformedURLException e) {
            Log.println(0,"IflowUIHelper.setView: "+e);
            WindowUtil.errDlg(18408,e);
        }

        // The page goes to the frame named "view", relative to the applet's code base. For
        // example, GRAPHICAL_VIEW loads planview.html from that base.
        _applet.getAppletContext().showDocument(url, "view");

        // _targetView is updated only after the load request, so the check above compares against
        // the page that was last asked for.
        _targetView = view;

        return true;
    }

    /**
     * Checks in a document.
     * <p>
     * Shows the check-in dialog for the document repository.
     */
    public void checkInDoc()
    {
        Log.println(2,"IflowUIHelper.checkInDoc");

        CheckInDlg dlg = new CheckInDlg(_parentFrame,_docRepos);

        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
    }

    /**
     * Checks out a document.
     * <p>
     * Currently does nothing.
     */
    public void checkOutDoc()
    {
        Log.println(2,"IflowUIHelper.checkOutDoc");
    }

    /**
     * Enables and disables menu items as appropriate.
     * <p>
     * The enabling depends on the login state, the organizer view,
     * the organizer and graphical view selections, the edit state,
     * the selected node, the current work item and the current plan.
     */
    void setCommands()
    {
        Log.println(2,"IflowUIHelper.setCommands");

        // -1 stands for "no node" and "not a node instance". It matches none of the type or state
        // values tested below.
        int nodeType = -1;
        int nodeState = -1;

        // Command 110 is enabled only while logged out. 120 and 140 are enabled only while logged
        // in.
        _ui.setCommandEnabled(110,!_loggedIn);
        _ui.setCommandEnabled(120,_loggedIn);
        _ui.setCommandEnabled(140,_loggedIn);

        _ui.setCommandEnabled(620,_organizerView == WORKITEM_LIST && _orgHasSelection && !showDetailView_button);
        _ui.setCommandEnabled(610,_organizerView == WORKITEM_LIST && _orgHasSelection && showDetailView_button);
        _ui.setCommandEnabled(310,_organizerView == TEMPLATE_LIST && _orgHasSelection);
        _ui.setCommandEnabled(320,_organizerView == PROCESS_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(370,isEditState(EDITING_PROCESS));
        _ui.setCommandEnabled(330,isEditState(EDITING_PROCESS));
        _ui.setCommandEnabled(350, _organizerView != TEMPLATE_LIST && _orgHasSelection);
        _ui.setCommandEnabled(360, _organizerView != TEMPLATE_LIST && _orgHasSelection);

        _ui.setCommandEnabled(1010,(_loggedIn == true && !isEditState(EDITING)));

        if(_selectedNode != null) {
          nodeType = _selectedNode.getType();
        }

        if(_selectedNode instanceof NodeInstance) {
          nodeState = ((NodeInstance)_selectedNode).getState();
        }

        // Command 410 is enabled by a work item selection in the organizer, or by a selected
        // graphical node of any type except 1.
        _ui.setCommandEnabled(410, ((_organizerView == WORKITEM_LIST && _orgHasSelection) || (_gpuiHasSelection && (nodeType != Node.TYPE_EXIT))));
        // Command 420 needs a process edit, a selected node that is not of type 4, and a node
        // state other than 3 or 4. Definition nodes have state -1 and so pass this test.
        _ui.setCommandEnabled(420, isEditState(EDITING_PROCESS) && _gpuiHasSelection && (nodeType != Node.TYPE_AND) && (nodeState != NodeInstance.STATE_RUNNING) && (nodeState != NodeInstance.STATE_WAITING_ON_SUB_PROCESS));
        
        boolean isNodeAction = false;
        // Types 8, 4, 2, 10 and 7 allow command 430 in state 3. Type 7 also allows it in state 4.
        if((nodeType == Node.TYPE_DELAY || nodeType == Node.TYPE_AND || nodeType == Node.TYPE_ACTIVITY || nodeType == Node.TYPE_VOTING_ACTIVITY || nodeType == Node.TYPE_SUB_PROCESS) && nodeState == NodeInstance.STATE_RUNNING)
          isNodeAction = true;
        if(nodeType == Node.TYPE_SUB_PROCESS && nodeState == NodeInstance.STATE_WAITING_ON_SUB_PROCESS)
            isNodeAction = true;

        _ui.setCommandEnabled(430, isEditState(EDITING_PROCESS) && _gpuiHasSelection && isNodeAction);
        
        // work item accept, decline and reassign
        boolean isAssignee = false;
        int reassignEnabled = 0;
        
        // Reassignment is on for every mode except "none", compared without regard to case. The
        // mode must not be null here.
        if(!_strTWFServerReassignMode.equalsIgnoreCase("none")) reassignEnabled = 1;
        else  reassignEnabled = 0;
        
        try {
          // The accept and decline flags are fields, and they change only when a work item is
          // present. Without one, they keep the values from the previous call.
          if (_workitem != null) {
            // State 8 allows decline only, state 6 allows accept only, and any other state allows
            // both.
            if (_workitem.getState() == WorkItem.STATE_ACCEPTED) {
              isAcceptRequired  = false;
              isDeclineRequired =  true;
            } else if (_workitem.getState() == WorkItem.STATE_DECLINED) {
              isAcceptRequired  =  true;
              isDeclineRequired = false;
            } else {
              isAcceptRequired  =  true;
              isDeclineRequired =  true;
            }
          }          
        } catch (Exception e) {
          Log.println(0,"IflowUIHelper.checkOutDoc: "+e);
          WindowUtil.errDlg(10455,e);
        }  
        
        // The assignee is compared with the logged-in user without regard to case. Commands 440 to
        // 470 need this match.
        if (_workitem != null)
          isAssignee = (_workitem.getAssignee()).equalsIgnoreCase(_user);
          
        // The choice bar gets the same flags before the menu commands are set, so both agree.
        WorkItemChoiceBar.setAcceptDecline(isAcceptRequired,isDeclineRequired,_strTWFServerReassignMode,_bTWFServerAcceptRequired,_isUsingCapeVision,isAssignee);
        
        _ui.setCommandEnabled(440, _organizerView==WORKITEM_LIST && _orgHasSelection && isAssignee && isAcceptRequired);
        _ui.setCommandEnabled(450, _organizerView==WORKITEM_LIST && _orgHasSelection && isAssignee && isDeclineRequired);
        _ui.setCommandEnabled(460, _organizerView==WORKITEM_LIST && _orgHasSelection && isAssignee && reassignEnabled!=0);
        _ui.setCommandEnabled(470, _organizerView==WORKITEM_LIST && _orgHasSelection && isAssignee);
        
        _ui.setCommandEnabled(510, _loggedIn == true);
        _ui.setCommandEnabled(520, false);

        // 530 and 570 are set here, then narrowed below by the plan state. The plan adjustment
        // must stay after these lines.
        _ui.setCommandEnabled(530, _organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(540,isEditState(EDITING_TEMPLATE));
        _ui.setCommandEnabled(550,_loggedIn && isEditState(EDITING_TEMPLATE));
        _ui.setCommandEnabled(560,_organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(570,_organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(580,(_organizerView != WORKITEM_LIST && _orgHasSelection) || (isEditState(EDITING_NEWTEMPLATE) && _twfRoleManager != null));

        _ui.setCommandEnabled(600,_organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(590,_loggedIn == true);

        _ui.setCommandEnabled(920,_organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(910,_loggedIn == true);

        _ui.setCommandEnabled(1020,_loggedIn == true);
        _ui.setCommandEnabled(1030,_organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));

        // adjust to the state of the current plan
        if (_plan != null) {
            // Any plan state other than 0 disables 530. 570 keeps its value only for states 0 and
            // 2. For example, state 2 turns 530 off and leaves 570 alone, while state 1 turns both
            // off.
            if (_plan.getState() != Plan.STATE_DRAFT) {
                _ui.setCommandEnabled(530, false);
                if (_plan.getState() != Plan.STATE_PRIVATE)
                    _ui.setCommandEnabled(570,false);
            }
            if (_plan.getState() == Plan.STATE_PUBLISHED)
                _ui.setCommandEnabled(570, false);
        }

        // document repository items
        _ui.setCommandEnabled(810,_loggedIn && (_docRepos != null));
        // Commands 820 and 830 do not depend on login. 830, 710 and 720 are always enabled.
        _ui.setCommandEnabled(820,(_docRepos != null));
        _ui.setCommandEnabled(830,true);
        _ui.setCommandEnabled(710,true);
        _ui.setCommandEnabled(720,true);
    }

    /**
     * Display a form for an activity.
     * <p>
     * Currently does nothing.
     */
    public void displayForm() {
      Log.println(2,"IflowUIHelper.displayForm");
    }


    // ................................................................................................
    // FILE MENU FUNCTIONS
    // ................................................................................................

    /**
     * Cancel the current template edit. Return to normal object selection and
     * display mode.
     * <p>
     * A new template that was being edited is replaced by an empty plan.
     */
    public synchronized void cancelTemplateEdit()
    {
        Log.println(2,"IflowUIHelper.cancelTemplateEdit");

        if(_gpui == null) {
            // look for the GPUI applet again
            Object obj = AppletList.getApplet("GPUI");
            if (obj != null)
                setGraphicalViewer((GraphicalView)obj);
        }

        try
        {
            _gpui.setWFSession(getWFSession());
            _gpui.cancelEdit();
        }
        catch(Exception e)
        {
          Log.println(0,"IflowUIHelper.cancelTemplateEdit: "+e);
          WindowUtil.errDlg(18093,e);
        }

        // A new template has no stored version to return to, so an empty plan takes its place.
        if(isEditState(EDITING_NEWTEMPLATE)) setPlan(newPlan());

        _selectedNode  = null;
        _ignoreOrgSelection = false;        
        setEditState(EDITING_NOTHING);

        setCommands();
    }

    /**
     * Edit an existing plan in the iFlow
     * Graphical diagram viewer.
     */
    public synchronized void editTemplate()
    {
        Log.println(2,"IflowUIHelper.editTemplate");

        // Resets the zoom to 100% before editing. _gpui must be a GVApplet for this cast.
        Identity();

        Object obj;

        if(_gpui == null) {
            // look for the GPUI applet again
            obj = AppletList.getApplet("GPUI");
            if (obj != null)
                setGraphicalViewer((GraphicalView)obj);
        }

        try
        {
            _gpui.setWFSession(getWFSession());
            _gpui.startEdit();
        }
        catch(Exception e)
        {
            // On failure the edit state is left unchanged and appletClosed is called on the GUI.
            Log.println(0,"IflowUIHelper.editTemplate: "+e);
            ModelException ex = new ModelException(18069,e);
            ex.setParam(0,_plan.getName());
            WindowUtil.errDlg(ex);
            _ui.appletClosed();
            return;
        }

      setEditState(EDITING_OLDTEMPLATE);

      setCommands();
    }

    /**
     * Commits the changes that have been made to the template.
     * <p>
     * The plan is validated first; the user may decide not to save
     * an invalid plan. A new template is saved via saveNewTemplate().
     */
    public synchronized void saveTemplate()
    {
        Log.println(2,"IflowUIHelper.saveTemplate");

        // Templates that already exist are validated and committed here. New templates go through
        // saveNewTemplate, which also asks for a name.
        if(isEditState(EDITING_NEWTEMPLATE)==false) {
            setWaitCursor();

            try {
                // Validation problems come back as text. An empty string means the plan is valid.
                String validFailDetail = _plan.validateProcessDef();

                if(validFailDetail.length() > 0) {
                    String errMsg = validFailDetail + "\n" + ErrorMessage.getInstance().getString(19016);
                    int result = WindowUtil.showMsgDlg(_parentFrame,errMsg,ErrorMessage.getInstance().getString(19104),2,4) ;
                    // Result 3 stops the save and keeps the edit open. Any other result saves the
                    // plan with its validation problems.
                    if (result == 3) {
                        setNormalCursor();
                        _ui.isSaveValid = false;
                        return;
                    }
                    else
                        _ui.isSaveValid = true;
                        
                }

                _gpui.setWFSession(getWFSession());

                // An unchanged plan ends its edit without a commit.
                if (_plan.isPlanChanged() == false)
                  _gpui.cancelEdit();
                else
                  _gpui.commitEdit();
            }
            catch(Exception e)
            {
              Log.println(0,"IflowUIHelper.saveTemplate: "+e);
              WindowUtil.errDlg(18094,e);
              setNormalCursor();
              return;
            }
            setNormalCursor();
            // The saved plan is shown again and the edit state returns to EDITING_NOTHING.
            selectNewTemplate();
            setCommands();
            return;
        }

        // create a new plan
        saveNewTemplate();
    }

    /**
     * Save the process template as BPEL.
     * Calls Plan.convertToBPEL() to print the current
     * plan as BPEL, to a specified OutputStream.
     * <p>
     * Get the name of the OutputStream from the user in a Save As
     * file dialog.
     */
    public void saveTemplateToBPEL()
    {
        Log.println(2,"IflowUIHelper.saveTemplateAsBPEL");

        try {
        String strPlanVer="0";
        String strFName="";
        String version = _plan.getVersion();
        String strPlanName=_plan.getName();
        String strCurDir="";

        // The last two characters of the version are dropped, for example "12.0" gives "12" and a
        // default name like "OrderV12.bpel". Versions of two characters or fewer give "0".
        if(version != null && version.length() > 2)
            strPlanVer = version.substring(0,version.length()-2);

        // get the current directory
        if(last_browsed_directory == null || last_browsed_directory.length()==0)
            strCurDir = System.getProperties().getProperty("user.home");
        else
            strCurDir = last_browsed_directory;

        // set the default file name
        bpelFileName     = strPlanName+"V"+strPlanVer+".bpel";
        
        bpelFileName     = Util.validateFileName(bpelFileName);

        // The chooser starts in the last directory used in any helper instance, or in user.home
        // when there is none yet.
        fc = new JFileChooser(new File(strCurDir));
        // Directories can be selected so the user can move around in the save dialog. A chosen
        // directory is rejected below.
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        MyFilter bpelFilter = new MyFilter();
        bpelFilter.acceptBpel = true;
        fc.setFileFilter(bpelFilter);
        FcPropertyChangeListner bpelListener = new FcPropertyChangeListner();
        bpelListener.bpel = true;
        fc.addPropertyChangeListener(bpelListener);

        // set the selected file
        File file = new File(bpelFileName);
        fc.setSelectedFile(file);

        // display the save dialog
        int retVal = fc.showSaveDialog(_parentFrame);

        if(retVal != JFileChooser.APPROVE_OPTION) return;

        file = fc.getSelectedFile();

        if(file.isDirectory()) {
            Log.println(0,"selected item is not a file - "+ file.getAbsolutePath());
            ModelException e = new ModelException(19619);
            e.setParam(0,file.getAbsolutePath());
            WindowUtil.errDlg(19621,e);

            return;
        }

        // Lowercased only for the extension test. The file is written under its original name.
        strFName =  file.getAbsolutePath().toLowerCase();

        // check for valid bpel file extension
        if(!strFName.endsWith(".bpel") && !strFName.endsWith(".xml")) {
            Log.println(0,"selected file should have a extn .bpel or .xml.");
            ModelException e = new ModelException(19618);
            e.setParam(0,strFName);
            e.setParam(1,"ibpm19618.param.2");
            WindowUtil.errDlg(19621,e);

            return;
        }

        if(file.exists()) {
            // Result 3 keeps the existing file and ends the export.
            if(WindowUtil.showMsgDlg(_parentFrame,ErrorMessage.getInstance().getString(18400), ErrorMessage.getInstance().getString(14611),4,4) == 3) {
                Log.println(0,"selected file already exists.");
                return;
            }
        }

        FileOutputStream fos = new FileOutputStream(file);

        try {
            // save plan as BPEL
            _plan.convertToBPEL(fos);
        } finally {
            fos.close();
        }

        WindowUtil.infoDlg(_ui.msgCat.getMsg("dialog.convertProcDefToBPEL.title"),19622,file.getAbsolutePath());

        // Stored only after a successful export. The field is static, so every helper instance
        // shares it.
        last_browsed_directory = file.getParent();
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.saveTemplateToBPEL: "+e);
            WindowUtil.errDlg(19621,e);
        }
    }

    /**
     * Create a template from BPEL.
     * <p>
     * Get the name of the InputStream from a file selection dialog.
     * Calls Plan.convertFromBPEL to do the real work, provide
     * it with an appropriate Plan object.
     * <p>
     * The created plan is then displayed as the current template.
     */
    public void createTemplateFromBPEL()
    {
        Log.println(2,"IflowUIHelper.createTemplateFromBPEL");

        // An open edit must end first, because the import replaces _plan.
        if(promptToEndEdit()==false) return;

        try {
        Properties propFile = System.getProperties();
        String strCurDir="";
        String strFile="";

        // get the current directory
        if(last_browsed_directory == null || last_browsed_directory.length()==0)
            strCurDir = propFile.getProperty("user.home");
        else
            strCurDir = last_browsed_directory;

        /* open file chooser */
        fc = new JFileChooser(new File(strCurDir));
        // Only files can be selected when importing, unlike the save dialogs.
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        MyFilter bpelFilter = new MyFilter();
        bpelFilter.acceptBpel = true;
        fc.setFileFilter(bpelFilter);
        fc.addPropertyChangeListener(new FcPropertyChangeListner());

        int retVal = fc.showOpenDialog(_parentFrame);

        File file = null;

        if(retVal != JFileChooser.APPROVE_OPTION) return;

        file = fc.getSelectedFile();

        if(file.exists() == false) {
            ModelException e = new ModelException(14604);
            e.setParam(0,file.getAbsolutePath());
            Log.println(0,e);
            WindowUtil.errDlg(19621,e);
            return;
        }

        strFile =  file.getAbsolutePath().toLowerCase();

        // check for valid bpel file extension
        if(!strFile.endsWith(".bpel") && !strFile.endsWith(".xml")) {
            ModelException e = new ModelException(19618);
            e.setParam(0,strFile);
            Log.println(0,e);
            WindowUtil.errDlg(19621,e);

            return;
        }

        // A fresh plan is put into edit mode before conversion, so the imported content can be
        // written into it.
        _plan = WFObjectFactory.getPlan();

        _plan.setWFSession(_session);
        _plan.startEdit();

        FileInputStream fis = new FileInputStream(file);

        try {
            // create plan from BPEL file
            _plan.convertFromBPEL(fis);
            // The stored definition returned here replaces the working plan as the current plan.
            _plan = _plan.createProcessDef();
        } finally {
            fis.close();
        }

        WindowUtil.infoDlg(_ui.msgCat.getMsg("dialog.createProcDefFromBPEL.title"),19623,_plan.getName()+" V"+_plan.getVersion());

        last_browsed_directory = file.getParent();

        selectNewTemplate();

        setCommands();
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.createTemplateFromBPEL: "+e);
            WindowUtil.errDlg(19620,e);
        }
    }

    /**
     * Save the process template as XPDL.
     * Calls Plan.convertToXPDL() to print the current
     * plan as XPDL, to a specified OutputStream.
     * <p>
     * Get the name of the OutputStream from the user in a Save As
     * file dialog.
     */
    public void saveTemplateToXPDL()
    {
        Log.println(2,"IflowUIHelper.saveTemplateAsXPDL");

        try {
        String strPlanVer="0";
        String strFName="";
        String version = _plan.getVersion();
        String strPlanName=_plan.getName();
        String strCurDir="";

        // Same version handling as for BPEL: "12.0" gives "12", and a default name like
        // "OrderV12.xpdl".
        if(version != null && version.length() > 2)
            strPlanVer = version.substring(0,version.length()-2);

        // get the current directory
        if(last_browsed_directory == null || last_browsed_directory.length()==0)
            strCurDir = System.getProperties().getProperty("user.home");
        else
            strCurDir = last_browsed_directory;

        // set the default file name
        xpdlFileName     = strPlanName+"V"+strPlanVer+".xpdl";
        
        xpdlFileName     = Util.validateFileName(xpdlFileName);

        fc = new JFileChooser(new File(strCurDir));
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        MyFilter xpdlFilter = new MyFilter();
        fc.setFileFilter(xpdlFilter);
        fc.addPropertyChangeListener(new FcPropertyChangeListner());

        // set the selected file
        File file = new File(xpdlFileName);
        fc.setSelectedFile(file);

        // display the save dialog
        int retVal = fc.showSaveDialog(_parentFrame);

        if(retVal != JFileChooser.APPROVE_OPTION) return;

        file = fc.getSelectedFile();

        if(file.isDirectory()) {
            Log.println(0,"selected item is not a file - "+ file.getAbsolutePath());
            ModelException e = new ModelException(19619);
            e.setParam(0,file.getAbsolutePath());
            WindowUtil.errDlg(19615,e);

            return;
        }

        strFName =  file.getAbsolutePath().toLowerCase();

        // check for valid xpdl file extension
        if(!strFName.endsWith(".xpdl") && !strFName.endsWith(".xml")) {
            Log.println(0,"selected file should have a extn .xpdl or .xml.");
            ModelException e = new ModelException(19618);
            e.setParam(0,strFName);
            e.setParam(1,"ibpm19618.param.1");
            WindowUtil.errDlg(19615,e);

            return;
        }

        if(file.exists()) {
            if(WindowUtil.showMsgDlg(_parentFrame,ErrorMessage.getInstance().getString(18400), ErrorMessage.getInstance().getString(14611),4,4) == 3) {
                Log.println(0,"selected file already exists.");
                return;
            }
        }

        FileOutputStream fos = new FileOutputStream(file);

        try {
            Properties xpdlAdmPropFile = new Properties();

            // save plan as XPDL
            _plan.convertToXPDL(fos,xpdlAdmPropFile);
        } finally {
            fos.close();
        }

        WindowUtil.infoDlg(_ui.msgCat.getMsg("dialog.convertProcDefToXPDL.title"),19616,file.getAbsolutePath());

        last_browsed_directory = file.getParent();
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.saveTemplateToXPDL: "+e);
            WindowUtil.errDlg(19615,e);
        }
    }

    /**
     * Create a template from XPDL.
     * <p>
     * Get the name of the InputStream from a file selection dialog.
     * Calls Plan.convertFromXPDL to do the real work, provide
     * it with an appropriate Plan object.
     * <p>
     * The created plan is then displayed as the current template.
     */
    public void createTemplateFromXPDL()
    {
        Log.println(2,"IflowUIHelper.createTemplateFromXPDL");

        if(promptToEndEdit()==false) return;

        try {
        Properties propFile = System.getProperties();
        String strCurDir="";
        String strFile="";

        // get the current directory
        if(last_browsed_directory == null || last_browsed_directory.length()==0)
            strCurDir = propFile.getProperty("user.home");
        else
            strCurDir = last_browsed_directory;

        /* open file chooser */
        fc = new JFileChooser(new File(strCurDir));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        MyFilter xpdlFilter = new MyFilter();
        fc.setFileFilter(xpdlFilter);
        fc.addPropertyChangeListener(new FcPropertyChangeListner());

        int retVal = fc.showOpenDialog(_parentFrame);

        File file = null;

        if(retVal != JFileChooser.APPROVE_OPTION) return;

        file = fc.getSelectedFile();

        if(file.exists() == false) {
            ModelException e = new ModelException(14604);
            e.setParam(0,file.getAbsolutePath());
            Log.println(0,e);
            WindowUtil.errDlg(19615,e);
            return;
        }

        strFile =  file.getAbsolutePath().toLowerCase();

        // check for valid xpdl file extension
        if(!strFile.endsWith(".xpdl") && !strFile.endsWith(".xml")) {
            ModelException e = new ModelException(19618);
            e.setParam(0,strFile);
            Log.println(0,e);
            WindowUtil.errDlg(19615,e);

            return;
        }

        _plan = WFObjectFactory.getPlan();

        _plan.setWFSession(_session);
        _plan.startEdit();

        FileInputStream fis = new FileInputStream(file);

        try {
            // create plan from XPDL file
            _plan.convertFromXPDL(fis);
            // As with BPEL import, the stored definition replaces the working plan.
            _plan = _plan.createProcessDef();
        } finally {
            fis.close();
        }

        WindowUtil.infoDlg(_ui.msgCat.getMsg("dialog.createProcDefFromXPDL.title"),19617,_plan.getName()+" V"+_plan.getVersion());

        last_browsed_directory = file.getParent();

        selectNewTemplate();

        setCommands();
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.createTemplateFromXPDL: "+e);
            WindowUtil.errDlg(19614,e);
        }
    }

    /**
     * Make a copy of the current plan.
     * <p>
     * Show the Save As dialog and get new plan name back.
     * Clones current plan and saves as name from dialog.
     */
    public synchronized void copyTemplate()
    {
        Log.println(2,"IflowUIHelper.copyTemplate");

        Identity();

        try
        {
            SaveAsDlg dlg = new SaveAsDlg(_parentFrame,true,_plan);

            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();

            if(dlg.operationCanceled()) return;

            // saveAs returns the copy, and the copy becomes the current plan. The description is
            // then set on the copy inside its own edit.
            _plan = _plan.saveAs(dlg.getPlanName());
            _plan.startEdit();

            _plan.setDesc(dlg.getPlanDesc());

            _plan.commitEdit();
        }
        catch(Exception e)
        {
          Log.println(0,"IflowUIHelper.copyTemplate: "+e);
          WindowUtil.errDlg(10400,e);
          return;
        }
        selectNewTemplate();
        setCommands();

    }

    /**
     * Delete the current plan.
     */
    public synchronized void deleteTemplate()
    {
        Log.println(2,"IflowUIHelper.deleteTemplate");

        try
        {
            // _plan stays pointing at the deleted plan. Only the selected node is cleared.
            long id = _plan.getId();

            setWaitCursor();

            _session.deletePlan(id);

            _selectedNode = null;

            setCommands();
        }
        catch(Exception e)
        {
            setNormalCursor();
          Log.println(0,"IflowUIHelper.deleteTemplate: "+e);
          WindowUtil.errDlg(19010,e);
        }
        setNormalCursor();
    }

    // ................................................................................................
    // ORGANIZER MENU FUNCTIONS
    // ................................................................................................

    /**
     * Sets the target area. If it is the work item view, switch to it.
     * Otherwise, display the process with the selected node.
     */
    public synchronized void setTargetArea(int targetArea)
    {
        Log.println(2,"IflowUIHelper.setTargetArea");

        // Any value other than WORKITEM_VIEW shows _process, with _selectedNode selected in the
        // graphical view.
        if(targetArea == WORKITEM_VIEW) {
            // show the work item view
            setView(WORKITEM_VIEW);
            setCommands();
        }
        else
            // show the process display
            displayProcessInstance(_process,_selectedNode);
    }

    /**
     * Find a process with the given process ID and display it in the GUI.
     * <BR/>
     *
     * @param processID process instance id of select process.
    **/
    public void goToProcess(long processID)
    {
        Log.println(2,"IflowUIHelper.goToProcess");

        Object obj = null;
        ProcessInstance process= null;

        try {
            process = WFObjectFactory.getProcessInstance(processID,_session);

            // processStarted is true only while the display runs. It resets only on success,
            // because an exception skips the reset.
            processStarted=true;
            displayProcessInstance(process);
            // The organizer state is set by hand, so setCommands enables the process list
            // commands.
            _orgHasSelection = true;
            _organizerView = PROCESS_LIST;
            setCommands();
            processStarted=false;

        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.goToProcess: "+e);
            WindowUtil.errDlg(10114,e);
        }

    }

    // ................................................................................................
    // PRIVATE FUNCTIONS
    // ................................................................................................
    /**
     * Save the new template that is currently being edited. The call initiates a popup dialog for providing a name and
     * description. After this is done, the plan is validated and created as a process definition. Finally, the selected
     * plan is initialized to this saved plan.
     */
    private synchronized void saveNewTemplate()
    {
        Log.println(2,"IflowUIHelper.saveNewTemplate");

        // The session is attached before the dialog, which receives the plan.
        _plan.setWFSession(_session);

        SaveAsDlg dlg = new SaveAsDlg(_parentFrame,true,_plan);

        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();

        // if cancel was pressed, just return
        if(dlg.operationCanceled()) {
            _ui.isSaveValid = false;
            return;
        }                    

        try {
          setWaitCursor();
          // Name and description are set before validation, so the checks see the values the user
          // entered.
          _plan.setName(dlg.getPlanName());
          _plan.setDesc(dlg.getPlanDesc());
          
          String validFailDetail = _plan.validateProcessDef();
          if(validFailDetail.length() > 0) {
            String errMsg = validFailDetail + "\n" + ErrorMessage.getInstance().getString(19016);
            int result = WindowUtil.showMsgDlg(_parentFrame,errMsg,ErrorMessage.getInstance().getString(19104),2,4) ;
            if (result == 3) {
                _ui.isSaveValid = false;
                setNormalCursor();
                return;
            }
          }                    
          // Also set when validation found no problem at all.
          _ui.isSaveValid = true;

          // createProcessDef returns the stored definition, which replaces the scratch plan as the
          // current plan.
          Plan tempPlan = _plan.createProcessDef();
          _plan = tempPlan;
          _selectedNode = null;
          setEditState(EDITING_NOTHING);
        }
        catch(Exception e) {
            setNormalCursor();
          Log.println(0,"IflowUIHelper.saveNewTemplate: "+e);
          WindowUtil.errDlg(10400,e);
          _ui.isSaveValid = false;
          return;
        }
        setNormalCursor();

        // Only on success. Every failure path returns with the scratch plan still being edited.
        selectNewTemplate();

        ((GVApplet)_gpui).checkToolbar();
        setCommands();
    }

    /**
     * Select a new template for display using the GUI.
     * <p>
     * This method displays the new template in the GPUI, and
     * initializes the GUI state.
     */
    private synchronized void selectNewTemplate()
    {
        Log.println(2,"IflowUIHelper.selectNewTemplate");

        // selectNewTemplate always ends any edit state.
        setEditState(EDITING_NOTHING);

        // getIgnoreOrgSelection reports true while the view refreshes, and false again once the
        // refresh is done.
        _ignoreOrgSelection = true;
        updateGraphicalViews();
        setCommands();
        _ignoreOrgSelection = false;
    }

    /**
     * Edit a new plan in the iFlow
     * Graphical diagram viewer.
     * <p>
     * Set the view to the plan editor if necessary.
     * Pass a new plan into the plan editor.
     * <p>
     * Leave GUI in a special edit-plan state.
     */
    public synchronized void editNewTemplate()
    {
        Log.println(2,"IflowUIHelper.editNewTemplate");

        if(promptToEndEdit() == false) return;

        // Stays true while the new template is edited. cancelTemplateEdit clears it.
        _ignoreOrgSelection = true;

        // get new empty "scratch" plan
        _plan = newPlan();

        // The edit starts in editNewTemplatePhase2, either right away when the page is already
        // loaded, or from setGraphicalViewer once the page has loaded.
        _pending = PENDING_TEMPLATEEDIT;
        _gpui.setWFSession(getWFSession());

        // False means the viewer page is already loaded, so the edit starts right away.
        if (setView(GRAPHICAL_VIEW) == false) {
            editNewTemplatePhase2();
            setCommands();
        }
    }

    private synchronized void editNewTemplatePhase2()
    {
        Log.println(2,"IflowUIHelper.editNewTemplatePhase2");

        Object obj;

        if(_gpui == null) {
            // look for the GPUI applet again
            obj = AppletList.getApplet("GPUI");
            if (obj != null)
                setGraphicalViewer((GraphicalView)obj);
        }

        // The scratch plan must be in the viewer before startEdit, because startEdit acts on the
        // viewer's plan.
        updateGraphicalViews();

        // start editing
        try
        {
            _gpui.startEdit();
        }
        catch(Exception e)
        {
            Log.println(0,"IflowUIHelper.editNewTemplatePhase2: "+e);
            WindowUtil.errDlg(18069,e);
            return;
        }
        // The edit state changes only after startEdit succeeds. On failure the previous state
        // stays.
        setEditState(EDITING_NEWTEMPLATE);
    }

    /**
     * Display the workitem in the GUI.
     * 
     * @param workitem is the workitem to display
     */
public synchronized void displayWorkItem(WorkItem workitem)
{
  Log.println(2,"IflowUIHelper.displayWorkItem");

  // The work item is stored first, so it stays current even when a later step fails and returns.
  _workitem = workitem;

  // The previous process is closed only when the graphical view is the target, because only that
  // view opened it.
  if (_targetView == GRAPHICAL_VIEW && _process != null)
    try{
      _gpui.closeProcessInstance(_process);
    } catch(Exception e) {
      Log.println(0,"IflowUIHelper.displayWorkItem: "+e);
      WindowUtil.errDlg(18810,e);
    }

  try {
    _process = _workitem.getProcessInstance();
  } catch(Exception e) {
      Log.println(0,"IflowUIHelper.displayWorkItem: "+e);
      WindowUtil.errDlg(18812,e);
      
      return;
  }
  
  try {
  _plan = getPlan(_process);

  _selectedNode = _workitem.getNodeInstance();
  
  Object[] selection = {_selectedNode};

  } catch(Exception e) {
      Log.println(0,"IflowUIHelper.displayWorkItem: "+e);
      WindowUtil.errDlg(10512,e);
      // On failure the graphical selection is cleared, and the edit state and menu are reset.
      _gpui.setSelection(new Object[0]);
      setEditState(EDITING_NOTHING);
      setCommands();
      
      return;
  }

  // The work item page is loaded again on every call, because setView never skips WORKITEM_VIEW.
  setView(WORKITEM_VIEW);

  setEditState(EDITING_NOTHING);
  setCommands();
}

    /**
     * Display the specified plan in the GUI.
     * <p>
     * Updates the plan editor.
     *
     * @param plan the plan to display
     */
protected synchronized void displayTemplate(Plan plan)
{
    Log.println(2,"IflowUIHelper.displayTemplate");

    _plan = plan;

    // Same two-phase display as for processes: when setView starts a page load, setGraphicalViewer
    // runs displayTemplate() later.
    _pending = PENDING_TEMPLATEDISPLAY;

    if (setView(GRAPHICAL_VIEW) == false) {
        setWaitCursor();
        displayTemplate();
        setNormalCursor();
        setCommands();
    }
}

private synchronized void displayTemplate()
{
    Log.println(2,"IflowUIHelper.displayTemplate");

    updateGraphicalViews();

    setEditState(EDITING_NOTHING);

    setCommands();
}

    /**
     * Display the Document Association dialog.
     */
public void displayDocAssocDlg()
{
    Log.println(2,"IflowUIHelper.displayDocAssocDlg");

    // obtain a message catalog for the dialog title
    MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    AssociationDlg dlg = new AssociationDlg(_parentFrame,msgCat.getMsg("Document Association"),true,_docRepos);
    
    WindowUtil.center(dlg);
    displayModal(dlg);
    dlg.dispose();
}

    /**
     * Display User Profile dialog.
     */
public void displayUserProfile()
{
      Log.println(2,"IflowUIHelper.displayUserProfile");

      UserProfileDlg dlg = new UserProfileDlg(_parentFrame,_directoryServices,_docRepos,_user);

      WindowUtil.center(dlg);
      displayModal(dlg);
      dlg.dispose();
}

    /**
     * Zoom in the Process Definition.
     */
    public void ZoomIn()
    {
        Log.println(2,"IflowUIHelper.ZoomIn");

        ((GVApplet)_gpui).ZoomIn();
    }

    /**
     * Zoom out the Process Definition.
     */
    public void ZoomOut()
    {
        Log.println(2,"IflowUIHelper.ZoomOut");

        ((GVApplet)_gpui).ZoomOut();
    }

    /**
     * Displays Plan at 100% size.
     */
    public void Identity()
    {
        Log.println(2,"IflowUIHelper.Identity");

        ((GVApplet)_gpui).Identity();
    }

    /**
     * Prints the current page.
     */
    public void printing()
    {
        Log.println(2,"IflowUIHelper.printing");

          ((GVApplet)_gpui).pagesToPrint();
    }

    /**
     * Displays properties of a Process.
     * Shows the Process Properties dialog, initialized to the
     * currently selected process.
     */
    public void displayProcessProp()
    {
        Log.println(2,"IflowUIHelper.displayProcessProp");

        try {
          ProcessPropertiesDlg dlg = new ProcessPropertiesDlg(_parentFrame,_process,this);

          WindowUtil.center(dlg);
          displayModal(dlg);
          dlg.dispose();
        } catch(Exception e) {
            Log.println(0,"IflowUIHelper.displayProcessProp: "+e);
            WindowUtil.errDlg(19609,e);
        }
    }
    
    /**
     * Process History Dialog box.
     */
    public void displayProcessHistory()
    {
      Log.println(2,"IflowUIHelper.displayProcessHistory");
      try {
      ProcessHistoryDlg dlg = new ProcessHistoryDlg(_parentFrame,getPlan(_process),_process);
      WindowUtil.center(dlg);
      displayModal(dlg);
      dlg.dispose();
      }catch(Exception e) {
        Log.println(0,"IflowUIHelper.displayProcessHistory: "+e);
        WindowUtil.errDlg(19609,e);
      }
    }

    
    /**
     * Displays Template Properties Dialog.
     * <p>
     * Show the Template Properties dialog, initialized to the
     * currently selected plan.
     */
    public void displayTemplateProp()
    {
        Log.println(2,"IflowUIHelper.displayTemplateProp");

        try {
            TemplatePropertiesDlg dlg = new TemplatePropertiesDlg(_parentFrame,_plan,this);

            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();
        } catch(Exception e) {
            MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
            Log.println(0,"IflowUIHelper.displayTemplateProp: "+e);
            WindowUtil.errDlg(msgCat.getMsg("Process Definition Properties"),e);
        }
    }

    /**
     * Displays property dialog for selected activity.
     * <p>
     * Shows the dialog matching the node type, initialized to the
     * currently selected node.
     */
    public void displayActivityProp()
    {
        Log.println(2,"IflowUIHelper.displayActivityProp");

        try {
            JDialog dlg = null;
            // _selectedNode must be set. A null node ends in the catch below and shows the error
            // dialog.
            int nodeType = _selectedNode.getType();

            // Types 2, 10 and 8 have separate dialogs for node instances and for definition nodes.
            // Types 5, 4, 6 and 0 always use the definition dialog.
            if(nodeType == Node.TYPE_ACTIVITY) {
                if(_selectedNode instanceof NodeInstance)
                    dlg = new ActivityInstancePropertiesDlg(_parentFrame,(NodeInstance)_selectedNode,this);
                else
                    dlg = new ActivityPropertiesDlg(_parentFrame,_selectedNode,this);
            }
            else if(nodeType == Node.TYPE_VOTING_ACTIVITY) {
                if(_selectedNode instanceof NodeInstance)
                    dlg = new VotingActivityInstancePropertiesDlg(_parentFrame,(NodeInstance)_selectedNode,this);
                else
                    dlg = new VotingActivityPropertiesDlg(_parentFrame,_selectedNode,this);
            }
            else if(nodeType == Node.TYPE_CONDITION) {
                dlg = new CondNodeDlg(_parentFrame,_selectedNode,this);
            }
            else if(nodeType == Node.TYPE_AND) {
                dlg = new AndNodeDlg(_parentFrame,_selectedNode,this);
            }
            else if(nodeType == Node.TYPE_OR) {
                dlg = new OrNodeDlg(_parentFrame,_selectedNode,this);
            }
            else if(nodeType == Node.TYPE_START) {
                dlg = new StartNodeDlg(_parentFrame,_selectedNode,this);
            }
            else if(nodeType == Node.TYPE_DELAY) {
                if(_selectedNode instanceof NodeInstance)
                    dlg = new DelayNodePropertiesDlg(_parentFrame,(NodeInstance)_selectedNode,this);
                else
                    dlg = new DelayNodePropertiesDlg(_parentFrame,_selectedNode,this);
            }
            else {
                // An unknown type leaves dlg null, so no dialog is shown.
                Log.println(0,"IflowUIHelper.displayActivityProp: unknown type");
                ModelException e = new ModelException(19608);
                e.setParam(0,"ibpm19608.param.2");
                WindowUtil.errDlg(e);
            }

            if (dlg != null) {
                WindowUtil.center(dlg);
                displayModal(dlg);
                dlg.dispose();
            }
        } catch(Exception e) {
            MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
            Log.println(0,"IflowUIHelper.displayTemplateProp: "+e);
            WindowUtil.errDlg(msgCat.getMsg("Activity Properties"),e);
        }
    }

    /**
     * Display or refresh the currently selected process.
     * <p>
     * Assumes that _process state has changed.
     * Tell gpui to display the given process.
     */
private synchronized void displayProcessInstance()
{
  Log.println(2,"IflowUIHelper.displayProcessInstance");

  try
  {
    // Without a login, nothing is shown and the edit state is left unchanged.
    if(_loggedIn == false) {
      Log.println(0,"IflowUIHelper.displayProcessInstance: not logged in");
      ModelException e = new ModelException(18811);
      e.setParam(0,"ibpm18811.param.1");
      WindowUtil.errDlg(e);
      return;
    }

    if(_process != null) {
      if((_process instanceof ProcessInstance) == false) return;

      _gpui.openProcessInstance(_process);

      _plan = getPlan(_process);
    }
  }
  catch(Exception e)
  {
        Log.println(0,"IflowUIHelper.displayProcessInstance: "+e);
    WindowUtil.errDlg(18811,e);
    // After a failure, no process is current any more.
    _process = null;
    }

    // Reached after success and after an exception, but not after the login check returns.
    setEditState(EDITING_NOTHING);
}

private Plan getPlan(ProcessInstance aProcess)
{
  Log.println(2,"IflowUIHelper.getPlan");

  Plan plan = null;
  try {
    plan = aProcess.getPlan();
  } catch(Exception e) {
    Log.println(0,"IflowUIHelper.getPlan: "+e);
  }

  if(plan == null) {
        Log.println(0,"IflowUIHelper.getPlan: not found");
    ModelException e = new ModelException(10078);
    e.setParam(0,"ibpm10078.param.1");
    WindowUtil.errDlg(e);
  }
  return plan;
}

    /**
     * Display the specified process.
     * <p>
     * @param process the process to display
     */
public synchronized void displayProcessInstance(ProcessInstance process)
{
        Log.println(2,"IflowUIHelper.displayProcessInstance");

  try  {
    // set process
    _process = process;

    _pending = PENDING_PROCESSDISPLAY;

    // When the page is already loaded, nothing will call back, so the display and the menu update
    // happen here.
    if (setView(GRAPHICAL_VIEW) == false) {
      displayProcessInstance();
      setCommands();
    }
  }
  catch(Exception e) {
        Log.println(0,"IflowUIHelper.displayProcessInstance: "+e);
    WindowUtil.errDlg(19004,e);
    _process = null;
    }
}

    /**
     * Display the specified process and select the given node
     * in the graphical viewer.
     */
private synchronized void displayProcessInstance(ProcessInstance process, Node node)
{
        Log.println(2,"IflowUIHelper.displayProcessInstance");

    displayProcessInstance(process);

    // The selection is set right after the display request. _gpuiHasSelection is forced true even
    // when node is null.
    Object[] selection = {node};

    _gpui.setSelection(selection);
    _gpuiHasSelection = true;
}

    /**
     * Edit the process instance.
     */
public void editProcess()
{
  Log.println(2,"IflowUIHelper.editProcess");

  try
  {
    // The plan is taken only after startEdit succeeds. On failure, appletClosed is called and the
    // edit state is unchanged.
    _gpui.startEdit();
    _plan = _process.getPlan();
  }
  catch(Exception e)
  {
      Log.println(0,"IflowUIHelper.editProcess: "+e);
    WindowUtil.errDlg(18070,e);
    _ui.appletClosed();
    return;
  }

  setEditState(EDITING_PROCESS);
  setCommands();
}

    /**
     * Cancel any edit of the currently open process.
     */
public synchronized void cancelProcessEdit()
{
  Log.println(2,"IflowUIHelper.cancelProcessEdit");

  try
  {
    _gpui.cancelEdit();
  }
  catch(Exception e)
  {
          Log.println(0,"IflowUIHelper.cancelProcessEdit: "+e);
      WindowUtil.errDlg(18093,e);
      return;
  }
  _ignoreOrgSelection = false;
  _selectedNode = null;
  setEditState(EDITING_NOTHING);

  setCommands();
}

    /**
     * Save changes to the currently open process.
     */
public synchronized void saveProcess()
{
  Log.println(2,"IflowUIHelper.saveProcess");

  try
  {
    setWaitCursor();

    // The process plan is validated the same way as templates. Result 3 leaves the edit open.
    String validFailDetail = _process.getPlan().validateProcessDef();
    
    if (validFailDetail.length() > 0) {
        String errMsg = validFailDetail + "\n" + ErrorMessage.getInstance().getString(19016);
        int result = WindowUtil.showMsgDlg(_parentFrame,errMsg,ErrorMessage.getInstance().getString(19104),2,4) ;
        if (result == 3) {
            setNormalCursor();
            _ui.isSaveValid = false;
            return;
        }
        else
            _ui.isSaveValid = true;
        
    }
    
    _gpui.commitEdit();
  }
  catch(Exception e)
  {
      Log.println(0,"IflowUIHelper.saveProcess: "+e);
    WindowUtil.errDlg(18094,e);
    setNormalCursor();
    return;
  }

  // The edit state is reset only after a successful commit.
  _ignoreOrgSelection = false;
  setEditState(EDITING_NOTHING);
  setCommands();
  setNormalCursor();
}

    /**
     * Activates the selected process activity.
     */
    public void activateActivity()
    {
        Log.println(2,"IflowUIHelper.activateActivity");

        setSelectedNodeState(1);
    }

    /**
     * Deactivates the selected process activity.
     */
    public void deactivateActivity()
    {
        Log.println(2,"IflowUIHelper.deactivateActivity");

        setSelectedNodeState(2);
    }
    
    public void acceptActivity() {
    	
   	  Log.println(2,"IflowUIHelper.acceptActivity");
      
      if (_workitem != null) {
        try {
          _workitem.accept();
          // After an accept, only decline stays available and the work item choices are enabled.
          // declineActivity does the reverse.
          _docViewResp.setAcceptDeclineButtons(false, true);
          _ui.setCommandEnabled(440, false);
          _ui.setCommandEnabled(450, true);
          _docViewResp.setChoicesEnabled(true);
        } catch(ModelException e) {
          Log.println(0,"IflowUIHelper.acceptActivity: "+e);
          WindowUtil.errDlg(10508,e);
          return;
        } 
      }
    }
    
    public void declineActivity() {
    	
      Log.println(2,"IflowUIHelper.declineActivity");
      
      if (_workitem != null) {
        try {
          _workitem.decline();
          _docViewResp.setAcceptDeclineButtons(true, false);
          _ui.setCommandEnabled(440, true);
          _ui.setCommandEnabled(450, false);
          _docViewResp.setChoicesEnabled(false);
        } catch(ModelException e) {
          Log.println(0,"IflowUIHelper.declineActivity: "+e);
          WindowUtil.errDlg(10507,e);
          return;
        } 
      }
    }
    public void setMenuButtons(boolean isAcceptRequired, boolean isDeclineRequired) {
    	
      Log.println(2,"IflowUIHelper.setMenuButtons");
      
      _ui.setCommandEnabled(440, isAcceptRequired);
      _ui.setCommandEnabled(450, isDeclineRequired);
    }
    
    public void reassignActivity() {
    	
      Log.println(2,"IflowUIHelper.reassignActivity");
      if (_workitem != null) {
        OKCancelApplyDlg dlg = new OKCancelApplyDlg(_parentFrame, _ui.msgCat.getMsg("USER_SELECTION_TITLE_KEY"));
        UserSelectionPanelReassign panel =  new UserSelectionPanelReassign(_parentFrame,this, true);
        panel.setSize(500, 350);
        dlg.addTab(_ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"), null, panel, _ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"));
        
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
        
        // The users are read from the panel only after the dialog closes with a confirmation.
        if(dlg.isUserCancel()) 
            return;
          
        String[] reassignTo = panel.getUsers();
        try {
          _workitem.reassignTo(reassignTo);
        } catch(ModelException e) {
          Log.println(0,"IflowUIHelper.reassignActivity: "+e);
          WindowUtil.errDlg(10506,e);
          return;
        }
      }
    }

    /**
     * Creates a new subprocess for the current work item.
     */
    public void createSubprocess()
    {
        Log.println(2,"IflowUIHelper.createSubprocess");

        SubProcessPanel panel = new SubProcessPanel(_parentFrame,_workitem,this);
        
        panel.setSize(500, 350);
        OKCancelApplyDlg dlg = new OKCancelApplyDlg(_parentFrame, _ui.msgCat.getMsg("Create Subprocess"), panel);
        
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();

        // Changes are applied only when the dialog was not cancelled.
        if(!dlg.isUserCancel()) panel.applyChanges();
        // When the server requires acceptance, the work item choices are disabled after every
        // call, whether or not it was cancelled.
        if(_bTWFServerAcceptRequired) _docViewResp.setChoicesEnabled(false);
    }

    private void setSelectedNodeState(int nodeInstanceState)
    {
        Log.println(2,"IflowUIHelper.setSelectedNodeState");

        try
        {
            _gpui.setSelectedNodeState(nodeInstanceState);
        }
        catch(Exception e)
        {
            Log.println(0,"IflowUIHelper.setSelectedNodeState: "+e);
            WindowUtil.errDlg(18067,e);
        }
    }

    /**
     * Used by the applet to indicate its parent frame.
     */
    public synchronized void setParentFrame(Frame frame)
    {
        Log.println(2,"IflowUIHelper.setParentFrame");

        _parentFrame = frame;
    }

    /**
     * Used by AppletList to propagate other objects to
     * the helper.
     */
    public synchronized void objectAvailable(Object obj)
    {
        Log.println(2,"IflowUIHelper.objectAvailable");

        if(obj instanceof GVApplet) {
            setGraphicalViewer((GraphicalView)obj);
        }
        if(obj instanceof WorkItemChoiceBar) {
            _docViewResp = (WorkItemChoiceBar)obj;
        }
        // Restores the normal cursor after setView showed the wait cursor. It is reset even when
        // obj is not a viewer.
        setNormalCursor();
    }

    /**
     * Used by the applet to indicate the parent applet.
     */
    public synchronized void setParentApplet(JApplet applet)
    {
        Log.println(2,"IflowUIHelper.setParentApplet");

        // This must run before logIn, setView and the progress dialogs, because they all use
        // _applet.
        _applet = applet;

        String strRepoClassName = _applet.getParameter("DocRepositoryClassName");

        if (strRepoClassName == null || strRepoClassName.equals(""))
            strRepoClassName = "DocRepository";
    }

    /**
     * Used by AppletList to remove direct references to an object.
     */
    public void objectNotAvailable(Object obj)
    {
        Log.println(2,"IflowUIHelper.objectNotAvailable");

    }

    // ................................................................................................
    // PRIVATE FUNCTIONS
    // ................................................................................................

    /*
     * Prompt the user to end any ongoing edit.
     */
    private boolean promptToEndEdit()
    {
        // Returns true when no edit is open, or once the open edit has been saved or cancelled.
        // Returns false when the caller must leave the current edit alone.
        Log.println(2,"IflowUIHelper.promptToEndEdit");

        int result;
        String errMsg;

        // EDITING_TEMPLATE also matches new and existing template edits, because of the grouping
        // in isEditState.
        if(isEditState(EDITING_TEMPLATE))
            errMsg = ErrorMessage.getInstance().getString(19018);
        else if(isEditState(EDITING_PROCESS))
            errMsg = ErrorMessage.getInstance().getString(19019);
        else
            return true;
        
        result = WindowUtil.showMsgDlg(_parentFrame,errMsg,_ui.msgCat.getMsg("dialog.editSave.title"),4,5);
        // save
        if(result == 1) {
            if(isEditState(EDITING_TEMPLATE))
                saveTemplate();
            else
                saveProcess();

            // A save can be stopped by a failed validation, a failed commit or a cancelled name
            // dialog. In that case the edit state still shows an edit, and false keeps the caller
            // from going on.
            if (isEditState(EDITING))
                return false; // the edit is still open
            else
                return true;
        }
        else if(result == 3) { // cancel the edit
            // Result 3 takes the cancelTemplateEdit path for template and process edits alike.
            cancelTemplateEdit();
            return true;
        }
        else if(result == 6) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        // Any other result keeps the edit open.
        return false;
    }

    /*
     * Event handling implementation.
     */

    /**
     * From the SelectionListener interface.
     *
     * This method is called just before the selection in a selection source
     * is changed.
     * <p>
     * It determines whether the selection change can really be made, e.g.
     * editing needs to be stopped before display can change.
     *
     * @param event the SelectionEvent describing the selection change
     */
    public synchronized boolean selectionChanging(SelectionEvent event)
    {
        Log.println(2,"IflowUIHelper.selectionChanging");

        SelectionSource source = (SelectionSource)event.getSource();
        boolean canChangeSelection = true;

        // Only changes in the graphical viewer during an edit can be vetoed. Event types 1 and 5
        // pass without a prompt.
        if(source.equals(_gpui) && isEditState(EDITING)) {
            if(event.getType()!= 1 && event.getType()!= 5)
            canChangeSelection = promptToEndEdit();
        }

        // This runs for every selection change, whether or not the change was vetoed.
        if (_isUsingCapeVision && _docViewResp != null)
            _docViewResp.promptToSaveTime();

        return canChangeSelection;
    }

    /**
     * From the SelectionListener interface.
     *
     * This method is called just after the selection in a selection source
     * is changed.
     *
     * @param event the SelectionEvent describing the selection change
     */
    public synchronized void selectionChanged(
        SelectionEvent event)
    {
        Log.println(2,"IflowUIHelper.selectionChanged");

        SelectionSource source = (SelectionSource)event.getSource();
        Object[] selection = source.getSelection();
        int selCount = selection.length;
        int type = event.getType();

        if(source.equals(_gpui)) {
            // The first selected element decides. If it is not a Node, the viewer counts as having
            // no selection.
            _gpuiHasSelection = (selCount > 0) &&
                                (selection[0] instanceof Node);
            // An empty selection keeps the previous _selectedNode, and only _gpuiHasSelection
            // drops to false.
            if (_gpuiHasSelection)
                _selectedNode = (Node)selection[0];

            setCommands();

            handleGraphicalViewDoubleClickEvents(event);
        }
        else {
            // Only the graphical viewer is expected as a selection source here.
            Log.println(0,"IflowUIHelper.selectionChanged: Source is unknown");
            ModelException err = new ModelException(19003);
            err.setParam(0,"ibpm19003.param.1");
            WindowUtil.errDlg(err);
        }
    }

    /*
     *  Sets the graphical viewer showing the plan/process and registers this
     *  helper as its selection listener. Any pending display action is performed.
     *
     * @param gpui the graphical viewer
     */
    public synchronized void setGraphicalViewer(GraphicalView gpui)
    {
        Log.println(2,"IflowUIHelper.setGraphicalViewer");

        // Detach and close the previous viewer first, so its selection events no longer reach this
        // helper.
        if(_gpui != null) {
            _gpui.removeSelectionListener(this);
            _gpui.close();
        }

        _gpui = gpui;

        // A null viewer is accepted. The listener and component registration are skipped, but the
        // pending action still runs.
        if(_gpui != null) {
            _gpui.addSelectionListener(this);
            _gpui.open(this);

            // add gpui to the component manager as the _gpui
            // will be returned from getComponent() using the
            // label "ProcessEditor"
            _compMgr.setComponent("ProcessEditor",(Component)_gpui);
        }
        // This runs the action recorded by displayTemplate, displayProcessInstance or
        // editNewTemplate, now that a viewer exists. _pending is reset here, so a later call
        // does not run the same action again.
        int pending = _pending;
        _pending = 0;
        if (pending == PENDING_PROCESSDISPLAY)  {
            displayProcessInstance();
        } else if (pending == PENDING_TEMPLATEDISPLAY) {
            displayTemplate();
        } else if (pending == PENDING_TEMPLATEEDIT) {
            editNewTemplatePhase2();
        }

        // In the work item list, the target always becomes WORKITEM_VIEW, and the detail view
        // button is shown only when the previous target was the graphical view.
        if (_organizerView == WORKITEM_LIST) {
            if(_targetView == GRAPHICAL_VIEW) showDetailView_button = true;
            if(_targetView == WORKITEM_VIEW ) showDetailView_button = false;
            _targetView = WORKITEM_VIEW;
        }
        else {
            _targetView = GRAPHICAL_VIEW;
        }
        setCommands();
    }

    /*
     * Clears the GraphicalViewer.
     */
    protected synchronized void clearView()
    {
        Log.println(2,"IflowUIHelper.clearView");

        boolean flag;

        try  {
            // Only the graphical view opened the process instance, so only then is it closed.
            if ((_process != null) && (_targetView == GRAPHICAL_VIEW))
                _gpui.closeProcessInstance(_process);
        }
        catch(Exception e) {
            Log.println(0,"IflowUIHelper.clearView: "+e);
            WindowUtil.errDlg(19004,e);
        }

        // display an empty plan
        _plan = newPlan();

        // getNoProgDlg reports true only during this page switch.
        _bNoProgDlg = true;
        // display page
        flag = setView(GRAPHICAL_VIEW);
        _bNoProgDlg = false;

        // When a page load was requested, the empty plan is shown later through
        // setGraphicalViewer.
        if(flag) {
            // set the pending function to display the template view
            _pending = PENDING_TEMPLATEDISPLAY;
        } else {
            // the display page was already loaded, refresh it
            updateGraphicalViews();

            // update edit state and commands
            setEditState(EDITING_NOTHING);
            setCommands();
        }
        ((GVApplet)_gpui).updateView();
    }

    /*
     * Edit State functions.
     */

    /*
     * Set Edit State
     *
     * @param state the new edit state
     */
    protected synchronized void setEditState(int state)
    {
        Log.println(2,"IflowUIHelper.setEditState");

        _editState = state;
    }

    /*
     * Check if edit state has a specific value.
     *
     * @param state the edit state to check
     *
     * @return true if edit state equals given state, false if not
     */
    protected boolean isEditState(int state)
    {
        // The EDITING constants mix real states with group queries. EDITING_TEMPLATE matches both
        // template edit states, and EDITING matches any edit at all. For example, with _editState
        // at EDITING_OLDTEMPLATE (3), isEditState(EDITING_TEMPLATE) and isEditState(EDITING) are
        // true, but isEditState(EDITING_NEWTEMPLATE) is false.
        Log.println(2,"IflowUIHelper.isEditState");

        // An exact match comes first, so each state, group values included, always matches itself.
        if(_editState == state)
            return true;

        if(state == EDITING_TEMPLATE &&
            (_editState == EDITING_NEWTEMPLATE || _editState == EDITING_OLDTEMPLATE))
            return true;

        // EDITING_NOTHING (0) is the only value that leaves this group.
        if(state == EDITING &&
              (_editState == EDITING_TEMPLATE || _editState == EDITING_NEWTEMPLATE ||
               _editState == EDITING_OLDTEMPLATE || _editState == EDITING_PROCESS))
            return true;

        return false;
    }

    public Frame getParentFrame()
    {
        Log.println(2,"IflowUIHelper.getParentFrame");

        return _parentFrame;
    }

    public int getTargetView()
    {
        Log.println(2,"IflowUIHelper.getTargetView");

        return _targetView;
    }

    public void setTargetView(int targetView)
    {
        Log.println(2,"IflowUIHelper.setTargetView");

        _targetView = targetView;
    }

    public boolean getNoProgDlg()
    {
        Log.println(2,"IflowUIHelper.getNoProgDlg");

        return _bNoProgDlg;
    }

    public IflowUI getAppGui()
    {
        Log.println(2,"IflowUIHelper.getAppGui");

        return _ui;
    }
    
    public WorkItem getWorkItem() {
      Log.println(2,"IflowUIHelper.getWorkItem");
      return _workitem;
    }
    
    public com.belnonex.iflow.gui.util.ComponentManager getComponentManager() {
        Log.println(2,"IflowUIHelper.getComponentManager");
        return _compMgr;
    }
    
    public WorkItemChoiceBar getWorkItemChoiceBar()
    {
        Log.println(2,"IflowUIHelper.getWorkItemChoiceBar");
        return _docViewResp;
    }
    
    public WFSession getSession() {
      Log.println(2,"IflowUIHelper.getSession");
      return _session;
    }

    public void setSession(WFSession session) {
      Log.println(2,"IflowUIHelper.setSession");
      _session = session;
    }

    public IflowUI getUi() {
      Log.println(2,"IflowUIHelper.getUi");
      return _ui;
    }

    public void setLoggedIn(boolean loggedIn) {
      Log.println(2,"IflowUIHelper.setLoggedIn");
      _loggedIn = loggedIn;
    }

    public boolean getLoggedIn() {
      Log.println(2,"IflowUIHelper.getLoggedIn");
      return _loggedIn;
    }

    public boolean isLoggedIn() {
      Log.println(2,"IflowUIHelper.isLoggedIn");
      return _loggedIn;
    }

    public void setUser(String user) {
      Log.println(2,"IflowUIHelper.setUser");
      _user = user;
    }

    public String getUser() {
      Log.println(2,"IflowUIHelper.getUser");
      return _user;
    }

    public GraphicalView getGpui() {
      Log.println(2,"IflowUIHelper.getGpui");
      return _gpui;
    }

    public void setDms(DMS dms) {
      Log.println(2,"IflowUIHelper.setDms");
      _dms = dms;
    }

    public DMS getDms() {
      Log.println(2,"IflowUIHelper.getDms");
      return _dms;
    }

    public void setDocRepository(DocRepository docRepos) {
      Log.println(2,"IflowUIHelper.setDocRepository");
      _docRepos = docRepos;
    }

    public void setDirectoryServices(DirectoryServices directoryServices) {
      Log.println(2,"IflowUIHelper.setDirectoryServices");
      _directoryServices = directoryServices;
    }

    public void setRoleManager(TWFRoleManager roleManager) {
      Log.println(2,"IflowUIHelper.setRoleManager");
      _twfRoleManager = roleManager;
    }

    public void setGpuiHasSelection(boolean gpuiHasSelection) {
      Log.println(2,"IflowUIHelper.setGpuiHasSelection");
      _gpuiHasSelection = gpuiHasSelection;
    }

    public boolean getGpuiHasSelection() {
      Log.println(2,"IflowUIHelper.getGpuiHasSelection");
      return _gpuiHasSelection;
    }

    public void setSelectedNode(Node selectedNode) {
      Log.println(2,"IflowUIHelper.setSelectedNode");
      _selectedNode = selectedNode;
    }

    public void setOrgHasSelection(boolean orgHasSelection) {
      Log.println(2,"IflowUIHelper.setOrgHasSelection");
      _orgHasSelection = orgHasSelection;
    }

    public boolean getOrgHasSelection() {
      Log.println(2,"IflowUIHelper.getOrgHasSelection");
      return _orgHasSelection;
    }
    
    public int getWORKITEM_LIST() {
      Log.println(2,"IflowUIHelper.getWORKITEM_LIST");
      return WORKITEM_LIST;
    }

    public int getTEMPLATE_LIST() {
      Log.println(2,"IflowUIHelper.getTEMPLATE_LIST");
      return TEMPLATE_LIST;
    }

    public int getPROCESS_LIST() {
      Log.println(2,"IflowUIHelper.getPROCESS_LIST");
      return PROCESS_LIST;
    }
    
    public int getEDITING() {
      Log.println(2,"IflowUIHelper.getEDITING");
      return EDITING;
    }

    public int getOrganizerView() {
      Log.println(2,"IflowUIHelper.getOrganizerView");
      return _organizerView;
    }

    public void setOrganizerView(int organizerView) {
      Log.println(2,"IflowUIHelper.setOrganizerView");
      _organizerView = organizerView;
    }

    public Plan getPlan() {
      Log.println(2,"IflowUIHelper.getPlan");
      return _plan;
    }

    public boolean getIgnoreOrgSelection() {
      Log.println(2,"IflowUIHelper.getIgnoreOrgSelection");
      return _ignoreOrgSelection;
    }

    public com.belnonex.iflow.model.wfadapter.DocRepository getDocRepos() {
      Log.println(2,"IflowUIHelper.getDocRepos");
      return _docRepos;
    }

    public Node getSelectedNode() {
      Log.println(2,"IflowUIHelper.getSelectedNode");
      return _selectedNode;
    }    
    
    // ................................................................................................
    // PRIVATE FUNCTIONS
    // ................................................................................................
    /*
     * set the wait cursor for the graphical view and toolbar applets until the operation is complete.
     */
private void setWaitCursor()
{
    Log.println(2,"IflowUIHelper.setWaitCursor");

    // Either applet may be missing. A missing one is skipped.
    GVApplet p1 = ((GVApplet)(AppletList.getApplet("GPUI")));

    if(p1 != null) {
      p1.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    IflowUI c = ((IflowUI)(AppletList.getApplet("Toolbar")));

    if (c != null) {
      c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
}

private void setNormalCursor()
{
    Log.println(2,"IflowUIHelper.setNormalCursor");

    GVApplet p1 = ((GVApplet)(AppletList.getApplet("GPUI")));

    if(p1 != null) {
      p1.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    IflowUI c = ((IflowUI)(AppletList.getApplet("Toolbar")));

    if(c != null) {
      c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}

    private void handleGraphicalViewDoubleClickEvents(SelectionEvent event) {
        Log.println(2,"IflowUIHelper.handleGraphicalViewDoubleClickEvents :"+event);

        // double clicks in the graphical view currently trigger no action
        if (event.getSource().equals(_gpui) && event.getType() == 2) {
        }
    }
   
    public void setGvToolbar(int nodeType,boolean isVoting) {
      Log.println(2,"IflowUIHelper.setGvToolbar :"+nodeType);

      if(_gpui != null) ((GVApplet)_gpui).setToolbar(nodeType,isVoting);
    }
    
    /**
     * Retrieves the document repository for the current DMS.
     * <p>
     * A privileged applet uses the user's home directory.
     */
    private void retrieveDocRepository() throws ModelInternalException
    {
        // A privileged applet opens the repository with the user's home directory. Others use the
        // DMS alone.
        if (TWFAGP.isPrivilegedApplet()) {
            Properties p = System.getProperties();
            String userHome = p.getProperty("user.home");
            _docRepos = WFObjectFactory.getDocRepository(_dms,userHome);
        } else {
            _docRepos = WFObjectFactory.getDocRepository(_dms);
        }
    }
    class MyFilter extends FileFilter {
        boolean acceptBpel;

        /**
         * Accepts names ending in .xpdl or .xml in any case, and .bpel when acceptBpel is set.
         * Directories are also accepted so the user can move around in the chooser.
         */
        public boolean accept(File file) {
            String filename = file.getName();
            if(acceptBpel && filename.toLowerCase().endsWith(".bpel")){
                return true;
            }
            if(filename.toLowerCase().endsWith(".xpdl")){
                return true;
            }
            if(filename.toLowerCase().endsWith(".xml")){
                return true;
            }
            if(file.isDirectory()){
                return true;
            }
            return false;
        }

        public String getDescription() {
            return _ui.msgCat.getMsg("filter.xpdlFiles.text");
        }
    }
    class FcPropertyChangeListner implements PropertyChangeListener {
        boolean bpel;

        public void propertyChange(PropertyChangeEvent e) {

            String prop = e.getPropertyName();

            // if a directory was selected, restore the default file name
            if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {

                // When the chooser switches to a directory, the default export name becomes the
                // selected file again, so the suggested name is kept.
                File file = (File) e.getNewValue();
                if (file != null) {
                    if (file.isDirectory()) {
                        fc.setSelectedFile(new File(bpel ? bpelFileName : xpdlFileName));
                    }
                }
            }
        }
    }
}
