package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Representation of a activity instance.
 *
 */
public final class ActivityInstanceStruct implements Serializable, Cloneable
{
  /**
   * Fixed at 1L so streams written with an older field set still deserialize; fields absent from
   * such a stream take the defaults set in readObject.
   */
  private static final long serialVersionUID = 1L;

  /**
   * ID of the activity instance.
   */
  private long activityInstanceId;

  /**
   * ID of the associated process instance.
   */
  private long processInstanceId;

  /**
   * ID of the activity definition that this activity instance is instantiated from.
   */
  private long activityDefinitionId;

  /**
   * Current state code.
   */
  private int state;

  /**
   * Serialized attachments.
   * Please note, the byte array returned is NOT a copy.
   * Consequently, you must instantiate your own copy when caching this data.
   */
  private byte[] attachments;

  /**
   * Serialized private data.
   * Please note, the byte array returned is NOT a copy.
   * Consequently, you must instantiate your own copy when caching this data.
   */
  private byte[] privateData;

  /**
   * Dataset instance associated with this activity instance.
   */
  private DataSetInstanceStruct dataSet;

  /**
   * Custom fields of the activity instance.
   */
  private NameValueStruct[] customFields;

  /**
   * ID of the sub-process instance initiated from this activity, or 0L if no sub-process instance started.
   */
  private long subProcessInstanceId;

  /**
   * The URI of the subprocess instance.
   */
  private String subProcessInstanceURI = "";

  /**
   * Array of the timers associated with this activity instance.
   * If no timers are associated, array length is zero.
   */
  private TimerInstanceStruct[] timers;

  /**
   * activity label
   */
  private String activityLabel;

  /**
   * activity type id
   */
  private long typeId;

  /**
   * flags
   */
  private long flags;

  /**
   * activity work items
   */
  private WorkItemStruct[] workItems;
  
  /**
   * The priority of the activity instance.
   */
  private int priority = -1;
  
  /**
   * The index of the sub-process related to an multiple options activity definition
   */
  private int iteratorIndex = 1;

  /**
   * If priority is modified possible value is 'true'.
   */
  private boolean isPriorityModified = false;

  /**
   * Parent activity instance id for embedded activity 
   */
  private long parentActInstanceId = -1;
  
  /**
   * expiration Due Date Time
   */
  private long dueDateExpirationTime = -1;
  
  /**
   * If dueDateExpirationTime is modified possible value is 'true'.
   */
  private boolean isDueDateModified = false;

  /**
   * If the activity is modified inside the iFlow in the transaction or not. 
   */
  private boolean inTxn;
  
  /** Defines whether the row represented by this object is modified */
  private boolean isModified;
   
  /**
   * rendezvous internal loop index
   */
  private int internalLoopIndex = -1;

  /**
   * Defines the debug state of the activity instance.
   */
  private int debugState = 0;

  /**
   * Constructor.
   * Leaves priority at -1 and 'iteratorIndex' at 1.
   */
  public ActivityInstanceStruct(){
  }

  /**
   * Constructor.
   */
  public ActivityInstanceStruct(
    long activityInstanceId,
    long processInstanceId,
    long activityDefinitionId,
    int state,
    byte[] attachments,
    byte[] privateData,
    DataSetInstanceStruct dataSet,
    NameValueStruct[] customFields,
    long subProcessInstanceId,
    String subProcessInstanceURI,
    TimerInstanceStruct[] timers,
    String activityLabel,
    long typeId,
    long flags,
    WorkItemStruct[] workItems,
    long dueDateExpirationTime,
    int priority,
    int iteratorIndex,
    long parentActInstanceId,
    int internalLoopIndex,
    int debugState)
  {                       
    // Arrays and nested structs are stored by reference, not copied. None of the dirty flags are
    // set here, so a freshly built instance reports isModified, isPriorityModified and
    // isDueDateModified as false.
    this.activityInstanceId = activityInstanceId;
    this.processInstanceId = processInstanceId;
    this.activityDefinitionId = activityDefinitionId;
    this.state = state;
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
    this.priority = priority;
    this.iteratorIndex = iteratorIndex;
    this.parentActInstanceId = parentActInstanceId;
    this.internalLoopIndex = internalLoopIndex; 
    this.debugState = debugState;
  }

  /**
   * Covers only some fields: activityLabel, typeId, flags and the dirty flags are not printed.
   * Byte arrays print element by element as signed decimals.
   */
  public String toString() 
  {
    StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct {");
    _ret.append("\n");
    _ret.append("long activityInstanceId=");
    _ret.append(this.getActivityInstanceId());
    _ret.append(",\n");
    _ret.append("long processInstanceId=");
    _ret.append(this.getProcessInstanceId());
    _ret.append(",\n"); 
    _ret.append("long activityDefinitionId=");
    _ret.append(this.getActivityDefinitionId());
    _ret.append(",\n");
    _ret.append("int state=");
    _ret.append(this.getState());
    _ret.append(",\n");
    _ret.append("boolean inTxn=");
    _ret.append(this.isInTxn());
    _ret.append(",\n");

    _ret.append("byte[] attachments=");
    _ret.append("{");
    // A null array prints as "{null}" and an empty one as "{}", so the two cases stay
    // distinguishable in logs.
    if (this.getAttachments() == null) {
      _ret.append(this.getAttachments());
    } 
    else {
      for (int i=0; i<this.getAttachments().length; i++) {
        _ret.append(this.getAttachments()[i]);
        if (i < this.getAttachments().length-1) 
          _ret.append(",");
      }
    }
    _ret.append("}");
    _ret.append(",\n");
    
    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct[] workItems=");
    _ret.append("{");
    if (this.getWorkItems() == null) {
      _ret.append(this.getWorkItems());
    } 
    else {
      for (int i=0; i<this.getWorkItems().length; i++) {
        _ret.append(this.getWorkItems()[i]);
        if (i < this.getWorkItems().length-1) 
          _ret.append(",");
      }
    }
    _ret.append("}");
    _ret.append(",\n");
    _ret.append("byte[] privateData=");
    _ret.append("{");
    if (this.getPrivateData() == null) {
      _ret.append(this.getPrivateData());
    } 
    else {
      for (int i=0; i<this.getPrivateData().length; i++) {
        _ret.append(this.getPrivateData()[i]);
        if (i < this.getPrivateData().length-1) 
          _ret.append(",");
      }
    }
    _ret.append("}");
    _ret.append(",\n");
    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct dataSet=");
    _ret.append(this.getDataSet());
    _ret.append(",\n");

    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields=");
    _ret.append("{");

    if (this.getCustomFields() == null) {
      _ret.append(this.getCustomFields());
    } 
    else {
      for (int i=0; i<this.getCustomFields().length; i++) {
        _ret.append(this.getCustomFields()[i]);
        if (i < this.getCustomFields().length-1) 
          _ret.append(",");
      }
    }
    _ret.append("}");
    _ret.append(",\n");
    _ret.append("long subProcessInstanceId=");
    _ret.append(this.getSubProcessInstanceId());
    _ret.append(",\n");
    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct[] timers=");
    _ret.append("{");
    if (this.getTimers() == null) {
      _ret.append(this.getTimers());
    } 
    else {
      for (int i=0; i<this.getTimers().length; i++) {
        _ret.append(this.getTimers()[i]);
        if (i < this.getTimers().length-1) 
          _ret.append(",");
      }
    }
    _ret.append("}");
    _ret.append(",\n");
    _ret.append("String subProcessInstanceURI=");
    _ret.append(this.getSubProcessInstanceURI());
    _ret.append(",\n");
   
    _ret.append("long dueDateExpirationTime=");
    _ret.append("" + getDueDateExpirationTime());
    _ret.append(",\n");
    
    _ret.append("int priority=");
    _ret.append(this.priority);
    _ret.append(",\n");
    
    _ret.append("int iteratorIndex=");
    _ret.append(this.iteratorIndex);
    _ret.append(",\n");
    
    _ret.append("long parentActInstanceId=");
    _ret.append(this.parentActInstanceId);
    _ret.append(",\n");
    
    _ret.append("int internalLoopIndex=");
    _ret.append(this.internalLoopIndex);
    _ret.append(",\n");
    
    _ret.append("int debugState=");
    _ret.append(this.debugState);
    _ret.append("\n");
    
    _ret.append("}");
    return _ret.toString();
  }

  /**
   * This is a shallow copy; the dataset, custom fields and timers are cloned.
   */
  public ActivityInstanceStruct cloneStruct() throws Exception {
    // Object.clone copies every field, so attachments, privateData and workItems stay shared with
    // the original, and the dirty flags are carried over as they are.
    ActivityInstanceStruct ais = (ActivityInstanceStruct) super.clone();
    // dataSet, customFields and timers must be non-null here or a NullPointerException is thrown;
    // timers is expected as a zero-length array when there are none.
    ais.setDataSet(this.getDataSet().cloneStruct());

    int len = getCustomFields().length;
    ais.setCustomFields(new NameValueStruct[len]);
    for (int i=0; i<len; i++) {
      ais.getCustomFields()[i] = this.getCustomFields()[i].cloneStruct();
    }
    len = getTimers().length;
    ais.setTimers(new TimerInstanceStruct[len]);
    for (int i=0; i<len; i++) {
      ais.getTimers()[i] = this.getTimers()[i].cloneStruct();
    }
    
    return ais;
  }
 
  /**
   * This is a deep copy.
   * Please note, a call to isPriorityModified() on the copy always returns false.
   */
  public ActivityInstanceStruct deepCopy() throws Exception
  {
    // attachments, privateData and workItems may be null and stay null in the copy; customFields,
    // timers and dataSet must be non-null.
    int len = 0;
    byte[] attachments = this.getAttachments();
    if (attachments != null) {
      len = attachments.length;
      attachments = new byte[len];
      System.arraycopy(this.getAttachments(), 0, attachments, 0, len);
    }

    byte[] privateData = this.getPrivateData();
    if (privateData != null) {
      len = privateData.length;
      privateData = new byte[len];
      System.arraycopy(this.getPrivateData(), 0, privateData, 0, len);
    }

    NameValueStruct[] customFields = this.getCustomFields();
    len = customFields.length;
    customFields = new NameValueStruct[len];
    for (int i=0; i<len; i++) {
      customFields[i] = this.getCustomFields()[i].deepCopy();
    }
    TimerInstanceStruct[] timers = this.getTimers();
    len = timers.length;
    timers = new TimerInstanceStruct[len];
    for (int i=0; i<len; i++) {
      timers[i] = this.getTimers()[i].deepCopy();
    }
    
    WorkItemStruct[] workItems = this.getWorkItems();
    if (workItems != null) {
      len = workItems.length;
      workItems = new WorkItemStruct[len];
      for (int i=0; i<len; i++) {
        workItems[i] = this.getWorkItems()[i].deepCopy();
      }
    }

    // Going through the constructor leaves isModified, isPriorityModified and isDueDateModified
    // false on the copy, whatever they are on this instance.
    ActivityInstanceStruct ais = new ActivityInstanceStruct(
      this.getActivityInstanceId(),
      this.getProcessInstanceId(),
      this.getActivityDefinitionId(),
      this.getState(),
      attachments,
      privateData,
      this.getDataSet().deepCopy(),
      customFields,
      this.getSubProcessInstanceId(),
      this.getSubProcessInstanceURI(),
      timers,
      this.getActivityLabel(),
      this.getTypeId(),
      this.getFlags(),
      workItems,
      this.getDueDateExpirationTime(),
      this.getPriority(),
      this.getIteratorIndex(),
      this.getParentActInstanceId(),
      this.getInternalLoopIndex(),
      this.getDebugState()
    );
    // inTxn is not a constructor parameter, so it has to be copied separately or the copy would
    // always report false.
    ais.setInTxn(this.isInTxn());
    return ais;
  }

  /**
   * Sets the id of the activity instance.
   */
  public void setActivityInstanceId(long activityInstanceId)
  {
    this.activityInstanceId = activityInstanceId;
    // Setters for persisted values mark the row dirty. The setters for attachments, dataSet,
    // customFields, timers, activityLabel, typeId, flags, workItems and inTxn do not.
    isModified = true;
  }

  /**
   * Returns the id of the activity instance.
   */
  public long getActivityInstanceId()
  {
    return this.activityInstanceId;
  }

   /**
   * Sets the id of the associated process instance.
   */
  public void setProcessInstanceId(long processInstanceId)
  {
    this.processInstanceId = processInstanceId;
    isModified = true;
  }

  /**
   * Returns the id of the associated process instance.
   */
  public long getProcessInstanceId()
  {
    return this.processInstanceId;
  }

  /**
   * Sets the id of the activity definition that this activity instance is instantiated from.
   */
  public void setActivityDefinitionId(long activityDefinitionId)
  {
    this.activityDefinitionId = activityDefinitionId;
    isModified = true;
  }

  /**
   * Returns the id of the activity definition that this activity instance is instantiated from.
   */
  public long getActivityDefinitionId()
  {
    return this.activityDefinitionId;
  }

  /**
   * Sets the state.
   * States 5 and 6 reset the debug state.
   */
  public void setState(int state)
  {
    this.state = state;
    isModified = true;
	
	// States 5 and 6 clear debugState to 0. isModified is already true at this point, so the reset
	// is written together with the new state.
	switch(state) {
	case 5:
	case 6:
		this.debugState = 0;
		break;
	default:
		break;
	}
  }

  /** 
   * Returns the state.
   */
  public int getState()
  {
    return this.state;
  }


 /**
   * Sets the attachments
   */
  public void setAttachments(byte[] attachments){
    // Unlike setPrivateData, this does not set isModified.
    this.attachments = attachments;
  }
  
  /**
   * Returns the attachments
   * 
   * Please note, the byte array returned is NOT a copy.
   * Consequently, you must instantiate your own copy when caching this data.
   */
  public byte[] getAttachments()
  {
    return this.attachments;
  }

  /**
   * Sets the private data
   */
  public void setPrivateData(byte[] privateData){
    // The array is kept by reference, so later changes to the caller's array are not seen by
    // isModified.
    this.privateData = privateData;
    isModified = true;
  }
  
  /**
   * Returns the private data
   * 
   * Please note, the byte array returned is NOT a copy.
   * Consequently, you must instantiate your own copy when caching this data.
   */
  public byte[] getPrivateData()
  {
    return this.privateData;
  }

  /**
   * Sets the dataset instance .
   */
  public void setDataSet(DataSetInstanceStruct dataSet)
  {
    this.dataSet = dataSet;
  }
  /**
   * Returns the dataset instance of the activity instance.
   */
  public DataSetInstanceStruct getDataSet() 
  {
    return this.dataSet;
  }

  /**
   * Sets custom fields for the activity instance
   */
  public void setCustomFields(NameValueStruct[] customFields)
  {
    this.customFields = customFields;
  }
   
  /**
   * Returns the custom fields of the activity instance.
   */
  public NameValueStruct[] getCustomFields() 
  {
    return this.customFields;
  }
  
  /**
   * Sets the id of the sub-process instance initiated from this activity.
   */
  public void setSubProcessInstanceId(long subProcessInstanceId)
  {
    this.subProcessInstanceId = subProcessInstanceId;
    isModified = true;
  }

  /**
   * Returns the id of the subprocess instance initiated from this activity, or 0 if no subprocess started.
   */
  public long getSubProcessInstanceId()
  {
    return this.subProcessInstanceId;
  }

  /**
   * Sets the URI of the subprocess.
   */
  public void setSubProcessInstanceURI(String subProcessInstanceURI)
  {
    this.subProcessInstanceURI = subProcessInstanceURI;
    isModified = true;
  }

  /**
   * Returns the subprocess instance URI of this activity.
   */
  public String getSubProcessInstanceURI()
  {
    return this.subProcessInstanceURI;
  }

  /**
   * Sets the timer instances for this activity instance.
   */
  public void setTimers(TimerInstanceStruct[] timers)
  {
    this.timers = timers;
  }
  /**
   * Returns the list of the timer instances of the activity instance.
   */
  public TimerInstanceStruct[] getTimers() 
  {
    return this.timers;
  }


  /**
   * Sets activity label.
   */
  public void setActivityLabel(String activityLabel)
  {
    this.activityLabel = activityLabel;
  }

  /** 
   * Returns activity label.
   */
  public String getActivityLabel()
  {
    return this.activityLabel;
  }

  /**
   * Sets activity type id.
   */
  public void setTypeId(long typeId)
  {
    this.typeId = typeId;
  }

  /** 
   * Returns activity type id.
   */
  public long getTypeId()
  {
    return this.typeId;
  }

  /**
   * Sets activity flags.
   */
  public void setFlags(long flags)
  {
    this.flags = flags;
  }

  /** 
   * Returns activity flags.
   */
  public long getFlags()
  {
    return this.flags;
  }

  /**
   * Sets the work items for this activity instance.
   */
  public void setWorkItems(WorkItemStruct[] workItems)
  {
    this.workItems = workItems;
  }

  /**
   * Returns the list of work items of the activity instance.
   */
  public WorkItemStruct[] getWorkItems() 
  {
    return this.workItems;
  }

  /**
   * Sets the Due Date time 
   */
  public void setDueDateExpirationTime(long dueDateExpirationTime)
  {
    // Only a changed value sets the flags; assigning the current value again leaves both
    // isModified and isDueDateModified as they were.
    if (this.dueDateExpirationTime != dueDateExpirationTime) {
      this.dueDateExpirationTime = dueDateExpirationTime;
      isModified = true;
      this.isDueDateModified = true;
    }
  }

  /** 
   * Indicates if the due date was modified. 
   *
   * @return     true if due date is modified
   */
  public boolean isDueDateModified() {
    return this.isDueDateModified;
  }

  /** 
   * Call this method from a database adapter to indicate that the due date was
   * written to the database.
   */
  public void wroteDueDateToDatabase()
  {
    // Clears only the due date flag; isModified is cleared separately by wroteDataToDatabase.
    this.isDueDateModified = false;
  }

  /** 
   * Returns the due date timer expiration time.
   * It returns -1 if dueDate is not created yet.
   */
  public long getDueDateExpirationTime()
  {
    return this.dueDateExpirationTime;
  }

  /**
   * Set inTxn (flag to indicate whether activity modified inside a transaction).
   **/
  public void setInTxn(boolean inTxn)
  {
    this.inTxn = inTxn;
  }

  /** 
   * Determines whether the activity is being changed in iFlow
   * transaction which is stored in persistent storage.
   * 
   * @return inTxn value 
   */
  public boolean isInTxn() 
  {
    return this.inTxn;
  }
  /** 
   * Indicates whether one or more fields have changed since the object was 
   * output to or read from the database the last time.
   * 
   * @return true if and only if one or more fields have been modified 
   */
  public boolean isModified() {
    return isModified;
  }
  
  /**
   * Call this method from a database adapter to indicate that the object was written to the database.
   */
  public void wroteDataToDatabase() {
    // Clears only isModified; the priority and due date flags have their own reset methods and
    // stay set until those are called.
    this.isModified = false;
  }
  
  /**
   * -1 is the default when no priority has been assigned.
   */
  public int getPriority()
  {
    return priority;
  }

  public void setPriority(int priority)
  {
    // As with the due date, assigning the current value marks nothing, so isPriorityModified stays
    // false.
    if (this.priority != priority) {
      this.priority = priority;
      this.isModified = true;
      this.isPriorityModified = true;
    }
  }
  
  /** 
   * Indicates if the priority was modified.
   * 
   * @return     true if priority is modified
   */
  public boolean isPriorityModified() {
    return this.isPriorityModified;
  }
  
  public int getIteratorIndex()
  {
    return iteratorIndex;
  }

  public void setIteratorIndex(int iteratorIndex)
  {
    // Marks the row dirty unconditionally, even when the value is unchanged.
    this.iteratorIndex = iteratorIndex;
    this.isModified = true;
  }
  
  public long getParentActInstanceId()
  {
    return parentActInstanceId;
  }

  public void setParentActInstanceId(long parentActInstanceId)
  {
    this.parentActInstanceId = parentActInstanceId;
    this.isModified = true;
  }
  
  /**
   * Field initializers do not run on deserialization. These defaults are set first and survive
   * only for fields missing from the stream; defaultReadObject overwrites every field the stream
   * contains.
   */
  private void readObject(ObjectInputStream in) 
  throws IOException, ClassNotFoundException 
  {
    // subProcessInstanceURI is not reset here, so if it is missing
    // from a stream it comes back as null.
    this.dueDateExpirationTime = -1;
    this.iteratorIndex = 1;
    this.priority = -1;
    this.parentActInstanceId = -1;
    this.internalLoopIndex = -1;
    in.defaultReadObject();
  }
    
  /** 
   * Call this method from a database adapter to indicate that the priority was
   * written to the database.
   */
  public void wrotePriorityToDatabase()
  {
    this.isPriorityModified = false;
  }
  
  /** 
   * Returns the internal loop index for embedded subprocess     
   */
  public int getInternalLoopIndex() {
    return this.internalLoopIndex;
  }
  
  /**
   * Sets the internal loop index for embedded subprocess
   */
  public void setInternalLoopIndex(int iinternalLoopIndex)
  {
    // Marks the row dirty unconditionally, even when the value is unchanged.
    this.internalLoopIndex = iinternalLoopIndex;
    this.isModified = true;
  }
  
  /**
   * Gets the debug state of the instance.
   */
  public int getDebugState(){
	return this.debugState;
  }
  
  /**
   * Sets the debug state into the instance. 
   * Also sets is modified.
   */
  public void setDebugState(int debugState){
	// Marks the row dirty unconditionally; setState with 5 or 6 later resets this to 0.
	this.debugState = debugState;
	this.isModified = true;
  }
}
