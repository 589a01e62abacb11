/*
 * Wraps a workflow timer for a GUI view: it keeps a TimerDef together with a private table of the
 * data items that its time and actions point to. Each action attribute holds a data item name, and
 * the value the user edits lives in that item. Both package-visible constructors first run the
 * private one, which registers the container's existing items, and then call setName. setName
 * picks a prefix such that no registered item name starts with that prefix plus the timer name;
 * generated item names combine this prefix, the timer name and a per-attribute suffix. Callers
 * add, look up or remove actions by type number, and read or write their attributes through
 * setActionAttribute and getActionAttributeValue, which keep each action and the table in step.
 * getDataItems hands back only the items still referenced by the time and the current actions, and
 * isModified reports whether the definition changed since construction.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Wrapper around a TimerDef that keeps the data items used by the timer
 * and its actions.
 */
class TimerDefEx
{
    /**
     * The wrapped definition, created fresh by the factory in the private constructor, so the
     * wrapping constructor copies fields from the source timer instead of keeping it.
     */
    private TimerDef _timer;
    /**
     * Leading part of every generated data item name. It starts as a container-specific value and
     * is replaced by a numbered variant in setName when it would clash with a registered item.
     */
    private String _prefix;
    /**
     * Kept beside the TimerDef name so generated names and toString can use it without querying
     * the model.
     */
    private String _name;
    /**
     * Set by the setters, setActionAttribute, addTimerAction and removeTimerAction, and reset to
     * false at the end of each constructor so that loading a timer does not count as a change.
     * setDataItem, and therefore setTimeValue, leave it untouched.
     */
    private boolean _modified;
    
    /**
     * One flag per action type 1 to 6, read and written through getActionInclusion and
     * setActionInclusion. They are kept apart from the actions actually present in the TimerDef,
     * and within this class only cloneAndAddTimerAction sets one.
     */
    private boolean _includeEmail;
    private boolean _includeScript;
    private boolean _includeEscalate;
    private boolean _includeCreateProc;
    private boolean _includeActionSet;
    private boolean _includeComplete;
    
    /**
     * Maps data item name to item. It holds the container items given to the constructor plus
     * every item created by setDataItem. Lookups are exact and case-sensitive, while
     * getUniquePrefixForName compares in lower case.
     */
    private Hashtable _dataItems = new Hashtable();
    
    /*
     * Suffixes for generated data items
     */
    private static final String TIME_SUFFIX = "_time";
    private static final String SCRIPT_SUFFIX = "_script";
    private static final String ESCALATE_SUFFIX = "_escalt";
    private static final String MAIL_FROM_SUFFIX = "_mfrom";
    private static final String MAIL_SUBJECT_SUFFIX = "_msub";
    private static final String MAIL_BODY_SUFFIX = "_mbody";
    private static final String MAIL_TO_SUFFIX = "_mto";
    private static final String MAIL_CC_SUFFIX = "_mcc";
    private static final String MAIL_BCC_SUFFIX = "_mbcc";
    private static final String ACTION_SET_SUFFIX = "_actionset";
    /**
     * At 13 characters this is the longest suffix, which is why setActionAttribute sizes its
     * shortened name stem against it.
     */
    private static final String ESCALATE_SUFFIX_GROUP = "_escalt_group";
    private static final String COMPLETE_CHOICE_SUFFIX = "_complete";
    
    /**
     * The maximum number of characters a timer's name can have.
     */
    static final int MAX_NAME_LEN = 16;
    
    /*
     * Container values
     */
    static final int CONTAINER_ACTIVITY = 1;
    static final int CONTAINER_PROCESS = 2;
    
    /*
     * Property types
     */
    static final int MAIL_FROM = 1;
    static final int MAIL_TO = 2;
    static final int MAIL_CC = 3;
    static final int MAIL_BCC = 4;
    static final int MAIL_SUBJECT = 5;
    static final int MAIL_BODY = 6;
    static final int SCRIPT = 7;
    static final int ESCALATION_LIST = 8;
    /**
     * PLAN_ID has no case in getActionAttribute or setActionAttribute, so the former returns ""
     * for it and the latter only stores the given value under the given name.
     */
    static final int PLAN_ID = 9;
    static final int ACTION_SET = 10;
    static final int ESCALATION_LIST_GROUP = 11;
    static final int COMPLETE_CHOICE = 12;
    
    /**
     * Creates an empty timer for the given container type and registers
     * the given data items.
     */
    private TimerDefEx(int containerType, DataItemRef[] dataItems)
        throws ModelException
    {
        _timer = WFObjectFactory.getTimerDef(0);
        
        // The container type only selects the starting prefix; any other value falls back to the
        // generic one.
        switch (containerType)
        {
            case CONTAINER_ACTIVITY:
                _prefix = "__atmr_";
                break;
            case CONTAINER_PROCESS:
                _prefix = "__ptmr_";
                break;
            default:
                _prefix = "__tmr_";
                break;
        }
        

        // Each container item is copied into a new DataItem keyed by its name, so later edits
        // change the copies held here rather than the passed references; a repeated name updates
        // the first copy.
        for (int i = 0; i < dataItems.length; i++)
        {
            setDataItem(dataItems[i].getName(),
                        dataItems[i].getType(),
                        dataItems[i].getValue());
        }
        
        // Registering existing items is part of loading, not an edit.
        _modified = false;
    }

    
    /**
     * Checks if the given prefix is unique. If not, it creates a new prefix for it.
     * @param name
     * @param prefix
     * @return  unique prefix
     */
    private String getUniquePrefixForName(String name, String prefix)
    {
		Log.println(2,
			"TimerDefEx.getUniquePrefixForName() name=" + name + ", curPrefix=" + prefix);
		
		// Numbered candidates are always built from the original prefix, not the last candidate.
		// Example: with prefix "__atmr_" and name "Remind", a key "__atmr_remind_time" makes the
		// candidate "__atmr_1_"; if some key also starts with "__atmr_1_remind", the next
		// candidate is "__atmr_2_", and so on.
		int next = 1;
    	String newPrefix = prefix;
    	String compareStr = newPrefix + name;
    	
    	boolean found = false;
    	do
    	{
    		found = false;
    		compareStr = compareStr.toLowerCase();
			// The scan restarts after every clash and stops only when no key, in lower case,
			// starts with candidate plus name. Because this is a prefix test, a key such as
			// "__atmr_remind2_time" also counts as a clash for the name "Remind".
			for (Enumeration e = _dataItems.keys(); e.hasMoreElements();)
			{
				String curName = (String) e.nextElement();
				if (curName.toLowerCase().startsWith(compareStr))
				{
					found = true;
					newPrefix = prefix + (next++) + "_";
					compareStr = newPrefix + name;
					break;
				}					
			}
    	}
    	while (found == true);
    	
		Log.println(2,
			"TimerDefEx.getUniquePrefixForName() name=" + name + ", newPrefix=" + newPrefix);
    	
    	return newPrefix;
    }
    
    /**
     * Create a new timer of type custom and initialise it with a default set
     * of actions. Note that the new timer is not assigned to a container. To
     * do so, the getTimerDef() method should be used.
     */
    TimerDefEx(int containerType, DataItemRef[] dataItems, String name)
    throws ModelException
    {
    	// setName must run before createTimerUdaName reads _prefix, so the time item name uses the
    	// final unique prefix.
    	this(containerType, dataItems);
        setName(name);
        _timer.setType(0);
        String timeStr = createTimerUdaName(name);
        _timer.setTime(timeStr);
        int empty = 0;
        // setTimeValue picks the item type from the timer type just set, so the time item starts
        // as the LONG value "0".
        setTimeValue(empty);
    }

    private String createTimerUdaName(String name)
    {
    	String retName = name;
    	// Names are capped at 64 characters; below the cap the result is just prefix, name and
    	// "_time".
    	int length = _prefix.length() + retName.length() + TIME_SUFFIX.length();
    	if (length > 64)
    	{
    		// Example: prefix "__atmr_" (7) plus a 60-character name plus "_time" (5) gives 72, so
    		// shorter is 8. The name is cut to 39 characters and 13 millisecond digits are
    		// appended, giving exactly 64.
    		int shorter = length - 64;
    		// 13 is the length of System.currentTimeMillis().toString()
    		retName = retName.substring(0, retName.length() - (13 + shorter));
    		retName += System.currentTimeMillis();
    	}
    	
    	return _prefix + retName + TIME_SUFFIX;
    }
    
    /**
     * Create a wrapper class around the existing timer. The various attributes
     * are retrieved from the given timer and the values are stored locally. To
     * assign the contents to a container, the getTimerDef() method should be
     * used.
     */
    TimerDefEx(int containerType, DataItemRef[] dataItems, TimerDef timer)
    throws ModelException
    {
        this(containerType, dataItems);
        // Naming happens after the container items are registered, so if items starting with
        // prefix plus this name already exist, a numbered prefix is chosen. This only affects
        // names generated later, because cloned actions keep their original item names.
        setName(timer.getName());
        _timer.setDescription(timer.getDescription());
        _timer.setType(timer.getType());
        // The time reference is copied as is, so the time value stays in the container item it
        // already names.
        _timer.setTime(timer.getTime());
        setTimeValue(timer.getTime());
        
        // Re-applying the container items restores the time item's type and value, which
        // setTimeValue has just overwritten with the item's own name, whenever that item is among
        // them.
        for (int i = 0; i < dataItems.length; i++)
        {
            setDataItem(dataItems[i].getName(),
                        dataItems[i].getType(),
                        dataItems[i].getValue());
        }
        
        // Actions are copied one by one rather than shared, so each clone belongs to the new
        // TimerDef and records its type in the inclusion flags.
        TimerAction[] actions = removeDuplicatesFrom(timer.getTimerActions());
        for (int i = 0; i < actions.length; i++)
        {
            cloneAndAddTimerAction(actions[i]);
        }
        
        _modified = false;
    }
    
    /**
     * Filters actions in order. A later action is dropped only when its java action set name
     * starts with "__atmr_" and an earlier action used the same name; every other action is kept,
     * including repeats of other names.
     */
    private TimerAction[] removeDuplicatesFrom(TimerAction[] timerActions)
    throws ModelException
	{
		List javaActionSets = new ArrayList();
		List tas = new ArrayList();
		for(int i = 0; i < timerActions.length; i++)
		{
			TimerAction ta = timerActions[i];
			String set = ta.getJavaActionSet();
			// Example: action set names "__atmr_a", "__atmr_a", "x", "x" keep the first, third and
			// fourth actions.
			if(!(set.startsWith("__atmr_") && javaActionSets.contains(set)))
			{
				tas.add(ta);
				javaActionSets.add(set);
			}
		}
		return (TimerAction[]) tas.toArray(new TimerAction[0]);
	}

	/**
     * Sets the name of the timer and updates the internal prefix.
     */
    private synchronized void setName(String name)
    throws ModelException
    {
        // The prefix is recomputed from the current one, so on a clash a second call can stack
        // numbers, for example turning "__atmr_1_" into "__atmr_1_1_".
        _timer.setName(name);
        _name = name;
        _prefix = getUniquePrefixForName(name, _prefix);
    }
    
    /**
     * Returns the name of the timer.
     */
    String getName()
    {
        return _name;
    }
    
    /**
     * Adds a copy of the given action to this timer, reusing the data item
     * names and values of the original action.
     */
    private TimerAction cloneAndAddTimerAction(TimerAction ta)
    throws ModelException
    {
        int actionType = ta.getType();

        TimerAction clone = WFObjectFactory.getTimerAction();
        _timer.addTimerAction(clone);
        // The clone is attached and its type flagged before any attribute is copied. Types without
        // a case below, such as 4, get only the flag and a clone with no attributes copied.
        setActionInclusion(actionType, true);
        
        switch (actionType)
        {
            case 1: // send mail
            {

                // Each attribute keeps the original item name and takes its current value from the
                // table, or "" if absent. Because that value is never null, setActionAttribute
                // stores it again as a STRING item, and the mail checks there can throw.
                String from = ta.getSendMailActionFrom();
                setActionAttribute(clone, MAIL_FROM, from, getDataItemValue(from));

                String to = ta.getSendMailActionTo();
                setActionAttribute(clone, MAIL_TO, to, getDataItemValue(to));

                String cc = ta.getSendMailActionCc();
                setActionAttribute(clone, MAIL_CC, cc, getDataItemValue(cc));
                
                String bcc = ta.getSendMailActionBcc();
                setActionAttribute(clone, MAIL_BCC, bcc, getDataItemValue(bcc));
                
                String subj = ta.getSendMailActionSubject();
                setActionAttribute(clone, MAIL_SUBJECT, subj, getDataItemValue(subj));
                
                String bdy = ta.getSendMailActionBody();
                setActionAttribute(clone, MAIL_BODY, bdy, getDataItemValue(bdy));
                
                break;
            }

            case 2: // script
            {

                String scrpt = ta.getScriptAction();
                setActionAttribute(clone, SCRIPT, scrpt, getDataItemValue(scrpt));
                
                break;
            }

            case 3: // escalate
            {

                String esc = ta.getEscalateActionNameList();
                setActionAttribute(clone, ESCALATION_LIST, esc, getDataItemValue(esc));
                
                String empty = ""; 
                
                String escGroup = ta.getEscalateActionGroupList();
                setActionAttribute(clone, ESCALATION_LIST_GROUP, escGroup, getDataItemValue(escGroup));
                
                break;
                
            }

            case 5: // action set
            {
                String as = ta.getJavaActionSet();
                setActionAttribute(clone, ACTION_SET, as, getDataItemValue(as));
                
                break;
                
            }

            case 6: // complete choice
            {
                String timerChoiceAction = ta.getTimerChoice();
                setActionAttribute(clone, COMPLETE_CHOICE, timerChoiceAction, getDataItemValue(timerChoiceAction));
                break;
            }         
                
        }

        return clone;
    }
    
    /**
     * Return the action with the given type. Null is returned if this
     * timer does not contain such an action.
     */
    TimerAction getTimerAction(int type)
    throws ModelException
    {
        // Only the first action of a type is returned. The TimerDef is read on every call, so the
        // result reflects any change made to it directly.
        TimerAction[] timerActions = _timer.getTimerActions();
        for (int i = 0, cnt = timerActions.length; i < cnt; i++)
        {
            if (timerActions[i].getType() == type)
            {
                return timerActions[i];
            }
        }
        return null;
    }
    
    /**
     * Removes every action currently in the TimerDef by iterating over a snapshot array. Unlike
     * removeTimerAction, it leaves the modified flag, the inclusion flags and the data item table
     * as they are.
     */
    void removeAllActions()
    throws ModelException
    {
        TimerAction[] timerActions = _timer.getTimerActions();
        for (int i = 0; i < timerActions.length; i++)
        {
            _timer.removeTimerAction(timerActions[i]);
        }
    }
    
    /**
     * Sets the value of the dataitem with the given name.
     */
    private void setDataItem(String name, String type, String value)
    throws ModelException
    {
		Log.println(2,
				"TimerDefEx.setDataItem() name=" + name + ", type=" + type + ", value=" + value);

    	// An existing entry is updated in place, so tables returned by getDataItems see the
    	// change; a new name gets a fresh item from the factory. Hashtable rejects null keys, so
    	// name must not be null.
    	DataItemRef item = (DataItemRef) _dataItems.get(name);
    	if (item == null)
    	{
    		DataItem newItem = WFObjectFactory.getDataItem(name, type, value);
    		_dataItems.put(name, newItem);
    	}
    	else
    	{
    		item.setType(type);
    		item.setValue(value);
    	}
    }
    
    /**
     * Return the contents of the dataitem
     */
    private String getDataItemValue(String name)
    {
        DataItemRef item = (DataItemRef) _dataItems.get(name);
        if (item != null)
        {
            return item.getValue();
        }
        // Missing items read as "", the same as an empty value, so callers cannot tell the two
        // apart.
        return "";
    }

    /**
     * Returns a hashtable of all the various data items that belong
     * to the different actions.
     */
    Hashtable getDataItems()
    throws ModelException
    {
        // Builds a new table holding only the items referenced by the time and by the first action
        // of types 1, 2, 3, 5 and 6. Items of removed actions and unrelated container items are
        // left out, and each entry is the same object held in the internal table.
        Hashtable dataItemTable = new Hashtable();
        
        String timeVar = _timer.getTime();
        if(_dataItems.get(timeVar) != null)
        	dataItemTable.put(timeVar, _dataItems.get(timeVar));
        
        TimerAction emailAction = getTimerAction(1);
        if (emailAction != null)
        {
    	    String fromVar = emailAction.getSendMailActionFrom();
    	    if(_dataItems.get(fromVar) != null)
    	    	dataItemTable.put(fromVar, _dataItems.get(fromVar));

            String toVar = emailAction.getSendMailActionTo();
            if(_dataItems.get(toVar) != null)
            	dataItemTable.put(toVar, _dataItems.get(toVar));

            String ccVar = emailAction.getSendMailActionCc();
            if(_dataItems.get(ccVar) != null)
            	dataItemTable.put(ccVar, _dataItems.get(ccVar));

            String bccVar = emailAction.getSendMailActionBcc();
            if(_dataItems.get(bccVar) != null)
            	dataItemTable.put(bccVar, _dataItems.get(bccVar));
            
            String subjVar = emailAction.getSendMailActionSubject();
            if(_dataItems.get(subjVar) != null)
            dataItemTable.put(subjVar, _dataItems.get(subjVar));
            
            String bodyVar = emailAction.getSendMailActionBody();
            if(_dataItems.get(bodyVar) != null)
            	dataItemTable.put(bodyVar, _dataItems.get(bodyVar));
        }
        
        TimerAction scriptAction = getTimerAction(2);
        if (scriptAction != null)
        {
            String script = scriptAction.getScriptAction();
            if(_dataItems.get(script) != null)
            	dataItemTable.put(script, _dataItems.get(script));
        }
        
        TimerAction actionSetAction = getTimerAction(5);
        if (actionSetAction != null)
        {
            String actionSet = actionSetAction.getJavaActionSet();
            if(_dataItems.get(actionSet) != null)
            	dataItemTable.put(actionSet, _dataItems.get(actionSet));
        }
        
        TimerAction completeAction = getTimerAction(6);
        if (completeAction != null)
        {            
        	String completeChoice = completeAction.getTimerChoice();
        	if (_dataItems.get(completeChoice) != null)
        		dataItemTable.put(completeChoice, _dataItems.get(completeChoice));
        }
        
        TimerAction escalateAction = getTimerAction(3);
        if (escalateAction != null)
        {
            String escalateList = escalateAction.getEscalateActionNameList();
            if(_dataItems.get(escalateList) != null)
            	dataItemTable.put(escalateList, _dataItems.get(escalateList));

            String escalateListGroup = escalateAction.getEscalateActionGroupList();
            if(_dataItems.get(escalateListGroup) != null)
            	dataItemTable.put(escalateListGroup, _dataItems.get(escalateListGroup));
        }
        
        return dataItemTable;
    }
    
    /**
     * Set the specified attribute of the given action to the
     * given value of the specified data item.
     */
    void setActionAttribute(TimerAction ta, int property, String dataItem, String value)
    throws ModelException
    {
		Log.println(2,
				"TimerDefEx.setActionAttribute(): ta=" + ta + ", attribute=" + property + ", dataitem=" + dataItem + ", value=" + value);
    	
    	// Example: prefix "__ptmr_" with a 50-character name gives 57, and adding 13 gives 70, so
    	// the stem is cut to 37 characters and 13 millisecond digits are appended. The result is
    	// 50 characters, leaving room for any suffix within 64. Since the digits change over time,
    	// two calls can generate different stems.
    	String prefixedName = _prefix + _name;
        // shorten the name so that the longest generated data item name still fits
    	if (prefixedName.length() + ESCALATE_SUFFIX_GROUP.length() > 64)
    	{
    		prefixedName = prefixedName.substring(0, 37);
    		// 13 is the length of System.currentTimeMillis().toString()
    		prefixedName += System.currentTimeMillis();
    	}
    	
        switch (property)
        {
            case MAIL_FROM:
            {
            	String actionName = ta.getSendMailActionFrom();
            	// Validation reads the action's current sender item name, not the argument. If
            	// that name is non-blank, a blank value or one rejected by
            	// AddressListPanel.isValidEMail raises error 18610; if it is blank, or either
            	// string is null, nothing is checked.
            	if(actionName != null && value != null)
            	{
            		if(actionName.trim().length() > 0 && (value.trim().length() == 0 || value.trim().equals("")))
            			throw new ModelException(18610);
            		else if(actionName.trim().length() > 0 && value.trim().length() > 0 && !AddressListPanel.isValidEMail(value))
            			throw new ModelException(18610);
            	}
            	
                // Every case below follows the same rule. Nothing changes when the action already
                // names dataItem. Otherwise a null dataItem reuses the action's current name, or
                // prefixedName plus the suffix when that name is empty. The result is written to
                // the action and marks the timer modified even when it equals the old name.
                if (actionName.equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getSendMailActionFrom();
                        if (dataItem != null && dataItem.equals("") == true)
                        {
                            // Example: prefix "__atmr_" and name "Remind" give
                            // "__atmr_Remind_mfrom".
                            dataItem = prefixedName + MAIL_FROM_SUFFIX;
                        }
                    }
                    ta.setSendMailActionFrom(dataItem);
                    _modified = true;
                }
                break;
            }
            case MAIL_TO:
            {
            	String actionName = ta.getSendMailActionTo();
            	if(actionName != null && value != null)
            	{
            		// For recipients only a non-blank value is checked, and only when the action
            		// already names an item. A blank value is accepted, and a rejected address
            		// raises error 18611.
            		if(value.trim().length() > 0 && actionName.trim().length() > 0)
            		{
            			if(value.trim().length() > 0 && !AddressListPanel.isValidEMail(value))
            				throw new ModelException(18611);
            		}
            	}
                if (actionName.equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getSendMailActionTo();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + MAIL_TO_SUFFIX;
                        }
                    }
                    ta.setSendMailActionTo(dataItem);
                    _modified = true;
                }
                break;
            }
            case MAIL_CC:
            {
                if (ta.getSendMailActionCc().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getSendMailActionCc();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + MAIL_CC_SUFFIX;
                        }
                    }
                    ta.setSendMailActionCc(dataItem);
                    _modified = true;
                }
                break;
            }
            case MAIL_BCC:
            {
                if (ta.getSendMailActionBcc().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getSendMailActionBcc();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + MAIL_BCC_SUFFIX;
                        }
                    }
                    ta.setSendMailActionBcc(dataItem);
                    _modified = true;
                }
                break;
            }
            case MAIL_SUBJECT:
            {
                if (ta.getSendMailActionSubject().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getSendMailActionSubject();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + MAIL_SUBJECT_SUFFIX;
                        }
                    }
                    ta.setSendMailActionSubject(dataItem);
                    _modified = true;
                }
                break;
            }
                
            case MAIL_BODY:
            {
                if (ta.getSendMailActionBody().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getSendMailActionBody();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + MAIL_BODY_SUFFIX;
                        }
                    }
                    
                    ta.setSendMailActionBody(dataItem);
                    _modified = true;
                }
                break;
            }
                
            case SCRIPT:
            {
                if (ta.getScriptAction().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getScriptAction();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + SCRIPT_SUFFIX;
                        }
                    }
                    ta.setScriptAction(dataItem);
                    _modified = true;
                }
                break;
            }
                
            case ESCALATION_LIST:
            {
                if (ta.getEscalateActionNameList().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getEscalateActionNameList();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + ESCALATE_SUFFIX;
                        }
                    }
                    ta.setEscalateActionNameList(dataItem);
                    _modified = true;
                }
                break;
            }
                
            case ACTION_SET:
            {
                if (ta.getJavaActionSet().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getJavaActionSet();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + ACTION_SET_SUFFIX;
                        }
                    }
                    ta.setJavaActionSet(dataItem);
                    _modified = true;
                }
                break;
            }
                
            case ESCALATION_LIST_GROUP:
            {
                if (ta.getEscalateActionGroupList().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getEscalateActionGroupList();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + ESCALATE_SUFFIX_GROUP;
                        }
                    }
                    ta.setEscalateActionGroupList(dataItem);
                    _modified = true;
                }
                break;
            }
                
            case COMPLETE_CHOICE:
            {
                if (ta.getTimerChoice().equals(dataItem) == false)
                {
                    if (dataItem == null)
                    {
                        dataItem = ta.getTimerChoice();
                        if (dataItem.equals("") == true)
                        {
                            dataItem = prefixedName + COMPLETE_CHOICE_SUFFIX;
                        }
                    }
                    
                    ta.setTimerChoice(dataItem);
                    _modified = true;
                }
                break;
            }
        }
        
        Log.println(3,
        			"TimerDefEx.setActionAttribute(): calling setActionDataItem with dataitem=" + dataItem + ", value=" + value);
        
        // the value is only stored when one is given
        if (value != null)
        {
            // dataItem now holds the name written to the action, so the value lands in that item
            // with type STRING, replacing the type of any existing item of that name.
            setDataItem(dataItem, "STRING", value); 
        }        
    }
    
    String getActionAttributeValue(TimerAction ta, int property)
    throws ModelException
    {

    	// Resolves the action's item name, then reads its value; an unknown property or a missing
    	// item yields "".
    	return getDataItemValue(getActionAttribute(ta, property));
    }

    
    /**
     * Returns the name of the data item that holds the specified
     * attribute of the given action.
     */
    String getActionAttribute(TimerAction ta, int property)
    throws ModelException
    {
        // Returns the item name, not its value; property codes without a case, such as PLAN_ID,
        // return "".
        String value = "";
        switch (property)
        {
            case MAIL_FROM:
                value = ta.getSendMailActionFrom();
                break;
                
            case MAIL_TO:
                value = ta.getSendMailActionTo();
                break;

            case MAIL_CC:
                value = ta.getSendMailActionCc();
                break;

            case MAIL_BCC:
                value = ta.getSendMailActionBcc();
                break;
                
            case MAIL_SUBJECT:
                value = ta.getSendMailActionSubject();;
                break;

            case MAIL_BODY:
                value = ta.getSendMailActionBody();
                break;
                
            case SCRIPT:
                value = ta.getScriptAction();
                break;
                
            case ESCALATION_LIST:
                value = ta.getEscalateActionNameList();
                break;
                
            case ACTION_SET:
                value = ta.getJavaActionSet();
                break;
                
            case ESCALATION_LIST_GROUP:
                value = ta.getEscalateActionGroupList();
                break;
                
            case COMPLETE_CHOICE:
                value = ta.getTimerChoice();
                break;
        }
        
        return value;
    }

        
    /**
     * Removes the action of the given type from this timer.
     */
    void removeTimerAction(int type)
    throws ModelException
    {
        // Only the first action of that type is removed; its inclusion flag and data items are
        // left in place.
        TimerAction action = getTimerAction(type);
        if (action != null)
        {
            _timer.removeTimerAction(action);
            _modified = true;
        }
    }
    
    /**
     * Add an action to the timer and initialise the attributes with
     * default values.
     */
    TimerAction addTimerAction(int type)
    throws ModelException
    {
        // Find and return original the timer action if it exists already
        TimerAction result = getTimerAction(type);
        // An existing action is returned untouched, so repeated calls neither duplicate it nor
        // mark the timer modified.
        if (result != null)
        {
            return result;
        }
        
        result = WFObjectFactory.getTimerAction();
        _timer.addTimerAction(result);
        _modified = true;
        
        // With a null dataItem, each attribute keeps any name the new action already has or gets a
        // generated one, and its item is registered with an empty value. Types 4 and 6 get no
        // attributes, and no inclusion flag is set here.
        String empty = "";
        switch (type)
        {
            case 1: // send mail
            {
                setActionAttribute(result, MAIL_FROM, null, empty);
                setActionAttribute(result, MAIL_TO, null, empty);
                setActionAttribute(result, MAIL_CC, null, empty);
                setActionAttribute(result, MAIL_BCC, null, empty);
                setActionAttribute(result, MAIL_SUBJECT, null, empty);
                setActionAttribute(result, MAIL_BODY, null, empty);
                break;
            }

            case 3: // escalate
            {
                setActionAttribute(result, ESCALATION_LIST, null, empty);
                setActionAttribute(result, ESCALATION_LIST_GROUP, null, empty);
                break;
            }

            case 5: // action set
            {
                setActionAttribute(result, ACTION_SET, null, empty);
                break;
            }

            case 2: // script
            {
                setActionAttribute(result, SCRIPT, null, empty);
                break;
            }
        }
        
        return result;
    }

    boolean getActionInclusion(int type)
    {
        // Codes outside 1 to 6 read as false, and setActionInclusion ignores them.
        boolean result = false;
        switch (type)
        {
            case 1:
            {
                result = _includeEmail;
                break;
            }

            case 2:
            {
                result = _includeScript;
                break;
            }

            case 3:
            {
                result = _includeEscalate;
                break;
            }

            case 4:
            {
                result = _includeCreateProc;
                break;
            }

            case 5:
            {
                result = _includeActionSet;
                break;
            }

            case 6:
            {
                result = _includeComplete;
                break;
            }
        }
        
        return result;
    }
    
    synchronized void setActionInclusion(int type, boolean value)
    {
        // Only the flag is stored; the actions in the TimerDef are not touched.
        switch (type)
        {
            case 1:
            {
                _includeEmail = value;
                break;
            }

            case 2:
            {
                _includeScript = value;
                break;
            }
            
            case 3:
            {
                _includeEscalate = value;
                break;
            }
            
            case 4:
            {
                _includeCreateProc = value;
                break;
            }

            case 5:
            {
                _includeActionSet = value;
                break;
            }
                
            case 6:
            {
                _includeComplete = value;
                break;
            }
        }
    }

    void setType(int type)
    throws ModelException
    {
        // Setters compare first, so writing the current value leaves the modified flag unset.
        // Changing the type does not convert the stored time item; set the type before
        // setTimeValue, which picks LONG or STRING from it.
        if (_timer.getType() != type)
        {
            _timer.setType(type);
            _modified = true;
        }
    }
    
    void setDescription(String description)
    throws ModelException
    {
        if (_timer.getDescription().equals(description) == false)
        {
            _timer.setDescription(description);
            _modified = true;
        }
    }
    
    void setTime(String time)
    throws ModelException
    {
        // Only the reference changes. The item under the old name stays in the table, and
        // getTimeValue and setTimeValue then use the new name, so call this before setTimeValue
        // when both change.
        if (_timer.getTime().equals(time) == false)
        {
            _timer.setTime(time);
            _modified = true;
        }
    }
    
    /**
     * Get the time data item value to the timer from the data items collection,
     * or "" if no entry exists.
     * @throws ModelException 
     */
    String getTimeValue() 
    throws ModelException
    {
        // Both a missing item and an exception while reading it give "".
        DataItemRef timeDataItem = (DataItemRef) _dataItems.get(_timer.getTime());
        if(timeDataItem == null) {
        	return "";
        } else {
        	String timeStr = "";
        	try {
                timeStr = timeDataItem.getValue();
        	} catch(Exception e) {
        		// fall back to an empty value
        	}
        	return timeStr;
        }
    }   
    
    
    void setTimeValue(long v)
    throws ModelException
    {
        // Stored as decimal text, so 0 becomes "0".
        setTimeValue(Long.toString(v));
    }
    
    /**
     * Set the value of the timer time. The actual value is stored as a data item, not
     * as the value itself.
     *
     * This does NOT set the real _timer value because that is set by setTime().
     */
    void setTimeValue(String v)
    throws ModelException
    {
    	// The item type follows the timer type read here, and the item name follows
    	// _timer.getTime(). Storing goes through setDataItem, so the modified flag is not set.
    	int type = _timer.getType();
    	
    	Log.println(2,
			"TYPE = " + type);
    	Log.println(2,
			"TIME VALUE = " + v);
    	
    	// timer types 0, 2 and 1 store the time as LONG, all others as STRING
      	if (type == 0 || type == 2 || type == 1)
        {
            setDataItem(_timer.getTime(), "LONG", v);
        }
      	else
      	{
            setDataItem(_timer.getTime(), "STRING", v);
      	}	
   }

    
    /**
     * Returns true if the Timer has been modified.
     */
    boolean isModified()
    {
        // Reflects definition changes only. Value-only edits, through setTimeValue or through
        // setActionAttribute with an unchanged item name, leave it false.
        return _modified;
    }
    
    TimerDef getTimerDef()
    {
        // Returns the live wrapped object, so later wrapper calls still change it. Its time and
        // action attributes hold item names, whose values come from getDataItems.
        return _timer;
    }
    
    @Override
    public String toString()
    {
        // Uses the timer name as the text form of the wrapper.
        return _name;
    }
    
}
