/*
 * Validates one activity node of a process definition read from the database. Problems are
 * collected as ValidationResultImpl entries tagged with the node id, rather than thrown.
 * validateDefinition finds the node by id and checks its label, role, agent role, sub-plan
 * targets, future work item flag and iterator setup. When the security mode is "Relax" it also
 * checks the node's Java action sets, and it ends by checking the node's arrows. Node kinds are
 * told apart by their numeric activityTypeId.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Abstract base for node types; the subclasses shown add only constructors and, in Activity's
 * case, a getActivityType override.
 */
public abstract class ActivityType extends BaseActivityType implements WFElement {

  public ActivityType(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
      boolean hasEpilogScript) {
    super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
  }

  /**
   * Validate this WF element. Return a list with the problems.
   * 
   * @param procDefStruct process definition read from the database
   * @param actDefId id of the activity definition to validate
   */
  public List validateDefinition(ProcessDefinitionStruct procDefStruct, long actDefId) {
    // Messages accumulate here; an empty list means the node passed every check.
    List validationMessages = new ArrayList();
    // Defaults kept when no definition has actDefId: the label stays a single space and the type
    // stays 0, and the arrow checks below still run with these values.
    String actLabel = " ";
    long actTypeId = 0;

    for (int i = 0, count = procDefStruct.activityDefinitions.length; i < count; i++) {
      // Only the first definition with a matching id is checked, because of the break at the end
      // of the loop body.
      if (procDefStruct.activityDefinitions[i].activityDefinitionId != actDefId) continue;

      // Remember this for later usage
      actTypeId = procDefStruct.activityDefinitions[i].activityTypeId;
      actLabel = procDefStruct.activityDefinitions[i].label;

      // Validate the node label
      if (actLabel.trim().length() == 0) {
        // A label that is empty or only whitespace is reported by id, since there is no usable
        // label to show.
        Translatable invalidName = new ModelException(23209);
        invalidName.setParam(0, actDefId);
        ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
            1, invalidName);
        validationMessages.add(validationResult);
      }

      // Validate the role
      if (procDefStruct.activityDefinitions[i].role.trim().length() == 0
          && procDefStruct.activityDefinitions[i].roleScript.trim().length() == 0
          && procDefStruct.activityDefinitions[i].roleJavaActionSet.trim().length() == 0
          && (procDefStruct.activityDefinitions[i].activityTypeId == 2
              || procDefStruct.activityDefinitions[i].activityTypeId == 13 || procDefStruct.activityDefinitions[i].activityTypeId == 10)) {
        // Raised when role, roleScript and roleJavaActionSet are all blank on a node of type 2, 10
        // or 13. These fields are trimmed with no null test, so they must be non-null strings.
        Translatable invalidRole = new ModelException(23210);
        invalidRole.setParam(0, actLabel);
        ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
            1, invalidRole);
        validationMessages.add(validationResult);
      }

      // Validate the action agent

      long actType = procDefStruct.activityDefinitions[i].activityTypeId;
      // Types 10 and 13 may not use a role starting with "@"; for type 2 the same prefix is
      // checked only under the future work item rules.
      if ((actType == 10 || actType == 13)
          && procDefStruct.activityDefinitions[i].role.startsWith("@")) {
        Translatable invalidActionAgent = new ModelException(23213);
        invalidActionAgent.setParam(0, actLabel);
        ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
            1, invalidActionAgent);
        validationMessages.add(validationResult);
      }

      // Sub-process node
      if (actTypeId == 7 && procDefStruct.activityDefinitions[i].subProcessDefinitionName.trim().length() == 0
          && procDefStruct.activityDefinitions[i].subProcessDefinitionId == -1) {
        // Types 7 and 9 need either a sub-process name or an id other than -1; it is an error only
        // when both are missing.
        Translatable invalidSubPlan = new ModelException(18312);
        invalidSubPlan.setParam(0, actLabel);
        ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
            1, invalidSubPlan);
        validationMessages.add(validationResult);
      }
      // Chained-plan node
      if (actTypeId == 9 && procDefStruct.activityDefinitions[i].subProcessDefinitionName.trim().length() == 0
          && procDefStruct.activityDefinitions[i].subProcessDefinitionId == -1) {
        Translatable invalidChainedPlan = new ModelException(23211);
        invalidChainedPlan.setParam(0, actLabel);
        ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
            1, invalidChainedPlan);
        validationMessages.add(validationResult);
      }

      // Remote-plan node
      if (actTypeId == 11 && procDefStruct.activityDefinitions[i].subProcessDefinitionURI.trim().length() == 0) {
        // Type 11 is checked by its sub-process URI instead of by name or id.
        Translatable invalidRemotePlan = new ModelException(23212);
        invalidRemotePlan.setParam(0, actLabel);
        ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
            1, invalidRemotePlan);
        validationMessages.add(validationResult);
      }

      // validate Future Work Item Setting
      validateFutureWorkItemSetting(procDefStruct.activityDefinitions[i], validationMessages);

      // validate Iterate Node
      validateIteratorNode(procDefStruct, procDefStruct.activityDefinitions[i], validationMessages);

      // validate JAVA Actions
      if (BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax")) {
        // Class paths in Java actions are checked only when vApplicationSecurityMode equals
        // "Relax", ignoring case.
        validateActivityJavaActions(procDefStruct.activityDefinitions[i], validationMessages);
      }

      break;
    }

    // Validate the arrows of the node
    // The entry node needs an outgoing arrow, the exit node an incoming arrow, and other nodes both.
    // Nodes of types 2, 5, 10, 11 and 13 must not have two outgoing arrows with the same label
    HashSet arrHashSet = new HashSet();
    boolean nonDuplicateArrow = true;
    boolean srcEndFound = false;
    boolean targetEndFound = false;

    for (int arrowIndex = 0, count = procDefStruct.arrowDefinitions.length; arrowIndex < count; arrowIndex++) {
      // Outgoing arrow of this node
      if (actDefId == procDefStruct.arrowDefinitions[arrowIndex].srcActivityDefinitionId) {
        srcEndFound = true;
        // Check if this arrow is unique or not; the label may be an empty string
        nonDuplicateArrow = arrHashSet.add(procDefStruct.arrowDefinitions[arrowIndex].label);
        // For example, a type 2 node with three outgoing arrows all labelled "" fails the second
        // and third adds and gets two 23225 messages; a type 3 node with the same arrows gets
        // none.
        if (!nonDuplicateArrow) {
          // if this node doesn't allow multiple PASS arrows, report an error
          if (actTypeId == 2 || actTypeId == 10 || actTypeId == 11 || actTypeId == 5 || actTypeId == 13) {
            Translatable invalidArrow = new ModelException(23225);
            invalidArrow.setParam(0, actLabel);
            ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
                1, invalidArrow);
            validationMessages.add(validationResult);
          }
        }
      }
      else {
        if (actDefId == procDefStruct.arrowDefinitions[arrowIndex].targetActivityDefinitionId) {
          targetEndFound = true;
        }
      }
    }

    // Passes when a type 0 node has an outgoing arrow, a type 1 node has an incoming one, or any
    // node has both. For example, a type 3 node with only incoming arrows fails all three tests
    // and gets 23214, and so does a type 0 node with only incoming arrows.
    if (!(actTypeId == 0 && srcEndFound) && !(actTypeId == 1 && targetEndFound) && !(srcEndFound && targetEndFound)) {
      Translatable invalidArrow = new ModelException(23214);
      invalidArrow.setParam(0, actLabel);
      ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId,
          1, invalidArrow);
      validationMessages.add(validationResult);
    }
    return validationMessages;
  }

  /**
   * Base default; Activity overrides it with a concrete value.
   */
  public ActivityTypeValues getActivityType() {
    return null;
  }
  
  /**
   * Adds nothing unless the future work item flag is set. A node whose type is not 2 gets only
   * 31601. A type 2 node is checked against three independent rules, so it can collect up to three
   * messages.
   */
  private void validateFutureWorkItemSetting(ActivityDefinitionStruct actDefStruct, List validationMessages){
  	long actDefId = actDefStruct.activityDefinitionId;
  	String actLabel = actDefStruct.label; 
  	long actTypeId = actDefStruct.activityTypeId;
  	long flags = actDefStruct.flags;
  	
  	if (ActivityFlags.hasFutureWorkItemsSetting(flags)){
  		//future workitem is only allowed for Activity Type 
  		if(actTypeId != 2) {
  			Translatable invalidFWISetting = new ModelException(31601);
  			invalidFWISetting.setParam(0, actLabel);
		    ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId, 1, invalidFWISetting);
		    validationMessages.add(validationResult);
  		} else {
  			// future workitem is not allowed with an agent role ("@...")
  			if (validString(actDefStruct.role) && actDefStruct.role.startsWith("@")){
  				Translatable invalidFWISetting = new ModelException(31604);
  				invalidFWISetting.setParam(0, actLabel);
			    ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId, 1, invalidFWISetting);
			    validationMessages.add(validationResult);
  			}
  			
  			// not allowed to use FWI with a group workitem
  			if (isGroupWorkitem(actDefStruct)){
  				Translatable invalidFWISetting = new ModelException(31602);
  				invalidFWISetting.setParam(0, actLabel);
			    ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId, 1, invalidFWISetting);
			    validationMessages.add(validationResult);
  			}
  			
  			// not allowed to use FWI within an iterator
  			if (actDefStruct.iteratorCountUda != null && actDefStruct.iteratorCountUda.trim().length() > 0 ){
  				Translatable invalidFWISetting = new ModelException(31603);
  				invalidFWISetting.setParam(0, actLabel);
			    ValidationResult validationResult = new ValidationResultImpl("Node : ID : " + actDefId, 1, invalidFWISetting);
			    validationMessages.add(validationResult);
  			}
  		}
  	}
  }
  
  // Only the first java action of each set is checked for a class path
  private void validateActivityJavaActions(ActivityDefinitionStruct actDefStruct, List validationMessages){
  	// Each of the eight action sets is handled the same way. A non-blank XML string is parsed, and
  	// if its first action has a class path, a message from getValidationResult is added, naming
  	// the set kind. The body set is named "Prologue".
  	JavaAction[] ja = null;
  	long actDefId = actDefStruct.activityDefinitionId;
  	String actLabel = actDefStruct.label;
  	String jaType = null;
  	ValidationResult validationResult = null;
  	
  	if (actDefStruct.epilogueJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.epilogueJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "Epilogue";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  	
  	if (actDefStruct.bodyJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.bodyJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "Prologue";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  	
  	if (actDefStruct.roleJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.roleJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "Role";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  	
  	if (actDefStruct.onAbortJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.onAbortJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "On Abort";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  	
  	if (actDefStruct.onSuspendJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.onSuspendJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "On Suspend";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  	
  	if (actDefStruct.onResumeJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.onResumeJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "On Resume";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  	
  	if (actDefStruct.errorJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.errorJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "On Error";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  	
  	if (actDefStruct.workAssignmentJavaActionSet.trim().length() != 0){
  		String xmlString = actDefStruct.workAssignmentJavaActionSet;
  		ja = JavaAction.getJavaActionsFromXML(xmlString);
  		jaType = "Work Assigment";
  		if (ja.length > 0 && ja[0].getClassPath().trim().length() != 0){
  			validationResult = getValidationResult(jaType, actLabel, actDefId);
        validationMessages.add(validationResult);
  		}
  	}
  }
		  
  /**
   * True only when the expand-groups flag is off, role is non-blank, and both roleScript and
   * roleJavaActionSet are blank. For example, flag off with role "Sales" and no script gives true;
   * adding a role script makes it false.
   */
  protected boolean isGroupWorkitem(ActivityDefinitionStruct actDef)
	{
		boolean isGroupWI = false;
		if(!ActivityFlags.hasExpandGroupsSetting( actDef.flags)){
	    isGroupWI = true;
	    // without a role, it is not a group workitem
	    if(!validString(actDef.role)){
	    	isGroupWI = false;
	    }
	    // if it has worker expression, then MUST NOT be a group workitem    
	    if( validString( actDef.roleScript) || validString( actDef.roleJavaActionSet) ){
	    	isGroupWI = false;
	    }
		}
    return isGroupWI;
	}
  
  /**
   * Puts the set kind and the label into parameters 0 and 1; unlike the other checks in this
   * class, it passes 2 rather than 1 to ValidationResultImpl.
   */
  private static ValidationResult getValidationResult(String jaType, String actLabel, long actDefId){
  	Translatable classPathFound = new ModelException(32248);
    classPathFound.setParam(0, jaType);
    classPathFound.setParam(1, actLabel);
    ValidationResult validationResult  =  new ValidationResultImpl("Node : ID : " + actDefId, 2, classPathFound);
    return validationResult;
  }
  
  /**
   *    
   * @param pds the Process definition used as context for validation
   * @param ads the Activity definition which will be validated
   * @param validationMessages list the found problems are added to
   * require: pds not null and ads not null
   */
  private static void validateIteratorNode(ProcessDefinitionStruct pds, 
      																		ActivityDefinitionStruct ads, 
      																		List validationMessages){
    // Everything here applies only to nodes with a non-blank iterator count UDA, and the UDA
    // lookup needs pds.dataset.elements to be non-null.
    if (ads.iteratorCountUda != null && ads.iteratorCountUda.trim().length() > 0 ) {
    	verifyUDAExistanceAndType(ads, pds.dataset.elements, validationMessages);

    	// Counts every arrow that leaves this node, whatever its label.
    	int outGoingArrows = 0;
    	ArrowDefinitionStruct[] arrows = pds.arrowDefinitions;
    	for (int j = 0; j < arrows.length; j++){
    		if (arrows[j].srcActivityDefinitionId == ads.activityDefinitionId){
    			outGoingArrows++;
    		}
    	}

    	// Only type 2 iterator nodes are limited to one outgoing arrow; for example, two outgoing
    	// arrows give a 31406 carrying the label and the count 2.
    	if (outGoingArrows > 1 && ads.activityTypeId == 2){
        Translatable problem = new ModelException(31406);
        problem.setParam(1, ads.label);
        problem.setParam(2, outGoingArrows);
        ValidationResult validationResult  =  new ValidationResultImpl("Node : ID : " + ads.activityDefinitionId
        		                                                           , 1, problem);
        validationMessages.add(validationResult);
    	}

    	// Any trigger definition on an iterator node is reported; a null array and an empty array
    	// both pass.
    	if (ads.triggerDefinitions != null && ads.triggerDefinitions.length != 0){
        Translatable problem = new ModelException(31408);
        problem.setParam(1, ads.label);
        ValidationResult validationResult  =  new ValidationResultImpl("Node : ID : " + ads.activityDefinitionId
        		                                                           , 1, problem);
        validationMessages.add(validationResult);
    	}
    }
  }

	private static void verifyUDAExistanceAndType(ActivityDefinitionStruct ads,
																								DataSetDefinitionElementStruct[] udas,
																								List validationMessages){
		boolean udaExists = false;
		int i;
		// Exact, case-sensitive name match with no trimming; the first match wins, and break
		// leaves i on it for the type check below.
		for( i=0; i< udas.length;i++ ){
			if( ads.iteratorCountUda.equals( udas[i].name ) ){
				udaExists = true;
				break;
			}
		}
		if( udaExists ){// check type { int }
			// Type code 2 is the only one accepted; any other type is reported with its property
			// key, the UDA name and the node label.
			if(udas[i].type != 2 ){ // the UDA used as counting iterations must be of type int
		    Translatable problem = new ModelException(31402);
		    problem.setParam(1, DataTypeEnum.from_int(udas[i].type).getPropertyKey());
		    problem.setParam(2, udas[i].name);
		    problem.setParam(3, ads.label);
				ValidationResult validationResult = new ValidationResultImpl("Node : ID : "+ ads.activityDefinitionId
						                                                         , 1, problem);
				validationMessages.add(validationResult);
			}
		}
		else{// the UDA used as counting iterations does not exist
		    // No element has that name, so the name exactly as stored on the node is reported.
		    Translatable problem = new ModelException( 31411 );
		    problem.setParam(1, ads.iteratorCountUda);
		    problem.setParam(2, ads.label);
				ValidationResult validationResult = new ValidationResultImpl("Node : ID : "+ ads.activityDefinitionId
						                                                         , 1, problem);
				validationMessages.add(validationResult);
		}
	}

    
  /**
   * True for a non-null string with at least one character that is not whitespace.
   */
  private boolean validString(String bStr){
  	if ( ( bStr != null ) && ( bStr.trim().length() > 0 ) )
  		return true;
  	else
  		return false;
  	
  }
}
