/*
 * Shows a modal, tabbed properties dialog for a chained, sub- or remote sub-process node, given
 * either as a plan's Node or as a running NodeInstance. Each main constructor builds the general,
 * user-defined attribute, script, type-specific sub-process and action set panels against the plan
 * or the process instance, then buildUI adds them with OK, Cancel and Help buttons. On OK,
 * actionPerformed applies changes only when the plan or process is in an edit mode, and only after
 * every BasePropertyTabPane tab validates. Node constructors set plan and leave process null;
 * NodeInstance constructors leave plan null and set process, which decides the edit-mode check
 * that applies.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppLogic;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SubProcessPropertiesDlg
    extends JDialog
    implements WindowListener, ActionListener, TextListener
{
    private int TabIndex;
    /**
     * TabIndex and TabHelp carry the selected tab and its help page through the Help branch;
     * TabHelp keeps the page from an earlier Help press when the selected index matches no branch.
     */
    private String TabHelp = "";
    private javax.swing.JButton OK;
    private Frame m_frame;
    /**
     * Set by the Node constructor and setPlan; null after the NodeInstance constructor, so
     * actionPerformed falls through to the process edit-mode check.
     */
    private Plan plan;
    /**
     * Set only by the NodeInstance constructor, and stays null there if getProcessInstance throws.
     */
    private ProcessInstance process;
    private javax.swing.JButton cancel;
    private JButton Help;
    private JPanel bottomPanel;
    /**
     * Assigned only when the Node is TYPE_SUB_PROCESS.
     */
    private Node subNode;
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    private javax.swing.JTabbedPane tabbedPane;
    private JPanel tabPanel;
    private DocRepository _docRepos;
    /**
     * Assigned only in the NodeInstance constructor.
     */
    private TWFRoleManager _twfRoleManager;
    private PropertiesDefaultPanel generalPanel;
    private TemplateElementViewer userDefinedAttributesPanel;
    private ActivityScriptsPanel scriptPanel;
    /**
     * Holds a SubProcessPanel or RemoteSubProcessPanel chosen by node type, and is added as the
     * fourth tab.
     */
    private BasePropertyTabPane subProcessPanel;
    /**
     * Stays null when the NodeInstance constructor catches an exception while building it, which
     * the process branch of actionPerformed checks for.
     */
    private ActivityActionSetPanel actionSetPanel;

    /**
     * Delegates to the document repository taken from the pane's parent applet during
     * construction.
     */
    public DMS getDMS()
    {
        Log.println(2, "SubProcessPropertiesDlg: getDMS()");
        return _docRepos.getDMS();
    }

  /**
   * Replaces the plan used by actionPerformed; a non-null plan in edit mode is checked before the
   * process.
   */
  public void setPlan(Plan pPlan)
  {
      Log.println(2, "SubProcessPropertiesDlg: setPlan(Plan)");
      plan = pPlan;
  }

    /**
     * Registered by buildUI; closing from the title bar disposes without validating or applying,
     * the same as Cancel.
     */
    public void windowClosing(WindowEvent e)
    {
        Log.println(2, "SubProcessPropertiesDlg: windowClosing(WindowEvent)");
        dispose();
    }

    public void textValueChanged(TextEvent e)
    {
        Log.println(2, "SubProcessPropertiesDlg: textValueChanged(TextEvent)");
    }

    public void actionPerformed(ActionEvent event)
    {
        Log.println(2, "SubProcessPropertiesDlg: actionPerformed(ActionEvent)");
        // The commands are the action commands set on the three buttons in buildUI.
        if (event.getActionCommand().equals("OK"))
        {

            // When neither plan nor process is in an edit mode, OK skips both branches and simply
            // closes.
            if ((plan != null) && (plan.isInEditMode()))
            {
              //check to see if any property panels don't validate.
              if(!validateChangesOnAllBasePropertyTabs()) return;

              generalPanel.applyChanges();
              scriptPanel.applyChanges();
              userDefinedAttributesPanel.applyChanges();
              subProcessPanel.applyChanges();
              actionSetPanel.applyChanges();
            }
            else if ((process != null) && (process.isInStructuralEditMode()))
            {
              //check to see if any property panels don't validate.
              if(!validateChangesOnAllBasePropertyTabs()) return;

              generalPanel.applyChanges();
              userDefinedAttributesPanel.applyChanges();
              scriptPanel.applyChanges();
              subProcessPanel.applyChanges();
              if (actionSetPanel != null)
                actionSetPanel.applyChanges();
            }

            dispose();
        }
        else if (event.getActionCommand().equals("Cancel"))
        {
            dispose();
        }
        else if (event.getActionCommand().equals("Help"))
        {
            // Indices follow the order the constructors add tabs; an index above 4 matches no
            // branch.
            TabIndex = this.tabbedPane.getSelectedIndex();
            if(TabIndex == 0)                               // If the tab selected is General
            {
                this.TabHelp = "GenAttributes.html";
            }
            else if(TabIndex == 1)                          // If the tab selected is User-define Attribute
            {
                this.TabHelp = "DefineUDAs.html";
            }
            else if(TabIndex == 2)                          // If the tab selected is Script Panel
            {
                this.TabHelp = "DefineScripts.html";
            }
            else if(TabIndex == 3)                          // If the tab selected is Sub-Process Panel
            {
                this.TabHelp = "DefSubprocess.html#DataMapping";
            }
            else if(TabIndex == 4)                          // If the tab selected is Action sets Panel
            {
                this.TabHelp = "AttachActionSets.html";
            }
            String aliasName = "GPUI";
            // Help is shown by the applet registered in AppletList under the GPUI alias; return
            // leaves the dialog open.
            GVApplet pAppGPUI = (GVApplet) AppletList.getApplet(aliasName);
            pAppGPUI.showHelpSection(this.TabHelp);
            return;
        }
    }

    /** Constructs SubprocessPropertiesDialog box for the the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( Frame frame, NodeInstance sub_node_instance, GraphicalPane pane )
    {
        // true makes the dialog modal.
        super( frame, true );
        m_frame = frame;
        plan = null;
        // On ModelException the error is logged and shown, and construction continues with process
        // left null.
        try
        {
              process = sub_node_instance.getProcessInstance();
        } catch (ModelException e)
        {
            Log.println(0, "SubProcessPropertiesDlg.<constructor>: " + e);
            WindowUtil.errDlg( 18812, e );
        }

        // Role manager and repository both come from the pane's parent applet.
        _twfRoleManager = pane.getParentApplet().getRoleManager();
        _docRepos = pane.getParentApplet().getDocRepository();
        tabPanel = new JPanel();
        tabPanel.setLayout(new GridLayout());
        tabbedPane = new JTabbedPane();

      // The first three tabs are built against the process instance and the node instance.
      generalPanel = new PropertiesDefaultPanel(frame, process, sub_node_instance);
      tabbedPane.addTab(msgCat.getMsg("General"), null, generalPanel, msgCat.getMsg("Displays general Information"));
      userDefinedAttributesPanel = new TemplateElementViewer(process);
      tabbedPane.addTab(msgCat.getMsg("User-defined Attributes"), null, userDefinedAttributesPanel, msgCat.getMsg("Displays user-defined attributes"));
      scriptPanel = new ActivityScriptsPanel(frame, process, sub_node_instance, _docRepos);
      tabbedPane.addTab(msgCat.getMsg("Script"), null, scriptPanel, msgCat.getMsg("Displays available scripts"));

        //create panels, and add them to tabbed pane.
        if (sub_node_instance instanceof NodeInstance)
        {
            // Node type selects the title key and the panel; the boolean passed to SubProcessPanel
            // is true only for a chained process.
            if (sub_node_instance.getType() == Node.TYPE_CHAINED_PROCESS)
            {
                setTitle( msgCat.getMsg("CHAINEDPROCESS_NODEINSTANCE_PROPERTIES_KEY") );
                subProcessPanel = new SubProcessPanel(frame, process, sub_node_instance, pane, true);
            }
            else if (sub_node_instance.getType() == Node.TYPE_SUB_PROCESS)
            {
                setTitle( msgCat.getMsg("SUBPROCESS_NODEINSTANCE_PROPERTIES_KEY") );
                subProcessPanel = new SubProcessPanel(frame, process, sub_node_instance,pane, false);
            }
            else if (sub_node_instance.getType() == Node.TYPE_REMOTE_SUB_PROCESS)
            {
                setTitle( msgCat.getMsg("Remote SubProcess Instance") );
                subProcessPanel = new RemoteSubProcessPanel(frame, process, sub_node_instance, pane, false);
            }
        }
        // The sub-process panel supplies its own tab title and tooltip.
        tabbedPane.addTab(subProcessPanel.getTabTitle(), null, subProcessPanel, subProcessPanel.getToolTipText());
        // Any exception here is logged and shown; the action set tab is then never added and
        // actionSetPanel stays null, leaving four tabs.
        try
        {
          actionSetPanel = new ActivityActionSetPanel(frame, pane.getParentApplet(), process.getPlan(), sub_node_instance);
          tabbedPane.addTab(msgCat.getMsg("Action Set"), null, actionSetPanel, msgCat.getMsg("Displays action set information"));
      } catch (Exception ex)
        { Log.println(0, "SubProcessPropertiesDlg.<constructor>: " + ex);
            WindowUtil.errDlg(18119, ex); }

        //refresh panel fields
        generalPanel.setWFElementName(sub_node_instance.getName());
        generalPanel.setDesc(sub_node_instance.getDesc());
        // buildUI must run after every tab is added, since it selects each tab in turn and settles
        // on tab 0.
        buildUI();
    }

    /** Constructs SubprocessPropertiesDialog box for the the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( javax.swing.JFrame frame, NodeInstance sub_node_instance, GraphicalPane pane )
    {
      // Casting the JFrame to its Frame superclass picks the Frame overload.
      this((java.awt.Frame)frame,sub_node_instance,pane);
    }

    /** Constructs SubprocessPropertiesDialog box for the the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( Frame frame, NodeInstance sub_node_instance, AppLogic pane )
    {
        // The GraphicalPane used is the gPane field of the GVApplet returned by the AppLogic's
        // getGpui.
        this(frame, sub_node_instance, ((GVApplet)pane.getGpui()).gPane);
    }

    /** Constructs SubprocessPropertiesDialog box for the the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( javax.swing.JFrame frame, NodeInstance sub_node_instance, AppLogic pane )
    {
      this((java.awt.Frame)frame,sub_node_instance,pane);
    }

    /** Constructs SubprocessPropertiesDialog box for the the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( Frame frame, Node sub_node, AppLogic pane ) throws ModelException
    {
        // Resolves the GraphicalPane the same way as the NodeInstance form, then hands off to the
        // Node constructor.
        this(frame, sub_node, ((GVApplet)pane.getGpui()).gPane);
    }

    /** Constructs SubprocessPropertiesDialog box for the the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( javax.swing.JFrame frame, Node sub_node, AppLogic pane ) throws ModelException
    {
      this((java.awt.Frame)frame,sub_node,pane);
    }

    /** Constructs SubprocessPropertiesDialog box for the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( Frame frame, Node sub_node, GraphicalPane pane ) throws ModelException
    {
        // Unlike the NodeInstance form, a ModelException from the model calls propagates to the
        // caller.
        super( frame, true );
        m_frame = frame;
        // plan drives both panel construction and the edit-mode check in actionPerformed; process
        // stays null.
        plan = sub_node.getPlan();
        _docRepos = pane.getParentApplet().getDocRepository();

        tabPanel = new JPanel();
        tabPanel.setLayout(new GridLayout());
        tabbedPane = new JTabbedPane();

      generalPanel = new PropertiesDefaultPanel(frame, plan, sub_node);
      tabbedPane.addTab(msgCat.getMsg("General"), null, generalPanel, msgCat.getMsg("Displays general Information"));
      // In the plan form the attribute viewer also gets the parent applet's WFSession.
      userDefinedAttributesPanel = new TemplateElementViewer(plan, pane.getParentApplet().getWFSession());
      tabbedPane.addTab(msgCat.getMsg("User-defined Attributes"), null, userDefinedAttributesPanel, msgCat.getMsg("Displays user-defined attributes"));
      scriptPanel = new ActivityScriptsPanel(frame, plan, sub_node, _docRepos);
      tabbedPane.addTab(msgCat.getMsg("Script"), null, scriptPanel, msgCat.getMsg("Displays available scripts"));

        //create panels, and add them to tabbed pane.
        if (sub_node instanceof Node)
        {
            // Same type dispatch as the instance constructor, using plan-level title keys.
            if (sub_node.getType() == Node.TYPE_CHAINED_PROCESS)
            {
              setTitle( msgCat.getMsg("CHAINEDPROCESS_NODE_PROPERTIES_KEY") );
              subProcessPanel = new SubProcessPanel(frame, plan, sub_node, pane, true);
            }
            else if (sub_node.getType() == Node.TYPE_SUB_PROCESS)
            {
                subNode = sub_node;
                setTitle( msgCat.getMsg("SUBPROCESS_NODE_PROPERTIES_KEY") );
                subProcessPanel = new SubProcessPanel(frame, plan, sub_node, pane, false);
            }
            else if (sub_node.getType() == Node.TYPE_REMOTE_SUB_PROCESS)
            {
                setTitle( msgCat.getMsg("Remote SubProcess Properties") );
                subProcessPanel = new RemoteSubProcessPanel(frame, plan, sub_node, pane, false);
            }
        }
        tabbedPane.addTab(subProcessPanel.getTabTitle(), null, subProcessPanel, subProcessPanel.getToolTipText());
        // No exception is caught here, so unlike the instance form a failure aborts construction
        // instead of omitting the tab.
        actionSetPanel = new ActivityActionSetPanel(frame, pane.getParentApplet(), plan, sub_node);
        tabbedPane.addTab(msgCat.getMsg("Action Set"), null, actionSetPanel, msgCat.getMsg("Displays action set information"));

        //refresh panel fields
        generalPanel.setWFElementName(sub_node.getName());
        generalPanel.setDesc(sub_node.getDesc());
        buildUI();
    }

    /** Constructs SubprocessPropertiesDialog box for the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( javax.swing.JFrame frame, Node sub_node, GraphicalPane pane ) throws ModelException
    {
      this((java.awt.Frame)frame,sub_node,pane);
    }

    public SubProcessPropertiesDlg(Frame frame, Node sub_node, GraphicalPane pane, int selectedTab) throws ModelException
    {
        // The delegated constructor has already run buildUI, leaving tab 0 selected.
        this(frame, sub_node, pane);
        m_frame = frame;
        Log.println(2, "SubProcessPropertiesDlg():SubProcessPropertiesDlg (Frame, Sub_node, WFApp, selectedTab)");
        // This loop ends with the last tab selected, so a selectedTab outside 0 to 4 leaves that
        // last tab, index 4 with five tabs, selected rather than tab 0.
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
            tabbedPane.setSelectedIndex(i);
        // Values 0 to 4 select that tab directly; the default changes nothing.
        switch (selectedTab)
        {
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
            default:
                break;
        }
    }

    /** Constructs SubprocessPropertiesDialog box for the given instance of the sub node of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( javax.swing.JFrame frame, Node sub_node, GraphicalPane pane, int selectedTab ) throws ModelException
    {
      this((java.awt.Frame)frame,sub_node,pane,selectedTab);
    }

    public SubProcessPropertiesDlg(Frame frame, NodeInstance sub_node_instance, GraphicalPane pane, int selectedTab)
    {
        // Same selection logic as the Node form; when the action set tab was omitted the default
        // leaves index 3 selected.
        this(frame, sub_node_instance, pane);
        m_frame = frame;
        Log.println(2, "SubProcessPropertiesDlg():SubProcessPropertiesDlg (Frame, Sub_NodeInstance, WFApp, selectedTab)");
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
            tabbedPane.setSelectedIndex(i);
        switch (selectedTab)
        {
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
            default:
                break;
        }
    }

    /** Constructs SubprocessPropertiesDialog box for the given instance of the sub node instance of the process instance with pane as the parent component */
    public SubProcessPropertiesDlg( javax.swing.JFrame frame, NodeInstance sub_node_instance, GraphicalPane pane, int selectedTab )
    {
      this((java.awt.Frame)frame,sub_node_instance,pane,selectedTab);
    }

    /**
     * Called once at the end of each of the two main constructors, after all tabs exist.
     */
    protected void buildUI()
    {
        int i;

        // Every tab is selected once in turn before the dialog settles on the first.
        for (i = 0; i < tabbedPane.getTabCount(); i ++)
            tabbedPane.setSelectedIndex(i);
        tabbedPane.setSelectedIndex(0);
        tabPanel.add(tabbedPane);
        // The string constraints go to the content pane's BorderLayout: tabs in the centre,
        // buttons in the south.
        getContentPane().add("Center", tabPanel);

    bottomPanel = new JPanel();
    // Alignment 1 is FlowLayout.CENTER with 10-pixel gaps; FlowLayout sets the buttons' positions
    // itself, so the setBounds calls below don't decide placement.
    bottomPanel.setLayout( new java.awt.FlowLayout( 1, 10, 10));
    bottomPanel.setBounds(0,350,483,43);
    getContentPane().add("South",bottomPanel);

    OK = new javax.swing.JButton();
    OK.setText(msgCat.getMsg("button.ok.text"));
    OK.setActionCommand("OK");
    OK.setBounds(174,10,100,23);
    // All three buttons report to actionPerformed, which tells them apart by action command.
    OK.addActionListener(this);
    bottomPanel.add(OK);

    cancel = new javax.swing.JButton();
    cancel.setText(msgCat.getMsg("button.cancel.text"));
    cancel.setActionCommand("Cancel");
    cancel.setBounds(215,10,100,23);
    cancel.addActionListener(this);
    bottomPanel.add(cancel);

    Help = new JButton();
    Help.setText(msgCat.getMsg("button.help.text"));
    Help.setActionCommand("Help");
    Help.setBounds(235,10,100,23);
    Help.addActionListener(this);
    bottomPanel.add(Help);

        WindowUtil.sizeDialog(this,650,400,true);
        setResizable(false);
        // Makes windowClosing dispose the dialog when the user closes the window.
        addWindowListener(this);
    }

    /* validates all changes on the basePropertyTabs */
    protected boolean validateChangesOnAllBasePropertyTabs() {
      // Tabs are checked in tab order and the first failure ends the scan, so later tabs aren't
      // validated.
      for(int i =0; i < tabbedPane.getTabCount(); i++)
      {
        Component c = tabbedPane.getComponentAt(i);
        // A tab whose component isn't a BasePropertyTabPane is skipped and never blocks OK.
        if(c instanceof BasePropertyTabPane)
        {
          if(!((BasePropertyTabPane)c).validateChanges())
          {
            tabbedPane.setSelectedIndex(i);
            return false;
          }
        }
      }
      return true;
    }

    /**
     * The other WindowListener callbacks need no action.
     */
    public void windowOpened(WindowEvent windowevent){}
    public void windowClosed(WindowEvent windowevent){}
    public void windowActivated(WindowEvent windowevent){}
    public void windowIconified(WindowEvent windowevent){}
    public void windowDeiconified(WindowEvent windowevent){}
    public void windowDeactivated(WindowEvent windowevent){}

}
