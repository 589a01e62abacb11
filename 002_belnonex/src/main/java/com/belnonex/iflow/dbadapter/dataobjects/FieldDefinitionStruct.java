package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * This structure contains all necessary data, that defines a workflow field attribute.
 *
 */
public final class FieldDefinitionStruct implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructor. Empty initialization, fields have to be initialized by assigning values to the public fields.
   *
   */
  public FieldDefinitionStruct()
  {
  }

  /**
   * Prints each field on its own line. fieldName is wrapped in quotes when set and printed as null
   * otherwise, so a missing name stays distinguishable from a set one.
   */
  public String toString()
  {
    StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.FieldDefinitionStruct {");
    _ret.append("\n");
    _ret.append("boolean isStandard=");
    _ret.append(isStandard);
    _ret.append(",\n");
    _ret.append("java.lang.String fieldName=");
    _ret.append(fieldName != null ? '"' + fieldName + '"' : null);
    _ret.append(",\n");
    _ret.append("short fieldType=");
    _ret.append(fieldType);
    _ret.append(",\n");
    _ret.append("int fieldLength=");
    _ret.append(fieldLength);
    _ret.append("\n");
    _ret.append("}");
    return _ret.toString();
  }

  /**
   * Until a caller assigns them, the fields hold Java defaults: false, null and 0.
   */
  public boolean isStandard;
  public String fieldName;
  public short fieldType;
  public int fieldLength;
}
