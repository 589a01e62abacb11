/*
 * Common base for the int-coded value types: it stores the code and uses it as the hash. toString
 * returns the subclass property key, and createTranslatable wraps that key in a ModelException.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;

public abstract class ValuesBase implements Serializable
{
  protected int _value;

  protected ValuesBase(int value)
  {
    _value = value;
  }

  public int value()
  {
    return _value;
  }
  
  public void setValue(int value) {
      this._value = value;
  }

  public abstract String getPropertyKey();

  public String toString()
  {
    return getPropertyKey();
  }
  
  public abstract boolean equals(Object obj);

  /**
   * Equal codes hash alike even across different subclasses.
   */
  public int hashCode()
  {
    return _value;
  }

  public Translatable createTranslatable() {
      return new ModelException(getPropertyKey());
  }
}
