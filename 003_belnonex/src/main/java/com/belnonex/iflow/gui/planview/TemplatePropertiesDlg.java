/*
 * A modal dialog that edits a workflow plan's template-level properties on a row of tabs, with OK,
 * Cancel and Help buttons below them. The main constructors build every panel from the plan and
 * the session, and add some tabs only when operation-mode properties or the plan's data allow it.
 * OK first validates every tab that is a BasePropertyTabPane, then makes each panel write its
 * changes back in a fixed order; Cancel just closes the trigger panel. Callers read isCancel and
 * performOk after the modal dialog returns. As a UDAManipulator the dialog answers
 * attribute-reference queries by handing them on to its tabs.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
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
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TemplatePropertiesDlg extends JDialog implements ActionListener, TextListener, UDAManipulator
{

    private static final long serialVersionUID = 1L;

	/**
	 * The plan being edited; every panel is built on it and writes into it on OK.
	 */
	private Plan plan;
    private Frame m_frame;
    private JButton OK;
    private JButton cancel;
    private JButton Help;
    private JPanel bottomPanel;
    private MessageCatalog msgCat;

    private JTabbedPane tabbedPane;
    private DocRepository _docRepos;
    private TWFRoleManager _twfRoleManager;
    private TemplateScriptsPanel scriptPanel;
    private PropertiesDefaultPanel generalPanel;
    private TWFRoleScriptSelectionPanel ownerPanel;
    private TemplateElementViewer userDefinedAttributesPanel;
	private TimerPanel m_pnlTimer;
	private ActivityActionSetPanel actionSetPanel;
	private ActivityExceptionPanel exceptionPanel;
	private TriggerTabPanel triggerPanel;

	/**
	 * Set only by the Cancel button; closing the window another way leaves it false.
	 */
	private boolean cancelClicked = false;
	/**
	 * Set only after a successful OK; it defaults to false, so Cancel or a window close reads as
	 * "not applied".
	 */
	private boolean performOk;

    public void setPlan(Plan newPlan)
    {
        Log.println(2, "TemplateProperitesDlg: setPlan(Plan)");
        plan = newPlan;
    }

    /**
     * Disposes without applying any tab or closing the trigger panel, so both result flags stay
     * false.
     */
    public void windowClosing(WindowEvent e)
    {
	    Log.println(2, "TemplatePropertiesDlg: windowClosing(WindowEvent)");
	    dispose();
    }

    public void textValueChanged(TextEvent e)
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        Log.println(2, "TemplateProperitesDlg: actionPerformed(ActionEvent)");
        // OK Button was pressed
        if(e.getActionCommand().equals("OK"))
        {
			// Every tab is checked before any panel applies its changes, so a failed check leaves
			// the plan untouched by this dialog.
			int nItems = tabbedPane.getTabCount();
			for (int i=0; i<nItems; i++)
			{
				Component comp = tabbedPane.getComponentAt(i);
				if(comp instanceof BasePropertyTabPane)
				{
					boolean success = ((BasePropertyTabPane)comp).validateChanges();
					if(!success)
					{
						// Stops at the first tab that fails. The dialog stays open and later tabs
						// are not checked; if the second tab fails, the third and later ones are
						// skipped and no applyChanges runs.
						return;
					}
				}
			}
			// scriptPanel and triggerPanel are applied even when their tabs were not added,
			// because both objects are always constructed.
			generalPanel.applyChanges();
			ownerPanel.applyChanges();
			scriptPanel.applyChanges();
			userDefinedAttributesPanel.applyChanges();
			// The timer panel uses its own cached-apply call rather than applyChanges.
			m_pnlTimer.applyCachedChanges();
			actionSetPanel.applyChanges();
			exceptionPanel.applyChanges();
			triggerPanel.applyChanges();
			// The trigger panel is closed on both OK and Cancel before the dialog is disposed.
			triggerPanel.close();
			performOk = true;
            dispose();
        }

        // Cancel was pressed
	    else if(e.getActionCommand().equals("Cancel"))
        {
			cancelClicked = true;
			triggerPanel.close();
            dispose();
        }
        // Help was pressed
        else if(e.getActionCommand().equals("Help"))
        {
            int selectedIndex = tabbedPane.getSelectedIndex();
            // Assumes the selected tab is a BasePropertyTabPane; its help file name picks the
            // section that the "GPUI" applet shows.
            BasePropertyTabPane pane = (BasePropertyTabPane)tabbedPane.getComponentAt(selectedIndex);
            String fileName = pane.getHelpFileName();
            GVApplet helpApplet = (GVApplet)AppletList.getApplet("GPUI");
            helpApplet.showHelpSection(fileName);
            return;
        }

    }

    public TemplatePropertiesDlg(Frame owner, Plan plan, WFApp wfSession )
        throws ModelException
    {
        // Modal, so showing the dialog blocks the caller until OK, Cancel or close disposes it.
        super(owner, true);
        m_frame = owner;

        Log.println(2, "TemplateProperitesDlg: TemplatePropertiesDlg(Frame, Plan, Object, WFApp, TWFRoleManager)");

        // Set the message catalog, title and plan
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		// Message lookups here take either an English phrase or a dotted key, depending on the
		// entry in DevMgrStrings.
		setTitle(msgCat.getMsg("Template Properties"));
        setPlan(plan);

	    // Set some class variables
        _twfRoleManager = wfSession.getRoleManager();
        // The role manager and document repository come from the session and are passed to the
        // owner and script panels below.
        _docRepos = wfSession.getDocRepository();

        // Set the Sizes of the dialog
        setSize(680, 420);
        // Set the page layout properties
        setResizable(false);
        // Create the bottom panel (holds the buttons)
        bottomPanel = new JPanel();
        // FlowLayout positions the buttons itself, so the setBounds calls here and on the buttons
        // are replaced when the panel is laid out.
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        bottomPanel.setBounds(0,450,483,43);
        // The content pane's BorderLayout takes "South" and "Center" as constraints, so buttons
        // sit under the tabs.
        getContentPane().add("South", bottomPanel);

        // Create the OK Button
        OK = new JButton();
        OK.setText(msgCat.getMsg("button.ok.text"));
        OK.setActionCommand("OK");
        OK.setBounds(174,10,100,23);
        OK.addActionListener(this);
        bottomPanel.add(OK);

        // Create the Cancel Button
        cancel = new JButton();
        cancel.setText(msgCat.getMsg("button.cancel.text"));
        cancel.setActionCommand("Cancel");
        cancel.setBounds(215,10,100,23);
        cancel.addActionListener(this);
        bottomPanel.add(cancel);

        // Create the Help Button
        Help = new JButton();
        Help.setText(msgCat.getMsg("button.help.text"));
        Help.setActionCommand("Help");
        Help.setBounds(235,10,100,23);
        Help.addActionListener(this);
		// The Help button is still added and wired, but hidden when the HIDE_HELP_BUTTON property
		// is true.
		Help.setVisible(!OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON"));
		bottomPanel.add(Help);

        // Set up the tabbed pane
        tabbedPane = new JTabbedPane();
        getContentPane().add("Center", tabbedPane);


        // Create the General tab
        generalPanel = new PropertiesDefaultPanel(owner, plan);
        tabbedPane.addTab(msgCat.getMsg("General"), null, generalPanel,
	    			  msgCat.getMsg("Displays general Information"));

        // Create the process owners tab
        ownerPanel = new TWFRoleScriptSelectionPanel (owner,
						  			   _twfRoleManager,
									   _docRepos,
									   msgCat.getMsg("Owner"),
									   plan.getProcOwnerRole(),
									   this.plan.getProcOwnerRoleScript(),
									   this.plan,
									   false);
        tabbedPane.addTab(msgCat.getMsg("Process Owners"), null, ownerPanel,
	    			  msgCat.getMsg("Displays assignee groups and members"));

        // Create the User-defined Attributes tab
		UDAConsistencyKeeperInDialog umConsStrategy = new UDAConsistencyKeeperInDialog(this, plan, null);
        // The consistency keeper gets this dialog as its UDAManipulator, so attribute checks reach
        // every tab through getReferringProperties.
        userDefinedAttributesPanel = new TemplateElementViewer(plan, wfSession.getWFSession(), umConsStrategy);
        tabbedPane.addTab(msgCat.getMsg("User-defined Attributes"), null,
                userDefinedAttributesPanel,
                msgCat.getMsg("Displays user-defined attributes"));

        // Create the Skript tab
        scriptPanel = new TemplateScriptsPanel(owner, plan, _docRepos);
		// When HIDE_SCRIPT is true the panel exists but has no tab, and every later tab moves down
		// one index; with it hidden, index 3 is Timers instead of Script.
		if(!OperationModeProp.getBooleanProperty("HIDE_SCRIPT")) {
			tabbedPane.addTab(msgCat.getMsg("Script"), null,
				  scriptPanel,
				  msgCat.getMsg("Displays available scripts"));
		}

		//Create the Timer tab
		m_pnlTimer = new TimerPanel();
		m_pnlTimer.initialize(wfSession, plan);
		tabbedPane.addTab(msgCat.getMsg("Timers"), null, m_pnlTimer,
				msgCat.getMsg("Displays timer information"));

		// Create ActionSetPanel
	 	actionSetPanel = new ActivityActionSetPanel(owner, wfSession, plan, null);
		tabbedPane.addTab(msgCat.getMsg("Action Set"), null, actionSetPanel,
			msgCat.getMsg("Displays action set information"));

		// Create Exception Panel
		exceptionPanel = new ActivityExceptionPanel(owner, wfSession, plan, null);
		tabbedPane.addTab(msgCat.getMsg("Exception Handling"), null, exceptionPanel,
			msgCat.getMsg("Displays exception handling information"));

		// Create the Triggers tab, only if there are event types
		triggerPanel= new TriggerTabPanel(owner, wfSession, plan, null);
		// The Triggers tab is added only when at least one event type exists; its help file is set
		// only in that case.
		if( triggerPanel.getEventTypeCount() > 0) {
			tabbedPane.addTab( msgCat.getMsg("Triggers"), null, triggerPanel,
			msgCat.getMsg("Displays Start Process Triggers"));
			triggerPanel.setHelpFileName("StartProcessTriggers.html");
		}

        // Select every tab once, then show the first one
		for( int i=0; i<tabbedPane.getTabCount(); i++)
		  tabbedPane.setSelectedIndex(i);
        tabbedPane.setSelectedIndex(0);

        // The listener is added only in edit mode with setting data present, and after the loop
        // above, so that loop does not call changedSelectedTab.
        if (WindowUtil.getSettingDataItemInfo() != null && plan.isInEditMode()) {
        	tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					changedSelectedTab(ce);
				}
        	});
        }

        // Fields are filled from the plan after all tabs exist, so these values overwrite anything
        // the panels set while being built.
        generalPanel.setWFElementName(this.plan.getName());
        generalPanel.setTitle(this.plan.getTitle());
        generalPanel.setDesc(this.plan.getDesc());
        // set the initial and commit script text using the existing templates script
        scriptPanel.setInitScript(this.plan.getInitScript());
        scriptPanel.setCommitScript(this.plan.getCommitScript());

        // Sizes the dialog again to 680 by 420 through the shared helper, after all tabs have been
        // added.
        WindowUtil.sizeDialog(this, 680, 420, true);

    }

    public TemplatePropertiesDlg(Frame owner, Plan plan, WFApp wfSession,
            int selectedTab) throws ModelException
    {
        // Builds the full dialog first, so the first tab is already selected and the tab listener
        // may already be registered.
        this(owner,plan,wfSession);
        m_frame = owner;
	Log.println(2, "TemplateProperitesDlg: TemplatePropertiesDlg(Frame, Plan, Object, WFApp, TWFRoleManager, selectedTab)");
        // Select every tab once before selecting the requested one
        for(int i=0; i<tabbedPane.getTabCount(); i++)
            tabbedPane.setSelectedIndex(i);

        // Set the selected tab
        switch(selectedTab)
        {
            // Only 0 to 6 are handled. Any other value leaves the last tab selected by the loop;
            // with eight tabs, 9 leaves index 7 showing. Indices shift when the Script or Triggers
            // tab is left out.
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
            case 6:
                tabbedPane.setSelectedIndex(6);
		break;
        }
    }


    public static void main(String args[])
    {
    }

    /**
     * Creates the dialog without buttons or tabs; every panel field stays null until set through
     * the setters.
     */
    public TemplatePropertiesDlg(Frame owner, boolean b)
    {
	super(owner, b);
    }

    public void setFrame(Frame newframe)
    {
	    m_frame = newframe;
    }

    public void setTWFRoleManager(TWFRoleManager newTWFRoleManager)
    {
	    _twfRoleManager = newTWFRoleManager;
    }

    public TWFRoleManager getTWFRoleManager()
    {
	    return _twfRoleManager;
    }

    public void setMsgCat(MessageCatalog newMessageCatalog)
    {
	    msgCat = newMessageCatalog;
    }

    public MessageCatalog getMsgCat()
    {
	    return msgCat;
    }

    public void setDocRepos(DocRepository newDocRepos)
    {
	    _docRepos = newDocRepos;
    }

    public DocRepository getDocRepos()
    {
	    return _docRepos;
    }

    public void setTabbedPane(JTabbedPane newTabbedPane)
    {
	    // Only the field is replaced; the pane already on the content pane stays there, while OK,
	    // Help and the tab listener then use the new one.
	    tabbedPane = newTabbedPane;
    }

    public JTabbedPane getTabbedPane()
    {
	    return tabbedPane;
    }


    public void setGeneralPanel(PropertiesDefaultPanel newGeneralPanel)
    { generalPanel = newGeneralPanel; }

    public PropertiesDefaultPanel getGeneralPanel()
    {	return generalPanel;    }

    public void setOwnerPanel(TWFRoleScriptSelectionPanel newOwnerPanel)
    {   ownerPanel = newOwnerPanel;    }

    public TWFRoleScriptSelectionPanel getOwnerPanel()
    {	return ownerPanel;    }

    public void setUserDefinedAttributesPanel(TemplateElementViewer
							newUserDefinedAttributesPanel)
    {	userDefinedAttributesPanel = newUserDefinedAttributesPanel;    }

    public TemplateElementViewer getUserDefinedAttributesPanel()
    {    return userDefinedAttributesPanel;	}

    public void setScriptPanel(TemplateScriptsPanel newScriptPanel)
    {   scriptPanel = newScriptPanel;    }

    public TemplateScriptsPanel getScriptPanel()
    {	return scriptPanel;    }

    public Plan getPlan()
    {	return plan;    }

    public void setBottomPanel(JPanel newBottomPanel)
    {	bottomPanel = newBottomPanel;    }

    public JPanel getBottomPanel()
    {	return bottomPanel;    }

    public void setOK(JButton newOK)
    {	OK = newOK;    }

    public JButton getOK()
    {	    return OK;    }

    public void setCancel(JButton newCancel)
    {	cancel = newCancel;    }

    public JButton getCancel()
    {	return cancel;    }

	public TimerPanel getPnlTimer()
	{
		return m_pnlTimer;
	}

	public void setPnlTimer(TimerPanel panel)
	{
		m_pnlTimer = panel;
	}

	/**
	 * True only after Cancel; read after the modal dialog returns.
	 */
	public boolean isCancel()
	{
		return cancelClicked;
	}

	/**
	 * True only after every tab passed validation and all changes were applied.
	 */
	public boolean performOk()
	{
		return performOk;
	}

	public void changedSelectedTab(ChangeEvent ce) {
    	// Edit mode is checked again at call time, since it may have changed after the listener
    	// was added.
    	if (plan.isInEditMode()) {
	    	SettingDataItemInfo info = WindowUtil.getSettingDataItemInfo();
	    	if (info != null) {
	        	int nItems = tabbedPane.getComponentCount();
	        	// The shared setting info is cleared and then refilled by each
	        	// TemplateElementViewer tab, so it matches the current tab contents.
	        	info.clear();
		        for (int i = 0; i<nItems; i++){
		        	JPanel pnl = (JPanel)tabbedPane.getComponentAt(i);
		        	if (pnl instanceof TemplateElementViewer) {
		        		((TemplateElementViewer)pnl).setSettingDataItemInfo();
		        	}
		        }
	    	    JPanel pnl = (JPanel) tabbedPane.getSelectedComponent();
	    	    // Only a selected Triggers tab shows the rebuilt info; other selected tabs do not
	    	    // read it.
	    	    if (pnl instanceof TriggerTabPanel) {
	    	    	((TriggerTabPanel)pnl).reflectSettingDataItemInfo();
	    	    }
	    	}
		}
    }

	public void getReferringProperties(String umName, Set referringProperties, String prefix) {
		// Each tab gets the localized "Template" string as its context label, so referring
		// properties found here are tagged as template-level.
		String contextName = msgCat.getMsg("Template");
		int nItems = tabbedPane.getComponentCount();
		for (int i = 0; i<nItems; i++){
			Object obj =tabbedPane.getComponentAt(i);
			// Only tabs that implement UDAManipulator add entries; they all write into the same
			// caller-supplied set.
			if (obj instanceof UDAManipulator) {
				UDAManipulator ump = (UDAManipulator)obj;
				ump.getReferringProperties(umName, referringProperties, contextName);
			}
		}
	}

	public ActivityActionSetPanel getActionSetPanel() {
		return actionSetPanel;
	}

	public TriggerTabPanel getTriggerPanel() {
		return triggerPanel;
	}

	public void setLabelFieldEnabled( boolean truth )
	{
		// Guarded because the boolean constructor leaves generalPanel null.
		if( generalPanel != null )
		{
			generalPanel.setLabelFieldEnabled( truth );
		}
	}
}
