package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Representation of a compiled process definition.
 *
 */
public final class ArchivedProcessDefinitionStruct implements Serializable
{
  /**
   * Fixed at 1L so streams written with an older field set still deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Id of the process definition.
   */
  public long id;

  /**
   * Label of the process definition.
   */
  public String label;

  /**
   * XML text of compiled process definition
   */
  public String xmlString;

  /**
   * Application Container Id of the process definition.
   */
  public long applicationContainerId;

  /**
   * xmlString is printed in full, so the output grows with the compiled XML. Null strings print as
   * null without quotes.
   */
  public String toString() 
  {
    StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct {");
    _ret.append("\n");
    _ret.append("long id=");
    _ret.append(this.id);
    _ret.append(",\n");         
    _ret.append("java.lang.String label=");
    _ret.append(label != null ? '"' + label + '"' : null);
    _ret.append(",\n");         
    
    _ret.append("java.lang.String xmlString=");
    _ret.append(xmlString != null ? '"' + xmlString + '"' : null); 
    _ret.append("\n"); 

    // Follows the xmlString line with no comma separator in between.
    _ret.append("long applicationContainerId=");
    _ret.append(this.applicationContainerId);
    _ret.append("\n"); 

    _ret.append("}");
    return _ret.toString();
  }
}
