package com.belnonex.iflow.dbadapter.dataobjects;

/** Response definition data.
 * Data structure representing a single response definition.
 */
public final class ResponseDefinitionStruct 
 implements java.io.Serializable,Cloneable
{
    private static final long serialVersionUID = 1L;
	
    public long responseId;
    public long thresholdId;
    public int  actionType;
    public String actionName;
    public String actionDetails;
        
    /* Constructors */
    /** Copy constructor   */
    public ResponseDefinitionStruct (ResponseDefinitionStruct resdef )
    {
    	// Strings are shared with the source, which is harmless since they are immutable. A null
    	// argument throws NullPointerException.
    	this.responseId=resdef.responseId;
    	this.thresholdId=resdef.thresholdId;
    	this.actionType=resdef.actionType;
    	this.actionName=resdef.actionName;
    	this.actionDetails=resdef.actionDetails;
    }
    
    public ResponseDefinitionStruct ()
    {
    
    }
    
    /** toString method creates a String representation of the object. */
    public java.lang.String toString() { 
	StringBuffer _ret = new StringBuffer(
	    ""	);
	return _ret.toString();
  } // END toString method 
  
  /**
   * A shallow clone is enough because all fields are primitives or Strings.
   */
  public ResponseDefinitionStruct cloneStruct() throws Exception   {                           
      return (ResponseDefinitionStruct)this.clone();
  }
}
