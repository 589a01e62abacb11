package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.TimerActionImpl;
import com.belnonex.iflow.model.wfcore.TimerDefImpl;
import com.belnonex.iflow.model.workflow.TimerAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPDLConverter {

	/**
	 * A vector of arrow definitions for this process model.
	 */
	private Vector arrDefStructVect = new Vector();

	//These hashmaps hold text annotations and data objects without associations.
	//The id of these text annotations or data objects is the key for
	//the hashmap and the element is the DOM element
	private HashMap textAnnotationWithouAss = new HashMap();
	private HashMap dataObjectWithoutAss = new HashMap();

	//We use this arraylist to hold associations at plan level.
	private ArrayList planLevelAssociationsList = new ArrayList();

	//Artifacts at plan level, with their id as the key
	private HashMap planLevelArtifactsMap = new HashMap();

	/**
	 * A hashtable that stores the Names and Ids of all UDAs
	 */
	private Hashtable udaNameIdTable = new Hashtable();

	/**
	 * When false, artifacts and associations are read from the ExtendedAttributes named
	 * "Artifacts" and "Associations" rather than from standard tags.
	 */
	boolean readStandardTag = true;

	/**
	 * Creates a DataSetDefinitionElementStruct array and swaps the IDs of
	 * elements whose ID equals the name of another element.
	 *
	 * @param dataSetDefStructVect
	 *            The vector containing all the DataSetDefinitionElemets of the
	 *            process.
	 */
	private DataSetDefinitionElementStruct[] getDataSetDefinitionArray(
			Vector dataSetDefStructVect) {
		DataSetDefinitionElementStruct[] dsesArray = new DataSetDefinitionElementStruct[dataSetDefStructVect
				.size()];
		dataSetDefStructVect.copyInto(dsesArray);
		for (int i = 0; i < dsesArray.length; i++) {
			String curname = dsesArray[i].name;
			String curid = dsesArray[i].id;
			// Check if any element exists which has a name equal to the current
			// ID.
			if (udaNameIdTable.containsKey(curid) && !curname.equalsIgnoreCase(curid)) {
				for (int j = 0; j < dsesArray.length; j++) {
					if (!dsesArray[j].name.equals(curname)
							&& dsesArray[j].name.equals(curid)) {
						dsesArray[i].id = dsesArray[j].id;
						dsesArray[j].id = curid;
						// Removing curid means the same id cannot set off another swap. Every swap
						// shrinks the table, so the restarted scan ends.
						udaNameIdTable.remove(curid);
						// The outer loop's i++ runs right after this reset, so the scan resumes at
						// index 1 over the ids as they are after the swap.
						i = 0;
						break;
					}
				}
			} else if (!udaNameIdTable.containsKey(curid)) {
				udaNameIdTable.remove(curid);

			}

		}
		return dsesArray;
	}

	/**
	 * Collects the JavaActionSet of every process and activity timer action.
	 */
	private static String[] getAllTimerDataFields(ProcessDefinitionStruct pds)
			throws Exception {

		Vector allTimerActions = new Vector();
		// One TimerDefImpl is passed to every getTimerActions call in this method.
		TimerDefImpl timerDef = new TimerDefImpl();
		ProcessTimerDefinitionStruct[] ptds = pds.timerDefinitions;
		ActivityDefinitionStruct[] ads = pds.activityDefinitions;

		//Getting timer actions for all process timers
		for (int i = 0; i < ptds.length; i++) {
			Vector processTimerActions = TimerDefImpl.getTimerActions(ptds[i],
					timerDef);
			for (int j = 0; j < processTimerActions.size(); j++) {
				allTimerActions.add(processTimerActions.elementAt(j));
			}

		}

		//getting timer actions for all activity timers
		for (int x = 0; x < ads.length; x++) {
			ActivityTimerDefinitionStruct[] atds = ads[x].timerDefinitions;
			for (int y = 0; y < atds.length; y++) {
				Vector activityTimerActions = TimerDefImpl.getTimerActions(
						atds[y], timerDef);
				for (int z = 0; z < activityTimerActions.size(); z++) {
					allTimerActions.add(activityTimerActions.elementAt(z));
				}
			}
		}

		//creating the array to return
		int count = allTimerActions.size();
		// The array's runtime type is TimerActionImpl, so storing an action of any other class
		// throws ArrayStoreException.
		TimerAction[] tas = new TimerActionImpl[count];
		String[] timerDataFieldNames = new String[count];
		for (int i = 0; i < count; i++) {
			tas[i] = (TimerAction) allTimerActions.elementAt(i);
			timerDataFieldNames[i] = tas[i].getJavaActionSet();
		}

		return timerDataFieldNames;
	}


	/**
	 * parses and sets process wide attributes
	 *
	 * @param pds
	 *            The ProcesDefinitionStruct object containing all parsed data.
	 * @param ele
	 *            The Process level element.
	 * @param poolsContainer
	 *            A XML DOM element containing pools and lane info
	 */
	private void parseExtAttrsForPlan(ProcessDefinitionStruct pds, Element ele, Element poolsContainer, String[][] dmsPathMappings)
			throws Exception {

		Document foreignAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = foreignAttrDoc
				.createElement("ExtendedAttributes");
		foreignAttrDoc.appendChild(customAttrRoot);
		// need it for setting namespaces later
		customAttrRoot.setAttribute("xmlns",
				"http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:xpdl",
				"http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:ibpm",
				"http://belnonex.com/ibpm1");

		// Pools and lanes are parsed before the attribute loop because foundLanes decides below
		// whether a SWIM_LANES attribute is still copied.
		boolean foundLanes = parsePoolsAndLanes(customAttrRoot, poolsContainer);

		// Parse all extendedAttributes of process
		Enumeration enumeas = DOMUtils.getChildElements(ele);
		while (enumeas.hasMoreElements()) {
			Element ele1 = (Element) enumeas.nextElement();
			if (DOMUtils.getTagName(ele1) == null
					|| !DOMUtils.getTagName(ele1).equals("ExtendedAttribute"))
				continue; // skip other elements

			String attrName = ele1.getAttribute("Name");

			if (attrName.equals("VersionComment")) {
				pds.versionComment = ele1.getAttribute("Value");

			} else if (attrName.equals("Organization")) {
				pds.organization = ele1.getAttribute("Value");

			} else if (attrName.equals("Title")) {
				pds.title = ele1.getAttribute("Value");

			} else if (attrName.equals("ProcessOwnerRole")) {
				pds.processOwnerRole = ele1.getAttribute("Value");

			} else if (attrName.equals("TriggerDefSet")) {
				Enumeration enumea = DOMUtils.getChildElements(ele1);
				while (enumea.hasMoreElements()) {
					Element ele2 = (Element) enumea.nextElement();
					if (DOMUtils.getTagName(ele2) == null
							|| !DOMUtils.getTagName(ele2).equalsIgnoreCase(
									"TRIGGERDEFSET"))
						continue; // skip other elements

					Vector pdTriggers = new Vector();
					// If several TRIGGERDEFSET children exist, the last one parsed replaces the
					// earlier trigger arrays.
					ProcessDefinition.getTriggerDefSetFromDomXML(ele2,
							pdTriggers);

					TriggerDefinitionStruct[] pdTriggerArray = new TriggerDefinitionStruct[pdTriggers
							.size()];
					pdTriggers.copyInto(pdTriggerArray);
					pds.triggerDefinitions = pdTriggerArray;
				}

			} else if (attrName.equals("InitScript")) {
				// childValue reads the child named like the attribute, so the child tag has to
				// repeat the attribute name.
				pds.initScript = childValue(ele1, "InitScript");

			} else if (attrName.equals("ProcessOwnerRoleScript")) {
				pds.processOwnerScript = childValue(ele1,
						"ProcessOwnerRoleScript");

			} else if (attrName.equals("CommitScript")) {
				pds.commitScript = childValue(ele1, "CommitScript");

			} else if (attrName.equals("InitJavaActionSet")) {
				Element ele2 = DOMUtils.getRequiredChild(ele1,
						"InitJavaActionSet");
				Element ele3 = DOMUtils.getRequiredChild(ele2, "JavaActionSet");
				JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
				pds.initJavaActionSet = jas.toString();

			} else if (attrName.equals("ProcessOwnerRoleJavaActionSet")) {
				Element ele2 = DOMUtils.getRequiredChild(ele1,
						"ProcessOwnerRoleJavaActionSet");
				Element ele3 = DOMUtils.getRequiredChild(ele2, "JavaActionSet");
				JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
				pds.processOwnerJavaActionSet = jas.toString();

			} else if (attrName.equals("CommitJavaActionSet")) {
				Enumeration enumea = DOMUtils.getChildElements(ele1);
				// With several CommitJavaActionSet children, the last one wins.
				while (enumea.hasMoreElements()) {
					Element ele2 = (Element) enumea.nextElement();
					if (DOMUtils.getTagName(ele2) == null
							|| !DOMUtils.getTagName(ele2).equals(
									"CommitJavaActionSet"))
						continue; // skip other elements

					Element ele3 = DOMUtils.getRequiredChild(ele2,
							"JavaActionSet");
					JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
					pds.commitJavaActionSet = jas.toString();
				}

			} else if (attrName.equals("TimerDefSet")) {
				// process timer def
				parseProcessTimerDef(pds, ele1);

			} else if (attrName.equals("OnAbortJavaActionSet")) {
				pds.onAbortJavaActionSet = extractJavaActionSet(ele1,
						"OnAbortJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("OnResumeJavaActionSet")) {
				pds.onResumeJavaActionSet = extractJavaActionSet(ele1,
						"OnResumeJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("OnSuspendJavaActionSet")) {
				pds.onSuspendJavaActionSet = extractJavaActionSet(ele1,
						"OnSuspendJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("ErrorJavaActionSet")) {
				pds.errorJavaActionSet = extractJavaActionSet(ele1,
						"ErrorJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("SWIM_LANES")) {
				// SWIM_LANES is copied only when parsePoolsAndLanes found no lanes, so lane data
				// is never written twice.
				if (foundLanes == false) {
					duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
				}

			} else if (attrName.equals("SameSubPlanVersion")) {
				boolean isSame = parseAttributeBool(ele1, "Value");
				// The flag setter receives the inverse of the attribute: Value "true" passes
				// false.
				pds.flags = ProcessFlags
						.setSameSubPlanVersion(pds.flags, !isSame);

			} else if ( attrName.equals("InstantiatorGroup") ) {
			  String value = ele1.getAttribute("Value");
			  // A missing Value ends up as an empty group name, never null.
			  if ( value == null ) {
			    value = "";
			  }
			  pds.instantiatorGroup = value;

			} else if ( attrName.equals("StartingMultiProcessDisabled") ) {
			  boolean isDisabled = parseAttributeBool(ele1, "Value");
			  // As with SameSubPlanVersion, the flag is set from the negated attribute value.
			  pds.flags = ProcessFlags.setStartingMultiProcessDisabled(pds.flags, !isDisabled);

			} else if (!attrName.equals("ProcessDefinitionId")
					&& !attrName.equals("ProcessTypeId")
					&& !attrName.equals("ParentVersion")
					&& !attrName.equals("Artifacts")
					&& !attrName.equals("Associations")
					&& !attrName.equals("SameSubPlanVersion")) {
				duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
			}
		}

		// When the standard tags are not read, artifacts and associations
		// are taken from the extended attributes named accordingly
		if (!readStandardTag) {

			Element artifactEAEle = AsapUtils.searchForGrandChildWithAttributeValue(ele, "Name", "Artifacts");
			if (artifactEAEle != null) {
				Element artifacts = DOMUtils.getChild(artifactEAEle, "Artifacts");
				parseArtifacts(artifacts);
			}

			Element associationEAEle = AsapUtils.searchForGrandChildWithAttributeValue(ele, "Name", "Associations");
			if (associationEAEle != null) {
				Element associations = DOMUtils.getChild(associationEAEle, "Associations");
				parseAssociations(associations);
			}
		}

		// Whatever we havent handled or be handling needs to be duplicated here
		copyPlanLevelArtifactsAndAssociations(foreignAttrDoc, customAttrRoot);
		// The copy step above must come before serialisation, or the plan-level artifacts and
		// associations are lost from the string.
		pds.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);
	}

	/**
	 * Parse the artifacts at lane/pool level
	 *
	 * @param foreignAttrDoc
	 * 			The input DOM document containing all ExtendedAttributes elements
	 * @param customAttrRoot
	 * 			The Foreign DOM element inside input DOM document containing all ExtendedAttribute elements
	 * @param ele1
	 * 			The lane/plan level element containint sub elements
	 */
	void parseGroupAndTextAnnArtifacts(Document foreignAttrDoc,
			Element customAttrRoot, Element ele1) throws Exception {
		Log.println(2, "XPDLConverter: parseGroupAndTextAnnArtifacts(): Started");
		// in case of groups, the artifact element has an
		// entry named "Group"
		// In case of text annotation or data object, it has an Object element
		Element artifacts = DOMUtils.getChild(ele1, "Artifacts");
		if (artifacts != null) {
			Enumeration artifactsEnum = DOMUtils.getChildElements(artifacts);
			while (artifactsEnum.hasMoreElements()) {
				Element artifact = (Element) artifactsEnum.nextElement();
				// Ids are rewritten in place on the input DOM with a type prefix. If getId returns
				// 7, the id becomes "Artifact7".
				artifact.setAttribute("Id", "Artifact"
						+ Long
								.toString(getId(artifact.getAttribute("Id"))));
				String artifactType = artifact.getAttribute("ArtifactType");
				if (artifactType.equals("Group")) {
					// groups have got Ids too. we need to map an existing id if
					// there is one
					Element groupEle = DOMUtils.getChild(artifact, "Group");
					if (groupEle != null) {
						groupEle.setAttribute("Id", "Group"
								+ Long.toString(getId(groupEle
										.getAttribute("Id"))));
						// we still need to update the ids of the
						// members inside the group and will do that here
						Enumeration groupMembers = DOMUtils
								.getChildElements(groupEle);
						while (groupMembers.hasMoreElements()) {
							Element groupMember = (Element) groupMembers
									.nextElement();
							// Category members of a group get the "Category" prefix. Other
							// members, and categories under an Object element, keep the bare
							// number.
							if (groupMember.getTagName().equals("Category")) {
								groupMember
										.setAttribute("Id", "Category"
												+ Long
														.toString(getId(groupMember
																.getAttribute("Id"))));
							} else {
								groupMember
										.setAttribute("Id", Long
												.toString(getId(groupMember
														.getAttribute("Id"))));
							}
						}
					}
				} else {
					// the artifact is a text annotation or a data object
					// We need to map the id of its Object element
					// and the ids of its categories
					Element objectEle = DOMUtils.getRequiredChild(artifact,
							"Object");
					objectEle.setAttribute("Id", Long.toString(getId(objectEle
							.getAttribute("Id"))));
					Element categories = DOMUtils.getChild(objectEle,
							"Categories");
					if (categories != null) {
						Enumeration categoryEnum = DOMUtils
								.getChildElements(categories);
						while (categoryEnum.hasMoreElements()) {
							Element categoryEle = (Element) categoryEnum
									.nextElement();
							categoryEle.setAttribute("Id", Long
									.toString(getId(categoryEle
											.getAttribute("Id"))));
						}
					}
				}
			}
			// The copy is made after the rewriting, so it carries the new ids. Nothing is copied
			// when there is no Artifacts child.
			duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
		}
		Log.println(2, "XPDLConverter: parseGroupAndTextAnnArtifacts(): Completed");
	}

	/**
	 * Parse the association at lane/pool level.
	 * The associated activity ids of the artifacts get mapped
	 *
	 * @param foreignAttrDoc
	 * 			The input DOM document containing all ExtendedAttributes elements
	 * @param customAttrRoot
	 * 			The Foreign DOM element inside input DOM document containing all ExtendedAttribute elements
	 * @param ele1
	 * 			The lane/plan level element containint sub elements
	 */
	void parsePlanAssociations(Document foreignAttrDoc,
			Element customAttrRoot, Element ele1) throws Exception {
		Log.println(2, "XPDLConverter: parsePlanAssociations(): Started");
		// The ids of associations, their source and target nodes
		// and their Object elements are mapped here
		Element associations = DOMUtils.getChild(ele1, "Associations");
		if (associations != null) {
			Enumeration associationsEnum = DOMUtils
					.getChildElements(associations);
			while (associationsEnum.hasMoreElements()) {
				// Under each association
				Element association = (Element) associationsEnum.nextElement();
				association.setAttribute("Id", "Association"
						+ Long.toString(getId(association.getAttribute("Id"))));
				// The source gets the "Artifact" prefix so it matches the rewritten artifact ids.
				// The target keeps the bare number.
				association
						.setAttribute("Source", "Artifact"
								+ Long.toString(getId(association
										.getAttribute("Source"))));
				association.setAttribute("Target", Long.toString(getId(association
							.getAttribute("Target"))));
				Element objectEle = DOMUtils.getRequiredChild(association,
						"Object");
				objectEle.setAttribute("Id", Long.toString(getId(objectEle.getAttribute("Id"))));
			}
			// As with artifacts, the element is copied only after its ids are rewritten and only
			// if an Associations child exists.
			duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
		}
		Log.println(2, "XPDLConverter: parsePlanAssociations(): Completed");
	}

	/**
	 * We copy all the artifacts and associations which were not handled at lane level
	 * or were unconnected. Hence they are at plan level
	 */
	private void copyPlanLevelArtifactsAndAssociations(
			Document foreignAttrDoc, Element customAttrRoot) throws Exception {
		//first deal with the plan level ASSOCIATIONS
		//create a ExtentedAttribute element
		Element assExtAttEle = DOMUtils.createChildElement(foreignAttrDoc,
				customAttrRoot, "ExtendedAttribute");
		assExtAttEle.setAttribute("Name", "Associations");
		// now create an elemt named as "ibpm:Associations" under ExtendedAttribute tag
		Element associationsEle = DOMUtils.createChildElement(foreignAttrDoc,
				assExtAttEle, "ibpm:Associations");
		// The list is drained as it is copied, so a later call does not emit the same associations
		// again.
		while (!planLevelAssociationsList.isEmpty()) {
			Element associationEle = (Element) planLevelAssociationsList.get(0);
        	duplicateElement(foreignAttrDoc, associationEle, associationsEle);
        	planLevelAssociationsList.remove(0);
		}

		// now oeprations for ARTIFACTS
		//create a ExtentedAttribute element
		Element artExtAttEle = DOMUtils.createChildElement(foreignAttrDoc,
				customAttrRoot, "ExtendedAttribute");
		artExtAttEle.setAttribute("Name", "Artifacts");
		// now create an elemt named as "ibpm:Artifacts" under ExtendedAttribute tag
		Element artifactsEle = DOMUtils.createChildElement(foreignAttrDoc,
				artExtAttEle, "ibpm:Artifacts");

		// HashMap values come back in no fixed order, so artifact order in the output can differ
		// from the input.
		Iterator artifactsIt = planLevelArtifactsMap.values().iterator();
		while (artifactsIt.hasNext()) {
			Element artifactEle = (Element) artifactsIt.next();
			duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
		}
		// The collections are replaced after copying, so each artifact is written only once. Both
		// ExtendedAttribute elements are always created, even when empty.
		planLevelArtifactsMap = new HashMap();

		//unconnected text annotations and data objects
		Iterator textAnnIt = textAnnotationWithouAss.values().iterator();
		while (textAnnIt.hasNext()) {
			Element artifactEle = (Element) textAnnIt.next();
			duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
		}
		textAnnotationWithouAss = new HashMap();

		Iterator dataObjIt = dataObjectWithoutAss.values().iterator();
		while (dataObjIt.hasNext()) {
			Element artifactEle = (Element) dataObjIt.next();
			duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
		}
		dataObjectWithoutAss = new HashMap();
	}

	/**
	 * Extract the JavaActionSet DOM element and convert it a string form
	 *
	 * @param extendedAttributeEle
	 *            The element containing the JavaActionSet element
	 * @param onStarTagName
	 *            The tagname of the child element of extendedAttributeEle
	 *            that holds the JavaActionSet element
	 */
	private static String extractJavaActionSet(Element extendedAttributeEle,
					String onStarTagName, String[][] dmsPathMappings) throws Exception {
		Enumeration enumea = DOMUtils.getChildElements(extendedAttributeEle);
		String strJAS = null;
		// Only the last matching child is kept. The result stays null when no child carries
		// onStarTagName.
		while (enumea.hasMoreElements()) {
			Element ele2 = (Element) enumea.nextElement();
			if (DOMUtils.getTagName(ele2) == null
					|| !DOMUtils.getTagName(ele2).equals(onStarTagName))
				continue; // skip other elements

			Element ele3 = DOMUtils.getRequiredChild(ele2, "JavaActionSet");
			JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
			strJAS = jas.toString();
		}
		return strJAS;
	}

	/**
	 * Parse the XPDL transitions (arrows) definitions.
	 *
	 * @param pds
	 *            The ProcesDefinitionStruct object containing all parsed data.
	 * @param ele
	 *            The Transitions DOM xml element
	 */
	private void parseTransitions(ProcessDefinitionStruct pds, Element ele) throws Exception {
		Enumeration enumts = DOMUtils.getChildElements(ele);

		while (enumts.hasMoreElements()) {
			Element ele1 = (Element) enumts.nextElement();
			if (DOMUtils.getTagName(ele1) == null
					|| !DOMUtils.getTagName(ele1).equals("Transition"))
				continue; // skip other elements

			ArrowDefinitionStruct ads = parseArrow(pds, ele1);
			// Children that are not Transition elements are skipped, and a null arrow is dropped.
			// Arrows add up in arrDefStructVect across calls.
			if (ads != null)
				arrDefStructVect.addElement(ads);
		}
	}

}
