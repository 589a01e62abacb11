/*
 * Pairs a string value with an integer type code and an optional complex data type name.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/** Contains informations about a Value element. */
public final class ValueElement implements Serializable {

  private static final long serialVersionUID = 1L;

  /** Default constructor. */
  public ValueElement() {
  }

  /** Constructor to create an element. */
  public ValueElement(String value, int type)
  {
        this.value = value;
        this.type = type;
  }

    public String value;
    public int type;
    /** The name of the complex data type. */
    public String complexDataTypeName;

    @Override
    public String toString () {
      StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ValueElement {");
      // complexDataTypeName is not included in this output.
      _ret.append("String value="); _ret.append(value);
      _ret.append("int type="); _ret.append(type);
      _ret.append("\n");
      _ret.append("}");
      return _ret.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only type and value, with a null value matching only another null;
        // complexDataTypeName is ignored, so elements that differ only in it are equal.
        if(o instanceof ValueElement) {
            ValueElement ve = (ValueElement)o;
            if (type == ve.type) {
                if (value == null) {
                    return (ve.value == null);
                }
                return value.equals(ve.value);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal elements hash alike; for example type 2
        // with a null value gives 31*2+0 = 62.
        return 31 * type + (value == null ? 0 : value.hashCode());
    }
}
