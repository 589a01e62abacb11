/*
 * Builds a modal dialog that shows and edits the properties of one workflow activity instance
 * through tabs picked by a UI configuration string. The constructor takes the document repository,
 * role manager and session from the application. It then has setupTabs create each configured
 * panel, adding it both to the tabbed pane and to the parallel tabs list. OK asks every tab to
 * validate, applies changes in a fixed commit order, then closes every tab and disposes. Cancel
 * only closes and disposes. Help uses the selected pane index to look up a tab in the list and
 * shows that tab's help file.
 */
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
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Acts as its own window, button and text listener; of the window events only closing does
 * anything, and text changes are only logged.
 */
public class ActivityInstancePropertiesDlg extends JDialog 
	implements WindowListener, ActionListener, TextListener {

	private JButton OK;
	private Plan _plan;
	private JButton cancel;
	private JButton Help;
	private BasePropertyTabPane formPanel;
	private JPanel bottomPanel;
	private NodeInstance _activity;
	private MessageCatalog msgCat;
	private JTabbedPane tabbedPane;
	private DocRepository _docRepos;
	private TWFRoleManager _twfRoleManager;
	private WFSession serverSession;
	/** Parent frame of this dialog */
	private Frame parentFrame;

	/**
	 * Panels kept alongside the tabbed pane; Help and setTab(int, BasePropertyTabPane) use one
	 * index for both this list and the pane.
	 */
	private ArrayList tabs;

	/**
	 * Last size passed to setSize, reported as the minimum size; initDlg sets it to 650 x 425, so
	 * after construction getMinimumSize returns that.
	 */
	private Dimension mySize = null;

	public DMS getDMS() {
		Log.println(2, "ActivityInstanceProperties: getDMS()");
		return _docRepos.getDMS();
	}

	public void setPlan(Plan plan) {
		Log.println(2, "ActivityInstanceProperties: setPlan(Plan)");
		_plan = plan;
	}

	public void setActivity(NodeInstance activity) {
		Log.println(2, "ActivityInstanceProperties: setActivity(Activity)");
		_activity = activity;
	}

	/**
	 * Disposes directly, so close() is not called on the tabs here as it is for OK and Cancel.
	 */
	public void windowClosing(WindowEvent event) {
		Log.println(2, "ActivityInstanceProperties: windowClosing(WindowEvent)");
		dispose();
	}

	public void textValueChanged(TextEvent event) {
		Log.println(2, "ActivityInstanceProperties: textValueChanged(TextEvent)");
	}

	public void actionPerformed(ActionEvent e) {
		Log.println(2, "ActivityInstanceProperties: actionPerformed(ActionEvent)");
		// Help returns early, leaving the dialog open.
		if (e.getActionCommand().equals("Help")) {
			// Determine index of active panel in tab
			int tabIndex = tabbedPane.getSelectedIndex();
			// obtain corresponding tab panel
			BasePropertyTabPane basePropertyTabPane = (BasePropertyTabPane) tabs
					.get(tabIndex);
			String helpFileName = basePropertyTabPane.getHelpFileName();
			// The applet registered under "GPUI" is cast to GVApplet to show the help section for
			// the selected tab.
			GVApplet ga = (GVApplet) AppletList.getApplet("GPUI");
			ga.showHelpSection(helpFileName);
			return;
		} else {
			// Any command other than Help and OK, in practice Cancel, skips validation and apply
			// and falls through to closing.
			if (e.getActionCommand().equals("OK")) {
				// All tabs validate before any tab applies, so one failing tab returns with
				// nothing applied and the dialog still open.
				for (Iterator iter = tabs.iterator(); iter.hasNext();) {
					BasePropertyTabPane tab = (BasePropertyTabPane) iter.next();
					if (!tab.validateChanges())
						return;
				}
				// Apply follows the fixed order from getTabsInCommitOrder, not the order in which
				// the tabs were created.
				for (Iterator iter = getTabsInCommitOrder().iterator(); iter
						.hasNext();) {
					BasePropertyTabPane tab = (BasePropertyTabPane) iter.next();
					tab.applyChanges();
				}				
			}
			// Runs for both OK and Cancel, giving each tab the chance to release what it holds
			// before the dialog is disposed.
			for (Iterator iter = tabs.iterator(); iter.hasNext();) {
				BasePropertyTabPane tab = (BasePropertyTabPane) iter.next();
				tab.close();
			}
			dispose();
		}
	}

	public ActivityInstancePropertiesDlg(Frame parent, NodeInstance activity, WFApp application) {
		// Modal, so the caller blocks until the dialog is disposed.
		super(parent, true);

		this.parentFrame = parent;

		Log
				.println(
						2,
						"ActivityInstanceProperties: ActivityInstancePropertiesDlg(Frame, Activity, ProcessInst, DocRepository, TWFRoleManager)");

		_docRepos = application.getDocRepository();
		_twfRoleManager = application.getRoleManager();

		_plan = null;
		_activity = activity;
		serverSession = application.getWFSession();
		// initDlg must come before setupTabs because it creates msgCat, which setupTabs needs for
		// every tab name.
		initDlg();
		tabbedPane = new JTabbedPane();
		getContentPane().add("Center", tabbedPane);
		// Pane and list must both exist before setupTabs fills them.
		tabs = new ArrayList();

		String tempString = "General";
		setupTabs(parent, _activity, application);
		// Matches the localized "General" against component names; if that tab is not configured,
		// nothing matches and the pane keeps its default selection.
		setTab(msgCat.getMsg(tempString));
		layoutDlg();
	}
	public ActivityInstancePropertiesDlg(JFrame parent, NodeInstance activity, WFApp application) {
		this((Frame)parent, activity, application);
	}
	
	public ActivityInstancePropertiesDlg(Frame parent, NodeInstance activity,
			WFApp application, String tabName) {
		// The tabName must equal a localized component name as set in setupTabs; otherwise the
		// "General" selection from the delegate constructor stays.
		this(parent, activity, application);
		Log.println(2, "ActivityInstanceProperties: ActivityInstancePropertiesDlg(Frame, Activity, ProcessInstance, DocRepository, TWFRoleManager, selectedTab)");
		setTab(tabName);
	}
	public ActivityInstancePropertiesDlg(JFrame parent, NodeInstance activity, WFApp application, String tabName) {
		this((Frame)parent, activity, application, tabName);
	}

	protected void initDlg() {
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		setTitle(msgCat.getMsg("Activity Instance Properties"));
		addWindowListener(this);
		// Goes through the overridden setSize, which also records mySize.
		setSize(650, 425);
		setResizable(false);
	}

	private void layoutDlg() {
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		bottomPanel.setBounds(0, 450, 483, 43);
		getContentPane().add("South", bottomPanel);
		OK = new JButton(msgCat.getMsg("OK"));
		OK.setActionCommand("OK");
		OK.setBounds(174, 10, 100, 23);
		OK.addActionListener(this);
		bottomPanel.add(OK);
		cancel = new JButton(msgCat.getMsg("Cancel"));
		cancel.setActionCommand("Cancel");
		cancel.setBounds(215, 10, 100, 23);
		cancel.addActionListener(this);
		bottomPanel.add(cancel);
		Help = new JButton(msgCat.getMsg("Help"));
		Help.setActionCommand("Help");
		Help.setBounds(265, 10, 100, 23);
		Help.addActionListener(this);
		bottomPanel.add(Help);
	}

	/**
	 * Selects the tab whose component has the given name.
	 */
	protected void setTab(String name) {
		Log.println(2, "ActivityInstancePropertiesDlg:setTab:Name=" + name);
		// Stops at the first tab whose name matches; if none matches, the selection is left
		// unchanged.
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			Component tab = tabbedPane.getComponentAt(i);
			if (tab.getName().equals(name)) {
				tabbedPane.setSelectedComponent(tab);
				break;
			}
		}
	}

	public void windowOpened(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public Dimension getMinimumSize() {
		if (mySize != null) {
			return mySize;
		}
		return super.getMinimumSize();
	}

	public void setSize(int width, int height) {
		// Recorded before the real resize so getMinimumSize reports exactly the last requested
		// size.
		mySize = new Dimension(width, height);
		super.setSize(width, height);
	}

	/**
	 * Provides the formTabPanel for this Properties dialog.
	 */
	protected BasePropertyTabPane getFormTabPanel(Frame frame,
			WFApp application, NodeInstance activity) {
		// Subclasses can override this to supply a different forms tab; the JFrame overload below
		// delegates here unless it is also overridden.
		return new FormTab(frame, application, activity);
	}
	protected BasePropertyTabPane getFormTabPanel(JFrame frame,
			WFApp application, NodeInstance activity) {
		return getFormTabPanel((Frame)frame, application, activity);
	}

	/**
	 * Replace the tab at a given position in the dialog.
	 * @param tabPosition the 0-based index of the tab to be replaced
	 * @param newTab the new tab
	 * @throws ModelException if the position is out of range
	 */
	protected void setTab(int tabPosition, BasePropertyTabPane newTab) throws ModelException {
		// Valid positions are 0 to size-1; with three tabs, position 3 or -1 throws ModelException
		// 23017 with the position as parameter 0.
		if ((tabPosition < 0) || (tabPosition > (tabs.size() - 1))) {
			ModelException me = new ModelException(23017);
			me.setParam(0, tabPosition);
			throw me;
		}
		// List and pane are replaced at the same index so Help lookups stay aligned.
		tabs.set(tabPosition, newTab);
		tabbedPane.removeTabAt(tabPosition);
		tabbedPane.insertTab(newTab.getTabTitle(), null, newTab, newTab.getToolTipText(), tabPosition);

	}

	/**
	 * Add a new tab to the dialog.
	 * @param newTab the tab to add
	 */
	protected void addTab(BasePropertyTabPane newTab) {
		// Appends to pane and list together, keeping their indexes equal.
		tabbedPane.addTab(newTab.getTabTitle(), null, newTab, newTab.getToolTipText());
		tabs.add(newTab);
	}

	/**
	 * Creates the tabs listed in the UI configuration.
	 */
	protected void setupTabs(Frame parent, NodeInstance activity,
			WFApp application) {

		String tmp;

		// Each tab below is built when its English key occurs anywhere in this string (indexOf),
		// e.g. "General,Forms" yields only the General and Forms tabs.
		String displayInclude = UIConfigMgr
				.getActivityInstancePropertiesTabs();

		Plan plan = activity.getPlan();

		// If the lookup fails, the error is shown and processInstance stays null, yet tab creation
		// continues with that null.
		ProcessInstance processInstance = null;
		try  {
			processInstance = _activity.getProcessInstance();
		} catch (ModelException me) {
			Log.println(0,
					"ActInstPropDlg.setupTabs: " + me);
			WindowUtil.errDlg(18812,me);
		}
		
		try {
			// Set up General panel
			tmp = "General";
			// Tabs are added in this method's order, which fixes pane order and list indexes.
			if (displayInclude.indexOf(tmp) != -1) {
				PropertiesDefaultPanel generalTab = new PropertiesDefaultPanel(
						parent, processInstance, activity);
				generalTab.setName(msgCat.getMsg(tmp));
				tabbedPane.addTab(generalTab.getTabTitle(), null, generalTab,
						generalTab.getToolTipText());
				generalTab.setWFElementName(_activity.getName());
				generalTab.setDesc(_activity.getDesc());
				tabs.add(generalTab);
			}

			String role, roleScript;

			// Role data is read once for the Assignee tab; on failure the method returns, so at
			// most the General tab exists.
			try {
				role = _activity.getRole();
				roleScript = _activity.getRoleScript();
			} catch (ModelException se) {
				Log.println(
						0,
						"ActInstPropDlg:setupTabs: " + se);
				WindowUtil.errDlg(18058, se);
				return;
			}

			// Set up TWFRoleScriptSelection
			tmp = "Assignee";
			if (displayInclude.indexOf(tmp) != -1) {
				// A static flag shared by every TWFRoleScriptSelectionPanel, so it is set from
				// this activity just before the panel is built.
				TWFRoleScriptSelectionPanel.expandGroupsFlag = _activity.isMarkedForExpandGroups();
				TWFRoleScriptSelectionPanel roleScriptSelectionPanel= new TWFRoleScriptSelectionPanel(
						parent, _twfRoleManager, _docRepos, msgCat
								.getMsg("Assignee"), role, roleScript,
						processInstance, true);
				roleScriptSelectionPanel.setName(msgCat.getMsg(tmp));
				roleScriptSelectionPanel.setActivityInstance(_activity);
				tabbedPane.addTab(roleScriptSelectionPanel.getTabTitle(), null,
						roleScriptSelectionPanel, roleScriptSelectionPanel
								.getToolTipText());
				tabs.add(roleScriptSelectionPanel);
			}

			// Set up TemplateElementViewer
			tmp = "User-defined Attributes";
			if (displayInclude.indexOf(tmp) != -1) {
				TemplateElementViewer attribPanel = new TemplateElementViewer(processInstance);
				attribPanel.setName(msgCat.getMsg(tmp));
				tabbedPane.addTab(attribPanel.getTabTitle(), null, attribPanel,
						attribPanel.getToolTipText());
				tabs.add(attribPanel);
			}

			tmp = "Script";
			if (displayInclude.indexOf(tmp) != -1) {
				ActivityScriptsPanel scriptPanel = new ActivityScriptsPanel(
						parent, processInstance, _activity, _docRepos);
				scriptPanel.setName(msgCat.getMsg(tmp));
				tabbedPane.addTab(scriptPanel.getTabTitle(), null, scriptPanel,
						scriptPanel.getToolTipText());
				tabs.add(scriptPanel);
				// Scripts are loaded after the tab is already in pane and list, so a failure here
				// leaves the tab in place with its scripts unset.
				try {
					scriptPanel.setPrologueScript(_activity.getPrologueScript());
					scriptPanel.setEpilogueScript(_activity.getEpilogueScript());
				} catch (Exception se) {
					Log.println(
							0,
							"ActInstPropDlg:setupTabs: " + se);
					WindowUtil.errDlg(18119, se);
				}
			}

			tmp = "Forms";
			if (displayInclude.indexOf(tmp) != -1) {
				// Picks the JFrame overload when possible, so a subclass overriding either variant
				// is called.
				if (parent instanceof JFrame) {
					formPanel = getFormTabPanel((JFrame)parent, application, _activity);
				} else {
					formPanel = getFormTabPanel(parent, application, _activity);
				}
				formPanel.setName(msgCat.getMsg(tmp));
				tabbedPane.addTab(formPanel.getTabTitle(), null,
						formPanel, formPanel.getToolTipText());
				tabs.add(formPanel);
			}

			tmp = "Due Date";
			if (displayInclude.indexOf(tmp) != -1) {
				// Set up DueDatePanel
				try {
					DueDatePanel dueDatePanel = new DueDatePanel(application, plan,_activity, processInstance);
					dueDatePanel.setName(msgCat.getMsg(tmp));
					tabbedPane.addTab(dueDatePanel.getTabTitle(), null,
							dueDatePanel, dueDatePanel.getToolTipText());
					tabs.add(dueDatePanel);
				} catch (Exception se) {
					Log.println(0,
							 "ActInstPropDlg:setupTabs: " + se);
					WindowUtil.errDlg(21702, se);
				}
			}

			tmp = "Timers";
			if (displayInclude.indexOf(tmp) != -1) {
				// Set up TimerPanel
				TimerPanel timerPanel = new TimerPanel();
				timerPanel.setName(msgCat.getMsg(tmp));
				// Initialized with the activity before being added, so the tab shows its data on
				// first display.
				timerPanel.initialize(application, _activity);
				tabbedPane.addTab(timerPanel.getTabTitle(), null, timerPanel,
						timerPanel.getToolTipText());
				tabs.add(timerPanel);
			}

			tmp = "Timer Status";
			if (displayInclude.indexOf(tmp) != -1) {
				// Set up TimerStatusPanel
				TimerStatusPanel timerStatusPanel = new TimerStatusPanel(
						parent, application, _activity);
				timerStatusPanel.setName(msgCat.getMsg(tmp));
				tabbedPane.addTab(timerStatusPanel.getTabTitle(), null,
						timerStatusPanel, timerStatusPanel.getToolTipText());
				tabs.add(timerStatusPanel);
			}

			// Action set panel

			tmp = "Action Set";
			if (displayInclude.indexOf(tmp) != -1) {
				try {
					// Uses the process instance's plan; a null processInstance throws here and is
					// caught below, shown as error 18119, with the tab skipped.
					ActivityActionSetPanel proActionSetPanel = new ActivityActionSetPanel(
							parent, application, processInstance.getPlan(), _activity);
					proActionSetPanel.setName(msgCat.getMsg(tmp));
					tabbedPane.addTab(proActionSetPanel.getTabTitle(), null,
							proActionSetPanel, proActionSetPanel
									.getToolTipText());
					tabs.add(proActionSetPanel); 
				} catch (Exception se) {
					Log.println(
							0,
							 "ActInstPropDlg:setupTabs: " + se);
					WindowUtil.errDlg(18119, se);
				}
			}

			// Triggers
			tmp = "Triggers"; 
			if (displayInclude.indexOf(tmp) != -1) {
				try {
					TriggerTabPanel triggerPanel = new TriggerTabPanel(parent,
							application, processInstance.getPlan(), _activity);
					triggerPanel.setName(msgCat.getMsg(tmp));
					triggerPanel.setToolTipText(msgCat.getMsg("Displays Activity Triggers"));
					triggerPanel.setHelpFileName("MakeChoiceTriggers.html");
					// The tab is only shown when there are event types
					if (triggerPanel.getEventTypeCount() > 0) {						
						tabbedPane.addTab(triggerPanel.getTabTitle(), null, triggerPanel, triggerPanel.getToolTipText());
					}
					// Added to the list even when not shown in the pane, so it is still validated,
					// applied and closed on OK.
					tabs.add(triggerPanel);
				} catch (Exception se) {
					Log.println(
							0,
							"ActInstPropDlg:setupTabs: " + se);
					WindowUtil.errDlg(18119, se);
				}
			}
		} catch (Throwable t) {
			// Only this trace is printed; no error dialog is shown for failures that reach this
			// catch.
			t.printStackTrace();
			// Drop a tab that reached the pane but not the list, so pane and list indexes match.
			while (tabbedPane.getTabCount() > tabs.size()) {
				tabbedPane.removeTabAt(tabbedPane.getTabCount() - 1);
			}
		}
	}

	/**
	 * Orders tabs for apply by their localized component names: General, Script, Assignee,
	 * User-defined Attributes, Forms, Timers, Due Date, Action Set, Triggers. For example,
	 * General, Assignee, Script, Timer Status gives General, Script, Assignee, Timer Status.
	 */
	private List getTabsInCommitOrder() {
		HashMap myMap = new HashMap(tabs.size());
		for (Iterator iter = tabs.iterator(); iter.hasNext();) {
			BasePropertyTabPane tab = (BasePropertyTabPane) iter.next();
			// Keyed by name, so if two tabs share a name only the later one stays in the map and
			// is returned.
			myMap.put(tab.getName(), tab);
		}
		ArrayList order = new ArrayList();
		Object o;
		o = myMap.remove(msgCat.getMsg("General"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("Script"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("Assignee"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("User-defined Attributes"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("Forms"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("Timers"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("Due Date"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("Action Set"));
		if (o != null) {
			order.add(o);
		}
		o = myMap.remove(msgCat.getMsg("Triggers"));
		if (o != null) {
			order.add(o);
		}

		// Tabs not named above, such as Timer Status, are appended in HashMap iteration order,
		// which has no defined sequence.
		for (Iterator iter = myMap.values().iterator(); iter.hasNext();) {
			Object element = iter.next();
			order.add(element);
		}
		return order;
	}
}
