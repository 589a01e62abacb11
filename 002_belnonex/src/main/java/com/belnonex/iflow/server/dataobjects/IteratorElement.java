/*
 * Serializable row holder for an array of ValueElement. Its toString prints each element's value
 * and type, and its equals compares elements by their value field alone.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;

import java.io.Serializable;

public final class IteratorElement implements Serializable {

  private final static long serialVersionUID = 5023409949536151819L;
  /**
   * Filled on first toString with this class's Class object, resolved by name through
   * classForName.
   */
  static Class    iteratorElementClass;

  public ValueElement[]  values;

  public IteratorElement() {
  }

  public IteratorElement(
    ValueElement[]  values)
  {
    this.values = values;
  }

  @Override
  public String toString()
  {
    StringBuffer ret = new StringBuffer("struct ");

    ret.append(((iteratorElementClass == null) ? (iteratorElementClass = classForName("com.belnonex.iflow.server.dataobjects.IteratorElement")) : iteratorElementClass).getName()).append(" {");

    if (this.values == null) {
      ret.append(values);
    } else {
      ret.append("No of elements : ").append(values.length).append("\n");
      // Every element must be non-null, since its value and type fields are read directly.
      for (int index = 0; index < values.length; index++) {
        ret.append("[String value = ").append(values[index].value);
        ret.append(", int type = ").append(values[index].type).append("]\n");
      }
    }
                   
    ret.append("\n");
    ret.append("}");

    return ret.toString();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (o instanceof IteratorElement) {
      IteratorElement obj = (IteratorElement) o;
      boolean res = true;
      // Lengths must match, so both arrays must be non-null. Elements then match when they are the
      // same reference, or both non-null with equal value fields. type is not compared.
      if (res = (values.length == obj.values.length)) {
        for (int index = 0; res && (index < values.length); index++)
          res = (values[index] == obj.values[index])
              || ((values[index] != null && obj.values[index] != null) && (values[index].value.equals(obj.values[index].value)));
      }
      return res;
    }
    else {
      return false;
    }
  }

  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so toString needs no throws
   * clause.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
