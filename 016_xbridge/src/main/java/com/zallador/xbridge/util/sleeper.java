/*
 * Modifier that advertises a single argument key, an interval in milliseconds. Its modify method
 * logs the current time at debug level and hands back the message it received, unchanged.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.ModifierImpl;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;

public class sleeper extends ModifierImpl 
{
	private static final String PROP_INTERVAL = "xbd.sleeper.interval";
     private static final String PROP_INTERVAL_DESC = "Number of milliseconds to sleep.";
	/**
	 * Constructor for the sleeper
	 */
	public sleeper(Hashtable theModifierConfiguration) 
		throws RemoteException
	{
		super(theModifierConfiguration);

	}

    public HashMap getArgumentKeys()
    {
        return getArgumentKeysStatic();
    }
    
    /**
     * Returns a new one-entry map on each call; the instance method getArgumentKeys delegates
     * here.
     */
    public static HashMap getArgumentKeysStatic()
    {
        HashMap map = new HashMap();

        map.put(PROP_INTERVAL, PROP_INTERVAL_DESC);

        return map;
    }

    /**
     * Logs the current time and returns the message unchanged.
     */
    public Message modify(Message msg) throws XException
    {
        // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff in the JVM's
        // default time zone.
        String ts = new Timestamp(System.currentTimeMillis()).toString();
        log(XBridgeLogPriority.DEBUG, "sleeper returning at " + ts);
        return msg;
    }
}
