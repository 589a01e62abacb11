/*
 * Holds a key and name pair, with static helpers that turn a property value into names. A single
 * String is accepted as is, a delimited String is split into tokens, and an array is accepted only
 * if every element is a String; anything else raises ResourceException. getNames chains
 * normalizedNames and getNameResource to turn one value into an array of NameResource objects.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.ResourceException;
import com.zallador.xbridge.exceptions.XException;

import java.util.StringTokenizer;

public class NameResource
{
  public final String KEY;
  public final String NAME;

  protected NameResource(String pKey, String pName)
  {
    KEY=pKey;
    NAME=pName;
  }

  protected NameResource(NameResource pNameResource)
  {
    this(pNameResource.KEY, pNameResource.NAME);
  }

  /**
   * Only String values pass; any other type raises ResourceException naming the key and the
   * value's class.
   */
  public static Object normalizedName(String pKey, Object pValue) throws XException
  {
    if (pValue instanceof String)
    {
      return pValue;
    }
    else
    {
      throw new ResourceException("Normalize resource name. " +
                                  pKey + " key is not legal in " +
                                  pValue.getClass().getName(),
                                  null, null);
    }
  }

  public static Object normalizedNames(String pKey, Object pValue) throws XException
  {
    return (normalizedNames(pKey,pValue,","));
  }

  public static Object normalizedNames(String pKey, Object pValue, String pDelimiter) throws XException
  {
    // A null or empty delimiter falls back to comma.
    if (pDelimiter == null || pDelimiter.equals(""))
    {
      pDelimiter = ",";
    }

    if (pValue instanceof String)
    {
      // StringTokenizer treats each delimiter character as a separator and skips empty tokens, so
      // "a,,b" yields {"a","b"} and "" yields an empty array.
      java.util.StringTokenizer st = new java.util.StringTokenizer((String)pValue,pDelimiter);
      int sz = st.countTokens();
      String[] names = new String[sz];
      for (int i=0; i<sz; i++)
      {
        names[i] = st.nextToken();
      }
      return (names);
    }
    else if (pValue instanceof Object[])
    {
      Object[] v = (Object[])pValue;
      for (int i=0; i<v.length; i++)
      {
        // Elements are checked in place, and the caller's own array is returned.
        v[i] = normalizedName(pKey,v[i]);
      }
      return (v);
    }
    else
    {
      // Reached only for values that are neither a String nor an Object[], so normalizedName
      // rejects them.
      return (new Object[]{normalizedName(pKey,pValue)});
    }
  }

  public static NameResource getNameResource(String pKey, Object pValue) throws XException
  {
    Object n = normalizedName(pKey,pValue);
    return new NameResource(pKey,(String)n);
  }

  public static NameResource[] getNames(String pKey, Object pValue) throws XException
  {
    // The cast holds because normalizedNames returns a String[] or an Object[], and a String[] is
    // an Object[].
    Object[] n = (Object[])normalizedNames(pKey,pValue);
    NameResource[] nameRes = new NameResource[n.length];
    for (int i=0; i<n.length; i++)
    {
      nameRes[i]=getNameResource(pKey,n[i]);
    }
    return (nameRes);
  }

  public Object clone()
  {
    return new NameResource(KEY,NAME);
  }

  public String toString()
  {
    // Renders as KEY=NAME.
    return new StringBuffer().append(KEY).append("=").append(NAME).toString();
  }

}
