package com.belnonex.iflow.diradapter.dataobjects;

import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class defines the data object used to exchange the attributes defined
 * in the directory service.
 */
public final class AttributeData implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The name of the directory attribute.
   */
  public String Name;
  /**
   * The type of the directory attribute.
   */
  public String Type;
  /**
   * The values of the attribute.
   */
  public String[] Values = new String[0];
  /**
   * A string variable that represents a list of the values of the attribute.
   */
  public String ValueList;

  /**
   * AttributeData constructor.
   */
  public AttributeData()
  {
    ;//  Creates a new instance of AttributeData
  }

  public AttributeData(String Name, String Type, String ValueList)
  {
    this.Name = Name;
    this.Type = Type;
    this.ValueList = ValueList;
    Values = convertValueListToValues(ValueList);
  }

  public AttributeData(String Name, String Type, String[] Values)
    throws ModelException
  {
    this.Name = Name;
    this.Type = Type;
    setValues(Values);
  }

  /**
   * Sets the value of this attribute. A {@link ModelException} exception is
   * thrown if this method is called with a <code>null</code> parameter.
   *
   * @param values The values of the attribute.
   * @exception ModelException <ul><li><code>23002</code> An attempt was made
   * to set a <code>null</code> <code>value</code>.</li></ul>
   */
  public void setValues(String[] values)
    throws ModelException
  {
    // Null throws ModelException 23002. An empty array is allowed and gives an empty ValueList.
    if (values == null)
    {
      ModelException me = new ModelException (23002);
      throw me;
    }

    Values = values;
    StringBuffer sb = new StringBuffer();
    for (int j=0; j < values.length; ++j)
    {
      // Null entries are left out of ValueList but stay in Values, so the two can differ in
      // length; {"a", null, "b"} gives ValueList "a,b".
      if (values[j] != null) sb.append(values[j]).append(",");
    }

    // Drops the comma appended after the last value.
    if (sb.length() > 0) ValueList = sb.substring(0, sb.length() - 1);
    else ValueList = "";
  }

  /**
   * Sets the value of this attribute. A {@link ModelException} exception is
   * thrown if this method is called with a <code>null</code> parameter.
   *
   * @param valueList The values of the attribute.
   * @exception ModelException <ul><li><code>23002</code> An attempt was made
   * to set a <code>null</code> <code>value</code>.</li></ul>
   */
  public void setValues(String valueList)
    throws ModelException
  {
    // Null throws ModelException 23002. Values is rebuilt from the string, so both fields agree
    // after this call.
    if (valueList == null)
    {
      ModelException me = new ModelException (23002);
      throw me;
    }

    ValueList = valueList;
    Values = convertValueListToValues(valueList);
  }

  /**
   * Gets the values of a directory attribute.
   *
   * @return The values of the attribute specified as a <code>String[]</code>
   * object.
   */
  public String[] getValues()
  {
    // Returns the stored array itself, so callers that change it change this object. ValueList is
    // parsed only when Values has been set to null.
    if(Values != null)
    {
      return this.Values;
    }

    return convertValueListToValues(this.ValueList);
  }

  /**
   * Converts a string list into the corresponding array of strings.
   *
   * @param valueList The string list to convert.
   * @return The array of comma-separated string values specified as a
   * <code>String[]</code> object.
   */
  private String[] convertValueListToValues(String valueList)
  {
    if(valueList == null || valueList.length() == 0)
    {
      return new String[0];   //return an empty array if ValueList is null or empty
    }

    // StringTokenizer skips empty tokens, so "a,,b" yields {"a","b"}, and a leading or trailing
    // comma adds no element.
    StringTokenizer st = new StringTokenizer(valueList, ",");
    String[] tokens = null;
    // A string made only of commas, such as ",,", has no tokens and is returned whole as a single
    // element.
    if(st.countTokens() == 0)
    {
      tokens = new String[1];
      tokens[0] = new String(valueList);
    }
    else
    {
      // countTokens is read before any nextToken call, so it equals the full number of tokens.
      tokens = new String[st.countTokens()];
      int count = 0;
      while(st.hasMoreTokens())
      {
        tokens[count] = new String(st.nextToken());
        count++;
      }
    }

    return tokens;
  }

  /**
   * Gets an attribute, with its value/s, as a <code>String</code> object.
   *
   * @return An attribute with its value/s, as a <code>String</code> object.
   */
  public String toString()
  {
    // Only ValueList is printed, not Values.
    StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.diradapters.dataobjects.AttributeData {");
    ret.append("java.lang.String Name=");
    ret.append(this.Name != null ? ('"' + this.Name + '"') : null);
    ret.append(",\n");
    ret.append("java.lang.String Type=");
    ret.append(this.Type != null ? ('"' + this.Type + '"') : null);
    ret.append(",\n");
    ret.append("java.lang.String ValueList=");
    ret.append("{");
    ret.append(this.ValueList);
    ret.append("}");
    ret.append("\n");
    ret.append("}");
    return ret.toString();
  }

  /**
   * Returns a value indicating whether this directory attribute is equal to
   * the directory attribute specified.
   *
   * @param o The string containing the details of the directory attribute to
   * which this one is to be compared.
   * @return <code>true</code> if the directory attributes are equal,
   * <code>false</code> otherwise.
   */
  public boolean equals(Object o)
  {
    if (this == o)
      return true;

    if (o == null)
      return false; // if b is null, then the objects aren't equal

    if (!(o instanceof AttributeData))
      return false;

    boolean res = true;

    AttributeData obj = (AttributeData)o;

    // Two null fields count as equal; otherwise String.equals decides.
    res = ( this.Name == obj.Name ) ? true : ( ( this.Name != null && obj.Name != null && this.Name.equals( obj.Name ) ) ? true : false );
    if (!res) return res;
    res = ( this.Type == obj.Type ) ? true : ( ( this.Type != null && obj.Type != null && this.Type.equals( obj.Type ) ) ? true : false );
    if (!res) return res;
    // If Values match, the method returns true at once. Only when they differ does the ValueList
    // comparison decide.
    res = ( this.Values == obj.Values ) ? true : ( ( this.Values != null && obj.Values != null && this.Values.equals( obj.Values ) ) ? true : false );
    if (res) return res;
    res = ( this.ValueList == obj.ValueList ) ? true : ( ( this.ValueList != null && obj.ValueList != null && this.ValueList.equals( obj.ValueList ) ) ? true : false );

    return res;
  }

  /**
   * Creates a hash code value for this directory attribute.
   *
   * @return The hash code value for this directory attribute.
   */
  public int hashCode()
  {
    // Null fields hash to 0. Only Name and Type contribute, because equals may match on either
    // Values or ValueList alone.
    int nameHash = (this.Name != null) ? this.Name.hashCode() : 0;
    int typeHash = (this.Type != null) ? this.Type.hashCode() : 0;

    return ((nameHash*3) + (typeHash*5));
  }
}
