package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.ResultLocator;
import com.belnonex.iflow.model.util.ModelException;

/**
 * The <code>ResultLocatorImpl</code> class is an implementation class for the 
 * <code>ResultLocator</code> interface. This object acts as 
 * carrier of the information needed to define a result from a decision table.
 */
 
public class  ResultLocatorImpl
implements  ResultLocator, Cloneable
{
  /**
   * Create a new instance of this class with all fields defined as empty.
   */

  public ResultLocatorImpl() {
    // Every field starts as an empty string and the setters reject null, so the getters never
    // return null.
    resLocatorName         = "";
    resLocatorDescription = "";
    resLocatorType           = "";
  }


  /**
   * Returns the description of the resultLocator
   */
  public String getDescription() {
    return resLocatorDescription;
  }

  /**
   * Returns the name of the resultLocator
   */
  public String getName() {
    return resLocatorName;
  }

  /**
   * Returns the type of the resultLocator
   */
  public String getType() {
    return resLocatorType;
  }

  /**
   * Change the description of the resultLocator.
   *
   * Can have a maximum of 256 characters.
   */
  public void setDescription(
    String description)
    throws ModelException
    {
    if (description == null) {
      // Every validation failure in this class uses the same code 19508, so the code alone does
      // not tell which rule failed.
      ModelException sof = new ModelException( 19508 );
      throw sof;
    }
    // The limit is inclusive: 256 characters are accepted. An empty description is allowed, unlike
    // name and type.
    if (description.length() > 256 ) {
      ModelException sof = new ModelException( 19508 );
      throw sof;
    }

    resLocatorDescription = description;
    }

  /**
   * Change the name of the resultLocator.
   *
   * Can have a maximum of 64 characters.
   */
  public void setName(
    String name)
    throws ModelException
    {
    // An empty name is rejected, and 64 characters is the longest name accepted.
    if (name == null
      || name.length() == 0) {
      ModelException sof = new ModelException( 19508 );
      throw sof;
    }
    if (name.length() > 64 ) {
      ModelException sof = new ModelException( 19508 );
      throw sof;
    }

    resLocatorName         = name;
    }

  /**
   * Change the type of the resultLocator to one of:
   *
   * <ul>
   *   <li>BOOLEAN</li>
   *   <li>DATE</li>
   *   <li>INTEGER</li>
   *   <li>LONG</li>
   *   <li>FLOAT</li>
   *   <li>BIGDECIMAL</li>
   *   <li>STRING</li>
   * </ul>
   */
  public void setType(
    String type)
    throws ModelException
    {
    if (type == null || 
      type.length() == 0) {
      ModelException sof = new ModelException( 19508 );
      throw sof;
    }

    // The match ignores case, but the value is stored as given. For example, "boolean" is kept in
    // lower case, so callers comparing getType() need equalsIgnoreCase.
    if (  (type.equalsIgnoreCase("BOOLEAN") == false)
       && (type.equalsIgnoreCase("DATE") == false)
       && (type.equalsIgnoreCase("INTEGER") == false)
       && (type.equalsIgnoreCase("LONG") == false)
       && (type.equalsIgnoreCase("FLOAT") == false)
       && (type.equalsIgnoreCase("BIGDECIMAL") == false)
       && (type.equalsIgnoreCase("STRING") == false)) {
      ModelException sof = new ModelException( 19508 );
      throw sof;
    }

    resLocatorType           = type;
  }

  /**
   * Make a clone of this object.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    // Object.clone copies the fields shallowly. All three are immutable Strings, so the copy
    // shares nothing that can change.
    return (ResultLocatorImpl) super.clone();
  }

  // MEMBERS
  private String resLocatorName = "";
  private String resLocatorDescription = "";
  private String resLocatorType = "";
}
