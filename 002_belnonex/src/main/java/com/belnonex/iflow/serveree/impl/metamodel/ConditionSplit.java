/*
 * Chooses exactly one outgoing arrow for a process instance and forwards control along it.
 * handleEvent checks the event against the activity state and its expectations. It then runs the
 * body script and body java action, in an order set by isComplexCondition. evaluateBranches reads
 * the process data set and the branch list from the activity's private data and returns an arrow
 * label; handleComparisonValue serves the compareTo-based value types. The label is matched to an
 * arrow definition, the epilog runs, and the activity is put in state 5. A state-change
 * notification is queued, and an __Activate event goes straight to an Arrow handler that shares
 * the same EventSet.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

/**
 *ConditionSplit Activity is responsible for the rules based routing of a process instance.In case of complex conditional splits the relation
 *between the arrows acts as a controlling mechanism.The control can be passed to only one of the defined arrows depending on the assessment of
 *the exit conditions.
*
 */
public class ConditionSplit extends ActivityType {
  /**
   * Debug logger: handleEvent logs its start and completion at level 2, and wrapped failures are
   * logged through prnEx before they are thrown.
   */
  private DebugLog dLog = new DebugLog("ConditionSplit");
  /**
   * Constructs a ConditionSplit Activity Type with the given name,type,description and with the various script types as passed in the parameters.
   * @param name
   * @param type
   * @param description
   * @param hasWorkItem
   * @param hasBodyScript
   * @param hasEpilogScript
   */
  public ConditionSplit(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) {
    // Passes every setting to ActivityType unchanged; this class keeps no state besides the
    // logger.
    super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
  }

  /**
   * Processes the various events which needs to be handled in an instance of an Activity.
   * @param event
   * @param dbConnection
   * @return
   * @throws ServerOperationFailed
   */
  public EventSet handleEvent(TWFEvent event, DbService dbConnection) throws ServerOperationFailed {
    dLog.prn(2, "handleEvent(): Started");
    // Collects the notifications queued here and whatever the Arrow handler adds below; it is
    // returned empty on the delayed-event path.
    EventSet enactmentResult = new EventSet();
    ProcessInstanceER procInst = null;
    ProcessDefinitionER processDefinitionER = null;
    ProcessDefinitionStruct procDefStruct = null;
    ActivityInstanceStruct actInst = null;
    ArrowInstanceStruct[] expts = null;
    int i = -1;
    // Failures raised inside this try, including the specific codes thrown below, reach the catch
    // at the end and are rethrown wrapped in code 10456, so callers see those codes only as
    // causes.
    try {
      procInst = event.getProcInst();
      // The activity instance is found by the event's consumer id; the null check comes after the
      // definition lookup, so a missing instance still costs that lookup.
      actInst = procInst.getActivityInstance(event.getConsumerId());
      processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());
      procDefStruct = processDefinitionER.getAllDetails();

      if (actInst == null) {
        throw new ServerOperationFailed(10215);
      }
	  // When isDelayedEventForChildAct reports true, the event is marked handled with value 2 and
	  // the flag is persisted on its History row. The empty result is then returned without
	  // running scripts or changing state.
	  if (isDelayedEventForChildAct(procInst, actInst, event)){
		 event.setIsHandled(2);
	 	 dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
		 dLog.prn(2, "handleEvent(): Completed");
		 return enactmentResult;
	  }


      expts = procInst.getExpectations(actInst.getActivityInstanceId());
      // After this loop, i is the index of the first expectation whose label equals the event
      // type, or expts.length when none matches; for example, three expectations and no match
      // leave i at 3.
      for (i = 0; i < expts.length && !event.getEventType().equals(expts[i].label); i++) {
        ;
      }

      // Only states 0 and 5 are processed and any other state raises 10080. State 5 is also the
      // state written below, so an instance already in state 5 can be run again.
      switch (actInst.getState()) {
        case 0:
        case 5:

          // An event that matches no expectation is rejected unless it is __EditActivate. The
          // 23066 failure carries the event type, the activity instance and the event as params 0
          // to 2 and is wrapped in 10456, which the outer catch wraps once more.
          if (i >= expts.length && !event.getEventType().equals("__EditActivate")) {
            ServerOperationFailed innerSof = new ServerOperationFailed(23066);
        	innerSof.setParam(0,event.getEventType());
        	innerSof.setParam(1,actInst.toString());
        	innerSof.setParam(2,event.toString());
            ServerOperationFailed sof = new ServerOperationFailed(10456,innerSof);
            dLog.prnEx(sof, "handleEvent(): ");
            throw sof;
          }

          // In the case we have an __EditActivate event
          // then we should expect an activity or a workflow in a compound activity or a process activity;
          // if that's the case then activate it.
          if (event.getEventType().equals("__EditActivate")) {
            // Compound activation happens only for an instance with a positive parent activity
            // instance id; otherwise __EditActivate goes on like a matched event.
            if (actInst.getParentActInstanceId() > 0) {
              activateCompoundActivity(event, dbConnection, enactmentResult, actInst);
            }
          }

          String branch = null;
          ConditionSplitDPD privateData = null;
          // Both ids stay -1 until the arrow lookup succeeds; a failed lookup throws before either
          // is used.
          long arwInstId = -1;
          long arwDefId = -1;

          // 1.Audit for activation
          AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
          // Activation analytics are recorded before any script runs, with -1L and an empty string
          // as the third and fourth arguments.
          analyticEventLstnr.createNodeActivatedEvent(dbConnection,event,actInst,-1L,"",procInst);
          // 2. Execute the body script
          ActivityDefinitionStruct actDef = null;

          // The activity definition supplies the scripts, the java action sets and the private
          // data parsed further down.
          actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());

          // Create enactment context and evaluate body scripts (both java script and normal script)
          ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId(), procDefStruct.applicationContainerId);

          // If it is a complex condition, then execute the java action before evaluating the script
          // In case of complex condition, we do not want to evaluate condition in the script. the script is used to
          // compute the value of "__condition" variable.
          // In case of simple conditions, continue to evaluate the script before executing the java action.

          if (this.isComplexCondition(procInst, actDef)) {
            // In complex mode the body java action runs before the body script, the reverse of the
            // simple branch. Its error set here comes from getErrorActionSet() rather than
            // errorJavaActionSet.
            if (ActivityFlags.hasBodyJAction(actInst.getFlags())) {
              JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, procInst.getProcessDefinition()
                  .getErrorActionSet(), sec);
            }

            if (ActivityFlags.hasBodyScript(actInst.getFlags())) {
              // Body scripts are evaluated with script type 1; the epilog script below uses type
              // 2.
              sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(1).toString());
            }
          }
          else {
            // In simple mode the body script runs before the body java action; each runs only when
            // the instance flags enable it.
            if (ActivityFlags.hasBodyScript(actInst.getFlags())) {
              sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(1).toString());
            }
            
            if (ActivityFlags.hasBodyJAction(actInst.getFlags())) {
              JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, procInst.getProcessDefinition()
                  .getAllDetails().errorJavaActionSet, sec);
            }
          }

          try {
            // get the attribute value, and check against the branch conditions.
            // in the private data.
            privateData = ConditionSplitDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
            // A null branch means no branch matched and no default branch was present.
            branch = this.evaluateBranches(privateData, procInst);

            if (branch == null) {
              ServerOperationFailed sof = new ServerOperationFailed(10214);
              dLog.prnEx(sof, "handleEvent(): ");
              throw sof;
            }
            else {
              // find the arrow definition matching the "branch" condition.
              // then look for the arrow instance.

              boolean foundArrow = false;

              // The first arrow definition whose label equals the branch and whose source is this
              // activity definition wins; if several qualify, the earliest in arrowDefinitions is
              // used.
              for (int x = 0; x < procDefStruct.arrowDefinitions.length; x++) {
                if (procDefStruct.arrowDefinitions[x].label.equals(branch)
                    && procDefStruct.arrowDefinitions[x].srcActivityDefinitionId == actDef.activityDefinitionId) {
                  arwDefId = procDefStruct.arrowDefinitions[x].arrowDefinitionId;
                  foundArrow = true;
                  break;
                }
              }
              if (!foundArrow) {
                throw new ServerOperationFailed(10214);
              }
            }
          }
          catch (Exception e) {
            // Failures from parsing, branch evaluation or the arrow lookup in this block are
            // rethrown here as 18063.
            dLog.prnEx(e, "handleEvent(): ");
            throw new ServerOperationFailed(18063, e);
          }

          // Execute the epilog script and the epilog java action if there are any.

          if (ActivityFlags.hasEpilogScript(actInst.getFlags())) {
            // The epilog runs after arwDefId is fixed, so it cannot change which arrow definition
            // is taken.
            sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(2).toString());
          }

	    if (ActivityFlags.hasEpilogJAction(actInst.getFlags())) {
          JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet,
          procInst.getProcessDefinition().getAllDetails().errorJavaActionSet,sec);
 	    }
          // 4. Audit close
          event.setIsHandled(1);
          // adjust activity instance in memory
          procInst.setActivityState(event.getConsumerId(), 5);

          // The notification reports state 5, matching the in-memory state set just above; it is
          // queued in enactmentResult, not sent here.
          AINotificationData aind = new AINotificationData();
          aind.eventType = NotificationTypeEnum.StateChange.value();
          aind.eventClass = NotificationClassEnum.ActivityInstance.value();
          aind.activityInstanceId = actInst.getActivityInstanceId();
          aind.processInstanceId = actInst.getProcessInstanceId();
          aind.activityInstanceState = 5L;
          aind.applicationContainerId = procInst.getApplicationContainerId();
          aind.tenantId = procInst.getTenantId();
          enactmentResult.addNotificationEvent(aind);

          // create audit. Generate __NodeClosed
          TWFEvent nodeClosedEvent = createNodeClosedAuditEvent(dbConnection,procInst,actInst,"__NodeClosed");
          //Create NodeClosed Analytic event and add it to the buffer
          analyticEventLstnr.createNodeClosedEvent(dbConnection,nodeClosedEvent,actInst,procInst);
          //generate __Activate
          arwInstId = procInst.getArrowInstanceId(arwDefId);
          // The synthesised __Activate event goes from this activity, as producer, to the chosen
          // arrow instance, as consumer. It is stamped with the current time, responsible
          // __process and unhandled, and it takes its process instance, transaction flag and
          // container from the incoming event and activity.
          TWFEvent evt = new TWFEvent();
          evt.setEventType("__Activate");
          evt.setEventCode(0);
          evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
          evt.setTimeStamp((new java.util.Date()).getTime());
          evt.setResponsible("__process");
          evt.setIsHandled(0);
          evt.setProducerType(WFElement.METATYPE_ACTIVITY);
          evt.setProducerId(event.getConsumerId());
          evt.setConsumerType(WFElement.METATYPE_ARROW);
          evt.setConsumerId(arwInstId);
          evt.setProcessInstanceId(event.getProcessInstanceId());
          evt.setProcInst(event.getProcInst());
          evt.setInTxn(actInst.isInTxn());
          evt.setApplicationContainerId(event.getApplicationContainerId());

          //call to Arrow's handleEvent method.
          ArrowType arrwType = new Arrow("Arrow", 0, "Arrow", false, true, true);
          // The arrow handles the event at once and adds its results to the same enactmentResult
          // that this method returns.
          arrwType.handleEvent(evt, dbConnection, enactmentResult);

          break;
        default:
          // Any state other than 0 or 5 ends here, and the outer catch wraps the failure in 10456.
          throw new ServerOperationFailed(10080);
      }
    }
    catch (Exception e) {
      // The outer wrap also catches the 18063 and 23066 failures thrown above, so every failure
      // leaves this method as 10456.
      ServerOperationFailed sof = new ServerOperationFailed(10456,e);
      dLog.prnEx(sof, "handleEvent(): ");
      throw sof;
    }
    dLog.prn(2, "handleEvent(): Completed");
    return enactmentResult;
  }

  /**
   * Returns the meta type of ConditionSplit.
   * @return
   */
  public int getMetaType() {
    // The meta type is the activity meta type; the activity type itself is reported by
    // getActivityType.
    return WFElement.METATYPE_ACTIVITY.value();
  }

  /**
   * Gives the type of ConditionSplit Activity
   * @return
   */
  public int getType() {
    // Derived from getActivityType, so the two always agree.
    return getActivityType().value();
  }

  /**
   * Returns the ConditionSplit Activity Type
   * @return
   */
  public ActivityTypeValues getActivityType() {
    // Fixed activity type value 2 for this class.
    return ActivityTypeValues.getFromInt(2);
  }

  private String handleComparisonValue(ConditionSplitBranchInfo branchInfo, int compareToVal) {

    // Maps operand codes 0 to 5 onto ==, !=, <, <=, >, >= applied to the sign of a compareTo
    // result. For example, compareToVal -4 returns the arrow label with code 3 and null with code
    // 4; unknown codes return null.
    switch (branchInfo.comparisionOperandValue) {
      case 0:
        if (compareToVal == 0) {
          return branchInfo.arrowLabel;
        }
        else {
          break;
        }
      case 1:
        if (compareToVal != 0) {
          return branchInfo.arrowLabel;
        }
        else {
          break;
        }
      case 2:
        if (compareToVal < 0) {
          return branchInfo.arrowLabel;
        }
        else {
          break;
        }
      case 3:
        if (compareToVal <= 0) {
          return branchInfo.arrowLabel;
        }
        else {
          break;
        }
      case 4:
        if (compareToVal > 0) {
          return branchInfo.arrowLabel;
        }
        else {
          break;
        }
      case 5:
        if (compareToVal >= 0) {
          return branchInfo.arrowLabel;
        }
        else {
          break;
        }
      default:
    }
    return null;
  }

  /**
   * Evaluates the various branches while execution is carried on them and returns them to the calling function
   * @param privateData
   * @param procInst
   * @return
   * @throws ServerOperationFailed
   */
  private String evaluateBranches(ConditionSplitDPD privateData, ProcessInstanceER procInst) throws
      ServerOperationFailed {

    NameValueSet nvs = null;
    NameValueStruct nve = null;
    String complexCondResult = null;
    try {
      // The data set is decoded fresh from the process instance; a decode or lookup failure is
      // reported as 10070.
      nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
      nve = nvs.get(privateData.getConditionAttribute());
      // __condition is read whatever the condition attribute is named.
      if (nvs.get("__condition") != null)
        complexCondResult = nvs.get("__condition").ve.value;
    }
    catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10070, e);
      dLog.prnEx(sof, "evaluateBranches(): ");
      throw sof;
    }

    // When the condition attribute is absent but __condition holds a non-empty value, that value
    // is returned as the arrow label without checking it against the branches. For example, a
    // missing attribute and __condition "Approve" return "Approve".
    if (nve == null && complexCondResult != null && complexCondResult.length() > 0) {
      // if the __condition var is defined in the data set, then this means that the complex condition evaluation exists
      // in the script. we just need to return this value.
      // ensure that the var __condition has the value of the arrow label for the
      // expected branch.
      return complexCondResult;
    }

    // Branches are tried in stored order and the first match returns at once, so later branches
    // and defaults are never looked at.
    Vector branches = privateData.getAllBranchInfos();
    ConditionSplitBranchInfo branchInfo = null;
    String defaultBranchLabel = null;

    for (int i = 0; i < branches.size(); i++) {
      branchInfo = (ConditionSplitBranchInfo) branches.elementAt(i);

      // Without an attribute entry the loop only collects the default branch label.
      if (nve != null) {

        int compareToVal = 0;
        boolean branchBool;
        boolean attribBool;
        int branchInt;
        int attribInt;
        Date branchDate, attribDate;
        BigDecimal attribBigD;
        BigDecimal branchBigD;
        long longValue;
        float branchFloat;
        float attribFloat;
        long branchLong;
        long attribLong;
        String value;
        String xPath;
        String compareResult;
        // Each case parses by the entry's type code: 0 Boolean, 1 String, 2 int, 3 float, 4 long,
        // 8 BigDecimal, 9 millisecond Date, 11 String with optional XPath; other codes never
        // match.
        switch (nve.ve.type) {
          case 0:
            if (branchInfo.comparisionValue instanceof Boolean) {
              branchBool = ( (Boolean) branchInfo.comparisionValue).booleanValue();
            }
            else {
              // A String branch value counts as true only for "true" in any case, and
              // Boolean(String) reads the attribute the same way. Only operands 0 and 1 apply to
              // booleans; the others never match.
              branchBool = ( (String) branchInfo.comparisionValue).equalsIgnoreCase( true + "");
            }
            attribBool = new Boolean(nve.ve.value).booleanValue();
            switch (branchInfo.comparisionOperandValue) {
              case 0:
                if (attribBool == branchBool) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 1:
                if (attribBool != branchBool) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              default:
                // do nothing.
            }
            break;
          case 1:
            if (branchInfo.comparisionValue instanceof String) {
              // Lexicographic compareTo: attribute "apple" against branch "banana" is negative, so
              // operand 2 matches. A comparison value that is not a String skips the branch.
              compareToVal = nve.ve.value.compareTo( (String) branchInfo.comparisionValue);
              compareResult = handleComparisonValue(branchInfo, compareToVal);
              if (compareResult != null) {
                return compareResult;
              }
            }
            break;
          case 2:
            if (branchInfo.comparisionValue instanceof Integer) {
              branchInt = ( (Integer) branchInfo.comparisionValue).intValue();
            }
            else {
              // A value that is not an Integer is cast to String and parsed; a bad number or
              // another type throws out of this method, and handleEvent reports it as 18063.
              branchInt = Integer.parseInt( (String) branchInfo.comparisionValue);
            }

            // The attribute value is parsed again for each branch; the float, long and date cases
            // below do the same.
            attribInt = Integer.parseInt(nve.ve.value);
            /* processing for int type */
            switch (branchInfo.comparisionOperandValue) {
              case 0:
                if (attribInt == branchInt) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 1:
                if (attribInt != branchInt) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 2:
                if (attribInt < branchInt) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 3:
                if (attribInt <= branchInt) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 4:
                if (attribInt > branchInt) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 5:
                if (attribInt >= branchInt) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              default:

            }
            break;
          case 3:
            if (branchInfo.comparisionValue instanceof Float) {
              branchFloat = ( (Float) branchInfo.comparisionValue).floatValue();
            }
            else {
              branchFloat = (new Float( (String) branchInfo.comparisionValue)).floatValue();
            }

            attribFloat = (new Float(nve.ve.value)).floatValue();
            /* processing for float type */
            switch (branchInfo.comparisionOperandValue) {
              case 0:
                // Float equality is exact on the parsed values: "1.10" and "1.1" parse to the same
                // float and match operand 0.
                if (attribFloat == branchFloat) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 1:
                if (attribFloat != branchFloat) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 2:
                if (attribFloat < branchFloat) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 3:
                if (attribFloat <= branchFloat) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 4:
                if (attribFloat > branchFloat) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 5:
                if (attribFloat >= branchFloat) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              default:

            }
            break;
          case 4:
            if (branchInfo.comparisionValue instanceof Long) {
              branchLong = ( (Long) branchInfo.comparisionValue).longValue();
            }
            else {
              branchLong = Long.parseLong( (String) branchInfo.comparisionValue);
            }

            // Long values follow the same rules as the int case, with Long.parseLong on both
            // sides.
            attribLong = Long.parseLong(nve.ve.value);
            /* processing for long type */
            switch (branchInfo.comparisionOperandValue) {
              case 0:
                if (attribLong == branchLong) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 1:
                if (attribLong != branchLong) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 2:
                if (attribLong < branchLong) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 3:
                if (attribLong <= branchLong) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 4:
                if (attribLong > branchLong) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              case 5:
                if (attribLong >= branchLong) {
                  return branchInfo.arrowLabel;
                }
                else {
                  break;
                }
              default:
            }
            break;
          case 8: {
              if (branchInfo.comparisionValue instanceof BigDecimal) {
                branchBigD = (BigDecimal) branchInfo.comparisionValue;
              }
              else {
                branchBigD = new BigDecimal( (String) branchInfo.comparisionValue);
              }
              attribBigD = new BigDecimal(nve.ve.value);

              // BigDecimal.compareTo ignores scale, so "2.0" against "2.00" gives 0 and matches
              // operand 0.
              compareToVal = attribBigD.compareTo(branchBigD);

              compareResult = handleComparisonValue(branchInfo, compareToVal);
              if (compareResult != null) {
                return compareResult;
              }
              break;
            }
          case 9: {

              if (branchInfo.comparisionValue instanceof Date) {
                branchDate = (Date) branchInfo.comparisionValue;
              }
              else {
                // Dates are held as millisecond counts in String form, and both sides are turned
                // into Date before comparing.
                longValue = Long.parseLong( (String) branchInfo.comparisionValue);
                branchDate = new Date(longValue);
              }

              longValue = Long.parseLong(nve.ve.value);
              attribDate = new Date(longValue);

              compareToVal = attribDate.compareTo(branchDate);

              compareResult = handleComparisonValue(branchInfo, compareToVal);

              if (compareResult != null) {
                return compareResult;
              }
              break;
            }
          case 11:
            if (branchInfo.comparisionValue instanceof String) {

              value = nve.ve.value;

              // When the private data sets an XPath, the attribute value is read as XML and only
              // the selected element is compared; extraction failure is reported as 30306. Without
              // an XPath the whole value is compared.
              xPath = privateData.getConditionAttributeXPath();

              if (xPath != null) {
                try {
                  value = XMLConversions.getElementValue( value,xPath );
                }
                catch (Exception e) {
                  ServerOperationFailed sof = new ServerOperationFailed(30306,
                      e);
                  dLog.prnEx(sof, "evaluateBranches(): ");
                  throw sof;
                }
              }

              compareToVal = value.compareTo( (String) branchInfo.comparisionValue);
              compareResult = handleComparisonValue(branchInfo, compareToVal);

              if (compareResult != null) {
                return compareResult;
              }
            }
            break;
          default:
        }
      } // End of if(nve !=null)
      // Every branch is checked for the default flag, including branches whose type case did not
      // match. With several defaults the last one seen wins; for example, defaults "A" then "B"
      // with no match return "B".
      if (branchInfo.isDefault) {
        defaultBranchLabel = branchInfo.arrowLabel;
      }
    }
  // Null is returned only when nothing matched and no branch was marked default.
  if (defaultBranchLabel != null) {
      return defaultBranchLabel;
    }
    else {
      return null;
    }
  }

  /**
   * True only when the entry found under the condition attribute exists and is named
   * "__condition"; a missing entry gives false and any parse failure is rethrown as 10456. It runs
   * before the body script, so it sees the data set as it stood before the scripts ran.
   */
  private boolean isComplexCondition(ProcessInstanceER procInst, ActivityDefinitionStruct actDef) throws ServerOperationFailed {

    boolean retVal = false;
    try {
      ConditionSplitDPD privateData = ConditionSplitDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
      NameValueSet nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
      NameValueStruct condAttrStruct = nvs.get(privateData.getConditionAttribute());
      if (condAttrStruct == null)
        retVal = false;
      else
        retVal = condAttrStruct.name.equals("__condition");
    }
    catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10456,e);
      dLog.prnEx(sof, "isComplexCondition: ");
      throw sof;
    }
    return retVal;
  }

}
