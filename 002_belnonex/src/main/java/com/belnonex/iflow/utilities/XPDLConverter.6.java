package com.belnonex.iflow.utilities;
import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.XPDLConvertResultImpl;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.XPDLConvertResult;

import java.awt.Point;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPDLConverter {

	private Vector actDefStructVect = new Vector();
	private Vector arrDefStructVect = new Vector(); //Vector of ArrowDefStructs
	private boolean isXPDL2 = true;
	private boolean isXPDL21 = false;
	private boolean isCreatedWithIBPM = true;
	private Hashtable udaNameValueTable = new Hashtable();
	boolean readStandardTag = true;
	private long currentId=1;
	private String ibpmVersion = null;
	private Document outputDoc = null;
	private String origProcessId = null;
	private Vector timerDataSetDefVect = new Vector();
	private Vector warnings = new Vector();
	private String pageAttrName = "PageId";

	/**
	 * Get the specified Implementation element from an ActivityDefinitionStruct.
	 */
	Element getImplementation(ActivityDefinitionStruct ads, Document doc) throws Exception {
		Log.println(2, "XPDLConverter: getImplementation(): Started");
		// makeImplementation reads the output document from this field, so it must be set before
		// the call and is cleared afterwards. The Dummy element is only a detached parent for the
		// new Implementation element.
		outputDoc = doc;
		Element dummy = doc.createElement("Dummy");
		Element newImplElement = makeImplementation(dummy, ads);
		outputDoc = null;
		Log.println(2, "XPDLConverter: getImplementation(): Completed");
		return newImplElement;
	}

	private Element makeIntermediateEvents(Element activitiesEle,
					ActivityDefinitionStruct actDef,
					ArrowDefinitionStruct arrowDef,
					int intermediateType,
					Map laneIdRectMap) throws Exception {
		Element activityEle = makeChild(activitiesEle, "Activity");
		// currentId is shared by every generated intermediate event, so each one gets a distinct
		// Id within this converter.
		activityEle.setAttribute("Id", "IntermediateEvent"+Long.toString(currentId));
		currentId++;
                activityEle.setAttribute("Name", actDef.label+"_"+arrowDef.label);
		// Event
		Element eventEle = makeChild(activityEle, "Event");
		Element intermediateEventEle = makeChild(eventEle, "IntermediateEvent");
		// 1 gives Timer, 2 Message, 3 Multiple; any other value gives None.
		if(intermediateType==1) {
			intermediateEventEle.setAttribute("Trigger", "Timer");
		} else if(intermediateType==2) {
			intermediateEventEle.setAttribute("Trigger", "Message");
		} else if(intermediateType==3) {
			intermediateEventEle.setAttribute("Trigger", "Multiple");
		} else {
			intermediateEventEle.setAttribute("Trigger", "None");
		}
		intermediateEventEle.setAttribute("Target", Long.toString(actDef.activityDefinitionId));
		intermediateEventEle.setAttribute("Implementation", "Other");

		// NodeGraphicsInfos
		Element nodeGraphicsInfosElement = makeChild(activityEle, "NodeGraphicsInfos");
		Element nodeGraphicsInfoElement = makeChild(nodeGraphicsInfosElement, "NodeGraphicsInfo");
		// Offset by half the 18x18 node so the event is centred on the arrow's start point.
		// Example: posX1=100, posY1=40 gives a node at (91,31) spanning x 91..109.
		Point startPoint = new Point(arrowDef.posX1-9,arrowDef.posY1-9);

		nodeGraphicsInfoElement.setAttribute("Height", Double.toString(18));
		nodeGraphicsInfoElement.setAttribute("Width", Double.toString(18));
		nodeGraphicsInfoElement.setAttribute("FillColor", "light blue");
		Point nodeSize = new Point(18,18);
		String laneId = getLaneId(nodeSize,startPoint,laneIdRectMap);
		if(laneId!=null && laneId.length()>0) nodeGraphicsInfoElement.setAttribute("LaneId", laneId);
		nodeGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");
		nodeGraphicsInfoElement.setAttribute("IsVisible", "true");
		nodeGraphicsInfoElement.setAttribute(pageAttrName, "1");
		Element coordinates = makeChild(nodeGraphicsInfoElement,"Coordinates");
	    coordinates.setAttribute("XCoordinate", Double.toString(startPoint.x));
	    coordinates.setAttribute("YCoordinate", Double.toString(startPoint.y));

	    return activityEle;
	}

	private Element makeImplementation(Element activityEle, ActivityDefinitionStruct actDef) throws Exception {
		Document doc=outputDoc;
		Element implEle = makeChild(activityEle, "Implementation");
		// Types 7, 9 and 11 produce a SubFlow, and 2 and 10 produce "No". Every other type still
		// returns an empty Implementation element attached to the activity.
		switch((int)actDef.activityTypeId) {
		case 7:
		case 9:
		case 11: {
			Element subFlowEle = doc.createElement("SubFlow");
			subFlowEle.setAttribute("Id", Long.toString(actDef.subProcessDefinitionId));
			String execType = null;
			//asynch get/put
			if (actDef.activityTypeId == 9) execType = "ASYNCHR";
			//synch get/put
			else if (actDef.activityTypeId == 7 || actDef.activityTypeId == 11) execType = "SYNCHR";
			subFlowEle.setAttribute("Execution", execType);
			subFlowEle.setAttribute("Name", actDef.subProcessDefinitionName);
			makeDataMapping(subFlowEle,actDef, true);
			implEle.appendChild(subFlowEle);
			break;
		}
		case 2:
		case 10: {
			Element noEle = doc.createElement("No");
			implEle.appendChild(noEle);
			break;
		}
		default:
			break;
		}
		return implEle;
	}

        private static String[] getUniqueRolesOf(ActivityDefinitionStruct[] activityDefinitions) {
                // The set drops duplicate roles, and its iteration order isn't defined. Null or
                // blank roles are skipped, but non-blank roles are kept untrimmed, so " A" and "A"
                // both appear.
                Set roles = new HashSet();
                for (int i = 0; i < activityDefinitions.length; i++) {
                        if (activityDefinitions[i].role != null
                                        && activityDefinitions[i].role.trim().length() > 0) {
                                roles.add(activityDefinitions[i].role);
                        }
                }
                return (String[])roles.toArray(new String[roles.size()]);
        }

	Element makeDataMapping(ActivityDefinitionStruct actDef,Document doc) throws Exception {
		Log.println(2, "XPDLConverter: makeDataMapping(): Started");
		// Same pattern as getImplementation: the private overload builds into outputDoc. The
		// returned wrapper holds a single ibpm:DataMappings child.
		outputDoc=doc;
		Element dummy = doc.createElement("ExtendedAttribute");
		dummy.setAttribute("Name", "DataMappings");
		makeDataMapping(dummy, actDef, false);
		outputDoc=null;
		Log.println(2, "XPDLConverter: makeDataMapping(): Completed");
		return dummy;

	}

	private void makeDataMapping(Element parent,ActivityDefinitionStruct actDef, boolean isStandard) throws Exception {
		DataMapping dataMap= null;
		// Types 7 and 11 hold SubProcessPD XML; every other type is read as ChainedProcessPD.
		// privateData is decoded as UTF-8.
		if (actDef.activityTypeId == 7 || actDef.activityTypeId == 11) {
			SubProcessPD sppd = null;
			sppd = SubProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
			dataMap = sppd.getDataMapping();
		} else {
			ChainedProcessPD cppd = null;
			cppd = ChainedProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
			dataMap= cppd.getDataMapping();
		}

		Element dataMapContainer = null;
		if(isStandard) {
			dataMapContainer=makeChild(parent, "DataMappings");
		} else {
			dataMapContainer=makeChild(parent, "ibpm:DataMappings");
		}
		Vector dataMapElements = dataMap.getDataMappingElements();
		for (int m=0;m<dataMapElements.size();m++) {
			DataMappingElement dme = (DataMappingElement)dataMapElements.elementAt(m);
			Element dataMapEle = null;
			// The standard form puts the source as Actual text and the target as the Formal
			// attribute. The ibpm form stores both as attributes.
			if(isStandard) {
				dataMapEle = makeChild(dataMapContainer,"DataMapping");
				makeChildText(dataMapEle, "Actual", dme.sourceDataSetElementIdentifier);
				dataMapEle.setAttribute("Formal", dme.targetDataSetElementIdentifier);
			} else {
				dataMapEle = makeChild(dataMapContainer,"ibpm:DataMapping");
				dataMapEle.setAttribute("ProcessDataField", dme.sourceDataSetElementIdentifier);
				dataMapEle.setAttribute("SubProcessDataField", dme.targetDataSetElementIdentifier);
			}
			// Both flags set gives INOUT and only fromTarget gives OUT. Only fromSource, or
			// neither flag, gives IN.
			String direction = "IN";
			if(dme.fromSource && dme.fromTarget) {
				direction="INOUT";
			} else if (dme.fromTarget ) {
				direction="OUT";
			}
			dataMapEle.setAttribute("Direction", direction);
		}
	}

	/**
	 * Get the specific private data from the ActivityDefinitionStruct data.
	 */
	Element getPrivateData(ActivityDefinitionStruct actDef,Document doc)throws Exception {
		Log.println(2, "XPDLConverter: getPrivateData(): Started");

		Element privatedata = doc.createElement("ibpm:PrivateData");
		// Empty private data yields an empty ibpm:PrivateData element.
		if (actDef.privateData.length>0) {
			if (actDef.activityTypeId == 5) {
				ConditionSplitDPD csdpd = null;
				csdpd = ConditionSplitDPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
				Element csdpdele = null;
				csdpdele = doc.createElement("CondSplitPrivateData");
				csdpdele.setAttribute("conditionAttribute", csdpd.getConditionAttribute());
				if(csdpd.getConditionAttributeXPath()!=null) {
					csdpdele.setAttribute("conditionAttributeXPath", csdpd.getConditionAttributeXPath());
				}
				for (int l=0;l<csdpd.getAllBranchInfos().size();l++) {
					Element csbiele = null;
					csbiele = doc.createElement("CondSplitBranchInfo");
					csbiele.setAttribute("isDefault", (new Boolean(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).isDefault)).toString());
					csbiele.setAttribute("arrowLabel", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).arrowLabel);
					csbiele.setAttribute("comparisionOperandValue",(Integer.toString(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionOperandValue)));
					csbiele.setAttribute("comparisionValue", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionValue.toString());
					csbiele.setAttribute("ordinal", "l");
					csdpdele.appendChild(csbiele);
				}
				privatedata.appendChild(csdpdele);

				getTransitionConditions( actDef, doc);
			}
			if (actDef.activityTypeId == 10) {
				VotingSpecDPD votingSpecDPD = null;
				votingSpecDPD = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
				Element votingSpecEle = null;
				votingSpecEle = doc.createElement("VotingPrivateData");
				votingSpecEle.setAttribute("evaluateRulesMode", Integer.toString(votingSpecDPD.getEvaluateRulesMode()));
				votingSpecEle.setAttribute("defaultChoice", votingSpecDPD.getDefaultChoice());
				for (int l=0;l<votingSpecDPD.getAllVotingRules().size();l++) {
					Element votingRuleEle = null;
					votingRuleEle = doc.createElement("VotingRule");
					votingRuleEle.setAttribute("arrowLabel", ((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).arrowLabel);
					votingRuleEle.setAttribute("type",(Integer.toString(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).type)));
					votingRuleEle.setAttribute("threshold", Integer.toString(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).threshold));
					votingRuleEle.setAttribute("ordinal", "l");
					votingSpecEle.appendChild(votingRuleEle);
				}
				privatedata.appendChild(votingSpecEle);
			}
			if (actDef.activityTypeId == 7 || actDef.activityTypeId == 9 || actDef.activityTypeId == 11) {
				DataMapping dm = null;
				if (actDef.activityTypeId == 7 || actDef.activityTypeId == 11) {
					SubProcessPD sppd = null;
					sppd = SubProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
					dm = sppd.getDataMapping();
				} else {
					ChainedProcessPD cppd = null;
					cppd = ChainedProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
					dm= cppd.getDataMapping();
				}
				Element dmele = null;
				dmele = doc.createElement("ibpm:DataMapping");
				Vector dataMapElements = dm.getDataMappingElements();
				for (int m=0;m<dataMapElements.size();m++) {
					Element dmeele = doc.createElement("DataMappingElement");
					DataMappingElement dme = (DataMappingElement)dataMapElements.elementAt(m);
					dmeele.setAttribute("sourceDataSetElementName", dme.sourceDataSetElementIdentifier);
					if(dme.getXPathForSourceDataSetElement()!=null) {
						dmeele.setAttribute("sourceDataSetElementXPath", dme.getXPathForSourceDataSetElement());
					}
					dmeele.setAttribute("targetDataSetElementName", dme.targetDataSetElementIdentifier);
					if(dme.getXPathForTargetDataSetElement()!=null) {
						dmeele.setAttribute("targetDataSetElementXPath", dme.getXPathForTargetDataSetElement());
					}
					dmeele.setAttribute("fromSource", String.valueOf(dme.fromSource));
					dmeele.setAttribute("fromTarget", String.valueOf(dme.fromTarget));
					dmele.appendChild(dmeele);
				}
				privatedata.appendChild(dmele);
			}
		}//if
		Log.println(2, "XPDLConverter: getPrivateData(): Completed");
		return privatedata;
	}


	/** ***************************************************************************************
	 ****************************************************************************************
	 ****************************        CODE  FOR CONVERT FROM XPDL   */

	private Vector convertFromXPDLDom(Document doc, ProcessDefinitionProxy pdProxy, boolean list, String[][] dmsPathMappings) throws ModelException {

		Vector resultList = new Vector();

		try {
			Element root = doc.getDocumentElement();
			Element packageHeader = getNamedChildElement(root, "PackageHeader");
			if (packageHeader != null) {
				String XPDLVersion = AsapUtils.getChildTagValue(packageHeader, "XPDLVersion");
				if (XPDLVersion != null && XPDLVersion.length() > 0) {
					// Any version not starting with "0" or "1" counts as XPDL 2. A missing or
					// empty version keeps the field defaults.
					isXPDL2 = (!XPDLVersion.startsWith("1") && !XPDLVersion.startsWith("0"));
					isXPDL21 = XPDLVersion.startsWith("2.1");
				}
				String vendor = AsapUtils.getChildTagValue(packageHeader, "Vendor");
				// A missing PackageHeader leaves isCreatedWithIBPM at its default of true.
				if (vendor == null || vendor.indexOf("Fujitsu") == -1)
					isCreatedWithIBPM = false;
			}

			// read the 'Build' extended attribute of the package to find the engine version
			Element packageExtAttr = getNamedChildElement(root, "ExtendedAttributes");
			if (packageExtAttr != null) {
				Element verElement = AsapUtils.searchForGrandChildWithAttributeValue(packageExtAttr,"Name","Build");
				if(verElement != null)
					ibpmVersion = verElement.getAttribute("Value");
			}
			 double version = -1.0;
			 if(ibpmVersion != null && ibpmVersion.trim().length() > 0) {
				 // Only the text before the first space is parsed. Example: "7.0 rev 0 build
				 // 12345" gives "7.0", which trimSubMinorVersion then reduces before parseDouble.
				 // A value that still isn't numeric throws and ends in the outer catch.
				 int spaceIndex = ibpmVersion.indexOf(" ");
				 String tempVersionInfo = spaceIndex >= 0 ? ibpmVersion.substring(0, spaceIndex) : ibpmVersion; // eg:7.0 rev 0 build 12345
				 String versionInfo = trimSubMinorVersion(tempVersionInfo);
				 version = Double.parseDouble(versionInfo);
			 }
			 if( isCreatedWithIBPM ){
				 // For files from this product, standard tags are read only when the Build version
				 // is at least 11 and the package is XPDL 2.1; a missing Build leaves version at
				 // -1, so such files skip the standard tags. Files from other vendors keep the
				 // field's current value.
				 if(version < 11 || (version >= 11 && isXPDL21 == false)){
					 readStandardTag = false;
				 }
			 }
			 if(readStandardTag) {
				 Element artifacts = getNamedChildElement(root, "Artifacts");
				 Element associations = getNamedChildElement(root, "Associations");
				 if(artifacts != null){
					 parseArtifacts(artifacts);
				 }
				 if(associations != null){
					 parseAssociations(associations);
				 }
			 }
			Element workFlowProcessContainer = getNamedChildElement(root, "WorkflowProcesses");

			if (workFlowProcessContainer == null) {
				return resultList;
			}

			Enumeration enumWfps = DOMUtils.getChildElements(workFlowProcessContainer);

			while (enumWfps.hasMoreElements()) {
				// Warnings are reset per process so each result carries only its own problems.
				warnings = new Vector();
				Element ele2 = (Element) enumWfps.nextElement();

				// Children other than WorkflowProcess are ignored.
				if ( DOMUtils.getTagName(ele2) == null || !DOMUtils.getTagName(ele2).equals("WorkflowProcess") ) {
					continue;
				}

				ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
				origProcessId = ele2.getAttribute("Id");
				try{
					pds.processDefinitionId = Long.parseLong(origProcessId);
				} catch(NumberFormatException nfe) {
					// non-numeric id: keep the default
				}
				long id = getId(origProcessId);
				// Activity and arrow collections are rebuilt for each process.
				actDefStructVect = new Vector();
				arrDefStructVect = new Vector();

				pds.label = ele2.getAttribute("Name");
				if (pds.label == null || pds.label.trim().length() == 0) {
					pds.label = "WorkflowProcess";
				}

				Element dataEle =getNamedChildElement(ele2, "FormalParameters");

				// FormalParameters takes precedence; DataFields is used only when it is absent.
				if (dataEle == null) {
				    dataEle = getNamedChildElement(ele2, "DataFields");
				}
				//safe-guard to avoid parsing if no DataFields are defined.
				if (dataEle != null) {
					Enumeration dataFieldEnum = DOMUtils.getChildElements(dataEle);
					while (dataFieldEnum.hasMoreElements()) {
						Element dataField = (Element)dataFieldEnum.nextElement();
						if (dataField != null && ("DataField".equals(DOMUtils.getTagName(dataField)) || "FormalParameters".equals(DOMUtils.getTagName(dataField)))) {
							String initialValue = DOMUtils.getChildValue(dataField, "InitialValue");
							// A data field without an InitialValue is stored with an empty string.
							if (initialValue == null) {
								initialValue = "";
							}
							udaNameValueTable.put(dataField.getAttribute("Name"), initialValue);
						}
					}
				}

				Element transitionsEle = getNamedChildElement(ele2, "Transitions");
				if (transitionsEle != null) {
					parseTransitions(pds, transitionsEle);
				} else {
					//transition container not found
					Translatable warning = new ModelException(19629,origProcessId);
					Log.println(2,warning.toString());
					warnings.add(warning);
				}

				Element prodHeadEle = getNamedChildElement(ele2, "ProcessHeader");
				if(prodHeadEle!=null) {
					pds.description = AsapUtils.getChildTagValue(prodHeadEle,"Description");
					try {
						// A missing, non-numeric or negative priority leaves the default in place;
						// Integer.parseInt throws NumberFormatException on null as well.
						int priority = Integer.parseInt(AsapUtils.getChildTagValue(prodHeadEle,"Priority"));
						if(priority>=0) {
							pds.priority = priority;
						}
					} catch(NumberFormatException npe) {
						// invalid priority: keep the default
					}
				}
				if(pds.description == null) {
					pds.description = "";
				}
				Element actsEle = getNamedChildElement(ele2, "Activities");
				if (actsEle != null) {
					parseActivities(pds, actsEle, dmsPathMappings, null);
				}

				parseActivitySets(ele2, pds, dmsPathMappings);

				// Pools are read from the package root, not from the process element.
				Element pe = getNamedChildElement(root, "Pools");
				Element extEle =getNamedChildElement(ele2, "ExtendedAttributes");

				if (extEle != null) {
		    		    parseExtAttrsForPlan(pds, extEle, pe, dmsPathMappings);
				}

				DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();
				if (dataEle != null) {
			    		parseDataFields(pds, dataEle, dsds, dmsPathMappings, true);
				} else if (timerDataSetDefVect.size()>0) {
					dsds.elements = getDataSetDefinitionArray(timerDataSetDefVect);
				}
				pds.dataset = dsds;
				//Validate the imported plan

				pds.removeInvalidArrows(warnings);
				try {
					// A failure here is turned into a per-process result and the loop moves on.
					// The continue also skips the single-item break below, so with list false the
					// next WorkflowProcess is tried.
					changeIds(pds,pdProxy);
				} catch (Exception e) {
					//...add exception to results, for this plan.
					XPDLConvertResult result = new XPDLConvertResultImpl(id, e);
					resultList.add(result);
					//...and continue;
					continue;
				}
				adjustNamesToSizeLimits(pds);

				Plan plan = new PlanImpl(pds);
				//Prepare the result objects:
				//...for warnings.size()>0, create result with warnings.
				Translatable [] problems = new Translatable[warnings.size()];
				for(int i = 0 ; i < warnings.size() ; i++){
					problems[i] = (Translatable) warnings.get(i);
				}

				XPDLConvertResult result = new XPDLConvertResultImpl(id, plan, problems);
				resultList.add(result);


				// With list false, only the first successfully converted process is returned.
				if (!list) {
					break; //break since a single item is required
				}

			} // while !plans

			return resultList;
		} catch (Exception e) {
			Log.println(0, e);
			Log.println(0, "Convert From XPDL Failed");
			throw new ModelException(19614,e);

		}
	}
}
