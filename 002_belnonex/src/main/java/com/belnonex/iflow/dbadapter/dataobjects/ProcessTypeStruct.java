/*
 * Holds one process type: its id, three flags for whether init, commit and process owner scripts
 * exist, a name, a description and a raw graphics attribute byte array, with toString rendering
 * all of them for logs.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

/** Process type data.
 * Data structure representing a single process type.
 */
public final class ProcessTypeStruct 
    implements  java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    public long processTypeId;
    public boolean hasInitScript;
    public boolean hasCommitScript;
    public boolean hasProcessOwnerScript;
    public java.lang.String name;
    public java.lang.String description;
    public byte[] graphicsAttribute;
      
    /** toString method creates a String representation of the object. */
    public java.lang.String toString() { 
        StringBuffer _ret = new StringBuffer(
	    "struct com.belnonex.iflow.dbadapter.dataobjects.ProcessTypeStruct {");

	_ret.append("long processTypeId=");
	_ret.append(processTypeId); _ret.append(",\n");
	_ret.append("boolean hasInitScript=");
	_ret.append(hasInitScript); _ret.append(",\n");
	_ret.append("boolean hasCommitScript=");
	_ret.append(hasCommitScript); _ret.append(",\n");
	_ret.append("boolean hasProcessOwnerScript=");
	_ret.append(hasProcessOwnerScript); _ret.append(",\n");
	_ret.append("java.lang.String name=");
	// Null strings print as the bare word null, others in double quotes.
	_ret.append( (name!=null)?'"'+name+'"' : null);_ret.append(",\n");
	_ret.append("java.lang.String description="); 
	_ret.append( (description!=null)?'"'+description+'"' : null);_ret.append(",\n");
	_ret.append("byte[] graphicsAttribute=");
	_ret.append("{");

        // The byte array prints as comma-separated signed decimal values, e.g. bytes 1, -2, 3 give
        // {1,-2,3}; an empty array gives {} and a null one gives {null}.
        if (graphicsAttribute == null)
            { _ret.append(graphicsAttribute); }
            else
            {for (int i = 0; i < graphicsAttribute.length; i++) {
	  _ret.append(graphicsAttribute[i]);
	  if (i < graphicsAttribute.length -1) {
	      _ret.append(",");
	  }
            } }

	_ret.append("}");_ret.append("\n");
	_ret.append("}");
	return _ret.toString();
  } // END toString method 
  
  
} // END class definition ProcessTypeStruct
