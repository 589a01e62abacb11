/*
 * Modal properties dialog for a delay node, working in one of two modes. Constructors that take a
 * Node set plan (design mode), and those that take a NodeInstance set process (runtime mode). Each
 * fills a tabbed pane with panels and then calls buildUI to add the OK, Cancel and Help buttons.
 * OK validates the BasePropertyTabPane tabs and applies every panel's changes, but only when the
 * plan is in edit mode or the process is in structural edit mode. Callers read performOk() after
 * the dialog closes. The selectedTab constructors build the dialog first and then choose the
 * starting tab.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.timerview.TimerPanel;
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
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A DelayNodePropertiesDlg class represents a delay node UI.
 */
public class DelayNodePropertiesDlg extends JDialog implements ActionListener, TextListener, UDAManipulator {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * TabHelp keeps the last matched help page, so a tab title with no match reopens the previous
	 * page, or the initial value the first time.
	 */
	private int TabIndex; 
	private String TabHelp = ""; 
	private javax.swing.JButton OK;
	private javax.swing.JButton cancel;
	private javax.swing.JButton Help;
	private Frame m_frame;
	private Plan plan; //not null if plan mode, otherwise is null
	private ProcessInstance process; //not null if process mode, otherwise is null

	private MessageCatalog msgCat = null;
	
	
	private javax.swing.JPanel topPanel;
	private javax.swing.JPanel bottomPanel;

	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel tabPanel;
	private DocRepository _docRepos;

	private TWFRoleManager _twfRoleManager;
	private PropertiesDefaultPanel generalPanel;
	private TemplateElementViewer userDefinedAttributesPanel;
	private ActivityScriptsPanel scriptPanel;
	private TimerPanel m_pnlTimer;
	private TimerStatusPanel m_pnlTimerStatus;
	private ActivityActionSetPanel actionSetPanel;
	private ActivityExceptionPanel exceptionPanel;

	/**
	 * Set only when OK applied the changes; read through performOk() after the modal dialog is
	 * disposed.
	 */
	private boolean performOk;

	/**
	 * Delegates to the document repository that every constructor takes from WFApp.
	 */
	public DMS getDMS() { 
		Log.println(2, "DelayNodePropertiesDlg: getDMS()");
 		return _docRepos.getDMS(); 
  	}
	
	/**
	 * Replaces the plan that actionPerformed and changedSelectedTab test to decide whether design
	 * mode applies.
	 */
	public void setPlan(Plan plan) {
		Log.println(2,"DelayNodePropertiesDlg: setPlan(Plan)");
		this.plan = plan;
		
	}

	public void textValueChanged(TextEvent e) {
		Log.println(2, "DelayNodePropertiesDlg: textValueChanged(TextEvent)");
	}
	/**
	 * Only tabs that are BasePropertyTabPane are checked, in tab order. The first failure returns
	 * false, so the OK handler returns and the dialog stays open.
	 */
	private boolean validateTabs()
	{
		//check to see it these tabs are valid 
		int tabsPresent = tabbedPane.getTabCount();
		for ( int i=0; i<tabsPresent; ++i )
		{
			Component cmp = tabbedPane.getComponentAt(i);
			if ( cmp instanceof BasePropertyTabPane )
			{
				BasePropertyTabPane tab = (BasePropertyTabPane) cmp;
				if ( ! tab.validateChanges() )
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Is invoked when the OK, Help or Cancel button is pushed.<p>
	 * OK: Closes a dialog box using the entered information and performs processing.<p>
	 * Help: Calls the help window. Section is switched depending on which tab is selected.<p>
	 * Cancel: Cancel processing and close the dialog box.
	 */
	public void actionPerformed(ActionEvent e) {

		Log.println(2, "DelayNodePropertiesDlg: actionPerformed(ActionEvent)");
		// The dialog is disposed only after validation passes, so invalid input keeps it open for
		// correction.
		if (e.getActionCommand().equals("OK")) {
			
			// Design mode applies all six panels; the Timers tab applies only its cached changes.
			if(plan != null && plan.isInEditMode()){

				if ( validateTabs() == false )
					return;

				generalPanel.applyChanges();
				scriptPanel.applyChanges();
				userDefinedAttributesPanel.applyChanges();
				
				m_pnlTimer.applyCachedChanges();
				actionSetPanel.applyChanges();
				exceptionPanel.applyChanges();
				
				
				performOk = true;

			} else if(process != null && process.isInStructuralEditMode()) {

				// Runtime mode also applies Timer Status, which only instance dialogs create.
				// actionSetPanel and exceptionPanel can be null here, because the instance
				// constructor catches failures while creating them.
				if ( validateTabs() == false )
					return;

				generalPanel.applyChanges();
				userDefinedAttributesPanel.applyChanges();
				scriptPanel.applyChanges();

				m_pnlTimer.applyCachedChanges();//Apply only changed cache				
				m_pnlTimerStatus.applyChanges();

				if (actionSetPanel != null)
					actionSetPanel.applyChanges();
				if (exceptionPanel != null)
					exceptionPanel.applyChanges();
				
				performOk = true;
				
			}
			// The dialog is also disposed when neither mode is editable; performOk then stays
			// false and nothing is applied.
			this.dispose();
		} else if (e.getActionCommand().equals("Cancel")) {
			this.dispose();
		} else if (e.getActionCommand().equals("Help")) {
			// The help page is chosen by comparing the selected tab's title with the localized tab
			// titles used when the tabs were added.
			TabIndex = tabbedPane.getSelectedIndex();
			String s = tabbedPane.getTitleAt(TabIndex);
			if (s.equals(msgCat.getMsg("General")))
					TabHelp = "GenAttributes.html";
			else if (s.equals(msgCat.getMsg("User-defined Attributes")))
					TabHelp = "DefineUDAs.html";
			else if (s.equals(msgCat.getMsg("Script")))
					TabHelp = "DefineScripts.html";
			else if (s.equals(msgCat.getMsg("Timers")))
					TabHelp = "DefineTimers.html";
			else if (s.equals(msgCat.getMsg("Action Set")))
					TabHelp = "AttachActionSets.html";
			else if (s.equals(msgCat.getMsg("Exception Handling")))
					TabHelp = "ErrorHandling.html";
			else if (s.equals(msgCat.getMsg("Timer Status")))
					TabHelp = "ViewTimerStat.html";
			// Help opens through the applet registered as GPUI, cast to GVApplet.
			GVApplet applet = (GVApplet) AppletList.getApplet("GPUI");
			applet.showHelpSection(TabHelp);
		}
	}


	/**
	 * Constructor for a delay node instance property UI
	 */
	public DelayNodePropertiesDlg(Frame m_frame, NodeInstance nodeInst, 
							 WFApp wfapp) {
		
		// plan stays null, so actionPerformed and getReferringProperties treat this dialog as
		// runtime mode.
		super(m_frame,true);
		
		this.m_frame = m_frame;
		
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		
		plan = null;
		// If the process instance cannot be obtained, an error dialog is shown and construction
		// continues with process null.
		try{
		    process = nodeInst.getProcessInstance();
		}catch(ModelException me){
			Log.println(0, "DelayNodePropertiesDlg.constr: " + me);
			WindowUtil.errDlg(18812, me);
		}
		 
		_twfRoleManager = wfapp.getRoleManager();
		setTitle(msgCat.getMsg("DELAY_NODE_INSTANCE_PROPERTIES_KEY"));

		_docRepos = wfapp.getDocRepository();
		
		tabPanel = new JPanel();
		tabPanel.setLayout(new GridLayout(1,0));

		
		// Tab order is General, User-defined Attributes, Script, Timers, Timer Status, Action Set,
		// Exception Handling, which gives indices 0 to 6 for the selectedTab constructor.
		generalPanel = new PropertiesDefaultPanel(m_frame, process, nodeInst);
		tabbedPane.addTab(msgCat.getMsg("General"), null, generalPanel,
			msgCat.getMsg("Displays general Information"));
		
		userDefinedAttributesPanel = new TemplateElementViewer(process);
		tabbedPane.addTab(msgCat.getMsg("User-defined Attributes"), null,
			userDefinedAttributesPanel,
			msgCat.getMsg("Displays user-defined attributes"));

		scriptPanel = new ActivityScriptsPanel(m_frame, process, nodeInst,
			_docRepos);
		tabbedPane.addTab(msgCat.getMsg("Script"), null, scriptPanel,
			msgCat.getMsg("Displays available scripts"));
			
		m_pnlTimer = new TimerPanel();
		m_pnlTimer.initialize(wfapp, nodeInst);
		tabbedPane.addTab(msgCat.getMsg("Timers"), null, 
		m_pnlTimer, msgCat.getMsg("Displays timer information"));
		
		m_pnlTimerStatus = new TimerStatusPanel(m_frame, wfapp, nodeInst);
		tabbedPane.addTab(msgCat.getMsg("Timer Status"), null, 
		     m_pnlTimerStatus, msgCat.getMsg("Displays process timer status"));

		// Both panels need the node's plan. An exception skips the rest of this block, leaves the
		// affected panels null and shows an error instead of aborting the dialog.
		try{
			actionSetPanel  = new ActivityActionSetPanel(m_frame, wfapp, nodeInst.getPlan(), nodeInst );
			tabbedPane.addTab(msgCat.getMsg("Action Set"), null, actionSetPanel, msgCat.getMsg("Displays action set information"));
			exceptionPanel  = new ActivityExceptionPanel(m_frame,wfapp, nodeInst.getPlan(), nodeInst );
			tabbedPane.addTab(msgCat.getMsg("Exception Handling"), null, exceptionPanel,
                msgCat.getMsg("Displays exception handling information"));
		}catch(Exception ex){
			Log.println(0, "DelayNodePropertiesDlg.constr: " + ex);
			WindowUtil.errDlg(18119, ex);
		}
			
		generalPanel.setWFElementName(nodeInst.getName());
		generalPanel.setDesc(nodeInst.getDesc());

		// buildUI selects General and adds the buttons, so it must run after all tabs exist.
		buildUI();
	}

	public DelayNodePropertiesDlg(JFrame m_frame, NodeInstance nodeInst, 
								  WFApp wfapp) {
		this((Frame)m_frame, nodeInst, wfapp);
	}

	/**
	 * Constructor for a delay node property UI
	 */
	public DelayNodePropertiesDlg(
		Frame m_frame,
		Node node,
		WFApp wfapp) throws ModelException{
			
		// Design mode: plan comes from the node and process stays null.
		super(m_frame,true);
			
		this.m_frame = m_frame;
		
		plan = node.getPlan();

		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		setTitle(msgCat.getMsg("DELAY_NODE_PROPERTIES_KEY"));

		_docRepos = wfapp.getDocRepository();

		tabPanel = new JPanel();
		tabPanel.setLayout(new GridLayout(1,0));
		tabbedPane = new JTabbedPane();
		
		generalPanel = new PropertiesDefaultPanel(m_frame, plan,node);
		tabbedPane.addTab(msgCat.getMsg("General"), null, generalPanel,
			msgCat.getMsg("Displays general Information"));

		// The consistency keeper receives this dialog, which implements UDAManipulator, together
		// with the plan and node.
		UDAConsistencyKeeperInDialog consistencyKeeper = new UDAConsistencyKeeperInDialog( this, plan, node );
		userDefinedAttributesPanel = new TemplateElementViewer(plan, wfapp.getWFSession(), consistencyKeeper );
		tabbedPane.addTab(msgCat.getMsg("User-defined Attributes"), null,
			userDefinedAttributesPanel,
			msgCat.getMsg("Displays user-defined attributes"));

		// The script panel is always created, so OK can still apply it. Its tab is added only when
		// HIDE_SCRIPT is false, and hiding it shifts every later tab index down by one.
		scriptPanel = new ActivityScriptsPanel(m_frame, plan, node,
			_docRepos);
		if(!OperationModeProp.getBooleanProperty("HIDE_SCRIPT") ) {
			tabbedPane.addTab(msgCat.getMsg("Script"), null, scriptPanel,
				msgCat.getMsg("Displays available scripts"));
		}

		m_pnlTimer = new TimerPanel();
		m_pnlTimer.initialize(wfapp, node);
		tabbedPane.addTab(msgCat.getMsg("Timers"), null, 
			m_pnlTimer, msgCat.getMsg("Displays timer information"));

		actionSetPanel  = new ActivityActionSetPanel(m_frame, wfapp, plan, node );
		tabbedPane.addTab(msgCat.getMsg("Action Set"), null, actionSetPanel, msgCat.getMsg("Displays action set information"));
		
		exceptionPanel  = new ActivityExceptionPanel(m_frame,wfapp, plan, node );
		tabbedPane.addTab(msgCat.getMsg("Exception Handling"), null, exceptionPanel,
            msgCat.getMsg("Displays exception handling information"));
		
		// The listener is attached only when setting-data info exists and the plan is being
		// edited; changedSelectedTab checks both again each time it runs.
		if (WindowUtil.getSettingDataItemInfo() != null && plan.isInEditMode() == true) {//Only on modeler
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged (ChangeEvent e) {
					changedSelectedTab(e);
				}
			});
		}
		
		generalPanel.setWFElementName(node.getName());
		generalPanel.setDesc(node.getDesc());

		buildUI();
	}
	
	public DelayNodePropertiesDlg(
		JFrame m_frame,
		Node node,
		WFApp wfapp) throws ModelException{
		
		this((Frame)m_frame, node, wfapp);
	}

		
	/**
	 * Constructor for a delay node property UI that starts with selectedTab
	 */
	public DelayNodePropertiesDlg(
		Frame m_frame,
		Node node,
		WFApp wfapp,
		int	selectedTab) throws ModelException {
		// With Script shown, the indices are 0 General, 1 User-defined Attributes, 2 Script, 3
		// Timers, 4 Action Set, 5 Exception Handling.
		this(m_frame, node, wfapp);
		int firstFreeTab = 3;
		this.m_frame = m_frame;
		Log.println(2, "DelayNodePropertiesDlg():DelayNodePropertiesDlg(Frame, DelayNode, WFApp, selectedTab)");
		
		// Before setting selected tab, iterate through tabbedPanes once to create the tabs
		for (int i=0; i < tabbedPane.getTabCount(); i++){
			 tabbedPane.setSelectedIndex(i);
		}
		
		// Case 3 selects Timers: index 3, or 2 with HIDE_SCRIPT. Case 5 selects Action Set: 3+1=4,
		// or 2+1=3 with HIDE_SCRIPT. Any other value leaves the last tab selected by the loop
		// above.
		switch(selectedTab){
				case 0:
					tabbedPane.setSelectedIndex(0);
					break;
				case 1:
					tabbedPane.setSelectedIndex(1);
					break;
				case 2:
					tabbedPane.setSelectedIndex(2);
					break;
				case 3:
					if(OperationModeProp.getBooleanProperty("HIDE_SCRIPT")) {
						--firstFreeTab;
					}
					tabbedPane.setSelectedIndex(firstFreeTab);
					break;
				case 5:
					if(OperationModeProp.getBooleanProperty("HIDE_SCRIPT")) {
						--firstFreeTab;
					}
					tabbedPane.setSelectedIndex(firstFreeTab + 1);
					break;
			}
	}
	
	public DelayNodePropertiesDlg(
		JFrame m_frame,
		Node node,
		WFApp wfapp,
		int	selectedTab) throws ModelException {
		
		this((Frame)m_frame, node, wfapp, selectedTab);
	}
			
	/**
	 * Constructor for a delay node instance property UI that starts with selectedTab
	 */
	public DelayNodePropertiesDlg(
		Frame m_frame,
		NodeInstance node,
		WFApp wfapp, int	selectedTab){
		// process is set by the delegated constructor, so this dialog works in runtime mode.
		this(m_frame, node,	wfapp);		
		this.m_frame = m_frame;
		Log.println(2, "DelayNodePropertiesDlg():DelayNodePropertiesDlg(Frame, DelayNode, WFApp, selectedTab)");
		
		// Before setting selected tab, iterate through tabbedPanes once to create the tabs
		for (int i=0; i < tabbedPane.getTabCount(); i++){
			 tabbedPane.setSelectedIndex(i);
		}
		
		// Values 0 to 5 map directly to tab indices; any other value leaves the last tab selected
		// by the loop above.
		switch(selectedTab){
				case 0:
					tabbedPane.setSelectedIndex(0);
					break;
				case 1:
					tabbedPane.setSelectedIndex(1);
					break;
				case 2:
					tabbedPane.setSelectedIndex(2);
					break;
				case 3:
					tabbedPane.setSelectedIndex(3);
					break;
				case 4:
					tabbedPane.setSelectedIndex(4);
					break;
				case 5:
					tabbedPane.setSelectedIndex(5);
					break;
			}
	}
	
	public DelayNodePropertiesDlg(
		JFrame m_frame,
		NodeInstance node,
		WFApp wfapp,
		int	selectedTab) {
		
		this((Frame)m_frame, node, wfapp, selectedTab);
	}
	
	

	/**
	 * Constructs the UI manager portion.
	 */
	protected void buildUI() {

		// The overridden setSize also records 650x420 as this dialog's minimum size.
		setSize(650, 420);
		setResizable(false);

		// Before setting selected tab, iterate through tabbedPanes once to create the tabs
		for (int i=0; i < tabbedPane.getTabCount(); i++){
			 tabbedPane.setSelectedIndex(i);
		}

		// After every tab has been visited once, the dialog starts on General.
		tabbedPane.setSelectedIndex(0);
		tabPanel.add(tabbedPane);

		getContentPane().add("Center", tabPanel);

		bottomPanel = new javax.swing.JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		bottomPanel.setBounds(0, 450, 483, 43);
		getContentPane().add("South", bottomPanel);

		OK = new javax.swing.JButton();
		OK.setText(msgCat.getMsg("button.ok.text"));
		OK.setActionCommand("OK");
		OK.setBounds(174, 10, 100, 23);
		OK.addActionListener(this);
		bottomPanel.add(OK);

		cancel = new javax.swing.JButton();
		cancel.setText(msgCat.getMsg("button.cancel.text"));
		cancel.setActionCommand("Cancel");
		cancel.setBounds(205, 10, 100, 23);
		cancel.addActionListener(this);
		bottomPanel.add(cancel);
		
		Help = new javax.swing.JButton();
		Help.setText(msgCat.getMsg("button.help.text"));
		Help.setActionCommand("Help");
		Help.setBounds(235, 10, 100, 23);
		Help.addActionListener(this);
		// The Help button is still created and wired when HIDE_HELP_BUTTON is set; it is only made
		// invisible.
		Help.setVisible(!OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON"));
		bottomPanel.add(Help);
		
		WindowUtil.sizeDialog(this,650,420,true);
	}
	
	
	/** keep my size, so as to ensure an adequate size for this dialog */
	private Dimension mySize = null;
	/**
	 * Returns the size last passed to setSize, which buildUI sets to 650x420, and falls back to
	 * the superclass value before that.
	 */
	public Dimension getMinimumSize()
	{
		if ( mySize != null )
			return mySize;
		else
			// don't know my size.
			return super.getMinimumSize();
	}
	/**
	 * Records the requested size so getMinimumSize can return it afterwards.
	 */
	public void setSize( int one, int two )
	{
		mySize = new Dimension( one, two );
		super.setSize( one, two );
	}

	/** Returns true if the 'OK' button applied the changes. */
	public boolean performOk(){ return performOk; }
	
	  /**
	   * Called when the selected tab is changed.
	   * This function updates the "Setting Data" part of TemplateElementViewer objects 
	   * in component tab. 
	   * @param e The ChangeEvent.
	   */
	  public void changedSelectedTab(ChangeEvent e) {
		// Design mode only: with the plan not in edit mode, the setting-data info is left
		// untouched.
		if (plan.isInEditMode() == false)
		  return; //Only on modeler
	 
		SettingDataItemInfo settingDataItemInfo = WindowUtil.getSettingDataItemInfo();
		if (settingDataItemInfo == null)
		  return;
	 
		// selectedIndex holds the tab component count, so the loop visits every tab.
		int selectedIndex = tabbedPane.getComponentCount();
	 
		// The info is cleared first so that only the TemplateElementViewer tabs refill it.
		settingDataItemInfo.clear();
	 
		for(int i=0; i < selectedIndex; i++){
		  JPanel panel = (JPanel)tabbedPane.getComponentAt(i);
		  if( panel instanceof TemplateElementViewer ) {
			((TemplateElementViewer)panel).setSettingDataItemInfo();
		  }
		}
	 
	  }

	  public void getReferringProperties(String timerKey,Set s, String compositeDialogName)
	  {
          // In runtime mode this returns at once. Otherwise each tab that is a UDAManipulator
          // receives the same key and set, with this dialog's localized title passed in place of
          // compositeDialogName.
          if (process != null) return; // search process on none-process Dlg
		  String dialogName = msgCat.getMsg("DELAY_NODE_PROPERTIES_KEY");

	  	//check all components in this dlg, call same i/f method
		for( int i = 0; i < tabbedPane.getComponentCount(); i++ )
		{
			Component cmp = tabbedPane.getComponentAt(i);
			if ( cmp instanceof UDAManipulator )
				((UDAManipulator)cmp).getReferringProperties( timerKey, s, dialogName );
		}
	  }
}
