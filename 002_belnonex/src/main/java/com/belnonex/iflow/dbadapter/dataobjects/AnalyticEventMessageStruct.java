/*
 * Carries one analytic event as a serializable record of public fields: a sequence id, a stored
 * time and raw event bytes.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Analytic event message.
 *
 */
public class AnalyticEventMessageStruct  implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;
      
  public long  sequenceId = 0;
      
  public long  storedTime = 0;
      
  public byte[] eventData;
}
