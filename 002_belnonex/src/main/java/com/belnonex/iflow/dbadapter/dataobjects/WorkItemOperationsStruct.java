/*
 * Links an activity instance to a responsible user and an operation id, with a toString for
 * diagnostics.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Contains informations about a user and operations.
 */
public class WorkItemOperationsStruct implements Serializable {

  private static final long serialVersionUID = 1L;

  public WorkItemOperationsStruct(){
  }

  /**
   * Stays 0 until a caller assigns it, because the no-argument constructor sets no field.
   */
  public long activityInstanceId;
  /* The user id */
  public String responsible;

  /* The operation id */
  public long operation;

    @Override
    public String toString () {
      StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.WIUserOperationsStruct {");
      _ret.append("\n");
      _ret.append("long activityInstanceId="); _ret.append(activityInstanceId);_ret.append(",\n");
      // A non-null responsible is wrapped in double quotes; null prints as null.
      _ret.append("java.lang.String responsible="); _ret.append(responsible != null ? ('"' + responsible + '"') : null); _ret.append(",\n");
      _ret.append("long operation="); _ret.append(operation); _ret.append(",\n");
      _ret.append("}");
      return _ret.toString();
    }
}
