/*
 * Carries the stored state of one activity instance: numeric ids and state, raw byte arrays, a
 * nested data set, and arrays of custom fields, timers and work items. Setters for the identifying
 * fields, state, private data, sub-process link and due date raise an isModified flag, which
 * wroteDataToDatabase clears, so callers can tell whether a write is pending. cloneStruct builds a
 * copy whose data set, custom fields and timers are independent of the source, and toString
 * renders most fields for diagnostics.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Holds information about an activity instance
 */
public final class ActivityInstanceStruct implements Serializable, Cloneable
{
    /**
     * Fixed serialization version; changing it makes previously serialized instances unreadable by
     * this class.
     */
    private static final long serialVersionUID = 1L;
    private long activityInstanceId;
    private long processInstanceId;
    private long activityDefinitionId;
    private int state;
    private byte[] attachments;
    private byte[] privateData;
    private DataSetInstanceStruct dataSet;
    private NameValueStruct[] customFields;
    private long subProcessInstanceId;
    /**
     * Starts as an empty string under the no-argument constructor; the full constructor replaces
     * it with whatever it is given, null included.
     */
    private String subProcessInstanceURI = "";
    private TimerInstanceStruct[] timers;
    private String activityLabel;
    private long typeId;
    private long flags;
    private WorkItemStruct[] workItems;

    /**
     * Defaults to -1 for the no-argument constructor; the full constructor always sets it from its
     * last argument.
     */
    private long dueDateExpirationTime = -1L;

    /**
     * Dirty flag raised only by the eight setters that assign it; setters for work items, flags,
     * type id, label, timers, custom fields, data set, attachments and inTxn leave it alone, and
     * neither constructor sets it, so a freshly built struct reports unmodified.
     */
    private boolean isModified = false;

    /**
     * Starts false, is set by neither constructor, and takes no part in dirty tracking, though
     * toString prints it.
     */
    private boolean inTxn;

    /**
     * Leaves ids, state and flags at zero, arrays and the data set null, the URI empty and the due
     * date at -1; cloneStruct needs a non-null data set, custom fields and timers, so those must
     * be set before cloning.
     */
    public ActivityInstanceStruct()
    {
    }

    public ActivityInstanceStruct(
        long activityInstanceId,
        long processInstanceId,
        long activityDefinitionId,
        int state,
        byte[] attachments,
        byte privateData[],
        DataSetInstanceStruct dataSet,
        NameValueStruct[] customFields,
        long subProcessInstanceId,
        String subProcessInstanceURI,
        TimerInstanceStruct[] timers,
        String activityLabel,
        long typeId,
        long flags,
        WorkItemStruct[] workItems,
        long dueDateExpirationTime)
    {
        // Arrays and the data set are stored by reference, so later writes through the caller's
        // arrays show up here; isModified stays false.
        this.activityInstanceId = activityInstanceId;
        this.processInstanceId = processInstanceId;
        this.activityDefinitionId = activityDefinitionId;
        this.state =  state;
        this.attachments = attachments;
        this.privateData = privateData;
        this.dataSet = dataSet;
        this.customFields = customFields;
        this.subProcessInstanceId = subProcessInstanceId;
        this.subProcessInstanceURI = subProcessInstanceURI;
        this.timers = timers;
        this.activityLabel = activityLabel;
        this.typeId = typeId;
        this.flags = flags;
        this.workItems = workItems;
        this.dueDateExpirationTime = dueDateExpirationTime;
    }

      /**
     * Returns a string representation of this object.
     */
    public String toString()
    {
        // getClass() renders as the word class plus the fully qualified name; activityLabel,
        // typeId and flags do not appear in the output.
        StringBuffer _ret = new StringBuffer(""+getClass());
        _ret.append
            ( " {\n" + "long activityInstanceId="+
              getActivityInstanceId()+",\n"+ "long processInstanceId="+
              getProcessInstanceId()+",\n"+
              "long activityDefinitionId="+
              getActivityDefinitionId()+",\n"+
              "int state="+getState()+",\n"+
              "boolean inTxn="+isInTxn()+",\n"+
              "byte[] attachments=");
        // Each array prints as braces around comma-separated elements: attachments holding 5 and
        // -3 prints {5,-3} because bytes append as signed numbers, an empty array prints {} and a
        // null array prints {null}.
        _ret.append("{");
        if (getAttachments()==null)
        {
            _ret.append(getAttachments());
        }
        else {
            for (int attachmentIndex=0; attachmentIndex<getAttachments().length; attachmentIndex++) {
                _ret.append(getAttachments()[attachmentIndex]);
                if (attachmentIndex<getAttachments().length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        _ret.append(",\n"+
                    "com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct[] workItems=");
        _ret.append("{");
        if (getWorkItems()==null)
        {
            _ret.append(getWorkItems());
        }
        else {
            // Work items, custom fields and timers append each element's own toString, so their
            // part of the output depends on those classes.
            for (int workItemIndex=0; workItemIndex<getWorkItems().length; workItemIndex++) {
                _ret.append(getWorkItems()[workItemIndex]);
                if (workItemIndex<getWorkItems().length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        _ret.append(",\n"+
                    "byte[] privateData=");
        _ret.append("{");
        if (getPrivateData()==null)
        {
            _ret.append(getPrivateData());
        }
        else {
            for (int privateDataIndex=0; privateDataIndex<getPrivateData().length; privateDataIndex++) {
                _ret.append(getPrivateData()[privateDataIndex]);
                if (privateDataIndex<getPrivateData().length-1)
                    _ret.append(",");
                }
            }
        _ret.append("}");
        _ret.append(",\n"+
                    "com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct dataSet="
                    +getDataSet()+",\n"+
                    "com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields=");
        _ret.append("{");
        if (getCustomFields()==null)
        {
            _ret.append(getCustomFields());
        }
        else {
            for (int customFieldIndex=0; customFieldIndex<getCustomFields().length; customFieldIndex++) {
                _ret.append(getCustomFields()[customFieldIndex]);
                if (customFieldIndex<getCustomFields().length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        _ret.append(",\n"+
                    "long subProcessInstanceId="+getSubProcessInstanceId()+",\n"+
                    "com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct[] timers=");
        _ret.append("{");
        if (getTimers()==null)
        {
            _ret.append(getTimers());
        }
        else {
            for (int timerIndex=0; timerIndex<getTimers().length; timerIndex++) {
                _ret.append(getTimers()[timerIndex]);
                if (timerIndex<getTimers().length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        // The due date is appended as a plain decimal, so the default shows as -1.
        _ret.append(",\n"+
                    "String subProcessInstanceURI="
                    +getSubProcessInstanceURI()+",\n"+
                    "long dueDateExpirationTime="
                    + new StringBuffer().append("").append(getDueDateExpirationTime()).toString()+"\n"+
                    "}");
        return _ret.toString();

    }
    /**
     * Object.clone copies every field, including isModified and inTxn, and shares all arrays; the
     * data set, custom fields and timers are then replaced by per-element copies, while
     * attachments, privateData and workItems stay shared, so writing into those arrays affects
     * both structs.
     */
    public ActivityInstanceStruct cloneStruct()throws Exception
        {
            ActivityInstanceStruct ais=(ActivityInstanceStruct)this.clone();
            // Requires a non-null data set; with a null one this dereference throws before
            // anything further is copied.
            ais.setDataSet(this.getDataSet().cloneStruct());

            // A new array of the same length replaces the shared one before filling, so the copy
            // never writes into the source's array; with 3 custom fields the copy gets a fresh
            // 3-slot array, and every element must be non-null.
            int len=this.getCustomFields().length;
            ais.setCustomFields(new NameValueStruct[len]);

            for(int i=0;i<len;i++)
            {
                ais.getCustomFields()[i]=this.getCustomFields()[i].cloneStruct();
            }

            // Timers follow the same pattern with len reused, so a source with 2 custom fields and
            // 4 timers ends with a 4-slot timer array.
            len=getTimers().length;
            ais.setTimers(new TimerInstanceStruct[len]);
            for(int i=0;i<len;i++)
            {
                ais.getTimers()[i]=getTimers()[i].cloneStruct();

            }
            return ais;

        }

    public void setActivityInstanceId(long activityInstanceId)
        {
            this.activityInstanceId=activityInstanceId;
                // Marks the struct dirty so a later save sees the new id.
                this.isModified=true;
            }

    public long getActivityInstanceId()
        {
            return activityInstanceId;
        }

    /**
     * Replaces the array without touching isModified; cloneStruct shares this array rather than
     * copying it.
     */
    public void setWorkItems(WorkItemStruct[] workItems)
        {
            this.workItems=workItems;
        }

    /**
     * Returns the stored array itself, so writes into it change this struct without raising
     * isModified.
     */
    public WorkItemStruct[] getWorkItems()
        {
            return workItems;
        }

    public void setFlags(long flags)
        {
            this.flags=flags;
        }

    public long getFlags()
        {
            return flags;
        }

    public void setTypeId(long typeId)
        {
            this.typeId=typeId;
        }

    public long getTypeId()
        {
            return typeId;
        }

    public void setActivityLabel(String activityLabel)
        {
            this.activityLabel=activityLabel;
        }

    public String getActivityLabel()
        {
            return activityLabel;
        }

    public void setTimers(TimerInstanceStruct[] timers)
        {
            this.timers=timers;
        }

    public TimerInstanceStruct[] getTimers()
        {
            return timers;
        }

    public void setSubProcessInstanceURI(String subProcessInstanceURI)
        {
            this.subProcessInstanceURI=subProcessInstanceURI;
                this.isModified=true;
            }

    public String getSubProcessInstanceURI()
        {
            return subProcessInstanceURI;
        }

    public void setSubProcessInstanceId(long subProcessInstanceId)
        {
            this.subProcessInstanceId=subProcessInstanceId;
                this.isModified=true;
            }

    public long getSubProcessInstanceId()
        {
            return subProcessInstanceId;
        }

    public void setCustomFields(NameValueStruct[] customFields)
        {
            this.customFields=customFields;
        }

    public NameValueStruct[] getCustomFields()
        {return customFields;}

    public void setDataSet(DataSetInstanceStruct dataSet)
        {
            this.dataSet=dataSet;
                }

    public DataSetInstanceStruct getDataSet()
        {return dataSet;}

    public void setPrivateData(byte[] privateData)
        {
            this.privateData=privateData;
                // Stores the caller's array itself; later writes into its bytes are not seen by
                // the dirty flag.
                this.isModified=true;
            }

    public byte[] getPrivateData()
        {return privateData;}

    public void setAttachments(byte[] attachments)
        {
            this.attachments=attachments;
        }

    public byte[] getAttachments()
        {return attachments;}

    public void setState(int state)
        {
            this.state=state;
                this.isModified=true;
            }

    public int getState()
        {return state;}

    public void setActivityDefinitionId (long activityDefinitionId)
        {
            this.activityDefinitionId=activityDefinitionId;
                this.isModified=true;
            }

    public long getActivityDefinitionId ()
        {return activityDefinitionId;}

        public void setProcessInstanceId (long processInstanceId)
        {
            this.processInstanceId=processInstanceId;
                this.isModified=true;
            }

    public long getProcessInstanceId ()
        {return processInstanceId;}

    public void setInTxn(boolean inTxn) {
        this.inTxn = inTxn;
    }

    public boolean isInTxn() {
        return inTxn;
    }

    public void setDueDateExpirationTime(long dueDateExpirationTime) {
        this.dueDateExpirationTime = dueDateExpirationTime;
        // Any assignment counts as a change, including setting it back to -1.
        isModified = true;
    }

    public long getDueDateExpirationTime() {
        return dueDateExpirationTime;
    }

    /**
     * True once any tracking setter has run since construction or the last wroteDataToDatabase
     * call.
     */
    public boolean isModified()
        {return isModified;}

    public void wroteDataToDatabase()
        {
            // Only the flag is reset; the next call to a tracking setter raises it again.
            isModified=false;
            }
    }
