package com.belnonex.iflow.utilities;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Turns a process definition into XPDL elements. isXPDL2 and isXPDL21 pick the syntax, and every
 * element is built in outputDoc.
 */
public class XPDLConverter
{
	/**
	 * When true, the header gets a DurationUnit, swimlanes are built, and participants go into the
	 * element passed in rather than one nested in the process.
	 */
	private boolean isXPDL2  = true; //use XPDL 2.0 syntax
	/**
	 * Only checked inside the transition loop, where it adds intermediate events. It has effect
	 * only while isXPDL2 is also true, because swimlanes need it.
	 */
	private boolean isXPDL21  = false;
	/**
	 * getJASElement, the trigger set and duplicateElement all create nodes here. It must be the
	 * document that owns the tree being built, or appendChild would receive nodes from another
	 * document.
	 */
	private Document outputDoc = null;
		
	/**
	 * Builds the WorkflowProcess element of a process definition, with its header,
	 * participants, data fields, activities, transitions and extended attributes.
	 */
	private Element makeProcessElement(Element wfProcsessesEle, Element pkgEle, Element participantsEle, Element poolsEle, int poolId, ProcessDefinitionStruct pds, String[][] dmsPathMappings) throws Exception {
		
		//Initialize local values specific to ProcessDefinitionStruct.
		conditionsInit(pds);

		Element wfProcsessEle = makeChild(wfProcsessesEle, "WorkflowProcess");

		wfProcsessEle.setAttribute("Id", Long.toString(pds.processDefinitionId));
		wfProcsessEle.setAttribute("Name", pds.label);
		wfProcsessEle.setAttribute("AccessLevel", "PUBLIC");

		Element procHeaderEle = makeChild(wfProcsessEle, "ProcessHeader");
		if (isXPDL2) {
			procHeaderEle.setAttribute("DurationUnit", "s");
		}
		makeChildText(procHeaderEle, "Description", pds.description);
		makeChildText(procHeaderEle, "Priority", String.valueOf(pds.priority));

		{
			Element reDefHeaderEle = makeChild(wfProcsessEle, "RedefinableHeader");
			String pStatus = "UNDER_TEST";
			// Only states 1 and 3 publish as RELEASED. Every other value, including 0, gives
			// UNDER_TEST.
			if (pds.state == 1 || pds.state == 3) {
				pStatus = "RELEASED";
			}
			reDefHeaderEle.setAttribute("PublicationStatus", pStatus);
			makeChildText(reDefHeaderEle, "Author", pds.owner);
			// For example, major 2 and minor 5 give "2.5".
			makeChildText(reDefHeaderEle, "Version", pds.majorVersion + "." + pds.minorVersion);
			Element responsiblesEle = makeChild(reDefHeaderEle, "Responsibles");
			makeChildText(responsiblesEle, "Responsible", pds.owner);
		}

		{	
			// Wf Process Data fields
			makeDataFieldsElement(wfProcsessEle, pds, dmsPathMappings);
		}
		
		// In XPDL 1, the Participants element is nested in the process
		if (!isXPDL2) 
			participantsEle = makeChild(wfProcsessEle, "Participants");
		
		// owner must not be null. A blank owner adds no owner participant.
		if (pds.owner.trim().length() != 0) {
			// process owner as participant
			Element ownerParticipant = makeChild(participantsEle, "Participant");
			// Id has XML characters stripped but Name keeps the raw text, so two names that differ
			// only in stripped characters end up with the same Id.
			ownerParticipant.setAttribute("Id", StringSanitizer.removeXMLCharacters(pds.owner));
			ownerParticipant.setAttribute("Name", pds.owner);

			Element ownerParticipantType = makeChild(ownerParticipant, "ParticipantType");
			ownerParticipantType.setAttribute("Type", "RESOURCE");
		}
		// roles as participants
		String[] roles = getUniqueRolesOf(pds.activityDefinitions);
		for (int i=0;i<roles.length;i++) {
			Element participantEle = makeChild(participantsEle, "Participant");
			// participant - can be role or group
			participantEle.setAttribute("Id", StringSanitizer.removeXMLCharacters(roles[i])); 
			participantEle.setAttribute("Name", roles[i]);

			Element participantType  = makeChild(participantEle, "ParticipantType");
			// A role starting with "@" is written as a SYSTEM participant. Any other role is
			// written as ROLE.
			if (roles[i].startsWith("@")) {
				participantType.setAttribute("Type", "SYSTEM");
			} else {
				participantType.setAttribute("Type", "ROLE");
			}
		}
		
		// WP ExtendedAttr for Process Attributes for which there is no counterpart
		Element wfprocExtAttrsEle = wfProcsessEle.getOwnerDocument().createElement("ExtendedAttributes");
		
		Element fAttrs = copyOutForeignAttributes(wfprocExtAttrsEle, pds.extendedAttributes);
		
		// Only makeSwimLanes fills this map. In XPDL 1 it stays empty when the activity builders
		// receive it.
		Map laneIdRectMap = new HashMap();
		
		if (isXPDL2)
			makeSwimLanes(pds, wfProcsessEle, poolsEle, poolId, fAttrs, laneIdRectMap);

		// Activities, activity sets and transitions are written in the order left by this sort.
		// Swimlanes were built before it.
		pds.sortActivitiesAndArrows();

		// ActivitySets is always added ahead of Activities, even when no group exists.
		Element actSetsEle = makeChild(wfProcsessEle, "ActivitySets");
		Element activitiesEle = makeChild(wfProcsessEle, "Activities");
		
		ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;
		ArrowDefinitionStruct[] arrowDefArray = pds.arrowDefinitions;
		if (actDefArray != null && actDefArray.length > 0) {
			for (int i=0;i<actDefArray.length;i++) {				
				// activity type 13 is a group, written as an activity set
				if (actDefArray[i].activityTypeId == 13L) {
					// A top-level group is written twice: as an activity set and, below, as an
					// activity.
					makeActivitySet(actSetsEle, pds, actDefArray[i], dmsPathMappings, laneIdRectMap);
				}				
				// Only top-level activities go into Activities. Nested ones come only through
				// their activity set.
				if (actDefArray[i].parentActDefId == -1) {
					makeActivity(activitiesEle, pds, actDefArray[i], dmsPathMappings, laneIdRectMap);
				}
			}
		}
		// The inner loop reads actDefArray, so arrows assume the activity array is not null.
		if (arrowDefArray != null && arrowDefArray.length > 0) {
			Element transEle = makeChild(wfProcsessEle, "Transitions");
			// Each arrow is matched to its source activity by id. Arrows whose source is nested
			// are skipped here. Arrows with no matching source produce nothing.
			for (int k=0;k<arrowDefArray.length; k++) {
				for (int i=0;i<actDefArray.length;i++) {
					if (arrowDefArray[k].srcActivityDefinitionId == actDefArray[i].activityDefinitionId) {
						if (actDefArray[i].parentActDefId == -1) {
							makeTransition(transEle, arrowDefArray[k]);

							if (isXPDL21) {
							// A result of -1 means the arrow needs no intermediate event.
							int intermediateType = BPMNEventChecker.getIntermediateEventType(pds, actDefArray[i], arrowDefArray[k].label);
							if (intermediateType != -1) {
								makeIntermediateEvents(activitiesEle, actDefArray[i], arrowDefArray[k], intermediateType, laneIdRectMap);
							}
							}
						}
						// Stops at the first activity with a matching id, whether or not a
						// transition was written.
						break;
					}
				}
			}
		}
		
		{				
			// Appended here so it follows Transitions. The rest of this block adds to it in place.
			wfProcsessEle.appendChild(wfprocExtAttrsEle);
			
			Element wfprocExtAttrEle = null;

			boolean isSame = ProcessFlags.isSameSubPlanVersion(pds.flags);
			makeExtendedAttribute(wfprocExtAttrsEle, "SameSubPlanVersion", Boolean.toString(isSame));
			// The same id also appears as the process Id attribute.
			makeExtendedAttribute(wfprocExtAttrsEle, "ProcessDefinitionId", Long.toString(pds.processDefinitionId));
			makeExtendedAttribute(wfprocExtAttrsEle, "ProcessTypeId", Long.toString(pds.processTypeId));
			makeExtendedAttribute(wfprocExtAttrsEle, "ParentVersion", pds.parentVersion);
			makeExtendedAttribute(wfprocExtAttrsEle, "VersionComment", pds.versionComment);
			makeExtendedAttribute(wfprocExtAttrsEle, "Organization", pds.organization);
			makeExtendedAttribute(wfprocExtAttrsEle, "State", Long.toString(pds.state));
			makeExtendedAttribute(wfprocExtAttrsEle, "Title", pds.title);
			makeExtendedAttribute(wfprocExtAttrsEle, "TemplateIdentifier", pds.templateIdentifier);
			makeExtendedAttribute(wfprocExtAttrsEle, "ProcessOwnerRole", pds.processOwnerRole);
			
			if (pds.triggerDefinitions != null && pds.triggerDefinitions.length > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "TriggerDefSet");				
				wfprocExtAttrEle.appendChild(ProcessDefinition.getDomXMLfromTriggerDefStruct(outputDoc,
							pds.triggerDefinitions));
			}

			if (pds.initScript != null && pds.initScript.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "InitScript");
				makeChildText(wfprocExtAttrEle, "ibpm:InitScript", pds.initScript);
			}
			if (pds.commitScript != null && pds.commitScript.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "CommitScript");
				makeChildText(wfprocExtAttrEle, "ibpm:CommitScript", pds.commitScript);
			}
			if (pds.processOwnerScript != null && pds.processOwnerScript.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "ProcessOwnerRoleScript");
				makeChildText(wfprocExtAttrEle, "ibpm:ProcessOwnerRoleScript", pds.processOwnerScript);
			}
			
			if (pds.initJavaActionSet != null && pds.initJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "InitJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:InitJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.initJavaActionSet,outputDoc, dmsPathMappings));
			}
			if (pds.commitJavaActionSet != null && pds.commitJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "CommitJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:CommitJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.commitJavaActionSet,outputDoc,dmsPathMappings));
			}
			if (pds.processOwnerJavaActionSet != null && pds.processOwnerJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "ProcessOwnerRoleJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:ProcessOwnerRoleJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.processOwnerJavaActionSet, outputDoc,dmsPathMappings));
			}
			if (pds.onAbortJavaActionSet != null && pds.onAbortJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "OnAbortJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:OnAbortJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.onAbortJavaActionSet, outputDoc, dmsPathMappings));
			}
			if (pds.onResumeJavaActionSet != null && pds.onResumeJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "OnResumeJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle,"ibpm:OnResumeJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.onResumeJavaActionSet, outputDoc,dmsPathMappings));
			}
			if (pds.onSuspendJavaActionSet != null && pds.onSuspendJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "OnSuspendJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:OnSuspendJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.onSuspendJavaActionSet, outputDoc,dmsPathMappings));
			}
			if (pds.errorJavaActionSet != null && pds.errorJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "ErrorJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:ErrorJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.errorJavaActionSet, outputDoc,dmsPathMappings));
			}

			//
			// TimerDefSet
			//
			if (pds.timerDefinitions != null && pds.timerDefinitions.length > 0) {
				// and the plan timer def set
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "TimerDefSet");
				appendProcessTimers(wfprocExtAttrEle, pds.timerDefinitions, outputDoc );
			}
			
			String instantiatorGroup = pds.instantiatorGroup;
			if (instantiatorGroup!=null && instantiatorGroup.length() > 0) {
				makeExtendedAttribute(wfprocExtAttrsEle, "InstantiatorGroup",  instantiatorGroup);
            }
			
			// formPath must not be null. Its bytes are read as UTF-8 XML. FormList sits directly
			// inside ExtendedAttributes, not wrapped in an ExtendedAttribute.
			if(pds.formPath.length>0){
				FileListPD flpd = null;
				flpd = ( FileListPD )FileListPD.convertFromXML(new String(pds.formPath,"UTF-8"));
				
				Element flpdele = makeChild(wfprocExtAttrsEle, "FormList");
				
				for(int l=0;l<flpd.fileListVec.size();l++){
					Element fleele = makeChild(flpdele, "Form");
					FileListElement fle = (FileListElement)flpd.fileListVec.elementAt(l);
					fleele.setAttribute("name", fle.name);
					fleele.setAttribute("path", fle.path);
					fleele.setAttribute("type", fle.type);
					fleele.setAttribute("additionalInfo", fle.additionalInfo);
				}
			} 
            			
			// This flag is always written, and always last.
			boolean isDisabled = ProcessFlags.isStartingMultiProcessDisabled(pds.flags);
			makeExtendedAttribute(wfprocExtAttrsEle, "StartingMultiProcessDisabled", Boolean.toString(isDisabled));
		}
		return wfProcsessEle;
	}
	
	
	/**
	 * Writes each timer, with its parsed timerData, under a new ibpm:TimerDefSet. timers must not
	 * be null. Nodes are created in the given outputDoc.
	 */
	public static void appendProcessTimers(Element parent, ProcessTimerDefinitionStruct timers[], Document outputDoc) throws Exception
	{
		Log.println(2, "XPDLConverter: appendProcessTimers(): Started");

		Element timerdefset = makeChild(parent, "ibpm:TimerDefSet");
				
    	for( int t=0; t<timers.length; t++ ){
    		Element tdele = null;
    		
    		// Due-date timers get a separate element name. The attributes and children are the
    		// same.
    		if( timers[t].isDueDate ){
    			tdele = outputDoc.createElement("DUEDATETIMERDEF");
    		}else{
    			tdele = outputDoc.createElement("TimerDef");
    		} 
    			
    		tdele.setAttribute("Id", Long.toString(timers[t].timerDefinitionId) );
    		// Records the position in the array. For example, the third timer gets "2".
    		tdele.setAttribute("ordinal", Integer.toString(t) );
    		
    		ProcessTimer pt = null;

    		pt = ProcessTimer.convertPTFromXML(timers[t].timerData );

    		tdele.setAttribute("type", Integer.toString(pt.timeSpec.timerType));
    		tdele.setAttribute("time", pt.timeSpec.timeField);
    		tdele.setAttribute("timerTimeExpression", pt.timeSpec.timerTimeExpression);
    			
    		Element labelele = outputDoc.createElement("Label");
    		labelele.appendChild(outputDoc.createTextNode(timers[t].label));
    		tdele.appendChild(labelele );
    		
    		Element descriptionele = outputDoc.createElement("Description");
    		descriptionele.appendChild(outputDoc.createTextNode(timers[t].description));
    		tdele.appendChild(descriptionele );
    		
    		Element timeractionsele = outputDoc.createElement("TimerActions");
    		// A task's ordinal is its index in pt.tasks, and unknown task types are skipped. For
    		// example, tasks script, other, mail give ordinals 0 and 2.
    		for( int i=0; i< pt.tasks.length; i++ ){
    			if( pt.tasks[i] instanceof ScriptTimerTaskSpec ){
			    	Element scriptactionele = outputDoc.createElement("ScriptAction");
				    scriptactionele.setAttribute("script", ((ScriptTimerTaskSpec)pt.tasks[i]).scriptField);
	    			scriptactionele.setAttribute("ordinal", Integer.toString(i) );
				    timeractionsele.appendChild(scriptactionele);	    					
    			}else if(pt.tasks[i] instanceof SendMailTimerTaskSpec ){					    	
			    	Element sendmailactionele = outputDoc.createElement("SendMailAction");
			    	sendmailactionele.setAttribute("mailFrom", ((SendMailTimerTaskSpec)pt.tasks[i]).mailFromField);
					sendmailactionele.setAttribute("mailTo", ((SendMailTimerTaskSpec)pt.tasks[i]).mailToField);
					sendmailactionele.setAttribute("ccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).ccToField);
					sendmailactionele.setAttribute("bccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).bccToField);
					sendmailactionele.setAttribute("body", ((SendMailTimerTaskSpec)pt.tasks[i]).mailBodyField);
					sendmailactionele.setAttribute("subject", ((SendMailTimerTaskSpec)pt.tasks[i]).mailSubjectField);
				    sendmailactionele.setAttribute("ordinal", Integer.toString(i) );
				    timeractionsele.appendChild(sendmailactionele);	    					    						    					
    			}else if(pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec){
			    	Element javaActionSetActionele = outputDoc.createElement("ExecuteJavaActionSetAction");	
			    	javaActionSetActionele.setAttribute("javaActionSet", ((ExecuteJavaActionSetTimerTaskSpec)pt.tasks[i]).javaActionSetField);
				    javaActionSetActionele.setAttribute("ordinal", Integer.toString(i) );				    					
				    timeractionsele.appendChild(javaActionSetActionele);    					
    			}
    		}
    		tdele.appendChild(timeractionsele );
	    			
    		timerdefset.appendChild(tdele );	    			
    	}
    	Log.println(2, "XPDLConverter: appendProcessTimers(): Completed");
    }
	
	/**
	 * Copies the artifacts and associations of the plan and of all its activities.
	 * @param pds
	 * @param artifactsEle
	 * @param associationsEle
	 * @throws Exception 
	 */
	private void makeArtifactsAndAssociationsEle(ProcessDefinitionStruct pds, Element artifactsEle, Element associationsEle) throws Exception {
		
		// The plan's artifacts come first, then each activity's in array order. Every one of them
		// is appended to the same two parents.
		String planExtAttrs =  pds.extendedAttributes;
		makeArtifactsAndAssociations(artifactsEle, associationsEle, planExtAttrs );

		ActivityDefinitionStruct[] actDefs = pds.activityDefinitions;
		// activityDefinitions must not be null here.
		for(int i=0;i<actDefs.length;i++) {
			makeArtifactsAndAssociations(artifactsEle, associationsEle, actDefs[i].extendedAttributes );
		}
	}

	/**
	 * @param artifactsEle
	 * @param associationsEle
	 * @param extendedAttributes
	 * @throws Exception 
	 */
	private void makeArtifactsAndAssociations(Element artifactsEle, Element associationsEle, String extendedAttributes) throws Exception {
		// A null or empty string adds nothing.
		if (extendedAttributes == null || extendedAttributes.length() == 0) 
			return;
		
		Document extAttrsDoc = DOMUtils.convertStringToDocument(extendedAttributes, false, false);
		Element extAttrsEle = extAttrsDoc.getDocumentElement();
		
		Enumeration enumeas = DOMUtils.getChildElements(extAttrsEle);
		while(enumeas.hasMoreElements()) {
			Element childEle = (Element)enumeas.nextElement();
			
			String attributeName = childEle.getAttribute("Name");
			String tagName = DOMUtils.getTagName(childEle);
			// Only ExtendedAttribute children named Artifacts or Associations are used. Everything
			// else is ignored.
			if (tagName.equals("ExtendedAttribute") && attributeName != null) {
				if (attributeName.equals("Artifacts")) {
					// The items are the children of the first child element. Each one is copied
					// into outputDoc before it is appended.
					Element ibpmArtifactsEle = DOMUtils.getFirstChildElement(childEle);
					Enumeration artifactEnum = DOMUtils.getChildElements(ibpmArtifactsEle);
					
					while(artifactEnum.hasMoreElements()) {
						duplicateElement(outputDoc, (Element)artifactEnum.nextElement(), artifactsEle);
					}
				}
				if (attributeName.equals("Associations")) {
					Element ibpmAssociationsEle = DOMUtils.getFirstChildElement(childEle);
					Enumeration associationEnum = DOMUtils.getChildElements(ibpmAssociationsEle );
					while(associationEnum.hasMoreElements()) {
						duplicateElement(outputDoc, (Element)associationEnum.nextElement(), associationsEle);
					}
				}
			}
		}
	}
}
