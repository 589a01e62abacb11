/*
 * Debug subclass that carries an on/off output flag. The no-argument constructor turns it on when
 * the system property "output" equals "on" or "true" in any letter case; the other constructor
 * takes the flag directly.
 */
package com.zallador.xbridge.util;

public class Output extends Debug
{

    static public String OUTPUT_PROP_KEY = new StringBuffer("output").toString();
    /**
     * Read once when the class initializes, so changing the system property later does not affect
     * new instances.
     */
    static public String OUTPUT_STATUS = System.getProperty(Output.OUTPUT_PROP_KEY);
    private boolean status = false;

    public Output()
      {
        super();
        // the system property may be unset
        if (this.OUTPUT_STATUS != null && this.OUTPUT_STATUS.toLowerCase().equals("on"))
        {
          status = true;
        }
        if (this.OUTPUT_STATUS != null && this.OUTPUT_STATUS.toLowerCase().equals("true"))
        {
          status = true;
        }
      }
      public Output(boolean PStatus)
      {
        super();
        status = PStatus;
      }

    public boolean isOutputOn()
    {
     return status;
  }
    public boolean getStatus()
      {
        return status;
      }
}
