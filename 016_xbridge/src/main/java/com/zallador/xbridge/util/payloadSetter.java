/*
 * Modifier that fills a message's payload either from the value of another message property or
 * from a URL, and records the target content type and content ID as message properties. Its five
 * control properties are removed from the message as modify reads them, and getArgumentKeys
 * reports the same five keys with their descriptions. Naming both a source URL and a source
 * property is rejected with a PropertyException. A relative URL is resolved against the message's
 * own URL when the message has one.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.DocumentException;
import com.zallador.xbridge.exceptions.PropertyException;
import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.ModifierImpl;
import com.zallador.xbridge.infrastructure.URLInputStreamResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;

public class payloadSetter extends ModifierImpl 
{
	private static final String PROP_INPUT_URL = "xbd.payloadSetter.inputURL";
     private static final String PROP_INPUT_URL_DESC = "URL from which message payload should be set.";

	private static final String PROP_INPUT_PROP = "xbd.payloadSetter.inputProperty";
     private static final String PROP_INPUT_PROP_DESC = "Property from which message payload should be set.";
	
	private static final String PROP_CONTENT_TYPE = "xbd.payloadSetter.contentType";
     private static final String PROP_CONTENT_TYPE_DESC = "Content Type for message payload.";
	
	private static final String PROP_CONTENT_ID = "xbd.payloadSetter.contentID";
     private static final String PROP_CONTENT_ID_DESC = "Content ID for the payload";
    
    private static final String PROP_DIRECT_SOURCE = "xbd.payloadSetter.directSource";
     private static final String PROP_DIRECT_SOURCE_DESC = "USe this URL as a direct data source in payload";
	
    /**
     * Passes the configuration table straight to ModifierImpl; this class declares no instance
     * fields of its own.
     */
    public payloadSetter(Hashtable theModifierConfiguration)
		throws RemoteException
    {
    	super(theModifierConfiguration);
    }
    
    /**
     * Gets the argument keys and descriptions for this Modifier class,
     * i.e., the keys of the message properties that are used by this
     * Modifier.
     * @return a lookup table of the keys, and their textual descriptions
     * as String values
     */
    public HashMap getArgumentKeys()
    {
        return getArgumentKeysStatic();
    }
    
    /**
     * Builds a fresh map on each call, so a caller may change the returned map without affecting
     * later calls; being static, it can be queried without an instance.
     */
    public static HashMap getArgumentKeysStatic()
    {
        HashMap map = new HashMap();

        map.put(PROP_INPUT_URL, PROP_INPUT_URL_DESC);
        map.put(PROP_INPUT_PROP, PROP_INPUT_PROP_DESC);
        map.put(PROP_CONTENT_TYPE, PROP_CONTENT_TYPE_DESC);
        map.put(PROP_CONTENT_ID, PROP_CONTENT_ID_DESC);
        map.put(PROP_DIRECT_SOURCE, PROP_DIRECT_SOURCE_DESC);
        return map;
    }
    
    /**
     * Modifies the passed-in <code>Message</code> and returns it.
     * @exception XException if an exception occurred during modification
     */
    public Message modify(Message theMessage)
		throws XException
    {
        // Removing rather than reading strips each control property from the message, so whatever
        // receives the message next does not get them.
        String url = (String)theMessage.removeProperty(PROP_INPUT_URL);
        String inputProp = (String)theMessage.removeProperty(PROP_INPUT_PROP);
        
        // The two sources are exclusive. The error is logged before it is thrown, so it is
        // recorded even if a caller swallows the exception.
        if ((url != null) && (inputProp != null))
        {
            String msg = new String("xbd.payloadSetter.inputURL and xbd.payloadSetter.inputProperty cannot both be specified.");
            PropertyException e = 
			new PropertyException(msg, getCategoryName(), getCategoryName());
            log(XBridgeLogPriority.ERROR, e.getMessage());
            throw e;
		}
        
        String contentType = (String)theMessage.removeProperty(PROP_CONTENT_TYPE);
        String contentID = (String)theMessage.removeProperty(PROP_CONTENT_ID);
        String directSource = (String)theMessage.removeProperty(PROP_DIRECT_SOURCE);
        
        // An explicit content type wins. Otherwise an existing xbd.target.contentType is kept, and
        // only when none exists does the type fall back to application/xml.
        if (contentType != null)
        {
            theMessage.setProperty("xbd.target.contentType", contentType );
        }
        else
        {
            // see if it's set already
                contentType = (String)theMessage.getProperty("xbd.target.contentType");
            if (contentType == null)
            {
                theMessage.setProperty("xbd.target.contentType", "application/xml");
            }
        }
        
        // When no content ID is given, this method leaves xbd.target.contentID unchanged.
        if (contentID != null)
        {
            theMessage.setProperty("xbd.target.contentID", contentID);
        }
        
        if (inputProp != null)
        {
            // The named property is fetched with getProperty, unlike the control keys above, which
            // are taken with removeProperty.
            String propVal = (String)theMessage.getProperty(inputProp);
            if (propVal == null)
            {
                String msg = new String("Property " + inputProp + " not found");
                PropertyException e = 
                    new PropertyException(msg, getCategoryName(), getCategoryName());
                log(XBridgeLogPriority.ERROR, e.getMessage());
                throw e;
            }
            
            byte[] payLoad = new byte[propVal.length()];
            // String.getBytes() encodes with the platform default charset, so non-ASCII values may
            // yield different bytes on different hosts.
            theMessage.setPayload(propVal.getBytes());
        }
        else // go to the URL, get the payload, set it.
        {
            try 
            {
                // resolve URL first, to see if it's relative and how:
                URL theURL = null;
                URL baseURL = theMessage.getURL();
                
                if (baseURL == null)
                {
                    theURL = new URL(url); // will be exception if it has no protocol
                }
                else  // construct it
                {
                    theURL = new URL(baseURL, url);
                }
                // Only a value equal to "true" ignoring case, such as "TRUE", selects the stream
                // resolver. Any other value, or no value, hands the URL object itself to
                // setPayload.
                if ((directSource != null) && (directSource.equalsIgnoreCase("true")))
                {
                    URLInputStreamResolver is = new URLInputStreamResolver(theURL);
                    theMessage.setPayload(is);
                }
                else
                {
                    theMessage.setPayload(theURL );
                }
            } 
            catch (MalformedURLException ue) 
            {
                String msg = new String(
                "Malformed URL: [" + ue.getClass().getName() + "]-\"" + ue.getMessage() + "\"");

                // The MalformedURLException is kept as the cause and is logged along with the
                // message before the DocumentException is thrown.
                DocumentException e = 
                new DocumentException(msg, ue, getCategoryName(), getCategoryName());
                log(XBridgeLogPriority.ERROR, e.getMessage(), ue);
                throw e;
            }
            catch (XException xe) 
            {
                String msg = new String("XException:" + xe.getMessage());

                // Any XException raised while building the resolver or setting the payload is
                // rewrapped as a DocumentException, with its text prefixed by "XException:".
                DocumentException e = 
                new DocumentException(msg, xe, getCategoryName(), getCategoryName());
                log(XBridgeLogPriority.ERROR, e.getMessage(), xe);
                throw e;
            }
        }
        // The same message object that came in is returned, after being changed in place.
        return theMessage;
    }
}
