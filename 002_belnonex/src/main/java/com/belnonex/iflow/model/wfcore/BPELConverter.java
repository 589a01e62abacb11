/*
 * Converts between a process definition held as ProcessDefinitionStruct and a BPEL-style XML
 * document, in both directions. Export (convertToBPEL, writePDSToBPEL) builds a process element
 * holding variables, partnerLinks and a flow named "ibpm"; that flow carries the process data, the
 * links built from the arrows, and one while element per activity whose sequence holds empty
 * elements for each action set and script. Import (convertFromBPEL, convertFromBPELDom) reads that
 * "ibpm" flow back into structs, or maps generic BPEL elements onto newly built activities and
 * arrows. On the generic path a shared Counter sets both default names and layout positions.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.utilities.XPDLConverter;
import com.belnonex.iflow.utilities.XPDLConverterBridge;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The BPELConverter class converts the private datas of ProcessDefinition to BPEL structure
 */
public class BPELConverter {

    // class to capture total number of activities
    private static class Counter {
        /**
         * Shared by one import run; starts at 1 and is raised by each constructActivity call, so
         * its value is both the number in default names such as "Activity-3" and the row used for
         * layout. convertFromBPELDom also reads the value 1 as meaning no activity has been built
         * yet.
         */
        private int actCount = 1;

        void inc() {
            actCount++;
        }

        int getActCount() {
            return actCount;
        }
    }

    // private constructor
    private BPELConverter() {
    }

    /**
     * Serializes the result of convertToBPEL to the stream through DOMUtils.writeDom. Any failure,
     * in conversion or in writing, is logged and rethrown as ModelException 19615.
     */
    public static void writePDSToBPEL(ProcessDefinitionStruct pds, OutputStream out) throws ModelException {
        Log.println(2, "writePDSToBPEL(): Started");

        // A null definition writes nothing to the stream and is not treated as an error.
        if (pds == null) {
            Log.println(2, "writePDSToBPEL(): Completed");
            return;
        }

        try {
            // Builds the whole DOM before any output is written, so a conversion failure leaves
            // the stream untouched.
            Document doc = BPELConverter.convertToBPEL(pds);
            DOMUtils.writeDom(doc, out);
        } catch (Exception e) {
            Log.printStack(0, e);
            Log.println(0, "Convert to BPELFailed");
            throw new ModelException(19615, e);
        }

        Log.println(2, "writePDSToBPEL(): Completed");
    }

    /**
     * Builds the exported document. Children of the process element go in this order: variables
     * from the dataset, partnerLinks, then the "ibpm" flow. The flow holds the process element,
     * the links element and one while per activity. Callers must supply non-null dataset elements,
     * activity definitions and arrow definitions, because each array is read for its length. A
     * null array raises an exception that surfaces as ModelException 19615.
     */
    public static Document convertToBPEL(ProcessDefinitionStruct pds) throws ModelException {
        Log.println(2, "BPELConverter: convertToBPEL(): Started");

        // A null definition gives a null document rather than an exception, and writePDSToBPEL
        // checks for null before it gets here.
        if (pds == null) {
            Log.println(2, "BPELConverter: convertToBPEL(): Completed");
            return null;
        }

        try {
            Document doc = DOMUtils.createDocument();

            // The process name comes straight from the definition label. The namespace and flag
            // values set after it are fixed for every export.
            Element process = doc.createElement("process");
            //	Set attributes.
            process.setAttribute("name", pds.label);
            process.setAttribute("targetNamespace", "http://samples.otn.com");
            process.setAttribute("xmlns", "http://schemas.xmlsoap.org/ws/2003/03/business-process/");
            process.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema/");
            process.setAttribute("xmlns:ibpm", "http://www.process-engine.example");
            process.setAttribute("suppressJoinFailure", "no");
            process.setAttribute("enableInstanceCompensation", "no");
            process.setAttribute("abstractProcess", "no");

            //	Get the Variables element.
            process.appendChild(getVariables(doc, pds.dataset.elements));

            // convertFromBPELDom looks for exactly this tag and name (after trimming) to choose
            // the round-trip import path, so the two must be changed together.
            Element flow = doc.createElement("flow");
            flow.setAttribute("name", "ibpm");

            // One bridge instance serves the process data, the links and every activity in this
            // export.
            XPDLConverterBridge xpdlConverter = new XPDLConverterBridge();

            //Extract process as ibmpWorkflowProcess element.
            mapProcess(doc, flow, pds, xpdlConverter);

            //Extract Arrow definitions
            flow.appendChild(getLinks(doc, pds.arrowDefinitions, xpdlConverter));

            //	Extract Activity definitions.
            Hashtable partnerLinks = new Hashtable();
            // Each activity becomes one while element, in array order. The same Hashtable collects
            // partner links from web-service Java actions found while mapping each activity's
            // action sets.
            for (int i = 0; i < pds.activityDefinitions.length; i++) {
                flow.appendChild(
                    getActivityElement(
                        pds,
                        pds.activityDefinitions[i],
                        doc,
                        partnerLinks,
                        xpdlConverter));
            }
            // Encrypt the web service passwords in the exported flow.
            DOMUtils.encryptOrDecryptWebServicePassword(flow, true);

            // This has to run after the activity loop, because the table is filled only while
            // mapActivity sets are being mapped. It also runs after the password encryption call,
            // which works only on the flow subtree.
            process.appendChild(getPartnerLinks(doc, partnerLinks));
            // The flow goes in after partnerLinks so the process children stay in the order
            // variables, partnerLinks, flow. The process becomes the document root only once it is
            // complete.
            process.appendChild(flow);
            doc.appendChild(process);

            Log.println(2, "BPELConverter: convertToBPEL(): Completed");

            return doc;
        } catch (Exception e) {
            Log.printStack(0, e);
            Log.println(0, "Convert to BPELFailed");
            throw new ModelException(19615, e);
        }
    }

    /**
     * Method to Convert BPEL to PDS
     */
    public static ProcessDefinitionStruct convertFromBPELDom(Document doc, ProcessDefinitionProxy pdProxy) throws ModelException {

        // Turns a parsed BPEL document into a new ProcessDefinitionStruct, taking element ids from
        // pdProxy.getUniqueId(). A flow named "ibpm" is read back as exported data; other
        // top-level elements are mapped one by one into generated activities and arrows. Every
        // failure, including lastElement on an empty activity list, is rethrown as ModelException
        // 19620.
        Log.println(2, "BPELConverter: convertFromBPELDom(): Started");
        //		Vector to hold all activity definitions.
        Vector actDefStructVect = new Vector();
        //		Vector to hold all Arrow Definitions.
        Vector arrDefStructVect = new Vector();
        //		ActivityDefinition and Arrow Definition Arrays.
        ActivityDefinitionStruct[] adsArray = null;
        ArrowDefinitionStruct[] ardsArray = null;
        //		Temporary variables.
        ActivityDefinitionStruct source = null;
        //		Process Definition Struct.
        ProcessDefinitionStruct pds = new ProcessDefinitionStruct();

        // Set once an "ibpm" flow is seen. From then on, no Start activity is created and no
        // closing Exit is added, because the exported data already holds every activity and arrow.
        boolean ibpmProcess = false;
        // Starting at 1 makes the first generated activity the Start node at row 1. Each later
        // constructActivity moves the count on by one.
        Counter counter = new Counter();

        try {
            XPDLConverterBridge xpdlConverter = new XPDLConverterBridge();
            Element root = doc.getDocumentElement();
            pds.label = root.getAttribute("name");

            // Only direct children of the root are read here. Nested structure is handled either
            // by the "ibpm" branch below or by the map* helpers.
            Enumeration childEnum = DOMUtils.getChildElements(root);
            //		BPEL Document Parse.
            while (childEnum.hasMoreElements()) {
                Element element = (Element) childEnum.nextElement();
                if (element.getTagName() == null) {
                    continue;
                }
                if (element.getTagName().equals("variables")
                    || element.getTagName().equals("partnerLinks")) {
                    continue;
                }
                // Round-trip path. It reads the children that convertToBPEL wrote into the flow:
                // the process element, while elements for activities and the links element. The
                // data fields parsed along the way build up one dataset.
                if (element.getTagName().equals("flow")
                    && element.getAttribute("name").trim().equals("ibpm")) {
                    ibpmProcess = true;
                    Enumeration enumw = DOMUtils.getChildElements(element);
                    // Filled by parseDataFields when a DataFields element is seen. It is assigned
                    // to pds only after the whole flow has been read, so the dataset is empty if
                    // the flow has no DataFields.
                    DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();
                    while (enumw.hasMoreElements()) {
                        Element elementLevel2 = (Element) enumw.nextElement();
                        if (element.getTagName() == null) {
                            continue;
                        }

                        // This tag name must match the one mapProcess writes, because the process
                        // description, data fields and extended attributes are read only from
                        // here.
                        if (elementLevel2.getTagName().equals("ibmpWorkflowProcess")) {
                            Enumeration enuma1 = DOMUtils.getChildElements(elementLevel2);
                            while (enuma1.hasMoreElements()) {
                                Element elementLeve131 = (Element) enuma1.nextElement();
                                if (elementLeve131.getTagName() == null) {
                                    continue;
                                }
                                if (elementLeve131.getTagName().equals("Description")) {
                                    pds.description = DOMUtils.textValueOf(elementLeve131, true);
                                }
                                if (elementLeve131.getTagName().equals("DataFields")) {
                                    xpdlConverter.parseDataFields(pds, elementLeve131, dsds, null);
                                }
                                // Builds a new ExtendedAttributes document that keeps only the
                                // entries named "Associations" and "Artifacts". This matches the
                                // filter that mapProcess applies on export.
                                if (elementLeve131.getTagName().equals("ExtendedAttributes")) {
                                    Document extAttDoc =
                                        DOMUtils.createDocument("ExtendedAttributes");
                                    Element extAttRootEle = extAttDoc.getDocumentElement();
                                    Enumeration extAttEnum = DOMUtils.getChildElements(elementLeve131);
                                    while (extAttEnum.hasMoreElements()) {
                                        Element extAttEle = (Element) extAttEnum.nextElement();
                                        if (extAttEle.getTagName() != null
                                            && extAttEle.getTagName().equals("ExtendedAttribute")) {
                                            if (extAttEle
                                                .getAttribute("Name")
                                                .equals("Associations")) {
                                                xpdlConverter.parsePlanAssociations(
                                                    extAttDoc,
                                                    extAttRootEle,
                                                    extAttEle);
                                            } else if (
                                                extAttEle
                                                    .getAttribute("Name")
                                                    .equals("Artifacts")) {
                                                xpdlConverter.parseGroupAndTextAnnArtifacts(
                                                    extAttDoc,
                                                    extAttRootEle,
                                                    extAttEle);
                                            }
                                        }
                                    }
                                    // Replaces any extended attributes set earlier with the
                                    // serialized document. A second ExtendedAttributes element
                                    // would therefore overwrite the first.
                                    pds.extendedAttributes = DOMUtils.convertDomToString(extAttDoc);
                                }
                            }
                        }

                        // Each while was written by getActivityElement for one activity. ads holds
                        // the activity parsed from its ibpmActivity child, so the empty elements
                        // in the later sequence child are attached to it.
                        if (elementLevel2.getTagName().equals("while")) {
                            Enumeration enuma = DOMUtils.getChildElements(elementLevel2);
                            ActivityDefinitionStruct ads = null;
                            while (enuma.hasMoreElements()) {
                                Element elementLevel3 = (Element) enuma.nextElement();
                                if (elementLevel3.getTagName() == null) {
                                    continue;
                                }
                                if (elementLevel3.getTagName().equals("ibpmActivity")) {
                                    Enumeration enumIbpm = DOMUtils.getChildElements(elementLevel3);
                                    while (enumIbpm.hasMoreElements()) {
                                        Element elementActivity = (Element) enumIbpm.nextElement();
                                        if (elementActivity.getTagName() == null) {
                                            continue;
                                        }
                                        if (elementActivity.getTagName().equals("Activity")) {
                                            // The parsed activity is both added to the result list
                                            // and kept in ads for the sequence that follows. If
                                            // one ibpmActivity holds several Activity elements,
                                            // the last one receives the action sets.
                                            ads = xpdlConverter.parseActivity(elementActivity, null);
                                            actDefStructVect.addElement(ads);

                                        }
                                    }
                                }
                                // Depends on the ibpmActivity child coming before the sequence,
                                // which is the order getActivityElement writes them in. Without
                                // it, ads would still be null when the empties are mapped.
                                if (elementLevel3.getTagName().equals("sequence")) {
                                    Enumeration enumSequence = DOMUtils.getChildElements(elementLevel3);
                                    while (enumSequence.hasMoreElements()) {
                                        Element elementEmpty = (Element) enumSequence.nextElement();
                                        if (elementEmpty.getTagName() == null) {
                                            continue;
                                        }
                                        if (elementEmpty.getTagName().equals("empty")) {
                                            mapEmptyToJavaActionSet(pds, ads, elementEmpty);
                                        }
                                    }
                                }
                            }
                        }

                        // Each arrow is read from link/ibpmLink/Transition, the nesting that
                        // getLinks writes. Activities parsed later are not needed, because
                        // parseArrow is given only pds and the Transition element.
                        if (elementLevel2.getTagName().equals("links")) {
                            Enumeration enuma = DOMUtils.getChildElements(elementLevel2);
                            while (enuma.hasMoreElements()) {
                                Element elementLink = (Element) enuma.nextElement();
                                if (elementLink.getTagName() == null) {
                                    continue;
                                }
                                if (elementLink.getTagName().equals("link")) {
                                    Enumeration enumiBpm = DOMUtils.getChildElements(elementLink);
                                    while (enumiBpm.hasMoreElements()) {
                                        Element elementIbpmLink = (Element) enumiBpm.nextElement();
                                        if (elementIbpmLink.getTagName() == null) {
                                            continue;
                                        }
                                        if (elementIbpmLink.getTagName().equals("ibpmLink")) {
                                            Enumeration enumTransaction =
                                                DOMUtils.getChildElements(elementIbpmLink);
                                            while (enumTransaction.hasMoreElements()) {
                                                Element elementTransaction =
                                                    (Element) enumTransaction.nextElement();
                                                if (elementTransaction.getTagName() == null) {
                                                    continue;
                                                }
                                                if (elementTransaction
                                                    .getTagName()
                                                    .equals("Transition")) {
                                                    arrDefStructVect.addElement(
                                                        xpdlConverter.parseArrow(pds, elementTransaction));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The dataset is set only on this path. A generic BPEL import leaves
                    // pds.dataset as the new struct holds it.
                    pds.dataset = dsds;
                } else {
                    // Runs before the first non-"ibpm" element is handled, so generated activities
                    // always have a Start node to hang from. The counter is 2 after this, so no
                    // second Start is made.
                    if (counter.getActCount() == 1 && !ibpmProcess) {
                        // Create a start activity.
                        actDefStructVect.addElement(
                            constructActivity(
                                "Start",
                                0,
                                counter,
                                pdProxy.getUniqueId()));
                    }
                    // A top-level receive becomes the single process trigger, named from its name
                    // attribute or "Trigger-n". A later receive replaces the earlier one.
                    if (element.getTagName().equals("receive")) {
                        TriggerDefinitionStruct td[] =
                            constructTriggerSet(
                                pds.processDefinitionId,
                                pdProxy.getUniqueId(),
                                constructElementName(element, counter, "Trigger"));
                        pds.triggerDefinitions = td;
                    }
                    if (element.getTagName().equals("sequence")) {
                        //	Traverse the sequence of Activities.
                        //	Find the last Activity before traversing to this tag. This last Activity will act
                        //	as source node for the Activity in this tag.
                        source = (ActivityDefinitionStruct) actDefStructVect.lastElement();
                        source =
                            mapSequenceToActivity(
                                element,
                                actDefStructVect,
                                arrDefStructVect,
                                source,
                                pds,
                                pdProxy,
                                counter);
                    }
                    // A top-level receive also sets the commit action set to one WSDynamicInvoker
                    // action. The vector always holds that single action here, so jasVector.size()
                    // is 1.
                    if (element.getTagName().equals("receive")) {
                        JavaActionSet jaSet = new JavaActionSet();
                        Vector jasVector = new Vector();
                        jaSet.setActionSetName("commitActionset");
                        jasVector.addElement(constructJavaAction(element, counter));
                        int noOfJas = jasVector.size();
                        if (noOfJas > 0) {
                            JavaAction[] jas = new JavaAction[noOfJas];
                            jasVector.copyInto(jas);
                            jaSet.setJavaActionsArray(jas);
                            pds.commitJavaActionSet = jaSet.toString();
                        }
                    }
                    // The flow is joined from the last added activity. Its return value is not
                    // kept, so source is left as it was.
                    if (element.getTagName().equals("flow")) {
                        ActivityDefinitionStruct flowSource =
                            (ActivityDefinitionStruct) actDefStructVect.lastElement();
                        mapFlowToActivity(
                            element,
                            actDefStructVect,
                            arrDefStructVect,
                            flowSource,
                            pds,
                            pdProxy,
                            counter);
                    }
                    // The While activity returned here becomes the source for a later terminate or
                    // for the closing Exit, so the process exits from the loop head.
                    if (element.getTagName().equals("while")) {
                        ActivityDefinitionStruct whileSource =
                            (ActivityDefinitionStruct) actDefStructVect.lastElement();
                        source =
                            mapWhileToActivity(
                                element,
                                actDefStructVect,
                                arrDefStructVect,
                                whileSource,
                                pds,
                                pdProxy,
                                counter);
                    }
                    // Falls back to the last added activity when no earlier sequence or while set
                    // a source. The new Exit is type 1, the type constructActivity also uses for
                    // the closing Exit below.
                    if (element.getTagName().equals("terminate")) {
                        if (source == null) {
                            source =
                                (ActivityDefinitionStruct) actDefStructVect.lastElement();
                        }
                        ActivityDefinitionStruct target =
                            constructActivity(
                                "Exit",
                                1,
                                counter,
                                pdProxy.getUniqueId());
                        actDefStructVect.addElement(target);
                        arrDefStructVect.addElement(
                            constructArrow(
                                source,
                                target,
                                pds.processDefinitionId,
                                pdProxy.getUniqueId()));
                    }
                }
            }
            // Every generic import ends with an Exit activity joined from the tracked source. This
            // Exit is added even if a terminate already made one, so such a process has two Exit
            // nodes.
            if (!ibpmProcess) {
                if (source == null) {
                    source = (ActivityDefinitionStruct) actDefStructVect.lastElement();
                }
                // Create end Activity for the Process.
                ActivityDefinitionStruct target =
                    constructActivity(
                        "Exit",
                        1,
                        counter,
                        pdProxy.getUniqueId());
                actDefStructVect.addElement(target);
                arrDefStructVect.addElement(
                    constructArrow(
                        source,
                        target,
                        pds.processDefinitionId,
                        pdProxy.getUniqueId()));
            }
            // Copy all information to one big dataset.
            if (actDefStructVect.size() > 0) {
                // Both arrays are built only when at least one activity exists. Otherwise
                // activityDefinitions and arrowDefinitions are left null.
                adsArray = new ActivityDefinitionStruct[actDefStructVect.size()];
                actDefStructVect.copyInto(adsArray);

                ardsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
                arrDefStructVect.copyInto(ardsArray);
            }
            pds.activityDefinitions = adsArray;
            pds.arrowDefinitions = ardsArray;
        } catch (Exception e) {
            e.printStackTrace();
            Log.printStack(0, e);
            Log.println(0, "Convert From BPEL Failed");
            throw new ModelException(19620, e);
        }
        Log.println(2, "BPELConverter: convertFromBPELDom(): Completed");

        return pds;
    }

    /**
     * Parses the stream into a DOM and hands it to convertFromBPELDom. Parse errors and any
     * ModelException from the conversion are both logged and rethrown as ModelException 19620.
     */
    public static ProcessDefinitionStruct convertFromBPEL(
        InputStream in,
        ProcessDefinitionProxy pdProxy)
        throws ModelException {

        Log.println(2, "BPELConverter: convertFromBPEL(): Started");
        try {
            // The whole stream is parsed before conversion begins, so a malformed document fails
            // before any struct is built.
            Document doc = DOMUtils.parseXMLInputStream(in);
            Log.println(2, "BPELConverter: convertFromBPEL(): Completed");
            return convertFromBPELDom(doc, pdProxy);

        } catch (Exception e) {
            e.printStackTrace();
            Log.printStack(0, e);
            Log.println(0, "Convert From BPEL Failed");
            throw new ModelException(19620, e);
        }
    }

    /**
     * Writes the fixed "client" partner link and then one link per entry collected while mapping
     * web-service actions. Each entry maps an action name to its operation, so action "q" with
     * operation "getQuote" gives partnerLinkType "tns:getQuote" and myRole "qProvider". Hashtable
     * key order is not defined, so the order of these links can differ between runs.
     */
    private static Element getPartnerLinks(Document doc, Hashtable partnerLinks) {
        Element partnerLinksElement = doc.createElement("partnerLinks");
        //	Add the main link.
        Element partnerLink = DOMUtils.createChildElement(doc, partnerLinksElement, "partnerLink");
        partnerLink.setAttribute("name", "client");
        partnerLink.setAttribute("partnerLinkType", "tns:IBPM");
        partnerLink.setAttribute("myRole", "IBPMProvider");
        partnerLinksElement.appendChild(partnerLink);

        //	Enumerate through partnerLinks.
        Enumeration partEnum = partnerLinks.keys();
        // Keys are unique, so two web-service actions with the same name produce one link, using
        // the operation stored last.
        while (partEnum.hasMoreElements()) {
            String name = (String) partEnum.nextElement();
            //	Get the operation of this partnerLink.
            partnerLink = DOMUtils.createChildElement(doc, partnerLinksElement, "partnerLink");
            partnerLink.setAttribute("name", name);
            partnerLink.setAttribute(
                "partnerLinkType",
                "tns:" + partnerLinks.get(name));
            partnerLink.setAttribute("myRole", name + "Provider");
            partnerLinksElement.appendChild(partnerLink);
        }
        return partnerLinksElement;
    }

    /**
     * Maps a BPEL flow onto a FlowStart activity, one branch per sequence child, and a FlowEnd
     * that every branch joins. Every arrow and activity is added to the caller's vectors, so it is
     * the caller that decides where the fragment connects.
     */
    private static void mapFlowToActivity(
        Element element,
        Vector seqAdsVect,
        Vector seqArrVect,
        ActivityDefinitionStruct source,
        ProcessDefinitionStruct pds,
        ProcessDefinitionProxy pdProxy,
        Counter counter)
        throws Exception {
        // Create a FlowStart activity.
        ActivityDefinitionStruct flowStart =
            constructActivity(
                "FlowStart",
                2,
                counter,
                pdProxy.getUniqueId());
        seqAdsVect.addElement(flowStart);
        seqArrVect.addElement(
            constructArrow(source, flowStart, pds.processDefinitionId, pdProxy.getUniqueId()));
        //		Enumerate through all elements in the activity and map it to a sequence.
        Enumeration childEnum = DOMUtils.getChildElements(element);
        // FlowEnd is built before the branches so it takes the next counter value. With the
        // counter at 5, FlowStart gets 5, FlowEnd 6 and the branches 7 onward. It is added to the
        // vector only after the loop, which makes it the last element a following sibling will
        // link from.
        ActivityDefinitionStruct flowEnd =
            constructActivity(
                "FlowEnd",
                6,
                counter,
                pdProxy.getUniqueId());
        ActivityDefinitionStruct squenceEnd = null;
        while (childEnum.hasMoreElements()) {
            Element elementLevel = (Element) childEnum.nextElement();
            if (elementLevel.getTagName() == null) {
                continue;
            }
            // Each sequence branch starts from FlowStart. Children that are not sequences get no
            // activity at all.
            if (elementLevel.getTagName().equals("sequence")) {
                //	Traverse the sequence of Activities.
                squenceEnd =
                    mapSequenceToActivity(
                        elementLevel,
                        seqAdsVect,
                        seqArrVect,
                        flowStart,
                        pds,
                        pdProxy,
                        counter);
                // mapSequenceToActivity returns null unless its sequence held a while or
                // terminate. In that case the most recently added activity is taken as the branch
                // end.
                if (squenceEnd == null) {
                    squenceEnd =
                        (ActivityDefinitionStruct) seqAdsVect.lastElement();
                }
                // Create a arrow to connect the flow end with the sequence end.
                seqArrVect.addElement(
                    constructArrow(
                        squenceEnd,
                        flowEnd,
                        pds.processDefinitionId,
                        pdProxy.getUniqueId()));
            }
        }
        //		Add the FlowEnd Activity.
        seqAdsVect.addElement(flowEnd);
    }

    /**
     * Maps a BPEL while onto a While activity joined from source. Each sequence child becomes a
     * body that starts at the While activity and has an arrow from its last added activity back to
     * it, forming the loop.
     */
    private static ActivityDefinitionStruct mapWhileToActivity(
        Element element,
        Vector seqAdsVect,
        Vector seqArrVect,
        ActivityDefinitionStruct source,
        ProcessDefinitionStruct pds,
        ProcessDefinitionProxy pdProxy,
        Counter counter)
        throws Exception {
        // Create a While activity.
        ActivityDefinitionStruct whileStart =
            constructActivity(
                "While",
                2,
                counter,
                pdProxy.getUniqueId());

        seqAdsVect.addElement(whileStart);
        seqArrVect.addElement(
            constructArrow(source, whileStart, pds.processDefinitionId, pdProxy.getUniqueId()));
        //		Enumerate through all elements in the activity and map it to a sequence.
        Enumeration childEnum = DOMUtils.getChildElements(element);
        while (childEnum.hasMoreElements()) {
            Element elementLevel = (Element) childEnum.nextElement();
            if (elementLevel.getTagName() == null) {
                continue;
            }
            if (elementLevel.getTagName().equals("sequence")) {
                //	Traverse the sequence of Activities.
                mapSequenceToActivity(
                    elementLevel,
                    seqAdsVect,
                    seqArrVect,
                    whileStart,
                    pds,
                    pdProxy,
                    counter);
                // Create an arrow from the sequence end back to the while start.
                ActivityDefinitionStruct squenceEnd =
                    (ActivityDefinitionStruct) seqAdsVect.lastElement();
                // The back arrow starts at the most recently added activity, not at the activity
                // the sequence created. With nested content this is whatever that content added
                // last.
                seqArrVect.addElement(
                    constructArrow(
                        squenceEnd,
                        whileStart,
                        pds.processDefinitionId,
                        pdProxy.getUniqueId()));
            }
        }
        // The While activity is returned, not the body end, so callers link what follows from the
        // loop head.
        return whileStart;
    }

    /**
     * Creates one activity for the sequence, named from its name attribute or "Activity-n", and
     * maps each child onto it or onto new activities linked from it. The arrow from source to this
     * activity is added only after all children are handled. The return value is the While
     * activity of the last while child or, after a terminate, the activity the Exit was joined
     * from; otherwise it is null and callers fall back to the last added activity.
     */
    private static ActivityDefinitionStruct mapSequenceToActivity(
        Element element,
        Vector seqAdsVect,
        Vector seqArrVect,
        ActivityDefinitionStruct source,
        ProcessDefinitionStruct pds,
        ProcessDefinitionProxy pdProxy,
        Counter counter)
        throws Exception {
        /**
         * we have to get all invokes, all assigns and non-task elements in this.
         * 
         */
        JavaActionSet jaSet = new JavaActionSet();
        Vector jasVector = new Vector();
        //		Start an activity for each group of jas.
        ActivityDefinitionStruct target =
            constructActivity(
                constructElementName(element, counter, "Activity"),
                2,
                counter,
                pdProxy.getUniqueId());
        //		Set the initActionSet.
        seqAdsVect.addElement(target);
        // The collected invoke, assign and reply actions end up in the body action set, but the
        // set itself is named "initActionset".
        jaSet.setActionSetName("initActionset");

        //		Enumerate through all elements in the activity and map it to a sequence.
        Enumeration enumLevel2 = DOMUtils.getChildElements(element);
        ActivityDefinitionStruct rSource = null;
        while (enumLevel2.hasMoreElements()) {
            Element elementLevel2 = (Element) enumLevel2.nextElement();
            if (elementLevel2.getTagName() == null) {
                continue;
            }
            // receive and pick both set a single trigger on this sequence's activity. A later one
            // replaces an earlier one.
            if (elementLevel2.getTagName().equals("receive")) {
                TriggerDefinitionStruct td[] =
                    constructTriggerSet(
                        pds.processDefinitionId,
                        pdProxy.getUniqueId(),
                        constructElementName(elementLevel2, counter, "Trigger"));
                target.triggerDefinitions = td;
            }
            //	If it is one of the invoke or assigns call then add to jas.
            if (elementLevel2.getTagName().equals("invoke")
                || elementLevel2.getTagName().equals("assign")
                || elementLevel2.getTagName().equals("reply")) {
                // Each of these children adds one WSDynamicInvoker action. Unnamed ones read the
                // counter without moving it, so two unnamed invokes in a row with the counter at 3
                // are both called "JavaAction-3".
                jasVector.addElement(constructJavaAction(elementLevel2, counter));
            }
            //		Add the jas to a new javaActionSet and set it to the new activity.
            int noOfJas = jasVector.size();
            // The body action set is rebuilt after every child from the actions collected so far.
            // After the loop it holds every invoke, assign and reply, in document order.
            if (noOfJas > 0) {
                JavaAction[] jas = new JavaAction[noOfJas];
                jasVector.copyInto(jas);
                jaSet.setJavaActionsArray(jas);
                target.bodyJavaActionSet = jaSet.toString();
            }

            // A wait becomes a delay node joined from this sequence's activity, not from the
            // previous child, so several waits fan out from the same activity.
            if (elementLevel2.getTagName().equals("wait")) {
                ActivityDefinitionStruct targetDelay =
                    mapWaitToDelayNode(elementLevel2, pdProxy, counter);
                //	Add the activity and a arrow.
                seqAdsVect.addElement(targetDelay);
                seqArrVect.addElement(
                    constructArrow(
                        target,
                        targetDelay,
                        pds.processDefinitionId,
                        pdProxy.getUniqueId()));
            }
            if (elementLevel2.getTagName().equals("switch")) {
                //	switch elements are not mapped.
            }
            // A nested while hangs off the last added activity, and its While node becomes
            // rSource, the value this method returns.
            if (elementLevel2.getTagName().equals("while")) {
                //	Traverse the sequence of Activities.
                ActivityDefinitionStruct whileSource =
                    (ActivityDefinitionStruct) seqAdsVect.lastElement();
                rSource =
                    mapWhileToActivity(
                        elementLevel2,
                        seqAdsVect,
                        seqArrVect,
                        whileSource,
                        pds,
                        pdProxy,
                        counter);
            }
            // An empty becomes its own activity, added by tempMethod and linked from this
            // sequence's activity.
            if (elementLevel2.getTagName().equals("empty")) {

                tempMethod(elementLevel2, seqAdsVect, seqArrVect, pds, pdProxy, counter, target);

            }
            if (elementLevel2.getTagName().equals("pick")) {
                TriggerDefinitionStruct td[] =
                    constructTriggerSet(
                        pds.processDefinitionId,
                        pdProxy.getUniqueId(),
                        constructElementName(elementLevel2, counter, "Trigger"));
                target.triggerDefinitions = td;
            }
            // A nested flow or sequence hangs off the last added activity. Their return values are
            // not kept, so neither changes rSource.
            if (elementLevel2.getTagName().equals("flow")) {
                //	Traverse the sequence of Activities.
                ActivityDefinitionStruct flowSource =
                    (ActivityDefinitionStruct) seqAdsVect.lastElement();
                mapFlowToActivity(
                    elementLevel2,
                    seqAdsVect,
                    seqArrVect,
                    flowSource,
                    pds,
                    pdProxy,
                    counter);
            }
            if (elementLevel2.getTagName().equals("sequence")) {
                //	Traverse the sequence of Activities.
                ActivityDefinitionStruct sourceSequence =
                    (ActivityDefinitionStruct) seqAdsVect.lastElement();
                mapSequenceToActivity(
                    elementLevel2,
                    seqAdsVect,
                    seqArrVect,
                    sourceSequence,
                    pds,
                    pdProxy,
                    counter);
            }
            // The Exit is joined from the last while's head if there was one, and otherwise from
            // the last added activity. That source is kept in rSource and returned.
            if (elementLevel2.getTagName().equals("terminate")) {
                if (rSource == null) {
                    rSource =
                        (ActivityDefinitionStruct) seqAdsVect.lastElement();
                }
                ActivityDefinitionStruct exit =
                    constructActivity(
                        "Exit",
                        1,
                        counter,
                        pdProxy.getUniqueId());
                seqAdsVect.addElement(exit);
                seqArrVect.addElement(
                    constructArrow(rSource, exit, pds.processDefinitionId, pdProxy.getUniqueId()));
            }
        }
        //		Once all child elements have been processed, add a arrow ../source  ->{activity created}
        seqArrVect.addElement(
            constructArrow(source, target, pds.processDefinitionId, pdProxy.getUniqueId()));
        // Null when the sequence held neither a while nor a terminate.
        return rSource;
    }

    /**
     * Adds one type-4 activity for a BPEL empty, named from its name attribute or "Activity-n",
     * with an arrow from the sequence's activity.
     */
    private static void tempMethod(
        Element element,
        Vector seqAdsVect,
        Vector seqArrVect,
        ProcessDefinitionStruct pds,
        ProcessDefinitionProxy pdProxy,
        Counter counter,
        ActivityDefinitionStruct target)
        throws Exception {
        // Add an activity for the empty element, linked from the target activity.
        ActivityDefinitionStruct targetEmpty =
            constructActivity(
                constructElementName(element, counter, "Activity"),
                4,
                counter,
                pdProxy.getUniqueId());
        //	Add the activity and a arrow.
        seqAdsVect.addElement(targetEmpty);
        seqArrVect.addElement(
            constructArrow(target, targetEmpty, pds.processDefinitionId, pdProxy.getUniqueId()));
    }

    /**
     * Builds a type-8 activity named from the wait's name attribute or "Delay-n". It carries one
     * timer whose data is the raw until attribute, which is an empty string when the attribute is
     * absent. The caller adds the activity and its arrow.
     */
    private static ActivityDefinitionStruct mapWaitToDelayNode(
        Element element,
        ProcessDefinitionProxy pdProxy,
        Counter counter)
        throws Exception {
        // The until attribute is used as the timer data.
        String until = element.getAttribute("until");
        ActivityDefinitionStruct delayNode =
            constructActivity(
                constructElementName(element, counter, "Delay"),
                8,
                counter,
                pdProxy.getUniqueId());
        // The timer points back to the delay activity's id and gets its own unique id from the
        // proxy. Its label is always the literal "name".
        ActivityTimerDefinitionStruct timerdef = new ActivityTimerDefinitionStruct();
        timerdef.activityDefinitionId = delayNode.activityDefinitionId;
        timerdef.description = "BPEL wait Activity";
        timerdef.label = "name";
        timerdef.timerDefinitionId = pdProxy.getUniqueId();
        timerdef.timerData = until;
        delayNode.timerDefinitions = new ActivityTimerDefinitionStruct[] { timerdef };

        return delayNode;
    }

    /**
     * Builds one activity with a fixed description and role. It also moves the shared counter on,
     * which is why the order of these calls sets both names and layout.
     */
    private static ActivityDefinitionStruct constructActivity(
        String name,
        int activityType,
        Counter counter,
        long id) {
        ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
        ads.label = name;

        ads.description = "BPEL Activity";
        ads.activityDefinitionId = id;
        ads.activityTypeId = activityType;
        ads.role = "Role";
        // Positions are offsets added to the new struct's initial coordinates. Count 1 gives
        // x+225, y+150; count 2 gives x+400, y+250; count 3 gives x+50, y+350. That makes three
        // columns, with each activity one row lower than the one before.
        ads.posX += 50 + ((counter.getActCount() % 3) * 175);
        ads.posY += 50 + (counter.getActCount() * 100);
        counter.inc();
        return ads;
    }

    /**
     * Arrow ids come from the caller, normally pdProxy.getUniqueId(). Source and target must be
     * non-null, because both labels and ids are read.
     */
    private static ArrowDefinitionStruct constructArrow(
        ActivityDefinitionStruct source,
        ActivityDefinitionStruct target,
        long procId,
        long id) {
        ArrowDefinitionStruct ards = new ArrowDefinitionStruct();
        ards.arrowDefinitionId = id;
        ards.processDefinitionId = procId;
        // For example, source "Start" and target "Activity-2" give the label "Start-Activity-2".
        ards.label = source.label + "-" + target.label; //  Set Uni Name.
        ards.srcActivityDefinitionId = source.activityDefinitionId;
        ards.targetActivityDefinitionId = target.activityDefinitionId;

        return ards;
    }

    /**
     * Always returns a one-element array, so assigning it replaces any trigger set before.
     */
    private static TriggerDefinitionStruct[] constructTriggerSet(
        long procId,
        long id,
        String name) {
        TriggerDefinitionStruct tgrDef = new TriggerDefinitionStruct();
        tgrDef.label = name;
        tgrDef.description = "BPEL Receive Activity";
        tgrDef.processDefinitionId = procId;
        tgrDef.id = id;
        tgrDef.typeId = 1;
        return new TriggerDefinitionStruct[] { tgrDef };
    }
    /**
     * DOM getAttribute returns an empty string for a missing attribute, so an absent or blank name
     * falls back to baseName plus the current count, for example "Trigger-4". The counter is only
     * read here.
     */
    private static String constructElementName(
        Element element,
        Counter counter,
        String baseName) {
        String name = element.getAttribute("name");
        if (name.trim().length() == 0) {
            name = baseName + "-" + counter.getActCount();
        }
        return name;
    }

    /**
     * Every generated action calls invokeService on WSDynamicInvoker, and an error in it does not
     * abort the rest of the action sequence.
     */
    private static JavaAction constructJavaAction(Element element, Counter counter) {
        JavaAction ja = new JavaAction();
        ja.setActionName(constructElementName(element, counter, "JavaAction"));
        ja.setAbortSequenceOnError(false);
        ja.setActionDescription("BPEL Invoke Activity");
        ja.setClassName("com.belnonex.iflow.actions.WSDynamicInvoker");
        ja.setMethodName("invokeService");
        return ja;
    }
    /**
     * Writes one variable per dataset element, in array order. The name is the sanitized dataset
     * name, and the id is the dataset id when it is non-empty, otherwise the sanitized name.
     */
    private static Element getVariables(Document doc, DataSetDefinitionElementStruct[] dataSetDefs) {
        // Create a variables Element.
        Element variables = doc.createElement("variables");
        // Iterate through the elements.
        for (int i = 0; i < dataSetDefs.length; i++) {
            DataSetDefinitionElementStruct dataSet = dataSetDefs[i];
            // Create a variable element for this dataset element.
            Element variable =
                DOMUtils.createChildElement(doc, variables, "variable");

            variable.setAttribute(
                "name",
                StringSanitizer.removeSpecialCharacters(dataSet.name));
            if (dataSet.id != null && dataSet.id.length() != 0) {
                variable.setAttribute("id", dataSet.id);
            } else {
                variable.setAttribute(
                    "id",
                    StringSanitizer.removeSpecialCharacters(dataSet.name));
            }

            // based on the datateype set the attribute value
            switch (dataSet.type) {
                // Only type codes 0 to 4, 8 and 9 get a type attribute. Any other code produces a
                // variable with a name and id but no type.
                case 0 :
                    variable.setAttribute("type", "xsd:boolean");
                    break;
                case 1 :
                    variable.setAttribute("type", "xsd:string");
                    break;
                case 2 :
                    variable.setAttribute("type", "xsd:int");
                    break;
                case 3 :
                    variable.setAttribute("type", "xsd:float");
                    break;
                case 4 :
                    variable.setAttribute("type", "xsd:long");
                    break;
                case 8 :
                    variable.setAttribute("type", "xsd:decimal");
                    break;
                case 9 :
                    variable.setAttribute("type", "xsd:data");
                    break;
            }
            variables.appendChild(variable);
        }

        return variables;
    }

    /**
     * Writes one link per arrow, in array order. Each holds the Transition element the bridge
     * builds, inside an ibpmLink, which is the nesting convertFromBPELDom reads back.
     */
    private static Element getLinks(Document doc, ArrowDefinitionStruct[] arrows, XPDLConverterBridge xpdlConverter)
        throws Exception {
        Element result = doc.createElement("links");

        for (int i = 0; i < arrows.length; i++) {
            Element link = DOMUtils.createChildElement(doc, result, "link");

            // The name is the sanitized label followed by "_" and the arrow id, so an arrow with
            // id 42 ends in "_42". appendSourceTargetLinksNew builds linkName the same way, which
            // is how each activity's source and target elements match these links.
            link.setAttribute(
                "name",
                StringSanitizer.removeSpecialCharacters(arrows[i].label)
                    + "_"
                    + arrows[i].arrowDefinitionId);
            Element ibpmLink = DOMUtils.createChildElement(doc, link, "ibpmLink");
            ibpmLink.setAttribute("xmlns", "http://workflow-vendor.example");

            ibpmLink.appendChild(xpdlConverter.getTransition(arrows[i], doc));
            result.appendChild(link);
        }

        return result;
    }

    /**
     * Builds the while element for one activity: condition "true()", an ibpmActivity wrapping the
     * mapped Activity, source/target link references, and a sequence of empty elements. Each empty
     * is named after the field it came from, and mapEmptyToJavaActionSet dispatches on that name
     * when importing.
     */
    private static Element getActivityElement(
        ProcessDefinitionStruct pds,
        ActivityDefinitionStruct activity,
        Document doc,
        Hashtable partnerLinkMap, XPDLConverterBridge xpdlConverter)
        throws Exception, PrivateDataException, UnsupportedEncodingException {

        Element whileElement = doc.createElement("while");
        whileElement.setAttribute(
            "name",
            StringSanitizer.removeSpecialCharacters(activity.label));
        // The condition is the same for every activity, so the loop form only serves as a
        // container for the activity data.
        whileElement.setAttribute("condition", "true()");
        // Add the ibpmActivity
        Element ibpmActivity = DOMUtils.createChildElement(doc, whileElement, "ibpmActivity");
        ibpmActivity.setAttribute("xmlns", "http://workflow-vendor.example");
        ibpmActivity.appendChild(mapActivity(pds, activity, doc, xpdlConverter));

        // Link references are written only when the definition has arrows. The ibpmActivity child
        // is always written first, which the import relies on.
        if (pds.arrowDefinitions != null) {
            appendSourceTargetLinksNew(
                doc,
                whileElement,
                pds.arrowDefinitions,
                activity.activityDefinitionId);
        }

        Element sequenceElement =
            DOMUtils.createChildElement(doc, whileElement, "sequence");

        // Process-level action sets and scripts travel on each type-0 activity. On import, their
        // element names send them back to pds, not to the activity.
        if (activity.activityTypeId == 0L) {
            mapJavaActionSet(
                doc,
                sequenceElement,
                pds.initJavaActionSet,
                "initJavaActionSet",
                partnerLinkMap);
            mapJavaActionSet(
                doc,
                sequenceElement,
                pds.processOwnerJavaActionSet,
                "processOwnerJavaActionSet",
                partnerLinkMap);

            mapJavaScript(doc, sequenceElement, pds.initScript, "initScript");
            mapJavaScript(doc, sequenceElement, pds.processOwnerScript, "processOwnerScript");
        }

        // The process commit action set and commit script travel the same way, on each type-1
        // activity.
        if (activity.activityTypeId == 1L) {
            mapJavaActionSet(
                doc,
                sequenceElement,
                pds.commitJavaActionSet,
                "commitJavaActionSet",
                partnerLinkMap);
            mapJavaScript(doc, sequenceElement, pds.commitScript, "commitScript");
        }
        // Every activity carries its own role, body and epilogue action sets and scripts, plus the
        // abort, resume, suspend and error action sets. Blank or unparsable entries are skipped by
        // the map methods.
        mapJavaActionSet(
            doc,
            sequenceElement,
            activity.roleJavaActionSet,
            "roleJavaActionSet",
            partnerLinkMap);
        mapJavaScript(doc, sequenceElement, activity.roleScript, "roleScript");

        mapJavaActionSet(
            doc,
            sequenceElement,
            activity.bodyJavaActionSet,
            "bodyJavaActionSet",
            partnerLinkMap);
        mapJavaScript(doc, sequenceElement, activity.bodyScript, "bodyScript");

        mapJavaActionSet(
            doc,
            sequenceElement,
            activity.epilogueJavaActionSet,
            "epilogueJavaActionSet",
            partnerLinkMap);
        mapJavaScript(doc, sequenceElement, activity.epilogueScript, "epilogueScript");

        mapJavaActionSet(
            doc,
            sequenceElement,
            activity.onAbortJavaActionSet,
            "onAbortJavaActionSet",
            partnerLinkMap);

        mapJavaActionSet(
            doc,
            sequenceElement,
            activity.onResumeJavaActionSet,
            "onResumeJavaActionSet",
            partnerLinkMap);
        mapJavaActionSet(
            doc,
            sequenceElement,
            activity.onSuspendJavaActionSet,
            "onSuspendJavaActionSet",
            partnerLinkMap);
        mapJavaActionSet(
            doc,
            sequenceElement,
            activity.errorJavaActionSet,
            "errorJavaActionSet",
            partnerLinkMap);

        return whileElement;
    }

    /**
     * Adds a target element for each arrow that ends at this activity and a source element for
     * each arrow that starts there, named to match getLinks.
     */
    private static void appendSourceTargetLinksNew(
        Document doc,
        Element whileElement,
        ArrowDefinitionStruct[] ardsArray,
        long activityDefinitionId) {
        for (int i = 0; i < ardsArray.length; i++) {
            // The else means an arrow whose source and target are both this activity produces only
            // a target element.
            if (ardsArray[i].targetActivityDefinitionId == activityDefinitionId) {
                Element target = DOMUtils.createChildElement(doc, whileElement, "target");
                target.setAttribute(
                    "linkName",
                    StringSanitizer.removeSpecialCharacters(ardsArray[i].label) + "_" + ardsArray[i].arrowDefinitionId);
                whileElement.appendChild(target);
            } else if (ardsArray[i].srcActivityDefinitionId == activityDefinitionId) {
                Element source = DOMUtils.createChildElement(doc, whileElement, "source");
                source.setAttribute(
                    "linkName",
                    StringSanitizer.removeSpecialCharacters(ardsArray[i].label) + "_" + ardsArray[i].arrowDefinitionId);
                whileElement.appendChild(source);
            }
        }

    }
    /**
     * Skips null or blank scripts. Otherwise writes an empty element named after the field,
     * holding javaScript/Script with the script text, which mapEmptyToJavaActionSet reads back by
     * that name.
     */
    private static void mapJavaScript(
        Document doc,
        Element element,
        String script,
        String elementName)
        throws Exception {

        if (script == null || script.trim().length() == 0) {
            return;
        }

        Element empty = DOMUtils.createChildElement(doc, element, "empty");
        empty.setAttribute("name", elementName);
        Element ibpm = DOMUtils.createChildElement(doc, empty, "javaScript");
        ibpm.setAttribute("xmlns", "http://workflow-vendor.example");
        DOMUtils.createChildElement(doc, ibpm, "Script", script);
    }

    /**
     * Parses the stored XML action set and writes it as one empty element named after the field.
     * In the same pass it adds an invoke element next to that empty for every action whose method
     * name starts with "invokeWebService". Partner links for those invokes are recorded in the
     * shared table for getPartnerLinks.
     */
    private static void mapJavaActionSet(
        Document doc,
        Element element,
        String javaActionSetXmlString,
        String elementName,
        Hashtable partnerLinks)
        throws PrivateDataException {
        /**
         * Maps the java action set to an empty element and each web service
         * java action to an invoke element.
         */

        if (javaActionSetXmlString == null || javaActionSetXmlString.trim().length() <= 0)
            return;

        // Null, blank, unparsable and action-less sets all return before any element is created,
        // so an empty action set adds nothing to the sequence.
        JavaActionSet jactionSet = (JavaActionSet) JavaActionSet.convertFromXML(javaActionSetXmlString);

        if (jactionSet == null)
            return;

        JavaAction[] jaa = jactionSet.getJavaActionsArray();
        if (jaa == null)
            return;

        // The empty element is added to the sequence before any invoke elements for the same set.
        Element empty = DOMUtils.createChildElement(doc, element, "empty");
        empty.setAttribute("name", elementName);
        Element ibpm = DOMUtils.createChildElement(doc, empty, "ibpmJavaActionSet");
        ibpm.setAttribute("xmlns", "http://workflow-vendor.example");

        for (int i = 0; i < jaa.length; i++) {
            JavaAction ja = jaa[i];
            ibpm.appendChild(JavaAction.convertToDom(doc, ja, null));
            // Only web-service invokers produce BPEL invoke elements. The arguments list is read
            // by position to fill in its attributes.
            if (ja.getMethodName().startsWith("invokeWebService")) {
                Element invoke = DOMUtils.createChildElement(doc, element, "invoke");
                invoke.setAttribute("name", ja.getActionName());
                String[] list = JavaAction.getParametersList(ja.getArgumentsUDANames());
                String name = null;
                String operation = null;
                // The first entry is not read; partnerLink is the action name instead. Entries 1
                // to 4 give operation, portType, inputVariable and outputVariable, and anything
                // after the fifth is ignored.
                for (int j = 0; j < list.length; j++) {
                    String token = list[j].trim();
                    if (j == 0) {
                        name = ja.getActionName();
                        invoke.setAttribute("partnerLink", name);
                    } else if (j == 1) {
                        if (token != null) {
                            // Quotes become spaces and are then trimmed, so "\"getQuote\"" becomes
                            // "getQuote". Quotes in the middle of a value remain as inner spaces.
                            operation = token.replaceAll("\"", " ");
                            invoke.setAttribute("operation", operation.trim());
                            // Add the operation name in partnerLinks Hash table

                            if (name != null) {
                                // Records the action-name-to-operation pair that getPartnerLinks
                                // turns into a partnerLink.
                                partnerLinks.put(name, operation);
                            }
                        }
                    } else if (j == 2) {
                        if (token != null) {

                            String portType = token.replaceAll("\"", " ");
                            invoke.setAttribute("portType", portType.trim());
                        }
                    } else if (j == 3) {
                        if (token != null) {

                            String inputVariable = token.replaceAll("\"", " ");
                            invoke.setAttribute("inputVariable", inputVariable.trim());
                        }
                    } else if (j == 4) {
                        if (token != null) {
                            String outputVariable = token.replaceAll("\"", " ");
                            invoke.setAttribute("outputVariable", outputVariable.trim());
                        }
                    }
                }
            }

        }
    }

    /**
     * Rebuilds one action set or script from an exported empty element and stores it in the
     * process or activity field named by the element's name attribute. Process-level names go to
     * pds; activity-level names go to ads, which must be non-null for those names.
     */
    private static void mapEmptyToJavaActionSet(ProcessDefinitionStruct pds, ActivityDefinitionStruct ads, Element elment)
        throws Exception {

        // Called with false, as the counterpart of the true call convertToBPEL makes on the whole
        // flow, so the actions are read with their web-service passwords restored.
        DOMUtils.encryptOrDecryptWebServicePassword(elment, false);

        JavaActionSet jas = new JavaActionSet();
        Enumeration enumEmpty = DOMUtils.getChildElements(elment);
        // The name attribute is both the set's name and the key that picks its destination field.
        // An empty whose name matches none of the fields is read but stored nowhere.
        String actiontype = elment.getAttribute("name");
        jas.setActionSetName(actiontype);
        while (enumEmpty.hasMoreElements()) {
            Element elementIbpmJavaAction = (Element) enumEmpty.nextElement();
            if (elementIbpmJavaAction.getTagName() == null) {
                continue;
            }
            if (elementIbpmJavaAction.getTagName().equals("ibpmJavaActionSet")) {
                Vector jaVector = new Vector();
                Enumeration enumIbpmJavaAction = DOMUtils.getChildElements(elementIbpmJavaAction);
                while (enumIbpmJavaAction.hasMoreElements()) {
                    Element elementLevelJS = (Element) enumIbpmJavaAction.nextElement();
                    if (elementLevelJS.getTagName() == null) {
                        continue;
                    }
                    // Every child element of ibpmJavaActionSet is converted to a JavaAction, in
                    // document order.
                    JavaAction ja =
                        (JavaAction) JavaAction
                            .getJavaAction()
                            .convertFromDomXML(elementLevelJS, null);
                    jaVector.addElement(ja);
                }

                int size = jaVector.size();
                if (jaVector != null && size > 0) {
                    JavaAction[] javaActions = new JavaAction[size];
                    jaVector.copyInto(javaActions);
                    jas.setJavaActionsArray(javaActions);
                }
                // Stored as XML through toString. A set with no actions still replaces the field,
                // just without an actions array.
                if (actiontype.equals("initJavaActionSet")) {
                    pds.initJavaActionSet = jas.toString();
                }

                if (actiontype.equals("processOwnerJavaActionSet")) {
                    pds.processOwnerJavaActionSet = jas.toString();
                }

                if (actiontype.equals("commitJavaActionSet")) {
                    pds.commitJavaActionSet = jas.toString();
                }

                if (actiontype.equals("roleJavaActionSet")) {
                    ads.roleJavaActionSet = jas.toString();
                }

                if (actiontype.equals("bodyJavaActionSet")) {
                    ads.bodyJavaActionSet = jas.toString();
                }

                if (actiontype.equals("epilogueJavaActionSet")) {
                    ads.epilogueJavaActionSet = jas.toString();
                }

                if (actiontype.equals("onAbortJavaActionSet")) {
                    ads.onAbortJavaActionSet = jas.toString();
                }

                if (actiontype.equals("onResumeJavaActionSet")) {
                    ads.onResumeJavaActionSet = jas.toString();
                }

                if (actiontype.equals("onSuspendJavaActionSet")) {
                    ads.onSuspendJavaActionSet = jas.toString();
                }

                if (actiontype.equals("errorJavaActionSet")) {
                    ads.errorJavaActionSet = jas.toString();
                }
            }
            // Only six script fields are restored. A javaScript under any other name is ignored.
            if (elementIbpmJavaAction.getTagName().equals("javaScript")) {
                if (actiontype.equals("initScript")) {
                    pds.initScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
                }
                if (actiontype.equals("processOwnerScript")) {
                    pds.processOwnerScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
                }
                if (actiontype.equals("commitScript")) {
                    pds.commitScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
                }
                if (actiontype.equals("roleScript")) {
                    ads.roleScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
                }
                if (actiontype.equals("bodyScript")) {
                    ads.bodyScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
                }
                if (actiontype.equals("epilogueScript")) {
                    ads.epilogueScript = DOMUtils.textValueOf(elementIbpmJavaAction, "Script", true);
                }

            }
        }
    }

    /*
     * this method is used to set the process Information.
     */
    private static void mapProcess(
        Document doc,
        Element parent,
        ProcessDefinitionStruct pds,
        XPDLConverterBridge xpdlConverter)
        throws Exception, PrivateDataException, UnsupportedEncodingException {
        // Writes the process-level element that convertFromBPELDom reads back: id, name, abstract
        // flag, data fields, description, owner, version, roles, timers, forms, and the filtered
        // extended attributes. The tag name must match the one the import checks for.
        Element iBPMProcessEle =
            DOMUtils.createChildElement(doc, parent, "ibmpWorkflowProcess");
        iBPMProcessEle.setAttribute("xmlns", "http://workflow-vendor.example");
        iBPMProcessEle.setAttribute("Id", pds.processDefinitionId + "");
        iBPMProcessEle.setAttribute("Name", pds.label);
        // Only states 1 and 3 give "NO"; every other state is marked as abstract "YES".
        String pStatus = ((pds.state != 1)
            && (pds.state != 3)) ? "YES" : "NO";
        iBPMProcessEle.setAttribute(
            "abstractProcess",
            pStatus);

        // Data fields come first, ahead of the description, because the import reads DataFields to
        // build the dataset.
        iBPMProcessEle.appendChild(xpdlConverter.getDataFieldsElement(doc, pds));
        Element descriptionEle = doc.createElement("Description");
        descriptionEle.appendChild(doc.createTextNode(pds.description));
        iBPMProcessEle.appendChild(descriptionEle);

        Element ownerEle = doc.createElement("owner");
        ownerEle.appendChild(doc.createTextNode(pds.owner));
        iBPMProcessEle.appendChild(ownerEle);

        Element versionEle = doc.createElement("Version");
        versionEle.appendChild(
            doc.createTextNode(pds.majorVersion + "." + pds.minorVersion));
        iBPMProcessEle.appendChild(versionEle);

        // Roles within Activities
        Element rolesEle = doc.createElement("roles");
        // Roles are collected from the activities, not from a process list, and each appears once,
        // with its Id and Name both set to the role string.
        String[] roles = getUniqueRolesOf(pds.activityDefinitions);
        for (int i = 0; i < roles.length; i++) {
            Element roleEle = doc.createElement("role");
            roleEle.setAttribute("Id", roles[i]);
            roleEle.setAttribute("Name", roles[i]);
            Element roleType = doc.createElement("roleType");
            roleEle.appendChild(roleType);
            rolesEle.appendChild(roleEle);

        }
        iBPMProcessEle.appendChild(rolesEle);

        // Timer Definitions
        if (pds.timerDefinitions != null && (pds.timerDefinitions.length) > 0) {
            // Process timers are written only when at least one exists.
            XPDLConverter.appendProcessTimers(
                iBPMProcessEle,
                pds.timerDefinitions,
                doc);
        }

        if (pds.formPath != null && pds.formPath.length > 0) {
            // formPath holds the XML of a FileListPD encoded as UTF-8. Each entry becomes one form
            // element with its name, path, type and additionalInfo.
            FileListPD flpd = (FileListPD) FileListPD.convertFromXML(new String(pds.formPath, "UTF-8"));

            Element formsListEle = doc.createElement("formsList");

            for (int l = 0; l < flpd.fileListVec.size(); l++) {
                Element formEle = doc.createElement("form");
                formEle.setAttribute(
                    "name",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).name);
                formEle.setAttribute(
                    "path",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).path);
                formEle.setAttribute(
                    "type",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).type);
                formEle.setAttribute(
                    "additionalInfo",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).additionalInfo);

                formsListEle.appendChild(formEle);
            }
            iBPMProcessEle.appendChild(formsListEle);

        }

        if ((pds.extendedAttributes != null)
            && (pds.extendedAttributes.trim().length() > 0)) {

            Element extAtts =
                doc.createElement("ExtendedAttributes");

            // Only the "Associations" and "Artifacts" entries are copied. The element is still
            // written, possibly empty, whenever the stored string is not blank.
            Document extAttDoc =
                DOMUtils.convertStringToDocument(
                    pds.extendedAttributes,
                    false,
                    false);
            Element extAttRootEle = extAttDoc.getDocumentElement();
            Enumeration extAttEnum = DOMUtils.getChildElements(extAttRootEle);
            while (extAttEnum.hasMoreElements()) {
                Element extAttEle = (Element) extAttEnum.nextElement();
                if (extAttEle.getTagName() != null
                    && extAttEle.getTagName().equals("ExtendedAttribute")
                    && (extAttEle
                        .getAttribute("Name")
                        .equals("Associations")
                        || extAttEle
                            .getAttribute("Name")
                            .equals("Artifacts"))) {
                    xpdlConverter.duplicateElement(doc, extAttEle, extAtts);
                }
            }

            iBPMProcessEle.appendChild(extAtts);
        }
    }

    /**
     * Returns each distinct non-blank role once. The array order follows the HashSet, so it is not
     * defined and may differ from the activity order.
     */
    private static String[] getUniqueRolesOf(ActivityDefinitionStruct[] activityDefinitions) {
        Set roles = new HashSet();
        for (int i = 0; i < activityDefinitions.length; i++) {
            if (activityDefinitions[i].role != null && activityDefinitions[i].role.trim().length() > 0) {
                roles.add(activityDefinitions[i].role);
            }
        }
        // Two activities with role "Clerk" give the single entry "Clerk".
        return (String[]) roles.toArray(new String[roles.size()]);
    }
    /**
     * Builds the XPDL-style Activity element that goes inside ibpmActivity. It holds id and name,
     * optional description, an Implementation or a Route, performer, fixed automatic start and
     * finish modes, transition restrictions from the arrows, and extended attributes for node
     * type, transaction flag, subprocess, coordinates, timers, forms, private data, triggers and
     * artifacts.
     */
    private static Element mapActivity(
        ProcessDefinitionStruct pds,
        ActivityDefinitionStruct activity,
        Document doc,
        XPDLConverterBridge xpdlConverter)
        throws Exception, PrivateDataException, UnsupportedEncodingException {
        ActivityDefinitionStruct actDef = activity;
        Element activityEle = doc.createElement("Activity");
        // add all the attributes to this activity element.
        activityEle.setAttribute("Id", actDef.activityDefinitionId + "");
        activityEle.setAttribute("Name", actDef.label);

        // Description is optional.
        if ((actDef.description != null) && (actDef.description.length() > 0)) {
            Element descEle = doc.createElement("Description");
            descEle.appendChild(doc.createTextNode(actDef.description));
            activityEle.appendChild(descEle);
        }

        // Implementation:
        // If the activity is a route node then an empty Route else Implementation.
        if ((actDef.activityTypeId != 0L)
            && (actDef.activityTypeId != 1L)
            && (actDef.activityTypeId != 3L)
            && (actDef.activityTypeId != 4L)
            && (actDef.activityTypeId != 6L)
            && (actDef.activityTypeId != 8L)
            && (actDef.activityTypeId != 5L)
        ) {
            // Reached for every type other than 0, 1, 3, 4, 5, 6 and 8. Those listed types get an
            // empty Route element instead.
            activityEle.appendChild(xpdlConverter.getImplementation(actDef, doc));
        } else {
            Element routeEle = doc.createElement("Route");
            activityEle.appendChild(routeEle);
        }

        // Performer
        Element performerEle = doc.createElement("Performer");
        performerEle.appendChild(doc.createTextNode(actDef.role));
        activityEle.appendChild(performerEle);

        // Start Mode
        // add a dummy start mode element. There is no information available.
        Element startModeEle = doc.createElement("StartMode");
        Element startAutoEle = doc.createElement("Automatic");
        startModeEle.appendChild(startAutoEle);
        activityEle.appendChild(startModeEle);

        // Finish Mode
        // add a dummy finish mode element. There is no information available.
        Element finishtModeEle = doc.createElement("FinishMode");
        finishtModeEle.appendChild(doc.createElement("Automatic"));
        activityEle.appendChild(finishtModeEle);

        // Priority
        Element priorityEle = doc.createElement("Priority");
        activityEle.appendChild(priorityEle);

        // Documentation
        Element docEle = doc.createElement("Documentation");
        activityEle.appendChild(docEle);

        // Transition Restrictions
        Element transRestsEle = doc.createElement("TransitionRestrictions");
        Element transRestEle = doc.createElement("TransitionRestriction");

        // add join to Transition Restriction if the activity is not a start node.
        if (actDef.activityTypeId != 0L) {
            // Type 0 gets no Join, type 4 gets an AND join, and every other type gets XOR.
            String joinType = null;
            if (actDef.activityTypeId == 4L) {
                joinType = "AND";
            } else {
                joinType = "XOR";
            }
            Element joinEle = doc.createElement("Join");
            joinEle.setAttribute("Type", joinType);
            transRestEle.appendChild(joinEle);
        }

        // Get the outgoing transition count for this activity
        int outGoingArrowCount = 0;
        // Counts the arrows that leave this activity; this count decides between an AND and an XOR
        // split.
        ArrowDefinitionStruct[] ardsArray = pds.arrowDefinitions;
        if (ardsArray != null) {
            for (int l = 0; l < ardsArray.length; l++) {
                if (ardsArray[l].srcActivityDefinitionId == actDef.activityDefinitionId) {
                    outGoingArrowCount++;
                }
            }
        }
        // Only Add the split element only to activities other than END TYPE Activitiesa as an End Activity has no outgoing transitions-
        if (actDef.activityTypeId != 1L) {
            // Type 1 gets no Split at all. Types 2, 5 and 10 always split XOR; other types split
            // AND with two or more outgoing arrows. A type-3 activity with two outgoing arrows
            // gets AND, and with one it gets XOR.
            String splitType = null;
            /*
             * if activity type is not 2, 10 or 5 and there are two or more outgoing links then AND
             * otherwise XOR
             */
            if ((actDef.activityTypeId != 2L)
            && (actDef.activityTypeId != 10L)
            && (actDef.activityTypeId != 5L)
            ) {
                if (outGoingArrowCount >= 2) {
                    splitType = "AND";
                } else {
                    splitType = "XOR";
                }
            } else {
                splitType = "XOR";
            }
            Element splitEle = doc.createElement("Split");
            splitEle.setAttribute("Type", splitType);
            // add transition refs
            if (ardsArray != null && ardsArray.length > 0) {
                // Lists the ids of this activity's outgoing arrows. The element is written
                // whenever the definition has any arrows, and is empty if none leave this
                // activity.
                Element transRefsEle =
                    doc.createElement("TransitionRefs");
                for (int j = 0; j < ardsArray.length; j++) {
                    ArrowDefinitionStruct ards = ardsArray[j];
                    if (ards.srcActivityDefinitionId == actDef.activityDefinitionId) {
                        Element transRefEle =
                            doc.createElement("TransitionRef");
                        transRefEle.setAttribute(
                            "Id",
                            ards.arrowDefinitionId + "");
                        transRefsEle.appendChild(transRefEle);
                    }
                }
                splitEle.appendChild(transRefsEle);
            }
            transRestEle.appendChild(splitEle);
        }

        transRestsEle.appendChild(transRestEle);
        activityEle.appendChild(transRestsEle);
        // Extended Attributes
        Element actExtAttrsEle = doc.createElement("ExtendedAttributes");
        Element actExtAttrEle = doc.createElement("ExtendedAttribute");

        // Node Type Ext. Attribute.
        actExtAttrEle.setAttribute(
            "Name",
            "NodeType");
        // The numeric type is stored as text, so an import can rebuild the exact type even where
        // Route hides it.
        actExtAttrEle.setAttribute(
            "Value",
            actDef.activityTypeId + "");
        actExtAttrsEle.appendChild(actExtAttrEle);

        // Custom Node Type
        if (actDef.customNodeType != null) {
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "CustomNodeType");
            actExtAttrEle.setAttribute(
                "Value",
                actDef.customNodeType);
            actExtAttrsEle.appendChild(actExtAttrEle);
        }

        // In Txn Command
        actExtAttrEle = doc.createElement("ExtendedAttribute");
        actExtAttrEle.setAttribute(
            "Name",
            "InTransaction");
        actExtAttrEle.setAttribute(
            "Value",
            String.valueOf(actDef.inTxn));
        actExtAttrsEle.appendChild(actExtAttrEle);

        // Sub Process types
        if ((actDef.activityTypeId == 7L)
            || (actDef.activityTypeId == 9L)
            || (actDef.activityTypeId == 11L)) {
            // Types 7, 9 and 11 carry the child plan's id, name and URI. The same three types also
            // get the data mapping added further down.
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "ChildPlanId");
            actExtAttrEle.setAttribute(
                "Value",
                actDef.subProcessDefinitionId + "");
            actExtAttrsEle.appendChild(actExtAttrEle);

            // Ext Attribute for the Child Process
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "ChildPlan");
            actExtAttrEle.setAttribute(
                "Value",
                actDef.subProcessDefinitionName);
            actExtAttrsEle.appendChild(actExtAttrEle);

            // Ext Attribute for the Child Process
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "subProcessDefinitionURI");
            actExtAttrEle.setAttribute(
                "Value",
                actDef.subProcessDefinitionURI);
            actExtAttrsEle.appendChild(actExtAttrEle);
        }

        // X&Y Coordinates
        actExtAttrEle = doc.createElement("ExtendedAttribute");
        actExtAttrEle.setAttribute(
            "Name",
            "Coordinates");
        // The layout position is kept as xpos and ypos on a nested Coordinates element.
        Element extAttrEle = doc.createElement("Coordinates");
        extAttrEle.setAttribute("xpos", actDef.posX + "");
        extAttrEle.setAttribute("ypos", actDef.posY + "");
        actExtAttrEle.appendChild(extAttrEle);
        actExtAttrsEle.appendChild(actExtAttrEle);

        // Data Mapping
        if ((actDef.activityTypeId == 7L)
            || (actDef.activityTypeId == 9L)
            || (actDef.activityTypeId == 11L)) {
            // The data mapping element comes from the bridge and is appended directly, not wrapped
            // in an ExtendedAttribute like the other entries.
            actExtAttrsEle.appendChild(xpdlConverter.makeDataMapping(actDef, doc));
        }

        // Timers
        if (actDef.timerDefinitions != null && (actDef.timerDefinitions.length) > 0) {
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "TimerDefSet");
            // Activity timers, including those built by mapWaitToDelayNode, are written only when
            // present.
            XPDLConverter.appendActivityTimers(
                actExtAttrEle,
                actDef.timerDefinitions);
            actExtAttrsEle.appendChild(actExtAttrEle);
        }

        if (actDef.formPath != null && actDef.formPath.length > 0) {
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "FormsList");
            FileListPD flpd = null;

            // formPath is decoded as UTF-8 FileListPD XML, as in mapProcess, but here the elements
            // are called FormsList and Form.
            flpd = (FileListPD) FileListPD.convertFromXML(new String(actDef.formPath, "UTF-8"));

            Element flpdele = doc.createElement("FormsList");

            for (int l = 0; l < flpd.fileListVec.size(); l++) {
                Element fleele = doc.createElement("Form");
                fleele.setAttribute(
                    "name",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).name);
                fleele.setAttribute(
                    "path",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).path);
                fleele.setAttribute(
                    "type",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).type);
                fleele.setAttribute(
                    "additionalInfo",
                    ((FileListElement) flpd.fileListVec.elementAt(l)).additionalInfo);

                flpdele.appendChild(fleele);
            }
            actExtAttrEle.appendChild(flpdele);
            actExtAttrsEle.appendChild(actExtAttrEle);
        }

        if(actDef.privateData != null && actDef.privateData.length > 0)
        {
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "PrivateData");
            
            // Private data is written only when the byte array is non-empty.
            actExtAttrEle.appendChild(xpdlConverter.getPrivateData(actDef, doc));
            
            actExtAttrsEle.appendChild(actExtAttrEle);
        }

        // Trigger Def Set
        if (actDef.triggerDefinitions != null && (actDef.triggerDefinitions.length) > 0) {
            actExtAttrEle =
                doc.createElement("ExtendedAttribute");
            actExtAttrEle.setAttribute(
                "Name",
                "TriggerDefSet");
            // Triggers, including those from receive and pick on the generic import path, are
            // written through ProcessDefinition's trigger serializer.
            actExtAttrEle.appendChild(
                ProcessDefinition.getDomXMLfromTriggerDefStruct(
                    doc,
                    actDef.triggerDefinitions));
            actExtAttrsEle.appendChild(actExtAttrEle);
        }

        /*
         * Extended Attributes -- Examine the Extended Attributes document for the correct
         * attributes possibly saved by a Text or Group Artifact component. If none of these are
         * found then ignore the extended attributes document.
         */
        if ((actDef.extendedAttributes != null)
            && (actDef.extendedAttributes.trim().length() > 0)) {
            // The stored extended attributes are parsed and only "Associations" and "Artifacts"
            // are copied, as with the process-level ones. Other entries in the stored document are
            // left out of the export.
            Document extAttDoc =
                DOMUtils.convertStringToDocument(
                    actDef.extendedAttributes,
                    false,
                    false);
            Element extAttRootEle = extAttDoc.getDocumentElement();
            Enumeration extAttEnum = DOMUtils.getChildElements(extAttRootEle);
            while (extAttEnum.hasMoreElements()) {
                Element extAttEle = (Element) extAttEnum.nextElement();
                if (extAttEle.getTagName() != null
                    && extAttEle.getTagName().equals("ExtendedAttribute")
                    && (extAttEle
                        .getAttribute("Name")
                        .equals("Associations")
                        || extAttEle
                            .getAttribute("Name")
                            .equals("Artifacts"))) {
                    xpdlConverter.duplicateElement(doc, extAttEle, actExtAttrsEle);
                }
            }
        }

        // The extended attributes are appended last, after the transition restrictions.
        activityEle.appendChild(actExtAttrsEle);
        return activityEle;

    }
}
