/*
 * Holds one process instance in public fields: ids, state, timing, text, and arrays of arrows,
 * activities, timers, custom fields and history entries. The no-argument constructor fills most
 * arrays with empty ones so cloneStruct and updateDefinitionIds can loop over them without null
 * checks, while historys is left null. cloneStruct produces a copy whose data set, arrows,
 * activities, timers and custom fields are independent, and updateDefinitionIds rewrites every
 * definition id in place through an IdAllocator.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Holds information about a process instance
 */
public final class ProcessInstanceStruct implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    public long processInstanceId;
    public long processDefinitionId;
    public long parentId;
    public String parentProcessURI;
    public int state;
    public String initiator;
    public int priority;
    public long createdTime;
    public long closedTime;
    public String label;
    public String title;
    public String description;
    public byte[] attachments;
    public ArrowInstanceStruct[] arrows;
    public ActivityInstanceStruct[] activities;
    /**
     * Process-level timers; timers held by each activity are separate and updateDefinitionIds
     * handles them in its activity loop.
     */
    public TimerInstanceStruct timers[];
    public DataSetInstanceStruct dataSet;
    public NameValueStruct [] customFields;
    /**
     * Not set by the constructor and not deep-copied by cloneStruct, so a clone shares this array
     * with its source.
     */
    public HistoryStruct[] historys;
    public String owners;
    /**
     * Starts at 1; toString prints it but nothing in this class changes it.
     */
    public int sequenceId = 1;
    public long typeId;
    public long flags;

    /**
     * Only the arrays, data set, URI and owners get values here; initiator, label, title,
     * description and historys stay null and the numbers stay zero.
     */
    public ProcessInstanceStruct()
    {
        parentProcessURI="";
        arrows = new ArrowInstanceStruct[0];
        activities = new ActivityInstanceStruct[0];
        timers=new TimerInstanceStruct[0];
        dataSet = new DataSetInstanceStruct();
        // Gives the new data set an empty byte array as its value so it starts with no content
        // instead of null.
        dataSet.value = new byte[0];
        attachments = new byte [0];
        customFields = new NameValueStruct[0];
        owners = new String();
    }

    // Helper functions
    /**
     * Returns a string representation of this object.
     */
    public String toString()
    {
        // Text fields are wrapped in double quotes when set and printed as null otherwise, so a
        // label of abc prints label="abc"; typeId and flags are not printed.
        StringBuffer _ret = new StringBuffer(""+getClass());
        _ret.append(
                    " {"
                    +"long processInstanceId="+processInstanceId+",\n"
                    +"long processDefinitionId="+processDefinitionId+",\n"
                    +"long parentId="+parentId+",\n"
                    +"int state="+state+",\n"
                    +"java.lang.String initiator="+(initiator!=null?(""+'"'+initiator+'"'):null)+",\n"
                    +"int priority="+priority+",\n"
                    +"long createdTime="+createdTime+",\n"
                    +"long closedTime="+closedTime+",\n"
                    +"java.lang.String label="+(label!=null?(""+'"'+label+'"'):null)+",\n"
                    +"java.lang.String title="+(title!=null?(""+'"'+title+'"'):null)+",\n"
                    +"java.lang.String description="+(description!=null?(""+'"'+description+'"'):null)+",\n"
                    +"int sequenceId="+sequenceId+"\n"
            );
        // Arrays use the same brace-and-comma layout: an empty array prints {}, a null one {null},
        // and each arrow, activity, timer, custom field and history entry contributes its own
        // toString, so activities nest their full output.
        _ret.append("byte[] attachments=");
        _ret.append("{");
        if (attachments==null)
        {
            _ret.append(attachments);
        }
        else {
            for (int attachmentIndex=0;attachmentIndex<attachments.length;attachmentIndex++) {
                _ret.append(attachments[attachmentIndex]);
                if (attachmentIndex<attachments.length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        _ret.append(",\n");
        _ret.append("com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] arrows=");
        _ret.append("{");
        if (arrows==null)
        {
            _ret.append(arrows);
        }
        else {
            for (int arrowIndex=0;arrowIndex<arrows.length;arrowIndex++) {
                _ret.append(arrows[arrowIndex]);
                if (arrowIndex<arrows.length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        _ret.append(",\n");
        _ret.append("com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] activities=");
        _ret.append("{");
        if (activities==null)
        {
            _ret.append(activities);
        }
        else {
            for (int activityIndex=0;activityIndex<activities.length;activityIndex++) {
                _ret.append(activities[activityIndex]);
                if (activityIndex<activities.length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        _ret.append(",\n");
        _ret.append("com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct[] timers=");
        _ret.append("{");
        if (timers==null)
        {
            _ret.append(timers);
        }
        else {
            for (int timerIndex=0;timerIndex<timers.length;timerIndex++) {
                _ret.append(timers[timerIndex]);
                if (timerIndex<timers.length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");
        _ret.append(",\n");

            _ret.append("com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct dataSet="+dataSet+",\n");

            _ret.append("com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields=");
            _ret.append("{");
        if (customFields==null)
        {
            _ret.append(customFields);
        }
        else	{
            for (int customFieldIndex=0;customFieldIndex<customFields.length;customFieldIndex++) {
                _ret.append(customFields[customFieldIndex]);
                if (customFieldIndex<customFields.length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");

        _ret.append(",\n");
            _ret.append("com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct[] historys=");
            _ret.append("{");
        if (historys==null)
        {
            _ret.append(historys);
        }
        else	{
            for (int historyIndex=0;historyIndex<historys.length;historyIndex++) {
                _ret.append(historys[historyIndex]);
                if (historyIndex<historys.length-1)
                    _ret.append(",");
            }
        }
        _ret.append("}");

        _ret.append(",\n");

            // owners is a single string, so the braces wrap it whole, giving {} for the empty
            // default.
            _ret.append("String owners=");
            _ret.append("{");
            _ret.append(owners);
            _ret.append("}");

        _ret.append(",\n");

            _ret.append("String parentProcessURI="+parentProcessURI+"\n");

        _ret.append("}");
        return _ret.toString();

    }
    /**
     * This method clones the ProcessInstanceStruct. The object is shallow copied using default Java implementation and then
     * the data set, arrows, activities, timers and custom fields are cloned separately
     *
     */

    public ProcessInstanceStruct cloneStruct()throws Exception
    {
        // clone copies every public field, so historys, attachments, owners and all strings remain
        // shared with the source.
        ProcessInstanceStruct pis=(ProcessInstanceStruct)this.clone();
        pis.dataSet=this.dataSet.cloneStruct();
        int len;
        // Each array is replaced by a fresh one of the same length before being filled, so the
        // clone never writes into the source arrays; every element must be non-null, and each
        // activity's own cloneStruct also needs its data set, custom fields and timers.
        len=this.arrows.length;
        pis.arrows=new ArrowInstanceStruct[len];
        for(int i=0;i<len;i++)
            {
                pis.arrows[i]=(this.arrows[i]).cloneStruct();
            }
        len=this.activities.length;
        pis.activities=new ActivityInstanceStruct[len];
        for(int i=0;i<len;i++)
            {
                pis.activities[i]=(this.activities[i]).cloneStruct();
            }
        len=this.timers.length;
        pis.timers=new TimerInstanceStruct[len];
        for(int i=0;i<len;i++)
            {
                pis.timers[i]=(this.timers[i]).cloneStruct();
            }
        len=this.customFields.length;
        pis.customFields=new NameValueStruct[len];
        for(int i=0;i<len;i++)
            {
                pis.customFields[i]=(this.customFields[i]).cloneStruct();
            }
        return pis;
    }

    public void updateDefinitionIds(IdAllocator ida) throws Exception
    {
        // Each definition id becomes the value getNewId returns for the old one; if the allocator
        // maps 7 to 42, processDefinitionId 7 becomes 42.
        processDefinitionId = ida.getNewId(processDefinitionId);
        // Loops run from the last index down and rewrite elements in place, so calling this on an
        // original rather than a clone changes the original; if getNewId throws, ids already
        // visited keep their new values.
        for (int i=arrows.length-1; i>=0; i--)
            arrows[i].arrowDefinitionId = ida.getNewId(arrows[i].arrowDefinitionId);
        for (int i=activities.length-1; i>=0; i--) {
            ActivityInstanceStruct act = activities[i];
            // Going through the setter marks each activity modified, so all of them report pending
            // changes afterwards; each activity's timer array must be non-null.
            act.setActivityDefinitionId(ida.getNewId(act.getActivityDefinitionId()));
            for (int j=act.getTimers().length-1; j>=0; j--) {
                TimerInstanceStruct tis = act.getTimers()[j];
                tis.timerDefinitionId = ida.getNewId(tis.timerDefinitionId);
            }
        }
        // Process-level timers are remapped after all activities, separately from the timers held
        // inside activities.
        for (int i=timers.length-1; i>=0; i--)
            timers[i].timerDefinitionId = ida.getNewId(timers[i].timerDefinitionId);
    }
}
