/*
 * Holds one named configuration value with a default, a read-only flag and a type tag of int,
 * boolean or string. The value itself is kept as text in the BaseProperty parent. The typed
 * constructors turn their arguments into strings and delegate to a constructor below. The general
 * constructor checks the tag, parsing int values and folding a boolean default into "true" or
 * "false". Callers then use getInt or getBoolean, which reparse the stored text on each call and
 * fall back to -1 or false when the tag does not match.
 */
package com.zallador.xbridge.infrastructure;

import java.io.Serializable;

/**
 * A property object. Can be of type int, boolean and string. Default is string. Some Special case for the
 * type boolean :
 * 
 * keywords matching the "true" value : true, on and yes, ignoring the case.
 * 
 */

public class Property extends BaseProperty implements Serializable
{

  // types
  public static final String TYPE_INT     = "int";
  public static final String TYPE_BOOL    = "boolean";
  public static final String TYPE_STRING  = "string";

  public static final String BOOL_TRUE    = "true";
  public static final String BOOL_YES     = "yes";
  public static final String BOOL_ON      = "on";

  /**
   * Text form of the default; a boolean property built through the general constructor starts with
   * "true" or "false" here, but setDefaultValue can later store any text.
   */
  private String defaultValue;
  private boolean readOnly = false;
  private String type;
  private int ivalue;
  private int idefaultValue;

  public Property()
  {
  }

  public Property(final String name, final String value, final String defaultValue)
  {
    this(name, value, defaultValue, false);
  }

  public Property(final String name, final String value, final String defaultValue, final boolean readOnly)
  {
    this(name, value, defaultValue, TYPE_STRING, readOnly);
  }

  public Property(final String name, final boolean value, final boolean defaultValue)
  {
    this(name, new Boolean(value).toString(), new Boolean(defaultValue).toString(), TYPE_BOOL, false);
  }

  public Property(final String name, final boolean value, final boolean defaultValue, final boolean readOnly)
  {
    this(name, new Boolean(value).toString(), new Boolean(defaultValue).toString(), TYPE_BOOL, readOnly);
  }

  public Property(final String name, final int value, final int defaultValue)
  {
    this(name, value, defaultValue, false);
  }

  public Property(final String name, final int value, final int defaultValue, final boolean readOnly)
  {
    super(name, Integer.toString(value));
    this.ivalue = value;
    this.idefaultValue = defaultValue;
    this.type = TYPE_INT;
    this.readOnly = readOnly;
    this.defaultValue = Integer.toString(defaultValue);
  }

  public Property(final String name, final String value, final String defaultValue, final String type, final boolean readOnly)
  {
    super(name, value);
    this.defaultValue = defaultValue;
    this.type = type;
    this.readOnly = readOnly;
    if (isInt())
    {
      // Both strings must parse as decimal ints, or Integer.parseInt throws NumberFormatException
      // out of the constructor.
      this.ivalue = getInt(value);
      this.idefaultValue = getInt(defaultValue);
    }
    else if (isBoolean())
    {
      // Only the default is normalised: with value "On" and default "YES", defaultValue becomes
      // "true" while the stored value stays "On", which getBoolean still reads as true.
      this.defaultValue = String.valueOf(getBoolean(defaultValue));
    }
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public String getType()
  {
    return type;
  }

  public void setDefaultValue(String value)
  {
    defaultValue = value;
  }

  public void setReadOnly(boolean value)
  {
    readOnly = value;
  }

  // unknown types are ignored
  public void setType(String type)
  {
    // Changing the tag does not reparse anything, since getInt and getBoolean read the text only
    // when they are called.
    if (type != null && (type.equals(TYPE_INT) || type.equals(TYPE_STRING) || type.equals(TYPE_BOOL)))
      this.type = type;
  }

  public boolean isInt()
  {
    // A null tag, as left by the no-argument constructor, makes all three type tests false.
    if (type == null)
    {
      return false;
    }
    if (type.equals(TYPE_INT))
    {
      return true;
    }
    return false;
  }

  public boolean isString()
  {
    if (type == null)
    {
      return false;
    }
    if (type.equals(TYPE_STRING))
    {
      return true;
    }
    return false;
  }

  public boolean isBoolean()
  {
    if (type == null)
    {
      return false;
    }
    if (type.equals(TYPE_BOOL))
    {
      return true;
    }
    return false;
  }

  public int getInt()
  {
    // Reparses the current text instead of returning ivalue, so a non-numeric value on an int
    // property throws NumberFormatException; any other tag yields -1.
    if (isInt())
      return getInt(value);
    return -1;
  }

  private int getInt(String v)
  {
    // Shared by the constructor and getInt, so parsing is refused for any tag other than int.
    if (!isInt())
    {
      throw new NumberFormatException("incompatible type : " + type);
    }
    return Integer.parseInt(v);
  }

  public boolean getBoolean()
  {
    if (isBoolean())
      return getBoolean(value);
    return false;
  }
  
  public static boolean getBoolean(String v)
  {
      // Matches case-insensitively, so "TRUE", "Yes" and "on" give true; any other text, null
      // included, gives false because equalsIgnoreCase returns false for null.
      return BOOL_TRUE.equalsIgnoreCase(v) || 
             BOOL_YES.equalsIgnoreCase(v)  || 
             BOOL_ON.equalsIgnoreCase(v);
  }

}
