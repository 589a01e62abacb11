package com.belnonex.iflow.utilities;
import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ProgramLogicError;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts XPDL DOM elements into iFlow definition structures (activity private data, activity and
 * process timers) and builds XPDL elements back from stored data. An instance is stateful:
 * transConditions and timerUDAs grow across calls and are never cleared here, so each conversion
 * should use its own instance.
 */
public class XPDLConverter {

	/* Transition Conditions. */
	private Hashtable transConditions = new Hashtable();
	/** Names of the Java action sets referenced by timer actions. */
	private Vector timerUDAs = new Vector();

	/**
	 * <b>Description:</b><br/>
	 * Gets the activity private data for the activity
	 * passed in.
	 * @param ads The activity definition to have its privatedata set.
	 */
	private void parsePrivateData(ActivityDefinitionStruct ads, Element EAContainer) throws Exception {

		// Try to get the PrivateData extended attribute
		Element privDataEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "PrivateData");
		// Returning here skips the null check at the end, so an activity with no PrivateData
		// extended attribute is not an error and keeps its existing privateData.
		if (privDataEA == null) {
			// There is no private data 
			return;
		}

		// The extended attribute must wrap a PrivateData element; without one, privateData is left
		// unchanged and no error is raised.
		Element privDataEle = getNamedChildElement(privDataEA, "PrivateData");
		if (privDataEle == null) {
			// No PrivateData child element
			return;
		}

		Enumeration pdenum = DOMUtils.getChildElements(privDataEle);
		while (pdenum.hasMoreElements()) {
			Element pdele = (Element) pdenum.nextElement();
			// Child elements whose tag name comes back null are skipped. The same rule is used in
			// every loop below.
			if (DOMUtils.getTagName(pdele) == null) {
				continue;
			}

			// The three kinds are tested independently and each assigns ads.privateData, so if
			// several recognised children are present the last one in document order wins.
			if (DOMUtils.getTagName(pdele).equals("CondSplitPrivateData")) {
				ConditionSplitDPD csdpd = new ConditionSplitDPD();

				csdpd.setConditionAttribute(pdele.getAttribute("conditionAttribute"));
				if (pdele.hasAttribute("conditionAttributeXPath")) {
					csdpd.setConditionAttributeXPath(pdele.getAttribute("conditionAttributeXPath"));
				}

				Enumeration cenum = DOMUtils.getChildElements(pdele);
				while (cenum.hasMoreElements()) {
					Element cele = (Element) cenum.nextElement();
					if (DOMUtils.getTagName(cele) == null) {
						continue;
					}

					if (DOMUtils.getTagName(cele).equals("CondSplitBranchInfo")) {
						ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();

						csbi.isDefault = parseAttributeBool(cele, "isDefault");
						csbi.arrowLabel = cele.getAttribute("arrowLabel");
						// Make sure that the arrow labels are not more than 64 chars
						if(csbi.arrowLabel != null && csbi.arrowLabel.length() > 64)
							csbi.arrowLabel = csbi.arrowLabel.substring(0, 64);
						// The numeric attributes here and below must be present and parse as
						// integers. A missing attribute reads as an empty string, and the
						// resulting NumberFormatException aborts the whole parse.
						csbi.comparisionOperandValue = new Integer(cele.getAttribute("comparisionOperandValue"));
						csbi.comparisionValue = cele.getAttribute("comparisionValue");

						csdpd.addBranchInfo(csbi);
					}
				}

				// Save this private data away
				ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
			}
			if (DOMUtils.getTagName(pdele).equals("VotingPrivateData")) {

				VotingSpecDPD votingSpecDPD = new VotingSpecDPD();
				votingSpecDPD.setEvaluateRulesMode(new Integer(pdele.getAttribute("evaluateRulesMode")));
				String mDefaultChoice = pdele.getAttribute("defaultChoice");
				// Make sure that the default choice is not more than 64 chars
				if(mDefaultChoice != null && mDefaultChoice.length() > 64)
					mDefaultChoice = mDefaultChoice.substring(0, 64);
				votingSpecDPD.setDefaultChoice(mDefaultChoice);
				Enumeration vrenum = DOMUtils.getChildElements(pdele);
				while (vrenum.hasMoreElements()) {
					Element vrele = (Element) vrenum.nextElement();
					if (DOMUtils.getTagName(vrele) == null) {
						continue;
					}

					if (DOMUtils.getTagName(vrele).equals("VotingRule")) {
						VotingRuleDPD votingRuleDPD = new VotingRuleDPD();

						votingRuleDPD.arrowLabel = vrele.getAttribute("arrowLabel");
						// Make sure that the arrow labels are not more than 64 chars
						if(votingRuleDPD.arrowLabel != null && votingRuleDPD.arrowLabel.length() > 64)
							votingRuleDPD.arrowLabel = votingRuleDPD.arrowLabel.substring(0, 64);
						votingRuleDPD.type = new Integer(vrele.getAttribute("type"));
						votingRuleDPD.threshold = new Integer(vrele.getAttribute("threshold"));
						votingSpecDPD.addVotingRule(votingRuleDPD);
					}
				}
				// Save this private data away
				ads.privateData = VotingSpecDPD.convertToXML(votingSpecDPD).getBytes("UTF-8");
			}
			if (DOMUtils.getTagName(pdele).equals("DataMapping")) {
				DataMapping dm = new DataMapping();

				// Get each data mapping element
				Enumeration dmenum = DOMUtils.getChildElements(pdele);
				while (dmenum.hasMoreElements()) {
					Element dmeele = (Element) dmenum.nextElement();
					if (DOMUtils.getTagName(dmeele) == null) {
						continue;
					}

					if (DOMUtils.getTagName(dmeele).equals("DataMappingElement")) {
						DataMappingElement dme = new DataMappingElement();

						dme.sourceDataSetElementIdentifier = dmeele.getAttribute("sourceDataSetElementName");
						if (dmeele.hasAttribute("sourceDataSetElementXPath")) {
							dme.setXPathForSourceDataSetElement(dmeele.getAttribute("sourceDataSetElementXPath"));
						}

						dme.targetDataSetElementIdentifier = dmeele.getAttribute("targetDataSetElementName");
						if (dmeele.hasAttribute("targetDataSetElementXPath")) {
							dme.setXPathForTargetDataSetElement(dmeele.getAttribute("targetDataSetElementXPath"));
						}

						dme.fromSource = parseAttributeBool(dmeele, "fromSource");
						dme.fromTarget = parseAttributeBool(dmeele, "fromTarget");

						dm.addDataMappingElement(dme);
					}
				}
				// Types 7 and 11 are stored as SubProcessPD. Every other type carrying a
				// DataMapping is stored as ChainedProcessPD.
				if (ads.activityTypeId == 7L || ads.activityTypeId == 11L) {
					// Embedded subflow - convert to SubProcessPD object

					SubProcessPD spdata = new SubProcessPD(dm);
					ads.privateData = SubProcessPD.convertToXML(spdata).getBytes("UTF-8");

				} else {
					// Chained subflow - convert to ChainedProcessPD object

					ChainedProcessPD cpdata = new ChainedProcessPD(dm);
					ads.privateData = ChainedProcessPD.convertToXML(cpdata).getBytes("UTF-8");

				}
			}
		}

		// The check is on the field, not on this call's output. It fails only if no recognised
		// child was found and privateData was not already set.
		if (ads.privateData == null) {
			throw new ProgramLogicError("Private Data Construction Error: parsePrivateData is never supposed to return a null.");
		}

		// Check that the stored data mapping can be read back
		if (ads.activityTypeId == 7L || ads.activityTypeId == 11L) {
			// This is a round-trip check. The stored XML is parsed back so that malformed data
			// fails at conversion time rather than later. Only types 7, 11 and 9 are checked this
			// way.
			SubProcessPD sppd = null;
			sppd = SubProcessPD.convertFromXML(new String(ads.privateData, "UTF-8"));
			sppd.getDataMapping();
		} else if (ads.activityTypeId == 9L) {
			ChainedProcessPD cppd = null;
			cppd = ChainedProcessPD.convertFromXML(new String(ads.privateData, "UTF-8"));
			cppd.getDataMapping();
		}
	}
	/**
	 * <b>Description:</b><br/>
	 * Gets the activity timer definitions for the activity
	 * passed in.
	 * @param ads
	 * @param ele
	 */
	private void parseActivityTimerDef(ActivityDefinitionStruct ads, Element ele) throws Exception {
		//	Check if we have a Timerdef Set.
		if (ele == null) {
			// A null element leaves ads.timerDefinitions untouched. Otherwise the field is always
			// replaced, possibly with an empty array.
			return;
		}

		// 	If we have TimerDef sets get all the TimerDef and associated TimerAction
		// 	and store the information. 
		Enumeration tdsenum = DOMUtils.getChildElements(ele);

		// This array holds the actions of the most recent TimerActions element. It is passed into
		// each ActivityTimer built below.
		TimerTaskSpec[] ttsArray = null;
		Vector timerDefVect = new Vector();
		// 	Convert all Timer defs to a Privatedata structure that iflow can process.
		while (tdsenum.hasMoreElements()) {
			Element tdele = (Element) tdsenum.nextElement();
			if (DOMUtils.getTagName(tdele) == null) {
				continue;
			}
			// TimerDef and DUEDATETIMERDEF are converted the same way. The only difference is the
			// isDueDate flag.
			if (DOMUtils.getTagName(tdele).equals("TimerDef") || DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF")) {
				// 	Convert the attribute setup of the Timer Definition
				// 	to the ActivityTimerDefinitionStruct a iFlow data 
				// 	structure .
				ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
				// Id must parse as a long. An absent or non-numeric Id throws
				// NumberFormatException.
				atds.timerDefinitionId = new Long(tdele.getAttribute("Id"));
				atds.activityDefinitionId = ads.activityDefinitionId;
				if (DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF"))
					atds.isDueDate = true;

				Enumeration ttsenum = DOMUtils.getChildElements(tdele);
				while (ttsenum.hasMoreElements()) {
					Element tsele = (Element) ttsenum.nextElement();
					if (DOMUtils.getTagName(tsele) == null) {
						continue;
					}
					//	Convert & set the labels
					if (DOMUtils.getTagName(tsele).equals("Label")) {
						// If there are repeated Label or Description children, the last one wins.
						atds.label = DOMUtils.textValueOf(tsele, false);
					}

					//	Convert & set the description
					if (DOMUtils.getTagName(tsele).equals("Description")) {
						atds.description = DOMUtils.textValueOf(tsele, false);
					}
					//	Here we convert the action to the TimerTaskSpec objects that ih
					//	understands
					if (DOMUtils.getTagName(tsele).equals("TimerActions")) {
						Enumeration taenum = DOMUtils.getChildElements(tsele);
						Vector TimerTaskSpecVect = new Vector();
						while (taenum.hasMoreElements()) {
							Element taele = (Element) taenum.nextElement();
							if (DOMUtils.getTagName(taele) == null) {
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("ScriptAction")) {
								ScriptTimerTaskSpec stts = new ScriptTimerTaskSpec();
								stts.setScript(taele.getAttribute("script"));
								TimerTaskSpecVect.addElement(stts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("ExecuteJavaActionSetAction")) {
								String timerUDAName = taele.getAttribute("javaActionSet");
								// Every referenced action set name is recorded, duplicates
								// included, for both activity and process timers.
								timerUDAs.add(timerUDAName);
								ExecuteJavaActionSetTimerTaskSpec stts = new ExecuteJavaActionSetTimerTaskSpec();
								stts.setJavaActionSetField(timerUDAName);
								TimerTaskSpecVect.addElement(stts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("CompleteAction")) {
								CompleteTimerTaskSpec stts = new CompleteTimerTaskSpec();
								stts.setVotingChoiceField(taele.getAttribute("choice"));
								TimerTaskSpecVect.addElement(stts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("EscalateAction")) {
								EscalateTimerTaskSpec etts = new EscalateTimerTaskSpec();
								etts.setNameList(taele.getAttribute("nameList"));
								etts.setGroupList(taele.getAttribute("groupList"));
								TimerTaskSpecVect.addElement(etts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("CreateProcAction")) {
								CreateProcTimerTaskSpec cptts = new CreateProcTimerTaskSpec();
								cptts.setProcessDefinitionId(Long.parseLong(taele.getAttribute("procDefId")));
								TimerTaskSpecVect.addElement(cptts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("SendMailAction")) {
								SendMailTimerTaskSpec smtts = new SendMailTimerTaskSpec();

								smtts.setMailFrom(taele.getAttribute("mailFrom"));
								smtts.setMailTo(taele.getAttribute("mailTo"));
								smtts.setCCTo(taele.getAttribute("ccTo"));
								smtts.setBCCTo(taele.getAttribute("bccTo"));
								smtts.setMailBody(taele.getAttribute("body"));
								smtts.setMailSubject(taele.getAttribute("subject"));

								TimerTaskSpecVect.addElement(smtts);
								continue;
							}
						}
						// An empty TimerActions element yields a zero-length array, not null. A
						// second TimerActions element replaces the first.
						ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
						TimerTaskSpecVect.copyInto(ttsArray);
					}
				}

				//	Timer Procedure is done, Get the timer time settings.
				//  and create the ActivityTimer private data structure.
				String xmlstring = null;
				int type = Integer.parseInt(tdele.getAttribute("type"));
				// Only types 0 to 4 produce timer data. Any other numeric type still adds a
				// record, but its timerData is null.
				if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
					String time = tdele.getAttribute("time");
					//	Timer types 2 and 3 are not supported for due date timers.
					if (DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF") && (type == 2 || type == 3)){ 
						// Due-date activity timers reject types 2 and 3. This throws out of the
						// whole activity conversion.
						throw new ModelException(21701);
					}
					// timerTimeExpression defaults to an empty string when the attribute is
					// absent.
					String timeTimeExp = "";
					if(tdele.hasAttribute("timerTimeExpression"))
						timeTimeExp = tdele.getAttribute("timerTimeExpression");
					TimerTimeSpec tts = new TimerTimeSpec(time, type , timeTimeExp); 
					//	we can create the ActivityTimer data.				
					ActivityTimer at = new ActivityTimer(tts, ttsArray);
					//	Convert it to a string
					xmlstring = ActivityTimer.convertATToXML(at);
				}
				//	Put it in the backend field in the timerdefinitionstruct
				//	And push the record in the vector.
				atds.timerData = xmlstring;
				timerDefVect.addElement(atds);
			}
		}
		ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[timerDefVect.size()];
		timerDefVect.copyInto(atdsArray);

		ads.timerDefinitions = atdsArray;
	}
	/**
	 * <b>Description:</b><br/>
	 * Gets the process timer definitions for the process
	 * passed in.
	 * @param pds
	 * @param ele
	 */
	private void parseProcessTimerDef(ProcessDefinitionStruct pds, Element ele) throws Exception {
		//	Look for the TimerDefSet children of the element passed in.

		Enumeration enumea = DOMUtils.getChildElements(ele);
		while (enumea.hasMoreElements()) {
			Element ele1 = (Element) enumea.nextElement();

			if (DOMUtils.getTagName(ele1) == null) {
				continue;
			}
			// Each TimerDefSet child replaces pds.timerDefinitions, so only the last set is kept.
			// With no TimerDefSet the field is left unchanged.
			if (DOMUtils.getTagName(ele1).equals("TimerDefSet")) {
				// 	If we have TimerDef sets get all the TimerDef and associated TimerAction
				// 	and store the information. 
				Enumeration tdsenum = DOMUtils.getChildElements(ele1);

				TimerTaskSpec[] ttsArray = null;
				Vector timerDefVect = new Vector();
				// 	Convert all Timer defs to a Privatedata structure that iflow can process.
				while (tdsenum.hasMoreElements()) {
					Element tdele = (Element) tdsenum.nextElement();
					if (DOMUtils.getTagName(tdele) == null) {
						continue;
					}
					if (DOMUtils.getTagName(tdele).equals("TimerDef") || DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF")) {
						// 	Convert the attribute setup of the Timer Definition
						// 	to the ProcessTimerDefinitionStruct a iFlow data 
						// 	structure .
						ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
						ptds.timerDefinitionId = new Long(tdele.getAttribute("Id"));
						ptds.processDefinitionId = pds.processDefinitionId;
						if (DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF"))
							ptds.isDueDate = true;

						Enumeration ttsenum = DOMUtils.getChildElements(tdele);
						while (ttsenum.hasMoreElements()) {
							Element tsele = (Element) ttsenum.nextElement();
							if (DOMUtils.getTagName(tsele) == null) {
								continue;
							}
							//	Convert & set the labels
							if (DOMUtils.getTagName(tsele).equals("Label")) {
								ptds.label = DOMUtils.textValueOf(tsele, false);
							}
							//	Convert & set the description
							if (DOMUtils.getTagName(tsele).equals("Description")) {
								ptds.description = DOMUtils.textValueOf(tsele, false);
							}
							//	Here we convert the action to the TimerTaskSpec objects that ih
							//	understands
							if (DOMUtils.getTagName(tsele).equals("TimerActions")) {
								Enumeration taenum = DOMUtils.getChildElements(tsele);
								Vector TimerTaskSpecVect = new Vector();
								while (taenum.hasMoreElements()) {
									Element taele = (Element) taenum.nextElement();
									if (DOMUtils.getTagName(taele) == null) {
										continue;
									}
									// Process timers recognise only script, Java action set and
									// send-mail actions. Any other action element is ignored
									// without error.
									if (DOMUtils.getTagName(taele).equals("ScriptAction")) {
										ScriptTimerTaskSpec stts = new ScriptTimerTaskSpec();
										stts.setScript(taele.getAttribute("script"));
										TimerTaskSpecVect.addElement(stts);
									}
									if (DOMUtils.getTagName(taele).equals("ExecuteJavaActionSetAction")) {
										String timerUDAName = taele.getAttribute("javaActionSet");
										timerUDAs.add(timerUDAName);
										ExecuteJavaActionSetTimerTaskSpec stts = new ExecuteJavaActionSetTimerTaskSpec();
										stts.setJavaActionSetField(timerUDAName);
										TimerTaskSpecVect.addElement(stts);
									}
									if (DOMUtils.getTagName(taele).equals("SendMailAction")) {
										SendMailTimerTaskSpec smtts = new SendMailTimerTaskSpec();

										smtts.setMailFrom(taele.getAttribute("mailFrom"));
										smtts.setMailTo(taele.getAttribute("mailTo"));
										smtts.setCCTo(taele.getAttribute("ccTo"));
										smtts.setBCCTo(taele.getAttribute("bccTo"));
										smtts.setMailBody(taele.getAttribute("body"));
										smtts.setMailSubject(taele.getAttribute("subject"));

										TimerTaskSpecVect.addElement(smtts);
									}
								}
								ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
								TimerTaskSpecVect.copyInto(ttsArray);
							}
						}

						//	Timer Procedure is done, Get the timer time settings.
						//  and create the ProcessTimer private data structure.
						String xmlstring = null;
						int type = Integer.parseInt(tdele.getAttribute("type"));
						// Unlike activity timers, due-date process timers accept types 2 and 3.
						if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
							String time = tdele.getAttribute("time");
							String timeTimeExp = "";
							if(tdele.hasAttribute("timerTimeExpression"))
								timeTimeExp = tdele.getAttribute("timerTimeExpression");
							TimerTimeSpec tts = new TimerTimeSpec(time, type , timeTimeExp);
							//	we can create the ProcessTimer data.				
							ProcessTimer pt = new ProcessTimer(tts, ttsArray);
							//	Convert it to a string
							xmlstring = ProcessTimer.convertPTToXML(pt);
						}
						//	Put it in the backend field in the timerdefinitionstruct
						//	And push the record in the vector.
						ptds.timerData = xmlstring;
						timerDefVect.addElement(ptds);
					}
				}
				ProcessTimerDefinitionStruct[] ptdsArray = new ProcessTimerDefinitionStruct[timerDefVect.size()];
				timerDefVect.copyInto(ptdsArray);

				pds.timerDefinitions = ptdsArray;
			}
		}
	}
	/**
	 * Builds the Java action set element from the given XML and imports it
	 * into the given document.
	 * @param xmlString
	 * @param appendToDoc
	 * @param dmsPathMappings
	 * @return the imported Java action set node
	 */
	private static Node getJASElement(String xmlString, Document appendToDoc, String[][] dmsPathMappings) throws Exception {

		// The string is passed through encryptPasswordForWebServiceJA before parsing, so
		// everything below works on its output rather than on the raw input.
		String encryptedJasString = encryptPasswordForWebServiceJA(xmlString);
		// Check for predefined Send Email JA whose attachment
		// fields contain DMS paths
		// If yes, then the path need to be converted into AWB format
		JavaActionSet jas = (JavaActionSet) JavaActionSet.convertFromXML(encryptedJasString);
		com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[] actions = jas.getJavaActionsArray();
		if (actions != null && actions.length > 0) {
			for (int i = 0; i < actions.length; i++) {
				com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action = actions[i];
				// For the predefined Send Email action, attachment paths are translated using
				// dmsPathMappings with mode 1 before the set is converted back to DOM.
				if (isPreDefSendEmailJA(action)) {
					translateAttPathsInSendEmailAction(action, dmsPathMappings, 1);
				}
			}
		}
		Element jasElement = JavaActionSet.convertToDomXML(jas, dmsPathMappings);
		// The element is built in a different document, so it must be imported, deeply, before it
		// can be appended to appendToDoc. The returned node is the copy owned by appendToDoc; it
		// is not yet attached.
		return appendToDoc.importNode(jasElement, true);
	}
	private Hashtable getTransitionConditions(ActivityDefinitionStruct actDef, Document doc) throws Exception {

		// Only condition-split activities (type 5) with non-empty private data contribute.
		// privateData must not be null, or reading its length throws NullPointerException.
		if (actDef.privateData.length > 0 && actDef.activityTypeId == 5L) {

			ConditionSplitDPD csdpd = null;

			csdpd = ConditionSplitDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
			String contText;
			String condAttr = csdpd.getConditionAttribute();
			for (int i = 0; i < csdpd.getAllBranchInfos().size(); i++) {
				// comparisionOperandValue must not be null, or unboxing throws
				// NullPointerException.
				int comparisionOperandValue = new Integer(((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).comparisionOperandValue).intValue();
				String comparisionValue = (String) ((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).comparisionValue;
				String arrowLabel = ((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).arrowLabel;
				boolean isDefault = ((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).isDefault;

				Element transCondEle = doc.createElement("Condition");
				if (isDefault) {
					// A default branch is marked OTHERWISE but still receives the full condition
					// text.
					transCondEle.setAttribute("Type", "OTHERWISE");
				} else {
					transCondEle.setAttribute("Type", "CONDITION");
				}
				// The condition text is attribute, mapped operator and value, separated by single
				// spaces. For example, attribute "amount", value "100" and a mapped operator op
				// give "amount op 100".
				contText = condAttr + " " + getComparisonOperatorMapping(comparisionOperandValue) + " " + comparisionValue;
				transCondEle.appendChild(doc.createTextNode(contText));

				// The key is the activity id with the arrow label appended directly. For example,
				// id 42 and label "Yes" give "42Yes". Two branches of one activity with the same
				// label overwrite each other.
				transConditions.put(Long.toString(actDef.activityDefinitionId) + arrowLabel, transCondEle);

			}
		}
		// This returns the shared field, which holds the conditions of every activity processed so
		// far by this instance, not only this one.
		return transConditions;
	}
}
