/*
 * Checks a process definition struct for completeness and reports each problem as a
 * ValidationResult. Each result carries an identifier of the form "Plan : ID : n", "Node : ID : n"
 * or "Arrow : ID : n" and a severity: 1 marks an error, and 2 is used here only for Java action
 * classpath notices. validateProcDef is the hub. It fills the two static type registries, runs
 * every activity and arrow through its registered type's own validateDefinition, then calls the
 * private helpers for triggers, timers, condition splits, dataset values and Java action sets,
 * appending their lists in that order. assertValidDefinition runs validateProcDef, logs the
 * non-error results and throws when any severity-1 result exists.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.ArrowTypeValues;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.dataobjects.TriggerMapKey;
import com.belnonex.iflow.common.exceptions.ExceptionWithTriggers;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;
import com.belnonex.iflow.model.util.XPathValidator;
import com.belnonex.iflow.model.wfcore.TriggerHelperStruct;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ProcDefValidator
{
	private static DebugLog dLog = new DebugLog("ProcDefValidator");

	// lazily initialised registries of the known node and arrow types
	protected static Hashtable activityTypes = null; 
	protected static Hashtable arrowTypes = null; 
	/**
	 * Builds the activity registry once, keyed by the activity type id as a Long; later calls
	 * return at once because the field is already set. Being synchronized, concurrent first
	 * callers cannot both build it.
	 */
	private static synchronized void loadActivities()
	{
		if(activityTypes != null)
			return;
		
		activityTypes = new Hashtable();
		// Each entry's name and label both come from ActivityTypeValues for the same id as the
		// key, so the key, the numeric id argument and the name always agree.
		activityTypes.put(new Long(0L), new Start(ActivityTypeValues.getFromInt(0).toString(), 0, ActivityTypeValues.getFromInt(0).toString(), false, false, false));
		activityTypes.put(new Long(1L), new Exit(ActivityTypeValues.getFromInt(1).toString(), 1, ActivityTypeValues.getFromInt(1).toString(), false, false, false));
		activityTypes.put(new Long(2L), new Activity(ActivityTypeValues.getFromInt(2).toString(), 2, ActivityTypeValues.getFromInt(2).toString(), true, true, true));
		activityTypes.put(new Long(13L), new CompoundActivity(ActivityTypeValues.getFromInt(13).toString(), 13, ActivityTypeValues.getFromInt(13).toString(), true, true, true));
		activityTypes.put(new Long(14L), new DynamicActivity(ActivityTypeValues.getFromInt(14).toString(), 14, ActivityTypeValues.getFromInt(14).toString(), true, false, false));
		activityTypes.put(new Long(4L), new AndJoin(ActivityTypeValues.getFromInt(4).toString(), 4, ActivityTypeValues.getFromInt(4).toString(), true, true, true));
		activityTypes.put(new Long(6L), new AndSplit(ActivityTypeValues.getFromInt(6).toString(), 6, ActivityTypeValues.getFromInt(6).toString(), true, true, true));
		activityTypes.put(new Long(5L), new ConditionSplit(ActivityTypeValues.getFromInt(5).toString(), 5, ActivityTypeValues.getFromInt(5).toString(), true, true, true));
		activityTypes.put(new Long(7L), new SubProcessActivity(ActivityTypeValues.getFromInt(7).toString(), 7, ActivityTypeValues.getFromInt(7).toString(), true, true, true));
		activityTypes.put(new Long(9L), new ChainedProcessNode(ActivityTypeValues.getFromInt(9).toString(), 9, ActivityTypeValues.getFromInt(9).toString(), true, true, true));
		activityTypes.put(new Long(8L), new DelayNode(ActivityTypeValues.getFromInt(8).toString(), 8, ActivityTypeValues.getFromInt(8).toString(), true, true, true));
		activityTypes.put(new Long(10L), new VotingActivity(ActivityTypeValues.getFromInt(10).toString(), 10, ActivityTypeValues.getFromInt(10).toString(), true, true, true));
		activityTypes.put(new Long(11L), new RemoteSubProcess(ActivityTypeValues.getFromInt(11).toString(), 11, ActivityTypeValues.getFromInt(11).toString(), true, true, true));
		// Ids 0 to 2 and 4 to 14 are registered, so an activity whose activityTypeId is 3, or any
		// other unlisted value, finds no entry and is reported by validateProcDef.
		activityTypes.put(new Long(12L), new EventActivity(ActivityTypeValues.getFromInt(12).toString(), 12, ActivityTypeValues.getFromInt(12).toString(), true, true));
	}
	
	/**
	 * Same lazy, synchronized pattern as loadActivities, for arrow types.
	 */
	private static synchronized void loadArrows()
	{
		if(arrowTypes != null)
			return;

		arrowTypes = new Hashtable();

		// Only arrow type id 0 is registered, so every arrow with any other arrowTypeId is
		// reported as an unknown type.
		arrowTypes.put(new Long(0L), new Arrow(ArrowTypeValues.getFromInt(0).toString(), 0, ArrowTypeValues.getFromInt(0).toString(), false, true, true));
		
	}
	
	/**
	 * Validates the definition. Warnings are logged; if any error is found
	 * an exception carrying the error messages is thrown.
	 * <p>
	 * The validation is done by calling {@link #validateProcDef} and taking
	 * the information from the results.
	 *  
	 * @param pds the definition to validate
	 * @throws ModelException if the definition contains errors
	 */
	public static void assertValidDefinition(ProcessDefinitionStruct pds) throws ModelException
	{
		dLog.prn(2, "assertValidDefinition()");
		
		// invalid definitions are accepted unless this is an LE server or the server does not support them
		if(!BaseSystemEnvironment.vServerType.equals("LE") && BaseSystemEnvironment.vSupportInvalidDefinition)
			return;
	
		//validate the defintion
		ValidationResult[] messages = validateProcDef(pds);
		
		//were there any results at all?
		if(messages == null) return;
		// With no results at all, the definition passes and nothing is logged.
		if(messages.length == 0) return;
			
		//now separate the errors from the warnings
		Translatable[] validationMessages = new Translatable[messages.length];
		// Both arrays have the length of the full result list and keep each message at its
		// original index, so a slot stays null when its message went to the other array.
		Translatable[] warningMessages = new Translatable[messages.length];
		boolean hasErrMsg = false;
		for(int i = 0; i < validationMessages.length; i++)
		{
			// Severity 1 counts as an error and every other severity as a warning. For severities
			// [2, 1, 2], the error array becomes [null, problem, null], two warnings are logged
			// and the exception is thrown.
			if(messages[i].getSeverity() == 1)
			{
				validationMessages[i] = messages[i].getProblem();
				hasErrMsg = true;
			}
			else
			{
				warningMessages[i] = messages[i].getProblem();
				dLog.prn(1, warningMessages[i].toString());
			}
		}
		
		// A single error is enough to reject the definition; warnings alone never cause a throw.
		if(hasErrMsg)
		{
			//finally throw the exception. The ProcDef cannot be created.
			throw new ExceptionWithTriggers(18828, validationMessages);			
		}
		
		return;
	}

	/**
	 * Validates the definition. This method does not change
	 * the definition, it only checks for definitional completeness.
	 * 
	 * @param procDefStruct the ProcessDefinitionStruct of the process definition to validate
	 * @return the validation problems that have been found
	 */
	public static ValidationResult[] validateProcDef(ProcessDefinitionStruct procDefStruct)
	{
		dLog.prn(2, "validateProcDef()");
	
		// Both registries must be filled before the lookups below, which read the static tables
		// directly.
		loadActivities();
		loadArrows();

		// Results from every check below are appended here in call order, and nothing stops early,
		// so one call reports all problems found.
		List validationMessages = new ArrayList();
			
		// there must be a human readable label.
		if(procDefStruct.label.trim().length() == 0)
		{
			Translatable problem = new ModelException(19511);
			ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + procDefStruct.processDefinitionId, 1, problem);
			
			validationMessages.add(validationResult);
		}
		
		// Only a Start or Exit whose parentActDefId is -1 counts, so one nested inside another
		// node does not satisfy the plan-level requirement.
		boolean startFound = false;
		boolean exitFound = false;		
		// validate every activity definition in this process
		int count = procDefStruct.activityDefinitions.length;
		for(int i=0; i<count; i++)
		{
			ActivityType actType;

			boolean invalidActType = false;
			
			long actTypeId = procDefStruct.activityDefinitions[i].activityTypeId;

			// An unknown type yields a node-level error carrying the activity label and skips
			// every further check for that activity, since those checks need the registry entry.
			if((actType = (ActivityType)activityTypes.get(new Long(actTypeId))) == null)
			{
				Translatable problem = new ModelException(23078);
				problem.setParam(0, procDefStruct.activityDefinitions[i].label);
				ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + procDefStruct.activityDefinitions[i].activityDefinitionId, 1, problem);
				validationMessages.add(validationResult);
			
				invalidActType = true;
			}

			if(!invalidActType)
			{
				//start or exit have to be root-activities
				if(actTypeId == 0L && procDefStruct.activityDefinitions[i].parentActDefId == -1L)
					startFound = true;
				else if(actTypeId == 1L && procDefStruct.activityDefinitions[i].parentActDefId == -1L)
					exitFound = true;
				
				//trigger the type-specific validation.
				validationMessages.addAll(actType.validateDefinition(procDefStruct,procDefStruct.activityDefinitions[i].activityDefinitionId));    		

				// Event activities must have exactly one outgoing arrow;
				// checkEventActivityOneArrow returns null when that holds.
				if(actTypeId == 12L) {
				    ValidationResult validationResult = 
				        checkEventActivityOneArrow(procDefStruct.activityDefinitions[i], procDefStruct.arrowDefinitions);
				    if(validationResult != null)
				        validationMessages.add(validationResult);
				}

				// Make sure the triggers are valid.
				if(actTypeId == 12L
					|| actTypeId == 2L)
				{
					 validationMessages.addAll(validateTrigger(procDefStruct.activityDefinitions[i].triggerDefinitions, 
							procDefStruct.dataset.elements,
							procDefStruct.activityDefinitions[i].activityDefinitionId,
							"Node : ID : "));
				}

				// Make sure the activity and schedule times are valid.
				if(actTypeId == 2L 
					|| actTypeId == 8L 
					|| actTypeId == 10L 
					|| actTypeId == 12L
					|| actTypeId == 13L)
				{
					ActivityTimerDefinitionStruct[] atds = procDefStruct.activityDefinitions[i].timerDefinitions;
					for(int m = 0; m < atds.length; m++)
					{
					    validationMessages.addAll(validateActivityTimer(atds[m], procDefStruct.dataset.elements));
					}
				}

				// Condition split nodes get their condition attribute and branch values checked
				// against the dataset element they refer to.
				if(actTypeId == 5L)
				{
					validationMessages.addAll(validateConditionSpec(procDefStruct.activityDefinitions[i],procDefStruct.dataset.elements));
				}
			}
		}

		// a start and an exit must be present
		if(!startFound)
		{
			// A missing start and a missing exit each add their own plan-level error, so a plan
			// lacking both gets two.
			Translatable problem = new ModelException(23206);
			ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + procDefStruct.processDefinitionId, 1, problem);
			
			validationMessages.add(validationResult);
		}
		if(!exitFound)
		{
			Translatable problem = new ModelException(23207);
			ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + procDefStruct.processDefinitionId, 1, problem);
			
			validationMessages.add(validationResult);
		}
		
		// validate the arrows for the Plan
		count = procDefStruct.arrowDefinitions.length;
		for(int i=0; i<count; i++)
		{
			boolean invalidArrowType = false;
			
			ArrowType arwType;
			
			// Arrows are validated the same way as activities: an unregistered type gives an error
			// with the arrow label, otherwise the type's own validateDefinition runs.
			if((arwType = (ArrowType)arrowTypes.get(new Long(procDefStruct.arrowDefinitions[i].arrowTypeId))) == null)
			{
				Translatable problem = new ModelException(23205);
				problem.setParam(0, procDefStruct.arrowDefinitions[i].label);
				ValidationResult validationResult = new ValidationResultImpl("Arrow : ID : " + procDefStruct.arrowDefinitions[i].arrowDefinitionId, 1, problem);
				
				validationMessages.add(validationResult);

				invalidArrowType = true;
			}
			if(!invalidArrowType)
			{
				//trigger the type-specific validation.
				validationMessages.addAll(arwType.validateDefinition(procDefStruct,procDefStruct.arrowDefinitions[i].arrowDefinitionId));    		
			}
		}

		// Make sure the triggers are valid.
		validationMessages.addAll(validateTrigger(procDefStruct.triggerDefinitions, procDefStruct.dataset.elements, procDefStruct.processDefinitionId, "Plan : ID : "));
		
		//validate the data of all dataset elements
		validationMessages.addAll(validateDataTypeAndValues(procDefStruct));
		
		//validate the plan timer.
		validationMessages.addAll(validateTimers(procDefStruct));

		// The Java action classpath scan runs only when the application security mode is "Relax",
		// compared without regard to case.
		if(BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax"))
			validationMessages.addAll(validateProcessJavaActions(procDefStruct));

		// The returned array is empty, never null, when no problems were found.
		return (ValidationResult[])validationMessages.toArray(new ValidationResult[validationMessages.size()]);
	}

	/**
	 * Scans the seven plan-level Java action sets and, for each non-blank one whose first action
	 * names a classpath, adds a severity-2 notice labelled with that set's name.
	 */
	private static List validateProcessJavaActions(ProcessDefinitionStruct pds)
	{
		List validationMessages = new ArrayList();
		String jaType;
        // Check whether the first JavaAction of each set contains classpath information.
		long planId = pds.processDefinitionId;
		JavaAction[] ja = null;
		jaType = null;
		
		// The pattern repeats for each set: a blank or whitespace-only XML string is skipped, and
		// otherwise the set is parsed and its label is stored in jaType for the notice.
		if((pds.initJavaActionSet.trim().length() != 0))
		{
			String xmlString = pds.initJavaActionSet;
			ja = JavaAction.getJavaActionsFromXML(xmlString);
			jaType = "Init";
			int i = 0;
			
			// Because i is always 0, only the first parsed action is inspected; the length test
			// keeps a set that parses to no actions from indexing an empty array.
			if((i < ja.length) && (ja[i].getClassPath().trim().length() != 0))
			{
			    validationMessages.add(getValidationResult(jaType, planId));
			}
		}
		
		if(pds.commitJavaActionSet.trim().length() != 0)
		{
			String xmlString = pds.commitJavaActionSet;
			ja = JavaAction.getJavaActionsFromXML(xmlString);
			jaType = "Commit";
			int i = 0;
			
			if((i < ja.length) && (ja[i].getClassPath().trim().length() != 0))
			{
			    validationMessages.add(getValidationResult(jaType, planId));
			}
		}
			
		if(pds.errorJavaActionSet.trim().length() != 0)
		{
			String xmlString = pds.errorJavaActionSet;
			ja = JavaAction.getJavaActionsFromXML(xmlString);
			jaType = "On Error";
			int i = 0;
			
			if((i < ja.length) && (ja[i].getClassPath().trim().length() != 0))
			{
			    validationMessages.add(getValidationResult(jaType, planId));
			}
		}

		if(pds.onSuspendJavaActionSet.trim().length() != 0)
		{
			String xmlString = pds.onSuspendJavaActionSet;
			ja = JavaAction.getJavaActionsFromXML(xmlString);
			jaType = "On Suspend";
			int i = 0;
			
			if((i < ja.length) && (ja[i].getClassPath().trim().length() != 0))
			{
			    validationMessages.add(getValidationResult(jaType, planId));
			}
		}
		
		if(pds.onResumeJavaActionSet.trim().length() != 0)
		{
			String xmlString = pds.onResumeJavaActionSet;
			ja = JavaAction.getJavaActionsFromXML(xmlString);
			jaType = "On Resume";
			int i = 0;
			
			if((i < ja.length) && (ja[i].getClassPath().trim().length() != 0))
			{
			    validationMessages.add(getValidationResult(jaType, planId));
			}
		}
		
		if(pds.onAbortJavaActionSet.trim().length() != 0)
		{
			String xmlString = pds.onAbortJavaActionSet;
			ja = JavaAction.getJavaActionsFromXML(xmlString);
			jaType = "On Abort";
			int i = 0;
			
			if((i < ja.length) && (ja[i].getClassPath().trim().length() != 0))
			{
			    validationMessages.add(getValidationResult(jaType, planId));
			}
		}

		if(pds.processOwnerJavaActionSet.trim().length() != 0)
		{
			String xmlString = pds.processOwnerJavaActionSet;
			ja = JavaAction.getJavaActionsFromXML(xmlString);
			jaType = "Process Owner";
			int i = 0;
			
			if((i < ja.length) && (ja[i].getClassPath().trim().length() != 0))
			{
			    validationMessages.add(getValidationResult(jaType, planId));
			}
		}
		
		return validationMessages;
	}

	/**
	 * Counts the arrows whose source is the given activity and returns an error result unless the
	 * count is exactly one, or null when it is.
	 */
	private static ValidationResult checkEventActivityOneArrow(ActivityDefinitionStruct act, ArrowDefinitionStruct[] arwDefArr) {
        int num = 0;
        // Counting stops at two because any count above one already fails.
        for(int i = 0; i < arwDefArr.length && num < 2; i++) {
            ArrowDefinitionStruct arw = arwDefArr[i];
            if(arw.srcActivityDefinitionId == act.activityDefinitionId) 
                num++;
        }
        // Zero outgoing arrows and two or more both give the error. With three arrows from the
        // node, num reaches 2, the loop ends and the result is returned.
        if(num != 1) {
            Translatable problem = new ModelException(23220);
            problem.setParam(0, act.label);
            ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + act.activityDefinitionId, 1, problem);
            return validationResult;
        }
        return null;
    }
    /**
     * Checks each dataset element's value against its declared type.
     */
    private static List validateDataTypeAndValues(ProcessDefinitionStruct pds)
	{
		List validationMessages = new ArrayList();
		DataSetDefinitionElementStruct[] dsElemStruct = pds.dataset.elements;
		
		//validate data of all dataset elements.
		for (int i = 0; i < dsElemStruct.length; i++)
		{
		    // Passing only the process struct makes every resulting message carry the "Plan : ID :
		    // " identifier.
		    validationMessages.addAll(validateValueForType(dsElemStruct[i].type, dsElemStruct[i].value,null, pds));
		}
		
		return validationMessages;
	}
	
	/**
	 * Validates each plan timer in turn, so one failing timer does not stop the others from being
	 * checked.
	 */
	private static List validateTimers(ProcessDefinitionStruct pds)
	{
		List validationMessages = new ArrayList();
		ProcessTimerDefinitionStruct[] ptds = pds.timerDefinitions;
		DataSetDefinitionElementStruct[] ds = pds.dataset.elements;
		for(int i = 0; i < ptds.length; i++)
		{
			// An unexpected exception from one timer becomes a plan-level error wrapping that
			// exception and is also logged.
			try
			{
			    validationMessages.addAll(validateProcessTimer(ptds[i], ds));
			}
			catch(Exception e)
			{
				Translatable problem = new ModelException(10103, e);
				ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + pds.processDefinitionId, 1, problem);
		        validationMessages.add(validationResult);
				dLog.prnEx((e), "validateTimers(): ");
			}
		}
		return validationMessages;
	}
	
	/**
	 * Checks the XPaths in each trigger's maps. idType is the identifier prefix and must equal the
	 * literal "Node : ID : " for the correlation map to be checked; plan triggers pass "Plan : ID
	 * : " and skip it.
	 */
	private static List validateTrigger(TriggerDefinitionStruct[] triggerDefStr, 
	    DataSetDefinitionElementStruct[] dde,
	    long id, String idType)
	{
		List validationMessages = new ArrayList();
		// Null or empty trigger arrays give no results.
		if(triggerDefStr == null || triggerDefStr.length == 0)
		    return validationMessages;
		
		for(int i = 0; i < triggerDefStr.length; i++)
		{
			try
			{
				// The helper struct combines the trigger definition with the dataset elements and
				// supplies the label, corrMap and dataMapp read below.
				TriggerHelperStruct ths = new TriggerHelperStruct(triggerDefStr[i], dde);

				// Make sure that corrMap UDA XPaths are valid.
				if(idType.equals("Node : ID : "))
				{
					// Every correlation map value is checked as an XPath, whatever its key.
					Enumeration cmkeys = ths.corrMap.keys();
					while(cmkeys.hasMoreElements())
					{
						Object key = cmkeys.nextElement();
						String cmXPath = ths.corrMap.get(key).toString();
						if(!XPathValidator.isValidXPath(cmXPath))
						{
							Translatable problem = new ModelException(30207);
							problem.setParam(0, "ibpm30207.param.3");
							problem.setParam(1, "ibpm30207.param.4");
							problem.setParam(2, ths.label);
							problem.setParam(3, cmXPath);
							
							ValidationResult validationResult = new ValidationResultImpl(idType + id, 1, problem);
							
							validationMessages.add(validationResult);
						}
					}
				}

				// Make sure that dataMapp UDA XPaths are valid.
				Enumeration dmkeys = ths.dataMapp.keys();
				while(dmkeys.hasMoreElements())
				{
					Object key = dmkeys.nextElement();
					//xpath is in the object
					String dmXPath = ths.dataMapp.get(key).toString();	
					
					//overriding xpath is hidden in the key!
					String udaName = ((TriggerMapKey)key).getUdaName();
					// Besides the XPath in the map value, each key carries the element name and an
					// optional element-specific XPath.
					String udaXPath = ((TriggerMapKey)key).getUdaXPath();
					
					//if this is one of the elements, then check the xpath validity
					for(int j = 0; j < dde.length; j++)
					{
						// A data map entry is checked only when its name matches a dataset
						// element. The value XPath is always checked, and the key's XPath only for
						// a type-11 element when it is non-blank.
						if(!udaName.equals(dde[j].name))
							continue;
						
						//check the non-xml-specific xpath
						if(!XPathValidator.isValidXPath(dmXPath))
						{
							Translatable problem = new ModelException(30207);
							problem.setParam(0, "ibpm30207.param.2");
							problem.setParam(1, "ibpm30207.param.4");
							problem.setParam(2, ths.label);
							problem.setParam(3, dmXPath);
							
							ValidationResult validationResult = new ValidationResultImpl(idType + id, 1, problem);
							
							validationMessages.add(validationResult);
						}
						
						//check the xml-specific xpath
						if(dde[j].type == 11 
						    && udaXPath != null && udaXPath.trim().length() != 0
							&& !XPathValidator.isValidXPath(udaXPath))
						{
							Translatable problem = new ModelException(30207);
							problem.setParam(0, "ibpm30207.param.2");
							problem.setParam(1, "ibpm30207.param.4");
							problem.setParam(2, ths.label);
							problem.setParam(3, udaXPath);
							
							ValidationResult validationResult = new ValidationResultImpl(idType + id, 1, problem);
							
							validationMessages.add(validationResult);
						}
						
						// Only the first element with a matching name is considered.
						break;
					}
				}
			}
			catch(Exception e)
			{
				// Any exception while handling a trigger adds one error for that trigger and moves
				// on to the next. Messages already added for it remain in the list.
				Translatable problem = new ModelException(21043);
				ValidationResult validationResult = new ValidationResultImpl(idType + id, 1, problem);
				
				validationMessages.add(validationResult);
			}
		}
		return validationMessages;
	}
	
	/**
	 * Checks one plan timer: its time spec must name a dataset element with a usable value. In
	 * Relax mode, the Java action set the timer would run is also scanned for a classpath.
	 */
	private static List validateProcessTimer(ProcessTimerDefinitionStruct ptds, DataSetDefinitionElementStruct[] ds)
	{
		List validationMessages = new ArrayList();
		
		//we dont validate the data object of the PT if it is null.
        long planId = ptds.processDefinitionId;
        int i = 0;
            
        // A null result means there was no timer data or the XML failed to parse; in the latter
        // case getTime has already recorded the error, so nothing else is checked.
        String time = getTime(ptds, null, validationMessages);
        
        if(time == null) {
            return validationMessages;
        }

        if(BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax"))
		{
            String jaUDA = null;            
            String jaType = null;
            
            try
            {
                // Only the first task spec that executes a Java action set is used. Its field
                // names the dataset element that holds the action set XML.
                ProcessTimer pt = ProcessTimer.convertPTFromXML(ptds.timerData);
                TimerTaskSpec[] taskSpecs = pt.getTaskSpecs();
                for(int j = 0; j < taskSpecs.length; j++)
                {
                    if(taskSpecs[j] instanceof ExecuteJavaActionSetTimerTaskSpec)
                    {
                        ExecuteJavaActionSetTimerTaskSpec spec = (ExecuteJavaActionSetTimerTaskSpec)taskSpecs[j];
                        jaUDA = spec.getJavaActionSetField();
                        break;
                    }
                }
            }
            catch(PrivateDataException e)
            {
                // Ignore the exception. It will get logged independently.
            }

            // The field is matched to a dataset element by name. A blank value on that element is
            // skipped, and only its first action is checked for a classpath.
            if(jaUDA != null)
            {
                for(i = 0; i < ds.length; i++)
                {
                    if(jaUDA.equals(ds[i].name))
                    {
                        JavaAction[] ja = null;
                        
                        String xmlString = ds[i].value;
                        if((xmlString != null) && (xmlString.trim().length() != 0))
                        {
                            ja = JavaAction.getJavaActionsFromXML(xmlString);
                            jaType = "Timer";
                            int j=0;
            				
                            // A classpath on the first action adds the same severity-2 plan notice
                            // as the plan-level action sets, labelled "Timer".
                            if((j < ja.length) && (ja[j].getClassPath().trim().length() != 0))
                            {
                                validationMessages.add(getValidationResult(jaType, planId));
                            }	
                        }
                        break;                        
                    }
                }
            }
		}
        
		// The time interval holds a dataset element name. If no element has that name, no message
		// is added.
		for(i = 0; i < ds.length; i++)
		{
			if(!time.equals(ds[i].name))
			    continue;
		    
			int type = ds[i].type;
			// An element of type 0 cannot hold a time interval, whatever its value.
			if(type == 0)
			{
				Translatable problem = new ModelException(23200);
				problem.setParam(0, ptds.label);
				problem.setParam(1, type);
				
				ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + ptds.processDefinitionId, 1, problem);
				validationMessages.add(validationResult);
			}
			else
			{
				String value = ds[i].value;
				
				// For other types, a null or empty value, or one whose trimmed text starts with
				// "-", is an error. For example "-5" or " -5" fails, while "5" passes.
				if (value == null 
				    || value.length() == 0 
				    || value.trim().startsWith("-")) //negative values are not allowed
				{
					Translatable problem = new ModelException(23201);
					problem.setParam(0, ptds.label);
					problem.setParam(1, value);
					
					ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + ptds.processDefinitionId, 1, problem);
					validationMessages.add(validationResult);
				}
			}
            break;
		}
		
		return validationMessages;
	}

	/**
	 * Counterpart of validateProcessTimer for activity timers. Results carry the node identifier,
	 * and the classpath scan looks at every action in the set rather than only the first.
	 */
	private static List validateActivityTimer(ActivityTimerDefinitionStruct atds, DataSetDefinitionElementStruct[] ds)
	{
		List validationMessages = new ArrayList();

		int i = 0;
		
		String time = getTime(null, atds, validationMessages);
		if(time == null) {
		    return validationMessages;
		}
        
        if(BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax"))
		{
            String jaUDA = null;            

            try
            {
                ActivityTimer at = ActivityTimer.convertATFromXML(atds.timerData);
                TimerTaskSpec[] taskSpecs = at.getTaskSpecs();
                for(int j = 0; j < taskSpecs.length; j++)
                {
                    if(taskSpecs[j] instanceof ExecuteJavaActionSetTimerTaskSpec)
                    {
                        ExecuteJavaActionSetTimerTaskSpec spec = (ExecuteJavaActionSetTimerTaskSpec)taskSpecs[j];
                        jaUDA = spec.getJavaActionSetField();
                        break;
                    }
                }
            }
            catch(PrivateDataException e)
            {
                // Ignore the exception. It will get logged independently.
            }
                          
            if(jaUDA != null)
            {
                for(i = 0; i < ds.length; i++)
                {
                    if(jaUDA.equals(ds[i].name))
                    {
                        boolean hasClassPath = false;
						JavaAction[] ja = null;
                        
                        String xmlString = ds[i].value;
                        if((xmlString != null) && (xmlString.trim().length() != 0))
                        {
                            ja = JavaAction.getJavaActionsFromXML(xmlString);

            				// The first action found with a non-blank classpath ends the scan.
            				for(int k =0; k < ja.length; k++)
        					{
        						if(ja[k].getClassPath().trim().length() != 0)
        						{
        							hasClassPath = true;
        							break;
        						}	
        					}
                        }

                        if(hasClassPath)
                        {
                            Translatable classPathFound = new ModelException(32248);
                            classPathFound.setParam(0, "Timer");
                            classPathFound.setParam(1, atds.label);
                            
                            // The notice uses message 32248 with severity 2, so
                            // assertValidDefinition logs it as a warning rather than rejecting the
                            // definition.
                            ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + atds.activityDefinitionId, 2, classPathFound);
                            validationMessages.add(validationResult);
                        }
                        
                        break;                        
                    }
                }
            }
		}
        
		// The time-element checks match the plan timer rules exactly, but report against the node
		// identifier.
		for(i=0; i<ds.length; i++)
		{
			if(!time.equals(ds[i].name))
			    continue;
		    
			int type = ds[i].type;
			if(type == 0)
			{
				Translatable problem = new ModelException(23200);
				problem.setParam(0, atds.label);
				problem.setParam(1, type);
				
				ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + atds.activityDefinitionId, 1, problem);
				validationMessages.add(validationResult);
			}
			else
			{
				String value = ds[i].value;
				
				if (value == null 
				    || value.length() == 0 
				    || value.trim().startsWith("-")) // negative values are not allowed
				{
					Translatable problem = new ModelException(23201);
					problem.setParam(0, atds.label);
					problem.setParam(1, value);
					
					ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + atds.activityDefinitionId, 1, problem);
					validationMessages.add(validationResult);
				}
			}
			
			break;
		}
		
		return validationMessages;
	}
	
	/**
	 * Dispatches to the plan or activity overload, whichever argument is non-null; with both null
	 * it returns null.
	 */
	private static String getTime(ProcessTimerDefinitionStruct ptds, ActivityTimerDefinitionStruct atds, List validationMessages) {
	    String result = null;
	    if(ptds != null) {
	        result = getTimerTime(ptds, validationMessages);        
	    } else if(atds != null) {
	        result = getTimerTime(atds, validationMessages);
	    }
	    return result;
	}

	/**
	 * Builds the severity-2 plan-level notice for a Java action set with a classpath, using the
	 * set label and plan id as message parameters.
	 */
	private static ValidationResult getValidationResult(String jaType, long planId)
	{
	    Translatable classPathFound = new ModelException(32249);
	    classPathFound.setParam(0, jaType);
	    classPathFound.setParam(1, planId);
	    ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + planId, 2, classPathFound);
	    
	    return validationResult;
	}
	
	/**
	 * Returns the timer's time interval, or null for null or empty timer data. Only a
	 * PrivateDataException from parsing is turned into an error here; other exceptions propagate
	 * to validateTimers.
	 */
	private static String getTimerTime(ProcessTimerDefinitionStruct ptds, List validationMessages)
	{
		String ms = null;
		try
		{
			if(ptds.timerData != null && !ptds.timerData.equals(""))
			{
				ProcessTimer pt = ProcessTimer.convertPTFromXML(ptds.timerData);
				TimerTimeSpec tts = pt.getTimeSpec();
				ms = tts.getTimeInterval();
			}
		}
		catch(PrivateDataException e)
		{
            Translatable problem = new ModelException(10103, e);
            ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + ptds.processDefinitionId, 1, problem);
            validationMessages.add(validationResult);
			dLog.prnEx(e, "getTimerTime(): ");
		}
		
		return ms;
	}

	/**
	 * Unlike the plan overload, this one turns any exception from parsing or reading the time spec
	 * into a node-level error and returns null.
	 */
	private static String getTimerTime(ActivityTimerDefinitionStruct atds, List validationMessages)
	{

		String ms = null;
		try
		{
			if(atds.timerData != null && !atds.timerData.equals(""))
			{
				ActivityTimer at = ActivityTimer.convertATFromXML(atds.timerData);
				TimerTimeSpec tts = at.getTimeSpec();
				ms = tts.getTimeInterval();
			}
		}
		catch(Exception e)
		{
            Translatable problem = new ModelException(10103, e);
            ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + atds.activityDefinitionId, 1, problem);
            validationMessages.add(validationResult);
			dLog.prnEx(e, "getTimerTime(): ");
		}
		
		return ms;
	}
	
	/**
	 * Parses a condition split's private data and checks the condition against each dataset
	 * element named by its condition attribute.
	 */
	private static List validateConditionSpec(ActivityDefinitionStruct ads,DataSetDefinitionElementStruct[] dsElemStruct)
	{
		List validationMessages = new ArrayList();
		ConditionSplitDPD privateData = null;
		if(ads.activityTypeId == 5L)
		{
			try
			{
			    // The private data bytes are decoded as UTF-8 before parsing. Any failure gives
			    // one error and ends the check for this node.
			    privateData = 
                ConditionSplitDPD.convertFromXML(new String(ads.privateData, "UTF-8")); //$NON-NLS-1$
			}
			catch(Exception e)
			{
				Translatable problem = new ModelException(18087, e);
				ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + ads.activityDefinitionId, 1, problem);
				validationMessages.add(validationResult);
				
				dLog.prnEx((ModelException)problem, "validateConditionSpec(): ");
				return validationMessages;
			}

			// Parsing can also yield null, which is reported separately and likewise ends the
			// check.
			if(privateData == null)
			{
				Translatable problem = new ModelException(18071);
				ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + ads.activityDefinitionId, 1, problem);
				validationMessages.add(validationResult);
				
				dLog.prnEx((ModelException)problem, "validateConditionSpec(): ");
				return validationMessages;
			}
			
			// The loop does not stop at the first match, so every element with the condition
			// attribute's name is checked.
			for(int j = 0; j < dsElemStruct.length; j++)
			{
				if(!privateData.getConditionAttribute().equals(dsElemStruct[j].name))
				    continue;
				
				// A type-11 element has its condition XPath checked when it is non-blank. Any
				// other type has each branch's comparison value checked against that type.
				if(dsElemStruct[j].type == 11)
				{
					String xpath = privateData.getConditionAttributeXPath();
					
					if(xpath != null && xpath.trim().length() != 0
						&& !XPathValidator.isValidXPath(xpath))
					{
						Translatable problem = new ModelException(30207);
						problem.setParam(0,"ibpm30207.param.1");
						problem.setParam(1,"ibpm30207.param.5");
						problem.setParam(2, ads.label);
						problem.setParam(3,privateData.getConditionAttributeXPath());
						
						ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + ads.activityDefinitionId, 1, problem);
						validationMessages.add(validationResult);
					}
				}
				else
				{
					validationMessages.addAll(validateBranchSpec(dsElemStruct[j],privateData.getAllBranchInfos(),ads));
				}
			}
		}
		
		return validationMessages;
	}
	
	/**
	 * Checks every branch of a condition split against the type of the element it compares.
	 */
	private static List validateBranchSpec(DataSetDefinitionElementStruct ds,Vector v,ActivityDefinitionStruct ads)
	{
		List validationMessages = new ArrayList();
							
		for(int i = 0; i < v.size();i++)
		{
			ConditionSplitBranchInfo brInfo = (ConditionSplitBranchInfo)v.elementAt(i);
            
			// Passing the activity makes the messages carry the node identifier. A null comparison
			// value yields no messages.
			validationMessages.addAll(validateValueForType(ds.type,(String)brInfo.comparisionValue,ads,null));
			
			// boolean values only allow the operators 0 and 1
			if(ds.type == 0 
			    && brInfo.comparisionOperandValue != 0
				&& brInfo.comparisionOperandValue != 1)
			{
				// For a type-0 element, any operand value other than 0 or 1 is an error, reported
				// once per offending branch.
				Translatable problem = new ModelException(23202);
				problem.setParam(0, ds.type);
				ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + ads.activityDefinitionId, 1, problem);
				
				validationMessages.add(validationResult);
			}
		}
	
		return validationMessages;
	}

	/**
	 * Checks that a string value parses as the given data type code and returns one error per
	 * failure, or an empty list. A null value always passes.
	 */
	public static List validateValueForType(int type,String value,ActivityDefinitionStruct actDefStr,ProcessDefinitionStruct proDefStr)
	{
		List validationMessages = new ArrayList();
		
		String messageIdentifer = null;
		
		//
		//validating that the value present in ds is right for the given data type 
		//
		
		if(value == null) {
			return validationMessages;		
		}
		// The node identifier takes precedence over the plan identifier; with neither struct
		// given, the identifier is an empty string.
		if(actDefStr != null)
		{
			messageIdentifer = "Node : ID : " + actDefStr.activityDefinitionId;
		}
		else
			if(proDefStr != null)
			{
				messageIdentifer = "Plan : ID : " + proDefStr.processDefinitionId;
			}
		else
		{
			messageIdentifer = new String("");	
		}
		
		// Only the exact lower-case strings "true" and "false" are accepted, so "TRUE" fails.
		if(type == 0)
		{
			if (!value.equals("true") && !value.equals("false"))
			{
				Translatable problem = new ModelException(23203);
				problem.setParam(0, DataTypeEnum.from_int(type).getPropertyKey());
				problem.setParam(1, value);
				ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
				validationMessages.add(validationResult);			
			}
		}
		else if(type == 2)
		{
			try
			{
				// Type 2 must fit a Java int, so "2147483648" overflows and is reported, while it
				// passes as type 4.
				Integer.parseInt(value);
			}
			catch(NumberFormatException e)
			{
				dLog.prnEx(e, "validateValueForType(): ");
				Translatable problem = new ModelException(23203);
				problem.setParam(0, DataTypeEnum.from_int(type).getPropertyKey());
				problem.setParam(1, value);
				ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
				validationMessages.add(validationResult);
			}		
		}
		else if(type == 4)
		{
			try
			{
				Long.parseLong(value);
			}
			catch(NumberFormatException e)
			{
				dLog.prnEx(e, "validateValueForType(): ");
				Translatable problem = new ModelException(23203);
				problem.setParam(0, DataTypeEnum.from_int(type).getPropertyKey());
				problem.setParam(1, value);
				ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
				validationMessages.add(validationResult);
			}
		}
		else if(type == 3)
		{
			try
			{
				// Float parsing accepts forms such as "1e3" and "NaN", so those pass.
				Float.parseFloat(value);
			}
			catch(NumberFormatException e)
			{
				dLog.prnEx(e, "validateValueForType(): ");
				Translatable problem = new ModelException(23203);
				problem.setParam(0, DataTypeEnum.from_int(type).getPropertyKey());
				problem.setParam(1, value);
				ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
				validationMessages.add(validationResult);
			}		
		}
		else if(type == 8)
		{
			try
			{
				// BigDecimal accepts "1e3" but rejects "NaN".
				new BigDecimal(value);
			}
			catch(NumberFormatException e)
			{
				dLog.prnEx(e, "validateValueForType(): ");
				Translatable problem = new ModelException(23203);
				problem.setParam(0, DataTypeEnum.from_int(type).getPropertyKey());
				problem.setParam(1, value);
				ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
				validationMessages.add(validationResult);
			}						
		}
		else if(type == 9)
		{
			try
			{
				// Dates are tried in three formats, in order, and are reported only when all three
				// fail. The first is the default-locale medium date and time format.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
				df.parse(value);
			}
			catch(ParseException e)
			{
				dLog.prnEx(e, "validateValueForType(): ");
				try
				{
					// Second, any string that parses as a long passes as a millisecond count, so a
					// digit string the locale format rejects is still accepted.
					long dateInLongFormat = Long.parseLong(value);
					new Date(dateInLongFormat);
				}
				catch(Exception longEx)
				{
					dLog.prnEx(longEx, "validateValueForType(): ");
					try
					{
			            // Third, the value is tried against CAL_DATE_FORMAT. The error wraps this
			            // last exception.
			            SimpleDateFormat sdf = new SimpleDateFormat(CAL_DATE_FORMAT);
			            Date dt = sdf.parse(value);
						long dateInLong = dt.getTime();
			            new Date(dateInLong);
					}
					catch(Exception sdfEx)
					{
						dLog.prnEx(sdfEx, "validateValueForType(): ");
						Translatable problem = new ModelException(23203, sdfEx);
						problem.setParam(0, DataTypeEnum.from_int(type).getPropertyKey());
						problem.setParam(1, value);
						ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
						validationMessages.add(validationResult);					
					}
				}
			}	
		}
		else if(type == 1)
		{
			//string can accept any thing 		
		}
		else if(type == 11)
		{
			try
			{
				//if the value is empty string or null don't throw any exception.
				if((value != null) && (value.length() != 0))
				{
					// Non-empty values must parse as an XML document; an empty string passes.
					DOMUtils.convertStringToDocument(value, false, true);
				}
			}
			catch(Exception e)
			{
				dLog.prnEx(e, "validateValueForType(): ");
				Translatable problem = new ModelException(23203, e);
				problem.setParam(0, DataTypeEnum.from_int(type).getPropertyKey());
				problem.setParam(1, value);
				ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
				validationMessages.add(validationResult);
			}
		}
		else
		{
			// Any type code not handled above is reported as an error carrying that code.
			Translatable problem = new ModelException(23204L,"Program Logic Error: UDA type " + type+ " is unknown to this code.");
			problem.setParam(0, type);
			ValidationResult validationResult = new ValidationResultImpl(messageIdentifer, 1, problem);
			validationMessages.add(validationResult);
		}
		
		return validationMessages;
	}
	
	/**
	 * Matches the layout of java.util.Date.toString output. Day and month names are read using the
	 * default locale.
	 */
	private static final String CAL_DATE_FORMAT = "EEE MMM d HH:mm:ss z yyyy"; //$NON-NLS-1$
	

}
