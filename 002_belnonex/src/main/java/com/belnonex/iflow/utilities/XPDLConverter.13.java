package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionStructHelper;

import java.awt.Point;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPDLConverter {
	
	
	/**
	 * Codes 0 to 5 map to Java-style operators. Any other code yields "(op n)" instead of
	 * throwing.
	 */
	private static String getComparisonOperatorMapping(int op) throws Exception {
		if (op==0) return "==";
		if (op==1) return "!=";
		if (op==2) return "<";
		if (op==3) return "<=";
		if (op==4) return ">";
		if (op==5) return ">=";
		else return "(op "+op+")";
	}
	
	/**
	 * With ignoreCase, the scan covers every attribute name, including xmlns declarations.
	 */
	private static boolean checkAttribute(Element elem, String attrName, boolean ignoreCase) throws Exception {
		if (elem == null || attrName == null) return false;
		if(ignoreCase==true){
			NamedNodeMap attrs = elem.getAttributes();
			if (attrs != null) {
				for(int i=0; i<attrs.getLength(); i++){
					Node one = attrs.item(i);
					if (one.getNodeName().equalsIgnoreCase(attrName)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return elem.hasAttribute(attrName);
		}
	}
	
	private Vector actDefStructVect = new Vector();
	private Vector arrDefStructVect = new Vector();
	
	private ActivityDefinitionStruct[] adsArray = null;
	private ArrowDefinitionStruct[] ardsArray = null;
	private Hashtable idHash = new Hashtable();
	private Map compActDefMapping = new HashMap();
	private int nextUniqueId = 1;
	
	/**
	 * Returns a local numeric id for the given string. The first time a string
	 * is seen it is given the next sequential number; later calls with the same
	 * string return that same number.
	 */
	private synchronized long getId (String idStr) throws Exception {
		if(idStr == null || idStr.length() == 0){
			throw new ModelException(30325);
		}
		if(idHash.containsKey(idStr) ){
			Long idFromHash = (Long)idHash.get(idStr);
			return (long) idFromHash;
		}
		else{
			Long id = new Long(nextUniqueId++);
			idHash.put(idStr, id);
			return (long)id;
		}
	}

	
	/**
	 * Replaces the client-assigned node ids with permanent ids from pdProxy and rewrites every
	 * reference to them in arrows, parent links and extended attributes. References are first
	 * negated so a client id that equals a newly issued permanent id cannot be mistaken for an
	 * unmapped reference. Example: a client node 5 gets permanent id 9001; an arrow from 5 becomes
	 * -5 and then 9001. The trigger and timer arrays on the struct and on each node must be
	 * non-null.
	 */
	private void changeIds (ProcessDefinitionStruct procDefStruct, ProcessDefinitionProxy pdProxy) throws Exception {
		
		if(procDefStruct == null){
			throw new ModelException(22401);
		}

		Vector actDefTemp = (Vector) actDefStructVect.clone();
		boolean startNodeFound = false;
	
		// only one top-level start node is allowed
		Enumeration e =  actDefTemp.elements();
		while(e.hasMoreElements()){
			ActivityDefinitionStruct ads = (ActivityDefinitionStruct)e.nextElement();
			// A start node counts only at top level (type 0, parent -1). A second one fails with
			// 18083; nested start nodes are not counted.
			if(ads.activityTypeId == 0L && ads.parentActDefId == -1){
				if(startNodeFound){
					throw new ModelException(18083);
				}
				startNodeFound = true;
			}
		}

		adsArray = new ActivityDefinitionStruct[actDefStructVect.size()];
		actDefStructVect.copyInto(adsArray);
		procDefStruct.activityDefinitions = adsArray;
		
		ardsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
		arrDefStructVect.copyInto(ardsArray);
		procDefStruct.arrowDefinitions = ardsArray;
		
		//We have to check each node and each arrow for references to it and update them appropriately:
		Document planExtAttrsDoc = null;
		Element planExtAttrsEle = null;
		// The plan attributes are parsed once and edited by both passes below. They are serialized
		// back only after all nodes are mapped.
		if(procDefStruct.extendedAttributes != null && procDefStruct.extendedAttributes.length() > 0) planExtAttrsDoc = DOMUtils.convertStringToDocument(procDefStruct.extendedAttributes,false,false);
		if(planExtAttrsDoc != null) planExtAttrsEle = planExtAttrsDoc.getDocumentElement();

		//negate the node ids referenced by arrows:
		for(int j=0;j<procDefStruct.arrowDefinitions.length;j++){
			// Negated ids mark references that are still unmapped. They are matched against
			// -clientAssignedId in the loop below, so this must run exactly once and before that
			// loop.
			procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
			procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
		}
		
		//negate the node ids referenced in the plan and node extended attributes:
		for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
			long actId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			Document extAttDoc = null;
			Element actExtAttrs = null;
			// First pass: a node's own extended attributes and the plan attributes take the same
			// negation as the arrows. The second pass can then map -clientId to the permanent id.
			if(procDefStruct.activityDefinitions[i].extendedAttributes != null && procDefStruct.activityDefinitions[i].extendedAttributes.length() > 0) extAttDoc = DOMUtils.convertStringToDocument(procDefStruct.activityDefinitions[i].extendedAttributes,false,false);
			if(extAttDoc != null) actExtAttrs = extAttDoc.getDocumentElement();
			ProcessDefinitionStructHelper.changeAssociationAndArtifactIDs(actId,-actId,planExtAttrsEle,actExtAttrs);
			if(extAttDoc != null) procDefStruct.activityDefinitions[i].extendedAttributes = DOMUtils.convertDomToString(extAttDoc);
		}

		//assign permanent ids to nodes
		for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
			long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			long uniqueId = pdProxy.getUniqueId();
			procDefStruct.activityDefinitions[i].activityDefinitionId = uniqueId;
			// Only type 13 nodes are recorded, since only they are looked up as parents below. The
			// key is the client id, because children still hold client ids at this point.
			if(procDefStruct.activityDefinitions[i].activityTypeId == 13L) compActDefMapping.put(new Long(clientAssignedId),new Long(uniqueId));
			if(procDefStruct.activityDefinitions[i].dataset != null) procDefStruct.activityDefinitions[i].dataset.definitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			
			//add permanent ids to arrows:
			for(int j=0;j<procDefStruct.arrowDefinitions.length;j++){
				if(procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == -clientAssignedId){
					procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
				if(procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId){
					procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
			}
			
			Document nodeExtAttrsDoc = null;
			Element nodeExtAttrsEle = null;
			// The attributes are parsed again here because the first pass stored its negated
			// result back into the string.
			if(procDefStruct.activityDefinitions[i].extendedAttributes != null && procDefStruct.activityDefinitions[i].extendedAttributes.length() > 0) nodeExtAttrsDoc = DOMUtils.convertStringToDocument(procDefStruct.activityDefinitions[i].extendedAttributes,false,false);
			if(nodeExtAttrsDoc != null) nodeExtAttrsEle = nodeExtAttrsDoc.getDocumentElement();
			ProcessDefinitionStructHelper.changeAssociationAndArtifactIDs(-clientAssignedId,procDefStruct.activityDefinitions[i].activityDefinitionId,planExtAttrsEle,nodeExtAttrsEle);
			if(nodeExtAttrsDoc != null) procDefStruct.activityDefinitions[i].extendedAttributes = DOMUtils.convertDomToString(nodeExtAttrsDoc);

			//take this opportunity to fix up additional fields for triggers and timer definitions:
			for(int k=0;k<procDefStruct.activityDefinitions[i].triggerDefinitions.length;k++){
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = pdProxy.getUniqueId();
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId = procDefStruct.processDefinitionId;
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			}
			for(int k=0;k<procDefStruct.activityDefinitions[i].timerDefinitions.length;k++){
				procDefStruct.activityDefinitions[i].timerDefinitions[k].timerDefinitionId = pdProxy.getUniqueId();
				procDefStruct.activityDefinitions[i].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			}
		}
		
		//now look for container nodes that have children that refer to their client ID as parent ID:
		for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
			if(procDefStruct.activityDefinitions[i].parentActDefId != -1){
				Long tempId = new Long(procDefStruct.activityDefinitions[i].parentActDefId);
				Object	newIdObj = compActDefMapping.get(tempId);
				if(newIdObj != null){
					procDefStruct.activityDefinitions[i].parentActDefId = (Long)newIdObj;
				}
			}
		}
		
		//write back the plan extended attributes and assign permanent ids to arrows, timers and triggers:
		if(planExtAttrsDoc != null) procDefStruct.extendedAttributes = DOMUtils.convertDomToString(planExtAttrsDoc);
		// Process-level arrows, timers and triggers get their own permanent ids last. They hold no
		// client-id references that need mapping.
		for(int i=0;i<procDefStruct.arrowDefinitions.length;i++) procDefStruct.arrowDefinitions[i].arrowDefinitionId = pdProxy.getUniqueId(); 
		for(int i=0;i<procDefStruct.timerDefinitions.length;i++) procDefStruct.timerDefinitions[i].timerDefinitionId = pdProxy.getUniqueId(); 
		for(int i=0;i<procDefStruct.triggerDefinitions.length;i++) procDefStruct.triggerDefinitions[i].id = pdProxy.getUniqueId(); 
	}

	/**
	 * Flattens the points to "x,y,x,y". For example, (10,20),(30,40) gives "10,20,30,40".
	 * Coordinates are cast to short, so values outside -32768..32767 wrap.
	 */
	private static String createArrowViewerScript(Point[] points) {
		StringBuffer sPoints = new StringBuffer("");
		for (int i=0; i<points.length; i++) {
			if (i>0) sPoints.append(",");
			sPoints.append((short)points[i].getX());
			sPoints.append(",");
			sPoints.append((short)points[i].getY());
		}
		return sPoints.toString();
	}
	
	/**
	 * Reverse of createArrowViewerScript: "10,20,30,40" gives two points. An odd token count
	 * throws NoSuchElementException, and a non-integer token throws NumberFormatException. Null or
	 * empty input gives an empty array.
	 */
	private static Point[] getArrayMidPoints(String sPoints) {
		if (sPoints==null || sPoints.length()==0) return new Point[0];
		Vector vPoints = new Vector();
		StringTokenizer stok = new StringTokenizer(sPoints, ",");
		while (stok.hasMoreTokens()) {
			Point point = new Point();
			point.x = new Integer(stok.nextToken()).intValue();
			point.y = new Integer(stok.nextToken()).intValue();			
			vPoints.addElement(point);
		}
		Point[] points = new Point[vPoints.size()];
		vPoints.copyInto(points);				
		return points;
	}
	
	/**
	 * Cuts the fields to the listed maximum lengths. The arrow and activity arrays must be
	 * non-null.
	 */
	private static void adjustNamesToSizeLimits(ProcessDefinitionStruct pds){
		pds.label = Utils.truncateToMaxLength(pds.label, 64);
		pds.owner = Utils.truncateToMaxLength(pds.owner, 256);
		pds.description = Utils.truncateToMaxLength(pds.description, 256);
		pds.title = Utils.truncateToMaxLength(pds.title, 128);
		pds.templateIdentifier = Utils.truncateToMaxLength(pds.templateIdentifier, 256);
		for(int j=0;j<pds.arrowDefinitions.length;j++){
			pds.arrowDefinitions[j].label = Utils.truncateToMaxLength(pds.arrowDefinitions[j].label, 64);
			pds.arrowDefinitions[j].description = Utils.truncateToMaxLength(pds.arrowDefinitions[j].description, 256);
		}
		for(int i=0;i<pds.activityDefinitions.length;i++){
			pds.activityDefinitions[i].label = Utils.truncateToMaxLength(pds.activityDefinitions[i].label, 64);
			pds.activityDefinitions[i].description = Utils.truncateToMaxLength(pds.activityDefinitions[i].description, 256);
		}
	}
	
	private static Element makeExtendedAttribute(Element parent, String name, String value) {
		// Null or empty values produce no element, so callers must accept a null result.
		if (value==null) return null;
		if (value.length()==0) return null;
		Element eaElement=makeChild(parent,"ExtendedAttribute");
		eaElement.setAttribute("Name",name);
		eaElement.setAttribute("Value",value);
		return eaElement;
	}
	
	private static Element makeChild(Element parent, String name) {
		Element newChild=parent.getOwnerDocument().createElement(name);
		parent.appendChild(newChild);
		return newChild;
	}
	
	private static void makeChildText(Element parent, String name, String value) {
		// Empty text is skipped rather than written as an empty element.
		if (value==null || value.length()==0) return;
		Element newChild=makeChild(parent,name);
		newChild.appendChild(parent.getOwnerDocument().createTextNode(value));
	}

	public static void appendActivityTimers(Element parent, ActivityTimerDefinitionStruct[] atds) throws PrivateDataException {
		Log.println(2, "XPDLConverter: appendActivityTimers(): Started");
		Element acttimerdefset = makeChild(parent,"ibpm:TimerDefSet");
		for (int t=0; t<atds.length; t++) {
			ActivityTimer activityTimer = ActivityTimer.convertATFromXML(atds[t].timerData);
			String rootElementTag = null;
			if(atds[t].isDueDate) {
				rootElementTag = "DUEDATETIMERDEF";
			} else {
				rootElementTag = "TimerDef";
			}
			Element tdele = makeChild(acttimerdefset,rootElementTag);
			tdele.setAttribute("Id",Long.toString(atds[t].timerDefinitionId));
			// The ordinal is the timer's index in atds, so the order survives a round trip.
			// Due-date timers are written under a different root tag.
			tdele.setAttribute("ordinal",Integer.toString(t));
			tdele.setAttribute("type",Integer.toString(activityTimer.timeSpec.timerType));
			tdele.setAttribute("time",activityTimer.timeSpec.timeField);
			tdele.setAttribute("timerTimeExpression",activityTimer.timeSpec.timerTimeExpression);
			makeChildText(tdele,"Label",atds[t].label);
			makeChildText(tdele,"Description",atds[t].description);
			Element timeractionsele = makeChild(tdele,"TimerActions");
			TimerTaskSpec[] tasks = activityTimer.tasks;
			// Task types not matched below are silently skipped, but their index is still used, so
			// action ordinals can have gaps.
			for (int k=0; k<tasks.length; k++) {
				if (tasks[k] instanceof ScriptTimerTaskSpec) {
					ScriptTimerTaskSpec s = (ScriptTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"ScriptAction");
					elem.setAttribute("script",s.scriptField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof ExecuteJavaActionSetTimerTaskSpec) {
					ExecuteJavaActionSetTimerTaskSpec s = (ExecuteJavaActionSetTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"ExecuteJavaActionSetAction");
					elem.setAttribute("javaActionSet",s.javaActionSetField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof CompleteTimerTaskSpec) {
					CompleteTimerTaskSpec s = (CompleteTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"CompleteAction");
					elem.setAttribute("choice",s.votingChoiceField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof EscalateTimerTaskSpec) {
					EscalateTimerTaskSpec s = (EscalateTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"EscalateAction");
					elem.setAttribute("nameList",s.nameListField);
					elem.setAttribute("groupList",s.groupListField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof CreateProcTimerTaskSpec) {
					CreateProcTimerTaskSpec s = (CreateProcTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"CreateProcAction");
					elem.setAttribute("procDefId",Long.toString(s.procDefId));
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof SendMailTimerTaskSpec) {
					SendMailTimerTaskSpec s = (SendMailTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"SendMailAction");
					elem.setAttribute("mailFrom",s.mailFromField);
					elem.setAttribute("mailTo",s.mailToField);
					elem.setAttribute("ccTo",s.ccToField);
					elem.setAttribute("bccTo",s.bccToField);
					elem.setAttribute("body",s.mailBodyField);
					elem.setAttribute("subject",s.mailSubjectField);
					elem.setAttribute("ordinal",Integer.toString(k));
				}
			}
		}
		Log.println(2, "XPDLConverter: appendActivityTimers(): Completed");
	}
	
	/**
	 * A missing child yields "", never null.
	 */
	private static String childValue(Element parent, String name) {
		String ret=DOMUtils.getChildValue(parent,name);
		if (ret==null) return "";
		return ret;
	}
	
	/**
	 * DOM returns "" for a missing attribute, so a missing attribute reads as false. Only "true"
	 * in any case gives true.
	 */
	private static boolean parseAttributeBool(Element ele, String name) {
		String attrVal=ele.getAttribute(name);
		if (attrVal==null) return false;
		return (attrVal.equalsIgnoreCase("true"));
	}
	
	// namespace helpers:
	
	private static String findURI4Prefix(Element ele, String prefix) throws Exception {
		String attrname="xmlns:"+prefix;
		String attrval = ele.getAttribute(attrname);
		if (attrval!=null) {
			if (attrval.length()>0) return attrval;
			attrval = null;
		}
		Node parent=ele.getParentNode();
		if (parent==null) return null;
		if (!(parent instanceof Element)) return null;
		return findURI4Prefix((Element)parent,prefix);
	}
	
	/**
	 * Returns the nearest declared prefix for the uri. Within one element, the first match in
	 * attribute-map order wins.
	 */
	private static String findPrefix4URI(Element ele, String uri) {
		NamedNodeMap map=ele.getAttributes();
		int last=map.getLength();
		for (int i=0;i<last;i++) {
			Node mapnode=map.item(i);
			String attrName=mapnode.getNodeName();
			String attrValue=mapnode.getNodeValue();
			if (uri.equals(attrValue)&&(attrName.startsWith("xmlns:"))) return attrName.substring("xmlns:".length());
		}
		Node parent=ele.getParentNode();
		if (parent==null) return null;
		if (!(parent instanceof Element)) return null;
		return findPrefix4URI((Element)parent,uri);
	}
	
	/**
	 * The declaration goes on the root element, so it covers the whole tree. Any existing
	 * declaration of that prefix there is overwritten.
	 */
	private static void setPrefixAndURI(Element ele, String prefix, String uri) {
		Node parent = ele.getParentNode();
		while (parent != null  &&  parent instanceof Element) {
			ele=(Element)parent;
			parent=ele.getParentNode();
		}
		String attrname="xmlns:"+prefix;
		ele.setAttribute(attrname,uri);
	}
	
	/**
	 * Only the local names are compared, so a prefix on either side is ignored and the first
	 * direct child with a matching local name is returned. A leading colon (position 0) is not
	 * stripped.
	 */
	private static Element getNamedChildElement(Element parentElement, String childTagName) throws Exception {
		if (parentElement==null) return null;
		if (childTagName==null) return null;
		int colonPos=childTagName.indexOf(":");
		if (colonPos>0) {
			childTagName=childTagName.substring(colonPos+1);
		}
		NodeList childNodes=parentElement.getChildNodes();
		if (childNodes==null) return null;
		int last=childNodes.getLength();
		for (int i=0; i<last; i++) {
			Node child=childNodes.item(i);
			if (child.getNodeType()==Node.ELEMENT_NODE)  {
				String nodeName=child.getNodeName();
				if (nodeName!=null) {
					colonPos=nodeName.indexOf(":");
					if (colonPos>0) {
						nodeName=nodeName.substring(colonPos+1);
					}
					if (nodeName.equals(childTagName)) return (Element)child;
				}
			}
		}
		return null;
	}
	
	public static Vector convertFromXpdlDom(Document doc, boolean doList, String[][] dmsPathMappings, ProcessDefinitionProxy proxy) throws ModelException{
		Log.println(2, "XPDLConverter: convertFromXpdlDom("+doList+"): Started");
		Vector pdsList;
		// A fresh converter is used per call so the id state in idHash is not shared between
		// conversions.
		XPDLConverter xpdlConverter = new XPDLConverter();
		Log.println(2, "XPDLConverter: convertFromXpdlDom(): Completed");
		pdsList = xpdlConverter.convertFromXPDLDom(doc, proxy, doList, dmsPathMappings);
		return pdsList;
	}
	
	/**
	 * convert from XPDL to DB
	 * @param inputXpdlStream
	 * @param doList
	 * @param dmsPathMappings
	 * @param pdProxy
	 * @return a ProcessDefinition Vector with all the definitions.
	 * @throws ModelException
	 */
	public static Vector convertFromXpdl(InputStream inputXpdlStream, boolean doList, String[][] dmsPathMappings, ProcessDefinitionProxy pdProxy) throws ModelException {	
		Log.println(2, "XPDLConverter: convertFromXpdl("+doList+"): Started");		
		Vector pdsList;
		try {
			Document xdoc = DOMUtils.parseXMLInputStream(inputXpdlStream);
			XPDLConverter xpdlConverter = new XPDLConverter();
			pdsList = xpdlConverter.convertFromXPDLDom(xdoc, pdProxy, doList, dmsPathMappings);
			// This check sits inside the try, so an empty result reaches the caller as 19614
			// wrapping 22401. A null list is returned as is.
			if(pdsList!= null && pdsList.size()<=0) {
				Log.println(0, "The XPDL given is not valid, Could not create a process definition for the given XPDL.");
				throw new ModelException(22401);
			}
		} catch (Exception ex) {
			Log.println(0, ex);
			Log.println(0, "Convert From XPDL Failed");
			throw new ModelException(19614, ex);
		}
		Log.println(2, "XPDLConverter: convertFromXpdl(): Completed");
		return pdsList;
	}
}
