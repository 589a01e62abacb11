package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides utility methods for determining details of BPMN-specific
 *  intermediate events.
 */
public class BPMNEventChecker {

    /**
     * Constant to represent when the activity does not have an 
     * associated intermediate event. 
     */
    public static final int NO_EVENT = -1;
    /**
     * Constant to represent that the intermediate event does not have a timer,
     * also it does not have a trigger 
     */
    public static final int INTERMEDIATE_EVENT_NONE = 0;
    /**
     * Constant to represent the intermediate event has a timer but not a trigger 
     */
    public static final int INTERMEDIATE_EVENT_TIMER = 1;
    /**
     * Constant to represent the intermediate event has a trigger but not a
     *  timer 
     */
    public static final int INTERMEDIATE_EVENT_MESSAGE = 2;
    /**
     * Constant to represent the intermediate event has both a trigger and a timer.
     */
    public static final int INTERMEDIATE_EVENT_MULTIPLE = 3;

    /**
     * A make-choice action is recognised only when its class name and method signature equal these
     * strings exactly, with spaces and parameter types included.
     */
    private static final String MAKECHOICE_CLASS = "com.belnonex.iflow.actions.IflowActions";
    private static final String MAKECHOICE_METHOD = "makeChoiceAction(String,long,ServerEnactmentContext)";

    /**
     * Determine the type of intermediate event at a given activity for a given
     * arrow name.
     * @param pds
     * The process definition containing the activity
     * @param actDef
     * The activity (or for arrows the activity the arrow leads to)
     * @param arrowName
     * The name of the arrow
     * @return int One of the constants NO_EVENT, INTERMEDIATE_EVENT_MULTIPLE,
     *  INTERMEDIATE_EVENT_TIMER, INTERMEDIATE_EVENT_MESSAGE or INTERMEDIATE_EVENT_NONE
     */

    static public int getIntermediateEventType(ProcessDefinitionStruct pds, ActivityDefinitionStruct actDef, String arrowName) {

        Log.println (2, "BPMNEventChecker.getIntermediateEventType(" + arrowName + "): Started");

        int activityType = (int)actDef.activityTypeId;

            // Only types 2, 10 and 13 can carry a timer event, and only type 2 also checks for a
            // message trigger. Type 11 always reports INTERMEDIATE_EVENT_NONE, and any other type
            // reports NO_EVENT.
            switch (activityType) {
                case 2:
                    {
                        boolean isTimer = isTimerIntermediateEventDefined(pds, actDef, arrowName);
                        boolean isMessage = isMessageIntermediateEventDefined(actDef);
                        // Timer and message together give INTERMEDIATE_EVENT_MULTIPLE. This
                        // combined test must come first, since testing either flag alone first
                        // would hide the combined case.
                        if (isTimer && isMessage) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_MULTIPLE;                    
                        } else if (isTimer) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_TIMER;                    
                        } else if (isMessage) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_MESSAGE;                    
                        } else {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;                    
                        }
                    }

                case 10:
                    {
                        boolean isTimer = isTimerIntermediateEventDefined(pds, actDef, arrowName);
                        if (isTimer) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_TIMER;                    
                        } else {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;                    
                        }
                    }

                case 11:
                    {
                        Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                        return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;
                    }
                    
                case 13:
                    {
                        boolean isTimer = isTimerIntermediateEventDefined(pds, actDef, arrowName);
                        if (isTimer) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_TIMER;                    
                        } else {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;                    
                        }
                    }
                        

                default:
                    {
                    Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                    return BPMNEventChecker.NO_EVENT;                    
                }
            }
    
}
    
    /**
     * Determine the type of intermediate event at a given activity for a given
     * arrow name.
     * @param node
     * The activity (or for arrows the activity the arrow leads to)
     * @param arrowName
     * The name of the arrow
     * @return int One of the constants NO_EVENT, INTERMEDIATE_EVENT_MULTIPLE,
     *  INTERMEDIATE_EVENT_TIMER, INTERMEDIATE_EVENT_MESSAGE or INTERMEDIATE_EVENT_NONE
     */

    static public int getIntermediateEventType(Node node, String arrowName) {

        Log.println (2, "BPMNEventChecker.getIntermediateEventType(" + arrowName + "): Started");

        // Same type mapping as the overload taking a ProcessDefinitionStruct, but timers and
        // triggers are read from the model node.
        int activityType = node.getType();

            switch (activityType) {
                case 2:
                    {
                        boolean isTimer = isTimerIntermediateEventDefined(node, arrowName);
                        boolean isMessage = isMessageIntermediateEventDefined(node);
                        if (isTimer && isMessage) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_MULTIPLE;                    
                        } else if (isTimer) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_TIMER;                    
                        } else if (isMessage) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_MESSAGE;                    
                        } else {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;                    
                        }
                    }

                case 10:
                    {
                        boolean isTimer = isTimerIntermediateEventDefined(node, arrowName);
                        if (isTimer) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_TIMER;                    
                        } else {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;                    
                        }
                    }

                case 11:
                    {
                        Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                        return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;
                    }
                    
                case 13:
                    {
                        boolean isTimer = isTimerIntermediateEventDefined(node, arrowName);
                        if (isTimer) {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_TIMER;                    
                        } else {
                            Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                            return BPMNEventChecker.INTERMEDIATE_EVENT_NONE;                    
                        }
                    }
                        

                default:
                    {
                    Log.println (2, "BPMNEventChecker.getIntermediateEventType(): Completed");
                    return BPMNEventChecker.NO_EVENT;                    
                }
            }
    
}

    /**
     * Collects the action set XML for the activity's timers from the process dataset, then checks
     * it. Timers with no data or unparseable data, task specs other than
     * ExecuteJavaActionSetTimerTaskSpec, and empty field names are skipped. Returns false when
     * there is no dataset, no dataset elements or no timer definitions.
     */
    private static boolean isTimerIntermediateEventDefined(ProcessDefinitionStruct pds,
    		ActivityDefinitionStruct actDef, String arrowName) {
    	// Firstly get a list of all the actionsets on the Activity  
    	List actionSetXmlList = new ArrayList();
    	DataSetDefinitionStruct dsds = pds.dataset;
    	if(dsds == null) {
    		return false;
    	}
    	DataSetDefinitionElementStruct[] dsdeArray = dsds.elements;
    	if(dsdeArray == null) {
    		return false;
    	}
    	
    	// Get the timer definition array 
    	ActivityTimerDefinitionStruct[] timerArray =  actDef.timerDefinitions;
    	if(timerArray == null) {
    		return false;
    	}
        for (int j = 0; j < timerArray.length; j++) {    
        	ActivityTimerDefinitionStruct timerStruct = timerArray[j];
        	if(timerStruct != null) {    	
	        	String timerData = timerStruct.timerData;
				if (timerData == null || timerData.length() == 0) continue;
				
				ActivityTimer at = null;
				try {
					at = ActivityTimer.convertATFromXML(timerData);
				} catch (PrivateDataException pde) {
					continue;
				}
	
				TimerTaskSpec[] tasks = at.getTaskSpecs();
				if (tasks == null) continue;
		
		        for (int k = 0; k < tasks.length; ++k) {
					if (!(tasks[k] instanceof ExecuteJavaActionSetTimerTaskSpec)) {
						continue;
					} 
					ExecuteJavaActionSetTimerTaskSpec ttSpec = (ExecuteJavaActionSetTimerTaskSpec)tasks[k];
					
					String javaActionSetField = ttSpec.javaActionSetField;
					if (javaActionSetField == null || javaActionSetField.length() == 0) continue;
					// Should be an xml string of the actionSet
					
					// Get the value from the dataset
			    	for(int i = 0; i < dsdeArray.length; i++) {
			    		// Check the name
			    		if(dsdeArray[i].name.equals(javaActionSetField)) {
			    			// Check the value and if its not null then use it
			    			if(dsdeArray[i].value != null && dsdeArray[i].value.length() > 0) {
				    			actionSetXmlList.add(dsdeArray[i].value);
			    			}
			    			// Only the first dataset element with the matching name is used, even
			    			// when its value is empty.
			    			break;
			    		}
			    	}
				}
        	}
        }
        
        return isTimerIntermediateEventDefined(actionSetXmlList,arrowName);
    }
    
    private static boolean isMessageIntermediateEventDefined(ActivityDefinitionStruct actDef) {
        // A message event exists when at least one trigger definition is present, and a null array
        // counts as none.
        return (actDef.triggerDefinitions != null) && (actDef.triggerDefinitions.length > 0);
    }

    /**
     * Returns true as soon as any action in any set is a make-choice action for arrowName, and
     * false for an empty list. A ModelException from any set ends the search with false, so later
     * sets are not examined.
     */
    public static boolean isTimerIntermediateEventDefined(List actionSetXmlList, String arrowName) {

        Log.println (2, "BPMNEventChecker.isTimerIntermediateEventDefined(" + arrowName + "): Started");

        try {
            for (Iterator iter = actionSetXmlList.iterator(); iter.hasNext();) {
                String actionSetXml = (String)iter.next();
    
                // create a JavaActionSet object from XML form
                JavaActionSet actionSet = WFObjectFactory.getJavaActionSet(actionSetXml);
    
                // Get the List of Java Actions in this actionSet
                JavaAction[] actions = actionSet.getJavaActions();
    
                for (int i = 0; i<actions.length; i++) {
                    JavaAction action = actions[i];
                    if (isMakeChoiceJavaActionForArrow(action, arrowName)) {
                        Log.println (2,
                            "BPMNEventChecker.isTimerIntermediateEventDefined(): Completed"); 
                        return true;
                    }
                }
            }

        }
        catch (ModelException e) {
            Log.println (2,
                "BPMNEventChecker.isTimerIntermediateEventDefined(): Completed"); 
            return false;
        }
   
        Log.println (2,
        "BPMNEventChecker.isTimerIntermediateEventDefined(): Completed"); 
        return false;
    }
    
    /**
     * Collects the action set XML referenced by the node's due date timer and its other timers.
     * Only the first timer action of each timer is read. Timers with no actions, no action set
     * name or a missing UDA are skipped, and any ModelException gives false.
     */
    private static boolean isTimerIntermediateEventDefined(Node node, String arrowName) {
    	try {
	        // firstly get a list of all the actionsets on the Activity
	        List timerDefList = new ArrayList();
	
	        TimerDef dueDate = node.getDueDateDef();         
	        if (dueDate != null) {
	            timerDefList.add(dueDate);
	        }
	    
	        TimerDef[] timerDefs = node.getTimers();
	        for (int i = 0; i < timerDefs.length; i++) {
	        	timerDefList.add(timerDefs[i]);
	        }
	
	        List actionSetXmlList = new ArrayList();
	        for (Iterator iter = timerDefList.iterator(); iter.hasNext();) {
	            TimerDef timerDef = (TimerDef)iter.next();
	            TimerAction[] timerActions = timerDef.getTimerActions();
	            if (timerActions.length == 0) {
	                // skip timers without any timer action
	                continue;
	            }
	            // assume only one timer action for node
	            TimerAction timerAction = timerActions[0];
	
	            String actionSetUDAName = timerAction.getJavaActionSet();
	            if (actionSetUDAName == null || actionSetUDAName.length() == 0) {
	                continue;
	            }   
	        
	            // get the UDA that stores this JavaActionSet
	            DataItemRef uda = node.getPlan().getDataItemRef(actionSetUDAName);    
	            if (uda == null) {
	                // skip references to a missing UDA
	                continue;
	            }      
	        
	            // get the XML of the action set
	            String actionSetXml = uda.getValue();
	            actionSetXmlList.add(actionSetXml);
	        }
	
	        return isTimerIntermediateEventDefined(actionSetXmlList,arrowName);
    	}
    	catch (ModelException me) {
    		return false;
    	}
    }

    private static boolean isMessageIntermediateEventDefined(Node node) {
    	boolean result;  
    	try {
    		// Triggers are read only when the node supports them, and a ModelException counts as
    		// no message event.
    		result = node.supportTrigger() && (node.getTriggers().length > 0);
    	}
    	catch (ModelException me) {
    		result = false;
    	}
    	return result;
    }
 
    private static boolean isMakeChoiceJavaActionForArrow
        (JavaAction action, String arrowName) {

        String className = action.getClassName();
        String methodName = action.getMethodName();

        if (className == null || !className.equals(MAKECHOICE_CLASS)) {
            return false;
        }
        if (methodName == null || !methodName.equals(MAKECHOICE_METHOD)) {
            return false;
        }
    
        // The first parameter must be a quoted literal whose unquoted text equals arrowName, and
        // the second must parse as the integer -1. For example, the literal Next in double quotes
        // with -1 matches arrowName Next, while the same literal with 5 does not.
        String[] list = Utils.getParametersList(action.getArgumentsUDANames());
        String arrowNameJavascript = list[0];
        // check arrowName argument: it has to be a string literal
        if (isStringLiteral(arrowNameJavascript) == false) {
            return false;
        }
        String arrowNameInAction;
        try {
            arrowNameInAction = JSConversions.unquote4JS(arrowNameJavascript);
        } catch (Exception e) {
            return false;
        }
        // check activityId argument: The activity Id has to be -1, otherwise the 
        // argument doesn't reference the intermediate event timer;
        String activityIdString = list[1];
        int activityId;
        try {
            activityId = Integer.parseInt(activityIdString);
        } catch (NumberFormatException nfe) {
            return false;
        }
    
        // The arrow name comparison is case-sensitive.
        return (arrowName.equals(arrowNameInAction) && (activityId == -1) ) ;
    
    }
    
    /**
     * Check if the string is a valid Calculator string literal.
     * @param javascript the string to check.
     * @return true if the string is a valid Calculator string literal, false otherwise.
     */
    private static boolean isStringLiteral(String javascript) {
        // if empty there is nothing to check, it can't start with an invalid char.
        if (javascript.length() == 0) {
            // An empty argument passes this check, and unquote4JS then decides whether it is
            // accepted.
            return true;
        }
        // starts with double-quote char (") - required by JS
        if (javascript.startsWith("\"") == false) {
            return false;
        }
        // index starts with one as already checked leading char
        int pos = 1;
        // Each pass finds the next double quote after pos. A quote preceded by an odd number of
        // backslashes is skipped, and the first other quote must be the last character. For "a\"b" the quote at
        // index 3 is skipped and the one at 5, the last, gives true. For "ab"c the quote at 3 is
        // not last, giving false.
        while (true) {
            // find escaped quotes (\"), i.e. search for next double-quote char
            int quotePos = javascript.indexOf("\"", pos);
            // indexOf returns -1 when no quote remains, which is below pos, so an unterminated
            // literal is rejected.
            if (quotePos < pos) {
                // not found
                return false;
            }
            
            // quotePos is at least 1 here, and index 0 is the opening quote, so the backslash
            // count stops there. An even count leaves the quote unescaped.
            int slashes = 0;
            while (javascript.charAt(quotePos - 1 - slashes) == '\\') {
                slashes++;
            }
            if (slashes % 2 == 0) {
                // not escaped, is the end of the string
                // should be at the end of the string
                return (quotePos == javascript.length() - 1);
            }
            pos = quotePos + 1;
        }
    }

}
