/*
 * Carries one process instance as public mutable fields: ids, state, timing, text, byte
 * attachments, nested arrow, activity, timer, custom field and history structures, a data set, and
 * tenant and due date data. The default constructor gives every array except historys an empty
 * value, so toString and cloneStruct can walk them without null checks. cloneStruct copies the
 * object with Object.clone and then replaces the data set and the arrow, activity, timer and
 * custom field arrays with per-element cloneStruct copies, while deepCopy hands the whole object
 * to Util.deepCopy. readObject keeps dueDateExpirationTime at -1 when a serialized stream lacks
 * it.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.utilities.Util;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/** Process instance data.
 * Data structure representing a single process instance.
 */
public final class ProcessInstanceStruct 
    implements  java.io.Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    
    public long processInstanceId;
    public long processDefinitionId;
    public long parentId;
    /**
     * Java deserialization of a Serializable class does not run field initializers such as this
     * one, sequenceId = 1 or tenantName = "", so a stream missing one of these fields yields null
     * or 0 instead.
     */
    public String parentProcessURI = "";
    public int state;
    public String initiator;
    public int priority;
    public long createdTime;
    public long closedTime;
    public long lastUpdatedTime;
    public String label;
    public String title;
    public String description;
    public byte[] attachments; 
    public com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] arrows; 
    public com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] activities; 
    public com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct[] timers; 
    public com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct dataSet; 
    public com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields; 
    public com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct[] historys;
    /**
     * These four fields start disabled or null, and cloneStruct does not replace them, so a clone
     * shares the original's nameValueSet, map and table.
     */
    public boolean enableNameValueSet   = false;
    public NameValueSet nameValueSet    = null;
    public Map udaIdMap                 = null;
    public Hashtable activityInfo       = null;
    public String owners;
    public int sequenceId = 1;
    public long typeId;
    public long flags;
    public long applicationContainerId;
    
    public long tenantId;
    public String tenantName = "";

	/**
	 * -1 is the value kept when no due date has been set; readObject restores the same -1 for
	 * streams that do not carry this field.
	 */
	public long dueDateExpirationTime = -1;
    
    /* Constructors */
    public ProcessInstanceStruct () {
	// Empty arrays rather than null let cloneStruct read .length and toString loop without a
	// NullPointerException; with zero elements no per-element cloneStruct is called.
	arrows = new ArrowInstanceStruct[0];
	activities = new ActivityInstanceStruct[0];
	timers = new TimerInstanceStruct[0];
	// The data set is given an empty byte array as its value, so a new instance starts with a
	// non-null empty value.
	dataSet = new DataSetInstanceStruct();
    dataSet.setValue(new byte[0]);
	attachments = new byte[0];
	customFields = new NameValueStruct[0];
    owners = new String();
    } // END default constructor
    
    /** toString method creates a String representation of the object. */
    public java.lang.String toString() { 
        StringBuffer _ret = new StringBuffer(
            "class com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct {");

	_ret.append("long processInstanceId=");
	_ret.append(processInstanceId); _ret.append(",\n");
	_ret.append("long processDefinitionId=");
	_ret.append(processDefinitionId); _ret.append(",\n");
	_ret.append("long parentId=");
	_ret.append(parentId); _ret.append(",\n");
	_ret.append("int state=");
	_ret.append(state); _ret.append(",\n");
	_ret.append("java.lang.String initiator=");
	_ret.append( (initiator!=null)?'"'+initiator+'"' : null);_ret.append(",\n");
	_ret.append("int priority=");
	_ret.append(priority); _ret.append(",\n");
	_ret.append("long createdTime=");
	_ret.append(createdTime); _ret.append(",\n");
	_ret.append("long closedTime=");
	_ret.append(closedTime); _ret.append(",\n");
	_ret.append("long lastUpdatedTime=");
	_ret.append(lastUpdatedTime); _ret.append(",\n");
	_ret.append("java.lang.String label=");
	_ret.append( (label!=null)?'"'+label+'"' : null);_ret.append(",\n");
	_ret.append("java.lang.String title=");
	_ret.append( (title!=null)?'"'+title+'"' : null);_ret.append(",\n");
	_ret.append("java.lang.String description=");
	_ret.append( (description!=null)?'"'+description+'"' : null);_ret.append(",\n");
	_ret.append("int sequenceId=");
	_ret.append(sequenceId);_ret.append("\n");
	_ret.append("byte[] attachments=");
	_ret.append("{");

        // A null array prints as {null}; an empty one prints as {}, and {7,8} gets a comma only
        // between elements because of the i < length - 1 check.
        if (attachments == null)
          { _ret.append(attachments); }
        else
        {for (int i = 0; i < attachments.length; i++) {
	  _ret.append(attachments[i]);
	  if (i < attachments.length -1) {
	      _ret.append(",");
	  }
        } }

	_ret.append("}"); _ret.append(",\n");
	_ret.append("com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] arrows=");
	_ret.append("{");

        if (arrows == null)
          { _ret.append(arrows); }
        else
        {for (int i = 0; i < arrows.length; i++) {
	  _ret.append(arrows[i]);
	  if (i < arrows.length -1) {
	      _ret.append(",");
	  }
        } }

	_ret.append("}");_ret.append(",\n");
	_ret.append("com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] activities=");
	_ret.append("{");

        if (activities == null)
          { _ret.append(activities); }
        else 
        {for (int i = 0; i < activities.length; i++) {
	  _ret.append(activities[i]);
	  if (i < activities.length -1) {
	      _ret.append(",");
	  }
        } }
	_ret.append("}"); _ret.append(",\n");
	_ret.append("com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct[] timers=");
	_ret.append("{");

        if (timers == null)
          { _ret.append(timers); }
        else
       { for (int i = 0; i < timers.length; i++) {
	   _ret.append(timers[i]);
	   if (i < timers.length -1) {
	       _ret.append(",");
	   }
       }}

	_ret.append("}"); _ret.append(",\n");
	_ret.append("com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct dataSet="); 
	// The data set is rendered through its own toString with no braces, unlike the array fields.
	_ret.append(dataSet);  _ret.append(",\n");
	_ret.append("com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields=");
	_ret.append("{");

        if (customFields == null)
          { _ret.append(customFields); }
        else
        {for (int i = 0; i < customFields.length; i++) {
	  _ret.append(customFields[i]);
	  if (i < customFields.length -1) {
	      _ret.append(",");
	  }
        } }

	_ret.append("}"); _ret.append(",\n");
	_ret.append("com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct[] historys=");
	_ret.append("{");

        if (historys == null)
            { _ret.append(historys); }
            else
            {for (int i = 0; i < historys.length; i++) {
	   _ret.append(historys[i]);
	   if (i < historys.length -1) {
	       _ret.append(",");
	   }
            } }

	_ret.append("}"); _ret.append(",\n");
        _ret.append("String owners=");
        _ret.append("{");
       
        // owners is appended as-is inside braces, without the quotes used for the other strings.
        _ret.append(owners);

        _ret.append("}"); _ret.append(",\n");
        _ret.append("String parentProcessURI=");
        _ret.append(parentProcessURI); _ret.append(",\n");
        _ret.append("long applicationContainerId=");
        _ret.append(applicationContainerId); _ret.append("\n");
        _ret.append("long tenantId=");
        _ret.append(tenantId); _ret.append("\n");
        _ret.append("java.lang.String tenantName=");
        _ret.append((tenantName!=null)?'"'+tenantName+'"':null); _ret.append(",\n");
		_ret.append("long dueDateExpirationTime=");
		_ret.append(dueDateExpirationTime); _ret.append("\n");
        _ret.append("}");
        
	return _ret.toString();
  } // END toString method 

   /** Clone Struct.
   * This method clones Process struct.
   */
  public ProcessInstanceStruct cloneStruct() throws Exception  {
      // Object.clone gives a field-by-field copy, so primitives and strings are copied while
      // arrays and objects stay shared until replaced below; attachments, historys, nameValueSet,
      // udaIdMap and activityInfo remain shared with this instance.
      ProcessInstanceStruct pis = (ProcessInstanceStruct)this.clone();
      pis.dataSet = this.dataSet.cloneStruct();
      
      // Each array is rebuilt at the same length and filled with element clones; a null array or
      // null element here raises a NullPointerException, which the constructor's empty arrays
      // avoid for fresh instances.
      int len = this.arrows.length;
      pis.arrows = new ArrowInstanceStruct[len];
      for (int i =0; i < len; i++) {
	  pis.arrows[i] = this.arrows[i].cloneStruct();
      }
      len = this.activities.length;
      pis.activities = new ActivityInstanceStruct[len];
      for (int i = 0; i < len; i++) { 
	  pis.activities[i] = this.activities[i].cloneStruct();
      }
      len = this.timers.length;
      pis.timers = new TimerInstanceStruct[len];
      for (int i = 0; i < len; i++) {
	  pis.timers[i] = this.timers[i].cloneStruct();
      }
      len = this.customFields.length;
      pis.customFields = new NameValueStruct[len];
      for (int i = 0; i < len; i++) { 
	  pis.customFields[i] = this.customFields[i].cloneStruct(); 
      }
       
      return pis;
  }

  /**
   * Unlike cloneStruct, copies the whole object through Util.deepCopy in one call and casts the
   * returned Object back to this type.
   */
  public ProcessInstanceStruct deepCopy() throws Exception  {
    Object o = Util.deepCopy(this);
    return (ProcessInstanceStruct)o;
  } 

	// Defaults the due date for streams written without that field.
	private void readObject(java.io.ObjectInputStream in)
	      throws IOException, ClassNotFoundException
	{
		// The default must be set before defaultReadObject: that call overwrites it when the
		// stream holds the field, and otherwise -1 remains instead of the 0 that deserialization
		// would leave.
		dueDateExpirationTime = -1;  
	    in.defaultReadObject();
	}
	
} // END class definition ProcessInstanceStruct
