package com.zallador.xbridge.common;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.ByteCache;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.PayloadBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.ParseException;

/**
 * This class handles message wrapping. It delegates to an underlying Message.
 *
 */
public class MessageImpl implements Serializable {

  public static final String MULTIPART_PREFIX = "multipart";

  public static final String MULTIPART_RELATED = "multipart/related";

  public static final String S_Content_Type = "Content-Type";

  public static final String S_Boundary = "boundary";

  // Outbound attachment property and its accepted value.
  public static final String PROP_OUTBOUND_ATTACHMENT="xbd.outbound.attachment";

  public static final String PROP_OUTBOUND_ATTACHMENT_YES="yes";

  public static final String XBD_BREAKPOINT_IGNORE = "xbd.breakpoint.ignore";

  public static final String XBD_STATEMENT_ID = "xbd.zid";

  public static final String XBD_RESOURCE_CACHE = "xbd.resource.cache";

  public static final String XBD_ROUTE_TO_HOST = "xbd.router.host";

  public static final String XBD_ROUTE_TO_FACTORY = "xbd.router.factory";

  public static final String XBD_DEBUGGER_STEPINTO_STACK="xbd.debugger.stepin.stack";
  public static final String XBD_DEBUGGER_STEPOUT_STACK="xbd.debugger.stepout.stack";
  public static final String XBD_DEBUGGER_COMMAND="xbd.debug.command";

  /**
   * Every method forwards to this message. It is null only when the wrapping constructor is given
   * null, and then every call fails with NullPointerException.
   */
  private Message _message = null;


  /**
   * Build a new empty message.
   */
  public MessageImpl () {
     _message= new Message ();
  }

  /**
   * Wrap the supplied message
   */
  public MessageImpl (Message m) {
    this._message = m;
  }

  /**
   * Expose underlying Message implementation
   */

  public Message getMessage () {

     return _message;
  }
  
  /*-
  * Get properties "RW editable" from Message as
  * 'raw' Map.
  */
  public Map getRWProperties () {
     return _message.getRWProperties();
  }
  /**
   * Get properties as Map from the underlying message.
   */

  public Map getProperties () throws XException {
     return _message.getProperties();
  }

  /**
   * Set properties from a Map on the underlying message.
   */
  public void setProperties (Map propertyMap) throws XException {
    _message.setProperties (propertyMap);
  }

  /**
   * Set the payload of an envelope from a supplied byte array with the given id and content type.
   *
   * @param content The byte array to set.
   * @param id The content ID.
   * @param contentType A String corresponding to a content type as defined for MIME.
   *
   * @exception XException Thrown if the payload cannot be set.
   */
  public void setPayload (byte[] content, String id, String contentType) throws XException {
     _message.setPayload (content, id, contentType);
  }


  /**
   * Set a byte array payload
   */
  public void setPayload (byte[] content) throws XException {
     _message.setPayload (content);
  }

  /**
   * Copy the payload byte cache of another message into this message.
   *
   * @param m The message whose byte cache will be copied into this message
   */
  public void setPayload (MessageImpl m) throws XException {
    // The other message's payload byte cache is passed to setPayload(ByteCache); its properties
    // are not carried over.
    _message.setPayload (m.getPayloadByteCache ());
  }

  /**
   * This is a convenient method for setting a property on a envelope.
   *
   * @param name The String corresponding to the desired value
   * @param value The value to set
   */
  public void setProperty (String name, Object value) throws XException  {
     _message.setProperty (name, value);
  }

  /**
   * This is a convenient of method for getting a property on a envelope.
   */
  public Object getProperty (String name) throws XException  {
     return _message.getProperty (name);
  }

  /**
   * This method removes the property associated with the specified
   * name.
   *
   * @param name The String corresponding to the desired property.
   *
   * @return Returns the value of the property.
   */
  public Object removeProperty (String name) throws XException  {
     return _message.removeProperty (name);
  }


  /**
   * Delete all payload parts, invoking deleteAll in the Message, unless the payload is empty
   */
  public void deleteAll () throws XException {
     // With an empty payload there is nothing to delete, so the underlying deleteAll is not
     // called.
     if(_message.isPayloadEmpty ()) return;
     _message.deleteAll ();
  }

  /**
   * Remove all properties from this message
   */
  public void removeAllProperties () throws XException {
     _message.removeAllProperties ();
  }

  /**
   * Puts a set of predefined properties into the message
   */
  public void setDebugProperties (String clientId) throws XException {
     // The flag is stored as the String "true", not as a Boolean, so readers must compare strings.
     setProperty (MessageImpl.getDebugRequestPropertyName (), "true");
     setProperty (MessageImpl.getClientIdPropertyName (), clientId);
  }

  /**
   * Removes a set of predefined properties from the message
   */
  public void removeDebugProperties(String clientId) throws XException {
     // Both properties are removed by their fixed names, whatever values they hold.
     removeProperty (MessageImpl.getDebugRequestPropertyName ());
     removeProperty (MessageImpl.getClientIdPropertyName ());
  }

   /**
    * Returns the fixed property name used to flag a request for debug
    * @return the fixed property name
    */
  public static String getDebugRequestPropertyName () {
     return "xbd.debug.request";
  }

   /**
    * Returns the fixed property name for storing the unique debugging client id
    * @return the fixed property name
    */
  public static String getClientIdPropertyName () {
     return "xbd.debug.clientId";
  }

  /**
   * Get the full content type of the envelope (ie. MIME media-type + optional attributes)
   *
   * @return The String corresponding to the media-type.
   */
  public String getContentType ()  throws XException {
     return _message.getContentType ();
  }

  /**
  * just replace the Content-Type
  */
  public void setContentType (String contentType) throws XException  {
     _message.setContentType (contentType);
  }

   /**
    * Answer whether storage of data in message is organized as MIME multipart
    */

   public boolean isMultipart ()  {
        return _message.isMultipart();
   }


   /*
    * Provide the payload data as a ByteCache
    */
   public ByteCache getPayloadByteCache ()  throws XException {
     return _message.getPayloadByteCache ();
   }

   /*
    * Provide the data in an InputStream object
    */
   public InputStream getPayloadByteStream ()  throws XException {
     return _message.getPayloadByteStream ();
   }

   /**
    * Returns the Http Message
    */

   public ByteCache getHttpMessage ()  throws XException {
       return _message.getHttpMessage ();
   }
   public byte [] getHttpMessageBytes () throws XException {
       ByteCache bc = this.getHttpMessage ();
       // A null HTTP message maps to a null byte array rather than an exception.
       return (bc == null) ? (null):(bc.toByteArray());
   }

   /**
    * Load the Message with the raw data.
    * The headers map is converted to InternetHeaders and the data wrapped in a ByteCache.
    */

   public void load (Map headersMap, byte [] data) throws XException, IOException {
        // The header map is converted first; its names must be Strings and its values Lists of
        // Strings.
        load (MessageImpl.getInternetHeadersFromMap(headersMap), data);
   }
   public void load (InternetHeaders headers, byte [] data) throws XException, IOException {
       // The raw bytes are wrapped in a ByteCache because the message loads from headers and a
       // ByteCache.
       ByteCache bc = new ByteCache (data);
       _message.load (headers, bc);
   }
   public String  getBoundary () {
    return _message.getBoundary ();
   }


   // Convert a Map of header names to value lists into Internet headers
   private static InternetHeaders getInternetHeadersFromMap(Map headersMap) {
       InternetHeaders headers = new InternetHeaders();
       // A null or empty map yields an empty InternetHeaders, never null.
       if(headersMap != null && headersMap.size() > 0) {
           // get an Iterator on all mappings of the Map
           Set entrySet = headersMap.entrySet();
           Iterator entryIterator = entrySet.iterator();
           // iterate them
           while(entryIterator.hasNext()) {
               // Each map entry becomes exactly one header, so one name with several values
               // produces a single combined header.
               Map.Entry entry = (Map.Entry) entryIterator.next();          // get the next mapping
               String headerName = (String) entry.getKey();                         // get the name
               // The values are joined with ", ", so ["a", "b"] gives "a, b". An empty list gives
               // "". Because a value is only appended once the text so far is non-empty, ["", "b"]
               // gives "b". A null name makes the joined value serve as the header name.
               List headerValue = (List) entry.getValue();                   // get the values stored in a list
               // build up the header value as string of all stored values
               String value = "";
               // iterate every value
               for(int j=0;j<headerValue.size();j++ ) {
                   // is this the first one
                   if(value.equals("")) {
                      // set this value to string
                      value = (String) headerValue.get(j);
                   } else {
                      // append that one to string
                      value = value + ", " + (String) headerValue.get(j);
                   } // if else first or next one
               } // for all values for the same key
               // a missing name falls back to the value
               String key = headerName != null ? headerName
                                     : value;
               // create a new key:value pair in the internet headers
               headers.addHeader(key,value);
           } // while
       } // if !null
       // return the resulting internet headers
       return headers;
   } // getInternetHeadersFromMap


   /*
    * Creates a Map of payload parts keyed by content ID. Each value holds the part's content
    * decoded as a String (using the charset of its content type if given), its content ID and type.
    * If the content cannot be read or decoded, the exception text is stored as content.
    */

    public HashMap getPayloadParts () {
        // The map is keyed by content ID. A second part with the same ID replaces the first, and
        // one part may use a null ID.
        HashMap parts = new HashMap();
        if(_message.isMultipart()) {
            for(Iterator i = _message.iterator(); i.hasNext(); ) {
                PayloadBase p = (PayloadBase) i.next();
                if(p != null) {
                    String id = p.getContentID();
                    String type = p.getContentType();
                    String c = null;
                    try {
                      // The whole part is copied into memory before decoding.
                      byte[] ba = p.getByteCache().toByteArray();

                      ContentType ct = new ContentType(type);
                      String charset = ct.getParameter("charset");

                      // With no charset parameter the bytes are decoded with the platform default
                      // charset, so the result can differ between machines.
                      if (charset == null || charset.trim().length() < 1) {
                        c = new String(ba);
                      }
                      else {
                        c = new String (ba, charset);
                      }

                    }
                    catch (XException e) {
                        // Read and decode failures are stored as the part's content text, so every
                        // part still gets an entry and this method never throws.
                        c = e.toString();
                    }
                    catch ( UnsupportedEncodingException uee) {
                        c = uee.toString();
                    }
                    catch ( ParseException pe) {
                        c = pe.toString();
                    }
                    parts.put(id,new PayloadPartConfig(c,id,type));
                }
            }
        } else {

            // A non-multipart message holds at most one payload member; with none, the map is
            // returned empty.
            PayloadBase p = _message.getPayloadMember();

            if(p != null) {

              String id = p.getContentID();
              String type = p.getContentType();

              String payl = null;
              try {
                  byte[] pba = p.getByteCache().toByteArray();
                  // Without a content type the bytes are not decoded, and the stored content stays
                  // null.
                  if(type != null) {
                    ContentType ct= new ContentType(type);
                    String charset = ct.getParameter("charset");
                    if (charset == null || charset.trim().length() < 1) {
                      payl = new String(pba);
                    }
                    else {
                      payl = new String (pba, charset);
                    }
                  }
              }
              catch (XException e) {
                  payl = e.toString();
              }
              catch ( UnsupportedEncodingException uee) {
                  payl = uee.toString();
              }
              catch ( ParseException pe) {
                  payl = pe.toString();
              }
              // The entry is added even when decoding was skipped or failed, keyed by the member's
              // content ID.
              parts.put(id,new PayloadPartConfig(payl,id,type));
           }
        }
        return parts;
    }


  /**
    * Within one the mime parts of a multipart message you might
    * want to know if a certain part contains xml.
    *
    * @return boolean
    */
  public boolean isPayloadXML ( String contentId )  throws XException {
      return _message.isPayloadXML ( contentId );
   }
}
