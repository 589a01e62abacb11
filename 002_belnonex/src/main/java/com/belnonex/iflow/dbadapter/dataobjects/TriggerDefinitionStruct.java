/*
 * Holds one trigger definition as a set of public fields: numeric ids, type and state, plus label,
 * description, conditions, actions and hint strings. equals and hashCode both read every field, so
 * two structs with the same values match in hash-based collections. Changing a field after the
 * struct has been put into a set or used as a map key changes its hash. cloneStruct gives a
 * field-by-field copy.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Contains triggerDefinition informations.
 */
public final class TriggerDefinitionStruct implements Serializable, Cloneable{

  private static final long serialVersionUID = 1L;

  /** The Id */
  public long      id;

  /**
   * Type code of the trigger; equals compares it and hashCode mixes it in, like every other field.
   */
  public int typeId;

  /** the id of the process defintion object */
  public long      processDefinitionId;

  /** the id of the activity defintion object */
  public long      activityDefinitionId;

  /** the state of the trigger */
  public int       state;

  /** the label for the trigger */
  public String    label;


  /** the description of the trigger */
  public String    description;

  /** the conditions of the trigger */
  public String    conditions;

  /** the actions of the trigger */
  public String    actions;

  /** the trigger instance hint */
  public String    hint;



    @Override
    public String toString () {
      // Non-null strings are wrapped in double quotes, while null ones print as the bare word
      // null.
      StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct {");
      _ret.append("\n");
      _ret.append("long id=").append(id).append(",\n");
      _ret.append("int typeId=").append(typeId).append(",\n");
      _ret.append("long processDefinitionId=").append(processDefinitionId).append(",\n");
      _ret.append("long activityDefinitionId=").append(activityDefinitionId).append(",\n");
      _ret.append("int state=").append(state).append(",\n");
      _ret.append("String label=").append(label != null ? ('"' + label + '"') : null).append(",\n");
      _ret.append("String description=").append(description != null ? ('"' + description + '"') : null).append(",\n");
      _ret.append("String conditions=").append(conditions != null ? ('"' + conditions + '"') : null).append("\n");
      _ret.append("String actions=").append(actions != null ? ('"' + actions + '"') : null).append("\n");
      _ret.append("String hint=").append(hint != null ? ('"' + hint + '"') : null).append("\n");
      _ret.append("}");
      return _ret.toString();
}

  @Override
  public boolean equals(Object o) {
      if (this == o)
          return true;
      if ((o == null) || !(o instanceof TriggerDefinitionStruct))
          return false;

      // The primitive fields are compared first with !=, then the five strings through
      // isStringEqual, which treats two nulls as equal.
      TriggerDefinitionStruct tds = (TriggerDefinitionStruct)o;
      if (this.id != tds.id)
          return false;
      if (this.typeId != tds.typeId)
          return false;
      if (this.processDefinitionId != tds.processDefinitionId)
          return false;
      if (this.activityDefinitionId != tds.activityDefinitionId)
          return false;
      if (this.state != tds.state)
          return false;
      if (!isStringEqual(this.label, tds.label))
          return false;
      if (!isStringEqual(this.description, tds.description))
          return false;
      if (!isStringEqual(this.conditions, tds.conditions))
          return false;
      if (!isStringEqual(this.actions, tds.actions))
          return false;
      if (!isStringEqual(this.hint, tds.hint))
          return false;
      return true;
  }

  @Override
  public int hashCode() {
      // Folds each long into an int by XOR of its high and low halves, then combines the fields
      // with the multiplier 31, with null strings adding 0. For id 5 and typeId 1 the first two
      // steps give 5 and then 31*5+1 = 156.
      int h = (int)(id ^ (id >>> 32));
      h = 31 * h + typeId;
      h = 31 * h + (int)(processDefinitionId ^ (processDefinitionId >>> 32));
      h = 31 * h + (int)(activityDefinitionId ^ (activityDefinitionId >>> 32));
      h = 31 * h + state;
      h = 31 * h + (label == null ? 0 : label.hashCode());
      h = 31 * h + (description == null ? 0 : description.hashCode());
      h = 31 * h + (conditions == null ? 0 : conditions.hashCode());
      h = 31 * h + (actions == null ? 0 : actions.hashCode());
      h = 31 * h + (hint == null ? 0 : hint.hashCode());
      return h;
  }

  /**
   * Returns true when both are null, or when both are non-null and equal by String.equals; one
   * null and one non-null gives false.
   */
  private boolean isStringEqual(String s1, String s2) {
      if (s1 == null && s2 == null)
          return true;
      else if (s1 != null && s2 == null)
          return false;
      else if (s1 == null && s2 != null)
          return false;
      else if (!s1.equals(s2))
          return false;
      return true;
  }

  /**
   * Object.clone copies every field as it is; all fields are primitives or immutable Strings, so
   * the copy shares no mutable state. The Cloneable marker on the class lets super.clone succeed.
   */
  public TriggerDefinitionStruct cloneStruct() throws Exception {
      return (TriggerDefinitionStruct)super.clone();
  }
}
