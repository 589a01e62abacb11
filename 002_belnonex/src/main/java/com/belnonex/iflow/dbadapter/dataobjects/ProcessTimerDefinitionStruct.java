/*
 * Holds one timer definition: its id, the process definition id, label, description, timer data
 * text and a due-date flag. equals compares all six fields, treating two null strings as equal,
 * and hashCode combines the same six fields, so equal instances hash alike and can serve as keys
 * in hash-based collections. cloneStruct returns a field-by-field Object.clone copy.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

/** Process timer definition data.
 * Data structure representing a single process timer definition
 */
public final class ProcessTimerDefinitionStruct 
implements java.io.Serializable,Cloneable
{
    private static final long serialVersionUID = 1L;
 
    public long timerDefinitionId;
    public long processDefinitionId;
    public java.lang.String label = "";
    public java.lang.String description = "";
    public java.lang.String timerData = "";
    public boolean         isDueDate = false;
    
    /** toString method creates a String representation of the object. */
    public java.lang.String toString() { 
	StringBuffer _ret = new StringBuffer(
					     "struct com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct {");
	
	_ret.append("\n");
	_ret.append("long timerDefinitionId=");
	_ret.append(timerDefinitionId);_ret.append(",\n");
	_ret.append("long processDefinitionId=");
	_ret.append(processDefinitionId);_ret.append(",\n");
	_ret.append("java.lang.String label=");
	_ret.append( (label!=null)?'"'+label+'"' : null);_ret.append(",\n");
	_ret.append("java.lang.String description="); 
	_ret.append( (description!=null)?'"'+description+'"' : null);_ret.append(",\n");
	_ret.append("java.lang.String timerData="); 
	_ret.append( (timerData!=null)?'"'+timerData+'"' : null);_ret.append(",\n");
	_ret.append("boolean  isDueDate=");
	_ret.append(isDueDate); _ret.append("\n");
	_ret.append("}");
	
	return _ret.toString();
    } // END toString method 
    
    public boolean equals(Object o)
    {
	// check if references refer to same object
	if (this == o) return true;

	// check if casting is possible
	if (o == null || !(o instanceof ProcessTimerDefinitionStruct))
	    return false;

	// check if all the attributes have the same values
	ProcessTimerDefinitionStruct ptds = (ProcessTimerDefinitionStruct)o;
	// Ids are primitives compared with !=; the three strings go through isStringEqual so null
	// fields do not throw.
	if (this.timerDefinitionId != ptds.timerDefinitionId)
	    return false;
	if (this.processDefinitionId != ptds.processDefinitionId)
	    return false;
	if (!isStringEqual(this.label, ptds.label))
	    return false;
	if (!isStringEqual(this.description, ptds.description))
	    return false;
	if (!isStringEqual(this.timerData, ptds.timerData))
	    return false;
	if (this.isDueDate != ptds.isDueDate)
	    return false;

	return true;
    }

    private boolean isStringEqual( String s1, String s2 )
    {
	if ( s1 == null && s2 == null )
	    return true;

	// The !s1.equals(s2) test is reached only when both strings are non-null, because the two
	// earlier tests already catch every case with exactly one null, so equals never runs on null.
	if ( ((s1 != null) && (s2 == null)) ||
	     ((s1 == null) && (s2 != null)) ||
	     !s1.equals(s2) )
	    return false;

	return true;
    } // END of isStringEqual() 

    public int hashCode()
    {
	// Each long is folded to an int by xoring its high 32 bits into the low ones, e.g. 4294967297
	// (high 1, low 1) folds to 0; each later field is added after multiplying by 31, and null
	// strings add 0.
	int h = (int)(timerDefinitionId ^ (timerDefinitionId >>> 32));
	h = 31 * h + (int)(processDefinitionId ^ (processDefinitionId >>> 32));
	h = 31 * h + (label != null ? label.hashCode() : 0);
	h = 31 * h + (description != null ? description.hashCode() : 0);
	h = 31 * h + (timerData != null ? timerData.hashCode() : 0);
	h = 31 * h + (isDueDate ? 1 : 0);
	return h;
    }

    public ProcessTimerDefinitionStruct cloneStruct() throws Exception  {                      
	return (ProcessTimerDefinitionStruct)this.clone();
    }
} // END class ProcessTimerDefinitionStruct
