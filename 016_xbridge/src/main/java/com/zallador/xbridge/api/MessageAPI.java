package com.zallador.xbridge.api;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.ComponentImpl;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.MessageContext;
import com.zallador.xbridge.infrastructure.Payload;
import com.zallador.xbridge.util.XBridgeLogPriority;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * The MessageAPI class consists exclusively of static methods that operate on the current message, or return the current
 * message.
 *
 * <p>If any of the API methods that need the current message are called outside of a message context, the method
 * throws a MessageAPIException.</p>
 * 
 */
public class MessageAPI {

  // Only static access is intended
  protected MessageAPI() {
  }

  /**
   * Get a property.
   * 
   * <p>This method retrieves the property <code>name</code> from the current message's context.</p>
   * 
   * @param name The name of the property to return.
   * @return The value of the property.
   * @throws MessageAPIException An exception occurred when retrieving a property from the current message's context.
   */
  public static Object getProperty(String name) throws MessageAPIException {

    // Every accessor resolves the message through getCurrentMessage, so a call outside a message
    // context fails with MessageAPIException instead of a NullPointerException.
    Message currentMessage = getCurrentMessage();
    return currentMessage.getProperty(name);
  }

  /**
   * Remove a property.
   * 
   * <p>This method removes the property <code>name</code> from the current message's context.</p>
   * 
   * @param name The name of the property to remove.
   * @return The value of the property.
   * @throws MessageAPIException An exception occurred when removing a property from the current message's context.
   */
  public static Object removeProperty(String name) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      return currentMessage.removeProperty(name);
    }
    catch (XException ex) {
      // XException from the message layer is wrapped so callers only handle MessageAPIException;
      // the text names the API method that failed.
      throw new MessageAPIException("Error in removeProperty(String)", ex);
    }
  }

  /**
   * Set a property.
   * 
   * <p>This method sets the property <code>name</code> in the current message's context to the value <code>value</code>.</p>
   * 
   * @param name The name of the property to set.
   * @param value The value of the property to set.
   * @return The old value of the property, as returned by getProperty before the change.
   * @throws MessageAPIException An exception occurred when setting a property in the current message's context.
   */
  public static Object setProperty(String name, Object value) throws MessageAPIException {
    try {
      // The old value is read before the write so the returned value is the one in place before
      // this call. Both calls resolve the current message on their own.
      Object oldValue = getProperty(name);
      Message currentMessage = getCurrentMessage();
      currentMessage.setProperty(name, value);
      return oldValue;
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in setProperty(String,Object)", ex);
    }
  }

  /**
   * Get the MIME content type of the payload of the current message.
   * 
   * @return A String in the format of MIME content-type {major type}/{subtype}, for example "text/xml", or null.
   * @throws MessageAPIException An exception occurred when obtaining the MIME content type of the current message payload.
   */
  public static String getContentType() throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      return currentMessage.getContentType();
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getContentType()", ex);
    }
  }

  /**
   * Get the MIME content type of the payload from the current message with the
   * specified content id.
   * 
   * @param contentId the content id of the message part
   * @return A String in the format of MIME content-type {major type}/{subtype}, for example "text/xml", or null.
   * @exception MessageAPIException occurred attempting to obtain the MIME
   *                        content type of the current message part payload.
   */
  public static String getContentType(String contentId) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      return currentMessage.getContentType(contentId);
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getContentType(String)", ex);
    }
  }

  /**
   * Delete a MIME part of the current message.
   * 
   * @param contentId the content ID of the MIME part to be deleted.
   * @throws MessageAPIException An exception occurred when deleting a MIME part of the current message.
   */
  public static void deletePayload(String contentId) throws MessageAPIException {

    // Unlike most methods here, the delete call is not wrapped in a try block; only a missing
    // current message is reported as MessageAPIException.
    Message currentMessage = getCurrentMessage();
    currentMessage.delete(contentId);
  }

  /**
   * Get the ID of the current MIME part.
   * 
   * <p><b>Note:</b> This method operates like getProperty("xbd.current.contentID") and will behave accordingly.</p>
   * 
   * @return The current content ID or <code>null</code> if none is set.
   * @throws MessageAPIException An exception occurred when obtaining the content ID of the current message.
   *
   * @see #setCurrentContentID
   */
  public static String getCurrentContentID() throws MessageAPIException {
    // The property value is cast to String. A value of another type under this key fails with
    // ClassCastException, which is not wrapped in MessageAPIException.
    return (String) getProperty("xbd.current.contentID");
  }

  /**
   * Set the current MIME part.
   * 
   * <p>The method returns the content ID of the previous current MIME part, or <code>null</code> if a content id was not previously set.</p>
   * 
   * <p><b>Note:</b> This method operates like setProperty("xbd.current.contentID", contentId) and will behave accordingly.</p>
   * 
   * @param contentId the content ID of the current MIME part or null.
   * @throws MessageAPIException An exception occurred when setting the current content ID of the current message.
   *
   * @see #getCurrentContentID
   */
  public static String setCurrentContentID(String contentId) throws MessageAPIException {
    // This goes through setProperty, so the return value is the previous content ID and the same
    // cast rule as getCurrentContentID applies.
    return (String) setProperty("xbd.current.contentID", contentId);
  }

  /**
   * Get the MIME-part ID values of the current message.
   * 
   * <p>For a multipart message, this method returns a list containing the content ID of each MIME part, using the
   * getContentID method of the Payload class.</p>
   * 
   * <p>Otherwise the list contains only the current content ID, as returned by getCurrentContentID, if it is set.</p>
   * 
   * @return A list of String objects, each containing a content ID.
   * @throws MessageAPIException An exception occurred when obtaining the content IDs of the current message.
   * @see #getCurrentContentID
   */
  public static ArrayList getContentIDs() throws MessageAPIException {

    Message currentMessage = getCurrentMessage();
    // The list is always created, so callers get an empty list rather than null when there are no
    // IDs.
    ArrayList contentIDs = new ArrayList();

    // A multipart message reports the ID of every part; any other message reports at most the
    // single current ID taken from the property.
    if (currentMessage.isMultipart()) {
      Iterator payloads = currentMessage.iterator();

      // A null iterator is treated like a message with no parts and leaves the list empty.
      if (payloads != null) {

        while (payloads.hasNext()) {
          // Every element the iterator yields must be a Payload, or the cast throws
          // ClassCastException.
          contentIDs.add(((Payload) payloads.next()).getContentID());
        }
      }
    }
    else {
      String currentID = getCurrentContentID();

      // With no current content ID set, a non-multipart message yields an empty list.
      if (currentID != null) {
        contentIDs.add(currentID);
      }
    }

    return contentIDs;
  }

  /**
   * Return the contents of the current message payload (or MIME part if current payload is multipart) as a byte array.
   * 
   * @return The payload as a byte array.
   * @throws MessageAPIException An exception occurred when obtaining the bytes of the current message.
   */
  public static byte[] getPayloadAsBytes() throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      // The whole payload byte cache is copied into one array, so memory use grows with payload
      // size; getPayloadAsStream avoids that copy.
      return currentMessage.getPayloadByteCache().toByteArray();
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getPayloadAsBytes()", ex);
    }
  }

  /**
   * Return the contents of a given MIME part of the current message payload as a byte array.
   * 
   * <p>The value of the property <code>xbd.current.contentID</code> is changed to <code>contentId</code>
   * and then reset after the payload is read.</p> 
   * 
   * @param contentId The content ID of the desired MIME part.
   * @return The payload as a byte array.
   * @throws MessageAPIException An exception occurred when obtaining the bytes of the current message.
   *
   * @see #getCurrentContentID
   */
  public static byte[] getPayloadAsBytes(String contentId) throws MessageAPIException {
    try {
      // The ID is saved first so it can be put back. The read comes after the switch so it picks
      // up the part named by contentId, and the saved ID, even null, is restored before returning.
      String savedID = getCurrentContentID();
      setCurrentContentID(contentId);
      try {
        Message currentMessage = getCurrentMessage();
        return currentMessage.getPayloadByteCache().toByteArray();
      }
      finally {
        setCurrentContentID(savedID);
      }
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getPayloadAsBytes(String)", ex);
    }
  }

  /**
   * Return the payload of the current message as a Document object.
   * 
   * @return The XML payload as a Document object.
   * @throws MessageAPIException An exception occurred when obtaining the payload of the current message.
   */
  public static Document getPayloadAsDocument() throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      // The payload is returned as a DOM Document; the conversion is left to the message.
      return currentMessage.getPayload();
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getPayloadAsDocument()", ex);
    }
  }

  /**
   * Return the contents of a given MIME part as a Document object. 
   * 
   * <p>The value of the property <code>xbd.current.contentID</code> is changed to <code>contentId</code>
   * and then reset after the payload is read.</p>
   * @param contentId the content ID of the desired MIME part.
   * @return The XML payload as a Document object.
   * @throws MessageAPIException An exception occurred when obtaining the payload of the current message.
   */
  public static Document getPayloadAsDocument(String contentId) throws MessageAPIException {
    try {
      // Same save, switch, read and restore order as getPayloadAsBytes(String).
      String savedID = getCurrentContentID();
      setCurrentContentID(contentId);
      try {
        Message currentMessage = getCurrentMessage();
        return currentMessage.getPayload();
      }
      finally {
        setCurrentContentID(savedID);
      }
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getPayloadAsDocument(String)", ex);
    }
  }

  /**
   * Return the payload of the current message as a byte stream.
   * 
   * @return The payload as an InputStream.
   * @throws MessageAPIException an exception occurred when obtaining the byte stream of the current message.
   */
  public static InputStream getPayloadAsStream() throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      return currentMessage.getPayloadByteStream();
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getPayloadAsStream()", ex);
    }
  }

  /**
   * Return the contents of a given MIME part as a byte stream of the current message. 
   * 
   * <p>The value of the property <code>xbd.current.contentID</code>
   * is changed to <code>contentId</code> and then reset after the payload is read.</p>
   * 
   * @param contentId The content ID of the desired MIME part.
   * @return The payload as an InputStream.
   * @throws MessageAPIException An exception occurred when obtaining the bytes of the current message.
   *
   * @see #getCurrentContentID
   */
  public static InputStream getPayloadAsStream(String contentId) throws MessageAPIException {
    try {
      // Same save, switch, read and restore order; the current ID is restored before the caller
      // reads from the returned stream.
      String savedID = getCurrentContentID();
      setCurrentContentID(contentId);
      try {
        Message currentMessage = getCurrentMessage();
        return currentMessage.getPayloadByteStream();
      }
      finally {
        setCurrentContentID(savedID);
      }
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in getPayloadAsStream(String)", ex);
    }
  }

  /**
   * Replace the payload of the current message with a payload having the specified contents.
   *
   * @param byteArray The new payload as a byte array or null.
   * @exception MessageAPIException An exception occurred when setting the payload of the current message.
   * @see #setPayload(byte[], String, String)
   */
  public static void setPayload(byte[] byteArray) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      // Replaces the whole payload; the three-argument forms also set the content ID and content
      // type of the part.
      currentMessage.setPayload(byteArray);
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in setPayload(byte[])", ex);
    }
  }

  /**
   * Replace the current MIME part of the current message with the specified contents. The content ID and MIME type of the new payload are specified.
   * 
   * @param byteArray The new payload as a byte array or <code>null</code>.
   * @param contentId The new content ID.
   * @param contentType The new content type.
   * @exception MessageAPIException An exception occurred when replacing the current MIME part of the current message.
   * @see #setPayload(byte[])
   */
  public static void setPayload(byte[] byteArray, String contentId, String contentType) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      currentMessage.setPayload(byteArray, contentId, contentType);
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in setPayload(byte[],String,String)", ex);
    }
  }

  /**
   * Replace the payload of the current message with the specified contents.
   *
   * @param documentObject <code>org.w3c.dom.Document</code>, which can be <code>null</code>, represents the new payload.
   * @exception MessageAPIException An exception occurred when setting the payload of the current message.
   * @see #setPayload(Document, String, String)
   */
  public static void setPayload(Document documentObject) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      currentMessage.setPayload(documentObject);
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in setPayload(Document)", ex);
    }
  }

  /**
   * Replace the current MIME part of the current message with the specified contents. The content ID and MIME type of the new payload are specified.
   * 
   * @param documentObject <code>org.w3c.dom.Document</code>, which can be <code>null</code>, represents the new payload.
   * @param contentId The new content ID.
   * @param contentType The new content type.
   * @exception MessageAPIException An exception occurred when replacing the current MIME part of the current message.
   * @see #setPayload(Document)
   */
  public static void setPayload(Document documentObject, String contentId, String contentType) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      currentMessage.setPayload(documentObject, contentId, contentType);
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in setPayload(Document,String,String)", ex);
    }
  }

  /**
   * Replace the payload of the current message with a payload having the specified contents.
   * 
   * @param inputStreamObject an <code>InputStream</code> object, which can be <code>null</code>, that represents the new payload.
   * @exception MessageAPIException An exception occurred when setting the payload of the current message.
   * @see #setPayload(InputStream, String, String)
   */
  public static void setPayload(InputStream inputStreamObject) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      currentMessage.setPayload(inputStreamObject);
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in setPayload(InputStream)", ex);
    }
  }

  /**
   * Replace the current MIME part of the current message with the specified contents. The content ID and MIME type of the new payload are specified.
   * 
   * @param inputStreamObject an InputStream, which can be <code>null</code>, represents the new payload.
   * @param contentId The new content ID.
   * @param contentType The new content type.
   * @exception MessageAPIException An exception occurred when replacing the current MIME part of the current message.
   * @see #setPayload(InputStream)
   */
  public static void setPayload(InputStream inputStreamObject, String contentId, String contentType) throws MessageAPIException {
    try {
      Message currentMessage = getCurrentMessage();
      currentMessage.setPayload(inputStreamObject, contentId, contentType);
    }
    catch (XException ex) {
      throw new MessageAPIException("Error in setPayload(InputStream,String,String)", ex);
    }
  }

  /**
   * Compute the String representation of a URL, using the specified relative string.
   * 
   * <p>This method returns a URL constructed from the current message's URL, using the specified <code>relativeURL</code> parameter,
   * in a string format. If the current message has no URL, <code>relativeURL</code> is parsed on its own.</p>
   * 
   * <p>For example, if the current message's URL is <code>http://host.example/index.asp</code>, the following code fragment
   * returns the URL <code>http://host.example/get-xmlbuilder.asp</code>:
   * 
   * <pre>
   * String absoluteURL = MessageAPI.getAbsoluteURL("get-xmlbuilder.asp");
   * </pre></p>
   * 
   * @param relativeURL A String containing a URL relative to the current message.
   * @return A String containing the resolved URL.
   * @throws MessageAPIException An exception occurred when obtaining the absolute URL.
   */
  public static String getAbsoluteURL(String relativeURL) throws MessageAPIException {
    URL messageURL = null;

    try {

      // With no message URL, relativeURL must itself be an absolute URL. A relative string then
      // fails with MalformedURLException, and so does a null relativeURL.
      messageURL = getCurrentMessage().getURL();
      return (messageURL == null
          ? new URL(relativeURL)
          : new URL(messageURL, relativeURL)).toString();

    }
    catch (Throwable t) {
      // Throwable is caught, so runtime exceptions are wrapped too. A MessageAPIException from
      // getCurrentMessage is also wrapped again rather than passed through.
      throw new MessageAPIException("Error in getAbsoluteURL(String)", t);
    }
  }

  /**
   * Write a log message with a DEBUG priority.
   * 
   * <p>Nothing is logged if there is no current component.</p>
   * 
   * @param message A String containing the message to log.
   */
  public static void logDebugMessage(String message) {

    // Logging needs only the current component, not the current message, so it also works where no
    // message is set.
    ComponentImpl currentComponent = MessageContext.getCurrentComponent();

    // With no current component the message is dropped silently; logging never throws from here.
    if (currentComponent == null) {
      return;
    }

    currentComponent.log(XBridgeLogPriority.DEBUG, message);
  }

  /**
   * Write a log message with a INFO priority.
   * 
   * @param message A String containing the message to log.
   */
  public static void logInfoMessage(String message) {

    // Same rule as logDebugMessage: with no current component nothing is logged.
    ComponentImpl currentComponent = MessageContext.getCurrentComponent();

    if (currentComponent == null) {
      return;
    }

    currentComponent.log(XBridgeLogPriority.INFO, message);
  }

  /*
   *  Retrieves the current message
   */
  private static Message getCurrentMessage() throws MessageAPIException {

    // A null message means the call was made outside a message context; that condition is turned
    // into the exception every public method reports.
    Message m = MessageContext.getCurrentMessage();

    if (m == null) {
      throw new MessageAPIException("Cannot locate current message");
    }

    return m;
  }
}
