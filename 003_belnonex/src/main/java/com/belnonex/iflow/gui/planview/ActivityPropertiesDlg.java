package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.trigger.TriggerTabPanel;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.SettingDataItemInfo;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperInDialog;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActivityPropertiesDlg extends JDialog 
					implements ActionListener,
					TextListener,UDAManipulator
{

	private static final long	serialVersionUID	= 1l;
	private JButton				OK, cancel, Help;
	private Plan				_plan;
	private BasePropertyTabPane	formPanel;

	private JPanel				bottomPanel;

	private Node	_activity;

	private MessageCatalog		msgCat;

	private JTabbedPane			tabbedPane;

	private DocRepository		_docRepos;

	private TWFRoleManager		_twfRoleManager;

	private boolean				performOk;

	private Dimension			mySize	= null;

	// The list of tab panels
	private ArrayList			tabs;
	
        // Event Node
        private boolean isEventActivity;

	public DMS getDMS()
	{
		Log.println(2, "ActivityPropertiesDlg: getDMS()");
		return _docRepos.getDMS();
	}

	public void setPlan(Plan plan)
	{
		Log.println(2, "ActivityPropertiesDlg: setPlan(Plan)");
		_plan = plan;

	}

	public void setActivity(Node activity)
	{
		Log.println(2, "ActivityPropertiesDlg: setActivity(Activity)");
		_activity = activity;

	}

	/**
	 * Only logs; a text change alters no dialog state.
	 */
	public void textValueChanged(TextEvent e)
	{
		Log.println(2, "ActivityPropertiesDlg: textValueChanged(TextEvent)");
	}

	public void actionPerformed(ActionEvent e)
	{
		Log.println(2, "ActivityPropertiesDlg: actionPerformed(ActionEvent)");

		if (e.getActionCommand().equals("Help")) {
			// /////////////////////////////////////////////////////////////////////////////////
			// //////////////////////////////////HELP
			// BUTTON//////////////////////////////////////////
			// /////////////////////////////////////////////////////////////////////////////////
			int tabIndex = tabbedPane.getSelectedIndex();
			// Maps the pane's selected index into tabs. This holds only while both keep the same
			// panels in the same order, as addTab and setTab maintain.
			BasePropertyTabPane tab = (BasePropertyTabPane) tabs.get(tabIndex);
			String filename = tab.getHelpFileName();
			GVApplet applet = (GVApplet) AppletList.getApplet("GPUI");
			applet.showHelpSection(filename);
			return;
		}
		else if (e.getActionCommand().equals("OK") && null != _plan && _plan.isInEditMode()) {
			// /////////////////////////////////////////////////////////////////////////////////
			// //////////////////////////////////OK
			// BUTTON//////////////////////////////////////////
			// /////////////////////////////////////////////////////////////////////////////////
			// Validate the changes
			Iterator iter = tabs.iterator();
			BasePropertyTabPane tab;
			while (iter.hasNext()) {
				tab = (BasePropertyTabPane) iter.next();
				// Every tab is validated before any is applied, so one invalid tab leaves the
				// activity unchanged. The dialog stays open with that tab shown.
				if (false == tab.validateChanges()) {
					// Activate the tab that is invalid
					tabbedPane.setSelectedComponent(tab);
					return;
				}
			}
			// Get the tabs in the correct order in which to commit the changes
			List commitOrder = getTabsInCommitOrder();
			iter = commitOrder.iterator();
			// Apply all the changes to the properties now they have all been
			// validated
			while (iter.hasNext()) {
				tab = (BasePropertyTabPane) iter.next();
				tab.applyChanges();
			}
			performOk = true;
		}

		// //////////////////////////////////////////////////////
		// //////////////////cleanup code////////////////////////
		// Called regardless of which button called the action
		// //////////////////////////////////////////////////////
		// We have to call close so that the listeners (such as prolog and
		// epilog) can be removed
		Iterator iter = tabs.iterator();
		// Reached by Cancel, by a successful OK, and by OK on a plan not in edit mode. The last
		// closes without applying anything and leaves performOk false. Every tab in tabs is
		// closed, including one without a visible tab.
		BasePropertyTabPane tab;
		while (iter.hasNext()) {
			tab = (BasePropertyTabPane) iter.next();
			tab.close();
		}
		dispose();
	}

	// The dialog constructor... which is a bit complicated
	public ActivityPropertiesDlg(Frame parent,
		Node Activity,
		WFApp wfapp,
		boolean isEventActivity) 	throws ModelException {

		super(parent, true);
		this.isEventActivity = isEventActivity;
		Plan plan = Activity.getPlan();

		Log.println(2,
					"ActivityPropertiesDlg: ActivityPropertiesDlg(Frame, Activity, WFApp, TWFRoleManager)");

		// Load the msgCat strings for the locale being run on
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		String title = isEventActivity ? 
                        "Event Activity Node Properties" : 
                        "Activity Node Properties";
                // The English title doubles as the message catalog key.
                setTitle(msgCat.getMsg(title));

		_docRepos = wfapp.getDocRepository();
		_twfRoleManager = wfapp.getRoleManager();

		_plan = plan;
		// Must be set before setupTabs, which reads both _activity and _plan.
		_activity = Activity;

		setSize(650, 450);
		setResizable(false);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 0));
		tabbedPane = new JTabbedPane();

		// Create the array-list of tabs
		tabs = new ArrayList();
		
		// Defaults to show the General Tab
		String strTabName = "General";
		
		// Now set the tabs required based on the UI configuration
		setupTabs(parent, Activity, wfapp);
		
		// Select each tab in turn once
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			// Each change of index fires the listener registered in setupTabs, when there is one,
			// so changedSelectedTab runs as each tab is visited. The first tab is already selected
			// by addTab, so index 0 fires no event here.
			tabbedPane.setSelectedIndex(i);
		}
		// Select the default tab
		setTab(msgCat.getMsg(strTabName));

		mainPanel.add(tabbedPane);

		getContentPane().add("Center", mainPanel);

		bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		bottomPanel.setBounds(0, 450, 483, 43);

		getContentPane().add("South", bottomPanel);

		OK = new JButton();
		OK.setText(msgCat.getMsg("button.ok.text"));
		OK.setActionCommand("OK");
		OK.setBounds(174, 10, 100, 23);
		OK.addActionListener(this);
		bottomPanel.add(OK);

		cancel = new JButton();
		cancel.setText(msgCat.getMsg("button.cancel.text"));
		cancel.setActionCommand("Cancel");
		cancel.setBounds(215, 10, 100, 23);
		cancel.addActionListener(this);
		bottomPanel.add(cancel);

		Help = new JButton();
		Help.setText(msgCat.getMsg("button.help.text"));
		Help.setActionCommand("Help");
		Help.setBounds(265, 10, 100, 23);
		Help.addActionListener(this);
		Help.setVisible(!OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON"));
		bottomPanel.add(Help);

		WindowUtil.sizeDialog(this, 650, 400, true);

	}
	
	// The dialog constructor... which is a bit complicated
	public ActivityPropertiesDlg(Frame parent, Node Activity, WFApp wfapp) throws ModelException {
            // A plain activity dialog, with isEventActivity false.
            this(parent, Activity, wfapp, false);
        }

	// The dialog constructor... which is a bit complicated
	public ActivityPropertiesDlg(JFrame parent, Node Activity, WFApp wfapp) throws ModelException {

		this((Frame) parent, Activity, wfapp);
	}

	// The dialog constructor... which is a bit complicated - wth the ability to
	// have the specific tab being displayed
	public ActivityPropertiesDlg(Frame parent,
		Node Activity,
		WFApp wfapp,
		String tabName) 	throws ModelException {
		// The delegated constructor first selects General. The requested tab then replaces that
		// selection if its localized name matches.
		this(parent, Activity, wfapp);

		Log.println(2,
					"ActivityPropertiesDlg: ActivityPropertiesDlg(Frame, Activity, WFApp, TWFRoleManager, selectedTab)");

		// Select the requested tab
		setTab(tabName);
	}

	// The dialog constructor... (alternate constructor using JFrame)
	public ActivityPropertiesDlg(JFrame parent, Node Activity, WFApp wfapp, String tabName) throws ModelException

	{
		this((Frame) parent, Activity, wfapp, tabName);
	}

	protected void setTab(String name)
	{
		Log.println(2, "ActivityPropertiesDlg:setTab:Name=" + name);
		Component panel;
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			panel = tabbedPane.getComponentAt(i);

			// The names compared are the localized names set in setupTabs, so callers pass
			// msgCat.getMsg results. No match leaves the selection unchanged.
			if (panel.getName().equals(name)) {
				tabbedPane.setSelectedComponent(panel);
				break;
			}
		}
	}

	public Dimension getMinimumSize()
	{
		if (mySize != null) {
			return mySize;
		}
		else {
			return super.getMinimumSize();
		}
	}

	public void setSize(int w, int h)
	{
		// Every size set is remembered as the minimum size, starting with 650 by 450 from the
		// constructor.
		mySize = new Dimension(w, h);
		super.setSize(w, h);
	}

	protected BasePropertyTabPane getFormTabPanel(Frame parent, WFApp wfapp, Node Activity)
	{
		return new FormTab(parent, wfapp, Activity);
	}

	protected BasePropertyTabPane getFormTabPanel(JFrame parent, WFApp wfapp, Node Activity)
	{
		return getFormTabPanel((Frame) parent, wfapp, Activity);
	}

	protected void setTab(int tabIndex, BasePropertyTabPane tab) throws ModelException
	{
		// Only replaces an existing tab. An index outside 0 to tabs.size() - 1 raises
		// ModelException with the index as its parameter.
		if ((tabIndex < 0) || (tabIndex > (tabs.size() - 1))) {
			ModelException ex = new ModelException(23017);
			ex.setParam(0, tabIndex);
			throw ex;
		}
		tabs.set(tabIndex, tab);
		// Removing and reinserting at the same index keeps the pane and tabs in step.
		tabbedPane.removeTabAt(tabIndex);
		tabbedPane.insertTab(tab.getTabTitle(), null, tab, tab.getToolTipText(), tabIndex);

	}

	protected void addTab(BasePropertyTabPane tab)
	{
		// Adds to the pane and to tabs together, so the Help lookup by index stays valid.
		tabbedPane.addTab(tab.getTabTitle(), null, tab, tab.getToolTipText());
		tabs.add(tab);
	}

	protected void setupTabs(Frame parent, Node activity, WFApp wfapp) throws ModelException {
		// Obtain the list of tabs that will be used
		String tabs = UIConfigMgr.getActivityNodePropertiesTabs();
		// Get the Plan
		Plan plan = activity.getPlan();
		// The local tabs string shadows the field, hence this.tabs below. A tab is included when
		// its name occurs anywhere in the configured string. Its position there is ignored, so tab
		// order is fixed by the order of this method.
		int tabIndex;

		// add the general panel, if selected to visible
		tabIndex = tabs.indexOf("General");
		if (-1 != tabIndex) {
			// Uses the _activity field, which the constructor sets before calling setupTabs.
			PropertiesDefaultPanel properties = new PropertiesDefaultPanel(parent, plan, _activity);
			properties.setName(msgCat.getMsg("General"));
			tabbedPane.addTab(properties.getTabTitle(), null, properties, properties.getToolTipText());
			properties.setWFElementName(_activity.getName());
			properties.setDesc(_activity.getDesc());
			// Store the tab in the list of tabs we are using
			this.tabs.add(properties);
		}

		// add the role/script selection panel, if selected to visible
		tabIndex = tabs.indexOf("Assignee");
                // Event activities never get an Assignee tab or a Forms tab.
                if (-1 != tabIndex && !isEventActivity) {
			// Save Expand Groups flag in TWFRoleScriptSelectionPanel class
			TWFRoleScriptSelectionPanel.expandGroupsFlag = _activity.isMarkedForExpandGroups();

			// expandGroupsFlag is static and is set just before this panel is built, so it carries
			// this activity's value.
			TWFRoleScriptSelectionPanel twfRoleSelectionPanel = new TWFRoleScriptSelectionPanel(parent,
				_twfRoleManager,
				_docRepos,
				msgCat.getMsg("Role"),
				_activity.getRole(),
				_activity.getRoleScript(),
				plan,
				true);
			twfRoleSelectionPanel.setName(msgCat.getMsg("Assignee"));
			twfRoleSelectionPanel.setActivity(_activity);
			tabbedPane.addTab(twfRoleSelectionPanel.getTabTitle(),
				null,
				twfRoleSelectionPanel,
				twfRoleSelectionPanel.getToolTipText());
			// Store the tab in the list of tabs we are using
			this.tabs.add(twfRoleSelectionPanel);
                        
		}

		// add the UDA selection panel, if selected to visible
		tabIndex = tabs.indexOf("User-defined Attributes");
		if (-1 != tabIndex)
		{
			// Create the consistency keeper and pass it through to the
			// TemplateManager
			UDAConsistencyKeeperInDialog uk = new UDAConsistencyKeeperInDialog(this, plan, activity);
			TemplateElementViewer templateElementViewer = new TemplateElementViewer(plan, wfapp.getWFSession(), uk);
			templateElementViewer.setName(msgCat.getMsg("User-defined Attributes"));
			tabbedPane.addTab(templateElementViewer.getTabTitle(),
				null,
				templateElementViewer,
				templateElementViewer.getToolTipText());
			// Store the tab in the list of tabs we are using
			this.tabs.add(templateElementViewer);
		}

		// add the Script selection panel, if selected to visible
		tabIndex = tabs.indexOf("Script");
		if ((-1 != tabIndex)
			&& !OperationModeProp.getBooleanProperty("HIDE_SCRIPT")) {

			ActivityScriptsPanel scriptsPanel = new ActivityScriptsPanel(parent,
				plan,
				_activity,
				_docRepos);
			scriptsPanel.setName(msgCat.getMsg("Script"));
			tabbedPane.addTab(scriptsPanel.getTabTitle(), null, scriptsPanel, scriptsPanel.getToolTipText());

			// Set the Scripts
			scriptsPanel.setPrologueScript(_activity.getPrologueScript());
			scriptsPanel.setEpilogueScript(_activity.getEpilogueScript());
			// Store the tab in the list of tabs we are using
			this.tabs.add(scriptsPanel);
		}

		// add the Form selection panel, if selected to visible
		tabIndex = tabs.indexOf("Forms");
		if ((-1 != tabIndex)
			&& !OperationModeProp.getBooleanProperty("HIDE_FORM")
                        && !isEventActivity) {

			// A JFrame parent goes through the JFrame overload, so a subclass overriding either
			// variant is called. By default the JFrame variant forwards to the Frame one.
			if (parent instanceof JFrame) {
				formPanel = getFormTabPanel((JFrame) parent, wfapp, activity);
			}
			else {
				formPanel = getFormTabPanel(parent, wfapp, activity);
			}

			formPanel.setName(msgCat.getMsg("Forms"));
			tabbedPane.addTab(formPanel.getTabTitle(), null, formPanel, formPanel.getToolTipText());
			// Store the tab in the list of tabs we are using
			this.tabs.add(formPanel);
		}

		// added new panel for Due date
		tabIndex = tabs.indexOf("Due Date");
		if (-1 != tabIndex) {
			try {
				DueDatePanel dueDatePanel = new DueDatePanel(wfapp, plan, activity);
				dueDatePanel.setName(msgCat.getMsg("Due Date"));
				tabbedPane.addTab(dueDatePanel.getTabTitle(), null, dueDatePanel, dueDatePanel.getToolTipText());
				// Store the tab in the list of tabs we are using
				this.tabs.add(dueDatePanel);
			} catch (Exception se) {
				// The dialog opens without the due date tab, as the instance dialogs do.
				Log.println(0, "ActivityPropertiesDlg.setupTabs: " + se);
				WindowUtil.errDlg(21702, se);
			}
		}

		// added new panel for Timer
		tabIndex = tabs.indexOf("Timers");
		if (-1 != tabIndex) {
			TimerPanel timerPanel = new TimerPanel();
			timerPanel.setName(msgCat.getMsg("Timers"));
			timerPanel.initialize(wfapp, activity);
			tabbedPane.addTab(timerPanel.getTabTitle(), null, timerPanel, timerPanel.getToolTipText());
			// Store the tab in the list of tabs we are using
			this.tabs.add(timerPanel);
		}

		// /////////////////////////
		// Action Set Tab Creation //
		// /////////////////////////
		tabIndex = tabs.indexOf("Action Set");
		if (-1 != tabIndex) {
			ActivityActionSetPanel actionSetPanel = new ActivityActionSetPanel(parent, wfapp, plan, activity);
			actionSetPanel.setName(msgCat.getMsg("Action Set"));
			tabbedPane.addTab(actionSetPanel.getTabTitle(), null, actionSetPanel, actionSetPanel.getToolTipText());
			// Store the tab in the list of tabs we are using
			this.tabs.add(actionSetPanel);
		}

		// ///////////////////////////////////
		// Exception Handling Tab Creation //
		// ///////////////////////////////////
		tabIndex = tabs.indexOf("Exception Handling");
		if (-1 != tabIndex) {
			ActivityExceptionPanel activityExceptionPanel = new ActivityExceptionPanel(parent,
				wfapp,
				plan,
				activity);
			activityExceptionPanel.setName(msgCat.getMsg("Exception Handling"));
			tabbedPane.addTab(activityExceptionPanel.getTabTitle(),
				null,
				activityExceptionPanel,
				activityExceptionPanel.getToolTipText());
			// Store the tab in the list of tabs we are using
			this.tabs.add(activityExceptionPanel);
		}
                
		// //////////////////////////
		// Trigger Tab Creation //
		// //////////////////////////
		tabIndex = tabs.indexOf("Triggers");
		if (-1 != tabIndex) {
			TriggerTabPanel triggerTabPanel = new TriggerTabPanel(parent, wfapp, plan, activity, isEventActivity);
			triggerTabPanel.setName(msgCat.getMsg("Triggers"));
			String triggersTabTooltip = isEventActivity ? 
                                "Displays Event Activity Triggers" :
                                "Displays Activity Triggers";
                        triggerTabPanel.setToolTipText(msgCat.getMsg(triggersTabTooltip));	

                        String helpFileName = isEventActivity ? "TriggerNode.html" : "MakeChoiceTriggers.html";
			triggerTabPanel.setHelpFileName(helpFileName);
                        // With no event types the panel gets no visible tab, but it is still
                        // validated, applied and closed on OK, so tabs can hold one more entry
                        // than tabbedPane. Triggers are added last, so every earlier position in
                        // tabs still matches a pane index.
                        if (triggerTabPanel.getEventTypeCount() > 0) {
                            
			    tabbedPane.addTab(triggerTabPanel.getTabTitle(), 
					    null, 
					    triggerTabPanel, 
					    triggerTabPanel.getToolTipText());
                        }
			// Store the tab in the list of tabs we are using
			this.tabs.add(triggerTabPanel);
		}

		// The listener is added only when setting data info exists and the plan is in edit mode at
		// this point. changedSelectedTab checks both again each time it runs.
		if (WindowUtil.getSettingDataItemInfo() != null) {
			if (_plan.isInEditMode()) {
				tabbedPane.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e)
					{
						changedSelectedTab(e);
					}
				});
			}
		}
	}

	public void changedSelectedTab(ChangeEvent e)
	{
		if (_plan.isInEditMode()) {
			SettingDataItemInfo entity = WindowUtil.getSettingDataItemInfo();

			if (entity != null) {
				int pageCount = tabbedPane.getComponentCount();

				// Cleared first, then refilled by every UDA viewer, and only then read by the
				// selected trigger panel.
				entity.clear();

				for (int i = 0; i < pageCount; i++) {
					// Each tab component is cast to JPanel, so every tab must be one.
					JPanel panel = (JPanel) tabbedPane.getComponentAt(i);
					if (panel instanceof TemplateElementViewer) {
						((TemplateElementViewer) panel).setSettingDataItemInfo();
					}
				}

				JPanel panel = (JPanel) tabbedPane.getSelectedComponent();
				if (panel instanceof TriggerTabPanel) {
					((TriggerTabPanel) panel).reflectSettingDataItemInfo();
				}
			}
		}
	}

	/**
	 * Returns a list of the tab panels in the order in which their values
	 * should be committed to the underlying object
	 */
	private List getTabsInCommitOrder()
	{
		// Tabs are keyed by their localized display name, so every tab needs a distinct name. A
		// second tab with the same name replaces the first in the map and is then never committed.
		HashMap map = new HashMap(tabs.size());
		Iterator iter = tabs.iterator();
		while (iter.hasNext()) {
			BasePropertyTabPane tab = (BasePropertyTabPane) iter.next();
			String name = tab.getName();
			map.put(name, tab);
		}

		// Commit order differs from display order: Script is applied before Assignee, and Timers
		// before Due Date.
		ArrayList orderedTabs = new ArrayList();
		// Place tabs into order
		Object temp;
		// General
		if (null != (temp = map.remove(msgCat.getMsg("General")))) {
			orderedTabs.add(temp);
		}
		// Scripts
		if (null != (temp = map.remove(msgCat.getMsg("Script")))) {
			orderedTabs.add(temp);
		}
		// Roles/Assignees
		if (null != (temp = map.remove(msgCat.getMsg("Assignee")))) {
			orderedTabs.add(temp);
		}
		// UDA
		if (null != (temp = map.remove(msgCat.getMsg("User-defined Attributes")))) {
			orderedTabs.add(temp);
		}
		// Forms
		if (null != (temp = map.remove(msgCat.getMsg("Forms")))) {
			orderedTabs.add(temp);
		}
		// Timers
		if (null != (temp = map.remove(msgCat.getMsg("Timers")))) {
			orderedTabs.add(temp);
		}
		// Due Date
		if (null != (temp = map.remove(msgCat.getMsg("Due Date")))) {
			orderedTabs.add(temp);
		}
		// Action Set
		if (null != (temp = map.remove(msgCat.getMsg("Action Set")))) {
			orderedTabs.add(temp);
		}
		// Exception Handling
		if (null != (temp = map.remove(msgCat.getMsg("Exception Handling")))) {
			orderedTabs.add(temp);
		}
		// Triggers
		if (null != (temp = map.remove(msgCat.getMsg("Triggers")))) {
			orderedTabs.add(temp);
		}

		// Add the remaining tabs, if someone has added their own tab then we
		// need to account for them regardless of the order
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			Object tab = it.next();
			orderedTabs.add(tab);
		}

		return orderedTabs;
	}

	/**
	 * Return if ok was performed
	 */
	public boolean performOk()
	{
		// True only after every tab was validated and applied on OK.
		return performOk;
	}

	/**
	 * Return the Twf Role selection panel
	 */
	public TWFRoleScriptSelectionPanel getRolePanel()
	{
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) instanceof TWFRoleScriptSelectionPanel) {
				return (TWFRoleScriptSelectionPanel) tabbedPane.getComponentAt(i);
			}
		}
		return null;
	}

	/**
	 * Function returns the uda panel, or null if it has not been created
	 */
	public TemplateElementViewer getUDAPanel()
	{
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) instanceof TemplateElementViewer) {
				return (TemplateElementViewer) tabbedPane.getComponentAt(i);
			}
		}
		return null;
	}

	/**
	 * Function returns the scripts panel, or null if it has not been created
	 */
	public ActivityScriptsPanel getScriptsPanel()
	{
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) instanceof ActivityScriptsPanel) {
				return (ActivityScriptsPanel) tabbedPane.getComponentAt(i);
			}
		}
		return null;
	}

	/**
	 * Return the due date panel
	 */
	public DueDatePanel getDueDatePanel()
	{
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) instanceof DueDatePanel) {
				return (DueDatePanel) tabbedPane.getComponentAt(i);
			}
		}
		return null;
	}

	/**
	 * Return the timer panel
	 */
	public TimerPanel getTimerPanel()
	{
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) instanceof TimerPanel) {
				return (TimerPanel) tabbedPane.getComponentAt(i);
			}
		}
		return null;
	}

        /**
         * Return the ActionSetPanel object, or null if it could not be found
         */
        public ActivityActionSetPanel getActionSetPanel() {
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                if (tabbedPane.getComponentAt(i) instanceof ActivityActionSetPanel) {
                    return (ActivityActionSetPanel) tabbedPane.getComponentAt(i);
                }
            }
            return null;
        }

	/**
	 * Return the Trigger panel
	 */
	public TriggerTabPanel getTriggerPanel()
	{
            // Searches the pane, not tabs, so this returns null when the trigger panel exists but
            // has no visible tab.
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                if (tabbedPane.getComponentAt(i) instanceof TriggerTabPanel) {
                    return (TriggerTabPanel) tabbedPane.getComponentAt(i);
                }
            }
            return null;
        }

	public void getReferringProperties(String propertyName, Set referrers, String referringType)
	{
		// The referringType argument is not used; every UDA-aware tab gets this dialog's localized
		// title instead. Only tabs in the pane are asked.
		String label = msgCat.getMsg(isEventActivity ? "Event Activity Node Properties" : "Activity Node Properties");
		for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
			Component tab = tabbedPane.getComponentAt(i);
			if (tab instanceof UDAManipulator) {
				((UDAManipulator) tab).getReferringProperties(propertyName, referrers, label);
			}
		}
	}
}
