/*
 * Provides a Swing panel for choosing and configuring the actions a timer runs, storing them on a
 * TimerDefEx as numbered actions that carry numbered attributes. The initialize methods read the
 * applet parameter TimerPanelStyle and pick one of two modes. In script mode there is a checkbox
 * and a details button per action. In the other mode the panel embeds a single ActionSetEditor. In
 * script mode, ticking a checkbox adds or removes the matching action on the timer at once, and a
 * details button opens a tabbed dialog; its panels are filled from the timer's attributes and, on
 * OK in edit mode, written back. initialize must run before any control exists, and a timer must
 * be supplied through setTimerDefEx or displayTimerActions before details are loaded or applied.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.ActionSetEditor;
import com.belnonex.iflow.gui.planview.UserSelectionPanel;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Acts as the listener for its own checkboxes and buttons; the mode flag scriptTimerPanel decides
 * which control set is built, so most methods branch on it and touch only the fields created for
 * that mode.
 */
public class TimerActionPanel extends PanelEx implements ActionListener 
{
    /**
     * Editor for the action set XML. It is created by initGUI in the other mode, and in script
     * mode only when the dialog builds its action set tab, so until then it is null in script
     * mode.
     */
    private ActionSetEditor _actionSetEditor;
    
    /**
     * Supplies the applet and its parameters, and the document repository handed to the script
     * tab.
     */
    private WFApp _wfapp;
    /**
     * Timer being edited; every add or remove of an action and every attribute read or write goes
     * through it. It is null until setTimerDefEx runs and again after removeTimerDefEx.
     */
    private TimerDefEx _timer;
    /**
     * First 16 characters of the timer name, filled by setTimerDefEx.
     */
    private String     truncatedTimerName;
    /**
     * When false, applyActionAttributes returns at once, so OK in the dialog writes nothing back;
     * it is also passed to each tab panel.
     */
    private boolean _editMode = false;
    /**
     * Used to clear the email panel's pending address and as the result of joining an empty list.
     */
    final static String EMPTY_STRING = "";
    /**
     * Resolves labels, titles and tab names by key from the DevMgrStrings bundle.
     */
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    /**
     * Plan and node handed to the ActionSetEditor; the node also feeds the complete tab and
     * decides which actions initializeScr offers.
     */
    private Plan _plan;
    private Node _node;
    
    static final long INVALID_PLAN_ID = -1;
    
    /**
     * True for the checkbox-and-buttons mode. initialize sets it from TimerPanelStyle: true when
     * the parameter is absent, and false when there is no applet.
     */
    private boolean scriptTimerPanel = false;
    
    // Controls
    private EmailPanel _emailPanel;
    /**
     * Dialog tab panels, created only with the dialog and only for offered actions, otherwise
     * null; every init and apply step guards on the matching flag before touching one.
     */
    private ScriptPanel _scriptPanel;
    private UserSelectionPanel _userSelectionPanel;
    private TemplatePanel _templatePanel;
    private CompletePanel _completePanel;
    /**
     * Checkboxes and details buttons, created by initGUIScript and null in the other mode; each
     * checkbox pairs with one button, the process checkbox with _btnTemplate.
     */
    private JCheckBox _chkEmail;
    private JCheckBox _chkScript;
    private JCheckBox _chkEscalate;
    private JCheckBox _chkProcess;    
    private JCheckBox _chkActionSet;
    private JCheckBox _chkComplete;
    private JButton   _btnEmail;
    private JButton   _btnScript;
    private JButton   _btnEscalate;
    private JButton   _btnTemplate;
    private JButton   _btnActionSet;
    private JButton   _btnComplete;
    
    /**
     * Built on the first details click and reused after that; displayTimerActions sets it back to
     * null for a fresh timer, so the next click rebuilds the tabs.
     */
    private OKCancelApplyDlg _dlgActionProp;
    /**
     * Which actions are offered, set only to true by setActionFlags and never reset, so repeated
     * initialize calls can only add actions. They decide which controls show, which tabs exist and
     * which attributes get applied.
     */
    private boolean _emailAction;
    private boolean _scriptAction;
    private boolean _escalateAction;
    private boolean _createProcAction;
    private boolean _actionSetAction;
    private boolean _completeAction;
    
    /**
     * Delimiter for the address, user and group lists, each stored as one attribute string.
     */
    private static final String COMMA_SEPARATOR = ",";
    
    /**Place holder. This is used to clean a action you set.*/
    final static String[] EMPTY_ARRAY = new String[0];
    
    /**
     * Only sets the title; initialize builds the controls later, so no control field can be used
     * right after construction.
     */
    public TimerActionPanel() {
        this.setTitle( this.msgCat.getMsg("ACTION_KEY"));
    }

	/**
	 * Maps each id to a flag: 1 email, 2 script, 3 escalate, 4 create process, 5 action set, 6
	 * complete; any other id is ignored. For example {1, 2, 6, 5} turns on email, script, complete
	 * and action set and leaves escalate and process off. A null array throws
	 * NullPointerException.
	 */
	private void setActionFlags(int[] actions)
	{
		int num = actions.length;
		for(int i = 0; i < num; i++)
		{
			switch(actions[i])
			{
				case 1:
					_emailAction = true;
					break;
				case 2:
					_scriptAction = true;
					break;
				case 3:
					_escalateAction = true;
					break;
				case 4:
					_createProcAction = true;
					break;
				case 5:
					_actionSetAction = true;
					break;
				case 6:
					_completeAction = true;
					break;
			}
		}	
	}

    /**
     * Only script mode reacts; the other mode never registers this panel as a listener, so no
     * events arrive there.
     */
    public void actionPerformed(ActionEvent e) {
        if (scriptTimerPanel)
            actPerfForScrTimerPanel(e);
    }

    /**
     * A checkbox click immediately adds or removes the matching action on the timer and enables or
     * disables its details button. A details click opens the property dialog at a tab index.
     * Nothing happens while no timer is set. Any exception is logged and shown in an error dialog
     * rather than propagated.
     */
    private void actPerfForScrTimerPanel(ActionEvent e) {
        Object src = e.getSource();
        try {
            if ( this._timer != null ) {
                if (src == this._chkEmail) {
                    boolean enable = this._chkEmail.isSelected();
                    if (enable)
                        this._timer.addTimerAction(1);
                    else
                        this._timer.removeTimerAction(1);
                    this._btnEmail.setEnabled(enable);
                } else if (src == this._chkScript) {
                    boolean enable = this._chkScript.isSelected();
                    if (enable)
                        this._timer.addTimerAction(2);
                    else
                        this._timer.removeTimerAction(2);
                        this._btnScript.setEnabled(enable);
                } else if (src == this._chkActionSet) {
                    boolean enable = this._chkActionSet.isSelected();
                    if (enable)
                        this._timer.addTimerAction(5);
                    else
                        this._timer.removeTimerAction(5);
                        this._btnActionSet.setEnabled(enable);
                } else if (src == this._chkComplete) {
                    boolean enable = this._chkComplete.isSelected();
                    if (enable)
                        this._timer.addTimerAction(6);
                    else
                        this._timer.removeTimerAction(6);
                        this._btnComplete.setEnabled(enable);
                } else if (src == this._chkEscalate) {
                    boolean enable = this._chkEscalate.isSelected();
                    if (enable)
                        this._timer.addTimerAction(3);
                    else
                        this._timer.removeTimerAction(3);
                    this._btnEscalate.setEnabled(enable);
                } else if (src == this._chkProcess) {
                    boolean enable = this._chkProcess.isSelected();
                    if (enable)
                        this._timer.addTimerAction(4);
                    else
                        this._timer.removeTimerAction(4);
                    this._btnTemplate.setEnabled(enable);
                } else if (src == this._btnEmail) {
                    // Tab indices follow the order in which displayActionPropDlg adds tabs: email,
                    // script, action set, complete, escalate, template, counting only the tabs
                    // whose flag is set.
                    displayActionPropDlg(0);
                } else if (src == this._btnScript) {
                    displayActionPropDlg(1);
                } else if (src == this._btnActionSet) {
                    displayActionPropDlg(2);
                } else if (src == this._btnEscalate){
                    displayActionPropDlg(3);
                } else if (src == this._btnComplete){
                    displayActionPropDlg(3);
                }                
            } 
        } catch ( Exception ex ) {
            Log.println(0,"TimerActionPanel.actionPerformed: " + ex);
            // 18626 is the message code passed by every error dialog in this class.
            WindowUtil.errDlg(18626 , ex);    
        }        
    }
    
	/**
	 * Decides the mode, then hands off to the three-argument initialize, which re-reads the same
	 * applet parameter and reaches the same decision. In the other mode plan and node are stored
	 * first, because initGUI there builds the ActionSetEditor from _plan and _node and calls
	 * _plan.isInEditMode. A plan must therefore have been supplied here or earlier.
	 */
	void initialize(WFApp app, boolean editMode, Plan plan, Node node)
	{
		// Check whether to display the script timer panel
		if(app.getApplet() != null)
        {
			// A value of Script, in any letter case, selects script mode; any other value selects
			// the embedded editor, and a missing parameter falls back to script mode.
			String styleParam = app.getApplet().getParameter("TimerPanelStyle");
			if (styleParam != null)
				scriptTimerPanel = styleParam.equalsIgnoreCase("Script")
						? true : false;
			else
				scriptTimerPanel = true;
        }
        else
        {
            // Without an applet the embedded ActionSetEditor mode is always used.
            scriptTimerPanel = false;
        }
        
        if(scriptTimerPanel)
        {
        	initializeScr(app, editMode, plan, node);
        }
        else
        {
            // Pull plan ID and pass in
            if (plan != null)
            {
                setPlan(plan);
            }
            //Pull node ID and pass in
            setNode(node);
            
            // Visible actions are only used by the script panel
            initialize(app, null, editMode);
        }
	}

    // set actions for initialization to pass to panels
    private void initializeScr(WFApp app, boolean editMode, Plan plan, Node node)
	{
		// Builds the visible list: email (1) and script (2) always, action set (5) last, and
		// complete (6) in between for activity or voting activity nodes. That gives {1, 2, 6, 5}
		// for such nodes, and {1, 2, 5} for other nodes or a null node. Escalate and create
		// process are never offered from here.
		int[] actions;
        
        if(node != null) 
		{
		    if(node.getType() == Node.TYPE_ACTIVITY || node.getType() == Node.TYPE_VOTING_ACTIVITY)
		    {
		        actions = new int[4];
        		actions[2] = 6;
        		actions[3] = 5;
		    }
		    else
		    {
        		actions = new int[3];
        		actions[2] = 5;
		    }
		}
		else
		{
    		actions = new int[3];
    		actions[2] = 5;
		}
		
		actions[0] = 1;
		actions[1] = 2;
	
		// The GUI is built before plan and node are stored. initGUIScript reads neither; they are
		// needed only when the dialog later builds the ActionSetEditor or CompletePanel.
		initialize(app, actions, editMode);
		
        // Pull plan ID and pass in
        if ( plan != null )
				setPlan(plan);		
        //Pull node ID and pass in
        setNode(node);
	}
	
    /**
     * Creates an event panel to display actions.
     *
     * @param app   The parent WFApp
     * @param visibleActions an array of integers indicating which actions are visible
     *                       on the script panel
     * @param editMode   whether edit mode is be supported or not
     */
    public void initialize(WFApp app, int[] visibleActions, boolean editMode) {

        // Check whether to display the script timer panel
        this._wfapp = app;
        // Repeats the mode decision so direct callers of this public overload get the same
        // TimerPanelStyle rule; _wfapp is stored first because both branches and the later dialog
        // use it.
        if(this._wfapp.getApplet() != null)
        {
		    String styleParam = this._wfapp.getApplet().getParameter("TimerPanelStyle");
		    if (styleParam != null)
		        scriptTimerPanel = styleParam.equalsIgnoreCase("Script")
		                ? true : false;
		    else
		        scriptTimerPanel = true;
        }
        else
        {
            scriptTimerPanel = false;
        }
        
        // Flags must be set before initGUI, because initGUIScript places either escalate or
        // complete in the first row depending on _escalateAction. visibleActions must be non-null
        // in this branch and is ignored in the other.
        if (scriptTimerPanel)
        {

            // Check which actions are visible
            this.setActionFlags(visibleActions);
            
            this._editMode = editMode;
            this.initGUI();
            
            // Hides the checkbox and button of every action not offered; the controls still exist
            // and stay registered, only their visibility changes.
            _chkEmail.setVisible(_emailAction);
            _btnEmail.setVisible(_emailAction);
            _chkScript.setVisible(_scriptAction);
            _btnScript.setVisible(_scriptAction);
            _chkEscalate.setVisible(_escalateAction);
            _btnEscalate.setVisible(_escalateAction);
            _chkProcess.setVisible(_createProcAction);
            _btnTemplate.setVisible(_createProcAction);
            _chkActionSet.setVisible(this._actionSetAction);
            _btnActionSet.setVisible(this._actionSetAction);
            _chkComplete.setVisible(this._completeAction);
            _btnComplete.setVisible(this._completeAction);
        } else {
            
            this._editMode = editMode;
            this.initGUI();

        }
    }

    /**
     * In script mode this returns the checkbox state for ids 1 to 6 and false for any other id. In
     * the other mode only id 5 counts: it writes the editor's action set XML into the current
     * timer as a side effect and returns true. Every other id returns false there. Any exception,
     * such as one from a null timer, is printed and reported as false.
     */
    public boolean isActionSelected(int actionId) {
        try {
            if (scriptTimerPanel) {
                boolean result = false;
                switch(actionId) {
                    
                    case 6:
                        result =this._chkComplete.isSelected();
                        break;
                        
                    case 2:
                        result =this._chkScript.isSelected();
                        break;
                        
                    case 1:
                        result =this._chkEmail.isSelected();
                        break;
                        
                    case 3:
                        result =this._chkEscalate.isSelected();
                        break;
                        
                    case 4:
                        result =this._chkProcess.isSelected();
                        break;
                        
                    case 5:
                        result =this._chkActionSet.isSelected();
                        break;
                };
                return result;
            } else {
                //  else we only support the java actionset which is always true.
                if ( actionId == 5 ) {
                    applyActionSetAttributes(this._timer);
                } else {
                    return false;
                }
                return true;
            }
            
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    /* setActionselected(int, boolean)
     * utility function used to setup actions not via user input, but from
     * programmatically toggling them
     */
    public void setActionSelected(int actionId, boolean enable) {
        // Ticks a checkbox and sets its button to match. JCheckBox.setSelected fires no
        // ActionEvent, so the timer is not updated here. Ids outside 1 to 6 are ignored, and the
        // controls exist only in script mode.
        switch(actionId) {
	    
	    case 6:
                _chkComplete.setSelected(enable);
                _btnComplete.setEnabled(enable);
                break;
                
            case 2:
                _chkScript.setSelected(enable);
                _btnScript.setEnabled(enable);
                break;
                
            case 1:
                _chkEmail.setSelected(enable);
                _btnEmail.setEnabled(enable);
                break;
                
            case 3:
                _chkEscalate.setSelected(enable);
                _btnEscalate.setEnabled(enable);
                break;
                
            case 4:
                _chkProcess.setSelected(enable);
                _btnTemplate.setEnabled(enable);
                break;
                
            case 5:
                _chkActionSet.setSelected(enable);
                _btnActionSet.setEnabled(enable);
                break;
        }
    }

    /**
     * Displays the property sheet
     * <br>
     * DEV: Create the ok/cancel dialog, all tabs will then show up, depending
     * on if they were selected or no
     */
    private void displayActionPropDlg(int startIndex) {

        // Builds the dialog and its tabs once. Each opening then refreshes every offered tab from
        // the timer and enables it only while its checkbox is ticked. After the dialog returns,
        // the changes are applied on OK or discarded on cancel.
        Log.println(2, "TimerActionPanel.displayActionPropDlg(): _timer = " + this._timer);

        // Create dialog box and attach all properties panels to it
        if  ( this._dlgActionProp == null ) {
            // use the whole application studio frame as the parent
            // instead of this event panel's parent frame (which is WorkflowPanel)
            Frame parentFrame = WindowUtil.getStudioFrame();
            // The studio frame is preferred as owner; without one the frame containing this panel
            // is used.
            if (parentFrame == null)
            {
                parentFrame = WindowUtil.getFrame(this);
            }
            
            // Tabs are added in a fixed order, each only when its flag is set: email, script,
            // action set, complete, escalate, template.
            this._dlgActionProp = new OKCancelApplyDlg(parentFrame, this.msgCat.getMsg("TIMER_ACTION_PROP_KEY") );
    
            // Create version specific objects
            if ( _emailAction ) {
                this._emailPanel = new EmailPanel(_editMode); 
                this._dlgActionProp.addTab(this.msgCat.getMsg("EMAIL_TAB_KEY"), null, 
                        _emailPanel, this.msgCat.getMsg("VIEW_EMAIL_KEY"));
            }
            
            if ( _scriptAction ) {
                this._scriptPanel = new ScriptPanel(this._wfapp.getDocRepository(), _editMode);               
                this._dlgActionProp.addTab(this.msgCat.getMsg("SCRIPT_TAB_KEY"), null, 
                        _scriptPanel, this.msgCat.getMsg("VIEW_SCRIPT_KEY"));    
            }
            if(_actionSetAction) {
                try {
                    // Existing XML from attribute 10 of action 5 seeds the editor; when the timer
                    // has no action 5 the editor starts from null.
                    TimerAction tAction = this._timer.getTimerAction(5);
                    String actionSetXML = null;
                    if ( tAction != null ) {
                        actionSetXML = this._timer.getActionAttributeValue(tAction, 10);
                    }
                    
                    // Relies on _plan and _node, which initializeScr stores after the GUI is
                    // built. If this throws, the error is shown, this tab is left out and the
                    // later tabs are still built.
                    this._actionSetEditor = new ActionSetEditor(parentFrame, this._wfapp, this._plan, this._node );
                    this._actionSetEditor.setJavaActionSet(actionSetXML, this.msgCat.getMsg("Timer Actions") , "TIMER");
                    this._dlgActionProp.addTab( this.msgCat.getMsg("ACTION_SET_KEY")
                                              , null
                                              , this._actionSetEditor
                                              , this.msgCat.getMsg("ACTION_SET_KEY"));
                }catch (Exception ex ) {
                    Log.println(0,"TimerActionPanel.displayActionPropDlg: " + ex);
                    WindowUtil.errDlg(18626 , ex);                    
                }
            }
            
            // add the complete event tab.
            if( _completeAction ) {
                try {
                    // The complete tab is built from the node; if it throws, only this tab is left
                    // out.
                    this._completePanel = new CompletePanel( parentFrame
                                                           , this._node
                                                           , _editMode ); 
                    this._dlgActionProp.addTab(this.msgCat.getMsg("COMPLETE_KEY"), null, 
                            _completePanel, this.msgCat.getMsg("COMPLETE_KEY"));
                }catch (Exception ex ) {
                    Log.println(0,"TimerActionPanel.displayActionPropDlg: " + ex);
                    WindowUtil.errDlg(18626 , ex);                    
                }
            }
            
            // Escalation picks users and groups through a UserSelectionPanel owned by the same
            // parent frame.
            if ( _escalateAction ) {
                /* THIS is an applet thing */
                this._userSelectionPanel = new UserSelectionPanel(parentFrame, this._wfapp, _editMode);
                
                this._dlgActionProp.addTab(this.msgCat.getMsg("ESCALATE_TAB_KEY"), null, 
                        _userSelectionPanel, this.msgCat.getMsg("VIEW_ESCALATION_KEY"));    
            }
            
            if ( _createProcAction ) {
                this._templatePanel = new TemplatePanel(this._wfapp,_editMode);
                
                this._dlgActionProp.addTab(this.msgCat.getMsg("TEMPLATE_TAB_KEY"), null, 
                        _templatePanel, this.msgCat.getMsg("VIEW_TEMPLATE_KEY"));    
            }
            
           
        }
  
        // Update email properties
        if ( _emailAction ) {
            // Refreshes happen on every opening, not only when the tab is created, so reopening
            // reloads the stored values for any action the timer already holds.
            initEmailPanel();
            this._dlgActionProp.setEnabledAt(0,this._chkEmail.isSelected());    
        }
        
        if ( _scriptAction ) {
            initScriptPanel();
            this._dlgActionProp.setEnabledAt(1,this._chkScript.isSelected());    
        }        

        if ( _actionSetAction ) {
            this.initActionSetPanel();
            this._dlgActionProp.setEnabledAt(2,this._chkActionSet.isSelected());    
        }        

        if ( _escalateAction ) {
            initEscalatePanel();
            this._dlgActionProp.setEnabledAt(3,this._chkEscalate.isSelected());    
        }        
        
        if ( _completeAction ) {
            initCompletePanel();
            this._dlgActionProp.setEnabledAt(3,this._chkComplete.isSelected());    
        }

        // Show the panel pointing to the currently selected panel
        this._dlgActionProp.setSelectedIndex(startIndex);

        // Centred and shown, then disposed as soon as setVisible returns, after which the user's
        // choice is read; the instance is kept so the next details click reuses the same tabs.
        WindowUtil.center(this._dlgActionProp);
        this._dlgActionProp.setVisible(true);
        this._dlgActionProp.dispose();
        
        // If the user hit OK, now record changes to panels in the 
        // timer definition. Otherwise, discard the changes.
        if (!_dlgActionProp.isUserCancel())
            applyActionAttributes();
        else
            cancelAction();
    }
    
    /***************************************************************************
    *             Private methods
    ***************************************************************************/
    private void cancelAction()
    {
        // Only the email panel is reset on cancel, by clearing its pending new address; the other
        // panels keep their edited state.
        if (_emailAction)
            cancelMailAction();
    }

    /**
     * Writes each offered action back to the timer in the order email, script, escalate, action
     * set, complete, and does nothing outside edit mode. A ModelException from one step is shown
     * and skips the steps after it; applySendMailAttributes handles its own exceptions.
     */
    private void applyActionAttributes()
    {        
        if (!_editMode)
            return;
        try
        {
            if (_emailAction)
                applySendMailAttributes();
            if (_scriptAction)
                applyScriptAttributes();
            if (_escalateAction)
                applyEscalateAttributes();
            // Passing null works because script mode ignores the parameter and writes to _timer.
            if(_actionSetAction)
                applyActionSetAttributes(null);
            if(_completeAction)
                applyCompleteAttributes();
        }
        catch (ModelException me)
        {
            Log.println(0,"TimerActionPanel.applyActionAttributes: " + me);
            WindowUtil.errDlg(18626 , me);    
        }
    }
    
    /**
     * When escalate is ticked, stores the users as attribute 8 and the groups as attribute 11 of
     * action 3, each joined with commas, so users {a, b} become a,b. Each list calls
     * addTimerAction and writes to the action it returns. It reads _userSelectionPanel, which
     * exists only once the escalate tab is built.
     */
    private void applyEscalateAttributes() throws ModelException    
    {        
        String[] users = this._userSelectionPanel.getUsers();
        String[] groups = this._userSelectionPanel.getGroups();
        
        if ( (_chkEscalate.isSelected()) && (users != EMPTY_ARRAY)) {            
            String user_list = convertArrayToString(users, COMMA_SEPARATOR );        
            TimerAction t = this._timer.addTimerAction(3);
            this._timer.setActionAttribute(t, 8,// code for users
                    null, user_list);
        }
         
        if ( (_chkEscalate.isSelected()) && (groups != EMPTY_ARRAY)) {            
            String group_list = convertArrayToString(groups, COMMA_SEPARATOR );        
            TimerAction t = this._timer.addTimerAction(3);
            this._timer.setActionAttribute(t, 11,// code for groups
                    null, group_list);
        }
    }
    
    /**
     * Needs _emailPanel, which exists once the dialog is built with the email flag; the only
     * caller runs after that.
     */
    private void cancelMailAction()
    {
        //Clean the mail internet address you added to.
        _emailPanel.setNewAddress(EMPTY_STRING);
    }
    
    /**
     * When email is ticked, writes subject 5 and body 6, then cc 3, bcc 4, to 2 and from 1 on
     * action 1. Subject and body are stored before the recipients are checked, so a rejected apply
     * still leaves them set. On any ModelException the error is shown and the dialog reopens on
     * the email tab, and the next OK applies again.
     */
    private void applySendMailAttributes() throws ModelException
    {
        try
        {
            // If the timer action is not enabled, do nothing
            if ( !this._chkEmail.isSelected() )
                return;
            
            TimerAction t = this._timer.addTimerAction(1);
                                
            // Set the attributes
            // DEV: This may need validation
            String mailSubject = _emailPanel.getMailSubject();
            this._timer.setActionAttribute(t, 5,// code for email subject
                    null, mailSubject);
            String mailBody = _emailPanel.getMailBody();
            this._timer.setActionAttribute(t, 6,// code for email body
                    null, mailBody);
            String[] mailTo = _emailPanel.getMailTo();
            String[] mailCc = _emailPanel.getMailCc();
            String[] mailBcc = _emailPanel.getMailBcc();
            // At least one of to, cc or bcc must hold an address; if all three are empty a
            // ModelException with code 18611 is raised and caught just below.
            if ( mailTo.length == 0 && mailCc.length == 0 && mailBcc.length == 0 )
                throw new ModelException(18611);
            
            String cc_list = convertArrayToString(_emailPanel.getMailCc(), TimerActionPanel.COMMA_SEPARATOR );        
            this._timer.setActionAttribute(t, 3,// code for email cc
                    null, cc_list);
            String bcc_list = convertArrayToString(_emailPanel.getMailBcc(), TimerActionPanel.COMMA_SEPARATOR);        
            this._timer.setActionAttribute(t, 4,// code for email bcc
                    null, bcc_list);
            String to_list = convertArrayToString(_emailPanel.getMailTo(), TimerActionPanel.COMMA_SEPARATOR);        
            this._timer.setActionAttribute(t, 2,//code for email to
                    null, to_list);
            String mailFrom = _emailPanel.getMailFrom();
            this._timer.setActionAttribute(t, 1,// code for email from
                    null, mailFrom);
        }
        catch (ModelException me)
        {
            Log.println(0,"TimerActionPanel.applySendMailAttributes: " + me);
            WindowUtil.errDlg(18626 , me);    
            this.displayActionPropDlg(0);
        }
    }
    
    /**
     * When script is ticked, stores the script text as attribute 7 of action 2 with no unique
     * value.
     */
    private void applyScriptAttributes() throws ModelException
    {
        // If the timer action is not enabled, do nothing
        if ( !this._chkScript.isSelected() )
            return;
        
        TimerAction t = this._timer.addTimerAction(2);
                            
        // Set the attributes
        // DEV: This may need validation.
        String script_text = _scriptPanel.getScript();       
        
        // Now set the attribute
        this._timer.setActionAttribute(t, 7,
                null, // no unique value
                script_text);
    }

    /**
     * Script mode ignores the argument and, only while the checkbox is ticked, writes the editor's
     * XML to _timer, or an empty string when the editor returns null. The other mode always writes
     * to the given timer. With XML present, a non-empty id from getJavaActionSet on the action
     * goes in as the unique value, otherwise null. A null timer there throws NullPointerException.
     */
    public void applyActionSetAttributes(TimerDefEx timer) throws ModelException
    {
        Log.println(3, "TimerActionPanel:applyActionSetAttributes()");
        if (scriptTimerPanel)
        {
            // If the timer action is not enabled, do nothing
            if ( !this._chkActionSet.isSelected() )
                return;
            
            TimerAction t = this._timer.addTimerAction(5);
            String xml = this._actionSetEditor.getJavaActionSetXML();
            if(xml == null)
                xml = "";
            this._timer.setActionAttribute(t, 10, null, xml);
        }
        else
        {
            // process normal timer 
            TimerAction t = timer.addTimerAction(5);
            String xml = this._actionSetEditor.getJavaActionSetXML();
            if(xml == null)
            {
                // no xml , pass empty
                timer.setActionAttribute(t, 10, null, "");
            }
            else
            {
                String asdex3Uuid = t.getJavaActionSet();
                if(asdex3Uuid == null || asdex3Uuid.length() == 0)
                    timer.setActionAttribute(t, 10, null, xml);
                else
                    timer.setActionAttribute(t, 10, asdex3Uuid, xml);
            }
        }
    }

    /**
     * When complete is ticked, stores the complete panel's chosen state as attribute 12 of action
     * 6.
     */
    private void applyCompleteAttributes() throws ModelException
    {
        // If the timer action is not enabled, do nothing
        if ( !this._chkComplete.isSelected() )
            return;
        
        TimerAction t = this._timer.addTimerAction(6);
                            
        // Set the attributes
        // DEV: This may need validation.
        String completion_state = _completePanel.getChoice();
        
        // Now set the attribute
        this._timer.setActionAttribute(t, 12,
                null, // no unique value
                completion_state);
    }
    

    
    /**
     * Loads each email attribute of action 1 into the panel, splitting the comma-joined lists back
     * into arrays. With no email action the panel keeps what it showed before. Requires _timer to
     * be set.
     */
    private void initEmailPanel()
    {
        try
        {
            TimerAction t = this._timer.getTimerAction(1);
            if (t == null)
                return;
            
            String fromAddr = this._timer.getActionAttributeValue(t, 
                        1);
            this._emailPanel.setMailFrom(fromAddr);

            String subjectText = this._timer.getActionAttributeValue(t, 
                    5);
            this._emailPanel.setMailSubject(subjectText);
            
            String bodyText = this._timer.getActionAttributeValue(t, 
                    6);
            this._emailPanel.setMailBody(bodyText);
            
            String to_list = this._timer.getActionAttributeValue(t, 
                        2);
            String[] names = this.convertStringToArray(to_list, TimerActionPanel.COMMA_SEPARATOR);
            _emailPanel.setMailTo(names);
            
            String cc_list = this._timer.getActionAttributeValue(t, 
                        3);
            names = this.convertStringToArray(cc_list, TimerActionPanel.COMMA_SEPARATOR);                  
            _emailPanel.setMailCc(names);
            
            String bcc_list = this._timer.getActionAttributeValue(t, 
                        4);

            names = this.convertStringToArray(bcc_list, TimerActionPanel.COMMA_SEPARATOR);  
            _emailPanel.setMailBcc(names);                
        }
        catch (ModelException me)
        {
            Log.println(0,"TimerActionPanel.initEmailPanel: " + me);
            WindowUtil.errDlg(18626 , me);    
        }            
    }
    
    /**
     * Loads attribute 7 of action 2 into the script panel, leaving it untouched when the timer has
     * no script action.
     */
    private void initScriptPanel()
    {
        try
        {
            TimerAction t = this._timer.getTimerAction(2);
            if (t == null)
                return;
                                
            String scriptText = this._timer.getActionAttributeValue(t, 
                        7);
            this._scriptPanel.setScript(scriptText);                                         
        }
        catch (ModelException me)
        {
            Log.println(0,"TimerActionPanel.initScriptPanel: " + me);
            WindowUtil.errDlg(18626 , me);    
        }            
    }

    /**
     * Initializes ActionSet Panel.
     *
     */
    private void initActionSetPanel()
    {
        // Only looks up action 5; the action set tab gets its XML when the editor is created in
        // displayActionPropDlg.
        try
        {   
            TimerAction t = this._timer.getTimerAction(5);
            if (t == null)
            return;
        }
        catch (ModelException me)
        {
            Log.println(0,"TimerActionPanel.initActionSetPanel: " + me);
            WindowUtil.errDlg(18626 , me);    
        }
    }
    
    /**
     * Initializes Complete Panel.
     *
     */
    private void initCompletePanel()
    {
        // Loads attribute 12 of action 6 as the panel's choice and then has the panel populate its
        // choices; with no complete action neither call is made.
        try
        {
            TimerAction t = this._timer.getTimerAction(6);
            if (t == null)
                return;
                                
            String completeState = this._timer.getActionAttributeValue(t, 
                        12);
            this._completePanel.setChoice(completeState); 
            this._completePanel.populateChoices();
        }
        catch (ModelException me)
        {
            Log.println(0,"TimerActionPanel.initCompletePanel: " + me);
            WindowUtil.errDlg(18626 , me);    
        }
    }
    
    /**
     * Splits the comma-joined users in attribute 8 and groups in attribute 11 of action 3 into
     * arrays for the selection panel; with no escalate action the panel is left as it was.
     */
    private void initEscalatePanel()
    {
        try
        {
            TimerAction t = this._timer.getTimerAction(3);
            if (t == null)
                return;
            
            // Fill users
            String user_list = this._timer.getActionAttributeValue(t, 
                        8);
            String[] names = this.convertStringToArray(user_list, TimerActionPanel.COMMA_SEPARATOR);
            this._userSelectionPanel.setUsers(names);

            // Fill groups
            String group_list = this._timer.getActionAttributeValue(t, 
                    11);
            String[] groups = this.convertStringToArray(group_list, TimerActionPanel.COMMA_SEPARATOR);
            this._userSelectionPanel.setGroups(groups);
        }
        catch (ModelException me )
        {
            Log.println(0,"TimerActionPanel.initEscalatePanel: " + me);
            WindowUtil.errDlg(18626 , me);    
        }
    }
    
    /**
     * Splits on any character of separator, trims each token and drops blank ones, so " a , ,b"
     * yields tokens " a ", " ", "b" and returns {a, b}. A null list throws NullPointerException
     * from StringTokenizer.
     */
    private String[] convertStringToArray(String name_list, String separator) 
    {
        String[] new_list = null;
        Log.println(3, "TimerActionPanel.convertStringToArray(): name_list = " + name_list);
        StringTokenizer st = new StringTokenizer(name_list, separator);
        Vector vtemp_list = new java.util.Vector();
        
        while (st.hasMoreTokens()) 
        {
            String temp_txt = st.nextToken().trim();
            if (!temp_txt.equals(EMPTY_STRING)) 
            {
                Log.println(3, "TimerActionPanel.convertStringToArray(): temp_txt = " + temp_txt );
                vtemp_list.addElement(temp_txt);
            }
        }
        // Copies the collected tokens into an array sized to their count; no tokens gives a new
        // zero-length array, not EMPTY_ARRAY.
        int index = vtemp_list.size();
        new_list = new String[index];
        
       for ( int i = 0; i < index; i++)
        {
            new_list[i] = (String) vtemp_list.elementAt(i);
            Log.println(3, "TimerActionPanel.convertStringToArray(): new_list[i] = " + new_list[i]);
        }
        return new_list;
    }
    
    /**
     * Appends each element followed by the separator, then drops the last character, so {a, b}
     * builds "a,b," and returns "a,b"; an empty array returns the empty string. Dropping one
     * character matches only a one-character separator, as the comma here is. A null element is
     * written as the text null.
     */
    private String convertArrayToString(String[] array, String separator) {
        
        String new_list = EMPTY_STRING;
        StringBuffer sb = new StringBuffer();
        
        for ( int i = 0; i < array.length; i++) {
            Log.println(3, "TimerActionPanel.convertArrayToString(): array[i] = " + array[i]);
            sb.append(array[i]+ separator );   
        }
        if (sb.toString().length() > 0 )
        	new_list = sb.toString().substring(0, sb.toString().length() - 1);
        else
        	new_list = EMPTY_STRING;
        
        Log.println(3, "TimerActionPanel.convertArrayToString(): new_list = " + new_list);
        return new_list;
    }
    
    /*
     * Set timerdefex
     */
    public void setTimerDefEx(TimerDefEx timer)
    {
        // Keeps at most 16 characters of the name, so a 20-character name is cut to characters 0
        // to 15. A null timer or a null name throws NullPointerException here.
        Log.println(3, "TimerActionPanel.setTimerDefEx(): timer = " + timer);
        this._timer        =  timer;
        String fullName    = this._timer.getName();
        if (fullName.length() <= 16)
            truncatedTimerName = fullName;
        else
            truncatedTimerName = fullName.substring(0,16);
    }
    
    /*
     * Remove timerdefex
     */
    public void removeTimerDefEx()
    {
        // Clears the timer and empties the action set editor. The editor must already exist:
        // always in the other mode, but in script mode only after the action set tab has been
        // built.
        Log.println(3, "TimerActionPanel.removeTimerDefEx()");
        this._timer = null;
        this._actionSetEditor.setJavaActionSet((JavaActionSet)null, this.msgCat.getMsg("Timer Actions") , "TIMER");
    }
    
    /**
     * Sets the enabled mode of this panel. This enables or disables 
     * all the subcontrols in this panel to imply that this panel 
     * is enabled/disabled
     *
     * @param enabled Whether to enable this panel
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Checkboxes exist only in script mode; the other mode changes only this panel and leaves
        // the embedded editor to setActActionSetPanelControls.
        if (scriptTimerPanel)
        {
            // Enable/disable all the subcontrols
            this._chkEmail.setEnabled(enabled);
            this._chkScript.setEnabled(enabled);
            this._chkEscalate.setEnabled(enabled);
            this._chkProcess.setEnabled(enabled);
            this._chkActionSet.setEnabled(enabled);
            this._chkComplete.setEnabled(enabled);
            // There is no need to enable/disable property buttons, since 
            // the appropriate actions will already be enabled/disabled,
            // and pressing a property button will do nothing.
        }
    }
    
    /**
     * Must be called before initGUI in the other mode, which reads _plan.
     */
    public void setPlan(Plan plan)
	{
		this._plan = plan;
	}
    
    /**
     * May be null; it is then passed on as null to the ActionSetEditor and CompletePanel.
     */
    public void setNode(Node node)
	{
		this._node = node;
	}
    
    /** Display actions according to the object and the action passed.
     *  if the timerdefex is null, it displays a fresh set of data, else it displays
     *  the timerdef information.
     */
    void displayTimerActions(TimerDefEx currentTimer) {
        // In script mode a null timer unticks all six actions and drops the cached dialog so its
        // panels are rebuilt. It also removes every action from the timer set earlier, if any. A
        // non-null timer has its checkboxes synced from getActionInclusion before it becomes the
        // current timer. The other mode reloads the editor from the new timer's action set XML and
        // ignores null.
        if (this.scriptTimerPanel) {
        
            // if the timerdex returned is null then display a fresh panel
            if (currentTimer == null) {
                this.setActionSelected(1, false);
                this.setActionSelected(2, false);
                this.setActionSelected(3, false);
                this.setActionSelected(4, false);
                this.setActionSelected(5, false);
                this.setActionSelected(6, false);
                this._dlgActionProp = null;
                
                if(this._timer != null) 
                    try {
                        this._timer.removeAllActions();
                    } catch (ModelException e) {
                        WindowUtil.errDlg(18626 , e);                    
                    }
            } else {
                this.setActionSelected(1, 
                        currentTimer.getActionInclusion(1));
                this.setActionSelected(2, 
                        currentTimer.getActionInclusion(2));
                this.setActionSelected(5, 
                        currentTimer.getActionInclusion(5));
                this.setActionSelected(6, 
                        currentTimer.getActionInclusion(6));
                this.setActionSelected(3, 
                        currentTimer.getActionInclusion(3));
                this.setActionSelected(4, 
                        currentTimer.getActionInclusion(4));        
                
                this.setTimerDefEx(currentTimer);
            }
        } else {
            // if the current timerdef is not null, just set the actions
            if (currentTimer != null) {
                this.setTimerDefEx(currentTimer);
                // Must follow setTimerDefEx, since getTimerActionXML reads _timer.
                String timerActionXML = this.getTimerActionXML();
                this._actionSetEditor.setJavaActionSet(timerActionXML, this.msgCat.getMsg("Timer Actions") , "TIMER");
            }
            
            // prototype, need not handle fresh setup.
        }
    }
    
    /** This sets the display to not show any timerdefex 
     */
    public void removeTimerActions() {
        
        // Clears the editor without touching _timer; the editor must exist.
        Log.println(3, "TimerActionPanel:removeTimerActions()");
        // prototype
        this._actionSetEditor.setJavaActionSet((JavaActionSet)null, this.msgCat.getMsg("Timer Actions") , "TIMER");
     }
    
    /**
     * Enables or disables the whole ActionSetEditor; initGUI calls it with the plan's edit mode.
     */
    public void setActActionSetPanelControls(boolean editable) {
        Log.println(3, "TimerActionPanel:setActActionSetPanelControls: "+ editable);
        this._actionSetEditor.setEnabled(editable); 
    }   

    /**
     * Toggles only the editor's edit and copy buttons, leaving the rest of it as is.
     */
    public void setEditAndCopyButtonOfActActionSetPanelControls(boolean enable) {
        this._actionSetEditor.setEnabledEditAndCopyButton(enable); 
    }   


    
    /*
     * If it is the standalone application, render a single java action
     * set panel, else we render a panel with the options.
     */
    public void initGUI() {
        // The other mode fills a 1 by 1 grid with only the ActionSetEditor; _plan must be set,
        // because its edit mode decides whether the editor starts enabled.
        if (this.scriptTimerPanel) {
            this.initGUIScript();
        }
        else
        {
            // prototype 
            setLayout(new GridLayout(1,1, 10, 0));
        
            Frame parentFrame = WindowUtil.getStudioFrame();
            if (parentFrame == null)
            {
                parentFrame = WindowUtil.getFrame(this);
            }
            // XML of the current timer's action set, or null when no timer is set yet, so the
            // editor then starts empty.
            String actionSetXMLStr = getTimerActionXML();
            this._actionSetEditor = new ActionSetEditor(parentFrame, this._wfapp, this._plan, this._node );
            this._actionSetEditor.setJavaActionSet(actionSetXMLStr, this.msgCat.getMsg("Timer Actions") , "TIMER");
            
            add ( this._actionSetEditor );    
            
            this.setActActionSetPanelControls(this._plan.isInEditMode());
        }
    }
    
    /*
     * Returns a java action set XML string
     */
    private String getTimerActionXML() {
        
        // Returns attribute 10 of action 5 from the current timer. It returns null when there is
        // no timer or no action 5, or when a failure occurs; a failure is also shown in an error
        // dialog.
        String actionSetXMLStr = null;

        try {
            if (this._timer != null) {
                TimerAction tAction = this._timer.getTimerAction(5);
                if ( tAction != null ) {
                    actionSetXMLStr = this._timer.getActionAttributeValue(tAction, 10);
                }
            }
        } catch ( Exception ex ) {
            Log.println(0,"TimerActionPanel.getTimerActionXML: " + ex);
            WindowUtil.errDlg(18626 , ex);            
        }
        
        return actionSetXMLStr;
    }
    
    /*
     * InitGUI for the script panel version.
     */
    private void initGUIScript(){
        // Creates a checkbox and a disabled details button for each of the six actions, all
        // reporting to this panel; a button becomes enabled only when its checkbox is ticked. The
        // layout depends on whether os.name begins with W.
        String osname = System.getProperty("os.name");
        // Builds a 2 by 5 grid filled row by row. The first row is email, its button, a spacer,
        // then escalate or complete with its button. The second row is script, its button, a
        // spacer, then action set and its button. The process controls are created but never
        // added.
        if (!osname.startsWith("W")) {
        
        // Create controls
        _chkEmail = new JCheckBox(this.msgCat.getMsg("SEND_MAIL_KEY"));
        _chkEmail.addActionListener(this);
        _btnEmail = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
        _btnEmail.setEnabled(false);
        _btnEmail.addActionListener(this);
        _chkEscalate = new JCheckBox(this.msgCat.getMsg("ESCALATE_KEY"));
        _chkEscalate.addActionListener(this);
        _btnEscalate = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
        _btnEscalate.setEnabled(false);
        _btnEscalate.addActionListener(this);
        _chkScript = new JCheckBox(this.msgCat.getMsg("EVALUATE_SCRIPT_KEY"));
        _chkScript.addActionListener(this);
        _btnScript = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
        _btnScript.setEnabled(false);
        _btnScript.addActionListener(this);   
        _chkProcess = new JCheckBox(this.msgCat.getMsg("START_PROCESS_KEY"));
        _chkProcess.addActionListener(this);
        _btnTemplate = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
        _btnTemplate.setEnabled(false);
        _btnTemplate.addActionListener(this);
        _chkActionSet = new JCheckBox(this.msgCat.getMsg("ACTION_SET_KEY"));
        _chkActionSet.addActionListener(this);
        _btnActionSet = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
        _btnActionSet.setEnabled(false);
        _btnActionSet.addActionListener(this);
        _chkComplete = new JCheckBox(this.msgCat.getMsg("COMPLETE_KEY"));
        _chkComplete.addActionListener(this);
        _btnComplete = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
        _btnComplete.setEnabled(false);
        _btnComplete.addActionListener(this);
        
        // Add them to the GUI    
        setLayout(new GridLayout(2,5));
        
        add ( _chkEmail );
        add ( _btnEmail);
        add (Box.createHorizontalStrut(20));        
        // as in the other layout, the complete controls take the place of escalate when it is hidden
        add ( _escalateAction ? _chkEscalate : _chkComplete );
        add ( _escalateAction ? _btnEscalate : _btnComplete );
        
        add ( _chkScript);
        add ( _btnScript );
        add (Box.createHorizontalStrut(20));        
        
        add (_chkActionSet);
        add (_btnActionSet);    
        }
        else{
            
            // Builds two rows of left-aligned FlowLayout panels with fixed spacer widths; the
            // first holds email and either escalate or complete, the second script and action set.
            setLayout(new GridLayout(2,1));
            
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            
            JPanel panel1 = new JPanel();
            panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
			
			// Create controls
	        _chkEmail = new JCheckBox(this.msgCat.getMsg("SEND_MAIL_KEY"));
	        _chkEmail.addActionListener(this);
	        _btnEmail = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
	        _btnEmail.setEnabled(false);
	        _btnEmail.addActionListener(this);
	        _chkEscalate = new JCheckBox(this.msgCat.getMsg("ESCALATE_KEY"));
	        _chkEscalate.addActionListener(this);
	        _btnEscalate = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
	        _btnEscalate.setEnabled(false);
	        _btnEscalate.addActionListener(this);
			
	        _chkComplete = new JCheckBox(this.msgCat.getMsg("COMPLETE_KEY"));
	        _chkComplete.addActionListener(this);
	        _btnComplete = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
	        _btnComplete.setEnabled(false);
	        _btnComplete.addActionListener(this); 
			
	        panel.add(_chkEmail);
	        panel.add(Box.createHorizontalStrut(28));  
	        panel.add(_btnEmail);
	        
	        if(_escalateAction) {
	        	panel.add(Box.createHorizontalStrut(158)); 
	        	panel.add(_chkEscalate);
	        	panel.add(Box.createHorizontalStrut(45));
	        	panel.add(_btnEscalate);
	        } else {
	        	panel.add(Box.createHorizontalStrut(158)); 
	        	panel.add(_chkComplete);
	        	panel.add(Box.createHorizontalStrut(35));
	        	panel.add(_btnComplete);
	        }
	        
	        _chkScript = new JCheckBox(this.msgCat.getMsg("EVALUATE_SCRIPT_KEY"));
	        _chkScript.addActionListener(this);
	        _btnScript = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
	        _btnScript.setEnabled(false);
	        _btnScript.addActionListener(this);   
	        
	        _chkActionSet = new JCheckBox(this.msgCat.getMsg("ACTION_SET_KEY"));
	        _chkActionSet.addActionListener(this);
	        _btnActionSet = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
	        _btnActionSet.setEnabled(false);
	        _btnActionSet.addActionListener(this);
		
	        panel1.add (_chkScript);
	        panel1.add (Box.createHorizontalStrut(8));
	        panel1.add (_btnScript);
	        
	        panel1.add (Box.createHorizontalStrut(158));
	        
	        panel1.add (_chkActionSet);
			panel1.add(Box.createHorizontalStrut(35));
	        panel1.add(_btnActionSet);
			
			add (panel);
			add (panel1);
	
	        
	        // Process controls are created and registered but added to no row, so calls to
	        // setVisible and setSelected on them succeed while they stay off screen.
	        _chkProcess = new JCheckBox(this.msgCat.getMsg("START_PROCESS_KEY"));
	        _chkProcess.addActionListener(this);
	        _btnTemplate = new JButton(this.msgCat.getMsg("DETAILS_KEY"));
	        _btnTemplate.setEnabled(false);
	        _btnTemplate.addActionListener(this);
			
			
        }
    }
    
    /*
     * Exposes the getter for the actionset.
     * returns : the javaactionset model object, or null if there is no action set editor.
     */
    
    public JavaActionSet getJavaActionSet() throws Exception {
                
        // Returns the editor's model, or null when no editor has been built yet, as in script mode
        // before the action set tab exists.
        JavaActionSet actionSet = null;
        
        if (this._actionSetEditor != null)
            actionSet = this._actionSetEditor.getJavaActionSet();
        
        return actionSet;
    }
}
