package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Representation of an archived process instance.
 *
 */
public final class ArchivedProcessInstanceStruct implements Serializable
{
  /**
   * Fixed at 1L so streams written with an older field set still deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Id of the process instance.
   */
  public long id;

  /**
   * Label of the process instance.
   */
  public String label;

  /**
   * Id of the associated compiled process definition.
   */
  public long processDefinitionId;

  /**
   * Time the process instance was created, milliseconds since 00:00:00 GMT, January 1, 1970.
   */
  public long timeCreated;

  /**
   * Time the process instance was completed, milliseconds since 00:00:00 GMT, January 1, 1970.
   */
  public long timeCompleted;

  /**
   * XML text of archived process
   */
  public String xmlString;

  /**
   * Application Container Id of the archived process instance.
   */
  public long applicationContainerId;

  /**
   * Times print as raw millisecond counts rather than formatted dates. xmlString is printed in
   * full, so the output grows with the archived XML.
   */
  public String toString() 
  {
    StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct {");
    _ret.append("\n");
    _ret.append("long id=");
    _ret.append(this.id);
    _ret.append(",\n");         
    _ret.append("java.lang.String label=");
    // The char plus String concatenation yields a String, so a non-null label prints in double
    // quotes and a null label prints as plain null.
    _ret.append(label != null ? '"' + label + '"' : null);
    _ret.append(",\n");         
    _ret.append("long processDefinitionId=");
    _ret.append(this.processDefinitionId);
    _ret.append(",\n"); 
    _ret.append("long timeCreated=");
    _ret.append(this.timeCreated);
    _ret.append(",\n"); 
    _ret.append("long timeCompleted=");
    _ret.append(this.timeCompleted);

    _ret.append(",\n"); 
    
    _ret.append("java.lang.String xmlString=");
    _ret.append(xmlString != null ? '"' + xmlString + '"' : null); 
    _ret.append(",\n"); 

    _ret.append("long applicationContainerId=");
    _ret.append(this.applicationContainerId);
    _ret.append("\n"); 

    _ret.append("}");
    return _ret.toString();
  }
}
