package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Representation of a class defining an activity type.
 *
 */
public final class ActivityTypeStruct implements Serializable
{
  /**
   * Fixed at 1L so streams written with an older field set still deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Id of the activity type.
   */
  public long activityTypeId;

  /**
   * True if the activity has a Body Script to execute.
   */
  public boolean hasBodyScript;

  /**
   * True if the activity has a work assignment script .
   */
  public boolean hasWorkAssignmentScript;

  /**
   * True if the activity has a epilogue script to execute.
   */
  public boolean hasEpilogueScript;

  /**
   * Name of the activity type.
   */
  public String name;

  /**
   * Description of the activity type.
   */
  public String description;

  /**
   * Serialized graphics attributes.
   */
  public byte[] graphicsAttribute;

  /**
   * Constructor.
   */
  public ActivityTypeStruct(){
  }

  /**
   * No line break follows the opening brace, so activityTypeId appears on the first line. Null
   * strings print as null without quotes.
   */
  public String toString() 
  {
    StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ActivityTypeStruct {");
    _ret.append("long activityTypeId=");
    _ret.append(this.activityTypeId);
    _ret.append(",\n");     
    _ret.append("boolean hasBodyScript=");
    _ret.append(this.hasBodyScript);
    _ret.append(",\n");     

    _ret.append("boolean hasWorkAssignmentScript=");
    _ret.append(this.hasWorkAssignmentScript);
    _ret.append(",\n");     

    _ret.append("boolean hasEpilogueScript=");
    _ret.append(this.hasEpilogueScript);
    _ret.append(",\n");
    _ret.append("java.lang.String name=");
    _ret.append(name != null ? '"' + name + '"' : null);
    _ret.append(",\n");     
    _ret.append("java.lang.String description=");
    _ret.append(description != null ? '"' + description + '"' : null);
    _ret.append(",\n");     

    _ret.append("byte[] graphicsAttribute=");
    _ret.append("{");
    // A null array prints as "{null}" and an empty one as "{}"; otherwise each byte prints as a
    // signed decimal.
    if (this.graphicsAttribute == null) {
      _ret.append(this.graphicsAttribute);
    } 
    else {
      for (int i=0; i<this.graphicsAttribute.length; i++) {
        _ret.append(this.graphicsAttribute[i]);
        if (i < this.graphicsAttribute.length-1) 
          _ret.append(",");
      }
    }
    _ret.append("}");
    _ret.append("\n"); 
    _ret.append("}");
    return _ret.toString();
  }
}
