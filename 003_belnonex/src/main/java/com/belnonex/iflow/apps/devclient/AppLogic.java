package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.api.WFManagerUser;
import com.belnonex.iflow.gui.dmsview.AssociationDlg;
import com.belnonex.iflow.gui.dmsview.CheckInDlg;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.organizer.OrganizerApplet;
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
import com.belnonex.iflow.gui.planview.SubProcessPropertiesDlg;
import com.belnonex.iflow.gui.planview.TNApplet;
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
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/***
 *  <b>AppLogic</b>
 *   <br>
 *  Called by the Developer's Client.  Communicates
 *  with the Toolbar, Organizer, GraphicalView, and ThumbnailView.
 *  Opens a session, calls the constructors for these and other
 *  components, and manages user requests and responses.
 *  
 *  <br>
 *  
 *  @see AppGui
 */ 

public class AppLogic implements WFApp, SelectionListener, AvailabilityListener {
	/**
	 *  Value passed to setView
	 */
    public static final int GRAPHICAL_VIEW = 1;
	/**
	 *  Value passed to setView
	 */
    public static final int WORKITEM_VIEW  = 2;
   
    // Editing session possibilities
    /**
     * Edit state
     */
    private static final int EDITING_NOTHING     = 0;
    /**
     * Edit state
     */
    private static final int EDITING_TEMPLATE    = 1;
    /**
     * Edit state
     */
    private static final int EDITING_NEWTEMPLATE = 2;
    /**
     * Edit state
     */
    private static final int EDITING_OLDTEMPLATE = 3;
    /**
     * Edit state
     */
    private static final int EDITING_PROCESS     = 4;
    /**
     * Edit state
     */
    private static final int EDITING             = 5;
    /**
     * Organizer view list
     */
    private static final int TEMPLATE_LIST = 1;
    /**
     * Organizer view list
     */
    private static final int PROCESS_LIST  = 2;
    /**
     * Organizer view list
     */
    private static final int WORKITEM_LIST = 3;
    /**
     * Pending display
     */
    private static final int PENDING_PROCESSDISPLAY = 1;
    /**
     * Pending display
     */
    private static final int PENDING_TEMPLATEDISPLAY = 2;
    /**
     * Pending display
     */
    private static final int PENDING_TEMPLATEEDIT = 3;
    /**
     * Names the deferred display that setGraphicalViewer runs once a graphical view applet becomes
     * available. It is set just before setView, so the work happens either at once or when the
     * page has loaded. Its default of 0 matches none of the PENDING values, so nothing runs until
     * it is first set.
     */
    private int     _pending;
    /**
	 * Logged in flag
	 */
	private boolean		_loggedIn         = false;
	/**
	 * Holds EDITING_NOTHING, EDITING_NEWTEMPLATE, EDITING_OLDTEMPLATE or EDITING_PROCESS.
	 * EDITING_TEMPLATE and EDITING are never stored by this class; they are only asked for as
	 * groups through isEditState.
	 */
	private int 	_editState;
	/**
	 * Used to determine which view to display in the target 
	 * area: AppLogic.GRAPHICAL_VIEW or AppLogic.WORKITEM_VIEW
	 */
	private int 	_targetView;
    /**
     * Organizer view (1=TemplateList, 2=ProcessList, 3=WorkItemList)
     */
	private int		_organizerView;
	/**
	 * While true, organizer selection events keep the flags current but do not display the
	 * selected object. It is set around selections this class makes itself and for the whole of a
	 * new-template edit. Save or cancel clears it again.
	 */
	private boolean _ignoreOrgSelection;
	/**
	 * True when the organizer's last selection was non-empty. Most list commands in setCommands
	 * require it.
	 */
	private boolean	_orgHasSelection;
	/**
	 * True when the first item selected in the graphical or thumbnail view is a Node. It is
	 * cleared whenever a plan is shown.
	 */
	private boolean 		_gpuiHasSelection;
    
	/**
	 * The Java applet
	 */
    private JApplet			_applet;
    /**
	 * The Java frame
	 */
    private Frame			_parentFrame;	
    private DMS 			_dms;
	/**
	 * Process definition
	 */
    private Plan 			_plan;    
    private Node 			_selectedNode;
    private WorkItem 		_workitem;
    private AppGui			_ui;
    private DocRepository 	_docRepos;
    private ProcessInstance	_process;
    private WorkItemChoiceBar 	_docViewResp;
    private TWFRoleManager 	_twfRoleManager;    
    /**
	 * Graphical view of the process
	 */
    private GraphicalView		_gpui;
    /**
	 * Session object
	 */
    private WFSession		_session;
	/**
	 * Organizer object
	 */
    private Organizer		_organizer;
	/**
	 * Thumbnail object
	 */
    private ThumbnailView	_thumbnail;
    private DirectoryServices 	_directoryServices; 
    /**
	 * User logged in
	 */
    private String _user;
    /**
     * Component manager for Java applets
     */
    private ComponentManager _compMgr = new ComponentManager();
    
    /**
     * True only while clearView calls setView. Other classes read it through getNoProgDlg.
     */
    private boolean		_bNoProgDlg = false;
    
    /**
     * Recomputed from the work item state by setCommands. Both flags keep their last values when
     * there is no work item.
     */
    boolean isAcceptRequired = false;
    
    boolean isDeclineRequired = false;
    
   /*
    * Server properties
    */
    public boolean _bTWFServerAcceptRequired = false;
    /**
     * Not assigned anywhere in this class. When true, the choice bar is asked to save time before
     * logout and before selection changes.
     */
    public boolean _isUsingCapeVision = false;
    /**
     * Read from the server at login. It starts as "regular" because setCommands, which runs from
     * the constructor, compares against it.
     */
    public String _strTWFServerReassignMode = "regular";
    
    /**
     * True only while createProcess or goToProcess put the new instance into the organizer.
     * selectionChanged then shows _process instead of the selected entry.
     */
    private boolean processStarted = false;
    /**
     * Decides which of commands 620 and 610 is enabled for a work item selection.
     * setGraphicalViewer sets it, and showing the work item view clears it.
     */
    private boolean showDetailView_button = false;
    
	/**
	 * Static, so the last folder used by any import or export is shared by all instances. Until an
	 * import or export succeeds, the choosers start in the user's home directory.
	 */
	private static String last_browsed_directory = "";
    /**
     * Kept in fields so FcPropertyChangeListner can put the suggested name back into the chooser
     * that is open.
     */
    private JFileChooser fc;
    private String fileName = "";
	
    
    /***
	 *  AppLogic constructor.  Initializes some variables, and calls
	 *  setCommands
	 *
	 *  @param gui a pointer to the AppGui object that provides the command set.
	 */
    public AppLogic(AppGui gui) 
    {
		// setCommands runs here before any applet, session or organizer exists, so it has to cope
		// with every field at its default. The component manager is handed to WindowUtil before
		// any dialog goes through displayModal.
		Log.println(2, "AppLogic.<constructor>");
        _ui = gui;
		setCommands();
		WindowUtil.setComponentManager(_compMgr);
		_compMgr.setComponent("Toolbar", _ui);
		
		// Static registrations. shutDown removes them, so an instance that is never shut down
		// stays registered.
		GVApplet.addListener(this);
		WorkItemApplet.addListener(this);
        WorkItemChoiceBar.addListener(this);
	}

	/***
	 *  Accessor for the WFSession object.
	 *  @return the current WFSession object, or null if none exists.
	 */

	public WFSession getWFSession()
	{
	    Log.println(2, "AppLogic.getWFSession");
		return _session;
	}
    
	/**
	 *  Accessor for the role manager.
     *@return the user role manager 
	 */
    public TWFRoleManager getRoleManager()
    {
        Log.println(2, "AppLogic.getRoleManager");
        return _twfRoleManager;
    }
    
    /***
	 *  Accessor for the DocRepository object.
	 *
	 *  @return the current DocRepository object, or null if none exists.
	 */
    public DocRepository getDocRepository()
    {
        Log.println(2, "AppLogic.getDocRepository");
        return _docRepos;
    }
    
	/***
	 *  Accessor for the DirectoryServices object.
	 *
	 *  @return the current DirectoryServices object, or null if none exists.
	 */
    public DirectoryServices getDirectoryServices()
    {
        Log.println(2, "AppLogic.getDirectoryServices");
        return _directoryServices;
    }

	/***
	 *  Accessor for the JApplet
	 *
	 *  @return the current JApplet
	 */
	public JApplet getApplet()
	{
		Log.println(2, "AppLogic.getApplet");
	    return _applet;
	}
    
    /**
     * displays a modal dialog
     */
    public void displayModal(JDialog dialog) 
	{
		Log.println(2, "AppLogic.displayModal");
	    _compMgr.displayModal(dialog);
    }

	/***
	 *  Prompts the user for password and logs-in to iFlow.  Calls 
	 *  GraphicalView's "open" method.
	 */
    public synchronized void logIn()
    {
		Log.println(2, "AppLogic.logIn");
		Object s = null;
		int type = 1;

        displayProgressDlg(_ui.msgCat.getMsg("progress.loadingClasses.text"));
		_applet.getParameter("AdminLogin");
	
        displayProgressDlg(_ui.msgCat.getMsg("progress.searchingForServer.text"));
        _applet.getParameter("NamingContext");	
        if (_session == null) {
            try {
                _session = WFObjectFactory.getWFSession();
                _session.initForApplication(null, clientProperties());
            } catch (Exception e) {
                Log.println(0, "AppLogic.logIn: " + e);
                closeProgressDlg();
                WindowUtil.errDlg(18827, e);
                return;
            }
        }

	 	closeProgressDlg();
		LogInDlg dlg = new LogInDlg(_parentFrame, true, _session, _ui.msgCat);
		WindowUtil.center(dlg);
		
	// false before the dialog opens: the server list could not be read, and LogInDlg has said so
	if(dlg.isSuccess()==false) {
		dlg.dispose();
		return;
	}
		displayModal(dlg);
        dlg.dispose();
        // Only a successful dialog counts as logged in; otherwise the rest of the login is
        // skipped.
        _loggedIn = dlg.isSuccess();
		  	
        if (!_loggedIn) {                 // abort if login failed
            return;
        }
        
        // A missing or unreadable option shows an error, but login goes on. If the first read
        // fails, the reassign mode keeps its previous value.
        try
        {
            // Read Server properties
            _bTWFServerAcceptRequired = _session.getServerOption("TWFServerAcceptRequired").equalsIgnoreCase("true");
            _strTWFServerReassignMode = _session.getServerOption("TWFServerReassignMode");
        }
        catch(Exception e)
        {
            Log.println(0, "AppLogic.logIn: " + e);
            WindowUtil.errDlg(11005, e);
        }
        
        _user = dlg.getUser();
        
		if (_organizer instanceof  WFManagerUser) {
			((WFManagerUser)_organizer).setWFManager(_session);
		}

        try 
        {
            _organizer.open();
        } catch(Exception e) 
		{
           Log.println(0, "AppLogic.logIn: " + e);
		   WindowUtil.errDlg(19003, e);
        }
		
        if (_gpui == null) {
			GraphicalView applet =
				(GraphicalView) AppletList.getApplet("GPUI");
			if (applet != null) {
				setGraphicalViewer(applet);
			}
        }
		
        // Each service lookup fails on its own: an error is shown and login continues with that
        // field unchanged. The doc repository is built from whatever _dms then holds and from the
        // user's home directory.
        try
        {
            _dms = WFObjectFactory.getDMS(_session, _user, dlg.getPassword());
		}
        catch (Exception e)
        {
            Log.println(0, "AppLogic.logIn: " + e);
            WindowUtil.errDlg(18818, e);
        }
		try
		{
		    String homeDir = System.getProperties().getProperty("user.home");
            _docRepos = WFObjectFactory.getDocRepository(_dms, homeDir);
            
		}
        catch (Exception e)
        {
            Log.println(0, "AppLogic.logIn: " + e);
            WindowUtil.errDlg(18818, e);
        }
        
        // A graphical view must exist by now. The lookup above only finds one when its applet is
        // already listed.
        _gpui.open(this);
		
		try 
        {
           _directoryServices = WFObjectFactory.getDirectoryServices(_session, _user, dlg.getPassword());
        } catch(Exception e)
        {
            Log.println(0, "AppLogic.logIn: " + e);
            WindowUtil.errDlg(18823, e);
        }
		
	   // set the Roles support	

	   _twfRoleManager =  new TWFRoleManager(_directoryServices);

		// update the commands
        setCommands();
    }

	/** The client settings (bundle iFlowClient) the session connects with. */
	static Properties clientProperties() {
		Properties props = new Properties();
		ResourceBundle bundle = ResourceBundle.getBundle(WFObjectFactory.CLIENT_PROPERTIES_FILES);
		for (Enumeration e = bundle.getKeys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			props.setProperty(key, bundle.getString(key));
		}
		return props;
	}

	/***
	 *  Terminates the application.  Closes the organizer and the session.
	 */

	public void shutDown()
	{
		Log.println(2, "AppLogic.shutDown");
		
		// Any open edit is cancelled through the graphical view first. Failures during shutdown
		// are only logged.
		if (isEditState(EDITING)) {
			try 
			{
				_gpui.cancelEdit();
			} 
			catch(Exception e) 
			{
				Log.println(0, "AppLogic.shutDown: " + e);
			}
		}
		if (_loggedIn)
		{
			// Cleared before anything is closed, so a failure below cannot leave the flag set.
			_loggedIn = false;

			if (_organizer != null)
			{
				try
				{
					_organizer.close();
				}
				catch(Exception e)
				{
					Log.println(0, "AppLogic.shutDown: " + e);
				}
			}
			
			try 
			{
				_session.logOut();
			} catch(Exception e)
			{
			   Log.println(0, "AppLogic.shutDown: " + e);
			}
		}

		// Removed even when the user never logged in, matching the registrations in the
		// constructor.
		GVApplet.removeListener(this);
		WorkItemApplet.removeListener(this);
		WorkItemChoiceBar.removeListener(this);
	}

	/***
	 *  Logs-out and closes the organizer.
	 */
	public synchronized void logOut()
	{
		Log.println(2, "AppLogic.logOut");

		if (!_loggedIn) { return; }
		try
		{
			// If the edit cannot be ended, logout stops with the session still open.
			if(!promptToEndEdit()) return;

			if (_organizer != null) {
				_organizer.close();
			}
			_orgHasSelection = false;
			
            if(_isUsingCapeVision && _docViewResp != null)
                _docViewResp.promptToSaveTime();
            
			// The view is cleared while still logged in, and the session is closed last.
			clearView();
			_loggedIn = false;
			_session.logOut();
		} 
		catch (Exception e)
		{
			Log.println(0, "AppLogic.logOut: " + e);
			WindowUtil.errDlg(18820, e);
		}
        // These run even when logout failed part way.
        _docRepos = null;
        _selectedNode = null;
		setCommands();
	}
	
	/***
	 *  Closes the progress dialog
	 *
	 */
	protected void closeProgressDlg()
	{
		Log.println(2, "AppLogic.closeProgressDlg");
		ProgressDlg.closeProgressDlg();
	}

	/***
	 *  Displays a message advising the user to wait.
	 *
	 *  @param msg the message to display
	 */

	protected synchronized void displayProgressDlg(String msg)
	{
		Log.println(2, "AppLogic.displayProgressDlg");
		ProgressDlg.displayProgressDlg(_parentFrame, msg, _applet);
	}
	
	/***
	 *  Updates the graphical views.  Ensures _gpui and
	 *  _thumbnail are not null before proceeding.
	 */
	private synchronized void updateGraphicalViews()
	{
		Log.println(2, "AppLogic.updateGraphicalViews");
		
		// Viewers are looked up lazily, because their applets may register after this object does.
		if (_gpui == null) {
			GraphicalView applet =
				(GraphicalView) AppletList.getApplet("GPUI");
			if (applet != null) {
				setGraphicalViewer(applet);
			}
		}

		if (_thumbnail == null) {
			ThumbnailView applet =
				(ThumbnailView) AppletList.getApplet("Thumbnail");
			if (applet != null) {
				setThumbnail(applet);
			}
		}

		try 
		{
			// Both views get the same plan, and any selection in the old plan is dropped. The cast
			// requires the viewer to be a GVApplet.
			_gpui.setPlan(_plan);
            ((GVApplet)_gpui).updateView();
			_thumbnail.setPlan(_plan);
            _gpuiHasSelection = false;
		} 
		catch (Exception e)
		{
			Log.println(0, "AppLogic.updateGraphicalViews: " + e);
			WindowUtil.errDlg(19004, e);
		}
	}

	/***
	 *  Expects a Plan object. Calls updateGraphicalViews to 
	 *  display it.
	 *
	 *  @param plan the Plan object to display  
	 */

	private synchronized void setPlan(Plan plan) 
	{
		Log.println(2, "AppLogic.setPlan");
		_plan = plan;
		updateGraphicalViews();
	}

	/***
	 *  Asks WFObjectFactory for a new Plan object.
	 *
	 *  @return the new Plan object
	 */
	private Plan newPlan()
	{
		Log.println(2, "AppLogic.newPlan");
		Plan plan = WFObjectFactory.getPlan();
		// On failure the error is shown and null is returned. Callers store that null unchanged.
		if (plan == null) 
		{
			Log.println(0, "AppLogic.newPlan: Plan not found");
			ModelException exc = new ModelException(19608);
			exc.setParam(0, "ibpm19608.param.1");
			WindowUtil.errDlg(exc);
		}
		return plan;
	}

	/***
	 *  Determines which view to use, and shows the matching page
	 *  in the "view" frame.
	 *
	 *  @param view indicates which view to use, by type. Values can be
	 *  AppLogic.GRAPHICAL_VIEW or AppLogic.WORKITEM_VIEW
	 *  @return false if the graphical view is already shown, true otherwise
	 */
	protected synchronized boolean setView(int view)
	{
		Log.println(2, "AppLogic.setView");
		// Returns false only when the graphical view is already the target, and callers then do
		// their display at once. A true result means a new page is loading into the "view" frame.
		// The applet on that page calls objectAvailable, which goes through setGraphicalViewer and
		// runs whatever _pending names. So callers must set _pending before calling this.
		if ((view == GRAPHICAL_VIEW) && (_targetView == GRAPHICAL_VIEW)) { return false; }

		setWaitCursor();
		String what;

		if (view == WORKITEM_VIEW)
 		{
 			what = "docview.html";
            showDetailView_button = false;
		}
		else
 		{
 			what = "planview.html";
		}

		URL url = null;
		try 
		{
			url = new URL(_applet.getCodeBase(), what);
		} catch(MalformedURLException e)
		{
		   Log.println(0, "AppLogic.setView: " + e);
		   WindowUtil.errDlg(18408, e);
		}
				
		_applet.getAppletContext().showDocument(url, "view");
		_targetView = view;
				
		return true;
	}
	
	/**
	 * Check in a waiting document for this DMS
	 */
	public void checkInDoc()
	{
		Log.println(2, "AppLogic.checkInDoc");
		CheckInDlg dlg = new CheckInDlg(_parentFrame, _docRepos);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();
	}

	public void checkOutDoc()
	{
		Log.println(2, "AppLogic.checkOutDoc");
	}
	
    /** 
     * Set the commands depending on the states
     */
    void setCommands() {
		Log.println(2, "AppLogic.setCommands");
        // Log in
        _ui.setCommandEnabled(110, !_loggedIn);
		
		// Log out
        _ui.setCommandEnabled(120, _loggedIn);

        _ui.setCommandEnabled(140, _loggedIn);

        _ui.setCommandEnabled(130,
            (_organizerView != WORKITEM_LIST) && _orgHasSelection && (_targetView == GRAPHICAL_VIEW));

        // Editing commands need a logged-in session, no edit in progress, the graphical view as
        // target and a list selection.
        boolean canEdit = _loggedIn && !isEditState(EDITING) && _targetView==GRAPHICAL_VIEW && _orgHasSelection;
        _ui.setCommandEnabled(150, canEdit);
        _ui.setCommandEnabled(160, canEdit);
        _ui.setCommandEnabled(170, canEdit);
        
        _ui.setCommandEnabled(620, _organizerView == WORKITEM_LIST && _orgHasSelection && !showDetailView_button);
        _ui.setCommandEnabled(610, _organizerView == WORKITEM_LIST && _orgHasSelection && showDetailView_button);

        _ui.setCommandEnabled(310, _organizerView==TEMPLATE_LIST && _orgHasSelection);
        
        _ui.setCommandEnabled(320, (_organizerView == PROCESS_LIST && _orgHasSelection) && !isEditState(EDITING));
        
        _ui.setCommandEnabled(370, isEditState(EDITING_PROCESS));
        _ui.setCommandEnabled(330, isEditState(EDITING_PROCESS));
        _ui.setCommandEnabled(350, _organizerView != TEMPLATE_LIST && _orgHasSelection);
        _ui.setCommandEnabled(360, _organizerView != TEMPLATE_LIST && _orgHasSelection);
        _ui.setCommandEnabled(1010, _loggedIn && !isEditState(EDITING));
        
        // type and state of the selected node, -1 when not available
        int nodeType = -1;
        int nodeState = -1;
        if (_selectedNode != null) {
            nodeType = _selectedNode.getType();
        }
        // Only a NodeInstance has a state. A plain Node keeps state -1, which fails every state
        // test below.
        if (_selectedNode instanceof NodeInstance) {
            nodeState = ((NodeInstance)_selectedNode).getState();
        }
		
        // && binds tighter than ||, so this reads as (work item list with a selection) or
        // (graphical selection whose node type is not 1). Type -1, meaning no node, passes the
        // second test.
        _ui.setCommandEnabled(410, _organizerView == WORKITEM_LIST && _orgHasSelection || _gpuiHasSelection && nodeType != Node.TYPE_EXIT);
        _ui.setCommandEnabled(420, isEditState(EDITING_PROCESS) && _gpuiHasSelection && nodeType != Node.TYPE_AND 
                && nodeState != NodeInstance.STATE_RUNNING && nodeState != NodeInstance.STATE_WAITING_ON_SUB_PROCESS);

        // Allowed for node types 8, 4, 2, 10 or 7 in node state 3, and also for type 7 in state 4.
        // Without a selection both values stay -1, so nothing passes.
        boolean createSubprocessAllowed = ((nodeType == Node.TYPE_DELAY || nodeType == Node.TYPE_AND || nodeType == Node.TYPE_ACTIVITY || nodeType == Node.TYPE_VOTING_ACTIVITY || nodeType == Node.TYPE_SUB_PROCESS)
                && nodeState == NodeInstance.STATE_RUNNING) || (nodeType == Node.TYPE_SUB_PROCESS && nodeState == NodeInstance.STATE_WAITING_ON_SUB_PROCESS);
        
        _ui.setCommandEnabled(430,  isEditState(EDITING_PROCESS) && _gpuiHasSelection && createSubprocessAllowed);
        
        boolean userIsThisWorkItem = false;
        
        // Any reassign mode other than "none", in any letter case, allows command 460. The mode
        // must not be null at this point.
        boolean canReassign = !_strTWFServerReassignMode.equalsIgnoreCase("none");
        
		// Picks which of accept and decline apply from the work item state: 8 gives decline only,
		// 6 gives accept only, and any other state gives both. With no work item the flags keep
		// their previous values.
		try 
        {
		   if(_workitem != null) {
			   if (_workitem.getState() == WorkItem.STATE_ACCEPTED){
				   isAcceptRequired = false;
				   isDeclineRequired = true;
			   }
			   else
			   {if(_workitem.getState() == WorkItem.STATE_DECLINED){
				   isAcceptRequired = true;
				   isDeclineRequired = false;
			   }
			   else
			   {
				   isAcceptRequired = true;
				   isDeclineRequired = true;
			   }}
		   }
        } catch(Exception e) {
            Log.println(0, "AppLogic.checkOutDoc: " + e);
            WindowUtil.errDlg(10455, e);
        }
        
        if (_workitem != null) {
            // Compares the assignee with the logged-in user, ignoring case. Commands 440 to 470
            // all require this match.
            userIsThisWorkItem = _workitem.getAssignee().equalsIgnoreCase(_user);
        }
		// The choice bar receives the same flags and server options that gate the menu commands
		// below.
		WorkItemChoiceBar.setAcceptDecline(isAcceptRequired, isDeclineRequired, _strTWFServerReassignMode, _bTWFServerAcceptRequired, _isUsingCapeVision, userIsThisWorkItem);
		
        _ui.setCommandEnabled(440, _organizerView == WORKITEM_LIST && _orgHasSelection && userIsThisWorkItem && isAcceptRequired);
        _ui.setCommandEnabled(450, _organizerView == WORKITEM_LIST && _orgHasSelection && userIsThisWorkItem && isDeclineRequired);
        _ui.setCommandEnabled(460, _organizerView == WORKITEM_LIST && _orgHasSelection && userIsThisWorkItem && canReassign);                 
        _ui.setCommandEnabled(470, _organizerView == WORKITEM_LIST && _orgHasSelection && userIsThisWorkItem);                 
        _ui.setCommandEnabled(510, _loggedIn);
        _ui.setCommandEnabled(520, false);
        
        _ui.setCommandEnabled(530, _organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(540, isEditState(EDITING_TEMPLATE));
        _ui.setCommandEnabled(550, _loggedIn && isEditState(EDITING_TEMPLATE));
        _ui.setCommandEnabled(560, _organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(570, _organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        // Same precedence: a selection in any list except the work item list, or a new template
        // being edited once a role manager exists.
        _ui.setCommandEnabled(580, _organizerView != WORKITEM_LIST && _orgHasSelection || (isEditState(EDITING_NEWTEMPLATE) && _twfRoleManager != null));
        
        _ui.setCommandEnabled(700, _organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));

        _ui.setCommandEnabled(590, _loggedIn);
        
        _ui.setCommandEnabled(920, _organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
        _ui.setCommandEnabled(910, _loggedIn);
        _ui.setCommandEnabled(1020, _loggedIn);
        _ui.setCommandEnabled(1030, _organizerView == TEMPLATE_LIST && _orgHasSelection && !isEditState(EDITING));
       
        // These overrides must stay after the lines that first set 530 and 570, because they can
        // only turn those commands off. Plan state 0 leaves both alone, state 2 disables only 530,
        // and any other nonzero state disables both.
        if (_plan != null) {
            if (_plan.getState() != Plan.STATE_DRAFT) {
                _ui.setCommandEnabled(530, false);
                
                if (_plan.getState() != Plan.STATE_PRIVATE) {
                    _ui.setCommandEnabled(570, false);
                }
            }
            
            if (_plan.getState() == Plan.STATE_PUBLISHED) {
                _ui.setCommandEnabled(570, false);
            }
            
        }

        _ui.setCommandEnabled(810, _loggedIn && _docRepos != null);
        _ui.setCommandEnabled(820, _docRepos != null);
        _ui.setCommandEnabled(830, true);
        _ui.setCommandEnabled(710, true);
        _ui.setCommandEnabled(720, true);
    }
	
    /**
     * @see WFApp
     */
    public void displayForm()
    {
        Log.println(2, "AppLogic.displayForm");
        
    }

	/**
	 *  Cancels the editing session.  If a new template was being
	 *  edited, a fresh Plan is displayed.  Clears the selected node,
	 *  resets the edit state and updates the commands.
	 */
	public synchronized void cancelTemplateEdit()
	{
		Log.println(2, "AppLogic.cancelTemplateEdit");

		if (_gpui == null) {
			GraphicalView applet = (GraphicalView) AppletList.getApplet("GPUI");
			if (applet != null) {
				setGraphicalViewer(applet);
			}
		}

		// set the workflow session
		try 
		{
		    _gpui.setWFSession(getWFSession());
		    _gpui.cancelEdit();
		} catch(Exception e) 
		{
		   Log.println(0, "AppLogic.cancelTemplateEdit: " + e);
		   WindowUtil.errDlg(18093, e);
		}
		
		if (isEditState(EDITING_NEWTEMPLATE))            //  make a fresh one for unsaved editing.
		{
		    setPlan(newPlan());
		} 
	
		_selectedNode = null;
		_ignoreOrgSelection = false;
		setEditState(EDITING_NOTHING);
		setCommands();
	}

	/***
	 *  Checks the state, and starts editing appropriately.
	 */
	public synchronized void editTemplate()
	{
		Log.println(2, "AppLogic.editTemplate");

		Identity();	
		if (_gpui == null) {
			GraphicalView applet = (GraphicalView) AppletList.getApplet("GPUI");
			if (applet != null) {
				setGraphicalViewer(applet);
			}
		}

		try
		{
		    _gpui.setWFSession(getWFSession());
			_gpui.startEdit();
		} catch (Exception e) 
		{
	 	   Log.println(0, "AppLogic.editTemplate: " + e);
		   ModelException ex = new ModelException(18069, e);
			ex.setParam(0, _plan.getName());
		   WindowUtil.errDlg(ex);
		   return;
		}
		setEditState(EDITING_OLDTEMPLATE);
		setCommands();
	}
	
	/***
	 *  Saves the template being edited.  A new template is handed
	 *  to saveNewTemplate; otherwise the Plan is validated, committed
	 *  (or the edit cancelled if nothing changed) and selected in
	 *  the organizer.
	 */
	
	public synchronized void saveTemplate() 
	{
		Log.println(2, "AppLogic.saveTemplate");

		if (!isEditState(EDITING_NEWTEMPLATE))
		{
			setWaitCursor();
  
		    try
		    {
                String errors = _plan.validateProcessDef();
                if (errors.length() > 0) {
                    int answer = WindowUtil.showMsgDlg(_parentFrame, errors+"\n"+
                        ErrorMessage.getInstance().getString(19016),
                        ErrorMessage.getInstance().getString(19104),
                        2,
                        4);
                    if(answer == 3) {
                        setNormalCursor();
                        return;   
                    }
                }

				_gpui.setWFSession(getWFSession());
				
				if(!_plan.isPlanChanged()) {
				    _gpui.cancelEdit();
				}
				else {
					_gpui.commitEdit();
				}
		    } catch(Exception e)
		    {
		       Log.println(0, "AppLogic.saveTemplate: " + e);
			   WindowUtil.errDlg(18094, e);
			   setNormalCursor();
			   return;
           }
           setNormalCursor();
           selectNewTemplate();
		   setCommands();
		   return;   
		}
		
		saveNewTemplate();
	}
    
    /**
     * Save the current process definition as XPDL. 
     */
    public void saveTemplateToXPDL()
    {
        Log.println(2, "AppLogic.saveTemplateAsXPDL");
        try
        {   
            String processVer = "0";
            String userSelectedFileName ="";
                
            String version = _plan.getVersion();
            String subString = _plan.getName();
               
            // Drops the last two characters of the version. For example, version "1.0" gives "1",
            // so plan "Order" is saved as "OrderV1.xpdl". A null version, or one of two characters
            // or fewer, gives "0".
            if (version != null && version.length() > 2)
	               processVer = version.substring(0, version.length() - 2);
            
            String dir =""; 
        
            if( (last_browsed_directory == null) || (last_browsed_directory.length() == 0) ) {
                Properties pro = System.getProperties();
                dir = pro.getProperty("user.home");
            }
            else{
                dir = last_browsed_directory;
            }
               
	    		fileName = subString + "V" + processVer+ ".xpdl";
	    		fileName = Util.validateFileName(fileName);

	    		fc = new JFileChooser(new File(dir));
	    		// Directories stay selectable so the user can move through them. A directory
	    		// chosen as the result is refused below.
	    		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	    		MyFilter filter = new MyFilter(".xpdl",
	    				_ui.msgCat.getMsg("filter.xpdlFiles.text")); 
	    		fc.setFileFilter(filter);
	    		fc.addPropertyChangeListener(new FcPropertyChangeListner());
	    		File TempfileName = new File(fileName);
	    		fc.setSelectedFile(TempfileName);
	    		int result = fc.showSaveDialog(_parentFrame);
	    		
	    		if(result == JFileChooser.APPROVE_OPTION )
	    		{
	    	  		File sf = fc.getSelectedFile();

	    			if(sf.isDirectory() == true)
	    			{
	   				Log.println(0, "selected item is not a file - " 
	   						+ sf.getAbsolutePath());
	    				ModelException e = new ModelException(19619);
	    			    e.setParam(0, sf.getAbsolutePath());
	    			    WindowUtil.errDlg(19615,e);
		    			
	    			    return;
	    		
	   			}
	   			
	    			// Lower-cased so the extension test ignores case. .xml is accepted as well,
	    			// matching MyFilter.
	    			String selectedFile = sf.getAbsolutePath().toLowerCase();
	   			//checks if the selected file name ends with .xpdl or .xml
	    			if (! (selectedFile.endsWith(".xpdl") 
	    					|| selectedFile.endsWith(".xml")))
	    			{ 
	   				Log.println(0, 
	   				"selected file should have a extn .xpdl or .xml.");
	    				ModelException e = new ModelException(19618);
	    		        e.setParam(0, selectedFile);
			        e.setParam(1, "ibpm19618.param.1");
			        WindowUtil.errDlg(19615,e);
				    		
			        return;
	    			
	   			}

                FileOutputStream fileOutputStream = null;
	    			// An existing file is overwritten only after confirmation; answer 3 stops the
	    			// export.
	    			if(sf.exists())
	    			{	
	    				ModelException ex1 = new ModelException(18400);
	    				int confirmation = WindowUtil.showMsgDlg(_parentFrame, ex1,
		    				ErrorMessage.getInstance().getString(14611),
		    				4,
		    				4 );
	    				
	    				if(confirmation == 3)
	    				{
	    					Log.println(0, "selected file already exists.");
	    				    return;
	    				}
	    			}
	    			fileOutputStream = new FileOutputStream(sf);
	    			try {
	    			Properties props = new Properties();
	    			_plan.convertToXPDL(fileOutputStream, props);
	    			} finally {
	    			fileOutputStream.close();
	    			}

	    			WindowUtil.infoDlg(_ui.msgCat.getMsg("dialog.convertProcDefToXPDL.title"),
	    					19616, 
	    					sf.getAbsolutePath());
	    			
	    			// The folder is remembered only after a successful export.
	    			last_browsed_directory = sf.getParent();

	    		}
            }
        catch(Exception e)
        {
	          	Log.println(0, "AppLogic.saveTemplateToXPDL: " + e);
	          	
	          	WindowUtil.errDlg(19615,e);
        }
    }
    /**
     * Save the current process definition as BPEL. 
     */
    public void saveTemplateToBPEL()
    {
        Log.println(2, "AppLogic.saveTemplateAsBPEL");
        try
        {   
            String processVer = "0";
        	String subString = "";
        	String version = _plan.getVersion();
        	subString = _plan.getName();

        	// Same rule as the XPDL export: version "2.0" with plan "Order" gives "OrderV2.bpel".
        	if (version != null && version.length() > 2)
	               processVer = version.substring(0, version.length() - 2);
            
	       String dir =""; 
        
            if( (last_browsed_directory == null) || (last_browsed_directory.length() == 0) ) {
               Properties pro = System.getProperties();
               dir = pro.getProperty("user.home");
            }
            else{
               dir = last_browsed_directory;
            }
               
	    		fileName = subString + "V" + processVer+ ".bpel";
	    		fileName = Util.validateFileName(fileName);

	    		fc = new JFileChooser(new File(dir));
	    		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	    		MyFilter filter = new MyFilter(".bpel",
	    				_ui.msgCat.getMsg("filter.bpelFiles.text")); 
	    		fc.setFileFilter(filter);
	    		fc.addPropertyChangeListener(new FcPropertyChangeListner());
	    		File TempfileName = new File(fileName);
	    		fc.setSelectedFile(TempfileName);
	    		int result = fc.showSaveDialog(_parentFrame);
	    		
	    		if(result == JFileChooser.APPROVE_OPTION )
	    		{
	    			File sf = fc.getSelectedFile();

	    			if(sf.isDirectory() == true)
	    			{
	   				Log.println(0, "selected item is not a file - " 
	   						+ sf.getAbsolutePath());
	    				ModelException e = new ModelException(19619);
	    			    e.setParam(0, sf.getAbsolutePath());
	    			    WindowUtil.errDlg(19621,e);
		    			
	    			    return;
	    		
	   			}
	   		
	    			String selectedFile = sf.getAbsolutePath().toLowerCase();
	   			//checks if the selected file name ends with .bpel or .xml
	    			if (! (selectedFile.endsWith(".bpel") 
	    					|| selectedFile.endsWith(".xml")))
	    			{ 
	   				Log.println(0, 
	   				"selected file should have a extn .bpel or .xml.");
	    				ModelException e = new ModelException(19618);
	    		        e.setParam(0, selectedFile);
	    		        e.setParam(1, "ibpm19618.param.2");
	    		        WindowUtil.errDlg(19621,e);
				    		
	    		        return;
	    			
	   			}

                FileOutputStream fileOutputStream = null;
	    			if(sf.exists())
	    			{	
	    				ModelException ex1 = new ModelException(18400);
	    				int confirmation = WindowUtil.showMsgDlg(_parentFrame, ex1,
		    				ErrorMessage.getInstance().getString(14611),
		    				4,
		    				4 );
	    				
	    				if(confirmation == 3)
	    				{
	    					Log.println(0, "selected file already exists.");
	    				    return;
	    				}
	    			}
	    			fileOutputStream = new FileOutputStream(sf);
	    			try {
	    			_plan.convertToBPEL(fileOutputStream);
	    			} finally {
	    			fileOutputStream.close();
	    			}

	    			WindowUtil.infoDlg(_ui.msgCat.getMsg("dialog.convertProcDefToBPEL.title"),
	    					19622, 
	    					sf.getAbsolutePath());
	    			
	    			last_browsed_directory = sf.getParent();

	    		}
            }
        catch(Exception e)
        {
	          	Log.println(0, "AppLogic.saveTemplateToBPEL: " + e);
	          	
	          	WindowUtil.errDlg(19621,e);
        }
    }
    
    /**
     * create process definition from BPEL. 
     */
    public void createTemplateFromBPEL()
    {
        Log.println(2, "AppLogic.createTemplateFromBPEL");
		// Import is blocked while an edit cannot be ended.
		if(!promptToEndEdit()) return;
        try
        {       
        	Properties pro = System.getProperties();

        	String dir = ""; 
        
        	if( (last_browsed_directory == null) || (last_browsed_directory.length() == 0) ) {
        		dir = pro.getProperty("user.home");
        	}
        	else{
        		dir = last_browsed_directory;
        	}

        	fc = new JFileChooser(new File(dir));
            
        	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            
        	MyFilter filter = new MyFilter(".bpel",
            		_ui.msgCat.getMsg("BPEL Files")); 
        	fc.setFileFilter(filter);
        	fc.addPropertyChangeListener(new FcPropertyChangeListner());
        	int result = fc.showOpenDialog(_parentFrame);
            
        	FileInputStream fileInputStream = null;
        	File sf = null;
            
        	//Pressed cancel button on clicking import. 
        	if(result != JFileChooser.APPROVE_OPTION )
        		return;

        	sf = fc.getSelectedFile();

        	if( !sf.exists() )
        	{
        		ModelException exc = 
        			new ModelException(14604);
        		exc.setParam(0, sf.getAbsolutePath());
        		Log.println(0, exc);
        		WindowUtil.errDlg(19621, exc);
        		return;
        	}

        	// The filter only limits what the chooser lists, so the extension is checked again
        	// here.
        	String selectedFile = sf.getAbsolutePath().toLowerCase();
        	//checks if the selected file name ends with .bpel or .xml
        	if (! (selectedFile.endsWith(".bpel") 
        			|| selectedFile.endsWith(".xml")))
        	{
        		ModelException e = new ModelException(19618);
        		e.setParam(0, selectedFile);
        		Log.println(0, e);
        		WindowUtil.errDlg(19621, e);
        		return;
        	}

        	// A fresh plan replaces _plan and gets the session and an open edit before the BPEL is
        	// read into it. createProcessDef then yields the stored definition, which becomes
        	// _plan.
        	_plan = WFObjectFactory.getPlan();
            
        	// set the workflow session
        	_plan.setWFSession(_session);
            
        	_plan.startEdit();
            
        	fileInputStream = new FileInputStream(sf);
        	try {
        	_plan.convertFromBPEL(fileInputStream);
        	_plan = _plan.createProcessDef();
            
        	} finally {
        	fileInputStream.close();
        	}

        	WindowUtil.infoDlg(
        			_ui.msgCat.getMsg("dialog.createProcDefFromBPEL.title"),
        			19623,
        			_plan.getName() + " V" + _plan.getVersion());

        	last_browsed_directory = sf.getParent();
        	selectNewTemplate();
        	setCommands();
        }
        catch(Exception e)
        {
          	Log.println(0, "AppLogic.createTemplateFromBPEL: " + e);
			WindowUtil.errDlg(19620,e);
        }
    }
    
    /**
     * create process definition from XPDL. 
     */
    public void createTemplateFromXPDL()
    {
        Log.println(2, "AppLogic.createTemplateFromXPDL");
        if(!promptToEndEdit()) return;
        try
        {       
           Properties pro = System.getProperties();
           String dir = ""; 
           
           if( (last_browsed_directory == null) || (last_browsed_directory.length() == 0) ) {
              dir = pro.getProperty("user.home");
           }
           else{
              dir = last_browsed_directory;
           }
           
           fc = new JFileChooser(new File(dir));
           
           fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
           
           MyFilter filter = new MyFilter(".xpdl",
        		   _ui.msgCat.getMsg("XPDL Files")); 
           fc.setFileFilter(filter);
           fc.addPropertyChangeListener(new FcPropertyChangeListner());
           
           int result = fc.showOpenDialog(_parentFrame);
           
           FileInputStream fileInputStream = null;
           File sf = null;
           
           //Pressed cancel button on clicking import. 
           if(result != JFileChooser.APPROVE_OPTION )
              return;

           sf = fc.getSelectedFile();

           if( !sf.exists() )
           {
				ModelException exc = new ModelException(14604);
				exc.setParam(0, sf.getAbsolutePath());
				Log.println(0, exc);
				WindowUtil.errDlg(19615, exc);
				return;
           }

           String selectedFile = sf.getAbsolutePath().toLowerCase();
           //checks if the selected file name ends with .xpdl or .xml
           if (!(selectedFile.endsWith(".xpdl")
        		   || selectedFile.endsWith(".xml")))
           {
        	   ModelException e =
				   new ModelException(19618);
        	   e.setParam(0, selectedFile);
        	   Log.println(0, e);
        	   WindowUtil.errDlg(19615, e);
        	   return;
           }
           
           // Same sequence as the BPEL import: fresh plan, session, open edit, then conversion and
           // createProcessDef.
           _plan = WFObjectFactory.getPlan();
          
           // set the workflow session
           _plan.setWFSession(_session);
          
           _plan.startEdit();
           
           fileInputStream = new FileInputStream(sf);

           try {
           _plan.convertFromXPDL(fileInputStream);
           
           _plan = _plan.createProcessDef();
          
           } finally {
           fileInputStream.close();
           }
           WindowUtil.infoDlg(
        		   _ui.msgCat.getMsg("dialog.createProcDefFromXPDL.title"),
        		   19617,
        		   _plan.getName() + " V" + _plan.getVersion());

           last_browsed_directory = sf.getParent();
           selectNewTemplate();
           setCommands();
        }
        catch(Exception e)
        {
          	Log.println(0, "AppLogic.createTemplateFromXPDL: " + e);
          	WindowUtil.errDlg(19614,e);
        }
    }
    
	/***
	 *  Prompts the user to supply new name and description for
	 *  a Plan object.
	 */
	public synchronized void copyTemplate()
	{
		Log.println(2, "AppLogic.copyTemplate");
		
		Identity();
		try
		{
			SaveAsDlg dlg = new SaveAsDlg(_parentFrame, true, _plan);
			WindowUtil.center(dlg);
			displayModal(dlg);
        	dlg.dispose();
			if (dlg.operationCanceled())
			{
				return; // return since it is canceled
			}

			// saveAs yields the new copy, which takes its description in a separate edit session.
			// From here on _plan holds the copy.
			_plan = _plan.saveAs(dlg.getPlanName());
			_plan.startEdit();
			_plan.setDesc(dlg.getPlanDesc());
			_plan.commitEdit();
			
		} catch(Exception e)
		{
		   Log.println(0, "AppLogic.copyTemplate: " + e);
		   WindowUtil.errDlg(10400, e);
		   return;
		}

		selectNewTemplate();
		setCommands();
	}

	/***
	 *  Deletes the current Plan through the session, and resets
	 *  _selectedNode to null.  Updates the commands.
	 */
	public synchronized void deleteTemplate() 
	{
		Log.println(2, "AppLogic.deleteTemplate");
		try 
		{
			// The id is read before the wait cursor, so a missing plan fails before the cursor
			// changes.
			long id = _plan.getId();
			setWaitCursor();
			_session.deletePlan(id);
			_selectedNode = null;
			setCommands();
		} catch (Exception e)
		{
			setNormalCursor();
			Log.println(0, "AppLogic.deleteTemplate: " + e);
			WindowUtil.errDlg(19010, e);
		}
		// The cursor is reset on both paths; after a failure this repeats the reset done in the
		// catch.
		setNormalCursor();
	}

	/**
	 *  Determines which view to use.  For the work item view it calls
	 *  setView, otherwise it displays the current process instance.
	 *
	 *  @param area indicates the view: GRAPHICAL_VIEW or WORKITEM_VIEW 
	 *
	 *  @see #setView
	 */

	public synchronized void setTargetArea(int area) 
	{
		Log.println(2, "AppLogic.setTargetArea");
		
		if(area == WORKITEM_VIEW)
		{
			setView(WORKITEM_VIEW);
			setCommands();
		} else
		{
			// The graphical view redisplays the current process and reselects the current node.
			displayProcessInstance(_process, _selectedNode);
		}
	}

	/***
	 *  Creates a ProcessInstance from the selected Plan in the
	 *  organizer, starts it, and selects it in the Organizer.
	 */
	public void createProcess()
	{
		Log.println(2, "AppLogic.createProcess");
		
		if(!promptToEndEdit()) return;
		
		Object[] obj = _organizer.getSelection();
		// A process starts only from a single selection in the template list; anything else does
		// nothing.
		if ((obj.length == 1) && (_organizerView == AppLogic.TEMPLATE_LIST))
		{
			Plan plan = null;

			try 
			{
				plan = (Plan) obj[0];
				ProcessInstance instance = plan.createProcessInstance();
				instance.start();
                // Set while the organizer switches to the process list, so the selection events
                // this causes show _process.
                processStarted = true;
				displayProcessInstance(instance);
				displayProcessInstance(instance);
				_organizer.displayList(Organizer.LIST_PROCESS);
                OrganizerApplet appl = (OrganizerApplet)AppletList.getApplet("Organizer");
                int flt = appl.getSelectedFilter(); 
                // With organizer filter 5, 2 or 21 the new instance is not selected in the list.
                // The flag and list view are set regardless.
                if(flt != 5 && flt != 2 &&
                        flt != 21)
				_organizer.setSelection(new Object[] {_process});
				_orgHasSelection = true;
				_organizerView = PROCESS_LIST;
				setCommands();
                processStarted = false;
			} catch(Exception e)
			{
			   Log.println(0, "AppLogic.createProcess: " + e);
			   WindowUtil.errDlg(10463, e);
			}
		}
	}
    
    /***
     *  go to the specified process id
     */
    public void goToProcess(long processId) {
        Log.println(2, "AppLogic.goToProcess");
        ProcessInstance p = null;
        try {
            p = WFObjectFactory.getProcessInstance(processId, _session);
            processStarted = true;
            displayProcessInstance(p);
            _organizer.displayList(Organizer.LIST_PROCESS);
            _organizer.setSelection(new Object[] {_process});
            _orgHasSelection = true;
            _organizerView = PROCESS_LIST;
            setCommands();
            processStarted = false;
	        ((OrganizerApplet)_organizer).setStatus(_ui.msgCat.getMsg("Go To Process")+" : "+p.getId());
            
        } catch(Exception e) {
           Log.println(0, "AppLogic.goToProcess: " + e);
           WindowUtil.errDlg(10114, e);
        }
    }

	/***
	 *  Adds a new entry to the Organizer.  This involves creating
	 *  the new process definition from the Plan (with the name and
	 *  description given by the user), selecting it in the Organizer,
	 *  and updating the commands.
	 */
	private synchronized void saveNewTemplate()
	{
		Log.println(2, "AppLogic.saveNewTemplate");
		// set the workflow session
		_plan.setWFSession(_session);
		SaveAsDlg dlg = new SaveAsDlg(_parentFrame, true, _plan);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();
		
		// Cancelling keeps the new-template edit open.
		if (dlg.operationCanceled())
		{
			return; // return since canceled
		}
		
		try 
		{
			setWaitCursor();
			// Name and description are applied before validation. They stay on the plan even when
			// the user stops at the validation prompt with answer 3.
			_plan.setName(dlg.getPlanName());
			_plan.setDesc(dlg.getPlanDesc());		
			String errors = _plan.validateProcessDef();
			if (errors.length() > 0) {
			    int answer = WindowUtil.showMsgDlg(_parentFrame, errors+"\n"+
                    ErrorMessage.getInstance().getString(19016),
                    ErrorMessage.getInstance().getString(19104),
                    2,
                    4);
                if(answer == 3) {
                    setNormalCursor();
                    return;   
                }
			}
			
			// createProcessDef yields the stored definition, which replaces the in-memory plan.
			_plan = _plan.createProcessDef();

			_selectedNode = null;
			setEditState(EDITING_NOTHING);
		} catch(Exception e)
		{
			setNormalCursor();
			Log.println(0, "AppLogic.saveNewTemplate: " + e);
			WindowUtil.errDlg(10400, e);
			return;
		}
		
		setNormalCursor();
		selectNewTemplate();
        ((GVApplet)_gpui).checkToolbar();
		setCommands();
        ((OrganizerApplet)AppletList.getApplet("Organizer")).updateTabPainting();
	}

	/***
	 *  Selects the new Plan within the Organizer, and updates
	 *  the commands.
	 */
	private synchronized void selectNewTemplate()
	{
		Log.println(2, "AppLogic.selectNewTemplate");

		setEditState(EDITING_NOTHING);
		// The selection set below fires selectionChanged. This flag stops that event from
		// displaying the plan again after updateGraphicalViews.
		_ignoreOrgSelection = true;
		updateGraphicalViews();
        
        if(_organizer.getSelection().length > 0)
            _orgHasSelection = true;
        
		_organizer.setSelection(new Object[] {_plan});
		_orgHasSelection = true; 
		_organizerView = TEMPLATE_LIST;
		setCommands();
        
		_ignoreOrgSelection = false;
	}

	/***
	 *  Prepares a new Plan for editing.  If the graphical view is
	 *  already shown, continues with editNewTemplatePhase2.
	 */
	public synchronized void editNewTemplate()
	{
		Log.println(2, "AppLogic.editNewTemplate");
		
		if(!promptToEndEdit()) return;
		// Stays set for the whole edit, so organizer clicks do not replace the new plan. Saving or
		// cancelling clears it.
		_ignoreOrgSelection = true;
		if (_organizer == null) {
			Component applet =
				(Component) AppletList.getApplet("Organizer");
			if (applet != null) {
				SwingUtilities.updateComponentTreeUI(applet);
			}
			setOrganizer((Organizer) applet);
		}
		// Switches to the work item list with nothing selected, so no other entry stays selected
		// while the new plan is edited.
		_organizer.displayList(WORKITEM_LIST);
		_organizer.setSelection(new Object[] {});
        _orgHasSelection = false;
		_plan = newPlan();
		// Must be set before setView. If the view has to load, setGraphicalViewer finishes with
		// editNewTemplatePhase2; otherwise it runs right here.
		_pending = PENDING_TEMPLATEEDIT;
		_gpui.setWFSession(getWFSession());
 //  need to ensure the GPUI is displayed
		if (!setView(GRAPHICAL_VIEW)) 
		{
			editNewTemplatePhase2();
			setCommands();
		}
	}

	/***
	 *  Finishes the editing session by calling updateGraphicalViews,
	 *  startEdit, and updating the editing state.
	 */
		private synchronized void editNewTemplatePhase2()
	{
		 Log.println(2, "AppLogic.editNewTemplatePhase2");

		if (_gpui == null) {
			GraphicalView applet =
				 (GraphicalView) AppletList.getApplet("GPUI");
			if (applet != null) {
				setGraphicalViewer(applet);
			}
		}

		// The new plan is shown before editing starts. If startEdit fails, the edit state does not
		// change.
		updateGraphicalViews();
		try
		{
			_gpui.startEdit();
		} catch(Exception e) 
		{
		  Log.println(0, "AppLogic.editNewTemplatePhase2: " + e);
		  WindowUtil.errDlg(new ModelException(18069, e));
		   return;
		}
		setEditState(EDITING_NEWTEMPLATE);
	 }

	/***
	 *  Sets the selected WorkItem, and gets its ProcessInstance.
	 *  Sets the ProcessInstance reference in the
	 *  ThumbnailView. Gets the Plan from the ProcessInstance.
	 *  Selects the activity.  Updates the commands.
	 */
	public synchronized void displayWorkItem(WorkItem workItem)
	{
		Log.println(2, "AppLogic.displayWorkItem");
		
		_workitem = workItem;

		// The previous process is closed in the graphical view only while that view is shown.
		if (_targetView == GRAPHICAL_VIEW && _process != null)
		{
			try
			{
				_gpui.closeProcessInstance(_process);
			}
			catch(Exception e)
			{
				Log.println(0, "AppLogic.displayWorkItem: " + e);
				WindowUtil.errDlg(18810, e);
			}
		}

		try 
		{
			_process = _workitem.getProcessInstance();
		} catch(Exception e)
		{
			_organizer.setSelection(new Object[0]);
			Log.println(0, "AppLogic.displayWorkItem: " + e);
			WindowUtil.errDlg(18812, e);
			return;
		}

		try 
		{
			_thumbnail.openProcessInstance(_process);
			_plan = getPlan(_process);
			_selectedNode = _workitem.getNodeInstance();
			Object [] sel = new Object[1];
			sel[0] = _selectedNode;

			_thumbnail.setSelection(sel);

		} catch(Exception e)
		{
			
			Log.println(0, "AppLogic.displayWorkItem: " + e);
			WindowUtil.errDlg(10512, e);
			// On failure, all three views drop their selection, the list is reloaded and the edit
			// state is reset.
			_organizer.setSelection(new Object[0]);
			_gpui.setSelection(new Object[0]);
			_thumbnail.setSelection(new Object[0]);
			try 
			{
			  _organizer.updateList();
			} catch(ModelException e1)
			{
				Log.println(0, "AppLogic.displayWorkItem: " + e1);
				WindowUtil.errDlg(19003, e1);
			}
			setEditState(EDITING_NOTHING);
			setCommands();
			return;
		}

		// A successful display always switches to the work item view, which reloads its page.
		setView(WORKITEM_VIEW);

		setEditState(EDITING_NOTHING);
		setCommands();
	}

	/***
	 *  Expects a Plan.  Calls setView, and displays this template.
	 *
	 *  @param plan the Plan object to display
	 */
	 protected synchronized void displayTemplate(Plan plan)
	{
		Log.println(2, "AppLogic.displayTemplate");
		_plan = plan;
		// Set before setView. If the view has to load, setGraphicalViewer shows the plan;
		// otherwise it is shown right here.
		_pending = PENDING_TEMPLATEDISPLAY;

		if (!setView(GRAPHICAL_VIEW))
		{
			setWaitCursor();
			displayTemplate();
			setNormalCursor();
			setCommands();
		}
	}

	/**
	 *  Displays the current Plan.  Calls updateGraphicalViews,
	 *  resets the edit state and updates the commands.  Does nothing
	 *  when the work item list has a selection.
	 */
	private synchronized void displayTemplate()
	{
		Log.println(2, "AppLogic.displayTemplate");
		// Returns early only for the work item list with a null or empty selection. The template
		// and process lists always redisplay.
		if (_organizerView == WORKITEM_LIST)
		{
			Object[] sel = _organizer.getSelection();
			if ((sel == null) || (sel.length == 0)) return;
		}
		
		updateGraphicalViews();
		setEditState(EDITING_NOTHING);
		setCommands();
	}

	/**
	 *  Shows the document association dialog.
	 */
	public void displayDocAssocDlg()
	{
		Log.println(2, "AppLogic.displayDocAssocDlg");
		MessageCatalog m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		AssociationDlg dlg = new AssociationDlg(_parentFrame, m_msgCat.getMsg("Document Association"),  true, _docRepos);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();
	}
	
	/**
	 * Invokes set user role dialogue from the main toolbar
	 */

	public void displayUserProfile()
	{
		Log.println(2, "AppLogic.displayUserProfile");
		UserProfileDlg dlg = new UserProfileDlg(_parentFrame, _directoryServices, _docRepos, _user);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();
	}

	/**
	 * Handle all the zoom in requests
	 */
	public void ZoomIn() 
	{
		Log.println(2, "AppLogic.ZoomIn");
        ((GVApplet)_gpui).ZoomIn();
	}

	/**
	 * Handle all the zoom out requests
	 */
	public void ZoomOut() 
	{
		Log.println(2, "AppLogic.ZoomOut");
        ((GVApplet)_gpui).ZoomOut();
	}

	/**
	 * Handle all the zoom to fit requests
	 */
	public void Identity() 
	{
		Log.println(2, "AppLogic.Identity");
        ((GVApplet)_gpui).Identity();
	}

	public void printing() 
	{		
		Log.println(2, "AppLogic.printing");
		((GVApplet)_gpui).pagesToPrint();	
	}
    
    /***
     *  displays process properties dialogue
     */
    public void displayProcessProp() 
	{
		Log.println(2, "AppLogic.displayProcessProp");

		try
		{
			ProcessPropertiesDlg dlg = new ProcessPropertiesDlg(_parentFrame, _process, this);
			
			WindowUtil.center(dlg);
			displayModal(dlg);
			dlg.dispose();
		}
		catch (Exception e)
		{
			Log.println(0, "AppLogic.displayProcessProp: " + e);
			WindowUtil.errDlg(19609, e);
		}
	}
    
    /***
     *  displays process history dialogue
     */
    public void displayProcessHistory() 
    {
        Log.println(2, "AppLogic.displayProcessHistory");
        
        try
        {
            ProcessHistoryDlg dlg = new ProcessHistoryDlg(_parentFrame, getPlan(_process), _process);
            
            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();
        }
        catch (Exception e)
        {
            Log.println(0, "AppLogic.displayProcessHistory: " + e);
            WindowUtil.errDlg(19609, e);
        }
    }

    /***
	 * displays template properties dialogue
	 */
    public void displayTemplateProp() 
    {
        Log.println(2, "AppLogic.displayTemplateProp");

        try
        {
            TemplatePropertiesDlg dlg = new TemplatePropertiesDlg(_parentFrame, _plan, this);
            
            WindowUtil.center(dlg);
            displayModal(dlg);
            dlg.dispose();
        }
        catch (Exception e)
        {
            Log.println(0, "AppLogic.displayTemplateProp: " + e);
            WindowUtil.errDlg(_ui.msgCat.getMsg("dialog.procDefProperties.title"),e);
        }
    }
    
    /***
     *  Shows the properties dialog matching the type of the
     *  selected node.
     */
    public void displayActivityProp() 
	{
		Log.println(2, "AppLogic.displayActivityProp");

		try
		{
			JDialog dlg = null;
			// Node types 2, 10, 7, 11, 9 and 8 choose an instance or definition dialog depending
			// on whether the node is a NodeInstance, and types 7, 11 and 9 share
			// SubProcessPropertiesDlg. An unknown type reports an error and shows nothing. A null
			// selection ends in the catch below.
			int type = _selectedNode.getType();
			
			if (type == Node.TYPE_ACTIVITY) {
				if (_selectedNode instanceof NodeInstance) {
					dlg = new ActivityInstancePropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
				} else {
					dlg = new ActivityPropertiesDlg(_parentFrame, _selectedNode, this);
				}
			} else if (type == Node.TYPE_VOTING_ACTIVITY) {
				if (_selectedNode instanceof NodeInstance) {
					dlg = new VotingActivityInstancePropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
				} else {
					dlg = new VotingActivityPropertiesDlg(_parentFrame, _selectedNode, this);
				}
			} else if (type == Node.TYPE_CONDITION) 
            {
				dlg = new CondNodeDlg(_parentFrame, _selectedNode, this);
			}
			else if (type == Node.TYPE_AND) 
			{
				dlg = new AndNodeDlg(_parentFrame, _selectedNode, this);
			}
			else if (type == Node.TYPE_OR) 
			{
				dlg = new OrNodeDlg(_parentFrame, _selectedNode, this);
			}
			else if(type == Node.TYPE_START)
            {
                dlg = new StartNodeDlg(_parentFrame, _selectedNode, this);
            }
			else if ((type == Node.TYPE_SUB_PROCESS) || (type == Node.TYPE_REMOTE_SUB_PROCESS)) {
				if (_selectedNode instanceof NodeInstance) {
					dlg = new SubProcessPropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
				} else {
					dlg = new SubProcessPropertiesDlg(_parentFrame, _selectedNode, this);
				}
			} 
			else if (type == Node.TYPE_CHAINED_PROCESS) {
				if (_selectedNode instanceof NodeInstance) {
					dlg = new SubProcessPropertiesDlg(_parentFrame, (NodeInstance) _selectedNode, this);
				} else {
					dlg = new SubProcessPropertiesDlg(_parentFrame, _selectedNode, this);
				}
			}
            else if(type == Node.TYPE_DELAY)
            {
                if(_selectedNode instanceof NodeInstance) {
                    dlg = new DelayNodePropertiesDlg(_parentFrame, (NodeInstance)_selectedNode, this);
                }
                else {
                    dlg = new DelayNodePropertiesDlg(_parentFrame, _selectedNode, this);
                }
            }
            else 
			{
				Log.println(0, "AppLogic.displayActivityProp: unknown type");
			   ModelException err = new ModelException(19608);
                err.setParam(0, "ibpm19608.param.2");
			   WindowUtil.errDlg(err);
			}
			if (dlg != null) {
				WindowUtil.center(dlg);
				displayModal(dlg);
				dlg.dispose();
			}
		}
		catch (Exception e)
		{
			MessageCatalog m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
			Log.println(0, "AppLogic.displayTemplateProp: " + e);
			WindowUtil.errDlg(m_msgCat.getMsg("Activity Properties"), e);
		}
	}

	/**
	 *  Opens the current ProcessInstance in the GraphicalView
	 *  and the ThumbnailView, and calls getPlan.
	 */
	private synchronized void displayProcessInstance()
	{
		Log.println(2, "AppLogic.displayProcessInstance");
		
		try 
		{
			if(!_loggedIn)
			{
			   Log.println(0, 
				   				"AppLogic.displayProcessInstance: not logged in");
				ModelException exc = new ModelException(18811);
			    exc.setParam(0, "ibpm18811.param.1");
			   WindowUtil.errDlg(exc);
			   return;
			}
	  
			if (_process != null)
			{
				if (!(_process instanceof ProcessInstance))
					return;
				
				_gpui.openProcessInstance(_process);
				_thumbnail.openProcessInstance(_process);
				_plan = getPlan(_process);
			}
		} catch(Exception e) 
		{
			// On failure both the organizer selection and _process are cleared.
			_organizer.setSelection(new Object[0]);
			Log.println(0, "AppLogic.displayProcessInstance: " + e);
			WindowUtil.errDlg(18811, e);
			_process = null;
		}

		// The edit state is reset even when nothing was displayed.
		setEditState(EDITING_NOTHING);
	}

	/***
	 *  Looks up the Plan for a ProcessInstance.  When it cannot be
	 *  had, an error is reported and null is returned.
	 *
	 *  @param proc_inst the ProcessInstance from which to fetch the Plan
	 *  @return the Plan
	 */
	private Plan getPlan(ProcessInstance proc_inst)
	{
		Log.println(2, "AppLogic.getPlan");
		
		Plan plan = null;
		try
		{
			plan = proc_inst.getPlan();
		} catch (Exception e)
		{
			Log.println(0, "AppLogic.getPlan: " + e);
		}
		if (plan == null)
		{
			Log.println(0, "AppLogic.getPlan: not found");
			ModelException exc = new ModelException(10078);
		    exc.setParam(0, "ibpm10078.param.1");
			WindowUtil.errDlg(exc);
		}
		return plan;
	}

	/***
	 *  Calls setView, displayProcessInstance, and updates the 
	 *  commands.
	 *
	 *  @param proc_inst the ProcessInstance to be displayed
	 */
	public synchronized void displayProcessInstance(ProcessInstance proc_inst)
	{
		Log.println(2, "AppLogic.displayProcessInstance");

		try
		{
			_process = proc_inst;
			// Same deferred pattern as displayTemplate: shown at once if the graphical view is up,
			// otherwise through setGraphicalViewer.
			_pending = PENDING_PROCESSDISPLAY;
			if (!setView(GRAPHICAL_VIEW))
			{
				displayProcessInstance();
				setCommands();
			}
        }
		catch (Exception e)
		{
			_organizer.setSelection(new Object[0]);
			Log.println(0, "AppLogic.displayProcessInstance: " + e);
			WindowUtil.errDlg(19004, e);
			_process = null;
			return;
		}
        
    }

	/***
	 *  Calls displayProcessInstance(ProcessInstance) and selects
	 *  a node on the GraphicalView and ThumbnailView.
	 *  
	 *
	 *  @param proc_inst the ProcessInstance to be displayed
	 *  @param node the Node within the ProcessInstance to be selected
	 *
	 *  @see #displayProcessInstance(ProcessInstance proc_inst)
	 */
	private synchronized void displayProcessInstance(ProcessInstance proc_inst, 
												Node node)
	{
		Log.println(2, "AppLogic.displayProcessInstance");
		
		displayProcessInstance(proc_inst);
		Object [] sel = new Object[1];
		sel[0] = node;
		_gpui.setSelection(sel);
        _gpuiHasSelection = true;
		_thumbnail.setSelection(sel);
	}

	/***
	 *  Calls startEdit on the GraphicalView.  Gets the Plan
	 *  from the ProcessInstance.  Updates the editing state and the
	 *  commands.
	 */
	public void editProcess()
	{
		Log.println(2, "AppLogic.editProcess");
		Identity();
		
		try 
		{
			_gpui.startEdit();
			// For the length of the edit, _plan switches to the process's own plan.
			_plan = _process.getPlan();
		} catch(Exception e)
		{
			Log.println(0, "AppLogic.editProcess: " + e);
			WindowUtil.errDlg(18070, e);
			return;
		}
		
		setEditState(EDITING_PROCESS);
		setCommands();
	}

	/***
	 *  Calls cancelEdit on the GraphicalView.  Updates the
	 *  editing state, and the commands.
	 */
	 
	public synchronized void cancelProcessEdit()
	{
		Log.println(2, "AppLogic.cancelProcessEdit");
		
		try 
		{
			_gpui.cancelEdit();
		} catch(Exception e)
		{
			Log.println(0, "AppLogic.cancelProcessEdit: " + e);
			WindowUtil.errDlg(18093, e);
			return;
		}
		_ignoreOrgSelection = false;
		
		_selectedNode = null;
		setEditState(EDITING_NOTHING);
		setCommands();
	}

	/***
	 *  Calls commitEdit on the GraphicalView.  Updates the
	 *  editing state, and the commands.
	 */
	public synchronized void saveProcess()
	{
		Log.println(2, "AppLogic.saveProcess");

		try 
		{
			setWaitCursor();
            // Validation uses the process's plan, not _plan. Answer 3 leaves the edit open.
            String errors = _process.getPlan().validateProcessDef();
            if (errors.length() > 0) {
                int answer = WindowUtil.showMsgDlg(_parentFrame, errors+"\n"+
                    ErrorMessage.getInstance().getString(19016),
                    ErrorMessage.getInstance().getString(19104),
                    2,
                    4);
                if(answer == 3) {
                    setNormalCursor();
                    return;   
                }
            }
			_gpui.commitEdit();
		} catch(Exception e)
		{
			Log.println(0, "AppLogic.saveProcess: " + e);
			WindowUtil.errDlg(18094, e);
			setNormalCursor();
			return;
		}
		_ignoreOrgSelection = false;
		setEditState(EDITING_NOTHING);
		setCommands();
		setNormalCursor();
	}

	/***
	 *  Calls setSelectedNodeState(1).
	 *
	 *  @see #setSelectedNodeState
	 */
	public void activateActivity()
	{
		Log.println(2, "AppLogic.activateActivity");
		setSelectedNodeState(1);
	}

	/***
	 *  Calls setSelectedNodeState(2).
	 *
	 *  @see #setSelectedNodeState
	 */
	public void deactivateActivity()
	{
		Log.println(2, "AppLogic.deactivateActivity");
		setSelectedNodeState(2);
	}
	
	/***
	 *  Calls the "accept" method on WorkItem.  
	 */
	public void acceptActivity()
	{
		Log.println(2, "AppLogic.acceptActivity");
		if (_workitem != null)
		{
			try 
			{
				_workitem.accept();
                // The buttons and commands 440 and 450 are flipped directly rather than through
                // setCommands. After accept only decline is offered and choices are enabled;
                // decline does the reverse. A choice bar must be present.
                _docViewResp.setAcceptDeclineButtons(false, true);
                _ui.setCommandEnabled(440, false);
                _ui.setCommandEnabled(450, true);
                
                _docViewResp.setChoicesEnabled(true);
			} catch(ModelException e)
			{
				Log.println(0, "AppLogic.acceptActivity: " + e);
			    WindowUtil.errDlg(10508, e);
			}
		}
	}
	
	/***
	 *  Calls the "decline" method on WorkItem.  
	 */
	public void declineActivity()
	{
		Log.println(2, "AppLogic.declineActivity");
		if (_workitem != null)
		{
			try 
			{
				_workitem.decline();
                _docViewResp.setAcceptDeclineButtons(true, false);
                _ui.setCommandEnabled(440, true);
                _ui.setCommandEnabled(450, false);
                _docViewResp.setChoicesEnabled(false);
			} catch(ModelException e)
			{
				Log.println(0, "AppLogic.declineActivity: " + e);
			    WindowUtil.errDlg(10507, e);
			}
		}
	}
	
    /**
     * Enable or disable the Accept and Decline menu items 
     */
    public void setMenuButtons(boolean enableAccept, boolean enableDecline)
    {
        Log.println(2, "AppLogic.setMenuButtons");
        _ui.setCommandEnabled(440, enableAccept);
        _ui.setCommandEnabled(450, enableDecline);
    }
    
	/**
	 * Reassign the given workitem/process
	 */
	public void reassignActivity()
	{
		Log.println(2, "AppLogic.reassignActivity");
		
		if (_workitem != null)
		{

			OKCancelApplyDlg dlg = new OKCancelApplyDlg(_parentFrame,
												_ui.msgCat.getMsg("USER_SELECTION_TITLE_KEY"));
		
			int w = 500;
			int h = 350;
			
			UserSelectionPanelReassign panel = new UserSelectionPanelReassign(_parentFrame, this, true);
			panel.setSize(w, h);
			
			dlg.addTab(_ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"), null, panel, _ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"));

			WindowUtil.center(dlg);
			displayModal(dlg);
			dlg.dispose();
		
			// Cancelling leaves the assignment unchanged.
			if (dlg.isUserCancel())
			{
				return;
			}
			
			String[] users = panel.getUsers();
			try 
			{
				 _workitem.reassignTo(users);
				} catch(ModelException e)
			{
				 Log.println(0, "AppLogic.reassignActivity: " + e);
				 WindowUtil.errDlg(10506, e) ;
			}
		}
	}

    /** 
     * Creates a subprocess for the given workitem/process
     */
    public void createSubprocess()
    {
        Log.println(2, "AppLogic.createSubprocess");
        SubProcessPanel panel = new SubProcessPanel(_parentFrame, _workitem, this);
		panel.setSize(500, 350);
        OKCancelApplyDlg dlg = new OKCancelApplyDlg(_parentFrame,
            _ui.msgCat.getMsg("Create Subprocess"),panel);
        WindowUtil.center(dlg);
        displayModal(dlg);
        dlg.dispose();
        if(!dlg.isUserCancel())
            panel.applyChanges();
        
        // When the server requires accept, choices are disabled after the dialog whether or not it
        // was cancelled.
        if(_bTWFServerAcceptRequired)
            _docViewResp.setChoicesEnabled(false);
     }
	
	/***
	 *  Sets the selected node state by id number. Calls setSelectedNodeState
	 *  on the GraphicalView.
	 *
	 *  @param state the state for the node (see <code>NodeInstance</code> for 
	 *	possible node id numbers)
 	 *
	 *  @see NodeInstance
	 */
	private void setSelectedNodeState(int state)
	{
		Log.println(2, "AppLogic.setSelectedNodeState");
		try 
		{
			_gpui.setSelectedNodeState(state);
		} 
		catch(Exception e)
		{
			Log.println(0, "AppLogic.setSelectedNodeState: " + e);
			WindowUtil.errDlg(18067, e);
		}
	}

	/**
	 * Accepts the Frame
	 *
	 * @param frame Frame
	 */        
	public synchronized void setParentFrame(Frame frame)
	{
		Log.println(2, "AppLogic.setParentFrame");

		_parentFrame = frame;
	}

	/**
	 * Called when an applet becomes available.  Hooks up a
	 * GraphicalView or a WorkItemChoiceBar.
	 *
	 * @param obj Object
	 */
	public synchronized void objectAvailable(Object obj) 
	{
		Log.println(2, "AppLogic.objectAvailable");
        
		if(obj instanceof GVApplet) {
			setGraphicalViewer((GraphicalView)obj);
		}
        else if(obj instanceof WorkItemChoiceBar) {
			setDocViewResp((WorkItemChoiceBar)obj);
        }
		// Ends the wait cursor that setView set when it started loading a page.
		setNormalCursor();
	}
 	
	/**
	 * Sets the applet for this logic thread
	 */
	public synchronized void setParentApplet(JApplet applet) 
	{
		Log.println(2, "AppLogic.setParentApplet");

		_applet = applet;
		String drClassName = _applet.getParameter("DocRepositoryClassName");
		if (drClassName == null || drClassName.equals("")) {
			drClassName = "DocRepository";
		}
	}
	
	/**
     * Notifies the listener that an object has become unavailable.
     *
     * @param obj  the object that has become unavailable.
     */
	public void objectNotAvailable(Object obj) 
	{
		Log.println(2, "AppLogic.objectNotAvailable");
	}

	/**
	 *  Passes the current WorkItem to the DocView applet when
	 *  exactly one item is selected in the Organizer.
	 */
	protected synchronized void setDocView(WorkItemApplet docView) 
	{
		Log.println(2, "AppLogic.setDocView");

		Object [] sel = _organizer.getSelection();
		if ((sel != null) && (sel.length ==  1))                // otherwise can't display
		{
			docView.setWorkItem(_workitem);
		}
	}

	/**
	 *  Sets a new DocViewResp applet and opens it.  Passes the current
	 *  WorkItem to it when exactly one item is selected, registers it
	 *  with the component manager, and enables or disables its choices
	 *  depending on the WorkItem state.
	 */
	protected synchronized void setDocViewResp(WorkItemChoiceBar docViewResp) 
	{
		Log.println(2, "AppLogic.setDocViewResp");
		
		_docViewResp = docViewResp;
        _docViewResp.open(this);
        Object [] sel = _organizer.getSelection();
        if ((sel != null) && (sel.length == 1))                // otherwise can't display
        {
            // _workitem must be set whenever the organizer holds exactly one entry.
            _docViewResp.setWorkItem(_workitem, _workitem.getAssignee().equalsIgnoreCase(_user));
        }
        
        _compMgr.setComponent("WorkItemChoiceBar", _docViewResp);
    
        try
        {
            // When the server requires accept, choices are enabled only in work item state 8, or
            // in state 12 when the server's stored copy is in state 8. Otherwise they need the
            // user as assignee and state 8, 3, 16 or 0, or the same state 12 check against the
            // server.
            if(_bTWFServerAcceptRequired) {
                if(_workitem.getState() == WorkItem.STATE_ACCEPTED)
                    _docViewResp.setChoicesEnabled(true);
                else if(_workitem.getState() == WorkItem.STATE_WAITING_FOR_SUB_PROCESS) {
                    // check the state of the item as stored on the server
                    if(WFObjectFactory.getWorkItem(_workitem.getId(),_session).getState() == WorkItem.STATE_ACCEPTED) 
                        _docViewResp.setChoicesEnabled(true);
                    else
                        _docViewResp.setChoicesEnabled(false);
                }
                else
                    _docViewResp.setChoicesEnabled(false);
            }
            else if(_workitem.getAssignee().equalsIgnoreCase(getUser())
                    && (_workitem.getState() == WorkItem.STATE_ACCEPTED || _workitem.getState() == WorkItem.STATE_ACTIVE
                    || _workitem.getState() == WorkItem.STATE_VOTED || _workitem.getState() == WorkItem.STATE_ACCEPTED
                    || _workitem.getState() == 0))
                _docViewResp.setChoicesEnabled(true); 
            else if(_workitem.getState() == WorkItem.STATE_WAITING_FOR_SUB_PROCESS) {
                // check the state of the item as stored on the server
                if (WFObjectFactory.getWorkItem(_workitem.getId(),_session).getState() == WorkItem.STATE_ACCEPTED) 
                    _docViewResp.setChoicesEnabled(true);
                else
                    _docViewResp.setChoicesEnabled(false);
            }
            else
                _docViewResp.setChoicesEnabled(false);
        }
        catch(Exception e)
        {
            Log.println(0,"AppLogic.setDocViewResp: "+e);
            WindowUtil.errDlg(10455, e);
        }
    }

	/**
	 * Sets the organizer, if there is one
	 */
	public synchronized void setOrganizer(Organizer organizer) 
	{
		Log.println(2, "AppLogic.setOrganizer");

		_organizer = organizer;
		if (_organizer != null)
		{
			_organizer.addSelectionListener(this);
			_compMgr.setComponent("Organizer", (Component)_organizer);
		}
		// Always resets to the work item list, even when the organizer is null.
		_organizerView = AppLogic.WORKITEM_LIST;

	} // end SetOrganizer

	/**
	 *  Private method used to determine whether edits must
	 *  be ended before continuing.  If this method returns
	 *  true, the calling method can continue.
	 */
	private boolean promptToEndEdit()
	{
		Log.println(2, "AppLogic.promptToEndEdit");
		String msg;
		
		// Only template and process edits prompt; every other state continues at once.
		if (isEditState(EDITING_TEMPLATE))
		{
			msg = ErrorMessage.getInstance().getString(19018); // CommitOrCancelEditTemplate
		} else if (isEditState(EDITING_PROCESS))
		{
			msg = ErrorMessage.getInstance().getString(19019); // CommitOrCancelProcessEdit

		} else
		{
			return true; // Skip unrelated edits
		}
		
		int answer = WindowUtil.showMsgDlg(_parentFrame, msg,
										   _ui.msgCat.getMsg("dialog.editSave.title"),
										   4,
										   5);
		// Answer 1 saves, 3 discards and 6 cancels with a beep. Any other answer also stops the
		// caller.
		if( answer==1)		// User wants to save
		{
			if (isEditState(EDITING_TEMPLATE))
			{
				saveTemplate();
			}
			else
			{
				saveProcess();
			}
			// Validate current save action to make sure
			// we ended up with clean edit state
			if (!isEditState(EDITING))
			{
				// Continues only when no edit is still open after the save.
				return true;
			} else return false;
		}
		else if( answer==3)			// User wants to discard		
		{
			// Discarding uses cancelTemplateEdit for both kinds of edit. It cancels through the
			// graphical view and resets the state to EDITING_NOTHING.
			cancelTemplateEdit();
			return true;
		}
		else if( answer==6 )		// User wants to cancel
		{
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		
		return false;
	}

	/**
	 *  Called before a selection changes.  Asks the user to end an
	 *  edit in progress when the Organizer or the GraphicalView
	 *  is the source.
	 */
	public synchronized boolean selectionChanging(SelectionEvent e) 
	{
		Log.println(2, "AppLogic.selectionChanging");
		SelectionSource source = (SelectionSource) e.getSource();
		
		boolean result = true;
		// Only changes that come from the organizer or the graphical view, during an edit, and of
		// event types other than 1 and 5 prompt the user to end the edit. A false result vetoes
		// the change.
		if ((source.equals(_organizer) || source.equals(_gpui))  // restricting to only these
            && (isEditState(EDITING))
            && (e.getType() != 1)
            && (e.getType() != 5))
        {
            result = promptToEndEdit();
        }
        
        // With CapeVision in use, the choice bar is asked to save time on every pending selection
        // change, even one that is vetoed.
        if(_isUsingCapeVision && _docViewResp != null)
            _docViewResp.promptToSaveTime();
        
		return result;
	}

	/**
	 *  Handles selection events.  Determines who fired the event from
	 *  the event source.  If the ThumbnailView or GraphicalView was the
	 *  source of the event, updates the other view, sets _selectedNode if
	 *  a node was selected, and updates the commands.  If the Organizer
	 *  was the source of the event, it updates the _orgHasSelection flag, and
	 *  and updates _organizerView.  If _orgHasSelection is true, and 
	 *  _ignoreOrgSelection is false, it makes sure an object of the
	 *  right type has been selected for its list: WorkItem for WORKITEM_LIST;
	 *  Plan for TEMPLATE_LIST, and ProcessInstance for PROCESS_LIST.
	 *  Then, it gets the object and displays it.  If _orgHasSelection is 
	 *  false, it may clear the view.
	 */

    
	public synchronized void selectionChanged(SelectionEvent e)
	{
		Log.println(2, "AppLogic.selectionChanged");
		SelectionSource source = (SelectionSource) e.getSource();
		
		Object[] sel = source.getSelection();
		int len = sel.length;
		int eventType = e.getType();

		// The thumbnail and graphical view mirror each other: a selection in one is pushed to the
		// other. _selectedNode changes only when the first selected item is a Node, so an empty
		// selection leaves the last node in place.
		if (source.equals(_thumbnail))
		{
			_gpuiHasSelection = (len > 0) && (sel[0] instanceof Node);
			_gpui.setSelection(sel);
			if (_gpuiHasSelection)
			{
				_selectedNode = (Node) sel[0];
			}
            
			setCommands();
		} else if (source.equals(_gpui))
		{
			_gpuiHasSelection = (len > 0) && (sel[0] instanceof Node);
			_thumbnail.setSelection(sel);
            
			if (_gpuiHasSelection)
			{
				_selectedNode = (Node) sel[0];
			}
			
			setCommands();
			handleGraphicalViewDoubleClickEvents(e);
		} else if (source.equals(_organizer))
		{
			// Every organizer event resets the graphical zoom first, including the events ignored
			// below.
			Identity();
			// This is updated before the early return below, so even ignored events change the
			// flag.
			_orgHasSelection = (len > 0);
			
			// Event type 4 switches lists: category 1 is the work item list, 2 the template list
			// and 3 the process list. An unknown category reports an error but carries on with
			// _organizerView unchanged.
			if (eventType == 4)
			{
				int category = e.getCategory();
				if (category == 1)
				{
					_organizerView = WORKITEM_LIST;
				} else if (category == 2)
				{
					_organizerView = TEMPLATE_LIST;
				} else if (category == 3)
				{
					_organizerView = PROCESS_LIST;
				} else
				{
					Log.println(0, "AppLogic.selectionChanged: unknown category");
					ModelException err = new ModelException(19003);
					err.setParam(0, "ibpm19003.param.2");
					WindowUtil.errDlg(err);
				}
			} else if (eventType == 5 || 
                    (eventType == 1 && _organizerView != WORKITEM_LIST) ||
                    (eventType == 3 && _organizerView != PROCESS_LIST) ||
                    (eventType == 2 && _organizerView != TEMPLATE_LIST))
            {
				// Reached for event type 5, or when the event type does not fit the current list.
				// Type 1 pairs with the work item list, 3 with the process list and 2 with the
				// template list.
				return;
			}
			
			if (_orgHasSelection)
			{
				// While _ignoreOrgSelection is set, a selection made by this class itself only
				// updates the flags and is not displayed again.
				if (!_ignoreOrgSelection)
				{
					if ((_organizerView == WORKITEM_LIST) && (sel[0] instanceof WorkItem))
					{
						displayWorkItem((WorkItem) sel[0]);
					} else if ((_organizerView == TEMPLATE_LIST) && (sel[0] instanceof Plan))
					{
						Plan plan = (Plan) sel[0];
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						displayTemplate(plan);
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					} else if ((_organizerView == PROCESS_LIST) && (sel[0] instanceof ProcessInstance))
					{
                        // While createProcess or goToProcess is selecting the instance it has just
                        // shown, the organizer entry is swapped for _process. Nothing is
                        // redisplayed unless _process is in state 10.
                        if(processStarted) {
                            if(_process.getState() != ProcessInstance.STATE_ERROR)
                                return;

                            sel[0] = _process;
                        }
                        
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						displayProcessInstance((ProcessInstance) sel[0]);
                        ((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			} else {
                // An empty process list selection clears the view unless a process is being
                // started. With organizer filter 5, 2 or 21 the view is cleared whatever the
                // selection holds. The other lists always clear.
                if(_organizerView == PROCESS_LIST) {
                    boolean showRecentProcess = true;
                    int flt = ((OrganizerApplet)AppletList.getApplet("Organizer")).getSelectedFilter();
                    if(flt == 5 || flt == 2 ||
                            flt == 21) 
                        showRecentProcess = false;

                    Object[] obj = _organizer.getSelection();
                    if(obj != null && obj.length <= 0 && !processStarted)  {
                        clearView();
                        ((GVApplet)_gpui).checkToolbar();
                    }
                    else if(!showRecentProcess){
                        clearView();
                        ((GVApplet)_gpui).checkToolbar();
                    }
                }
                else {
                    clearView();
                    ((GVApplet)_gpui).checkToolbar();
                }
			}
		} else
		{
			Log.println(0, "AppLogic.selectionChanged: Source is unknown");
			ModelException err = new ModelException(19003);
			err.setParam(0, "ibpm19003.param.1");
			WindowUtil.errDlg(err);
		}
	}

	/**
	 *  Sets the new ThumbnailView. If there was an old ThumbnailView,
	 * it releases its reference. If the new ThumbNail is not null, it
	 * is set as a listener.  If there is a ProcessDefinition, the
	 * thumbnail is updated with it.
	 *
	 * @param thumbnail ThumbnailView
	 */
	public synchronized void setThumbnail(ThumbnailView thumbnail)
	{
		Log.println(2, "AppLogic.setThumbnail");
		
		// The listener moves to the new view, so events from the old one stop arriving here.
		if (_thumbnail != null) _thumbnail.removeSelectionListener(this);
		
		_thumbnail = thumbnail;
		if (_thumbnail != null)
		{
			_thumbnail.addSelectionListener(this);
			_compMgr.setComponent("ProcessViewer", (Component)_thumbnail);

			if (_plan != null)
			{
				try 
				{
					_thumbnail.setPlan(_plan);
				} catch(Exception e)
				{
					Log.println(0, "AppLogic.setThumbnail: " + e);
					WindowUtil.errDlg(19004, e);
				}
			}
		}
	}

	/**
	 * Sets the new GraphicalViewer.  If there was an old one,
	 * closes it, and releases its reference to it.  If the new GV
	 * is not null, it is set as a listener and opened.  Then any
	 * pending display is carried out and the target view is updated.
	 *
	 * @param graphicaViewer GraphicalView
	 */
	public synchronized void setGraphicalViewer(GraphicalView graphicaViewer)
	{
		Log.println(2, "AppLogic.setGraphicalViewer");

		 // The old viewer is closed before the new one is registered and opened.
		 if (_gpui != null) 
		{
			_gpui.removeSelectionListener(this);
			_gpui.close();
		}

		_gpui = graphicaViewer;
		if (_gpui != null)
		{
			_gpui.addSelectionListener(this);
			_gpui.open(this);
			_compMgr.setComponent("ProcessEditor", (Component)_gpui);
		}

		 // Runs the display that setView deferred. _pending is reset here, so a later viewer does
		 // not run the same step again.
		 int pending = _pending;
		 _pending = 0;
		 if (pending == PENDING_PROCESSDISPLAY)
		{
			displayProcessInstance();
		} else if (pending == PENDING_TEMPLATEDISPLAY)
		{
			displayTemplate();
		} else if (pending == PENDING_TEMPLATEEDIT)
		{
			editNewTemplatePhase2();
		}

        
		// set the target area indicator
		if (_organizerView == WORKITEM_LIST) 
		{
           // The target view is updated only after the deferred display has run, so that display
           // still sees the previous _targetView. With the work item list showing, the detail-view
           // flag records whether the graphical view was the target before this switch.
           if(_targetView==GRAPHICAL_VIEW) showDetailView_button = true;
           if(_targetView==WORKITEM_VIEW) showDetailView_button = false;
			_targetView = WORKITEM_VIEW;
		} else 
		{
			_targetView = AppLogic.GRAPHICAL_VIEW;
		}
		
        setCommands();
    }

	/**
	 * Clears the current graphical view, displays a new empty
	 * template, and updates the commands.  If the graphical view
	 * has to be requested first, the display is left pending.
	 */
	protected synchronized void clearView() 
	{
		Log.println(2, "AppLogic.clearView");
		try
		{
			// The process is always closed in the thumbnail, and in the graphical view only while
			// that view is the target.
			if (_process != null)
			{
				_thumbnail.closeProcessInstance(_process); 
				if (_targetView == GRAPHICAL_VIEW)
				{
					_gpui.closeProcessInstance(_process);
				}
			} 
		}
		catch (Exception e)
		{
			Log.println(0, "AppLogic.clearView: " + e);
			WindowUtil.errDlg(19004, e);
		}
		
		_plan = newPlan();
		_bNoProgDlg = true;
		boolean isChangeNeeded = setView(GRAPHICAL_VIEW);
		_bNoProgDlg = false;
		
		// When the view has to load, the empty plan is shown later through setGraphicalViewer.
		if (isChangeNeeded)
		{
			_pending = PENDING_TEMPLATEDISPLAY;
		} else {
			updateGraphicalViews();
			setEditState(EDITING_NOTHING);
			setCommands();
		}
        
		((GVApplet)_gpui).updateView();
	}

	/**
	 * @param state Unique states for object editing
	 */
	protected synchronized void setEditState(int state)
	{
		Log.println(2, "AppLogic.setEditState");

		_editState = state;
	}

	/**
	 * @param checkState Unique states for object editing
	 */
	protected  boolean isEditState(int checkState)
	{
		// EDITING_NOTHING matches only itself. Every other state also answers to one or both of
		// the group queries below.
		Log.println(2, "AppLogic.isEditState");

		// Always a straight match
		if (_editState == checkState) 
			return true;
		
		// Check for combined state to check for template editing
		if (checkState == EDITING_TEMPLATE && 
			(_editState == EDITING_NEWTEMPLATE || _editState == EDITING_OLDTEMPLATE)) 
			return true;
		
		// Check for combined state to check for any editing 
		if (checkState == EDITING &&
			(_editState == EDITING_TEMPLATE || _editState == EDITING_NEWTEMPLATE || 
			 _editState == EDITING_OLDTEMPLATE || _editState == EDITING_PROCESS))
			return true;

		// Otherwise return false
		return false;
	}
	
	/**
	 * Retrieves the Frame
	 *
	 * @return Frame
	 */
	public Frame getParentFrame()
	{
		Log.println(2, "AppLogic.getParentFrame");
		
		return _parentFrame;
	}

	/**
	 * Retrieves the target view
	 *
	 * @return int
	 */
	public int getTargetView()
	{
		Log.println(2, "AppLogic.getTargetView");
		
		return _targetView;
	}

	/**
	 * Accepts the target view
	 *
	 * @param i int
	 */
	public void setTargetView(int i)
	{
		Log.println(2, "AppLogic.setTargetView");
		
		_targetView = i;
	}
    
    /**
     * Determines whether to display progress dialog
     */
    public boolean getNoProgDlg()
	{
		Log.println(2, "AppLogic.getNoProgDlg");
        return _bNoProgDlg;
	}

	/**
	 * Retrieves the AppGui
	 *
	 * @return AppGui
	 */
	 public AppGui getAppGui()
	{
		Log.println(2, "AppLogic.getAppGui");
		
		return _ui;
	}

    /**
     * Retrieves the _workItem
     *
     * @return WorkItem
     */
    public WorkItem getWorkItem()
    {
        Log.println(2, "AppLogic.getWorkItem");
        
        return _workitem;
    }
    
	/**
	 * Retrieves the component manager
	 *
	 * @return ComponentManager
	 */
	public ComponentManager getComponentManager()
	{
		Log.println(2, "AppLogic.getComponentManager");
		
		return _compMgr;
	}
    
    public WorkItemChoiceBar getWorkItemChoiceBar() {
        Log.println(2, "AppLogic.getWorkItemChoiceBar");
        return _docViewResp;
    }
    
     /**
	 * Retrieves the Session
	 *
	 * @return WFSession
	 */
	public WFSession getSession()
	{
		Log.println(2, "AppLogic.getSession");
		
		return _session;
	}

	/**
	 * Accepts the Session
	 *
	 * @param session WFSession
	 */
	public void setSession(WFSession session)
	{
		Log.println(2, "AppLogic.setSession");
		
		_session = session;
	}

	/**
	 * Retrieves the AppGui
	 *
	 * @return AppGui
	 */
	public AppGui getUi()
	{
		Log.println(2, "AppLogic.getUi");
		
		return _ui;
	}
    
    
	/**
	 * Accepts whether the user is logged in
	 *
	 * @param flag boolean
	 */
	public void setLoggedIn(boolean flag)
	{
		Log.println(2, "AppLogic.setLoggedIn");
		
		_loggedIn = flag;
	}

		/**
	 * Returns true if the user is logged in
	 *
	 * @return boolean
	 */

	public boolean getLoggedIn()
	{
		Log.println(2, "AppLogic.getLoggedIn");
		
		return _loggedIn;
	}

	/**
	 * Returns true if the user is logged in
	 *
	 * @return boolean
	 */
	public boolean isLoggedIn()
	{
		Log.println(2, "AppLogic.isLoggedIn");
		
		return _loggedIn;
	}

	/**
	 * Accepts the user
	 *
	 * @param user String
	 */
	public void setUser(String user)
	{
		Log.println(2, "AppLogic.setUser");
		
		_user = user;
	}
	
	/**
	 * Retrieves the user
	 *
	 * @return String
	 */
	public String getUser()
	{
		Log.println(2, "AppLogic.getUser");
		
		return _user;
	}

	/**
	 * Retrieves the Organizer
	 *
	 * @return Organizer
	 */
	public Organizer getOrganizer()
	{
		Log.println(2, "AppLogic.getOrganizer");
		
		return _organizer;
	}

	/**
	 * Retrieves the GraphicalView
	 *
	 * @return GraphicalView
	 */
	public GraphicalView getGpui()
	{
		Log.println(2, "AppLogic.getGpui");
		
		return _gpui;
	}
  
	/**
	 * Accepts the DMS
	 *
	 * @param dms DMS
	 */
	public void setDms(DMS dms)
	{
		Log.println(2, "AppLogic.setDms");
		
		_dms = dms;
	}

	/**
	 * Retrieves the DMS
	 *
	 * @return DMS
	 */
	public DMS getDms()
	{
		Log.println(2, "AppLogic.getDms");
		
		return _dms;
	}

	/**
	 * Accepts the DocRepository
	 *
	 * @param docRepos DocRepository
	 */
	public void setDocRepository(DocRepository docRepos)
	{
		Log.println(2, "AppLogic.setDocRepository");
		
		_docRepos = docRepos;
	}
	
	   /**
     * Accepts the DirectoryServices
     *
     * @param ds DirectoryServices
     */
    public void setDirectoryServices(DirectoryServices ds)
    {
        Log.println(2, "AppLogic.setDirectoryServices");
        
        _directoryServices = ds;
    }

	/**
	 * Accepts the Role Manager for TWF Integration
	 */

    public void setRoleManager(TWFRoleManager twfROleManager)
    {
		Log.println(2, "AppLogic.setRoleManager");
		
		_twfRoleManager = twfROleManager;
    }

	/**
	 * Accepts the flag
	 * @param b boolean
	 */
	public void setGpuiHasSelection(boolean b)
	{
		Log.println(2, "AppLogic.setGpuiHasSelection");
		
		_gpuiHasSelection = b;
	}
	
	/**
	 * Retrieves the flag
	 *
	 * @return boolean
	 */
	public boolean getGpuiHasSelection()
	{
		Log.println(2, "AppLogic.getGpuiHasSelection");
		
		return _gpuiHasSelection;
	}

	/**
	 * Accepts the Node
	 *
	 * @param n the currently selected Node
	 */
	public void setSelectedNode(Node n)
	{
		Log.println(2, "AppLogic.setSelectedNode");
		
		_selectedNode = n;
	}

	/**
	 * Retrieves the thumbnail
	 *
	 * @return ThumbnailView
	 */
	public ThumbnailView getThumbnail()
	{
		Log.println(2, "AppLogic.getThumbnail");
		
		return _thumbnail;
	}

	/**
	 * Accepts the flag
	 *
	 * @param b boolean
	 */
	public void setOrgHasSelection(boolean b)
	{
		Log.println(2, "AppLogic.setOrgHasSelection");
		
		_orgHasSelection = b;
	}

	/**
	 * Retrieves the flag
	 *
	 * @return boolean
	 */
	public boolean getOrgHasSelection()
	{
		Log.println(2, "AppLogic.getOrgHasSelection");
		
		return _orgHasSelection;
	}
	
	/**
	 * Retrieves the work item list
	 *
	 * @return int
	 */
	public int getWORKITEM_LIST()
	{
		Log.println(2, "AppLogic.getWORKITEM_LIST");
		
		return WORKITEM_LIST;
	}

	/**
	 * Retrieves the template list
	 *
	 * @return int
	 */
	public int getTEMPLATE_LIST()
	{
		Log.println(2, "AppLogic.getTEMPLATE_LIST");
		
		return TEMPLATE_LIST;
	}

		/**
	 * Retrieves the process list
	 *
	 * @return int
	 */
	public int getPROCESS_LIST()
	{
		Log.println(2, "AppLogic.getPROCESS_LIST");
		
		return PROCESS_LIST;
	}

		/**
	 * Retrieves the editing state
	 *
	 * @return int
	 */
	public int getEDITING()
	{   
		Log.println(2, "AppLogic.getEDITING");
		
		return EDITING;
	}

		/**
	 * Retrieves the organizer view
	 *
	 * @return int
	 */
	public int getOrganizerView()
	{
		Log.println(2, "AppLogic.getOrganizerView");
		
		return _organizerView;
	}

		/**
	 * Accepts the organizer view
	 *
	 * @param i int
	 */
	public void setOrganizerView(int i)
	{
		Log.println(2, "AppLogic.setOrganizerView");
		
		_organizerView = i;
	}

		/**
	 * Retrieves the plan
	 *
	 * @return Plan
	 */
	public Plan getPlan()
	{
		Log.println(2, "AppLogic.getPlan");
		
		return _plan;
	}

		/**
	 * Retrieves the flag
	 *
	 * @return boolean
	 */
	public boolean getIgnoreOrgSelection()
	{
		Log.println(2, "AppLogic.getIgnoreOrgSelection");
		
		return _ignoreOrgSelection;
	}

	/**
	 * Returns the repository for all the TWF documents
	 *
	 * @return DocRepository
	 */
	public DocRepository getDocRepos()
	{
		Log.println(2, "AppLogic.getDocRepos");
		
		return _docRepos;
	}

	/**
	 * Retrieves the selected node
	 *
	 * @return Node
	 */
	public Node getSelectedNode()
	{
		Log.println(2, "AppLogic.getSelectedNode");
		
		return _selectedNode;
	}
	
	/**
	 * Set the cursor mode to WAIT_CURSOR for all the applets
	 */
	private void setWaitCursor()
	{
		Log.println(2, "AppLogic.setWaitCursor");
		
		OrganizerApplet orgApplet = (OrganizerApplet) AppletList.getApplet("Organizer");
		if (orgApplet != null) { orgApplet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); }

		GVApplet gpuiApplet = (GVApplet) AppletList.getApplet("GPUI");
		if (gpuiApplet != null) { gpuiApplet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); }

		TNApplet thumbApplet = (TNApplet) AppletList.getApplet("Thumbnail");
		if (thumbApplet != null) { thumbApplet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); }

		WorkItemChoiceBar docRespApplet = (WorkItemChoiceBar) AppletList.getApplet("DocviewResp");
		if (docRespApplet != null) { docRespApplet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); }

		AppGui toolbarApplet = (AppGui) AppletList.getApplet("Toolbar");
		if (toolbarApplet != null) { toolbarApplet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); }
	}
	
	/**
	 * Set the cursor mode to DEFAULT_CURSOR for all the applets
	 */
	private void setNormalCursor() 
	{
		Log.println(2, "AppLogic.setNormalCursor");
		
		OrganizerApplet orgApplet = (OrganizerApplet) AppletList.getApplet("Organizer");
		if (orgApplet != null) { orgApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); }

		GVApplet gpuiApplet = (GVApplet) AppletList.getApplet("GPUI");
		if (gpuiApplet != null) { gpuiApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); }

		TNApplet thumbApplet = (TNApplet) AppletList.getApplet("Thumbnail");
		if (thumbApplet != null) { thumbApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); }

		WorkItemChoiceBar docRespApplet = (WorkItemChoiceBar) AppletList.getApplet("DocviewResp");
		if (docRespApplet != null) { docRespApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); }

		AppGui toolbarApplet = (AppGui) AppletList.getApplet("Toolbar");
		if (toolbarApplet != null) { toolbarApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); }
	}

	/**
	 *  Hook for double-click events coming from the GraphicalView.
	 *  Such events are currently not acted upon.
	 */
	private void handleGraphicalViewDoubleClickEvents(SelectionEvent e)
	{
		if (e.getSource().equals(_gpui) && e.getType() == 2)
		{
		}
		
	}
	
	/**
     * Enables or disables the given cmd
     */
    public void setGvToolbar(int iCommand, boolean bEnabled) {
        // Does nothing until a graphical view has been set.
        if(_gpui != null)
            ((GVApplet)_gpui).setToolbar(iCommand, bEnabled);
    }
	
        
	  /**
	   * Lists files with the given extension or .xml, plus directories so the user can browse.
	   */
	  class MyFilter extends FileFilter 
	  {

	    	 String _fExtens = null;
	    	 String _fType = null;
	  
	    	 public MyFilter(String exten, String type)
	    	 {
	    		 _fExtens = exten;
	    		 _fType = type;
	    	 }

	    	 public boolean accept(File f) 
	    	 {
	   
	    		 // The name is lower-cased, so _fExtens must be given in lower case to match.
	    		 String extn = f.getName().toLowerCase();
	    		 if( extn.endsWith(_fExtens))
	    			 return true;

	    		 if( extn.endsWith(".xml"))
	    			 return true;
	    		 
	    		 if(f.isDirectory())
	    			 return true;

	    		 return false;
	    	 }

	    	 public String getDescription()
	    	 {
	    		 return _fType;
	    	 }
	   }
	  
	  class FcPropertyChangeListner implements PropertyChangeListener
	    
	  {
		public void propertyChange(PropertyChangeEvent evt)
		{
			String prop = evt.getPropertyName();
			// The literal is the value of JFileChooser.SELECTED_FILE_CHANGED_PROPERTY. When a
			// directory becomes selected, the suggested name is put back, so browsing folders in a
			// save dialog does not wipe out the file name.
			if("SelectedFileChangedProperty".equals(prop)) 
			{
				File newfile = (File)evt.getNewValue();
				if( (newfile != null) && newfile.isDirectory())
				{
					fc.setSelectedFile(new File(fileName));
				}
				
			}
		}
	  }
          

}
