package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.Message;

import java.sql.Timestamp;

/**
 * A convenience class to help a factory initialize an <code>Message</code> so it contains
 * the set of properties the framework relies on when it processes the message object.
 * 
 * This initialization includes the following:
 * <br>the factory name
 * <br><code>MessageInitializer.FACTORY_ARRIVAL</code>
 * <br>the factory start time
 * <br>the INO connections table
 */
public class MessageInitializer
{

    // property name of the arrival time of the message at the factory
    public static final String FACTORY_ARRIVAL = "xbd.factory.arrival";

    /**
     * A convenience method to initialize the passed Message with the given status
     * and arrival time.
     * 
     * The INO connections table is initialized and the
     * properties required to describe the arrival from the current factory are initialized.
     * 
     * @param status a valid status code
     * @param arrivalString a locale independent date+time encoded using java.sql.Timestamp
     */
    public static void init(Message msgObj, String FACTORY_NAME, byte status, String arrivalString)
    {
        // Status is set before the properties, so it is in place even if a property cannot be
        // written.
        msgObj.setStatus(status);

        // initialize an connections table for bookkeeping the INO elements.
        msgObj.createInoConnectionsTable();

        // initialize the basic properties that are required for each messageObject

        try
        {
            // One XException ends the block: if the factory name fails, the arrival and start-time
            // properties are skipped too, and the caller is not told.
            msgObj.setProperty("xbd.factory.name", FACTORY_NAME);
            msgObj.setProperty(MessageInitializer.FACTORY_ARRIVAL, arrivalString);

            // set the factory start-time as a read-only property.
            msgObj.setReadOnlyProperty("xbd.factory.start.time", Message.rebootTime);
        }
        catch (XException xe)
        {
            // the exception is ignored.
        }
    }

    /**
     * A convenience method to initialize the Message with the factory name, the status 0
     * and the current time as a printable locale independent timestamp saved within
     * the arrival-timestamp property.
     * @see #init(Message,String,byte,String)
     */
    public static void init(Message msgObj, String FACTORY_NAME)
    {
        long now = System.currentTimeMillis();
        // Timestamp.toString gives the locale-independent "yyyy-mm-dd hh:mm:ss.fffffffff" form,
        // the format the four-argument init expects for arrivalString.
        MessageInitializer.init(msgObj, FACTORY_NAME, (byte) 0, new Timestamp(now).toString());
    }
}
