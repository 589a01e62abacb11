/*
 * Holds the data of one work item: ids, responsible strings, state, times, labels of the owning
 * process instance and definition, and a table of user-defined attributes. All fields are public
 * and are set by callers directly. deepCopy builds a new instance field by field and rebuilds the
 * attribute table, while toString lists only the scalar fields.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains informations about a workitem.
 */
public final class WorkItemStruct implements Serializable {

      private static final long serialVersionUID = 1L;

  /**
   * Leaves every field at its Java default, and worklistUDAS as the empty table created by its
   * initializer.
   */
  public WorkItemStruct(){
  }

  /** Work Item Id */
  public long workItemId;

  /** Activity Instance Id */
  public long activityInstanceId;

  /** Responsible of Activity Instance */
  public String responsible;

    /** The responsible user of the work item. */
    public String responsibleUser;

  /** Work Item State */
  public int state;

  /** Work Item created time */
  public long createdTime;

  /** Work Item Priority */
  public int priority;

  /** Work Item label */
  public String label;

  /** Process Instance id */
  public long processInstanceId;

  /** Process Instance label */
  public String processInstanceLabel;
  /** Process Definition label */
  public String processDefinitionLabel;

  /** Process Template label */
  public String templateIdentifier;

  /**
   * Title of the process instance; toString prints it and deepCopy carries it over.
   */
  public String processInstanceTitle;

  /**
   * Free-form choice string; toString prints it in quotes and deepCopy copies it.
   */
  public String choice;

  /** Application Container */
  public long applicationContainerId;

  /**
   * Type code of the owning process; toString shows it under the name processType.
   */
  public int processTypeId;


  /**
   * UDAS are stored here
   */
  public Hashtable worklistUDAS = new Hashtable();

    @Override
    public String toString () {
      // worklistUDAS is not part of the output; strings appear in double quotes unless they are
      // null.
      StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct {");
      _ret.append("\n");
      _ret.append("long workItemId="); _ret.append(workItemId); _ret.append(",\n");
      _ret.append("long activityInstanceId="); _ret.append(activityInstanceId); _ret.append(",\n");
      _ret.append("java.lang.String responsible="); _ret.append(responsible != null ? ('"' + responsible + '"') : null); _ret.append(",\n");
      _ret.append("java.lang.String responsibleUser="); _ret.append(responsibleUser != null ? ('"' + responsibleUser + '"') : null); _ret.append(",\n");
      _ret.append("int state="); _ret.append(state); _ret.append(",\n");
      _ret.append("long createdTime="); _ret.append(createdTime); _ret.append(",\n");
      _ret.append("int priority="); _ret.append(priority); _ret.append(",\n");
      _ret.append("java.lang.String label="); _ret.append(label != null ? ('"' + label + '"') : null); _ret.append(",\n");
      _ret.append("long processInstanceId="); _ret.append(processInstanceId); _ret.append("\n");
      _ret.append("java.lang.String processInstanceLabel="); _ret.append(processInstanceLabel != null ? ('"' + processInstanceLabel + '"') : null); _ret.append(",\n");
      _ret.append("java.lang.String processInstanceTitle="); _ret.append(processInstanceTitle != null ? ('"' + processInstanceTitle + '"') : null); _ret.append(",\n");
      _ret.append("java.lang.String processDefinitionLabel="); _ret.append(processDefinitionLabel != null ? ('"' + processDefinitionLabel + '"') : null); _ret.append(",\n");
      _ret.append("java.lang.String templateIdentifier="); _ret.append(templateIdentifier != null ? ('"' + templateIdentifier + '"') : null); _ret.append(",\n");
      _ret.append("java.lang.String choice="); _ret.append(choice != null ? ('"' + choice + '"') : null); _ret.append(",\n");
      _ret.append("long applicationContainerId="); _ret.append(applicationContainerId); _ret.append(",\n");
      _ret.append("int processType="); _ret.append(processTypeId); _ret.append("\n");
      _ret.append("}");
      return _ret.toString();
    }

    public WorkItemStruct deepCopy() throws Exception {
        // Scalar and String fields are assigned directly; Strings are immutable, so sharing them
        // between the two copies has no side effect.
        WorkItemStruct wis = new WorkItemStruct();
        wis.workItemId = workItemId;
        wis.activityInstanceId = activityInstanceId;
        wis.responsible = responsible;
        wis.responsibleUser = responsibleUser;
        wis.state = state;
        wis.createdTime = createdTime;
        wis.priority = priority;
        wis.label = label;
        wis.processInstanceId = processInstanceId;
        wis.processInstanceLabel = processInstanceLabel;
        wis.processDefinitionLabel = processDefinitionLabel;
        wis.templateIdentifier = templateIdentifier;
        wis.processInstanceTitle = processInstanceTitle;
        wis.choice = choice;
        wis.applicationContainerId = applicationContainerId;
        wis.processTypeId = processTypeId;

        // A fresh table is filled from this one, so adding or removing entries on the copy leaves
        // the original's table unchanged. The values themselves are put by reference, not copied,
        // so a mutable value stays shared by both.
        Enumeration sElements = worklistUDAS.keys();
        while(sElements.hasMoreElements()) {
          // Every key is cast to String, so a key of any other type makes this throw
          // ClassCastException.
          String key = (String)sElements.nextElement();
          Object obj = worklistUDAS.get(key);
          if(obj != null) {
            wis.worklistUDAS.put(key, obj);
          }
        }
        return wis;
    }
}
