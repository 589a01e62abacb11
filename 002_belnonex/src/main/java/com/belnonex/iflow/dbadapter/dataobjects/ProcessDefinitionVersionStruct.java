/*
 * Holds one record as public serializable fields: a label, a published process definition id, the
 * latest major and minor version numbers, the id of that latest definition and an application
 * container id. Either constructor can be used; the six-argument one fills every field, and
 * toString renders them one per line for logging.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

 public final class ProcessDefinitionVersionStruct 
    implements  java.io.Serializable
 {
    private static final long serialVersionUID = 1L;
    
    /* Constructors */
    public ProcessDefinitionVersionStruct ()
    {
        
    }
    
    /**
     * Copies each argument into the same-named field with no checks, so a null label is kept and
     * later printed as null by toString.
     */
    public ProcessDefinitionVersionStruct ( String label,
                                            long publishedProcessDefinitionId,
                                            int latestMajorVersion,
                                            int latestMinorVersion,
                                            long latestProcessDefinitionId, long applicationContainerId)
    {
        this.label = label;
        this.publishedProcessDefinitionId = publishedProcessDefinitionId;
        this.latestMajorVersion = latestMajorVersion;
        this.latestMinorVersion = latestMinorVersion;
        this.latestProcessDefinitionId = latestProcessDefinitionId;
        this.applicationContainerId = applicationContainerId;
    }
        
    public java.lang.String label;
    public long publishedProcessDefinitionId;
    public int latestMajorVersion;
    public int latestMinorVersion;
    public long latestProcessDefinitionId;
    public long applicationContainerId ;


    /** toString method creates a String representation of the object. */
    public java.lang.String toString() { 
        StringBuffer _ret = new StringBuffer(
            "struct com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct {");

	_ret.append("\n");
	_ret.append("java.lang.String label=");
	// A non-null label is wrapped in double quotes, since the char plus a String concatenates to a
	// String; a null label appends the bare text null, e.g. "Order" prints quoted but null prints
	// as null.
	_ret.append( (label!=null)?'"'+label+'"' : null);_ret.append(",\n");
	_ret.append("long publishedProcessDefinitionId=");
	_ret.append(publishedProcessDefinitionId); _ret.append(",\n");
	_ret.append("int latestMajorVersion=");
	_ret.append(latestMajorVersion); _ret.append(",\n");
	_ret.append("int latestMinorVersion=");
	_ret.append(latestMinorVersion); _ret.append(",\n");
        _ret.append("long latestProcessDefinitionId=");
          _ret.append(latestProcessDefinitionId);_ret.append("\n");
         _ret.append("long applicationContainerId=");
         _ret.append(applicationContainerId);
         _ret.append("\n");
	_ret.append("}");
	return _ret.toString();
  } // END toString method 
  
  /**
   * The only accessor; the other fields are read directly because they are public.
   */
  public long getApplicationContainerId(){
	  return applicationContainerId;
  }
  }
