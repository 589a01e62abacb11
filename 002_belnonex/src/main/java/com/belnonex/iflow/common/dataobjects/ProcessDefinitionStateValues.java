/*
 * Decodes integer process-definition state codes 0 to 4, Draft through Deleted, into shared
 * ProcessDefinitionStateValues instances, each with a message property key of the form
 * ibpm.state.<name>. getFromInt turns a stored code into an instance. getPropertyKey supplies the
 * key that the inherited toString and createTranslatable both use, and getTranslatable does both
 * steps in one call.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

public class ProcessDefinitionStateValues extends ValuesBase
{
  private static DebugLog dLog = new DebugLog("ProcessDefinitionStateValues");

  public static final int _Draft = 0;
  public static final int _Published = 1;
  public static final int _Private = 2;
  public static final int _Obsoleted = 3;
  public static final int _Deleted = 4;

  /**
   * One private instance per code; the public aliases below reference the same objects, so
   * getFromInt(_Published) == Published holds.
   */
  private static final ProcessDefinitionStateValues DRAFT = new ProcessDefinitionStateValues(_Draft);
  private static final ProcessDefinitionStateValues PUBLISHED = new ProcessDefinitionStateValues(_Published);
  private static final ProcessDefinitionStateValues PRIVATE = new ProcessDefinitionStateValues(_Private);
  private static final ProcessDefinitionStateValues OBSOLETED = new ProcessDefinitionStateValues(_Obsoleted);
  private static final ProcessDefinitionStateValues DELETED = new ProcessDefinitionStateValues(_Deleted);

  public static final ProcessDefinitionStateValues Draft = DRAFT;
  public static final ProcessDefinitionStateValues Published = PUBLISHED;
  public static final ProcessDefinitionStateValues Private = PRIVATE;
  public static final ProcessDefinitionStateValues Obsoleted = OBSOLETED;
  public static final ProcessDefinitionStateValues Deleted = DELETED;

  protected ProcessDefinitionStateValues(int state)
  {
    super(state);
  }

  /**
   * Codes outside 0 to 4 fall out of the switch and get a new instance instead of an error; for
   * example getFromInt(7) has value 7 and a null property key.
   */
  public static ProcessDefinitionStateValues getFromInt(int state)
  {
    switch (state) {
    case _Draft:
      return DRAFT;

    case _Published:
      return PUBLISHED;

    case _Private:
      return PRIVATE;

    case _Obsoleted:
      return OBSOLETED;

    case _Deleted:
      return DELETED;
    }

    return new ProcessDefinitionStateValues(state);
  }

  /**
   * This class has no toString override, so toString returns this key, which is null for unknown
   * codes.
   */
  public String getPropertyKey()
  {
     switch (_value) {
     case _Draft:
       return "ibpm.state.draft";

     case _Published:
       return "ibpm.state.published";

     case _Private:
       return "ibpm.state.private";

     case _Obsoleted:
       return "ibpm.state.obsoleted";

     case _Deleted:
       return "ibpm.state.deleted";
     }

     return null;
  }

  /**
   * Matches only another ProcessDefinitionStateValues with the same code, which fits the base
   * hashCode being the code itself.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    if ((obj != null) && (obj instanceof ProcessDefinitionStateValues)) {
      if (this.value() == ((ProcessDefinitionStateValues)obj).value())
        return true;
    }

    return false;
  }
  
  /**
   * If getFromInt or createTranslatable throws, the exception is logged and null is returned.
   */
  public static Translatable getTranslatable(int state) {
      Translatable descTranslatable = null;
      try {
          descTranslatable = getFromInt(state).createTranslatable();
      } catch (Exception e) {
          dLog.prnEx(e, "getTranslatable: ");
      }
      return descTranslatable;
  }
}
