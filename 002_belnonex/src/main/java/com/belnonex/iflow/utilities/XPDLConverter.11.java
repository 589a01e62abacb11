package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UpperLeftPointConverter;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts XPDL activity data into ActivityDefinitionStruct entries. conditions maps arrow
 * definition ids (Long) to condition strings. The node-level maps are drained as activities are
 * processed.
 */
public class XPDLConverter {
	private Vector arrDefStructVect = new Vector();
	private Hashtable conditions = new Hashtable();
	private Hashtable defaultConditions = new Hashtable();
	private boolean isXPDL2 = true;
	private HashMap nodeLevelAssociationsMap = new HashMap();
	private HashMap nodeLevelArtifactsMap = new HashMap();
	private String ibpmVersion = null;

	private void copyNodeLevelAssociationsAndArtifacts(long actDefId, Document foreignAttrDoc, Element customAttrRoot) throws Exception {
		// Associations with source or target equal to actDefId.
		// add mapped ExtendedAttributes with custom attributes for corresponding source and target artifacts
		// of corresponding imported model. duplicate imported artefact in custom attributes
		// create Element node in custom Extended Attribute root
		Element assExtAttEle = DOMUtils.createChildElement(foreignAttrDoc, customAttrRoot, "ExtendedAttribute");
		assExtAttEle.setAttribute("Name", "Associations");
		Element associationsEle = DOMUtils.createChildElement(foreignAttrDoc, assExtAttEle, "ibpm:Associations");

		// create Element node in custom Extended Attribute root
		Element artExtAttEle = DOMUtils.createChildElement(foreignAttrDoc, customAttrRoot, "ExtendedAttribute");
		artExtAttEle.setAttribute("Name", "Artifacts");
		Element artifactsEle = DOMUtils.createChildElement(foreignAttrDoc, artExtAttEle, "ibpm:Artifacts");

		// Associations and artifacts are consumed from the instance maps. A second call for the
		// same id adds only the empty wrapper elements. An artifact linked to several activities
		// is copied only under the first one processed.
		if (nodeLevelAssociationsMap.containsKey(new Long(actDefId))) {
			// process associations by appending value of associations and deleting entry in nodeLevelAssociations
			ArrayList associationsList = (ArrayList) nodeLevelAssociationsMap.get(new Long(actDefId));
			while (!associationsList.isEmpty()) {
				Element associationEle = (Element) associationsList.get(0);
				// use the source if it is a known artifact, otherwise the target
				String artifactId = associationEle.getAttribute("Source");
				// The source is preferred. If it is not in the map, for example because it was
				// already copied, the target is tried. If neither is found, only the association
				// is copied.
				if (!nodeLevelArtifactsMap.containsKey(artifactId))
					artifactId = associationEle.getAttribute("Target");

				Element artifactEle = (Element) nodeLevelArtifactsMap.get(artifactId);

				if (artifactEle != null) {
					// each artifact is copied only once
					duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
					nodeLevelArtifactsMap.remove(artifactId);
				}

				duplicateElement(foreignAttrDoc, associationEle, associationsEle);
				associationsList.remove(0);
			}
			nodeLevelAssociationsMap.remove(new Long(actDefId));
		}
	}

	/**
	 * isXPDL2 is true unless changed elsewhere, so nodeIdentifier2 is the default path.
	 */
	private void determineNodeType(Element actEle, ActivityDefinitionStruct ads, String nodeTypeHint) throws Exception {
		if (isXPDL2) {
			nodeIdentifier2(actEle, ads, nodeTypeHint);
		}
		else {
			nodeIdentifier1(actEle, ads, nodeTypeHint);
		}
	}

	private void nodeIdentifier1(Element actEle, ActivityDefinitionStruct ads, String nodeTypeHint) throws Exception {
		// An explicit NodeType extended attribute takes precedence
		Element EAContainer = getNamedChildElement(actEle, "ExtendedAttributes");
		Element nodeTypeEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "NodeType");

		if (nodeTypeEA != null) {
			String nodeTypeStr = nodeTypeEA.getAttribute("Value");

			if (nodeTypeStr != null && nodeTypeStr.length() > 0) {
				long nodeType = Long.parseLong(nodeTypeStr);
				ads.activityTypeId = nodeType;
				return;
			}
		}

		//Check activity implementation - if the node is of the subflow type, ADS.activityType is subprocess
		Element implementationEle = getNamedChildElement(actEle, "Implementation");
		if (implementationEle != null) {
			Element subFlowEle = getNamedChildElement(implementationEle, "SubFlow");
			if (subFlowEle != null) {
				String synchronicity = subFlowEle.getAttribute("Execution");
				// Only the exact value "ASYNCHR" gives 9; any other or absent Execution is treated
				// as synchronous.
				if ("ASYNCHR".equals(synchronicity))
					ads.activityTypeId = 9L;
				else {
					Element remoteUriEle = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "subProcessDefinitionURI");
					if (remoteUriEle != null) {//remote
						String name = remoteUriEle.getAttribute("Value");
						if (name != null) {
							ads.subProcessDefinitionURI = name;
							ads.activityTypeId = 11L;
						}
						else {
							ads.activityTypeId = 7L;
						}
					}
					else {//no name, local
						ads.activityTypeId = 7L;
					}
				}

				return;
			}

			// An Implementation without SubFlow is a normal node, whatever the arrows say.
			ads.activityTypeId = 2L;
			return;
		}

		//Now node identifier 1 operates on arrow definition list to conclude the type of the node.
		boolean hasInboundArrows = false;
		int numInboundArrows = 0;
		boolean hasOutboundArrows = false;
		int numOutboundArrows = 0;
		boolean hasConditions = false;

		ArrowDefinitionStruct[] arrowsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
		arrDefStructVect.copyInto(arrowsArray);
		int i;
		for (i = 0; i < arrowsArray.length; i++) {
			if (arrowsArray[i].targetActivityDefinitionId == ads.activityDefinitionId) {
				hasInboundArrows = true;
				numInboundArrows++;
			}
		}

		ConditionSplitDPD csdpd = new ConditionSplitDPD();

		for (int k = 0; k < arrowsArray.length; k++) {
			if (arrowsArray[k].srcActivityDefinitionId == ads.activityDefinitionId) {
				hasOutboundArrows = true;
				numOutboundArrows++;

				String conditionspec = (String) conditions.get(new Long(arrowsArray[k].arrowDefinitionId));

				if (conditionspec != null) { // Node has conditional outbound arrows
					hasConditions = true;
					ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
					csbi.arrowLabel = arrowsArray[k].label;
					// Every conditional branch is marked as default on this path;
					// defaultConditions is not consulted.
					csbi.isDefault = true;
					String comparision = null;
					int index = 0;

					// Two-character operators are tested before their one-character prefixes, so
					// ">=" is never read as ">" with a value starting with "=". Only the first
					// occurrence counts: "amount >= 100" gives operand 5, attribute "amount" and
					// value "100".
					if ((index = conditionspec.indexOf("==")) != -1) {
						csbi.comparisionOperandValue = 0;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">=")) != -1) {
						csbi.comparisionOperandValue = 5;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">")) != -1) {
						csbi.comparisionOperandValue = 4;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("<=")) != -1) {
						csbi.comparisionOperandValue = 3;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf("<")) != -1) {
						csbi.comparisionOperandValue = 2;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("!=")) != -1) {
						csbi.comparisionOperandValue = 1;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else {// Continue with the next arrow
						// hasConditions is already true here, so the node still becomes a
						// condition splitter even if every branch is skipped.
						continue;
					}

					/*
					 * No trim here - a string value for the condition could
					 * start or end with white space
					 */
					csbi.comparisionValue = comparision.substring(0, comparision.length());
					String attr = (conditionspec.substring(0, index)).trim();
					csdpd.setConditionAttribute(attr);
					csdpd.addBranchInfo(csbi);
				}
			}
		}

		// Arrow direction decides before any condition: a node with only inbound arrows is 1, with
		// only outbound arrows 0. A node with neither goes on to the condition and restriction
		// checks.
		if (hasInboundArrows && !hasOutboundArrows) {
			ads.activityTypeId = 1L;
			return;
		}
		else if (!hasInboundArrows && hasOutboundArrows) {
			ads.activityTypeId = 0L;
			return;
		}
		else if (hasConditions) {// Condition splitter or join which acts as splitter
			// The branch infos are serialized as UTF-8 XML into privateData.
			ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
			ads.activityTypeId = 5L;
			return;
		}

		//For the remaining types, check the transition restrictions - if any - for join and split info
		//Else, assign the default
		Element transRest = getNamedChildElement(actEle, "TransitionRestrictions");
		if (transRest != null) {
			Element tRest = getNamedChildElement(transRest, "TransitionRestriction");
			if (tRest != null) {
				//Assign default attributes for join and split if they are not present
				String joinType = null;
				String splitType = null;

				Element splitElement = getNamedChildElement(tRest, "Split");
				if (splitElement != null)
					splitType = splitElement.getAttribute("Type");

				Element joinElement = getNamedChildElement(tRest, "Join");
				if (joinElement != null)
					joinType = joinElement.getAttribute("Type");

				//Assign defaults
				if (joinType == null)
					joinType = "XOR";
				if (splitType == null)
					splitType = "AND";

				//See if it is a xor/join
				if (joinType.equals("XOR") && splitType.equals("AND")) {
					ads.activityTypeId = 6L;
					return;
				}
				if (joinType.equals("AND")) {
					ads.activityTypeId = 4L;
					return;
				}
				if (splitType.equals("XOR")) {
					ads.activityTypeId = 5L;
					return;
				}
			}
		}

		ads.activityTypeId = 2L;
	}

	private void nodeIdentifier2(Element actEle, ActivityDefinitionStruct ads, String nodeTypeHint) throws Exception {

		// An explicit NodeType extended attribute takes precedence
		Element EAContainer = getNamedChildElement(actEle, "ExtendedAttributes");
		Element nodeTypeEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "NodeType");

		if (nodeTypeEA != null) {
			String nodeTypeStr = nodeTypeEA.getAttribute("Value");

			if (nodeTypeStr != null && nodeTypeStr.length() > 0) {
				long nodeType = Long.parseLong(nodeTypeStr);
				ads.activityTypeId = nodeType;
				return;
			}
		}

		//Check activity implementation - if the node is of the subflow type, ADS.activityType is subprocess
		Element implementationEle = getNamedChildElement(actEle, "Implementation");
		// If Implementation has no SubFlow, the Route and Event checks are skipped and the default
		// 2 applies.
		if (implementationEle != null) {
			Element subFlowEle = getNamedChildElement(implementationEle, "SubFlow");
			if (subFlowEle != null) {
				String synchronicity = subFlowEle.getAttribute("Execution");
				if ("ASYNCHR".equals(synchronicity))
					ads.activityTypeId = 9L;
				else {
					Element remoteUriEle = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "subProcessDefinitionURI");
					if (remoteUriEle != null) {//remote
						String name = remoteUriEle.getAttribute("Value");
						if (name != null) {
							ads.subProcessDefinitionURI = name;
							ads.activityTypeId = 11L;
						}
						else {
							ads.activityTypeId = 7L;
						}
					}
					else {//no name, local
						ads.activityTypeId = 7L;
					}
				}

				return;
			}
		}
		else {
			//Now only three cases remain - the gateway, the event, or the default normal node type
			Element routeEle = getNamedChildElement(actEle, "Route");
			if (routeEle != null) {
				String gatewayType = routeEle.getAttribute("GatewayType");
				// An absent GatewayType reads as "" and ends in error 30327, not 30326.
				if (gatewayType == null) {
					throw new ModelException(30326);
				}
				if (gatewayType.equals("AND") || gatewayType.equals("Parallel")) {
					ads.activityTypeId = 4L;
				}
				else if (gatewayType.equals("OR") || gatewayType.equals("Inclusive")) {
					ads.activityTypeId = 6L;
				}
				else if (gatewayType.equals("XOR") || gatewayType.equals("Exclusive")) {
					ads.activityTypeId = 5L;
				}
				else
					throw new ModelException(30327, new String[] { gatewayType });
				return;
			}
			else {
				//Lastly, the Event inner node
				Element eventEle = getNamedChildElement(actEle, "Event");
				if (eventEle != null) {
					Element startEventEle = getNamedChildElement(eventEle, "StartEvent");
					if (startEventEle != null) {
						startEventEle.getAttribute("Trigger");
						ads.activityTypeId = 0L;
						return;
					}
					Element endEventEle = getNamedChildElement(eventEle, "EndEvent");
					if (endEventEle != null) {
						endEventEle.getAttribute("Trigger");

						//Whatever be the type, eventually it's a process termination node in BPM
						ads.activityTypeId = 1L;
						return;
					}

					Element intermediateEle = getNamedChildElement(eventEle, "IntermediateEvent");
					if (intermediateEle != null) {
						String ieType = intermediateEle.getAttribute("Trigger");
						if (ieType != null) {
							if ("Timer".equals(ieType)) {
								ads.activityTypeId = 8L;
							}
							else if ("Message".equals(ieType)) {
								ads.activityTypeId = 12L;
							}
						}
						// An intermediate event whose Trigger is neither Timer nor Message returns
						// without setting activityTypeId.
						return;
					}
				}
			}
		}

		//DEFAULT
		ads.activityTypeId = 2L;
	}

	/**
	 * Extracts node graphics information and sets the position and size. Coordinates written by older versions are
	 * taken as they are, others are converted to the upper left point.
	 */
	private void parseNodeGraphicsInfo(Element ngContainer, ActivityDefinitionStruct ads) throws Exception {
		boolean compensateForIncorrectCoordinates = false;
		if (ibpmVersion != null) {
			if (ibpmVersion.startsWith("7.3")) {
				// String comparison, not numeric: any "7.3" version sorting before "7.3 IF730101"
				// keeps its coordinates unchanged, as does every "8.0" version.
				if (ibpmVersion.compareTo("7.3 IF730101") < 0)
					compensateForIncorrectCoordinates = true;
			}
			else if (ibpmVersion.startsWith("8.0")) {
				compensateForIncorrectCoordinates = true;
			}
		}

		Element nodeGraphicsInfoEle = getNamedChildElement(ngContainer, "NodeGraphicsInfo");

		if (nodeGraphicsInfoEle == null)
			return;

		Element coordinatesElement = getNamedChildElement(nodeGraphicsInfoEle, "Coordinates");
		if (coordinatesElement == null)
			return;

		Point pos = new Point();
		String xCoordinate = coordinatesElement.getAttribute("XCoordinate");
		// An absent or non-numeric coordinate throws NumberFormatException. Fractions are
		// truncated, and values outside the short range wrap, e.g. 40000 becomes -25536.
		pos.x = new Double(xCoordinate).shortValue();
		String yCoordinate = coordinatesElement.getAttribute("YCoordinate");
		pos.y = new Double(yCoordinate).shortValue();

		// BPM uses upper left position
		if (!compensateForIncorrectCoordinates)
			pos = UpperLeftPointConverter.getOffsetPoint(pos, ads);

		ads.posX = (short) pos.x;
		ads.posY = (short) pos.y;

		// Set the Width and Height of activity, if present.
		String width = nodeGraphicsInfoEle.getAttribute("Width");
		if (width != null && width.length() != 0) {
			ads.width = new Double(width).intValue();
		}

		String height = nodeGraphicsInfoEle.getAttribute("Height");
		if (height != null && height.length() != 0) {
			ads.height = new Double(height).intValue();
		}
	}

	/**
	 * Parses privateData condition split information
	 * 
	 * @param ads
	 *            Entry being filled up
	 * @param EAContainer
	 *            ExtendedAttributes node from the XPDL document under which to search for PrivateData
	 * @return true if any outgoing arrow has a condition
	 * @throws Exception
	 */
	private boolean parseCondSplitData(ActivityDefinitionStruct ads, Element EAContainer) throws Exception {
		boolean hasConditions = false;
		ArrowDefinitionStruct[] arrowsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
		arrDefStructVect.copyInto(arrowsArray);

		ConditionSplitDPD csdpd = new ConditionSplitDPD();
		for (int k = 0; k < arrowsArray.length; k++) {// process outgoing arrows

			if (arrowsArray[k].srcActivityDefinitionId == ads.activityDefinitionId) {

				Long longId = new Long(arrowsArray[k].arrowDefinitionId);
				String conditionspec = (String) conditions.get(longId);
				ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
				csbi.arrowLabel = arrowsArray[k].label;
				// Arrow labels are cut to at most 64 characters before they are stored in the
				// branch info.
				if (csbi.arrowLabel != null && csbi.arrowLabel.length() > 64) {
					csbi.arrowLabel = csbi.arrowLabel.substring(0, 64);
				}
				// default condition handling
				csbi.isDefault = !(defaultConditions.get(longId) == null);

				if (conditionspec != null && conditionspec.trim().length() >= 1) {

					hasConditions = true;
					String comparision = "";
					int index = 0;

					// Same operator order as in nodeIdentifier1. If no operator matches, index is
					// left at -1, the value stays empty, no condition attribute is set, and the
					// branch is still added.
					if ((index = conditionspec.indexOf("==")) != -1) {
						csbi.comparisionOperandValue = 0;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">=")) != -1) {
						csbi.comparisionOperandValue = 5;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">")) != -1) {
						csbi.comparisionOperandValue = 4;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("<=")) != -1) {
						csbi.comparisionOperandValue = 3;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf("<")) != -1) {
						csbi.comparisionOperandValue = 2;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("!=")) != -1) {
						csbi.comparisionOperandValue = 1;
						comparision = (conditionspec.substring(index + 2)).trim();
					}

					/*
					 * No trim here - a string value for the condition could
					 * start or end with white space
					 */
					csbi.comparisionValue = comparision.substring(0, comparision.length());

					String attr = "";
					if (index != -1) {
						attr = (conditionspec.substring(0, index)).trim();
						csdpd.setConditionAttribute(attr);
					}
					csdpd.addBranchInfo(csbi);
				}
				else {//Default
					// Arrows without a condition are still kept as branches, and privateData is
					// written below even when hasConditions is false.
					csdpd.addBranchInfo(csbi);
				}
			}
		}

		//Read in real order
		if (hasConditions) {
			Vector orderedBranchInfos;
			Element privDataEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "PrivateData");
			if (privDataEA != null) {
				Element privDataEle = getNamedChildElement(privDataEA, "PrivateData");

				if (privDataEle != null) {
					// Branches are reordered to follow the arrowLabel order stored in the
					// document.
					Element pdele = DOMUtils.getRequiredChild(privDataEle, "CondSplitPrivateData");
					if (pdele != null) {
						if (pdele.hasAttribute("conditionAttributeXPath")) {
							csdpd.setConditionAttributeXPath(pdele.getAttribute("conditionAttributeXPath"));
						}
						orderedBranchInfos = new Vector();
						Enumeration enumBranchInfo = DOMUtils.getChildElements(pdele);
						while (enumBranchInfo.hasMoreElements()) {
							Element branchInfoEle = (Element) enumBranchInfo.nextElement();
							if (branchInfoEle != null) {
								String arrowLabel = branchInfoEle.getAttribute("arrowLabel");
								ConditionSplitBranchInfo csbi = csdpd.getBranchInfo(arrowLabel);
								if (csbi != null) {
									orderedBranchInfos.add(csbi);
								}
							}
						}
						// The stored order is used only if every stored label matched a branch;
						// otherwise the arrow order is kept. Example: three outgoing arrows with
						// only two labels found under CondSplitPrivateData keeps the arrow order.
						if (orderedBranchInfos.size() != csdpd.getAllBranchInfos().size()) {
							orderedBranchInfos = csdpd.getAllBranchInfos();
						}
						csdpd.setBranchInfos(orderedBranchInfos);
					}
				}
			}
		}

		ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
		return hasConditions;
	}
}
