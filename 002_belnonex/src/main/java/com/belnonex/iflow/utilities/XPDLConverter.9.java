package com.belnonex.iflow.utilities;
import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.SystemClock;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts XPDL transitions and activities into arrow and activity definition structs.
 * Intermediate events are folded into the activity they target as timers and triggers. Problems
 * with single elements are collected in warnings rather than thrown.
 */
public class XPDLConverter {

    private Vector actDefStructVect = new Vector();
    private Vector arrDefStructVect = new Vector();

    /**
     * Holds an entry for every arrow that has a Condition element. A missing or empty expression
     * is stored as "".
     */
    private Hashtable conditions = new Hashtable(); //  {Long arrowId: String: Condition}

    // conditions of arrows whose condition type is OTHERWISE
    private Hashtable defaultConditions = new Hashtable();

    private boolean isCreatedWithIBPM = true;

    /**
     * Maps a target activity Id string to the intermediate event elements waiting for that
     * activity. Events are queued here when their target is not yet in actDefStructVect.
     */
    private HashMap intermediateEventsMap = new HashMap();

    //Timer Test Action Specific Variables
    private Hashtable udaNameValueTable = new Hashtable();
    /**
     * Maps each UDA name to its generated id. getUdaId checks both keys and values so that no id
     * is handed out twice.
     */
    private Hashtable udaNameIdTable = new Hashtable();
    /**
     * Numbering for fallback UDA ids "uda1", "uda2", and so on. It only ever increases.
     */
    private int maxId = 1;
    /**
     * Shared counter for both timer definition ids and trigger definition ids, so the two never
     * collide within one conversion.
     */
    private long currentId = 1;
    private String origProcessId = null;
    private Vector timerDataSetDefVect = new Vector();

    /**
     * Holds ModelException warnings for arrows that were skipped or only partly parsed. Parsing
     * continues after each warning.
     */
    private Vector warnings = new Vector();

    /**
     * Parse transitions to create arrow definition structure list
     * @param pds process definition structure
     * @param ele1 an XPDL transition element to be parsed
     */
    ArrowDefinitionStruct parseArrow(ProcessDefinitionStruct pds, Element ele1) throws Exception{
        // Returns null when Id or From is missing, so callers must expect null. A missing To only
        // produces a warning.
        Log.println(2, "XPDLConverter: parseArrow(): Started");

        boolean coordsImported = false;
        ArrowDefinitionStruct ards = new ArrowDefinitionStruct();
        ards.processDefinitionId = pds.processDefinitionId;

        //arrow definition id
        String origArrowId = ele1.getAttribute("Id");
        if (origArrowId == null || origArrowId.length() == 0) {
            Translatable e = new ModelException(19624);
            Log.println(2, "parseArrow(): " + e.toString());
            warnings.add(e);
            Log.println(2, "XPDLConverter: parseArrow(): Completed");
            return null; //skip parsing this arrow
        } else {
            ards.arrowDefinitionId = getId(origArrowId);
        }

        //source activity definition id
        String origFromId = ele1.getAttribute("From");
        if (origFromId == null || origFromId.length() == 0) { // from is absent
            Translatable e = new ModelException(19626L, origArrowId);
            Log.println(2, "parseArrow(): " + e.toString());
            warnings.add(e);
            Log.println(2, "XPDLConverter: parseArrow(): Completed");
            return null;
        } else {
            ards.srcActivityDefinitionId = getId(origFromId);
        }

        //target activity definition id
        String origToId = ele1.getAttribute("To");
        if (origToId == null || origToId.length() == 0) {
            Translatable e = new ModelException(19625L, origArrowId);
            warnings.add(e);
            // The arrow is still kept, with target 0. A missing To yields the label
            // "Arrow_from_<src>_to_0".
            ards.targetActivityDefinitionId = 0;
        } else {
            ards.targetActivityDefinitionId = getId(origToId);
        }

        //arrow definition label
        String arrowName = ele1.getAttribute("Name").trim();
        // For example, with no Name, source 3 and target 7 the label is "Arrow_from_3_to_7". A
        // given name is cut to 64 characters.
        if (arrowName == null || arrowName.trim().length() == 0) {
            ards.label = "Arrow_from_" + ards.srcActivityDefinitionId + "_to_" + ards.targetActivityDefinitionId;
        } else {
            if (arrowName.length() > 64) {
                arrowName = arrowName.substring(0, 64);
            }
            ards.label = arrowName;
        }

        //condition of this transition
        Element conditionElement = DOMUtils.getChild(ele1, "Condition");
        if (conditionElement != null) {
            String value = null;
            Element expEle = DOMUtils.getChild(conditionElement, "Expression");
            
            /* If no element named Expression is found, the element
             * named Xpression is tried instead.
             */
            
            if (expEle == null) {
                expEle = DOMUtils.getChild(conditionElement, "Xpression");
            }

            if (expEle != null) {
                value = DOMUtils.textValueOf(expEle, true);
            } else {
                value = DOMUtils.textValueOf(conditionElement, true);
            }

            if ((value == null) || (value.length() <= 0)) {
                value = "";
            }

            conditions.put(new Long(ards.arrowDefinitionId), value);

            // OTHERWISE arrows are recorded in both conditions and defaultConditions.
            if ("OTHERWISE".equals(conditionElement.getAttribute("Type"))) {
                defaultConditions.put(new Long(ards.arrowDefinitionId), value);
            }

        }

        //shapes position in diagram
        Element graphicsElement = DOMUtils.getChild(ele1, "ConnectorGraphicsInfos");
        if (graphicsElement != null) {
            // This is set as soon as ConnectorGraphicsInfos exists, even if it holds no usable
            // points. The StartPoint, EndPoint and ViewerScript extended attributes are then
            // ignored.
            coordsImported = true;
            Element cgiElement = DOMUtils.getChild(graphicsElement, "ConnectorGraphicsInfo");
            Vector midPoints = new Vector();
            if (cgiElement != null) {
                List list = DOMUtils.getChildElementsList(cgiElement);

                for (int i = 0; i < list.size(); i++) {
                    Element coordinateElement = (Element) list.get(i);
                    if (coordinateElement != null && DOMUtils.getTagName(coordinateElement).equals("Coordinates")) {
                        Point point = new Point();
                        String xCoordinate = coordinateElement.getAttribute("XCoordinate");
                        // Each coordinate is parsed as a double and narrowed to short, so "12.7"
                        // becomes 12. An empty or non-numeric value throws NumberFormatException
                        // and aborts the whole parse.
                        point.x = new Double(xCoordinate).shortValue();
                        String yCoordinate = coordinateElement.getAttribute("YCoordinate");
                        point.y = new Double(yCoordinate).shortValue();
                        midPoints.addElement(point);
                    }
                }

                // The first point is the start and the last is the end, and only the points
                // between them go into the viewer script. With a single point nothing is set. With
                // exactly two points the script is built from an empty array.
                if (midPoints.size() > 1) {
                    Point startPoint = (Point) midPoints.remove(0);
                    ards.posX1 = new Integer(startPoint.x).shortValue();
                    ards.posY1 = new Integer(startPoint.y).shortValue();

                    Point endPoint = (Point) midPoints.remove(midPoints.size() - 1);
                    ards.posX2 = new Integer(endPoint.x).shortValue();
                    ards.posY2 = new Integer(endPoint.y).shortValue();

                    Point[] points = new Point[midPoints.size()];
                    midPoints.copyInto(points);
                    ards.viewerScript = createArrowViewerScript(points);
                }
            }
        }

        //extended attributes for arrow
        Document foreignAttrDoc = DOMUtils.createDocument();
        // Namespace declarations on the root keep the xpdl and ibpm prefixes of copied elements
        // bound in the serialized string.
        Element customAttrRoot = foreignAttrDoc.createElement("ExtendedAttributes");
        foreignAttrDoc.appendChild(customAttrRoot);
        customAttrRoot.setAttribute("xmlns", "http://www.wfmc.org/2004/XPDL2.0alpha");
        customAttrRoot.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2004/XPDL2.0alpha");
        customAttrRoot.setAttribute("xmlns:ibpm", "http://belnonex.com/ibpm1");

        Element extAttrs = DOMUtils.getChild(ele1, "ExtendedAttributes");
        if (extAttrs != null) {
            Enumeration enumeas = DOMUtils.getChildElements(extAttrs);
            while (enumeas.hasMoreElements()) {
                Element ele3 = (Element) enumeas.nextElement();
                if (DOMUtils.getTagName(ele3) != null && DOMUtils.getTagName(ele3).equals("ExtendedAttribute")) {
                    String attrName = ele3.getAttribute("Name");

                    if (attrName.equals("StartPoint")) {
                        if (!coordsImported) {
                            Element startPoint = DOMUtils.getRequiredChild(ele3, "StartPoint");
                            // XPos is preferred over lowercase xpos. A missing or non-numeric
                            // value throws NumberFormatException through new Short.
                            if (checkAttribute(startPoint, "XPos", false)) {
                                ards.posX1 = new Short(startPoint.getAttribute("XPos"));
                            } else {
                                ards.posX1 = new Short(startPoint.getAttribute("xpos"));
                            }
                            if (checkAttribute(startPoint, "YPos", false)) {
                                ards.posY1 = new Short(startPoint.getAttribute("YPos"));
                            } else {
                                ards.posY1 = new Short(startPoint.getAttribute("ypos"));
                            }
                        }

                    } else if (attrName.equals("EndPoint")) {
                        if (!coordsImported) {
                            Element endPoint = DOMUtils.getRequiredChild(ele3, "EndPoint");
                            if (checkAttribute(endPoint, "XPos", false)) {
                                ards.posX2 = new Short(endPoint.getAttribute("XPos"));
                            } else {
                                ards.posX2 = new Short(endPoint.getAttribute("xpos"));
                            }
                            if (checkAttribute(endPoint, "YPos", false)) {
                                ards.posY2 = new Short(endPoint.getAttribute("YPos"));
                            } else {
                                ards.posY2 = new Short(endPoint.getAttribute("ypos"));
                            }
                        }

                    } else if (attrName.equals("ViewerScript")) {
                        if (!coordsImported) {
                            Element ele4 = DOMUtils.getChild(ele3, "ViewerScript");
                            if (ele4 != null) {
                                ards.viewerScript = ele4.getAttribute("Value");
                            }
                        }
                    } else {
                        // Only unrecognised extended attributes are copied into
                        // extendedAttributes. StartPoint, EndPoint and ViewerScript are consumed
                        // and not copied.
                        duplicateElement(foreignAttrDoc, ele3, customAttrRoot);
                    }
                }
            }
        }

        ards.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);

        Log.println(2, "XPDLConverter: parseArrow(): Completed");

        return ards;
    }

    /**
     * Parse activities to create activity definition structure list
     * @param pds process definition structure
     * @param ele an XPDL activities element to be parsed
     */
    private void parseActivities(ProcessDefinitionStruct pds, Element ele, String[][] dmsPathMappings, String actSetId) throws Exception {

        Enumeration sElements = DOMUtils.getChildElements(ele);
        while (sElements.hasMoreElements()) {
            Element ele1 = (Element) sElements.nextElement();

            if (DOMUtils.getTagName(ele1) == null || !DOMUtils.getTagName(ele1).equals("Activity"))
                continue;


            boolean isDelayOrTriggerNode = false;
            // If the node is a Delay Node / Event Trigger Node, then the isDelayOrTriggerNode value of parseActivity()
            // should be set to true.

            Element extAtts = DOMUtils.getChild(ele1, "ExtendedAttributes");
            if (extAtts != null) {
                Enumeration extAttEnum = DOMUtils.getChildElements(extAtts);
                Element extAttEle;
                String name;
                while (extAttEnum.hasMoreElements()) {
                    extAttEle = (Element) extAttEnum.nextElement();
                    name = extAttEle.getAttribute("Name");
                    if (name.equals("NodeType")) {
                        String nodeType = extAttEle.getAttribute("Value");
                        // NodeType 8 or 12 marks a delay or trigger node. Only the first NodeType
                        // attribute is considered.
                        if (nodeType.equals("8") || nodeType.equals("12")) {
                            isDelayOrTriggerNode = true;
                        }
                        break;
                    }
                }
            }

            Element event = DOMUtils.getChild(ele1, "Event");
            if (event != null) {
                Element intermediate = DOMUtils.getChild(event, "IntermediateEvent");
                // Delay and trigger nodes are always parsed as ordinary activities, even if they
                // carry an IntermediateEvent.
                if (intermediate != null && !isDelayOrTriggerNode) {
                    // When isCreatedWithIBPM is true, an intermediate event activity is neither
                    // parsed nor added to actDefStructVect.
                    if (!isCreatedWithIBPM) {
                        parseIntermediateEventAcitivity(ele1, intermediate, dmsPathMappings);
                    }
                } else {
                    actDefStructVect.addElement(parseActivity(ele1, dmsPathMappings, isDelayOrTriggerNode, actSetId));
                }
            } else {
                actDefStructVect.addElement(parseActivity(ele1, dmsPathMappings, isDelayOrTriggerNode, actSetId));
            }
        }
    }

    /**
     * Without a Target, the event is kept as an ordinary activity with no activity set. With a
     * Target, it is merged into the target activity now, or queued if the target is not yet
     * parsed.
     */
    private void parseIntermediateEventAcitivity(Element activityEle, Element ieElement, String[][] dmsPathMappings) throws Exception {

        long ieActId = getId(activityEle.getAttribute("Id"));
        if (ieElement.hasAttribute("Target")) {
            String target = ieElement.getAttribute("Target");
            long targetAsLong = getId(target);


            boolean targetAlreadyParsed = false;
            for (int i = 0; i < actDefStructVect.size(); i++) {
                ActivityDefinitionStruct actDef = (ActivityDefinitionStruct)actDefStructVect.get(i);
                if (targetAsLong == actDef.activityDefinitionId) {
                    targetAlreadyParsed = true;
                    buildIntermediateEvent(actDef, activityEle);
                    break;
                }
            }
            // This must run after buildIntermediateEvent, because buildTimerFromIntermediateEvent
            // finds the event's outgoing arrows by their original source id. Arrows are redirected
            // whether or not the target was found.
            for (int i = 0; i < arrDefStructVect.size(); i++) {
                ArrowDefinitionStruct arrDef = (ArrowDefinitionStruct)arrDefStructVect.get(i);
                if (ieActId == arrDef.srcActivityDefinitionId) {
                    arrDef.srcActivityDefinitionId = targetAsLong;
                }
            }


            if (!targetAlreadyParsed) {
                List ieElementList = null;
                if (intermediateEventsMap.containsKey(target)) {
                    ieElementList = (ArrayList)intermediateEventsMap.get(target);
                }
                if (ieElementList == null) {
                    ieElementList = new ArrayList();
                }
                ieElementList.add(activityEle);
                // Several events may share one target, so they accumulate in a list under the
                // target's Id string.
                intermediateEventsMap.put(target, ieElementList);
            }
        } else {
            actDefStructVect.addElement(parseActivity(activityEle, dmsPathMappings, false, null));

        }
    }

    /**
     * Return the text value of the named child, or defValue if there is no such child
     */
    private static String getChildText(Element ele, String name, String defValue) {
        Element child = DOMUtils.getChild(ele, name);
        if (child == null)
            return defValue;
        return DOMUtils.textValueOf(child, false);
    }


    private void buildIntermediateEvent(ActivityDefinitionStruct actDef, Element ieActEle) throws Exception {

        String ieType = getIntermediateEventType(ieActEle);
        long targetActivityId = getId(getIntermediateEventTarget(ieActEle));


        // These flags look at the target's existing timers and triggers before anything is added.
        // A target that already has either gets no new one of that kind.
        boolean triggerDefinitionPresent = false;
        boolean timerDefinitionPresent = false;


        //Check if trigger or timer definitions are associated with the target activity already
        for (int i = 0; i < actDefStructVect.size(); i++) {
            ActivityDefinitionStruct actDefTemp = (ActivityDefinitionStruct)actDefStructVect.get(i);
            if (actDefTemp.activityDefinitionId == targetActivityId) {
                if (actDefTemp.triggerDefinitions != null && actDefTemp.triggerDefinitions.length > 0) {
                    triggerDefinitionPresent = true;
                }
                if (actDefTemp.timerDefinitions != null && actDefTemp.timerDefinitions.length > 0) {
                    timerDefinitionPresent = true;
                }
            }
        }


        Element EAEle = getNamedChildElement(ieActEle, "ExtendedAttributes");
        // Timer builds timers, Message builds a trigger, and Multiple builds both. Any other type
        // is ignored.
        if (ieType != null && ieType.trim().length() > 0) {
            if ("Timer".equals(ieType)) {
                buildTimerFromIntermediateEvent(actDef, ieActEle, ieActEle.getAttribute("Name"), EAEle, timerDefinitionPresent);
            } else if ("Message".equals(ieType)) {
                buildTriggerFromIntermediateEvent(actDef, ieActEle.getAttribute("Name"), EAEle, triggerDefinitionPresent);
            } else if ("Multiple".equals(ieType)) {
                buildTimerFromIntermediateEvent(actDef, ieActEle, ieActEle.getAttribute("Name"), EAEle, timerDefinitionPresent);
                buildTriggerFromIntermediateEvent(actDef, ieActEle.getAttribute("Name"), EAEle, triggerDefinitionPresent);
            }
        }



    }

    /**
     * Builds one timer per arrow leaving the intermediate event. When fired, the timer runs a
     * MakeChoiceAction that selects that arrow. New timers come first in the array, followed by
     * any existing ones.
     */
    private void buildTimerFromIntermediateEvent(ActivityDefinitionStruct ads, Element ieActEle, String name, Element EAEle, boolean timerDefinitionPresent) throws Exception {

        Vector timerDefVect = new Vector();

        //Check if any timer is already defined for the activity. If found, don't create any timer object
        if (!timerDefinitionPresent) {
            for (int i = 0; i < arrDefStructVect.size(); i++) {
                ArrowDefinitionStruct arrDefStruct = (ArrowDefinitionStruct)arrDefStructVect.get(i);
                if (arrDefStruct.srcActivityDefinitionId == getId(ieActEle.getAttribute("Id"))) {
                    //This arrow starts at the intermediate event; move its source to the target activity
                    arrDefStruct.srcActivityDefinitionId = ads.activityDefinitionId;

                    //check if a timer has already been defined for this arrow
                    if (timerExistsForIntermediateEvent(EAEle, arrDefStruct.label)) {
                        continue;
                    }

                    //Create uda
                    String timeUdaName = getUniqueUDANameForTimer("time");
                    // The time UDA holds the conversion time in milliseconds.
                    String timeUdaValue = String.valueOf(SystemClock.currentTimeMillis());
                    timerDataSetDefVect.add(getTimerDataSetDefinitionElement(timeUdaName, timeUdaValue));
                    udaNameValueTable.put(timeUdaName, timeUdaValue);


                    String jaSetUdaName = getUniqueUDANameForTimer("actionset");
                    String jaSetUdaValue = getMakeChoiceActionXML(arrDefStruct.label);
                    timerDataSetDefVect.add(getTimerDataSetDefinitionElement(jaSetUdaName, jaSetUdaValue));
                    udaNameValueTable.put(jaSetUdaName, jaSetUdaValue);

                    //Create activity timer definition struct
                    ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
                    atds.timerDefinitionId = currentId;
                    currentId++;
                    atds.activityDefinitionId = ads.activityDefinitionId;
                    atds.label = name; // Name of the timer

                    TimerTimeSpec timeSpec = new TimerTimeSpec(timeUdaName, 1, "");
                    TimerTaskSpec[] taskSpecs = new TimerTaskSpec[1];
                    ExecuteJavaActionSetTimerTaskSpec taskSpec = new ExecuteJavaActionSetTimerTaskSpec();
                    taskSpec.javaActionSetField = jaSetUdaName;
                    taskSpecs[0] = taskSpec;

                    ActivityTimer actTimer = new ActivityTimer(timeSpec, taskSpecs);

                    atds.timerData = ActivityTimer.convertATToXML(actTimer);

                    //Add Timer object to activity
                    timerDefVect.add(atds);
                }
            }
        }
        if (timerDefVect.size() > 0) {
            //Add new timer objects to the activity timer definition array of activity definition struct
            if (ads.timerDefinitions != null && ads.timerDefinitions.length > 0) {
                for (int i = 0; i < ads.timerDefinitions.length; i++) {
                    timerDefVect.add(ads.timerDefinitions[i]);
                }
            }
            ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[timerDefVect.size()];
            timerDefVect.copyInto(atdsArray);
            ads.timerDefinitions = atdsArray;
        }
    }

    private DataSetDefinitionElementStruct getTimerDataSetDefinitionElement(String udaName, String value) {
        DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();

        dses.name = udaName;
        dses.id = getUdaId(udaName);
        dses.type = 1;
        dses.value = value;

        return dses;
    }

    /**
     * The counter restarts at 1 on every call and probes udaNameValueTable. If the table already
     * holds "__atmr_test1_time", the next name is "__atmr_test2_time". Names are only unique if
     * each result is put into the table before the next call.
     */
    private String getUniqueUDANameForTimer(String suffix) {
        String uniqueName = "__atmr_test";
        int counter = 1;
        while (true) {
            String tempName = uniqueName + counter + "_" + suffix;
            if (!udaNameValueTable.containsKey(tempName)) {
                uniqueName = tempName;
                break;
            }
            counter++;
        }
        return uniqueName;
    }

    /**
     * The sanitized name is used as the id when it is 1 to 32 characters long and not already used
     * as a name or id. Otherwise "uda" plus the next maxId is used, for example "uda1" and then
     * "uda2".
     */
    private String getUdaId(String udaName) {

        String id = StringSanitizer.removeSpecialCharacters(udaName);
        // If the sanitized id is empty or too long assign generated id
        if (id == null || id.length() == 0 || id.length() > 32) {
            id = "uda" + maxId;
            maxId++;
        }
        // If id is already in use assign generated id
        while (udaNameIdTable.containsValue(id) || udaNameIdTable.containsKey(id)) {
            id = "uda" + maxId;
            maxId++;
        }
        udaNameIdTable.put(udaName, id);
        return id;

    }

    private String getMakeChoiceActionXML(String arrowName) {

        // The arguments are the quoted arrow label, -1 and "sec", matching
        // makeChoiceAction(String,long,...).
        String inputArgList = "<E>\"" + arrowName + "\"</E><E>-1</E><E>sec</E>";

        com.belnonex.iflow.model.workflow.JavaActionSet jaSet = WFObjectFactory.getJavaActionSet();
        JavaAction[] javaaction = jaSet.createJavaActions(1);
        javaaction[0].setActionName("MakeChoiceAction");
        javaaction[0].setClassName("com.belnonex.iflow.actions.IflowActions");
        javaaction[0].setEditorClassName("com.belnonex.iflow.gui.actioneditor.MakeChoiceAction");
        javaaction[0].setMethodName("makeChoiceAction(String,long,ServerEnactmentContext)");
        javaaction[0].setArgumentsUDANames(inputArgList);
        jaSet.setJavaActions(javaaction);
        return jaSet.toString();
    }

    /**
     * Action set names are resolved through udaNameValueTable, so only UDAs created in this
     * conversion resolve. Other names add null to the list.
     */
    private boolean timerExistsForIntermediateEvent(Element EAEle, String arrowName) throws Exception {
        List actionSetXMLList = new ArrayList();

        Element timerEaEle = AsapUtils.searchForGrandChildWithAttributeValue(EAEle, "Name", "TimerDefSet");

        if (timerEaEle != null) {

            Element ibpmTimerDefSetEle = DOMUtils.getChild(timerEaEle,"TimerDefSet");
            Enumeration timerDefEnum = DOMUtils.getChildElements(ibpmTimerDefSetEle);


            while (timerDefEnum.hasMoreElements()) {
                Element timerDefEle = (Element)timerDefEnum.nextElement();
                if (timerDefEle != null) {
                    Element timerActEle = DOMUtils.getChild(timerDefEle, "TimerActions");
                    if (timerActEle != null) {
                        Element jaSetEle = DOMUtils.getChild(timerActEle, "ExecuteJavaActionSetAction");
                        if (jaSetEle != null) {
                            String udaName = jaSetEle.getAttribute("javaActionSet");
                            if (udaName != null && udaName.trim().length() > 0) {
                                actionSetXMLList.add(udaNameValueTable.get(udaName));
                            }
                        }
                    }
                }

            }
        }


        return BPMNEventChecker.isTimerIntermediateEventDefined(actionSetXMLList, arrowName);
    }

    /**
     * Only a single trigger is created. It replaces triggerDefinitions, and it is created only
     * when the activity has no trigger and the event declares no TriggerDefSet.
     */
    private void buildTriggerFromIntermediateEvent(ActivityDefinitionStruct ads, String name, Element EAEle, boolean triggerDefinitionPresent) throws Exception {

        //Check if a trigger is already defined for the activity or the intermediate event. If found, don't create any trigger object
        Element triggerEaEle = AsapUtils.searchForGrandChildWithAttributeValue(EAEle, "Name", "TriggerDefSet");

        if (!triggerDefinitionPresent && triggerEaEle == null) {
            TriggerDefinitionStruct trgds = new TriggerDefinitionStruct();

            // origProcessId must be set before this runs. The trigger takes its id from the
            // counter shared with timers.
            trgds.processDefinitionId = getId(origProcessId);
            trgds.activityDefinitionId = ads.activityDefinitionId;
            trgds.typeId = 1;
            trgds.state = 1;
            trgds.label = name; // Name of the trigger
            trgds.id = currentId;
            currentId++;

            //Add Trigger Object to activity
            TriggerDefinitionStruct[] actTriggerArray = new TriggerDefinitionStruct[1];
            actTriggerArray[0] = trgds;
            ads.triggerDefinitions = actTriggerArray;
        }
    }
}
