/*
 * Shows a modal, tabbed property dialog for one voting activity instance. It builds only the tabs
 * whose keys appear in the preference string from UIConfigMgr. The constructor reads the
 * activity's process instance, role and role script, and hands them to the tab panels together
 * with the app's document repository and role manager. OK calls applyChanges, in a fixed order, on
 * every tab that was built, then disposes the dialog. Cancel and closing the window dispose it
 * without applying anything. Help asks the selected tab for its help file name and shows that
 * section.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class VotingActivityInstancePropertiesDlg extends JDialog
  implements WindowListener, ActionListener, TextListener
{

  private JButton              OK;
  private Plan                 _plan;
  FormTab                      forms;
  private JButton              cancel;
  private JButton              Help;
  private FormTab              formPanel;
  private TimerPanel           m_pnlTimer;
  private JPanel               bottomPanel;
  private NodeInstance             _activity;
  private MessageCatalog       msgCat;
  private JTabbedPane          tabbedPane;
  /**
   * Taken from the app in the constructor; getDMS reads through it.
   */
  private DocRepository        _docRepos;
  private TWFRoleManager       _twfRoleManager;
  private ActivityScriptsPanel scriptPanel;
  private PropertiesDefaultPanel      generalPanel;
  private TWFRoleScriptSelectionPanel ownerPanel;
  private TemplateElementViewer              userDefinedAttributesPanel;
  private TimerStatusPanel     m_pnlTimerStatus;
  private DueDatePanel             duedateTab;
  private ActivityActionSetPanel Action;
  private VotingRulesPanel votingPanel;
  private WFSession            serverSession;
  private Frame                parentFrame;
  /**
   * Size last passed to setSize and returned as the minimum size; null until setSize is first
   * called.
   */
  private Dimension	           mySize = null;

  /**
   * Class Constructor
   */
  public VotingActivityInstancePropertiesDlg( Frame     parentFrame, 
                               NodeInstance   activity,
                               WFApp         app
                              ) 
  {
    // Modal: while the dialog is open it blocks input to parentFrame, until it is disposed.
    super( parentFrame, true );
    this.parentFrame = parentFrame;


    Log.println( 2, "VotingActivityInstancePropertiesDlg(Frame, Activity, " + "ProcessInst, DocRepository, TWFRoleManager)");

    _docRepos = app.getDocRepository();
    _twfRoleManager = app.getRoleManager();
    // _plan stays null unless setPlan is called; the tabs built here get their plan from the
    // process instance instead.
    _plan = null;
    _activity = activity;
  
    ProcessInstance pi = null;
    serverSession = app.getWFSession();
  
    // If this lookup fails, an error dialog is shown and pi stays null; construction continues and
    // pi is passed as is to the tab panels.
    try
    {
      pi = activity.getProcessInstance();
    }
    catch (ModelException me)
    {
      Log.println( 0, "VotingActivityInstancePropertiesDlg.<constructor>: " + me);
      WindowUtil.errDlg( 18812, me);
    }

    // Must come before any tab is built, because it creates msgCat, which every tab title below is
    // looked up in.
    initDlg();

    // Add the tabbed pane
    tabbedPane = new JTabbedPane();
    getContentPane().add( "Center", tabbedPane );

    //Get the user's preferences on which tabs to show
    String tabs = UIConfigMgr.getVotingInstancePropertiesTabs();

    String strName = "General";
    // A tab is built when its key occurs anywhere in the preference string, a plain substring
    // test. Each key also serves as the component name that setTab matches.
    if ( tabs.indexOf( strName) != -1 )
    {
      generalPanel = new PropertiesDefaultPanel(parentFrame,
                                  pi,
                                  activity);
      generalPanel.setName( strName );

      // The tab title is the localized text of the key, while setName keeps the untranslated key.
      tabbedPane.add( msgCat.getMsg( strName ), generalPanel );

      // Call setName and setDesc to initialize the name and desc
      // of the activity.
      generalPanel.setWFElementName(activity.getName());
      generalPanel.setDesc(activity.getDesc());
    }

    // Both start as empty strings, so the Assignee panel still gets non-null values if reading
    // either one fails.
    String role = new String();
    String roleScript = new String();
    try
    {
      // Get the assigned role of the activity
      role = activity.getRole();

      //Get the Role Script of the activity
      roleScript = activity.getRoleScript();
    }
    catch (ModelException me) 
    {
      Log.println( 0, "VotingActivityInstancePropertiesDlg.<constructor>: " + me);
      WindowUtil.errDlg( 18058, me);
    }

    // Create the Owner panel and add it as a tab to the current
    // Tabbed Pane
    strName = "Assignee";

    if ( tabs.indexOf( strName) != -1 ) 
    {
      // Receives the role and role script read above; on OK, applyChanges writes the panel's
      // choice back to _activity.
      ownerPanel = new TWFRoleScriptSelectionPanel(parentFrame,
					     _twfRoleManager,
                                                   _docRepos,
					     msgCat.getMsg("Assignee"),
					     role, roleScript,
					     pi, false);
      ownerPanel.setName( strName );
      tabbedPane.add( msgCat.getMsg( strName ), ownerPanel );
    }

    // Create the User Defined Attributes Viewer as a tab and add it
    // to the current tabbed pane.
    strName = "User-defined Attributes";

    if ( tabs.indexOf( strName) != -1 ) 
    {
      userDefinedAttributesPanel = new TemplateElementViewer( pi);

      userDefinedAttributesPanel.setName( strName );
      tabbedPane.add(msgCat.getMsg(strName),
                     userDefinedAttributesPanel);
    }

    // Create the Action Scripts panel and add it as a tab to the
    // current Tabbed Pane.
    strName = "Script";

    if ( tabs.indexOf( strName) != -1 ) 
    {
      scriptPanel = new ActivityScriptsPanel(parentFrame, pi, _activity,
						  _docRepos);
      scriptPanel.setName( strName );
      tabbedPane.add(msgCat.getMsg(strName), scriptPanel);
    }

    // Create the Forms Panel
    strName = "Forms";
    if( tabs.indexOf( strName) != -1 ) 
    {
      formPanel = new FormTab( parentFrame, app, activity );
      formPanel.setName(strName);
      tabbedPane.add(msgCat.getMsg(strName), formPanel);
    }


      // Create the Due Date Panel
      strName = "Due Date";
    // The Due Date and Action Set tabs need pi.getPlan(). If building one fails, an error dialog
    // is shown and that tab is left out, so its field stays null and OK skips it.
    if( tabs.indexOf(strName) != -1 ) {
    try {
      duedateTab = new DueDatePanel(app, pi.getPlan(), _activity, pi);
      duedateTab.setName( strName );
      // Unlike the other tabs, this one takes its title and tooltip from the panel itself instead
      // of msgCat.
      tabbedPane.addTab( duedateTab.getTabTitle(), null, duedateTab,
                         duedateTab.getToolTipText() );
    } catch (Exception e) {
      Log.println(0, "ActInstPropDlg:setupTabs: "+e);
      WindowUtil.errDlg( 21702, e);
    }
  }

   // Create the Timers Panel
     strName = "Timers";
  if ( tabs.indexOf( strName) != -1 )
  {
     m_pnlTimer  = new TimerPanel();
     m_pnlTimer.setName(strName);
     // The panel is set up through initialize after construction, using the app and the activity,
     // before it is added as a tab.
     m_pnlTimer.initialize( app, activity);

     tabbedPane.add(msgCat.getMsg(strName), m_pnlTimer);
   }

      // Create the Timer Status Panel
      strName = "Timer Status";
       if( tabs.indexOf(strName) != -1 )
    {
         m_pnlTimerStatus =  new TimerStatusPanel( parentFrame,app,activity);
       m_pnlTimerStatus.setName( strName );

         tabbedPane.add(msgCat.getMsg(strName),
                        m_pnlTimerStatus);
    }

    // Create the Action Set Panel
    strName = "Action Set";
  if ( tabs.indexOf( strName) != -1 )
  {
     try
        {
           Action = new ActivityActionSetPanel(parentFrame, app, pi.getPlan(),
                                        activity);
          Action.setName( strName );
          tabbedPane.add(msgCat.getMsg(strName), Action);
        }
        catch ( Exception e )
        {
          Log.println( 0, "VotingActivityInstancePropertiesDlg.<constructor>: " + e);

          WindowUtil.errDlg( 18119, e );
        }
   }

    // Create the Voting Rules Panel
  strName = "Voting Rules";
  if ( tabs.indexOf( strName) != -1 )
  {
     votingPanel = new VotingRulesPanel(parentFrame,
                             pi, activity);
     votingPanel.setName(strName);
     tabbedPane.add(msgCat.getMsg(strName), votingPanel);
   }


  // Opens on the General tab; if General was not built, setTab leaves the last tab selected.
  setTab("General");

  // Adds the button row after the tabs, so the South panel sits under the tabbed pane.
  layoutDlg();
  }

  /**
   * Class Constructor
   */
  public VotingActivityInstancePropertiesDlg( Frame     parentFrame, 
                               NodeInstance   activity,
                               WFApp        app,
                               String        selectedTab
                              ) {
    // The full constructor has already selected General; this then switches to the requested tab,
    // matched by key or by localized title.
    this(parentFrame, activity, app);

    Log.println( 2, "VotingActivityInstancePropertiesDlg(Frame, Activity, " + "ProcessInstance, DocRepository, TWFRoleManager, selectedTab)");

    setTab(selectedTab);
  }


  /**
   * getDMS
   * @return DMS
   */
  public DMS getDMS() {
    Log.println(2, "VotingActivityInstancePropertiesDlg.getDMS()");
    return _docRepos.getDMS();
  }


  /**
   * setPlan
   * @param p Plan
   */
  public void setPlan(Plan p) {
    Log.println(2, "VotingActivityInstancePropertiesDlg.setPlan(Plan)");
    _plan = p;
  }


  /**
   * setActivity
   * @param a NodeInstance
   */
  public void setActivity(NodeInstance a) {
    Log.println(2, "VotingActivityInstancePropertiesDlg.setActivity(Activity)");
    // Changes the target that ownerPanel.applyChanges writes to on OK; the tabs keep the activity
    // they were built with.
    _activity = a;
  }


  /**
   * windowClosing
   * @param w WindowEvent
   */
  public void windowClosing(WindowEvent w) {
    Log.println(2, "VotingActivityInstancePropertiesDlg.windowClosing(WindowEvent)");
    // Closing by the window control behaves like Cancel: nothing is applied.
    dispose();
  }


  /**
   * textValueChanged
   * @param t TextEvent
   */
  public void textValueChanged(TextEvent t) {
    Log.println(2, "VotingActivityInstancePropertiesDlg.textValueChanged(TextEvent)");
  }


  /**
   * actionPerformed
   * @param e ActionEvent
   */
  public void actionPerformed( ActionEvent e ) 
  {
    Log.println(2, "VotingActivityInstancePropertiesDlg.actionPerformed(ActionEvent)");

    // Buttons are told apart by the action commands set in layoutDlg, not by their source.
    if ((e.getActionCommand()).equals("OK")) 
    {
      // Tabs left out by the preferences, or whose creation failed, have null fields and are
      // skipped.
      if (generalPanel != null) 
      {
        generalPanel.applyChanges();
      }

      if (ownerPanel != null) 
      {
        ownerPanel.applyChanges( _activity );
      }

      if (userDefinedAttributesPanel != null) 
      {
        userDefinedAttributesPanel.applyChanges();
      }

      if (formPanel != null) 
      {
        formPanel.applyChanges();
      }

      if (m_pnlTimer != null) { 
        // The timer tab applies the changes it cached while the dialog was open, through
        // applyCachedChanges.
        m_pnlTimer.applyCachedChanges();
      }

      if (duedateTab != null) 
      {
        duedateTab.applyChanges();
      }

      if (m_pnlTimerStatus != null) { 
        m_pnlTimerStatus.applyChanges();
      }

      if (scriptPanel != null) {
        scriptPanel.applyChanges();
      }

      if(Action != null) 
      {
        Action.applyChanges();
      }

      if (votingPanel != null) 
      {
        votingPanel.applyChanges();
      }

      dispose();
    }
    else if ((e.getActionCommand()).equals("Cancel")) {
      dispose();
    }
    else if ((e.getActionCommand()).equals("Help")) {
      // The selected tab is cast to BasePropertyTabPane to read its help file name, and the help
      // is shown through the applet registered as GPUI.
      String sectionRef = ((BasePropertyTabPane) tabbedPane.getSelectedComponent()).getHelpFileName();
      ((GVApplet)AppletList.getApplet("GPUI")).showHelpSection(sectionRef);
    }
  }


  /**
   * initDlg
   */
  protected void initDlg() 
  {
    msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    // The title key is looked up right after msgCat is created.
    this.setTitle( msgCat.getMsg( "dialog.votingActivityInstanceProperties.title" ) );
    this.addWindowListener(this);
    // Goes through the overridden setSize, so 650x400 also becomes the minimum size.
    this.setSize(650,400);
    this.setResizable(false);
  }


  /**
   * layoutDlg
   */
  private void layoutDlg() {

    //  Create the bottom panel...containting the OK, Cancel, and
    // help button.
    bottomPanel = new JPanel();
    // FlowLayout centers the three buttons with 10-pixel gaps and places them itself, replacing
    // the setBounds values below.
    bottomPanel.setLayout( new FlowLayout(FlowLayout.CENTER, 10, 10));
    bottomPanel.setBounds(0, 450, 483, 43);
    getContentPane().add( "South", bottomPanel );

    OK = new JButton( msgCat.getMsg( "button.ok.text" ) );
    // actionPerformed compares against this command string.
    OK.setActionCommand("OK");
    OK.setBounds(174, 10, 100, 23);
    OK.addActionListener(this);
    bottomPanel.add( OK );

    cancel = new JButton( msgCat.getMsg( "button.cancel.text" ) );
    cancel.setActionCommand("Cancel");
    cancel.setBounds(215, 10, 100, 23);
    cancel.addActionListener(this);
    bottomPanel.add( cancel );

    Help = new JButton( msgCat.getMsg( "button.help.text" ) );
    Help.setActionCommand("Help");
    Help.setBounds(265, 10, 100, 23);
    Help.addActionListener(this);
    bottomPanel.add( Help );
  }


 /**
  * setTab
  * @param name String
  */
  private void setTab(String name) {
    Component c;

    Log.println(2, "VotingActivityInstancePropertiesDlg:setTab: Name=" + name);

    // Selects each tab in turn first, so every tab has been shown once; if no name matches below,
    // the last tab stays selected.
    for(int i=0; i<tabbedPane.getTabCount(); i++) {
      tabbedPane.setSelectedIndex(i);
    }

    for(int i=0; i<tabbedPane.getTabCount(); i++) {

	  c = tabbedPane.getComponentAt(i);

      // Matches the component name (the untranslated key) or its translation; the first match
      // wins.
      if(c.getName().equals(name) || msgCat.getMsg(c.getName()).equals(name)) {
        tabbedPane.setSelectedComponent(c);
        break;
	  }
	}
  }


  /**
   * windowOpened
   * @param w WindowEvent
   */
  public void windowOpened( WindowEvent w )       {}

  /**
   * windowClosed
   * @param w WindowEvent
   */
  public void windowClosed( WindowEvent w )       {}

  /**
   * windowIconified
   * @param w WindowEvent
   */
  public void windowIconified( WindowEvent w )    {}

  /**
   * windowDeiconified
   * @param w WindowEvent
   */
  public void windowDeiconified( WindowEvent w )  {}

  /**
   * windowActivated
   * @param w WindowEvent
   */
  public void windowActivated( WindowEvent w )    {}

  /**
   * windowDeactivated
   * @param w WindowEvent
   */
  public void windowDeactivated( WindowEvent w )  {}


  public Dimension getMinimumSize() {
    // After setSize(650, 400) in initDlg this returns 650x400, so the minimum equals the set size;
    // before any setSize it falls back to the default.
    if( mySize != null ) {
      return mySize;
    }
    return super.getMinimumSize();
  }


  public void setSize(int width, int height) {
    // Records the size before passing it on, so getMinimumSize reports the same value.
    mySize = new Dimension(width,height);
    super.setSize(width,height);
  }

}
