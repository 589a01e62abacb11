package com.belnonex.iflow.dbadapter.dataobjects;

/** Server timer definition data.
 * Data structure representing a single server timer definition
 */
public final class ServerTimerDefinitionStruct 
    implements  java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    public long timerDefinitionId;
    public long serverId;
    public java.lang.String label;
    public java.lang.String description;
    public java.lang.String timerData;
     
    /** toString method creates a String representation of the object. */
    public java.lang.String toString() { 
	// Fields default to null. A null string prints as bare null, while others are quoted, e.g.
	// label a prints label="a". The output ends without a trailing comma.
	StringBuffer _ret = new StringBuffer(
	    "struct com.belnonex.iflow.dbadapter.dataobjects.ServerTimerDefinitionStruct {");

	_ret.append("\n");
	_ret.append("long timerDefinitionId=");
	_ret.append(timerDefinitionId);_ret.append(",\n");
	_ret.append("long serverId=");
	_ret.append(serverId);_ret.append(",\n");
	_ret.append("java.lang.String label=");
	_ret.append( (label!=null)?'"'+label+'"' : null);_ret.append(",\n");
	_ret.append("java.lang.String description="); 
	_ret.append( (description!=null)?'"'+description+'"' : null);_ret.append(",\n");
	_ret.append("java.lang.String timerData="); 
	_ret.append( (timerData!=null)?'"'+timerData+'"' : null);
	_ret.append("\n");
	_ret.append("}");
	return _ret.toString();
  } // END toString method 
  
  
} // END class ServerTimerDefinitionStruct
