/*
 * Modal dialog for editing a voting activity, built as a tabbed pane whose tabs are chosen by a
 * configuration string and by operation-mode flags. The constructor creates each selected panel
 * and stores it in its own field. Fields for tabs that were not created stay null. When OK is
 * pressed, actionPerformed first validates every tab that is a BasePropertyTabPane. Then, only if
 * the plan is in edit mode, it applies each non-null panel and sets the flag that performOk()
 * returns. getReferringProperties forwards the query to every tab that itself implements
 * UDAManipulator.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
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
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>Title: Voting Activity Properties Dialog</p>
 * <p>Description: This is the VotingActivityPropertiees dialog used
 * for bring up the properties of voting activities.   It is a tabbed
 * panel.</p>
 */    
public class VotingActivityPropertiesDlg extends JDialog implements ActionListener, TextListener, UDAManipulator
{
	private static final long serialVersionUID = 1L;
	private JButton OK;
    private Plan _plan;
    private JButton cancel;
    private JButton Help;
    /**
     * Like the other panel fields, this stays null when its tab name is absent from the
     * configuration string, which is why actionPerformed null-checks each one before applying.
     */
    private FormTab formPanel;
    private JPanel bottomPanel;
    private Node _activity;
    private MessageCatalog msgCat;
    private JTabbedPane tabbedPane;
    private DocRepository _docRepos;
    private TWFRoleManager _twfRoleManager;
    /**
     * Also reset to null when the prologue or epilogue script cannot be read, so a
     * half-initialised script tab is never applied.
     */
    private ActivityScriptsPanel scriptPanel;
    private PropertiesDefaultPanel generalPanel;
    private TWFRoleScriptSelectionPanel ownerPanel;
    private TemplateElementViewer userDefinedAttributesPanel;
    private TimerPanel m_pnlTimer;
    private ActivityActionSetPanel actionSetPanel;
	private ActivityExceptionPanel exceptionPanel;
    private VotingRulesPanel votingPanel;
    private DueDatePanel duedateTab;
    /**
     * Becomes true only after an OK in edit mode has applied every panel; Cancel, window closing,
     * validation failure or a read-only plan leave it false.
     */
    private boolean performOk;
    /**
     * Records the last size passed to setSize so getMinimumSize reports it; stays null until
     * setSize is first called.
     */
    private Dimension mySize = null;

    /**
     * Returns the DMS associated with this dialog
     *
     * @return DMS The DMS object
     */
    public DMS getDMS()
    {
      Log.println(2, "VotingActivityPropertiesDlg: getDMS()");
      // The repository is captured from the WFApp in the constructor, so this reflects the
      // application that built the dialog.
      return _docRepos.getDMS();
    }

    /**
     * Sets the plan associated with this dialog
     *
     * @param plan Plan The template for which the properties to be
     *             changed.
     */
    public void setPlan(Plan plan)
    {
      Log.println(2, "VotingActivityPropertiesDlg: setPlan(Plan)");
      // Only replaces the plan used for the edit-mode checks in actionPerformed and
      // changedSelectedTab; the tabs keep the plan they were constructed with.
      _plan = plan;
    }

    /**
     * Sets the activity associated with this dialog
     *
     * @param activity The Activity for which the properties to be
     *                 changed
     */
    public void setActivity(Node activity)
    {
      Log.println(2, "VotingActivityPropertiesDlg: setActivity(Activity)");
      // Only the assignee panel is handed _activity at apply time, so a later call here changes
      // where the role is applied but not what the other tabs edit.
      _activity = activity;
    }

    /**
     * This method handles the event resulted from pressing of the
     * window close
     *
     * @param we WindowEvent Window close event
     */
    public void windowClosing(WindowEvent we)
    {
      Log.println(2, "VotingActivityPropertiesDlg: windowClosing(WindowEvent)");
      // Closes without applying any tab, with the same effect as Cancel.
      dispose();
    }

    /**
     * <code>textValueChanged</code> only logs the text change
     *
     * @param te a <code>TextEvent</code> object
     */
    public void textValueChanged(TextEvent te)
    {
      Log.println(2,
                  "VotingActivityPropertiesDlg: textValueChanged(TextEvent)");
    }

    /**
     * <code>actionPerformed</code>Updates and saves the data in the dialog
     * when the OK button is pressed, closes (without saving, the data)
     * dialog when cancel is pressed.
     *
     * @param ae an <code>ActionEvent</code> object
     */
    public void actionPerformed(ActionEvent ae)
    {
      Log.println(2,
                  "VotingActivityPropertiesDlg: actionPerformed(ActionEvent)");
      // The three commands compared here are the ones assigned to the OK, Cancel and Help buttons
      // at the end of the constructor.
      if (ae.getActionCommand().equals("OK"))
      {
        // Every tab is validated before any tab applies, so a single failing tab leaves the model
        // untouched and keeps the dialog open. Components that are not BasePropertyTabPane are
        // skipped.
        int compCount = tabbedPane.getTabCount();
          for ( int i = 0; i < compCount; i++ )
          {
              Component tab = tabbedPane.getComponentAt(i);
              if ( tab instanceof BasePropertyTabPane )
              {
                  BasePropertyTabPane subPanel = (BasePropertyTabPane)tab;
                  if ( !subPanel.validateChanges() )
                      return;
              }
          }
          
       // With no plan, or a plan not in edit mode, OK simply closes and performOk stays false.
       if (_plan != null && _plan.isInEditMode())
        {
          if (generalPanel != null)
          {
            generalPanel.applyChanges();
          }
          if (scriptPanel != null) {
            scriptPanel.applyChanges();
          }
          if (ownerPanel != null)
          {
            // The assignee panel receives the activity explicitly because it was built from the
            // role values only, not from the node.
            ownerPanel.applyChanges(_activity);
          }
          if (userDefinedAttributesPanel != null)
          {
            userDefinedAttributesPanel.applyChanges();
          }
          if (formPanel != null)
          {
            formPanel.applyChanges();
          }
          if(m_pnlTimer != null)
          {
            // The timer panel holds edits in a cache until this point, so they reach the activity
            // only on OK.
            m_pnlTimer.applyCachedChanges();
          }
          if(duedateTab != null)
          {
        	  duedateTab.applyChanges();
          }
          if(actionSetPanel != null)
          {
        	  actionSetPanel.applyChanges();
          }
          if (exceptionPanel != null)
          {
              exceptionPanel.applyChanges();
          }
          if(votingPanel != null)
          {
              votingPanel.applyChanges();
          }
          // Set before dispose so the flag is already true once the modal dialog has closed.
          performOk = true;
          dispose();
        }
        else
        {
          dispose();
        }
      }
      else if (ae.getActionCommand().equals("Cancel"))
      {
        dispose();
      }
      else if (ae.getActionCommand().equals("Help"))
      {  
           // The help topic comes from whichever tab is currently selected and is shown through
           // the applet registered under GPUI in AppletList.
           BasePropertyTabPane tp = (BasePropertyTabPane)tabbedPane.getSelectedComponent();
           String helpSection = tp.getHelpFileName();
           GVApplet applet = (GVApplet)AppletList.getApplet("GPUI");
           applet.showHelpSection(helpSection);
       }      
        
    }

    /**
     * Dialog to set the properties of the voting activity.
     *
     */
    public VotingActivityPropertiesDlg(Frame myFrame, Node activity, WFApp app)
        throws ModelException
    {
      // Passing true makes the dialog modal over myFrame.
      super(myFrame, true);
      Plan plan = activity.getPlan();
      Log.println(2, "VotingActivityPropertiesDlg: VotingActivityPropertiesDlg(Frame, Activity, WFApp, TWFRoleManager)");
      // The catalog supplies the title, the button labels and the tab titles; each tab title is
      // looked up with its English name as the key.
      msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
      setTitle(msgCat.getMsg("dialog.votingActivityProperties.title"));
      _docRepos = app.getDocRepository();
      _twfRoleManager = app.getRoleManager();
      _plan = plan;
      _activity = activity;

      // Goes through the overridden setSize, so mySize becomes 650x400 here.
      setSize(650, 400);
      setResizable(false);

      JPanel myPanel = new JPanel();
      myPanel.setLayout(new GridLayout(1, 0));
   
      // TabbedPane code
      tabbedPane = new JTabbedPane();
      
      // A tab is created when its name occurs anywhere in this string, as indexOf is used. For
      // example, "Voting Rules,General" yields only the General and Voting Rules tabs, added in
      // the fixed order below rather than the string's order.
      String activityPropertiesTabs = UIConfigMgr.getVotingActivityNodePropertiesTabs();
      
      String generalTabName = "General";
      
      //General Tab
      if(activityPropertiesTabs.indexOf(generalTabName)!= -1)
      {
        // set the properties for PropertiesDefaultPanel
        generalPanel = new PropertiesDefaultPanel(myFrame, plan, _activity);
        // The localized name set on each panel is what setTab later matches against.
        generalPanel.setName(msgCat.getMsg(generalTabName));
        tabbedPane.add(msgCat.getMsg(generalTabName),generalPanel);
        // set the values for PropertiesDefaultPanel before dispaly
        generalPanel.setWFElementName(_activity.getName());
        generalPanel.setDesc(_activity.getDesc());
      }
     
      //Assignee Tab
      String assigneeName = "Assignee";
      if(activityPropertiesTabs.indexOf(assigneeName)!= -1)
      {
        try
        {
          // If this constructor throws, ownerPanel stays null and the dialog opens without an
          // assignee tab, after logging and showing error 18119.
          ownerPanel = new TWFRoleScriptSelectionPanel(
              myFrame,
              _twfRoleManager,
              _docRepos,
              msgCat.getMsg("Role"),
              _activity.getRole(),
              _activity.getRoleScript(),
              plan,
              false);
              ownerPanel.setName(msgCat.getMsg(assigneeName));
              tabbedPane.add(msgCat.getMsg(assigneeName),ownerPanel);
        }
        catch (Exception e)
        {
          Log.println(0, "VotingActivityPropertiesDlg.<constructor>: " + e);
          WindowUtil.errDlg(18119, e);
        }
      }
     
      // User-defined Attributes
      String udaName = "User-defined Attributes";
      
      if(activityPropertiesTabs.indexOf(udaName)!= -1)
      {
          // The dialog itself is passed in as the UDA manipulator, which ties this tab to the
          // getReferringProperties method below.
          UDAConsistencyKeeperInDialog manipulator = new UDAConsistencyKeeperInDialog(
                  this, plan, _activity);
             userDefinedAttributesPanel = new TemplateElementViewer(plan, app.getWFSession(), manipulator);
             userDefinedAttributesPanel.setName(msgCat.getMsg(udaName));
             tabbedPane.add(msgCat.getMsg(udaName),userDefinedAttributesPanel); 
  
      }
      
      //Script
      String scripts = "Script";
      // Even when configured, the tab is left out when the HIDE_SCRIPT operation-mode property is
      // true.
      if(activityPropertiesTabs.indexOf(scripts)!=-1 && !OperationModeProp.getBooleanProperty("HIDE_SCRIPT"))
      {
        scriptPanel = new ActivityScriptsPanel(
            myFrame,
            plan,
            _activity,
            _docRepos);
        scriptPanel.setName(msgCat.getMsg(scripts));
        tabbedPane.add(msgCat.getMsg(scripts),scriptPanel);
        // A failure to read the prologue or epilogue script removes the tab, so OK does not
        // apply it.
        try
        {
          scriptPanel.setPrologueScript(_activity.getPrologueScript());
          scriptPanel.setEpilogueScript(_activity.getEpilogueScript());
        }
        catch (Exception e)
        {
          Log.println(0, "VotingActivityPropertiesDlg.<constructor>: " + e);
          tabbedPane.remove(scriptPanel);
          scriptPanel = null;
        }
      }
      
      //Forms
      String formTabName = "Forms";
      // Omitted when HIDE_FORM is true, even if "Forms" is configured.
      if(activityPropertiesTabs.indexOf(formTabName)!= -1 && !OperationModeProp.getBooleanProperty("HIDE_FORM"))
      {
         formPanel = new FormTab(myFrame, app, activity);
         formPanel.setName(msgCat.getMsg(formTabName));
         tabbedPane.add(msgCat.getMsg(formTabName),formPanel);
      }
    
      //Due Date
      String dueDatePanel = "Due Date";
      if(activityPropertiesTabs.indexOf(dueDatePanel)!= -1)
      {
       try {
    	  duedateTab = new DueDatePanel(app, plan, activity);
    	  duedateTab.setName(msgCat.getMsg(dueDatePanel));
    	  // The visible title and tooltip come from the panel itself, while the component name
    	  // still uses the catalog text so setTab can find it.
    	  tabbedPane.addTab(duedateTab.getTabTitle(), null, duedateTab, duedateTab.getToolTipText());
       } catch (Exception e) {
         // The dialog opens without the due date tab, as the instance dialogs do.
         Log.println(0, "VotingActivityPropertiesDlg.<constructor>: " + e);
         // On failure, duedateTab is left null unless the panel was already created, and error
         // 21702 is shown.
         WindowUtil.errDlg(21702, e);
       }
      }
     
      //Timers
      String timerPanel = "Timers";
      if(activityPropertiesTabs.indexOf(timerPanel)!= -1)
      {
        m_pnlTimer = new TimerPanel();
        m_pnlTimer.setName(msgCat.getMsg(timerPanel));
        // Initialisation needs the app and activity before the panel is placed in the pane.
        m_pnlTimer.initialize(app, activity);
        tabbedPane.add(msgCat.getMsg(timerPanel),m_pnlTimer);
      }
    
      // Action Set tab panel
      String actionSetName = "Action Set";
      if(activityPropertiesTabs.indexOf(actionSetName)!= -1)
      {
    	  actionSetPanel = new ActivityActionSetPanel(myFrame, app, plan, activity);                      
    	  actionSetPanel.setName(msgCat.getMsg(actionSetName));
    	  tabbedPane.add(msgCat.getMsg(actionSetName),actionSetPanel);
      }
      
		//Exception Handling
		String exceptionName = "Exception Handling";
		// Uses the same substring test as the other tabs; the panel is applied on OK after the
		// action set panel.
		if (activityPropertiesTabs.indexOf(exceptionName) != -1) {
			exceptionPanel = new ActivityExceptionPanel(myFrame, app, plan,
					activity);
			exceptionPanel.setName(msgCat.getMsg(exceptionName));
			tabbedPane.add(msgCat.getMsg(exceptionName), this.exceptionPanel);
		}
      
      //Voting Rules Tab
      String votingRulesName = "Voting Rules";
      if(activityPropertiesTabs.indexOf(votingRulesName)!= -1)
      {
        // set the properties for VotingRulesPanel
        votingPanel = new VotingRulesPanel(myFrame, plan, _activity);
        votingPanel.setName(msgCat.getMsg(votingRulesName));
        tabbedPane.add(msgCat.getMsg(votingRulesName),votingPanel);
      }
      
      // This selection pass is repeated inside setTab, which then selects the General tab. If no
      // tab has that name, the last tab stays selected.
      for (int i = 0; i < tabbedPane.getTabCount(); i++){
          tabbedPane.setSelectedIndex( i );
        }
      setTab(msgCat.getMsg(generalTabName));
      myPanel.add(tabbedPane);
      getContentPane().add("Center", myPanel);

      // The listener is registered only if setting-data info exists and the plan is editable at
      // construction time; changedSelectedTab re-checks both conditions on every change.
      if(WindowUtil.getSettingDataItemInfo() != null){
        if(_plan.isInEditMode())
        {
          tabbedPane.addChangeListener( new ChangeListener()
          {
            public void stateChanged( ChangeEvent e )
            {
              changedSelectedTab(e);
            }
          } );
        }
      }

      // setting positions for button panel (Start)
      bottomPanel = new JPanel();
      bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
      bottomPanel.setBounds(0, 450, 483, 43);
      // The button row sits in the South region, below the tab panel placed in Center.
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
      // setting positions for button panel (End)
      Help = new JButton();
      Help.setText(msgCat.getMsg("button.help.text"));
      Help.setActionCommand("Help");
      Help.setBounds(265, 10, 100, 23);
      Help.addActionListener(this);
      // The Help button is always added but is hidden when the HIDE_HELP_BUTTON property is true.
      Help.setVisible(!OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON"));
      bottomPanel.add(Help);

      // Final sizing is delegated to WindowUtil with the same 650x400 used above.
      WindowUtil.sizeDialog(this, 650, 400, true);

    } // end VotingActivityPropertiesDlg

    /* re-constructor used in case of JDialog's parent is a JFrame */
    public VotingActivityPropertiesDlg(JFrame frame, Node activity, WFApp app) throws ModelException {
    	// The JFrame variant only widens the accepted parent type and delegates to the Frame
    	// constructor.
    	this((Frame)frame, activity, app);
    }

	public void changedSelectedTab(ChangeEvent e) {
    	if (_plan.isInEditMode()) {
	    	// The shared info object is cleared and then refilled by each TemplateElementViewer
	    	// tab. Every tab is cast to JPanel on the way.
	    	SettingDataItemInfo info = WindowUtil.getSettingDataItemInfo();
	    	if (info != null) {
	    		int com = tabbedPane.getComponentCount();
				info.clear();
	    		for(int i=0; i < com; i++) {
	    			JPanel pan = (JPanel)tabbedPane.getComponentAt(i);
	    			if(pan instanceof TemplateElementViewer)
	    				((TemplateElementViewer)pan).setSettingDataItemInfo();
	    		}
	    	}
    	}
	}

    public VotingActivityPropertiesDlg(Frame myFrame, Node activity, WFApp app,
        String first) throws ModelException
    {
      this(myFrame, activity, app);
      Log.println(2, "VotingActivityPropertiesDlg: VotingActivityPropertiesDlg(Frame, Activity, WFApp, TWFRoleManager, selectedTab)");
      // Runs after the constructor has already selected General, so this choice overrides it. The
      // name must be the localized tab name. If it matches no tab, the selection pass in setTab
      // leaves the last tab selected.
      setTab(first);
    }

    public VotingActivityPropertiesDlg(JFrame myFrame, Node activity, WFApp app,
            String first) throws ModelException
    {
      this((Frame)myFrame, activity, app, first);
    }
    
    /**
     * <code>setTab</code> identifies the tab to open.
     *
     * @param name a <code>String</code> value
     */
    private void setTab(String name)
    {
        Log.println(2, "VotingActivityPropertiesDlg:setTab:Name="+name);
      // activate all tabs before you set the focus to the selected tab
      for (int i = 0; i < tabbedPane.getTabCount(); i++){
        tabbedPane.setSelectedIndex( i );
      }
      
      for (int i = 0; i < tabbedPane.getTabCount(); i++)
      {
        Component comp = tabbedPane.getComponentAt(i);

        // Every tab added in the constructor is given a name, so getName is non-null for those
        // components.
        if(comp.getName().equals(name))
        {
          // set the focus of the dialog to the particular tab
          tabbedPane.setSelectedComponent(comp);
          break;
        }
      }  
    }
    
    /**
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        // Once setSize has been called, the dialog reports that size as its minimum instead of the
        // size the layout computes.
        if ( mySize != null )
        {
            return mySize;
        }
        else
        {
            return super.getMinimumSize();
        }        
    }
    
    /**
     * @see java.awt.Component#setSize(int, int)
     */
    public void setSize(int width, int height)
    {
        // Stored before delegating, so getMinimumSize reflects every later resize made through
        // this method.
        mySize = new Dimension(width, height);
        super.setSize(width, height);
    }
    
     /**
     * Return true if the user chose ok to perform the set properties.
     *
     * @return <code>boolean</code> true if performOK else false
     */
    public boolean performOk()
    {
        // Reports the flag set in actionPerformed, which is true only when OK applied the changes.
        return performOk;
    }

	public void getReferringProperties(String filter,
			Set referringPropertyNames, String propertyDialogName) {
		// The dialog title, not each tab's own name, is passed on as the property dialog name for
		// every tab.
		String tabName = msgCat.getMsg("dialog.votingActivityProperties.title");
		for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
			Component comp = tabbedPane.getComponentAt(i);
			// Only tabs implementing UDAManipulator contribute, each adding its matching names
			// into the shared referringPropertyNames set.
			if (comp instanceof UDAManipulator) {
				((UDAManipulator) comp).getReferringProperties(filter,
						referringPropertyNames, tabName);
			}
		}
	}

}
