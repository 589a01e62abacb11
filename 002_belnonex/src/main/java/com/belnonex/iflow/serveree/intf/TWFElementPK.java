package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * The iFlow Primary Key for an iFlow Entity Bean.
 */
public class TWFElementPK implements Serializable
{
  /**
   * The only constructor always overwrites this, so -1 is never seen on a constructed key.
   */
  private long elementId = -1 ;
  private String clientContext = null;
  private DebugLog dLog =null;

  public TWFElementPK(long eId, String clientContext)
  {
    dLog = new DebugLog("TWFElementPK") ;
    this.elementId = eId ;
    this.clientContext = clientContext ;
  }

  public long getElementId()
  {
    return this.elementId ;
  }

  public String getClientContext()
  {
    return this.clientContext ;
  }

  /**
   * Compares two objects for equality.
   *
   *
   * @param obj
   * @return result
   */
  public boolean equals(Object obj)
  {
    boolean bEquals = false ;
    // instanceof is false for null, so equals(null) returns false.
    if (obj instanceof TWFElementPK)
    {
      String objCC = ((TWFElementPK)obj).getClientContext() ;
      long objEI = ((TWFElementPK)obj).getElementId() ;

      if (this.elementId == objEI)
      {
        // A null clientContext equals only another null. It never matches a non-null context.
        if (this.clientContext == null)
        {
          if (objCC == null)
          {
            bEquals = true ;
          }
        }
        else
        {
          if (this.clientContext.equals(objCC))
          {
            bEquals = true ;
          }
        }
      }
    }
    return bEquals ;
  }

  /**
   * Returns the hashcode for this object.
   *
   * @return The hashcode (hash calculation based on the element ID).
   */
  public int hashCode()
  {
    // The hash uses elementId only, which keeps it consistent with equals. Long hashing gives 5
    // for 5 and 0 for -1.
    return new Long(this.elementId).hashCode() ;
  }
}
