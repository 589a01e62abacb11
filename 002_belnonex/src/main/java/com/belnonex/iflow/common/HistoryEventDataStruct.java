/*
 * Holds the data recorded for one process history event and converts it to and from an XML form
 * and a byte array. The data covers tracked user-defined attribute changes, a process error,
 * former and target activity details, process owners, activated activity ids and the attributes of
 * a dynamic activity instance. Writing goes convertToByteArray, then convertToXML, then
 * convertToDom, which builds a HistoryEventData element from the getters. Reading goes the other
 * way: convertFromByteArray, then convertFromXML, then convertFromDomXML, which fills a new
 * default instance through its setters. The constructors that take two name/value lists compare
 * them in convertNVS2TrackedUDARecord to build the change records. getAdjustedFields is a static
 * helper that shares no state with the rest.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.instancepd.DynamicActivityIPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import com.belnonex.iflow.model.wfcore.TrackedUDARecordImpl;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each field starts at a default, and convertToDom leaves out any text element whose value is null
 * or blank. When such an element is missing on reload, convertFromDomXML keeps the default, so
 * empty strings survive a round trip. Numeric fields are always written, because "-1" or "0" is
 * never blank.
 */
public class HistoryEventDataStruct implements Serializable
{
    /**
     * Tag names for the top-level child elements. convertToDom writes these tags and
     * convertFromDomXML matches them ignoring case. Changing a value changes the XML format, and
     * documents already stored with the old tag would no longer fill that field.
     */
    private static final String ELEMENT_FORMER_ASSIGNEE = "FormerAssignee";

    private static final String ELEMENT_WORK_TIME = "WorkTime";

    private static final String ELEMENT_TGT_ACTDEF_ID = "TargetActDefId";

    private static final String ELEMENT_PROCESS_OWNER = "ProcessOwner";

    private static final String ELEMENT_PROCESS_OWNERS = "ProcessOwners";

    private static final String ELEMENT_TGT_ACTDEF_NAME = "TargetActDefName";

    private static final String ELEMENT_ACTIVATED_ACTIVITY_IDS = "ActivatedActivityIds";

    private static final String ELEMENT_ACTIVITY_INST_NAME = "ActivityInstanceName";

    private static final String ELEMENT_ACTIVITY_INST_DESC = "ActivityInstanceDescription";

    private static final String ELEMENT_ACTIVITY_INST_ORDER = "ActivityInstanceOrder";

    private static final String ELEMENT_ACTIVITY_INST_OWNER = "ActivityInstanceOwner";

    private static final String ELEMENT_ACTIVITY_INST_PRIORITY = "ActivityInstancePriority";

    private static final String ELEMENT_ACTIVITY_INST_DUEDATE = "ActivityInstanceDueDate";

    private static final String ELEMENT_ACTIVITY_INST_POSX = "ActivityInstancePosX";

    private static final String ELEMENT_ACTIVITY_INST_POSY = "ActivityInstancePosY";

    private static final String ELEMENT_ACTIVITY_INST_PARENT_PIID = "ActivityInstanceParentPIID";

    /**
     * Only instances written directly with Java serialization use this id.
     * convertObjectToByteArray serializes the XML String, not this object.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used both to join and to split owner lists and id lists. An owner name that contains a comma
     * is therefore split into two owners when the XML is written.
     */
    private static final String COMMA_DELIMITER = ",";

    /**
     * Change records, one per tracked attribute that was added, removed or changed. Most
     * constructors set an empty array. The String and activity-instance constructors leave this
     * null, and convertToDom writes an empty TrackedUDAs element for both null and empty.
     */
    private TrackedUDARecord[] trackedUDAs = null;

    /**
     * Read by getProcessErrorMessage only when processError is null.
     */
    private String processErrorMessage = "";

    /**
     * When non-null, its message takes precedence over processErrorMessage, and convertToDom
     * writes the exception's own XML form in place of plain text.
     */
    private ModelException processError = null;

    private String oldProcDefID = "";

    private String processOwners = "";

    private String targetActDefinitionName = "";

    private String formerAssignee = "";

    /**
     * Stays -1 unless a constructor or setter changes it. It is always written to XML, as "-1" if
     * unchanged.
     */
    private long targetActDefinitionId = -1;

    private long workTime = -1;

    /**
     * Null until set. Null and an empty array both produce an empty id string, so no element is
     * written, and after reload the field is null again.
     */
    private long[] activatedActivityIds = null;

    String activityInstanceName = "";

    /**
     * Filled only by the activity-instance constructor or by parsing ActivityInstanceParentPIID,
     * and always written to XML.
     */
    private long parentActivityInstanceId = -1;

    private String activityInstanceDesc = "";

    private String activityInstanceOwner = "";

    private int activityInstanceOrder = 0;

    private int activityPriority = -1;

    private int posX = 0;

    private int posY = 0;

    private long activityInstanceDueDate = -1;

    /**
     * A single static logger shared by all instances, created once when the class loads.
     */
    private static DebugLog dLog = new DebugLog(HistoryEventDataStruct.class.getSimpleName());

    /**
     * Used by the XML and byte-array readers as the starting object that parsed values are set
     * into.
     */
    public HistoryEventDataStruct()
    {
        dLog.prn(2, "HistoryEventDataStruct(): Inside Constructor");
        trackedUDAs = new TrackedUDARecord[0];
        processError = null;
    }

    public HistoryEventDataStruct(ModelException processError)
    {
        dLog.prn(2, "HistoryEventDataStruct(processError): Inside Constructor");
        trackedUDAs = new TrackedUDARecord[0];
        this.processError = processError;
    }

    /**
     * Sets only the former process definition id. trackedUDAs stays null, which convertToDom
     * accepts.
     */
    public HistoryEventDataStruct(String oldProcDefID)
    {
        dLog.prn(2, "HistoryEventDataStruct(" + oldProcDefID + "): Inside Constructor");
        this.oldProcDefID = oldProcDefID;
    }

    public HistoryEventDataStruct(TrackedUDARecord[] trackedUDAs, ModelException processError)
    {
        dLog.prn(2, "HistoryEventDataStruct(trackedUDAs, processError): Inside Constructor");
        this.trackedUDAs = trackedUDAs;
        this.processError = processError;
    }

    /**
     * The name/value lists may be null or empty. convertNVS2TrackedUDARecord turns both into empty
     * lookup tables and returns only the differences between them.
     */
    public HistoryEventDataStruct(NameValueStruct[] prevUdaList, NameValueStruct[] curUdaList,
                    ModelException processError) throws Exception
    {
        dLog.prn(2, "HistoryEventDataStruct(prevUdaList, curUdaList, processError): Inside Constructor");

        this.processError = processError;

        trackedUDAs = convertNVS2TrackedUDARecord(prevUdaList, curUdaList);
    }

    public HistoryEventDataStruct(NameValueStruct[] prevUdaList, NameValueStruct[] curUdaList) throws Exception
    {
        dLog.prn(2, "HistoryEventDataStruct(prevUdaList, curUdaList): Inside Constructor");

        trackedUDAs = convertNVS2TrackedUDARecord(prevUdaList, curUdaList);
    }

    /**
     * Null strings are ignored, so each string field keeps its empty default. The two ids are
     * copied as given, so -1 can be passed in explicitly.
     */
    public HistoryEventDataStruct(NameValueStruct[] prevUdaList, NameValueStruct[] curUdaList,
                    String processOwners, long targetActDefinitionId, String targetActDefinitonName,
                    long workTime, String formerAssignee) throws Exception
    {
        dLog.prn(2, "HistoryEventDataStruct(prevUdaList, curUdaList, " + processOwners + ", "
                        + targetActDefinitionId + ", " + targetActDefinitonName + ", " + workTime + ", "
                        + formerAssignee + "): Inside Constructor");

        trackedUDAs = convertNVS2TrackedUDARecord(prevUdaList, curUdaList);

        this.targetActDefinitionId = targetActDefinitionId;
        this.workTime = workTime;
        if (null != processOwners)
        {
            this.processOwners = processOwners;
        }
        if (null != targetActDefinitonName)
        {
            this.targetActDefinitionName = targetActDefinitonName;
        }
        if (null != formerAssignee)
        {
            this.formerAssignee = formerAssignee;
        }
    }

    /**
     * Fills only the activity-instance fields, taking the label, priority, due date and parent id
     * straight from actInst. Description, order, owner and position come from the decoded private
     * data of actInst, which is decoded again for each of those fields. procInst is not read, and
     * trackedUDAs stays null.
     */
    public HistoryEventDataStruct(ActivityInstanceStruct actInst, ProcessInstanceStruct procInst) throws Exception
    {
        dLog.prn(2, "HistoryEventDataStruct(daipd, parentActivityInstanceId");
        activityInstanceName = actInst.getActivityLabel();
        activityInstanceDesc = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData()).getDescription();
        activityInstanceOrder = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData()).getOrder();
        activityInstanceOwner = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData()).getOwner();
        activityPriority = actInst.getPriority();
        posX = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData()).getPosX();
        posY = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData()).getPosY();
        activityInstanceDueDate = actInst.getDueDateExpirationTime();
        parentActivityInstanceId = actInst.getParentActInstanceId();
    }

    /**
     * Stores the given array reference as is, with no copy and no null check.
     */
    public void setTrackedUDARecord(TrackedUDARecord[] tUdaRec)
    {
        this.trackedUDAs = tUdaRec;
    }

    public void setProcessErrorMessage(String errMsg)
    {
        this.processErrorMessage = errMsg;
    }

    public void setProcessError(ModelException error)
    {
        this.processError = error;
    }

    public TrackedUDARecord[] getTrackedUDARecord()
    {
        return this.trackedUDAs;
    }

    /**
     * The exception's message comes first, so a message set with setProcessErrorMessage is hidden
     * while an exception is also set.
     */
    public String getProcessErrorMessage()
    {
        if (null != processError)
        {
            return processError.getMessage();
        }
        return processErrorMessage;
    }

    public ModelException getProcessError()
    {
        return processError;
    }

    /**
     * Converts a history event data struct to an XML string.
     *
     * @param eventDataStruct event data struct to convert
     * @return - XML string representation of the event data struct
     * @throws Exception if the conversion fails
     */
    public static String convertToXML(HistoryEventDataStruct eventDataStruct) throws Exception
    {
        dLog.prn(2, "convertToXML(): Started");
        try
        {
            // The document is created here, so each call produces a separate XML string with
            // HistoryEventData as its only root.
            Document doc = DOMUtils.createDocument();
            doc.appendChild(convertToDom(doc, eventDataStruct));
            dLog.prn(2, "convertToXML(): Completed");
            return XMLConversions.convertDomToString(doc, false);
        }
        catch (Exception e)
        {
            PrivateDataException sof = new PrivateDataException(10431, e);
            dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
            throw sof;
        }

    }

    /**
     * Converts event data structure to DOM element.
     *
     * @param doc Xml document
     * @param eventDataStruct event data struct
     * @return DOM content of object
     * @throws PrivateDataException if the conversion fails
     */
    public static Element convertToDom(Document doc, HistoryEventDataStruct eventDataStruct) throws PrivateDataException
    {
        dLog.prn(2, "convertToDom(): Started");
        if (eventDataStruct == null || doc == null)
        {
            dLog.prn(2, "convertToDom(): Completed");
            return null;
        }

        TrackedUDARecord[] tUDAs = eventDataStruct.getTrackedUDARecord();

        try
        {

            Node textElement;
            Element rootElem = doc.createElement("HistoryEventData");
            Element tudasElem = doc.createElement("TrackedUDAs");

            // A null or empty array still yields an empty TrackedUDAs element, because the
            // container is appended after this block whether or not it has children.
            if (tUDAs != null && tUDAs.length > 0)
            {

                for (int i = 0; i < tUDAs.length; i++)
                {
                    // each element for each tracked UDA
                    Element tudaElem = doc.createElement("TrackedUDA");
                    tudaElem.setAttribute("Name", tUDAs[i].getName());
                    tudaElem.setAttribute("Type", tUDAs[i].getType());
                    // The operation code is written as a decimal string. The reader parses it back
                    // with Integer.parseInt, so a missing Operation attribute makes the reader
                    // fail.
                    tudaElem.setAttribute("Operation", Integer.toString(tUDAs[i].getUDAOperation()));

                    Element oldValElem = doc.createElement("OldValue");

                    String oldVal = tUDAs[i].getOldValue();

                    // missing old/new values are written as empty text nodes
                    if (oldVal == null)
                    {
                        oldVal = "";
                    }

                    textElement = doc.createTextNode(oldVal);
                    oldValElem.appendChild(textElement);

                    Element newValElem = doc.createElement("NewValue");

                    String newVal = tUDAs[i].getNewValue();

                    if (newVal == null)
                    {
                        newVal = "";
                    }
                    textElement = doc.createTextNode(newVal);
                    newValElem.appendChild(textElement);

                    tudaElem.appendChild(oldValElem);
                    tudaElem.appendChild(newValElem);

                    tudasElem.appendChild(tudaElem);
                }
            }

            rootElem.appendChild(tudasElem);

            Element errMsgElem = doc.createElement("ProcessErrorMessage");
            ModelException ex = eventDataStruct.getProcessError();

            if (null != ex)
            {
                // The exception writes its own content into errMsgElem. On reload,
                // convertFromDomXML tries to rebuild the exception before it falls back to the
                // element's text.
                ex.convertToXMLDom(doc, errMsgElem);
            }
            else
            {
                Node exceptionNode = doc.createTextNode(eventDataStruct.getProcessErrorMessage());
                errMsgElem.appendChild(exceptionNode);
            }
            rootElem.appendChild(errMsgElem);

            Element oldProcDefIDElem = doc.createElement("OldProcDefID");
            // Always written as an attribute, even when the id is empty, so the reader always
            // finds OldProcDefID.
            oldProcDefIDElem.setAttribute("ProcDefID", eventDataStruct.getOldProcDefID());
            rootElem.appendChild(oldProcDefIDElem);

            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_FORMER_ASSIGNEE, eventDataStruct
                            .getFormerAssignee());
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_TGT_ACTDEF_ID, Long
                            .toString(eventDataStruct.getTargetActDefinitionId()));
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_TGT_ACTDEF_NAME, eventDataStruct
                            .getTargetActDefinitionName());
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_WORK_TIME, Long.toString(eventDataStruct
                            .getWorkTime()));
            // Owners are stored as one comma-joined string but written as separate ProcessOwner
            // children. For example, "anna,ben" becomes two ProcessOwner elements inside
            // ProcessOwners, and the reader joins them back into "anna,ben".
            String commaSeparatedOwners = eventDataStruct.getProcessOwners();
            eventDataStruct.appendProcessOwnersElement(doc, rootElem, commaSeparatedOwners);
            dLog.prn(2, "convertToDom(): Completed");
            // The ids are joined before writing. For example, {5, 7, 9} becomes the text "5,7,9",
            // while null or an empty array gives "" and no element at all.
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVATED_ACTIVITY_IDS, eventDataStruct
                            .createCommaSeparatedIdsList(eventDataStruct.getActivatedActivityIds()));

            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_NAME, eventDataStruct
                            .getActInstName());

            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_DESC, eventDataStruct
                            .getActInstDesc());
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_ORDER, Integer
                            .toString(eventDataStruct.getActInstOrder()));
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_OWNER, eventDataStruct
                            .getActInstOwner());
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_PRIORITY, Integer
                            .toString(eventDataStruct.getActInstPriority()));
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_DUEDATE, Long
                            .toString(eventDataStruct.getActInstDueDate()));
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_POSX, Integer
                            .toString(eventDataStruct.getActInstPosX()));
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_POSY, Integer
                            .toString(eventDataStruct.getActInstPosY()));
            eventDataStruct.appendTextElement(doc, rootElem, ELEMENT_ACTIVITY_INST_PARENT_PIID, Long
                            .toString(eventDataStruct.getParentActInstId()));
            return rootElem;

        }
        catch (Exception e)
        {
            // The same wrapping code, 10431, as convertToXML uses, so a caller sees one code for
            // any failure while writing.
            PrivateDataException sof = new PrivateDataException(10431, e);
            dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Turns a XML history event data into a object.
     *
     * @param xmlString XML document string
     * @return event data object
     * @throws Exception If an error occurs
     */
    public static HistoryEventDataStruct convertFromXML(String xmlString) throws Exception
    {
        dLog.prn(2, "convertFromXML(" + xmlString + "): Started");
        try
        {
            if (xmlString == null || xmlString.length() == 0)
            {
                dLog.prn(2, "convertFromXML(): Completed");
                return new HistoryEventDataStruct();
            }

            // For example, the input "Timeout" has no "<?", so it becomes an instance whose
            // processErrorMessage is "Timeout". That instance is turned into XML and parsed below,
            // so it comes back through the same path as stored XML.
            if (xmlString.indexOf("<?") == -1)
            {
                // plain text without an XML declaration is treated as a process error message
                HistoryEventDataStruct hs = new HistoryEventDataStruct();
                hs.setProcessErrorMessage(xmlString);
                xmlString = convertToXML(hs);
            }

            Element root = DOMUtils.convertStringToDom(xmlString);
            dLog.prn(2, "convertFromXML(): Completed");
            return convertFromDomXML(root);
        }
        catch (Exception e)
        {
            PrivateDataException sof = new PrivateDataException(10436, e);
            dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Converts a DOM Element into a object.
     *
     * @param root root element from where to start
     * @return event data object
     * @throws Exception in case of error
     *
     */
    public static HistoryEventDataStruct convertFromDomXML(Element root) throws Exception
    {
        dLog.prn(2, "convertFromDomXML(): Started");

        if (!root.getTagName().equalsIgnoreCase("HistoryEventData"))
        {
            PrivateDataException sof = new PrivateDataException(10017, root
                            .getTagName());
            dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
            throw sof;
        }

        HistoryEventDataStruct eventDataStruct = new HistoryEventDataStruct();
        try
        {
            Enumeration en =
                            DOMUtils.getChildElements(root);
            while (en.hasMoreElements())
            {

                Element e = (Element) en.nextElement();
                // Skips children without a tag name, so they can never reach the equalsIgnoreCase
                // calls that follow.
                if (e.getTagName() == null)
                {
                    continue;
                }

                if (e.getTagName().equalsIgnoreCase("TrackedUDAs"))
                {
                    Vector vect = new Vector();

                    Enumeration en1 = DOMUtils.getChildElements(e);

                    while (en1.hasMoreElements())
                    {
                        Element e1 = (Element) en1.nextElement();

                        if (e1.getTagName() == null)
                        {
                            continue;
                        }

                        if (e1.getTagName().equalsIgnoreCase("TrackedUDA"))
                        {

                            TrackedUDARecordImpl tUDA = new TrackedUDARecordImpl();
                            tUDA.setName(e1.getAttribute("Name"));
                            tUDA.setType(e1.getAttribute("Type"));
                            // Operation must be a valid integer. A missing attribute gives an
                            // empty string, which Integer.parseInt rejects, and the whole
                            // conversion fails.
                            tUDA.setUDAOperation(Integer.parseInt(e1.getAttribute("Operation")));

                            Enumeration en2 = DOMUtils.getChildElements(e1);

                            while (en2.hasMoreElements())
                            {
                                Element e3 = (Element) en2.nextElement();
                                if (e3.getTagName() == null)
                                {
                                    continue;
                                }
                                // Children of TrackedUDA other than OldValue and NewValue are
                                // ignored. If one of the two is absent, that value is whatever
                                // TrackedUDARecordImpl holds by default.
                                if (e3.getTagName().equalsIgnoreCase("OldValue"))
                                {
                                    tUDA.setOldValue(DOMUtils.textValueOf(e3, false));
                                }
                                else if (e3.getTagName().equalsIgnoreCase("NewValue"))
                                {
                                    tUDA.setNewValue(DOMUtils.textValueOf(e3, false));
                                }
                            }

                            vect.add(tUDA);
                        }
                    }

                    // The list of records is copied into a new array, so the stored array has
                    // exactly as many entries as TrackedUDA elements were found.
                    TrackedUDARecord[] tUDAs = new TrackedUDARecordImpl[vect.size()];
                    vect.copyInto(tUDAs);

                    eventDataStruct.setTrackedUDARecord(tUDAs);
                }
                else if (e.getTagName().equalsIgnoreCase("ProcessErrorMessage"))
                {
                    // The exception element is looked up under root rather than under this
                    // element. When no ModelException comes back, the element's own text becomes
                    // the message and processError is set to null.
                    Exception ex = ModelException.convertFromXML(ModelException.getExceptionElement(root));
                    ModelException processError = null;
                    String processErrorMessage = null;
                    if (null != ex && ex instanceof ModelException)
                    {
                        processError = (ModelException) ex;
                        processErrorMessage = processError.getMessage();
                    }
                    else
                    {
                        processErrorMessage = DOMUtils.textValueOf(e, false);
                    }
                    eventDataStruct.setProcessError(processError);
                    eventDataStruct.setProcessErrorMessage(processErrorMessage);
                }
                else if (e.getTagName().equalsIgnoreCase("OldProcDefID"))
                {
                    eventDataStruct.setOldProcDefID(e.getAttribute("ProcDefID"));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_FORMER_ASSIGNEE))
                {
                    eventDataStruct.setFormerAssignee(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_PROCESS_OWNERS))
                {
                    Enumeration en1 = DOMUtils.getChildElements(e);
                    List arrList = new ArrayList();

                    while (en1.hasMoreElements())
                    {
                        Element en2 = (Element) en1.nextElement();
                        // Only ProcessOwner children are collected. Their order is kept when they
                        // are joined into one comma-separated string.
                        if (en2.getTagName().equalsIgnoreCase(ELEMENT_PROCESS_OWNER))
                        {
                            arrList.add(DOMUtils.textValueOf(en2, false));
                        }
                    }
                    eventDataStruct.setProcessOwners(eventDataStruct.createCommaSeparatedUser(arrList));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_TGT_ACTDEF_ID))
                {
                    // Expects a decimal long. convertToDom always writes one, so this only fails
                    // on XML written elsewhere.
                    eventDataStruct.setTargetActDefinitionId(Long.parseLong(DOMUtils.textValueOf(e, false)));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_TGT_ACTDEF_NAME))
                {
                    eventDataStruct.setTargetActDefinitionName(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_WORK_TIME))
                {
                    eventDataStruct.setWorkTime(Long.parseLong(DOMUtils.textValueOf(e, false)));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVATED_ACTIVITY_IDS))
                {
                    // Splits on commas and parses each part as a long, so "5,7,9" becomes {5, 7,
                    // 9}.
                    eventDataStruct.setActivatedActivityIds(eventDataStruct.createArraryFromCommaSeparatedIdsList(DOMUtils
                                    .textValueOf(e, false)));

                }
                // SUBPROCESS:START
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_NAME))
                {
                    eventDataStruct.setActInstName(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_DESC))
                {
                    eventDataStruct.setActInstDesc(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_ORDER))
                {
                    // These setters take the raw text and parse it themselves, so non-numeric text
                    // throws NumberFormatException, which the catch below wraps.
                    eventDataStruct.setActInstOrder(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_OWNER))
                {
                    eventDataStruct.setActInstOwner(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_PRIORITY))
                {
                    eventDataStruct.setActInstPriority(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_DUEDATE))
                {
                    eventDataStruct.setActInstDueDate(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_POSX))
                {
                    eventDataStruct.setActInstPosX(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_POSY))
                {
                    eventDataStruct.setActInstPosY(DOMUtils.textValueOf(e, false));
                }
                else if (e.getTagName().equalsIgnoreCase(ELEMENT_ACTIVITY_INST_PARENT_PIID))
                {
                    eventDataStruct.setParentActInstId(Long.parseLong(DOMUtils.textValueOf(e, false)));
                }
                // SUBPROCESS:END
            }
            dLog.prn(2, "convertFromDomXML(): Completed");
            return eventDataStruct;

        }
        catch (Exception e)
        {
            PrivateDataException sof = new PrivateDataException(10436, e);
            dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Serializes the XML string, not this object, with Java serialization. convertFromByteArray
     * expects exactly this form.
     */
    public static byte[] convertToByteArray(HistoryEventDataStruct eventDataStruct) throws Exception
    {
        return convertObjectToByteArray(convertToXML(eventDataStruct));
    }

    private TrackedUDARecord[] convertNVS2TrackedUDARecord(NameValueStruct[] prevNVS, NameValueStruct[] curNVS)
                    throws Exception
    {
        if (DebugLog.TRACE_INF)
        {
            dLog.prn(2, "convertNVS2TrackedUDARecord()");
        }

        TrackedUDARecordImpl[] tudas = new TrackedUDARecordImpl[0];
        Vector vect = new Vector();

        // Both tables are keyed by upper-case name, so "Amount" and "AMOUNT" count as the same
        // attribute. Within one list, a later duplicate replaces an earlier one.
        Hashtable prevNVSHash = convertNVS2Hashtable(prevNVS);
        Hashtable curNVSHash = convertNVS2Hashtable(curNVS);

        // No previous UDAs: every trackable current UDA is reported as added
        if ((prevNVS == null || (prevNVS != null && prevNVS.length == 0))
                        && (curNVS != null && curNVS.length > 0))
        {
            for (int i = 0; i < curNVS.length; i++)
            {
                if (DataAttributes.isUdaTrackable(curNVS[i].attribute))
                {
                    TrackedUDARecordImpl tuda = new TrackedUDARecordImpl();
                    tuda.setName(curNVS[i].name);
                    tuda.setType(DataItemRefImpl.convTypeServerToModel(curNVS[i].ve.type));
                    tuda.setUDAOperation(4);
                    tuda.setOldValue("");
                    tuda.setNewValue(curNVS[i].ve.value);
                    vect.add(tuda);
                }
            }
            tudas = new TrackedUDARecordImpl[vect.size()];
            vect.toArray(tudas);
            return tudas;
        }

        vect = new Vector();

        // First iteration: for all UDAs in the current process
        Enumeration en = curNVSHash.keys();
        while (en.hasMoreElements())
        {
            TrackedUDARecordImpl tuda = new TrackedUDARecordImpl();
            String udaName = (String) en.nextElement();
            NameValueStruct pNvs = (NameValueStruct) prevNVSHash.get(udaName);
            NameValueStruct cNvs = (NameValueStruct) curNVSHash.get(udaName);
            // The previous entry is removed only when the current attribute is trackable. A
            // previous entry whose current counterpart is not trackable stays in prevNVSHash, and
            // the second loop records it with operation 6.
            if (DataAttributes.isUdaTrackable(cNvs.attribute))
            {
                prevNVSHash.remove(udaName);
                tuda.setName(cNvs.name);

                // First case: If there is no Uda with the same name in the previous data.
                if (pNvs == null)
                {
                    tuda.setType(DataItemRefImpl.convTypeServerToModel(cNvs.ve.type));
                    tuda.setUDAOperation(1);
                    tuda.setNewValue(cNvs.ve.value);
                    tuda.setOldValue("");
                    vect.addElement(tuda);
                }
                else // Alternative other cases
                {
                    boolean add2List = false;

                    tuda.setType(DataItemRefImpl.convTypeServerToModel(cNvs.ve.type));

                    if (!DataAttributes.isUdaTrackable(pNvs.attribute)) // not tracked
                    {
                        tuda.setUDAOperation(5);
                        add2List = true;
                    }
                    else
                    // the standard case: old uda value exists
                    {
                        // Values are compared as exact strings, so "1.0" against "1" counts as a
                        // change. Equal values produce no record at all.
                        if (!cNvs.ve.value.equals(pNvs.ve.value))
                        {
                            tuda.setUDAOperation(3);
                            add2List = true;
                        }
                    }

                    tuda.setNewValue(cNvs.ve.value);
                    tuda.setOldValue(pNvs.ve.value);
                    if (add2List)
                    {
                        vect.addElement(tuda);
                    }
                }
            }
        }

        // Second iteration for the remaining prevNVSHash entries
        Enumeration en1 = prevNVSHash.keys();
        while (en1.hasMoreElements())
        {
            String udaName = (String) en1.nextElement();
            NameValueStruct pNvs = (NameValueStruct) prevNVSHash.get(udaName);
            NameValueStruct cNvs = (NameValueStruct) curNVSHash.get(udaName);

            TrackedUDARecordImpl tuda = new TrackedUDARecordImpl();

            if (DataAttributes.isUdaTrackable(pNvs.attribute))
            {
                tuda.setName(pNvs.name);
                tuda.setType(DataItemRefImpl.convTypeServerToModel(pNvs.ve.type));
                tuda.setOldValue(pNvs.ve.value);
                if (curNVSHash.get(udaName) == null) // Second case: If there are no more cUdas left
                // but the pUdas is trackable
                {
                    tuda.setUDAOperation(2);
                    tuda.setNewValue("");
                }
                else
                // Third case: the current UDA is no longer trackable
                {

                    tuda.setUDAOperation(6);
                    tuda.setNewValue(cNvs.ve.value);
                }
                vect.addElement(tuda);
            }
        }

        tudas = new TrackedUDARecordImpl[vect.size()];
        vect.copyInto(tudas);

        return tudas;
    }

    /**
     * Null and empty arrays give an empty table. Each name is upper-cased so lookups ignore case.
     */
    private Hashtable convertNVS2Hashtable(NameValueStruct[] nvs) throws Exception
    {
        Hashtable hash = new Hashtable();

        if (nvs == null || (nvs != null && nvs.length == 0))
        {
            return hash;
        }

        for (int i = 0; i < nvs.length; i++)
        {
            hash.put(nvs[i].name.toUpperCase(), nvs[i]);
        }

        return hash;
    }

    /**
     * Writes the object with standard Java serialization and returns the resulting bytes.
     */
    public static byte[] convertObjectToByteArray(Object obj) throws IOException
    {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        oos.writeObject(obj);

        baos.close();
        oos.close();

        return baos.toByteArray();
    }

    /**
     * Null or empty input returns a default instance. A deserialized object that is not a String
     * leaves xml as "", so convertFromXML also returns a default instance. Deserialization errors
     * are not wrapped here and reach the caller as they are.
     */
    public static HistoryEventDataStruct convertFromByteArray(byte[] byteArray) throws Exception
    {

        if (byteArray == null || (byteArray != null && byteArray.length == 0))
        {
            return new HistoryEventDataStruct();
        }

        String xml = "";

        ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

        ObjectInputStream ois = new ObjectInputStream(bais);

        Object obj = ois.readObject();

        if (obj instanceof String)
        {
            xml = (String) obj;
        }

        return convertFromXML(xml);
    }

    /**
     * Maps the given history fields onto a fixed array of twelve slots; slots that are not
     * set by any given field hold 41.
     *  
     * @param processHistoryFields
     *            the history fields to map
     * @return the adjusted history fields
     * @throws Exception if a field is not supported
     */
    public static int[] getAdjustedFields(int[] processHistoryFields) throws Exception
    {
        dLog.prn(2, "getAdjustedFields(): Started");
        // Every slot is filled with 41 first, so a slot that no input code touches still holds 41
        // in the result.
        int noOfAdjustedFields = 12;
        int[] adjustedProcessHistoryFields = new int[noOfAdjustedFields];
        for(int i = 0; i < noOfAdjustedFields; i++)
        {
            adjustedProcessHistoryFields[i] = 41;
        }
        for (int i = 0; i < processHistoryFields.length; i++)
        {
            if (processHistoryFields[i] == 30)
                adjustedProcessHistoryFields[0] = 30;
            else if (processHistoryFields[i] == 31)
                adjustedProcessHistoryFields[1] = 31;
            else if (processHistoryFields[i] == 32)
                adjustedProcessHistoryFields[2] = 32;
            else if (processHistoryFields[i] == 33)
                adjustedProcessHistoryFields[3] = 33;
            else if (processHistoryFields[i] == 34)
                adjustedProcessHistoryFields[4] = 34;
            else if (processHistoryFields[i] == 35)
                adjustedProcessHistoryFields[5] = 35;
            else if (processHistoryFields[i] == 36)
                adjustedProcessHistoryFields[6] = 36;
            else if (processHistoryFields[i] == 37)
                adjustedProcessHistoryFields[7] = 37;
            else if (processHistoryFields[i] == 38)
                adjustedProcessHistoryFields[8] = 38;
            else if (processHistoryFields[i] == 46)
                adjustedProcessHistoryFields[9] = 46;
            else if (processHistoryFields[i] == 40)
                adjustedProcessHistoryFields[10] = 40;
            else if (processHistoryFields[i] == 43)
                adjustedProcessHistoryFields[10] = 40;
            else if (processHistoryFields[i] == 44)
                adjustedProcessHistoryFields[10] = 40;
            else if (processHistoryFields[i] == 45)
                adjustedProcessHistoryFields[11] = 45;
            else
                throw new ModelException(19508);
        }
        dLog.prn(2, "getAdjustedFields(): Completed");
        return adjustedProcessHistoryFields;
    }

    /**
     * @return Returns the oldProcDefID.
     */
    public String getOldProcDefID()
    {
        return oldProcDefID;
    }

    /**
     * @param oldProcDefID The oldProcDefID to set.
     */
    public void setOldProcDefID(String oldProcDefID)
    {
        this.oldProcDefID = oldProcDefID;
    }

    public String getProcessOwners()
    {
        return processOwners;
    }

    public void setProcessOwners(String processOwners)
    {
        this.processOwners = processOwners;
    }

    public String getTargetActDefinitionName()
    {
        return targetActDefinitionName;
    }

    public void setTargetActDefinitionName(String targetActDefinitionName)
    {
        this.targetActDefinitionName = targetActDefinitionName;
    }

    public long getTargetActDefinitionId()
    {
        return targetActDefinitionId;
    }

    public void setTargetActDefinitionId(long targetActDefinitionId)
    {
        this.targetActDefinitionId = targetActDefinitionId;
    }

    public long getWorkTime()
    {
        return workTime;
    }

    public void setWorkTime(long workTime)
    {
        this.workTime = workTime;
    }

    /**
     * @return Returns the formerAssignee.
     */
    public String getFormerAssignee()
    {
        return formerAssignee;
    }

    /**
     * @param formerAssignee The formerAssignee to set.
     */
    public void setFormerAssignee(String formerAssignee)
    {
        this.formerAssignee = formerAssignee;
    }

    /**
     * A helper method converting comma separated Strings into elements.
     *
     * @param doc the DOM-Document
     * @param rootElem the root element
     * @param owners the comma separated String
     * @return the element appended to the root
     */
    private Element appendProcessOwnersElement(Document doc, Element rootElem, String owners)
    {
        Element processOwners = doc.createElement(ELEMENT_PROCESS_OWNERS);
        if (owners != null)
        {
            StringTokenizer st = new StringTokenizer(owners, COMMA_DELIMITER);
            while (st.hasMoreTokens())
            {
                String newOwner = st.nextToken();
                appendTextElement(doc, processOwners, ELEMENT_PROCESS_OWNER, newOwner);
            }
        }
        rootElem.appendChild(processOwners);
        return processOwners;
    }

    /**
     * Returns null and appends nothing when the value is null or only whitespace. Callers rely on
     * this to leave out default empty fields.
     */
    private Element appendTextElement(Document doc, Element parentElem, String elementName, String nodeValue)
    {
        Element node = null;
        if (null != nodeValue && nodeValue.trim().length() != 0)
        {
            node = doc.createElement(elementName);
            Node textElement = doc.createTextNode(nodeValue);
            node.appendChild(textElement);
            parentElem.appendChild(node);
        }
        return node;
    }

    /**
     * Joins non-null entries with commas. For example, ["a", "b", "c"] gives "a,b,c", and a null
     * or empty list gives "".
     */
    private String createCommaSeparatedUser(List userList)
    {
        StringBuffer commaSeparatedBuffer = new StringBuffer();
        if (userList != null && userList.size() > 0)
        {
            int cnt = userList.size();
            for (int i = 0; i < cnt; i++)
            {
                if (userList.get(i) != null)
                {
                    commaSeparatedBuffer.append(userList.get(i));
                    if (i < (cnt - 1))
                    {
                        commaSeparatedBuffer.append(COMMA_DELIMITER);
                    }
                }
            }
        }
        return commaSeparatedBuffer.toString();
    }

    /**
     * Writes each id in decimal with commas between them. For example, {12, 40} gives "12,40", and
     * null or empty gives "".
     */
    private String createCommaSeparatedIdsList(long[] ids)
    {
        StringBuffer commaSeparatedBuffer = new StringBuffer();
        if (ids != null && ids.length > 0)
        {
            int cnt = ids.length;
            for (int i = 0; i < cnt; i++)
            {
                commaSeparatedBuffer.append(ids[i]);
                if (i < (cnt - 1))
                {
                    commaSeparatedBuffer.append(COMMA_DELIMITER);
                }
            }
        }
        return commaSeparatedBuffer.toString();
    }

    /**
     * Reverses createCommaSeparatedIdsList: "12,40" gives {12, 40}, and null gives an empty array.
     * A part that is not a valid long throws NumberFormatException.
     */
    private long[] createArraryFromCommaSeparatedIdsList(String commaSeparatedIds)
    {
        Vector IdsVect = new Vector();
        if (commaSeparatedIds != null)
        {
            StringTokenizer st = new StringTokenizer(commaSeparatedIds, COMMA_DELIMITER);
            while (st.hasMoreTokens())
            {
                String newId = st.nextToken();
                IdsVect.add(newId);
            }
        }

        long[] Ids = new long[IdsVect.size()];
        for (int i = 0; i < IdsVect.size(); i++)
        {
            Ids[i] = Long.parseLong((String) IdsVect.get(i));
        }

        return Ids;
    }

    /**
     * @return Returns the activatedActivityIds.
     */
    public long[] getActivatedActivityIds()
    {
        return activatedActivityIds;
    }

    // SUBPROCESS:START
    /**
     * @param activatedActivityIds The activatedActivityIds to set.
     */
    public void setActivatedActivityIds(long[] activatedActivityIds)
    {
        this.activatedActivityIds = activatedActivityIds;
    }

    public String getActInstName()
    {
        return activityInstanceName;
    }

    public void setActInstName(String activityInstanceName)
    {
        this.activityInstanceName = activityInstanceName;
    }

    public long getParentActInstId()
    {
        return parentActivityInstanceId;
    }

    public void setParentActInstId(long parentActivityInstanceId)
    {
        this.parentActivityInstanceId = parentActivityInstanceId;
    }

    public String getActInstDesc()
    {
        return activityInstanceDesc;
    }

    public void setActInstDesc(String activityInstanceDesc)
    {
        this.activityInstanceDesc = activityInstanceDesc;
    }

    public String getActInstOwner()
    {
        return activityInstanceOwner;
    }

    public void setActInstOwner(String activityInstanceOwner)
    {
        this.activityInstanceOwner = activityInstanceOwner;
    }

    public int getActInstOrder()
    {
        return activityInstanceOrder;
    }

    /**
     * Parses the text as an int, so this setter and the other String-taking setters below throw
     * NumberFormatException on null or non-numeric text.
     */
    public void setActInstOrder(String activityInstanceOrder)
    {
        this.activityInstanceOrder = Integer.valueOf(activityInstanceOrder).intValue();
    }

    public int getActInstPriority()
    {
        return activityPriority;
    }

    public void setActInstPriority(String activityPriority)
    {
        this.activityPriority = Integer.valueOf(activityPriority).intValue();
    }

    public int getActInstPosX()
    {
        return posX;
    }

    public void setActInstPosX(String posX)
    {
        this.posX = (Integer.valueOf(posX)).intValue();
    }

    public int getActInstPosY()
    {
        return posY;
    }

    public void setActInstPosY(String posY)
    {
        this.posY = (Integer.valueOf(posY)).intValue();
    }

    public long getActInstDueDate()
    {
        return activityInstanceDueDate;
    }

    /**
     * Parses the text as a long, so a value written by convertToDom, including "-1", reads back
     * unchanged.
     */
    public void setActInstDueDate(String activityInstanceDueDate)
    {
        this.activityInstanceDueDate = Long.valueOf(activityInstanceDueDate).longValue();
    }
    // SUBPROCESS:END
}
