package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.SettingDataItemInfo;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeper;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This UI is used to manage the timer that controls when a manual node becomes overdue. 
The timer belongs to only one node and is unique in the process.
It can be defined in two places: in Edit Mode when clicking the "Define Due Date" button of the Define Plan window; 
and in View Mode, when clicking the "View Due Date" button of the Details window.
The due date function includes three basic timer types: Absolute (a certain time), Relative (such as 3 days), and Advanced (Calendar functionality).
The major function of the UI is to allow a user to choose one of the timer definitions. 
The users can set a new timer definition in Edit Mode or view the details (including current status) of the timer definition in View Mode. 
A timer definition details include the time setting that can be modified by the "Time Settings" part and optional timer actions defined in the "Timer Action" part. 
The "Time Settings" part relies on the TimerTypePanel class to offer a dropdown menu with three choices and control the panel of different types of timer. 
And the "Timer Action" part is managed by the TimerActionPanel class.
The major state of the UI keep the current and last selected timer definition, current Node and Plan.
**/
public class DueDatePanel extends BasePropertyTabPane implements UDAManipulator
{

	
	// Manipulation states
	private Plan plan;
	private ProcessInstance process = null;
	private Node actNodeDef;
    private NodeInstance nodeInst = null;

	// UI states
	private TimerTypePanel typePnl;
	private TimerActionPanel actionPnl;

	// Timer Def states
	private boolean editMode;
	private TimerDefEx timerWrapper;
	private boolean scriptTimerPanel = false;


	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private WFApp wfApp;

	/** During creating process, use this process.
	 * 
	 * @param app the application
	 * @param plan the plan
	 * @param actNodeDef the node def
	 * @throws ModelException any exception  
	 * */
	public DueDatePanel(WFApp app, Plan plan, Node actNodeDef) throws ModelException
	{
		super();
		// A due date of -1 means none, so no status panel is built for a node that is still being
		// defined.
		init(app, plan, actNodeDef, -1);
	}

	/** After the node is started, use this process.
	 * 
	 * @param app the application
	 * @param plan the plan
	 * @param nodeInst the node instance
	 * @param process the process
	 * @throws ModelException any exception  
	 * */
	public DueDatePanel(WFApp app, Plan plan, NodeInstance nodeInst, ProcessInstance process) throws ModelException
	{
		super();
		this.process = process;
		this.nodeInst = nodeInst;
		// init assigns actNodeDef again with this same node.
		this.actNodeDef = plan.getNode(nodeInst.getNodeId());
        long dueDate = -1;
        // Only instances of type 2 or 10 read a due date; every other type keeps -1 and gets no
        // status panel.
        if (nodeInst.getType() == Node.TYPE_ACTIVITY || nodeInst.getType() == Node.TYPE_VOTING_ACTIVITY) {
            Date date = nodeInst.getDueDate();
            if(date != null) {
            	dueDate = date.getTime();
            }
        }
		init(app, plan, actNodeDef, dueDate);
	}
	
	/** the common initialization method.
	 * 
	 * @param app the application
	 * @param plan the plan
	 * @param actNodeDef the node def
	 * @param dueDate the due date in milliseconds, or -1 if there is none
	 * @throws ModelException any exception  
	 * */
	private void init(WFApp app, Plan plan, Node actNodeDef, long dueDate) throws ModelException
	{
		// Any Throwable is printed and then thrown again, so the constructors do not return a
		// partly built panel.
		try{
			
			//TimerPanelStyle="DefaultAction" or "Script"
			wfApp = app;
			// Without an applet the default-action style is used; with an applet a missing
			// TimerPanelStyle means script style, and any value other than "Script" means
			// default-action style.
			if(wfApp.getApplet() == null)
			{
				this.scriptTimerPanel = false;
			}
			else
			{
				String param = wfApp.getApplet().getParameter("TimerPanelStyle");
				if(param != null)
				{
					if(param.equalsIgnoreCase("Script"))
					{
						this.scriptTimerPanel = true;
					}
					else
					{
						this.scriptTimerPanel = false;
					}
				}
				else
				{
					//Set the default value of timer panel is script.
					this.scriptTimerPanel = true;
				}				
			}
			
			
			this.actNodeDef = actNodeDef;
			this.plan = plan;
			editMode = this.plan.isInEditMode();
			
			// Order matters: buildUI creates typePnl and actionPnl, and actionPnl must be
			// initialized before displayDueDate shows the actions.
			buildUI(dueDate);
			actionPnl.initialize(app, editMode, this.plan, this.actNodeDef);
	
			displayDueDate(actNodeDef.getDueDateDef());
			
			typePnl.setEnabled(editMode);
			actionPnl.setEnabled(editMode);
			
		}catch(Throwable e){
			e.printStackTrace();
			if (e instanceof ModelException) throw (ModelException) e;
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			if (e instanceof Error) throw (Error) e;
		}
	}


	/**
	 * Check the Due Date. (Validity, etc)
	 * @return true if no error
	 */
    public boolean validateChanges() {
        // no need to check DD if not in edit mode.
        if (!editMode) { return true; }

        boolean re = true;

        int type = typePnl.getType();
        String time = typePnl.getTime();
        if ((type == 0)
                && (time == null || time.length() == 0 || time.equals("0"))) {
            // if type is 0 && time == null or empty or "0"
            // means delete the current DueDate, provided it passed the isValidTimeValue
            // below.
            // However, if a timer action is still set, the due date is
            // considered invalid.
            if (!isValidTimeValue(type, time)) {
            	// For type 0 with an empty or "0" time, isValidTimeValue is always false, so this
            	// branch always runs. Clearing is accepted unless the action panel still returns a
            	// Java action set. An exception from getJavaActionSet counts as no action set.
            	boolean isUserCheckTimerAciton = false;

                JavaActionSet jas = null;
                try {
                    jas = actionPnl.getJavaActionSet();
                } catch (Exception ex) {
                	isUserCheckTimerAciton = false;
                }
                if (jas != null) {
                	isUserCheckTimerAciton = true;
                }
                re = !isUserCheckTimerAciton;
            }
        } else {
            // For type 1 the time is parsed as a long, so non-numeric text throws
            // NumberFormatException from here.
            re = isValidTimeValue(type, time);
        }
        
        if (!re) {
            // will only have one situation. DD is set but is wrong.
            // [19508]Due date that has been set is invalid.
        	WindowUtil.errDlg(19508, msgCat.getMsg("Due date that has been set is invalid."));
            return false;
        }
        return re;
    }
    
	/**
	 * Add any new Java Action data item to the plan/process.
	 */
	public void applyChanges() 
	{
		Log.println(2, "DueDatePanel: applyChanges()");
		if (!editMode) { return; }

		try {
			// Time Settings
			String time = typePnl.getTime();
			// A valid time copies type and time into the wrapper, writes its data items and sets
			// it as the node's due date. Any other time removes the due date and the timer data
			// items.
			if(isValidTimeValue(typePnl.getType(), time))
			{
				timerWrapper.setType(typePnl.getType());			
				timerWrapper.setTimeValue(time);

				// Timer Actions
				if(!scriptTimerPanel)
				{
					// In script style the actions in the panel are not copied into the wrapper.
					actionPnl.applyActionSetAttributes(timerWrapper);
				}
				

				// Add the timer data items
                Hashtable<String, DataItemRef> timerDataItems = timerWrapper.getDataItems();
				// addUda replaces any data item of the same name, so applying twice does not
				// duplicate items.
				Set<String> keys = timerDataItems.keySet();
				for (String name : keys) {
					DataItemRef tdi = timerDataItems.get(name);
					addUda(name, tdi.getType(), tdi.getValue());
				}

				// Due/Escalation Date
				actNodeDef.setDueDateDef(timerWrapper.getTimerDef());
			}
			else
			{
				// Data Items
				boolean isUserCheckTimerAciton = false;

                JavaActionSet jas = null;
                try {
                    jas = actionPnl.getJavaActionSet();
                } catch (Exception e) {
                	isUserCheckTimerAciton = false;
                }
                if (jas != null) {
                	isUserCheckTimerAciton = true;
                }
                // The dialog only informs the user; the due date is still removed below.
                if (isUserCheckTimerAciton) {
                    // will only have one situation. DD is set but is wrong.
                    // [19508]Due date that has been set is invalid.
                	WindowUtil.errDlg(19508, msgCat.getMsg("Due date that has been set is invalid."));
                }				
				
				actNodeDef.setDueDateDef(null);
				removeTimerDataItems(timerWrapper);
			}
			
		} catch (ModelException e) {
			Log.println(0, "DueDatePanel.applyChanges: " + e);
			WindowUtil.errDlg(10433, e);
			e.printStackTrace();
		}
	}
	
	/** save the property of timer action to the setting data item table.
	 * some property of timer action may be set in the UI directly without a dialog,
	 * so in order to make the macro script effectively work, the value set in UI also should add into the table.
	 **/
	public void setSettingDataItemInfo() {
    	
		SettingDataItemInfo dataItems = WindowUtil.getSettingDataItemInfo();
		// Nothing is recorded when no setting table is registered or outside edit mode.
		if(dataItems == null) return ;
		
		 if (!editMode) { return; }
		 
		 // A ModelException ends the copy silently, and items already added stay in the table.
		 try{ 
			 	int type = typePnl.getType();
				String time = typePnl.getTime();
				
				if(isValidTimeValue(type, time)){
					Hashtable<String, DataItemRef> timerDataItems = timerWrapper.getDataItems();
					Set<String> keys = timerDataItems.keySet();
					for (String name : keys) {
						DataItemRef tdi = timerDataItems.get(name);
						dataItems.addDataItemRef(name, tdi.getIdentifier(),tdi.getType(),tdi.getValue());
					}
				}
				
		 	}catch (ModelException e) {
				
			}
		 
	}
	
    private void addUda(String name, String type, String value) throws ModelException 
	{
		Log.println(2, "DueDatePanel.addUdas(): name=" + name + ", type=" + type + ", value=" + value);
		// An existing item of the same name is removed first, so the add replaces it. A process
		// instance takes precedence over the plan.
		DataItemRef tempDataItemRef = getUda(name);
		if(process != null) {
			if(tempDataItemRef != null) process.removeDataItem(name);
			process.addDataItem(name, type, value);
		} else {
			if(tempDataItemRef != null) plan.removeDataItemRef(name);
			plan.addDataItemRef(name, type, value);
		}
	}
	
	private DataItemRef getUda(String name) throws ModelException {
		if(process != null)	return process.getDataItem(name);
		else return plan.getDataItemRef(name);
	}
	
	private DataItemRef[] getUdas(){
		if(process != null)	return process.getDataItems();
		else return plan.getDataItemRefs();
	}
	
	/**
	 * Get the TimerAction's data item. (Only get one timer action)
	 * 
	 * @param timerDef
	 * @return the data item of the first timer action
	 * @throws ModelException
	 */
	private DataItemRef getTimerActionUda(TimerDef timerDef) throws ModelException 
	{
		// Only the first timer action is read, and its Java action set value is used as the data
		// item name. An empty action array throws ArrayIndexOutOfBoundsException.
		return getUda(timerDef.getTimerActions()[0].getJavaActionSet());
	}
	
	/**
	 * Only names that exist are removed; missing ones are skipped.
	 */
	private void removeTimerDataItems(TimerDefEx timerDefEx) throws ModelException {
		Log.println(2, "DueDatePanel.removeDataItems()");
        Hashtable<String, DataItemRef> timerDataItems = timerDefEx.getDataItems();
		Set<String> keys = timerDataItems.keySet();
		for (String name : keys) {
			if(process != null) {
				if(process.getDataItem(name)!=null) process.removeDataItem(name);
			} else {
				if(plan.getDataItemRef(name)!=null) plan.removeDataItemRef(name);
			}
		}
	}

	/**
	 * Provide the tab title
	 * @return the tab title
	 */
	public String getTabTitle() {
		return msgCat.getMsg("Due Date");
	}
	
	/**
	 * Construct the screen for display.
	 * @throws ModelException
	 */
	private void displayDueDate(TimerDef dueDateTimer) throws ModelException {
		Log.println(2, "DueDatePanel.displayDueDate()");
		// The due date timer never shows the periodic setting.
		typePnl.setPeriodicVisible(false);
		
		// The action part runs first because it creates timerWrapper, and displayDueDate_NoTimeUDA
		// reads its type.
		displayDueDateAction(dueDateTimer);
		displayDueDateTime(dueDateTimer);
	}

	/**
	 * Display the time settings part.
	 * @param dueDateTimer
	 * @throws ModelException
	 */
	private void displayDueDateTime(TimerDef dueDateTimer) throws ModelException {
		// The timer's time field names a data item. The shown value is that item's value, and the
		// fields are blank when the item is missing.
		if (dueDateTimer == null || getUda(dueDateTimer.getTime()) == null) {
			displayDueDate_NoTimeUDA();
		} else {
			String timeValue = getUda(dueDateTimer.getTime()).getValue();
			typePnl.setType(dueDateTimer.getType(), timeValue);
			typePnl.setTime(timeValue);
		}
	}
	
	/**
	 * Display the timer action settings part.
	 * In order to do this, the init method of the actionPnl must be called before.
	 * @param dueDateTimer
	 * @throws ModelException
	 */
	private void displayDueDateAction(TimerDef dueDateTimer) throws ModelException {
		// A timer without actions (saved in script style) is wrapped as it is.
		if(dueDateTimer == null || (dueDateTimer.getTimerActions().length > 0 && getTimerActionUda(dueDateTimer) == null)) {
			displayDueDate_NoActionUDA();
		} else {
			timerWrapper = new TimerDefEx(1, getUdas(), dueDateTimer);
			// Only the default-action style adds a timer action to the wrapper; script style keeps
			// the definition's own actions.
			if(!scriptTimerPanel){timerWrapper.addTimerAction(5);}
			actionPnl.displayTimerActions(timerWrapper);
		}
	}

	private void displayDueDate_NoTimeUDA() throws ModelException {
		typePnl.setType(timerWrapper.getTimerDef().getType(), "");
		typePnl.setTime("");
	}
	
	private void displayDueDate_NoActionUDA() throws ModelException{
		// The timer name is limited to 64 characters; longer names keep only the last 64.
        String timerName = actNodeDef.getName() + msgCat.getMsg("DueDateName");
		if (timerName.length() > 64) {
			// For example, a 70-character name drops its first 6 characters and keeps characters 6
			// to 69.
			timerName = timerName.substring(timerName.length()-64);
		}
		// A new wrapper always reads the plan's data items, even when a process is set.
		timerWrapper = new TimerDefEx(1, plan.getDataItemRefs(), timerName);
		if(!scriptTimerPanel){timerWrapper.addTimerAction(5);}
		actionPnl.displayTimerActions(timerWrapper);
	}
	
	private void buildUI(long dueDate)
	{
		setToolTipText(msgCat.getMsg("DUE_DATE_TOOLTIP"));		
		setHelpFileName("DefineDueDate.html");
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Build timer type
		typePnl = new TimerTypePanel();
		setHeight(typePnl,80);
		add(typePnl);
		
		// The main panel to display the timer actions. 
		actionPnl = new TimerActionPanel();
		add(actionPnl);

		// Due date status.
		if (dueDate > 0 && process != null) {
			// The status panel appears only for a running process with a positive due date.
			JPanel statusPanel = new JPanel();
			statusPanel.setLayout(new BoxLayout(statusPanel,BoxLayout.X_AXIS));
			statusPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Status")));
			statusPanel.setMinimumSize(
					new Dimension(
							actionPnl.getWidth(),
							statusPanel.getPreferredSize().height));
			
			// Only for a node in state 3 show the status icon
			if (nodeInst.getState() == NodeInstance.STATE_RUNNING) {
				// Show the clock or the warning sign.
				Resources res = new Resources(this);
				Image image = null;
				// The clock shows while the due date is still ahead of now; the warning shows once
				// it has passed.
				if (dueDate > System.currentTimeMillis()) {
					image = res.loadImage("clock.jpg");
				} else {
					image = res.loadImage("warning.jpg");
				}
				statusPanel.add(new JLabel(new ImageIcon(image)));
				statusPanel.add(Box.createHorizontalStrut(5));
			}
			statusPanel.add(new JLabel(msgCat.getMsg("EXPIRATION_TIME_KEY")));
			statusPanel.add(Box.createHorizontalStrut(10));
			Date date = new Date(dueDate);
			// Format the date in the locale of the session.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, this.getLocale());
			statusPanel.add(new JLabel(dateFormat.format(date))); 		
			statusPanel.add(Box.createHorizontalGlue());
			setHeight(statusPanel, 50);
			add(statusPanel);
		}
		
		
		// Clear is offered only when editing the plan, and it is disabled outside edit mode.
		if(process == null){
			// Clear button
			JPanel clearButtonPanel = new JPanel();
			JButton clearButton = new JButton(msgCat.getMsg("Clear"));
			clearButton.setActionCommand("Clear");
			clearButton.setEnabled(editMode);
			clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				if (ev.getActionCommand().equals("Clear")) {
					// Type 0 with an empty time is what validateChanges and applyChanges treat as
					// removing the due date.
					typePnl.setType(0, "0");
					typePnl.setTime("");
					if(scriptTimerPanel){
						actionPnl.displayTimerActions(null);
					}else{
						actionPnl.removeTimerDefEx();
					}
				}
			}});
			clearButtonPanel.add(clearButton);
			setHeight(clearButtonPanel,50);
			add(clearButtonPanel);
		}
	}
	
	/**
	 * BoxLayout honours the minimum and maximum sizes, so setting all three pins the height while
	 * keeping each width.
	 */
	private void setHeight(JComponent cpn,int height){
		cpn.setPreferredSize(new Dimension(cpn.getPreferredSize().width, height));
		cpn.setMaximumSize(new Dimension(cpn.getMaximumSize().width,height));
		cpn.setMinimumSize(new Dimension(cpn.getMinimumSize().width,height));
	}
	
	/**
	 * Check to see the validity of the timer value.
	 * @param type
	 * @return true if the value is valid
	 */
	private boolean isValidTimeValue(int type, String timeValue)
	{
		// Type 1 holds epoch milliseconds and must not be in the past. Types other than 0, 1 and 4
		// are always valid.
		switch(type){
			case 1:
				// is less than current date
				long val = Long.parseLong(timeValue);
				if (val < System.currentTimeMillis()) {
					return false;
				} 
				break;
			case 0:
				// is zero or empty
				if (timeValue.length() == 0 || timeValue.equals("0")) {
					return false;
				}
				break;
			// For example, "AB(x)T(00:00:00);" is rejected while "BD(x)T(00:00:00);" is not.
			case 4:
				// empty, an expression ending with 'T(00:00:00);' that does not start with 'BD(',
				// or a malformed expression is invalid
				if (timeValue.length() == 0 || (!timeValue.startsWith("BD(") && timeValue.endsWith("T(00:00:00);"))
						|| !checkAdvancedExpression(timeValue)) {
					return false;
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Check the expression through the correctness of the format (not the value checking)
	 * 1. the first 2 chars can only be uppercase or lowercase letters
	 * 2. the 3rd char must be '('.
	 * @param expression
	 * @return true if the format is correct
	 */
	private boolean checkAdvancedExpression(String expression) {
		// At least 5 characters are required, so "AB(x)" passes the length check and "AB(x" fails.
		// Only the first three characters are checked.
		if (expression == null || expression.length() <= 4) {
			return false;
		}

		char[] exps = expression.toCharArray();
		for (int i=0; i<3; i++) {
			if (i == 2) {
				// must be '('
				if (exps[i] != '(') {
					return false;
				} else
					continue;
			}
			// isLowerCase/isUpperCase also accept non-ASCII letters; digits and symbols fail.
			if (!Character.isLowerCase(exps[i])&&!Character.isUpperCase(exps[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the locations in the due date timer that refer to the given User-Defined Attribute.
	 * Used when the user wants to delete UDAs, to check if there are references to it.
	 */
	public void getReferringProperties(String name, Set references, String prefix) {
		// only for plan DD
		if(process != null) return;
		// For example, a prefix "P" becomes "P > " followed by the localized "Due Date".
		String prefix2 = prefix + " > " + msgCat.getMsg("Due Date");
		TimerDef timer = timerWrapper.getTimerDef();
		UDAConsistencyKeeper.getUDALocationsInTimer(name, references, plan, prefix2, timer);
	}

    public void setDueDateForTest(String jas) throws Exception {
		TimerAction ta = WFObjectFactory.getTimerAction();
        ta.setJavaActionSet(jas);
        // The action is added to the wrapper's timer definition, not to the panel's action list.
        timerWrapper.getTimerDef().addTimerAction(ta);
    }
    
    /** Uses the locale of the session when available.
	 * @see javax.swing.JComponent#getLocale()
	 **/

	public Locale getLocale(){
		Locale locale = null;
		// wfApp is null until init runs, so earlier calls use the component's own locale. A
		// session whose locale is null falls back to Locale.getDefault().
		if(wfApp != null && wfApp.getWFSession() != null)
		{
			locale = wfApp.getWFSession().getLocale();
		}
		else
		{
			locale = super.getLocale();
		}

		if(locale == null)
		{
			locale = Locale.getDefault();
		}

		return locale;
	}

}
