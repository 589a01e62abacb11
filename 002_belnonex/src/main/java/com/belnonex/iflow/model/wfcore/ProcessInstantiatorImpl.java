/*
 * Collects the settings for starting one process instance of a plan and then starts it on the
 * server. The constructor loads the plan and fills two Hashtables from it: process fields (name,
 * title, description, priority) and data items keyed by name, each built from the plan's data item
 * references. Setters, attachment methods, setDataItemValues and the XData methods change only
 * this in-memory state. Nothing reaches the server until startNewProcess turns fields, data items
 * and attachments into value structures and passes them to the plan's process definition proxy. A
 * separate edit path (startEdit, then commitEdit or cancelEdit) works on the _process proxy when
 * one is set, copying attachments and data items into it through fillProcess.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.ProcInstanceSizeCalculator;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.XData;
import com.belnonex.iflow.model.workflow.XDataInternal;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.XPathElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

public class ProcessInstantiatorImpl implements ProcessInstantiator
{
    private long _processInstanceId = -1;
    private long _planId;
    /**
     * True from a successful _process.edit() in startEdit until the commit or cancel that ends it;
     * while it is false, commitEdit and cancelEdit return without calling the server.
     */
    private boolean _inEditMode;

    /**
     * Attachments as AttachmentRefImpl objects in the order added. addAttachment keeps names
     * unique ignoring case, while removeAttachment and getAttachment match names exactly.
     */
    private Vector _attachments = new Vector();
    /**
     * Data items keyed by their exact plan name. The table is filled once in the constructor, so
     * setDataItemValues and the XData methods can change values of existing items but never add
     * new names.
     */
    private Hashtable _data = new Hashtable();
    /**
     * Proxy used by the edit path; startEdit, commitEdit and cancelEdit skip their server calls
     * while it is null.
     */
    private ProcessInstanceProxy _process;
    private Plan _plan;
    private String _context;
    private WFSessionImpl _wfSession ;
    /**
     * Pending name from setName. startNewProcess validates it and copies it into procInstFields;
     * getName returns it as soon as isNameChanged is set.
     */
    private String tmpName = null;
    private boolean isNameChanged = false;
    /**
     * Process fields sent at start, keyed by the constants below with String values; PRIORITY is
     * stored as decimal text and parsed back by getPriority. Hashtable refuses null values, so
     * every value put here must be non-null.
     */
    private Hashtable procInstFields = new Hashtable();
    private static final String NAME = "NAME";
    private static final String TITLE = "TITLE";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String PRIORITY = "PRIORITY";
    private static final String PARENTPROCESSURI = "PARENTPROCESSURI";
    /**
     * Debug mode for the started process; -1 while none was set.
     */
    private int _debugMode = -1;

    /*
     * Constructs a ProcessInstantiatorImpl for the Plan identified by the
     * given PlanId, using the given WFSession, and initializes its fields and
     * data items from that Plan.
     */
    public ProcessInstantiatorImpl(long planId, WFSession aContext)
            throws ModelInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl(" + planId
                + ", wfSession): Inside Constructor");

        _planId = planId;

        try
        {
            // Plan lookup errors are handled two ways: a ModelInternalException passes through
            // unchanged, while WFInternalException and WFServerException are wrapped as
            // ModelInternalException 18805 with the original as cause.
            _plan = WFObjectFactory.getPlan(planId, aContext);
        }
        catch (ModelInternalException e)
        {
            Log.println(0, "ProcessInstantiatorImpl.Vector: " + e);
            throw e;
        }
        catch (WFInternalException e)
        {
            ModelInternalException sof = new ModelInternalException(
                    18805, e);
            Log.println(0, "ProcessInstantiatorImpl.Vector: " + sof);
            throw sof;
        }
        catch (WFServerException e)
        {
            ModelInternalException sof = new ModelInternalException(
                    18805, e);
            Log.println(0, "ProcessInstantiatorImpl.Vector: " + sof);
            throw sof;
        }
        // The session must be a WFSessionImpl, or this cast throws ClassCastException after the
        // plan has already been loaded. Its context string is kept for the startNewProcessWithData
        // call.
        _wfSession = (WFSessionImpl)aContext;
        _context = _wfSession.getContext();

        // Set procInstFields attributes
        setProcInstFields();
        // Copy data items from the plan objects
        createDataItems();
    }

    /**
     * Seeds the four base fields from the plan; PARENTPROCESSURI is added only by
     * setParentProcessURI. A null plan name, title or description makes Hashtable.put throw
     * NullPointerException, and a ModelException from getPriority is wrapped as
     * ModelInternalException 18805.
     */
    private void setProcInstFields() throws ModelInternalException
    {
        procInstFields.put(NAME, _plan.getName());
        procInstFields.put(TITLE, _plan.getTitle());
        procInstFields.put(DESCRIPTION, _plan.getDesc());
        try
        {
            // Priority is kept as text, e.g. plan priority 5 becomes "5", so every field shares
            // the String value type used when building the start elements.
            procInstFields.put(PRIORITY,
                    new Integer(_plan.getPriority()).toString());
        }
        catch (ModelException me)
        {
            ModelInternalException sof = new ModelInternalException(
                    18805, me);
            Log.println(0, "setProcInstFields: " + sof);
            throw sof;
        }

    }
    /**
     * Builds one DataItemImpl per data item reference of the plan, copying name, identifier, type
     * and default value. Items are keyed by name, so two references with the same name leave only
     * the later one.
     */
    private void createDataItems()
    {
        Object[] tempData = null;

        // The plan is cast to PlanImpl, so it must be that implementation.
        tempData = ((PlanImpl)_plan).getDataItemRefs();
        int iCount = tempData.length;
        // An item whose creation fails is logged and left out, as getDataItemById does
        DataItem diTemp = null;

        for (int i = 0; i < iCount; i++)
        {
            String strName = ((DataItemRef)tempData[i]).getName();
            String strType = ((DataItemRef)tempData[i]).getType();
            String strValue = ((DataItemRef)tempData[i]).getValue();
            String strId = ((DataItemRef)tempData[i]).getIdentifier();

            try
            {
                diTemp = new DataItemImpl(strName, strId, strType, strValue);
                // The flags are copied from the reference so that the isWorkListUDA check in
                // setDataItemValues sees the plan's setting.
                diTemp.markAsWorkListUDA(((DataItemRef)tempData[i]).isWorkListUDA());
                diTemp.markAsReadOnly(((DataItemRef)tempData[i]).isReadOnly());
                diTemp.markUdaTracking(((DataItemRef)tempData[i]).isUdaTracking());
            }
            catch (ModelException e)
            {
                Log.println(0,
                        "ProcessInstantiatorImpl.createDataItems: " + e);
                continue;
            }

            _data.put(strName, diTemp);
        }
    }

    /*
     * Puts the process into edit mode, copies the attachments and data items
     * into it and commits the changes, which starts it.
     */
    public void startEdit() throws WFServerException, WFInternalException,
            ModelInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.startEdit(): Started");
        try
        {
            // Nothing happens when no process proxy is set. Otherwise edit mode is entered before
            // fillProcess, so that commitEdit, which returns early unless _inEditMode is true,
            // really commits and starts the process.
            if (_process != null)
            {
                _process.edit();

                _inEditMode = true;

                fillProcess();

                // commit changes
                commitEdit();
            }
        }
        catch (Exception e)
        {
            // Every failure, including a WFServerException from fillProcess or commitEdit, is
            // rewrapped as ModelInternalException 10300 naming startEdit. If edit succeeded but a
            // later step failed, _inEditMode stays true and cancelEdit can still cancel.
            throwModelMethodFailed("ProcessInstantiatorImpl.startEdit", e);
        }
        Log.println(2, "ProcessInstantiatorImpl.startEdit(): Completed");
    }

    public void commitEdit() throws WFServerException, WFInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.commitEdit(): Started");
        // Without an open edit this is a no-op, so a second commit after a successful one does
        // nothing.
        if (!_inEditMode)
        {
            Log.println(2,
                    "ProcessInstantiatorImpl.commitEdit(): Completed");
            return;
        }

        try
        {
            if (_process != null)
            {
                // The flag is cleared only after commit returns, and start runs after that. If
                // start throws, the edit is already committed and the flag is already false.
                _process.commit();

                _inEditMode = false;
                _process.start();
            }
        }
        catch (Exception e)
        {
            // Errors here are wrapped as WFServerException 10300, not as the
            // ModelInternalException that startEdit uses.
            throwModelMethodFailed2("ProcessInstantiatorImpl.commitEdit", e);
        }
        Log.println(2,
                "ProcessInstantiatorImpl.commitEdit(): Completed");
    }

    public void cancelEdit() throws WFServerException, WFInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.cancelEdit(): Started");
        // Like commitEdit, this returns quietly when no edit is open.
        if (!_inEditMode)
        {
            Log.println(2,
                    "ProcessInstantiatorImpl.cancelEdit(): Completed");
            return;
        }

        try
        {
            if (_process != null)
            {
                // The flag is cleared only after a successful cancel. If cancel throws, it stays
                // true and the cancel can be tried again.
                _process.cancel();

                _inEditMode = false;
            }
        }
        catch (Exception e)
        {
            throwModelMethodFailed2("ProcessInstantiatorImpl.cancelEdit: ", e);
        }
        Log.println(2,
                "ProcessInstantiatorImpl.cancelEdit(): Completed");
    }

    /* verifies if the Process Instantiator has the given data item */
    public boolean hasDataItem(String dataItemName)
    {
        Log.println(2, "ProcessInstantiatorImpl.hasDataItem("
                + dataItemName + "): Started");
        // validate null string value
        if (dataItemName == null)
        {
            Log.println(2,
                    "ProcessInstantiatorImpl.hasDataItem(): Completed");
            return false;
        }

        // truncate string to the suitable database size
        if (dataItemName.length() > 64)
        {
            dataItemName = dataItemName.substring(0,
                    64);
        }

        Log.println(2,
                "ProcessInstantiatorImpl.hasDataItem(): Completed");
        // Lookup is exact and case-sensitive. A 70-character name is cut to its first 64
        // characters and matches only an item whose name is exactly those 64.
        return _data.containsKey(dataItemName);
    }

    /* retrieves a specific data item given its name */
    public DataItem getDataItem(String name)
    {
        Log.println(2, "ProcessInstantiatorImpl.getDataItem(" + name
                + "): Started");

        // validate null string value
        if (name == null)
        {
            Log.println(2,
                    "ProcessInstantiatorImpl.getDataItem(): Completed");
            return null;
        }

        // truncate string to the suitable database size
        if (name.length() > 64)
        {
            name = name.substring(0, 64);
        }

        // Returns the live item from _data, so changing its value changes what startNewProcess
        // sends. An unknown name gives null rather than an exception.
        DataItem di = (DataItem)_data.get(name);

        Log.println(2,
                "ProcessInstantiatorImpl.getDataItem(): Completed");
        return di;
    }

    /* retrieves a specific data item given its identifier */
    public DataItem getDataItemById(String identifier) throws ModelException
    {
        Log.println(2, "ProcessInstantiatorImpl.getDataItemById("
                + identifier + "): Started");

        // A null or empty identifier raises ModelException 19508; the log line records only the
        // identifier.
        if ((identifier == null) || (identifier.length() == 0))
        {
            ModelException sof = new ModelException(
                    19508);
            Log.println(0,
                    "ProcessInstantiatorImpl.getDataItemById: " + identifier);
            throw sof;
        }

        // truncate string to the suitable database size
        if (identifier.length() > 32)
        {
            identifier = identifier.substring(0,
                    32);
        }

        // After truncation to 32 characters, the identifier must come through
        // StringSanitizer.removeSpecialCharacters unchanged apart from letter case. If any
        // character is removed, ModelException 19515 is raised.
        if (!identifier.equalsIgnoreCase(StringSanitizer
                .removeSpecialCharacters(identifier)))
        {
            Log.println(0,
                    "ProcessInstantiatorImpl.getDataItemById: " + identifier);
            ModelException me = new ModelException(19515);
            throw me;
        }


        // The search runs over the plan's references, not _data, and compares identifiers ignoring
        // case. A match returns a new DataItemImpl built only from the reference's name,
        // identifier, type and default value, so values set through setDataItemValues are not seen
        // in it.
        DataItemRef[] tempData = ((PlanImpl)_plan).getDataItemRefs();

        for (int i = 0; i < tempData.length; i++)
        {
            String strId = tempData[i].getIdentifier();

            if (strId.equalsIgnoreCase(identifier))
            {
                String strName = tempData[i].getName();
                String strType = tempData[i].getType();
                String strValue = tempData[i].getValue();

                try
                {
                    return new DataItemImpl(strName, strId, strType, strValue);
                }
                catch (ModelException me)
                {
                    // If building the item fails, the loop goes on to later references with the
                    // same identifier; null is returned when none succeeds.
                    Log.println(
                            0,
                            "ProcessInstantiatorImpl.getDataItemById: " + me);
                }
            }
        }

        Log.println(2,
                "ProcessInstantiatorImpl.getDataItemById(): Completed");
        return null;
    }

    /* Get Plan object corresponding to the Process Instantiator */
    public Plan getPlan() throws ModelInternalException, WFInternalException,
            WFServerException
    {
        Log.println(2, "ProcessInstantiatorImpl.getPlan");
        return _plan;
    }

    /* to retrieve the data items collection for the plan. */
    public DataItem[] getDataItems()
    {
        Log.println(2, "ProcessInstantiatorImpl.getDataItems(): Started");

        // The array has one slot per entry and follows Hashtable enumeration order, not the plan's
        // order. The items are the live objects from _data.
        Enumeration sElements = _data.elements();
        DataItem[] data = new DataItemImpl[_data.size()];

        int i = 0;
        while (sElements.hasMoreElements())
        {
            data[i++] = (DataItem)sElements.nextElement();
        }
        Log.println(2, "ProcessInstantiatorImpl.getDataItems(): Completed");
        return data;
    }

    /**
     * Applies name/value pairs to existing data items. The first unknown name stops the loop with
     * ModelInternalException 18203, after earlier pairs have already been applied. Work list items
     * of server type 8 or 1 with values over 256 characters are still stored, and all their names
     * are reported together afterwards.
     */
    public void setDataItemValues(Properties nvlist)
            throws WFInternalException, WFServerException,
            ModelInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.setDataItemValues(): Started");
        // A null list is reported as 19508, wrapping an 18097 whose parameter is "null".
        if (nvlist == null)
        {
            ModelInternalException innerSof = new ModelInternalException(
                    18097);
            innerSof.setParam(0, "null");

            ModelInternalException sof = new ModelInternalException(
                    19508, innerSof);

            Log.println(0, "ProcessInstantiatorImpl.setDataItemValues: "
                    + sof);

            throw sof;
        }

        List udaList = new ArrayList();
        // The loop runs nvlist.size() times over propertyNames(). i advances only after a pair is
        // applied, and any exception leaves the method, so the loop cannot spin.
        int count = nvlist.size();
        Enumeration sElements = nvlist.propertyNames();

        for (int i = 0; i < count;)
        {
            try
            {
                String name = (String)sElements.nextElement();
                String value = nvlist.getProperty(name);

                DataItem di = (DataItem)_data.get(name);

                if (di != null)
                {
                    // set value of data item
                    int type = DataItemRefImpl.convTypeModelToServer(di
                            .getType());
                    // Type 9 is the code DataItemToAVLElement gives DATE items. Such values are
                    // normalized by Utils.getTimeForDateType before being stored, and a failure
                    // there ends up as 18203.
                    if (type == 9)
                        value = Utils.getTimeForDateType(value);

                    // Length check for work list data items of server types 8 and 1
                    if (di.isWorkListUDA()
                            && ((type == 8) || (type == 1))
                            && (value != null)
                            && value.length() > 256) {
                        // Oversized values are collected rather than thrown at once, so every
                        // offending name is reported; e.g. items A and B both over 256 characters
                        // give the parameter "A,B".
                        udaList.add(name);
                    }

                    // The value is set even when it was recorded as too long above.
                    di.setValue(value);
                }
                else
                {
                    // This ModelException is caught by the handler below and rethrown wrapped in
                    // ModelInternalException 18203.
                    ModelException sof = new ModelException(
                            18203L, name);
                    Log.println(0,
                            "ProcessInstantiatorImpl.setDataItemValues: " + sof);
                    throw sof;
                }

                i++;
            }
            catch (Exception e)
            {
                ModelInternalException sof = new ModelInternalException(
                        18203, e);
                Log.println(0,
                        "ProcessInstantiatorImpl.setDataItemValues: " + sof);
                throw sof;
            }
        }

        // Error is thrown if there are UDAs from the above iteration marked as
        // Work list UDAs whose values exceed 256
        if (!udaList.isEmpty())
        {
            StringBuffer udaNames = new StringBuffer();
            Object[] temp = udaList.toArray();
            for (int j = 0; j < temp.length; j++) {
                udaNames.append(temp[j]);
                udaNames.append(",");
            }
            // Drops the trailing comma left by the loop.
            udaNames.deleteCharAt(udaNames.length() - 1);

            ModelInternalException sof = new ModelInternalException(22507);
            sof.setParam(0, udaNames.toString());
            Log.println(0, "ProcessInstantiatorImpl.setDataItemValues: "+ sof);
            throw sof;
        }

        Log.println(2, "ProcessInstantiatorImpl.setDataItemValues(): Completed");
    }

    /* adds an attachment to the Process Instantiator; names must be unique */
    public void addAttachment(String strName, String strPath)
            throws WFServerException, WFInternalException,
            ModelInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.addAttachment("
                + strName + ", " + strPath + "): Started");

        // Both arguments must be non-null, else ModelInternalException 19508 is raised.
        if ((strName == null) || (strPath == null))
        {
            ModelInternalException sof = new ModelInternalException(
                    19508);
            sof.setParam(0, strName);
            sof.setParam(0, strPath);
            Log.println(0,
                    "ProcessInstantiatorImpl.addAttachment: " + sof);
            throw sof;
        }

        // Names over 64 characters and paths over 256 characters are refused with 18043, unlike
        // the name, title and description setters, which truncate.
        if (strName.length() > 64)
        {
            ModelInternalException sof = new ModelInternalException(
                    18043);
            sof.setParam(0, "ibpm18043.param.20");
            sof.setParam(1, strName);
            sof.setParam(2, Integer.toString(64));

            Log.println(0,
                    "ProcessInstantiatorImpl.addAttachment: " + sof);
            throw sof;
        }

        if (strPath.length() > 256)
        {
            ModelInternalException sof = new ModelInternalException(
                    18043);
            sof.setParam(0, "ibpm18043.param.21");
            sof.setParam(1, strPath);
            sof.setParam(2,
                    Integer.toString(256));

            Log.println(0,
                    "ProcessInstantiatorImpl.addAttachment: " + sof);
            throw sof;
        }

        // The duplicate check ignores case: with "Doc" attached, adding "DOC" fails with 10461.
        AttachmentRef[] attaches = getAttachments();
        if (attaches != null && attaches.length > 0)
        {
            for (int i = 0; i < attaches.length; i++)
            {
                if (attaches[i].getName().equalsIgnoreCase(strName))
                {
                    ModelInternalException sof = new ModelInternalException(
                            10461,
                            strName);
                    throw sof;
                }
            }
        }

        AttachmentRef attachment = null;
        // The attachment is only recorded here; it reaches the server in startNewProcess or
        // fillProcess.
        attachment = new AttachmentRefImpl(strName, strPath);
        _attachments.addElement(attachment);
        Log.println(2,
                "ProcessInstantiatorImpl.addAttachment(): Completed");
    }

    public void removeAttachment(String strName) throws WFServerException,
            WFInternalException, ModelInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.removeAttachment("
                + strName + "): Started");

        if (strName == null)
        {
            ModelInternalException sof = new ModelInternalException(
                    19508);
            sof.setParam(0, strName);

            Log.println(0,
                    "ProcessInstantiatorImpl.removeAttachment: " + sof);
            throw sof;
        }

        boolean found = false;
        // Matching is exact and case-sensitive, so "doc" does not remove "Doc". Only the first
        // match is removed, and no match raises 18216.
        for (int i = 0; i < _attachments.size(); i++)
        {
            if (((AttachmentRef)_attachments.elementAt(i)).getName()
                    .equals(strName))
            {
                found = true;
                _attachments.removeElementAt(i);

                break;
            }
        }

        if (!found)
        {
            ModelInternalException sof = new ModelInternalException(
                    18216);

            Log.println(0,
                    "ProcessInstantiatorImpl.removeAttachment: " + sof);
            throw sof;
        }
        Log.println(2,
                "ProcessInstantiatorImpl.removeAttachment(): Completed");
    }

    /* This method gets an attachment by its name. */
    public AttachmentRef getAttachment(String strName)
            throws ModelInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.getAttachment("
                + strName + "): Started");

        // Exact, case-sensitive match. A null name makes equals return false for every entry, so
        // it ends in ModelInternalException 18213.
        for (int i = 0; i < _attachments.size(); i++)
        {
            if (((AttachmentRef)_attachments.elementAt(i)).getName()
                    .equals(strName))
            {
                return (AttachmentRef)_attachments.elementAt(i);
            }
        }
        ModelInternalException sof = new ModelInternalException(
                18213, strName);

        Log.println(0,
                "ProcessInstantiatorImpl.getAttachment: " + sof);
        Log.println(2,
                "ProcessInstantiatorImpl.getAttachment(): Completed");
        throw sof;
    }

    /* This method gets the attachments of the Process Instantiator. */
    public AttachmentRef[] getAttachments()
    {
        Log.println(2, "ProcessInstantiatorImpl.getAttachments(): Started");

        // Returns a new array on each call, so resizing or reordering it leaves _attachments as it
        // was, though the AttachmentRef objects are shared.
        int iSize = _attachments.size();
        AttachmentRef[] attachments = new AttachmentRef[iSize];
        _attachments.copyInto(attachments);
        Log.println(2, "ProcessInstantiatorImpl.getAttachments(): Completed");
        return attachments;
    }

    // -------------------------- private methods on
    // ProcessInstantiatorImpl------------

    private void fillProcess() throws ModelException
    {
        // Pushes local state into the process being edited: each attachment in order, then all
        // data items as one NameValueStruct array. The first failing attachment stops the rest
        // with WFServerException 10300.
        int size = _attachments.size();

        for (int i = 0; i < size; i++)
        {
            AttachmentRef att = (AttachmentRef)_attachments.elementAt(i);
            try
            {
                _process.addAttachment(att.getName(), att.getPath());
            }
            catch (Exception e)
            {
                throwModelMethodFailed2("ProcessInstantiatorImpl.fillProcess",
                        e);
            }
        }

        int count = _data.size();
        // One slot per data item. If the key enumeration runs out early, the
        // NoSuchElementException guard stops filling and leaves the remaining slots null.
        NameValueStruct[] avl = new NameValueStruct[count];
        Enumeration sElements = _data.keys();
        String name = null;
        DataItem di = null;

        for (int i = 0; i < count; i++)
        {
            try
            {
                name = (String)sElements.nextElement();

                di = (DataItem)_data.get(name);
                if (di != null)
                    avl[i] = DataItemToAVLElement(di);
            }
            catch (NoSuchElementException e)
            {
                break;
            }
        }

        // With no data items, setProcessDataSetElements is not called.
        if (count > 0)
        {
            try
            {
                _process.setProcessDataSetElements(avl);
            }
            catch (Exception e)
            {
                throwModelMethodFailed2("ProcessInstantiatorImpl.fillProcess",
                        e);
            }
        }
    }

    /**
     * Converts one data item into the NameValueStruct sent to the server. Blank values get a
     * per-type default, the model type string is mapped to a numeric server type, and the
     * identifier and attribute are completed from the plan's reference. XML items also carry their
     * schema as text.
     */
    private NameValueStruct DataItemToAVLElement(DataItem di)
            throws ModelException
    {
        NameValueStruct ave = new NameValueStruct();
        ave.name = di.getName();
        ave.id = di.getIdentifier();

        String type = di.getType();
        String value = di.getValue();

        // Defaults for a null or empty value: BOOLEAN "false"; FLOAT, INTEGER and LONG "0";
        // BIGDECIMAL "0.00"; STRING and XML "". DATE gets the current time in milliseconds, which
        // then goes through the DATE conversion below. Other types keep the blank value.
        if (value == null || value.equals(""))
        {
            if (type.equals("BOOLEAN"))
                value = String.valueOf(false);
            else if (type.equals("FLOAT"))
                value = String.valueOf(0);
            else if (type.equals("INTEGER"))
                value = String.valueOf(0);
            else if (type.equals("STRING"))
                value = String.valueOf("");
            else if (type.equals("LONG"))
                value = String.valueOf(0);
            else if (type.equals("BIGDECIMAL"))
            {
                BigDecimal b = new BigDecimal("0.00");
                value = b.toString();
            }
            else if (type.equals("DATE"))
                value = String.valueOf(System.currentTimeMillis());
            else if (type.equals("XML"))
                value = String.valueOf("");
        }

        // Type codes: BOOLEAN 0, STRING 1, INTEGER 2, FLOAT 3, LONG 4, BIGDECIMAL 8, DATE 9, XML
        // 11. An unlisted type string sets no code here.
        if (type.equals("BOOLEAN"))
            ave.ve.type = 0;
        else if (type.equals("FLOAT"))
            ave.ve.type = 3;
        else if (type.equals("INTEGER"))
            ave.ve.type = 2;
        else if (type.equals("STRING"))
            ave.ve.type = 1;
        else if (type.equals("LONG"))
            ave.ve.type = 4;
        else if (type.equals("BIGDECIMAL"))
            ave.ve.type = 8;
        else if (type.equals("DATE"))
        {
            ave.ve.type = 9;
            // create date element
            try
            {
                // A value that Utils.getTimeForDateType cannot handle becomes ModelException
                // 23013.
                value = Utils.getTimeForDateType(value);
            }
            catch (Exception e)
            {
                throw new ModelException(
                        23013, e);
            }
        }
        else if (type.equals("XML"))
            ave.ve.type = 11;

        // The plan's reference is looked up by item name and cast to DataItemRefImpl. It fills in
        // a missing identifier and always supplies the attribute.
        DataItemRef dataRef = ((PlanImpl)_plan).getDataItemRef(ave.name);

        if ((ave.id == null) || (ave.id.length() == 0))
        {
            ave.id = ((DataItemRefImpl)dataRef).getIdentifier();
        }
        ave.attribute = ((DataItemRefImpl)dataRef).getAttribute();
        ave.ve.value = value;

        if (type.equals("XML"))
        {
            try
            {
                Document xsdDoc = ((DataItemRefImpl)dataRef)
                        .getXSDSchemaAsDocument();
                if (xsdDoc != null)
                {
                    // The schema is attached only when the reference has one; any failure reading
                    // or serializing it becomes ModelException 30307.
                    ave.setXMLSchema(DOMUtils.convertDomToString(xsdDoc));
                }

            }
            catch (Exception ex)
            {
                throw new ModelException(
                        30307,
                        ex);
            }
        }

        return ave;
    }

    /* does nothing apart from logging */
    public void update()
    {
        Log.println(2, "ProcessInstantiatorImpl.update");
    }

    /**
	 * A Process Instantiator is never locked for edit.
	 * 
	 * @return
	 *  always false
	 **/
    public boolean isLockedForEdit() throws WFInternalException,
            WFServerException
    {
        return false;
    }

    /* to retrieve the name for the Process Instantiator */
    public String getName()
    {
        Log.println(2, "ProcessInstantiatorImpl.getName(): Started");
        // Until startNewProcess validates it, the pending name is returned as given, after
        // truncation to 64 characters.
        if (isNameChanged)
        {
            Log.println(2,
                    "ProcessInstantiatorImpl.getName(): Completed");
            return tmpName;
        }
        Log.println(2, "ProcessInstantiatorImpl.getName(): Completed");
        return (String)procInstFields.get(NAME);
    }

    /* to retrieve the title for the Process instantiator */
    public String getTitle()
    {
        return (String)procInstFields.get(TITLE);
    }

    /* to retrieve the description for the process object */
    public String getDescription()
    {

        return (String)procInstFields.get(DESCRIPTION);
    }

    /* to retrieve the priority of the process instance */
    public long getPriority()
    {
        // Parses the stored text back. Both the plan's int priority and setPriority's long are
        // stored as plain decimal digits, so the text fits a long.
        return java.lang.Long.parseLong((String)procInstFields.get(PRIORITY));
    }

    /**
     * Returns null until setParentProcessURI is called, because the constructor does not set this
     * key.
     */
    public String getParentProcessURI() throws ModelException
    {
        return (String)procInstFields.get(PARENTPROCESSURI);
    }

    /* to set the name for the process object */
    public void setName(String name)
    {
        Log.println(2, "ProcessInstantiatorImpl.setName(" + name
                + "): Started");

        // validate null string value
        if (name == null)
        {
            Log.println(2, "ProcessInstantiatorImpl.setName(): Completed");
            return;
        }
        // Only a non-null name marks the name as changed. Later calls replace tmpName, but the
        // flag never goes back to false.
        isNameChanged = true;
        // truncate string to the suitable database size
        if (name.length() > 64)
            tmpName = name.substring(0, 64);
        else
            tmpName = name;

        Log.println(2, "ProcessInstantiatorImpl.setName(): Completed");
    }

    /* to set the title for the Process Instantiator */
    public void setTitle(String title)
    {
        Log.println(2, "ProcessInstantiatorImpl.setTitle(" + title
                + "): Started");

        // validate null string value
        if (title != null)
        {
            // truncate string to the suitable database size
            if (title.length() > 128)
                title = title.substring(0, 128);

            // A null title is ignored and the previous one is kept; e.g. a 200-character title is
            // stored as its first 128 characters.
            procInstFields.put(TITLE, title);
        }

        Log.println(2, "ProcessInstantiatorImpl.setTitle(): Completed");
    }

    /* to set the description for the Process instantiator object */
    public void setDescription(String description)
    {
        Log.println(2, "ProcessInstantiatorImpl.setDescription("
                + description + "): Started");

        // validate null string value
        if (description != null)
        {
            // truncate string to the suitable database size
            if (description.length() > 256)
                description = description.substring(0,
                        256);

            // Follows the same pattern as setTitle, with a 256-character limit.
            procInstFields.put(DESCRIPTION, description);
        }

        Log.println(2, "ProcessInstantiatorImpl.setDescription(): Completed");
    }

    /* to set the priority of the process instantiator object */
    public void setPriority(long priority)
    {
        Log.println(2, "ProcessInstantiatorImpl.setPriority("
                + priority + "): Started");

        // Negative priorities are ignored silently, so the plan's priority or the last accepted
        // value stays; zero is accepted.
        if (priority > -1)
        {
            procInstFields.put(PRIORITY, String.valueOf(priority));
        }

        Log.println(2, "ProcessInstantiatorImpl.setPriority(): Completed");
    }

    public void setParentProcessURI(String parentProcessURI)
            throws ModelException
    {
        Log.println(2,
                "ProcessInstantiatorImpl.setParentProcessURI(" + parentProcessURI
                        + "): Started");

        // Stored without checks. Hashtable.put rejects null, so a null URI throws
        // NullPointerException here.
        procInstFields.put(PARENTPROCESSURI, parentProcessURI);

        Log.println(2,
                "ProcessInstantiatorImpl.setParentProcessURI(): Completed");
    }

    /**
     * Kept until the process is started, then applied to the new process instance.
     */
    public void setDebugMode(int debugMode) throws ModelException
    {
        // Validation happens at call time, so an invalid mode fails here rather than after the
        // process has been created.
        DebuggerImpl.validateDebugMode(debugMode);
        _debugMode = debugMode;
    }

    /* to start a new process */
    public ProcessInstance startNewProcess() throws WFServerException,
            WFInternalException, ModelInternalException
    {
        Log.println(2, "ProcessInstantiatorImpl.startNewProcess(): Started");
        try
        {
            // Validate name of process instantiator
            if (isNameChanged == true)
            {
                // The pending name is validated only now. A failing validation stops the start
                // and, like every error in this method, comes out as ModelInternalException 10300.
                PlanImpl.validateName(tmpName, false);
                procInstFields.put(NAME, tmpName);
            }

            // check size of the process instantiator
            boolean validateProcessInstantiatorSize = true;
            // The check is on by default only when there is no session. With a session,
            // Boolean.valueOf yields true only for the text "true" in any letter case, so a
            // missing option or any other value turns the check off.
            if (_wfSession != null)
            {
                validateProcessInstantiatorSize = Boolean
                        .valueOf(_wfSession
                                .getServerOption("EnableProcessInstantiatorSizeCheck"));
            }
            if (validateProcessInstantiatorSize)
            {
                long sizeofPI = 0;
                // Measures this whole instantiator. Above 4194304 the start is refused with 18045,
                // with the measured and allowed sizes as parameters 1 and 2.
                sizeofPI = ProcInstanceSizeCalculator
                        .sizeOfProcessInstantiator(this);

                if (sizeofPI > 4194304L)
                {
                    ModelException sof = new ModelException(
                            18045);
                    sof.setParam(1, Long.toString(sizeofPI));
                    sof.setParam(2,
                            Long.toString(4194304L));

                    Log.println(0,
                            "ProcessInstantiatorImpl.startNewProcess: " + sof);
                    throw sof;
                }
            }

            // Build the attachment list
            int size = _attachments.size();

            NameValueStruct[] attachments = new NameValueStruct[size];

            String any = null;
            // Each attachment is sent with its name as both name and id, and its path as a type 1
            // value.
            for (int i = 0; i < size; i++)
            {

                AttachmentRef att = (AttachmentRef)_attachments.elementAt(i);
                attachments[i] = new NameValueStruct();
                attachments[i].name = att.getName();
                attachments[i].id = att.getName();
                any = att.getPath();
                attachments[i].ve.value = any;
                attachments[i].ve.type = 1;
            }

            int count = _data.size();
            NameValueStruct[] avlElement = new NameValueStruct[count];
            Enumeration sElements = _data.keys();
            String name = null;
            DataItem di = null;

            // Uses the same conversion as fillProcess, one element per data item; a failing
            // conversion stops the start.
            for (int j = 0; j < count; j++)
            {
                try
                {
                    name = (String)sElements.nextElement();

                    di = (DataItem)_data.get(name);
                    if (di != null)
                        avlElement[j] = DataItemToAVLElement(di);
                }
                catch (NoSuchElementException e)
                {
                    break;
                }
            }

            // Start the process through the ProcessDefinitionProxy with the
            // data items and process instance fields

            int procInstFieldsSize = procInstFields.size();
            // One element per stored field, in Hashtable order: four elements without a parent
            // URI, five with one.
            ProcessInstanceAVLElement[] piAVLElems = new ProcessInstanceAVLElement[procInstFieldsSize];
            Enumeration procInstFieldsKeys = procInstFields.keys();
            String fieldName = null;
            for (int k = 0; k < procInstFieldsSize; k++)
            {
                ValueElement ve = new ValueElement();
                fieldName = (String)procInstFieldsKeys.nextElement();
                if (fieldName.equals(NAME))
                {
                    ve.value = (String)procInstFields.get(fieldName);
                    ve.type = 1;
                    piAVLElems[k] = new ProcessInstanceAVLElement(
                            ProcessInstanceFieldsEnum.PifLabel, ve);
                }
                else if (fieldName.equals(TITLE))
                {
                    ve.value = (String)procInstFields.get(fieldName);
                    ve.type = 1;
                    piAVLElems[k] = new ProcessInstanceAVLElement(
                            ProcessInstanceFieldsEnum.PifTitle, ve);
                }
                else if (fieldName.equals(DESCRIPTION))
                {
                    ve.value = (String)procInstFields.get(fieldName);
                    ve.type = 1;
                    piAVLElems[k] = new ProcessInstanceAVLElement(
                            ProcessInstanceFieldsEnum.PifDescription, ve);
                }
                else if (fieldName.equals(PRIORITY))
                {
                    ve.value = (String)procInstFields.get(fieldName);
                    ve.type = 2;
                    piAVLElems[k] = new ProcessInstanceAVLElement(
                            ProcessInstanceFieldsEnum.PifPriority, ve);
                }
                // PARENTPROCESSURI is tested with a separate if. The result is the same as with
                // else if, because each key matches only one branch.
                if (fieldName.equals(PARENTPROCESSURI))
                {
                    ve.value = (String)procInstFields.get(fieldName);
                    ve.type = 1;
                    piAVLElems[k] = new ProcessInstanceAVLElement(
                            ProcessInstanceFieldsEnum.PifParentProcessURI,
                            ve);
                }

            }

            // The process is created in one server call with the fields, data items and
            // attachments, under the session's context string.
            ProcessDefinitionProxy procDefProxy = ((PlanImpl)_plan).getProxy();
            ProcessInstanceProxy procInstProxy = procDefProxy
                    .startNewProcessWithData(piAVLElems, avlElement,
                            attachments, _context);

            // Debug mode is applied after creation, and only when setDebugMode stored a value.
            if (_debugMode != -1)
            {
                procInstProxy.changeDebugMode(-1, _debugMode);
            }
            // Details may not be ready at once: getAllDetails is called once, then up to 10 more
            // times while it returns null, so at most 11 calls with no pause between them.
            ProcessInstanceStruct piStruct = procInstProxy.getAllDetails();
            int retryCounter = 10, i = 0;
            while ((piStruct == null) && (i < retryCounter))
            {
                piStruct = procInstProxy.getAllDetails();
                i++;
            }

            Hashtable piProps = new Hashtable();

            // The details are copied into a property table keyed by integer codes and wrapped in a
            // ProcessInstanceImpl with filter 4; typeId is cast to int on the way.
            int filter = 4;
            piProps.put(new Integer(1), new Long(
                    piStruct.processInstanceId));
            piProps.put(new Integer(2),
                    piStruct.label);
            piProps.put(new Integer(9), new Long(
                    piStruct.createdTime));

            piProps.put(new Integer(3),
                    piStruct.title);
            piProps.put(new Integer(4),
                    piStruct.description);
            piProps.put(new Integer(6),
                    piStruct.initiator);
            piProps.put(new Integer(7), new Integer(
                    piStruct.state));
            piProps.put(new Integer(8),
                    new Integer(piStruct.priority));
            piProps.put(new Integer(54), new Integer(
                    (int)piStruct.typeId));

            Log.println(2, "ProcessInstantiatorImpl.startNewProcess(): Completed");
            return new ProcessInstanceImpl(piProps, _wfSession, filter);

        }
        catch (Exception e)
        {
            // throwModelMethodFailed always throws, so the log line and return below are not
            // reached. Any failure above comes out as ModelInternalException 10300 naming
            // startNewProcess.
            throwModelMethodFailed("ProcessInstantiatorImpl.startNewProcess", e);
            Log.println(2, "ProcessInstantiatorImpl.startNewProcess(): Completed");
            return null;
        }
    }

    // Wraps exceptions thrown by the server during invocation of remote methods
    private void throwModelMethodFailed(String methodName, Exception e)
            throws ModelInternalException
    {
        // Always throws; the caller's name goes into parameter 0 and the original exception is the
        // cause.
        ModelInternalException mie = new ModelInternalException(
                10300, e);
        mie.setParam(0, methodName);
        throw mie;
    }

    private void throwModelMethodFailed2(String methodName, Exception e)
            throws WFServerException
    {
        // Same as throwModelMethodFailed, but raises a WFServerException, for methods that declare
        // that type.
        WFServerException mie = new WFServerException(
                10300, e);
        mie.setParam(0, methodName);
        throw mie;
    }

    /**
     * XData view of the data items to start the process with, like the one of
     * ProcessInstanceImpl: the first step of an xpath names the data item, the rest selects inside
     * its XML value. Changes are stored in the data item. The root has no element of its own, so
     * the forms without an xpath fail like a blank xpath (19508).
     */
    public String getXPath()
    {
        return "";
    }

    public String getValue() throws ModelException
    {
        return getValue(getXPath());
    }

    public String getValue(String xpath) throws ModelException
    {
        // The first path step picks the data item; XDataHelper reads the rest from a copy of its
        // value, so reading changes nothing.
        XPathElement[] paths = parseXDataPath(xpath);
        return XDataHelper.getXmlValue(paths, xpath, getXDataItem(paths));
    }

    public XDataInternal getXData(int index) throws ModelException
    {
        // Indexed access is not offered here and always fails with 19508.
        throw new ModelException(19508);
    }

    public XData getXData(String xpath) throws ModelException
    {
        XPathElement[] paths = parseXDataPath(xpath);
        // Attribute steps are refused with 38058. The returned XDataImpl keeps only the xpath and
        // this instantiator, so later reads see current values.
        for (int i = 0; i < paths.length; i++)
        {
            if (paths[i].attribute)
            {
                throw new ModelException(38058);
            }
        }
        return new XDataImpl(xpath, this);
    }

    public void setValue(String value) throws ModelException
    {
        setValue(getXPath(), value);
    }

    public void setValue(String xpath, String value) throws ModelException
    {
        // Read, change, write back: the value is copied into a NameValueStruct, edited there and
        // stored into the data item by storeXDataItem. If XDataHelper throws, the data item keeps
        // its old value.
        XPathElement[] paths = parseXDataPath(xpath);
        NameValueStruct nv = getXDataItem(paths);
        XDataHelper.setXmlValue(paths, value, xpath, nv);
        storeXDataItem(nv);
    }

    public void copy(XData source) throws ModelException
    {
        copy(getXPath(), source);
    }

    /**
     * The source is read from this instantiator at the source's xpath.
     */
    public void copy(String xpath, XData source) throws ModelException
    {
        XPathElement[] paths = parseXDataPath(xpath);
        // The source must be an XDataInternal, or the cast throws ClassCastException.
        XPathElement[] sourcePaths = parseXDataPath(((XDataInternal) source).getXPath());
        NameValueStruct nv = getXDataItem(paths);
        // When source and target name the same data item, one struct is shared, so the copy reads
        // the value from that struct. Otherwise the source item is loaded separately and left
        // unchanged.
        NameValueStruct sourceNv = sourcePaths[0].name.equals(paths[0].name) ? nv : getXDataItem(sourcePaths);
        XDataHelper.copyXml(paths, sourcePaths, sourceNv, xpath, nv);
        storeXDataItem(nv);
    }

    public void remove(String xpath) throws ModelException
    {
        XPathElement[] paths = parseXDataPath(xpath);
        NameValueStruct nv = getXDataItem(paths);
        XDataHelper.removeXml(paths, xpath, nv);
        storeXDataItem(nv);
    }

    public int count(String xpath) throws ModelException
    {
        XPathElement[] paths = parseXDataPath(xpath);
        NameValueStruct nv = getXDataItem(paths);
        // Counting only reads, so nothing is stored back; the value is parsed into a document
        // together with the item's identifier.
        return XDataHelper.getElementCount(paths, XDataHelper.convertUdaValueToDoc(nv.id, nv.ve.value));
    }

    private static XPathElement[] parseXDataPath(String xpath) throws ModelException
    {
        // A null or blank xpath raises ModelException 19508 before XDataHelper sees it; e.g. "  "
        // fails here after trimming.
        if (xpath == null || xpath.trim().length() == 0)
        {
            throw new ModelException(19508);
        }
        return XDataHelper.parseXPath(xpath);
    }

    /**
     * The value of the named data item as a NameValueStruct that XDataHelper can work on.
     */
    private NameValueStruct getXDataItem(XPathElement[] paths) throws ModelException
    {
        // Only the first step's name is used to find the item, by exact match; a missing item
        // raises 18317 with that name.
        DataItem di = (DataItem) _data.get(paths[0].name);
        if (di == null)
        {
            ModelException sof = new ModelException(18317L, paths[0].name);
            Log.println(0, "ProcessInstantiatorImpl.getXDataItem: " + sof);
            throw sof;
        }
        // The struct holds a copy of the item's current value plus its identifier, which the
        // XDataHelper calls use together.
        NameValueStruct nv = new NameValueStruct(di.getName(), di.getValue(), 0);
        nv.id = di.getIdentifier();
        return nv;
    }

    private void storeXDataItem(NameValueStruct nv) throws ModelException
    {
        try
        {
            // setValueAsString normalizes the struct's value before it is written back. Any
            // failure becomes ModelException 38055, and the data item is not changed.
            XDataHelper.setValueAsString(nv);
        }
        catch (Exception e)
        {
            throw new ModelException(38055, e);
        }
        ((DataItem) _data.get(nv.name)).setValue(nv.ve.value);
    }
}
