/*
 * Message modifier that decrements an integer stored in a message property. The name of that
 * property is itself held in the property "xbd.decrementer.number". getArgumentKeys delegates to a
 * static twin, so the one accepted key and its description can be read without an instance.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.ModifierException;
import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.ModifierImpl;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;

public class ModifierDecrementer extends ModifierImpl
{

   private static final String PROP_NUMBER  = "xbd.decrementer.number";
   private static final String PROP_NUMBER_DESC = "The number to decrement.";


   public ModifierDecrementer(Hashtable pDestinationProperties) throws RemoteException
   {
      super(pDestinationProperties);
   }

   public HashMap getArgumentKeys()
   {
      return getArgumentKeysStatic();
   }

   public static HashMap getArgumentKeysStatic()
   {
      HashMap map = new HashMap();
      map.put( PROP_NUMBER, PROP_NUMBER_DESC );
      return map;
   }

   public Message modify(Message pMessage) throws XException
   {
      String pn = (String)pMessage.getProperty(PROP_NUMBER);
      // Indirection: if "xbd.decrementer.number" is "retries" and "retries" is "3", then "retries"
      // becomes "2".
      String n = (String)pMessage.getProperty(pn);
      // A missing value becomes "", which parseInt rejects, so the modifier logs the error and
      // throws ModifierException.
      if ( n == null )
         n = "";
      int val = 0;
      try
      {
        val = Integer.parseInt(n);
      }
      catch(NumberFormatException e)
      {
         String msg = "ModifierDecrementer: parse integer exception [" + e.getClass().getName() + "]-" + e.getMessage();
         log(XBridgeLogPriority.ERROR, msg, e);
         throw new ModifierException(msg, e, null, null);
      }
      // No lower bound: "0" becomes "-1", and Integer.MIN_VALUE wraps around to Integer.MAX_VALUE.
      val = val - 1;
      // Written back as a decimal string under the same name, so the next call can parse it again.
      pMessage.setProperty( pn, Integer.toString(val) );
      return pMessage;
   }
}
