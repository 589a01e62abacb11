package com.zallador.xbridge.common;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.ByteCache;
import com.zallador.xbridge.infrastructure.Dispatcher;
import com.zallador.xbridge.infrastructure.InputStreamResolver;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.MessageStatus;
import com.zallador.xbridge.infrastructure.Payload;
import com.zallador.xbridge.infrastructure.PayloadBase;
import com.zallador.xbridge.tamino.INOConnection;
import com.zallador.xbridge.util.FastStack;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMultipart;

import org.w3c.dom.Document;

/**
 * The message/envelope interface consists of the composition of a payload and a set of properties.
 */
public interface MessageInterface {

  /**
   * Load a message from headers and raw data
   */
   public void load (InternetHeaders mhds, ByteCache blocks) throws XException;
  
  /**
   * Determine whether the payload is MIME multipart.
   *
   *@return True of false as a boolean.
   */
  public boolean isMultipart ();

  /**
   *  set a payload member
   */
  public void setPayload(PayloadBase member);

  /**
   *  get a payload member
   */
  public PayloadBase getPayloadMember();

  /**
   *  get current payload member
   */
  public PayloadBase getCurrentPayload();

  /**
   * Find payload member by content ID
   */
  public Payload getPayloadByContentID (String name);

  /**
   * Declared to throw XException, so it can report a payload that does not pass validation.
   */
  public void validatePayload () throws XException;

  public void setContentType (String contentType) throws XException ;

  /**
   * Get an iterator over the payload parts
   */
  public Iterator iterator ();

   public Enumeration getAllHeaders ();

    public String getMimeContentType () throws XException;

     public String getContentType () throws XException;

     public String getCharSet ();

     /**
      * This overload takes a contentId, which selects a single part instead of the whole message.
      */
     public ByteCache getHttpMessage (String contentId) throws XException;

     public ByteCache getHttpMessage () throws XException;

     public MimeMultipart getMimeMultipart (boolean as_mime, String mime_type) throws XException;

     /**
      * This overload leaves out the mime_type argument of the two-argument form.
      */
     public MimeMultipart getMimeMultipart (boolean as_mime) throws XException;

  ///////////////// Exception handling //////////////////

   public void setXException(XException xe);

    /**
     * Returns the exception stored through setXException.
     */
    public XException getXException();

  ////////////// Data Access ///////

  /**
   * Remove a payload part identified by its contentId
   */

   public void delete (String contentId);
   public void deleteAll ();

   /**
    * Together with isPayloadBytes, tells which form the payload is held in.
    */
   public boolean isPayloadDocument ();

   public boolean isPayloadBytes ();

   /**
    * Get an InputStream associated to a specific payload part
    *
    * @param cid is the identifier associated with the part to retrieve.
    */
    public InputStream getInputStream (String cid) throws XException;

   /**
    * Get the content type of the payload from the current message
    * with the specified content id.
    *
    * @param contentId the content id of the message part
    */
    public String getContentType (String contentId) throws XException;

  /**
   * Test if the payload contains anything.
   *
   *@return True of false as a boolean.
   */
  public boolean isPayloadEmpty ();

  /**
   * Returns the payload as a <code>Document</code>.
   *
   * @return a instance of org.w3c.dom.Document
   */
  public Document getPayload() throws XException;

  /**
   * Get content of the payload as an input stream object.
   *
   * @return an instance of java.io.InputStream
   */
  public InputStream getPayloadByteStream() throws XException;

  /**
   * Get content of the payload as a ByteCache.
   *
   * @return An instance of com.zallador.xbridge.infrastructure.ByteCache
   */
   public ByteCache getPayloadByteCache() throws XException;

  /**
   * Set the payload from a ByteCache with the given content ID and content type.
   */

   public void setPayload (ByteCache bc, String contentId, String contentType) throws XException;

  /**
   * Set the payload from a ByteCache.
   */

  public void setPayload (ByteCache bc) throws XException;

  /**
   * Byte-array counterparts of the ByteCache setters; the three-argument form also names the
   * part's content ID and content type.
   */
  public void setPayload (byte[] content) throws XException;

  public void setPayload (byte[] content, String contentId, String contentType) throws XException;

  /**
   * Set the payload from a Document.
   */
    public void setPayload (Document payload) throws XException;

  /**
   * Set the payload from a Document with the given content ID and content type.
   *
   * @param payloadContent an instance of DOM Document to replace the current payload;
   */

  public void setPayload (Document payloadContent, String contentId, String contentType) throws XException;

  /**
   * Set the payload from an InputStream.
   *
   * @param payloadContent an instance of InputStream to set as message content
   */
  public void setPayload (InputStream payloadContent) throws XException;

  /**
   * The InputStream counterpart of the three-argument Document and ByteCache setters.
   */
  public void setPayload (InputStream payloadContent, String contentId, String contentType) throws XException;

  /**
   * Provide a stream from a resolver and assign it to the message
   */
  public void setPayload (InputStreamResolver contentResolver) throws XException;


  /**
   * Set payload from the resource a URL points to.
   *
   * @param contentObj an instance of URL that points to the resource
   */
  public void setPayload (URL contentObj) throws XException;

  /**
   * Convenience method, payload set as String.
   */

  public void setPayload (String contentStr) throws XException;


  /// Properties level access ///

   public boolean containsKey (String key);
   public Object getProperty (String name) throws XException;
   /**
    * getProperties, getRWProperties and getReadProperties are separate views. MessageImpl exposes
    * getRWProperties as the editable raw map.
    */
   public Map getProperties();
   public Map getRWProperties();
   public Map getReadProperties();
   public void setProperty (String name, Object value) throws XException;
   public void setProperties (Map in_properties) throws XException;
   /**
    * Returns the removed value, which MessageAPI.removeProperty passes on to its callers.
    */
   public Object removeProperty(String name) throws XException;
   public int sizeProperties();



  ///// Properties accessors //////

  public long getTTL();
  /**
   * The time to live is a long and is set without an XException, unlike the reply and send
   * targets.
   */
  public void setTTL(long myTimeout);
  public boolean getRetry();
  public FastStack getReplyTo();
  /**
   * setReplyTo and setSendTo declare XException, so setting either target can fail.
   */
  public void setReplyTo (FastStack expectReplyFrom) throws XException;
  public Dispatcher getSendTo();
  public void setSendTo (Dispatcher rmiSender) throws XException;

  /** Send the message. */
  public void send ()  throws RemoteException, XException;

  /**
   * Declared so callers can clone through the interface; the Object result has to be cast.
   */
  public Object clone();

  /** Get the identifier of the envelope.
   */
  public String getId ();

  //-- URL associated with this message -------------------------------

   public URL getURL ();
   public void setURL (URL url);

  //-- Miscellaneous ---------------------------------

  /** Get size of the envelope.
   */
   public long getSize () throws XException;


  /**
   * Obtains the message status object.
   *
   * @return An instance of <code>MessageStatus</code>.
   */
  public MessageStatus getMessageStatusObject ();

  /**
   * Sets the message status object.
   *
   * @param status A <code>MessageStatus</code> object.
   */
  public void setMessageStatusObject (MessageStatus status);

  /**
   * Obtains the status of the message.
   *
   * @return the state attribute of the message.
   */
  public byte getStatus ();

  /**
   * Sets the state attribute of the message.
   *
   * @param state The new state of the message.
   * @return true if the state is changed successfully, false otherwise.
   */
  public boolean setStatus (byte state);

  /**
   * Obtains the current status owner of the message.
   */
  public Message getStatusOwner ();

  /**
   * Sets the current status owner of the message, used for locking/unlocking operations.
   *
   * @param status true if locking, false unlocking.
   * @return <code>true</code> if operation is successful.
   */
  public boolean setStatusOwner (boolean status);

  /**
   * Resets the status owner of the message.
   */
  public void resetStatusOwner ();

  /**
   * Factory methods for MessageStatus; the second takes an initial state as a byte, the same type
   * getStatus and setStatus use.
   */
  public MessageStatus newStatus ();

  public MessageStatus newStatus (byte status);

  public INOConnection getInoConnections();

  public void createInoConnectionsTable();

  public void setReadOnlyProperties(Properties props);
}
