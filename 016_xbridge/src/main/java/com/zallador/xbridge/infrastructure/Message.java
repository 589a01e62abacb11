package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.ResourceException;
import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.tamino.INOConnection;
import com.zallador.xbridge.tamino.INOConnectionImpl;
import com.zallador.xbridge.util.FastStack;
import com.zallador.xbridge.util.InstrumentationStatistics;
import com.zallador.xbridge.util.MimeUtil;
import com.zallador.xbridge.util.XMLEncodingChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * A Message of the XBridge Message sink system.
 * It contains the Message Properties in the form of key - object Mappings
 * and a Payload Object which may be given as a byte[], a Document,
 * a Stream or a URL.
 **/
public class Message
	implements Serializable, Cloneable, MimeUtil {

	private String ID = null;
	/** An identifier containing the Message TTL (integer count) */
	public static final String PROP_MESSAGE_TTL = "xbridge.ttl.long";
	/** An identifier containing the Message ReplyTo Destination */
	public static final String PROP_MESSAGE_REPLYTO = "xbridge.replyto.sink";
	
	public static final String PROP_CURRENT_CONTENT_ID = "xbd.current.contentID";
	public static final String PROP_CURRENT_CONTNET_ID_URL = "xbd.current.contentID.URL";

	public static final String PROP_TARGET_CONTENT_ID = "xbd.target.contentID";
	public static final String PROP_TARGET_CONTENT_TYPE = "xbd.target.contentType";
	public static final String PROP_TARGET_NEW_MESSAGE = "xbd.target.newMessage";

	public static final String PROP_MESSAGE_ID = "xbd.message.id";

	/** An identifier containing the Message SendTo Destination */
	public static final String PROP_MESSAGE_SENDTO = "xbridge.sendto.sink";
	/** An identifier containing the Message Retry Boolean */
	public static final String PROP_MESSAGE_RETRY = "xbridge.retry.boolean";
	
	public static final String TYPE_APPLICATION_XML = "application/xml";
	public static final String TYPE_TEXT_XML = "text/xml";
	public static final String TYPE_PLUS_XML = "+xml";
	
	public static final String UTF8_ENCODING = "utf-8";
	public static final String US_ASCII_ENCODING = "us-ascii";

	public static final String HttpGatewayRequestPrefix  = "xbd.gatewayservlet.request.";
	
	// Implementation of MessageStatus
	private transient MessageStatus status = new MessageStatus();

	/** A instantiation of the InstrumentationStatistics class - used to
	provide statistical information on message distribution in the XBridge
	system */
	private static transient InstrumentationStatistics instrStatistics =
		InstrumentationStatistics.getInstrumentationStatistics();

	/**
	 * The URL of the message.
	 */
	protected URL url = null;

	/** The connections of the corresponding XBridge store */
	protected transient INOConnection inoConnections = null;

	protected Hashtable properties = new Hashtable();

	private static String _hostName = null;

	private PayloadBase _payload = null;
	
	private XException xException = null;

	public static final String OPEN_CURLY = "{";
	public static final String CLOSE_CURLY = "}";
	public static final String PUBLIC_PROPERTY_PREFIX = OPEN_CURLY + "public" + CLOSE_CURLY;
	public static final String PRIVATE_PROPERTY_PREFIX = OPEN_CURLY + "private" + CLOSE_CURLY;
	public static final String PROP_REPLACE_PRIVATE="xbd.private.prefix";
	public static final String SYSTEM_PROPERTY_PREFIX = OPEN_CURLY + "system" + CLOSE_CURLY;

	private static PropertyManager _propertyManager = null;
	
	static {
		// A failure here leaves Message unusable, since the class cannot initialize.
		try {
			_propertyManager = new PropertyManager();
		}
		catch(IOException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}
	
	// Properties that cannot be updated in normal message handling
	// and are supplied in the message creation
	private transient Hashtable readOnlyProperties = new Hashtable(); 
	
	public static String rebootTime;

	static {
		// Fixed once at class load as 14 digits in local time, so all messages in the JVM carry
		// the same start time.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		rebootTime = timeFormat.format(new Date(System.currentTimeMillis()));
	}
	/**
	 * The host suffix is computed once and shared by all messages: "@" plus the host name, or
	 * "Unknown" when the host cannot be resolved. Every ':' and '-' in the result becomes '~', so
	 * IDs never contain either.
	 */
	private String createUID() {
		if (null == _hostName) {
			InetAddress localMachine = null;
			try {
				localMachine = InetAddress.getLocalHost();
			}
			catch(UnknownHostException ex) {
				_hostName = "Unknown";
			}
			if (localMachine != null) {
				_hostName = new String("@" + localMachine.getHostName());
			}
		}
		String id = new UID() + _hostName;
		return new String(id).replace(':', '~').replace('-', '~');
	}
	
	public void load(InternetHeaders headers, ByteCache body) throws XException {
		String contentType = headers.getHeader("Content-Type", null);
		// The "multipart" test ignores case. setContentType tests it case-sensitively.
		if (contentType != null && contentType.toLowerCase().startsWith("multipart")) {
			_payload = new MultipartPayload(getId(), headers, body);
		} else {
			_payload = new Payload(getId(), headers, body);
		}
	}
	
	public void load(Map headers, ByteCache body) throws XException {
		InternetHeaders mimeHead = new InternetHeaders();
		Iterator entries = headers.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry)entries.next();
			// Keys and values are stored through toString, so any object type is accepted.
			mimeHead.addHeader(entry.getKey().toString(), entry.getValue().toString());
		}
		load(mimeHead, body);
	}
	
	public boolean isMultipart() {
		return _payload != null && _payload.isMultipart();
	}
	
	public void setPayload(PayloadBase payload) {
		_payload = payload;
	}
	
	public PayloadBase getPayloadMember() {
		return _payload;
	}
	
	public PayloadBase getCurrentPayload() {
		if(_payload == null) {
			return null;
		}
		return _payload.getCurrentPayload();
	}
	
	public Payload getPayloadByContentID(String cid) {
		if(_payload == null) {
			return null;
		}
		PayloadBase payload = _payload.getPayloadByCID(cid);
		return (payload instanceof Payload) ? (Payload)payload : null;
	}
	
	public void validatePayload() throws XException {
		if (_payload != null) {
			_payload.validate();
		}
	}
	
	public void setContentType(String contentType) throws XException {
		// Multipart types are refused because only single-part content types can be set this way.
		if(contentType.startsWith("multipart")) {
			throw new XException("Message.setContentType: " + contentType + ": Invalid Content-Type");
		}
		if(_payload == null) {
			_payload = new Payload(getId());
		}	
		_payload.setPayloadContentType(contentType);
	}
	
	/**
	 * Returns an iterator over the payload parts, or null if there is no payload.
	 * @return Iterator
	 */
	public Iterator iterator() {
		return (_payload == null) ? null : _payload.iterator();
	}
	
	/**
	 * Gets an Enumeration of the MIME header lines of the payload.
	 * @return Enumeration
	 */
	public Enumeration getAllHeaders() {
		return (_payload == null) ? null : _payload.getMimeHeaders();
	}
	
	/**
	 * Returns content type for the message in the MIME format. It's different between multipart and non multipart messages.
	 * @return String
	 * @throws XException
	 */
	public String getMimeContentType() throws XException {
		return (_payload == null) ? null : _payload.getContentType();
	}
	
	/**
	 * Returns the content type value of the current payload part. In case of multipart message this
	 * is the content type of the current content part. In case of non multipart messages it is the content type of
	 * the message as whole.
	 * @return String
	 * @throws XException
	 */
	public String getContentType() throws XException {
		return (_payload == null) ? null : _payload.getCurrentContentType();
	}
	
	public String getCharSet() {
		return (_payload == null) ? null : _payload.getCurrentCharSet();
	}
	
	/**
	 * Returns the contents of a http message or part of a Mime multipart message selected by the given content id.
	 * @param contentID Content ID of the part
	 * @return ByteCache
	 * @throws XException
	 */
	public ByteCache getHttpMessage(String contentID) throws XException {
		return (_payload == null) ? null : _payload.getContents(contentID);
	}
	/**
	 * Returns the contents of a http message in case of a normal xml message and the contents of the first part of a multipart message.
	 * @return ByteCache
	 * @throws XException
	 */
	public ByteCache getHttpMessage() throws XException {
		return (_payload == null) ? null : _payload.getContents();
	}
	/**
	 * Returns the contents of the Mime multipart message as MimeMultipart Object.
	 * @param deleteSOAPENV SOAP envelope removal
	 * @param contentType Content type
	 * @return MimeMultipart
	 * @throws XException
	 */
	public MimeMultipart getMimeMultipart(boolean deleteSOAPENV, String contentType)
		throws XException {
		return (_payload == null) ? null : _payload.getMimeMultipart(deleteSOAPENV, contentType);
	}
	
	/**
	 * Returns the contents of a Mime multipart Object representing the multipart Mime message
	 * @return MimeMultipart
	 * @throws XException
	 */
	public MimeMultipart getMimeMultipart(boolean deleteSOAPENV) throws XException {
		return (_payload == null) ? null : _payload.getMimeMultipart(deleteSOAPENV);
	}
	
	/**
	 * Attaches an exception to the message.
	 * @param ex
	 */
	public void setXException(XException ex) {
		xException = ex;
	}
	
	public XException getXException() {
		return xException;
	}
	
	public Message() {
		ID = createUID();
		instrStatistics.incrementObjectsCreated();
		// Stored as read-only, so setProperty refuses to change these keys.
		readOnlyProperties.put("xbd.factory.start.time", rebootTime);
		String inoName = System.getProperty("NAME", "DefaultComponentFactory");
		if (inoName != null) {
			readOnlyProperties.put("DefaultComponentFactory", inoName); 
		}
	}

	/**
	 * Constructor for Message.
	 */
	public Message(Map properties) throws XException {
		this();
		setProperties(properties);
	}

	/**
	 * Constructor for Message.
	 */
	public Message(Map properties, byte[] payload) throws XException {
		this();
		setPayload(payload);
		setProperties(properties);
	}

	/**
	 * Constructor for Message.
	 */
	public Message(Map properties, ByteCache payload) throws XException {
		// Properties are set before the payload so that target content ID and type in the map are
		// consumed by setPayload. The constructors that set the payload first leave those keys as
		// ordinary properties.
		this();
		setProperties(properties);
		setPayload(payload);
	}
	
	/**
	 * A Copy Constructor for Message
	 * @param message
	 */
	public Message(Message message) throws XException {
		// this() gives the copy its own ID and counts it as a new object. After that, status,
		// payload, read-only table, URL and connections are the same objects as in the source, so
		// changes through either message show in both.
		this();
		url = message.url;
		status = message.status;
		_payload = message._payload;
		setProperties(message.properties);
		// Assigned after setProperties, so the copied properties are checked against this
		// message's fresh read-only table, not against the source's.
		this.readOnlyProperties = message.readOnlyProperties;
		xException = message.xException;
		inoConnections = message.inoConnections;
	}
	
	/**
	 * Constructor for Message.
	 */
	public Message(Map properties, URL body) throws XException {
		this();
		setPayload(body);
		setProperties(properties);
	}

	/**
	 * Constructor for Message.
	 */
	public Message(Map properties, Document body) throws XException {
		this();
		setPayload(body);
		setProperties(properties);
	}

	public void delete(String contentID) {
		if (_payload != null) {
			// The payload is replaced by whatever removeContent returns, which may differ from the
			// current object.
			_payload = _payload.removeContent(contentID);
		}
	}
	
	/**
	 * Removes all contents for deleting all message parts
	 */
	public void deleteAll() {
		 // Leaves an empty Payload rather than null, so later payload setters add to a fresh
		 // payload.
		 _payload = null;
		 ensurePayload();
	}

	public boolean isPayloadDocument() {
		// Any content that is not held as a byte array counts as a document.
		return (_payload == null) ? false : !_payload.isContentByteArray();
	}

	public boolean isPayloadBytes() {
		return (_payload == null) ? false : _payload.isContentByteArray();
	}

	public InputStream getInputStream(String contentID) throws XException {
		return (_payload == null) ? null : _payload.getInputStream(contentID);
	}
	
	public String getContentType(String contentID) throws XException {
		return (_payload == null) ? null : _payload.getContentType(contentID);
	}
	
	public boolean isPayloadEmpty() {
		if(_payload == null) {
			return true;
		}
		return _payload.isEmpty();
	}
	
	/**
	 * Returns the currently addressed payload part as XML DOM Document, or null if there is no payload.
	 * @return Document
	 * @throws XException
	 */
	public Document getPayload() throws XException {
		return (_payload == null) ? null : _payload.getDocumentContent();
	}
	
	/**
	 * Returns the payload content of the currently addressed payload part.
	 * @return  InputStream
	 * @throws XException
	 */
	public InputStream getPayloadByteStream() throws XException {
		return (_payload == null) ? null : _payload.getInputStream();
	}
	
	/**
	 * Returns the payload content of the currently addressed payload part,
	 * or an empty cache if there is no payload.
	 * @return  ByteCache
	 * @throws XException
	 */
	public ByteCache getPayloadByteCache() throws XException {
		// Returns an empty cache instead of null, so callers can read without a null check.
		return (_payload == null) ? new ByteCache() : _payload.getByteCache();
	}
	
	/**
	 * Stores the given contents in the message object.
	 * Content ID and content type are taken from the target properties,
	 * which are removed from the message.
	 * @param body
	 * @throws XException
	 * @see #setPayload(Document, String, String)
	 * @see #setPayload(Document)
	 * @see #setPayload(String)
	 * @see #setPayload(InputStream, String, String)
	 * @see #setPayload(InputStream)
	 * @see #setPayload(URL)
	 */
	public void setPayload(ByteCache body) throws XException {
		// The target content ID and type properties are consumed here, so they apply to one
		// payload change only.
		ensurePayload();
		_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), (String)removeProperty(PROP_TARGET_CONTENT_TYPE), true, body);
	}
	
	/**
	 * Stores the given contents in the message object
	 * using the given content ID and content type.
	 * @param body
	 * @param contentID
	 * @param contentType
	 * @throws XException
	 */
	public void setPayload(ByteCache body, String contentID, String contentType)
		throws XException {
		ensurePayload();
		_payload = trySetPayload(contentID, contentType, false, body);
	}
	
	public void setPayload(byte[] body) throws XException {
		ensurePayload();
		ByteCache cache = PayloadDataSource.getByteCache(body);
		_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), (String)removeProperty(PROP_TARGET_CONTENT_TYPE), true, cache);
	}
	
	public void setPayload(byte[] body, String contentID, String contentType)
		throws XException {
		ensurePayload();
		_payload = trySetPayload(contentID, contentType, false, PayloadDataSource.getByteCache(body));
	}
	
	/**
	 * xbd.messageStore.DOM is always removed. When it is "true" the DOM is kept as a Document.
	 * Otherwise it is serialized to bytes in the charset of the target content type or, with
	 * preserve encoding, of the current part.
	 */
	public void setPayload(Document body) throws XException {
		ensurePayload();
		boolean deliverMode = "true".equalsIgnoreCase((String)removeProperty("xbd.messageStore.DOM"));
		if(deliverMode) {
			_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), (String)removeProperty(PROP_TARGET_CONTENT_TYPE), true, body);
		}
		else {
			String contentType = (String)removeProperty(PROP_TARGET_CONTENT_TYPE);
			String xpe = (String)getProperty("xbd.preserve.encoding");
			if(contentType == null) {
				// keep the content type of the message when the encoding is to be preserved
				if("true".equalsIgnoreCase(xpe)) {
					contentType = getContentType();
				}
			}
			String charSet = null;
			if(contentType != null) {
				try {
			   		charSet = (new ContentType(contentType)).getParameter("charset");
				}
				catch(ParseException ex) {
					throw new XException("corrupt content type!");
				}
			}
			ByteCache cache = MessageHandler.streamToCache(body, charSet);
			_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), contentType, true, cache);
		}
	}
	
	public void setPayload(Document body, String contentID, String contentType)
		throws XException {
		ensurePayload();
		_payload = trySetPayload(contentID, contentType, false, body);
	}
	
	/**
	 * Stores the contents of an InputStream in the message object.
	 * Content ID and content type are taken from the target properties,
	 * which are removed from the message.
	 * @param body Payload 
	 * @throws XException
	 */
	public void setPayload(InputStream body) throws XException {
		ensurePayload();
		ByteCache cache = PayloadDataSource.getByteCache(body);
		_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), (String)removeProperty(PROP_TARGET_CONTENT_TYPE), true, cache);
	}
	public void setPayload(InputStream body, String contentID, String contentType)
		throws XException {
		ensurePayload();
		_payload = trySetPayload(contentID, contentType, false, PayloadDataSource.getByteCache(body));
	}
	
	public void setPayload(InputStreamResolver body) throws XException {
		ensurePayload();
		ByteCache cache = PayloadDataSource.getByteCache(body);
		_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), (String)removeProperty(PROP_TARGET_CONTENT_TYPE), true, cache);
	}
	
	public void setPayload(URL body) throws XException {
		ensurePayload();
		ByteCache cache = PayloadDataSource.getByteCache(body);
		_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), (String)removeProperty(PROP_TARGET_CONTENT_TYPE), true, cache);
	}

	public void setPayload(String body) throws XException {
		ensurePayload();
		ByteCache cache = PayloadDataSource.getByteCache(body);
		_payload = trySetPayload((String)removeProperty(PROP_TARGET_CONTENT_ID), (String)removeProperty(PROP_TARGET_CONTENT_TYPE), true, cache);
	}
	
	/**
	 * Content ID and type given together with fromProperties are stored as they are, with no
	 * encoding check. Otherwise, when xbd.preserve.encoding is "true", an XML body is brought into
	 * the charset of the current message content type. Example: current type "text/xml;
	 * charset=iso-8859-1" and a body declaring utf-8 are re-encoded to iso-8859-1 and stored under
	 * that type. A missing charset on either side counts as utf-8.
	 */
	private PayloadBase trySetPayload(String contentID, String contentType, boolean fromProperties, ByteCache cache)
		throws XException {
		if(fromProperties && contentType != null) {
			return _payload.setPayload(contentID, contentType, cache);
		}
		// This is read, not removed, so the flag stays on the message for later payload changes.
		String xpe = (String)getProperty("xbd.preserve.encoding");
		boolean preserveEcnoding = "true".equalsIgnoreCase(xpe);
		if(preserveEcnoding) {
			if((contentType != null) && !PayloadBase.isContentTypeXML(contentType)) {
				preserveEcnoding = false;
			}
		}
		if(preserveEcnoding) {
			// This is the content type of the current part before it is replaced, so the new
			// content inherits the charset of what it replaces.
			String messageContentType = getContentType();
			// The payload is re-encoded here when the stream encoding
			// differs from the charset of the message content type.
			if(PayloadBase.isContentTypeXML(messageContentType)) {
				InputStream stream = null;
				try {
					stream = cache.getInputStream();
					ContentType ct = new ContentType(messageContentType);
					String messageCharSet = ct.getParameter("charset");
					if(messageCharSet == null) {
						messageCharSet = UTF8_ENCODING;
					}
					String streamCharSet = null;
					boolean checked = true;
					try {
						streamCharSet = (new XMLEncodingChecker()).getEncodingFromStream(stream, false);
					}
					catch(Exception ex) {
						checked = false;
					}
					if(checked) {
						if(streamCharSet == null) {
							streamCharSet = UTF8_ENCODING;
						}
						if(!messageCharSet.equalsIgnoreCase(streamCharSet)) {
							cache = MessageHandler.streamToCache(new StreamSource(stream), messageCharSet, true);
							ct.setParameter("charset", messageCharSet);
						}
						// When the check succeeds, the message content type replaces any XML
						// content type passed in, so an explicit charset given by the caller is
						// not kept.
						contentType = ct.toString() ;
					}
					else if(contentType == null) {
						contentType = getContentType();
					}
				}
				catch(javax.mail.internet.ParseException pe) {
					throw new XException("corrupt content type!");
				}
				finally {
					// The stream is closed in every case. A failure to close is ignored so it
					// cannot hide the result or a parse error.
					if(stream != null) {
						try {
							stream.close();
						}
						catch(IOException ex) {
						}
					}
				}
			}
			else {
				if(contentType == null) {
					contentType = getContentType();
				}
			}
		}
		else {
			if(contentType == null) {
				contentType = getContentType();
			}
		}
		return _payload.setPayload(contentID, contentType, cache);
	}
	
	/**
	 * With preserve encoding on and an XML current type, the current type wins even over a content
	 * type passed in explicitly.
	 */
	private PayloadBase trySetPayload(String contentID, String contentType, boolean fromProperties, Document document)
		throws XException {
		if(fromProperties && contentType != null) {
			return _payload.setPayload(contentID, contentType, document);
		}
		if(contentType == null) {
			contentType = getContentType();
		}
		String xpe = (String)getProperty("xbd.preserve.encoding");
		boolean preserveEncoding = "true".equalsIgnoreCase(xpe);
		if(preserveEncoding) {
			String messageContentType = getContentType();;
			if(PayloadBase.isContentTypeXML(messageContentType)) {
				contentType = messageContentType;;
			}
		}
		return _payload.setPayload(contentID, contentType, document);
	}

	@SuppressWarnings("unused")
	private boolean checkProperty(String key, String expectedValue) {
		String value = null;
		try {
			value = (String)removeProperty(key);
		}
		catch(XException ex) {
			// nothing to do here. The return value will be false
		}
		if(value != null && value.equals(expectedValue)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Every payload setter calls this first, because trySetPayload delegates to _payload.
	 */
	private final void ensurePayload() {
		if(_payload == null) {
			_payload = new Payload(getId());
		}
	}
	
	public boolean containsKey(String key) {
		if(properties.containsKey(key)) {
			return true;
		}
		if(readOnlyProperties != null) {
			return readOnlyProperties.containsKey(key);
		}
		return false;
	}
	
	/**
	 * Get a property for a given key
	 */
	public Object getProperty(String key) {
		// The two current-content keys are matched case-insensitively and answered from the
		// payload. setProperty matches them exactly.
		if(key.equalsIgnoreCase(PROP_CURRENT_CONTENT_ID)) {
			return (_payload == null) ? null : _payload.getCurrentContentID();
		}
		if(key.equalsIgnoreCase(PROP_CURRENT_CONTNET_ID_URL)) {
			String s = null;
			if(_payload != null) {
				s = "cid:" + _payload.getCurrentContentID();	
			}
			return s;	
		}
		// Scoped properties are resolved by their prefix
		if(key.startsWith(PUBLIC_PROPERTY_PREFIX)) {
			// Public and private values live in one static PropertyManager shared by every message
			// in the JVM, not in this message.
			return _propertyManager.getProperty(key);
		}
		else if(key.startsWith(PRIVATE_PROPERTY_PREFIX)) {
			String p_key = getPropertyName(key);
			return _propertyManager.getProperty(p_key);
		}	
		else if(key.startsWith(SYSTEM_PROPERTY_PREFIX)) {
			// System-prefixed keys read and write JVM-wide system properties, visible to all
			// threads and messages.
			return System.getProperty(getPropertyName(key));
		}
		Object val = null;
		if(readOnlyProperties != null) {
			val = readOnlyProperties.get(key);
		}
		// A read-only entry shadows a read/write entry with the same key.
		if(val == null) {
			val = properties.get(key);
		}
		return val;
	}

	/**
	 * Returns a copy of all properties of the Message, including the read only ones
	 */
	public Map getProperties() {
		Hashtable clonedProperties = new Hashtable((Hashtable)properties.clone());
		String currentContentID = null;
		if(_payload != null) {
			currentContentID = _payload.getCurrentContentID();
		}
		if(currentContentID != null) {
			clonedProperties.put(PROP_CURRENT_CONTENT_ID, currentContentID);
			clonedProperties.put(PROP_CURRENT_CONTNET_ID_URL, "cid:" + currentContentID);
		}
		// Read-only entries are added last, so they override equal read/write keys in the returned
		// copy.
		if(readOnlyProperties != null) {
			clonedProperties.putAll(readOnlyProperties);
		}
		return clonedProperties;
	}
	
	/**
	 * Returns a HashMap with the read/write properties only
	 * @return java.util.Map
	 */
	public Map getRWProperties() {
		Hashtable clonedProperties = new Hashtable((Hashtable)properties.clone());
		String currentContentID = null;
		if(_payload != null) {
			currentContentID = _payload.getCurrentContentID();
		}
		if(currentContentID != null) {
			clonedProperties.put(PROP_CURRENT_CONTENT_ID, currentContentID);
			clonedProperties.put(PROP_CURRENT_CONTNET_ID_URL, "cid:" + currentContentID);
		}
		return clonedProperties;
	}
	
	/**
	 * Returns a HashMap with the read only properties
	 * @return java.util.Map
	 */
	public Map getReadProperties() {
		if(readOnlyProperties == null) {
			return null;
		}
		return new Hashtable(readOnlyProperties);
	}
	
	/**
	 * Is a given property read only
	 */
	public boolean isPropertyReadOnly(String key) {
		boolean ro = false;
		if(readOnlyProperties != null) {
			if(readOnlyProperties.containsKey(key)) {
				ro = true;
			}
		}
		return ro;
	}
	
	/**
	 * Sets a property for given key and value.
	 * Following properties will be checked this method
	 * xbridge.ttl.long - Number or String
	 * xbridge.retry.boolean - Boolean
	 * xbridge.replyto.sink - FastStack
	 * xbridge.sendto.sink - Dispatcher
	 */
	public void setProperty(String key, Object value) throws XException {
		// Read-only keys are refused before any type check. The TTL, retry, reply-to and send-to
		// keys are type-checked. The content-ID and scoped keys are redirected and never stored in
		// the table.
		boolean putToList = true;
		if(readOnlyProperties != null) {
			if(readOnlyProperties.containsKey(key)) {
				throw new XException("Read only property:" + key);
			}
		};
		if (key.equals(PROP_MESSAGE_TTL)) {
			if (value instanceof String) {
				// A String TTL must parse as a decimal int, or NumberFormatException is thrown.
				// getTTL accepts any Number, so the Long from setTTL works as well.
				Integer ttl = new Integer((String) value);
				value = ttl;
			} else {
				if (!(value instanceof Number)) {
					throw new ClassCastException(
						PROP_MESSAGE_TTL
							+ ": cannot cast "
							+ value.getClass()
							+ " to Number");
				}
			}
		} else {
			if (key.equals(PROP_MESSAGE_RETRY)) {
				if (!(value instanceof Boolean)) {
					throw new ClassCastException(
						PROP_MESSAGE_RETRY
							+ ": cannot cast "
							+ value.getClass()
							+ " to Boolean");
				}
			} else {
				if (key.equals(PROP_MESSAGE_REPLYTO)) {
					if (!(value instanceof FastStack)) {
						throw new ClassCastException(
							PROP_MESSAGE_REPLYTO
								+ ": cannot cast "
								+ value.getClass()
								+ " to Dispatcher");
					}
				} else {
					if (key.equals(PROP_MESSAGE_SENDTO)) {
						if (!(value instanceof Dispatcher)) {
							throw new ClassCastException(
								PROP_MESSAGE_SENDTO
									+ ": cannot cast "
									+ value.getClass()
									+ " to Dispatcher");
						}
					}
					else if(key.equals(PROP_CURRENT_CONTENT_ID) && _payload != null) {
						_payload.setCurrentContentID((String)value);
						putToList = false;
					}
					else if(key.equals(PROP_CURRENT_CONTNET_ID_URL) && _payload != null) {
						if(!((String)value).startsWith("cid:")) {
							throw new XException("Invalid protocol for " + key);
						}
						// Example: "cid:part1" selects the part with content ID "part1".
						String cid = ((String)value).substring("cid:".length());
						_payload.setCurrentContentID(cid);
						putToList = false;
					}
					else if(key.startsWith(PUBLIC_PROPERTY_PREFIX)) {
						_propertyManager.setProperty(key, (String)value);
						putToList = false;
					}
					else if(key.startsWith(PRIVATE_PROPERTY_PREFIX)) {
						String p_key = getPropertyName(key);
						_propertyManager.setProperty(p_key, (String)value);
						putToList = false;
					}
					else if(key.startsWith(SYSTEM_PROPERTY_PREFIX)) {
						// Non-String values are dropped without being stored anywhere.
						if(value instanceof String) {
							System.setProperty(getPropertyName(key), (String)value);
						}
						putToList = false;
					}
				}
			}
		}
		if(putToList) {
			// The table is a Hashtable, so a null value throws NullPointerException here.
			properties.put(key, value);
		}
	}

	/**
	 * Sets a Map as properties to the Message.
	 * Each entry is set via setProperty.
	 */
	public void setProperties(Map propertyMap) throws XException {
		// A null map is ignored
		if(propertyMap == null)
			return;
		// Synchronizes on the caller's map while iterating, so other code that locks the same map
		// cannot change it meanwhile.
		synchronized (propertyMap) {
			Iterator it = propertyMap.keySet().iterator();
			while (it.hasNext()) {
				String key = null;
				try {
					key = (String) it.next();
					if(readOnlyProperties != null) {
						if(readOnlyProperties.containsKey(key) ) {
							// A read-only key is accepted only with an equal value, which lets a
							// map returned by getProperties be set back onto the message.
							if(((String)readOnlyProperties.get(key)).equals((String)propertyMap.get(key))) {				
								continue; // same value as the read only property
							}
							throw new XException("Read only property:" + key);
						}
					}
				} catch (ClassCastException cce) {
					throw new ClassCastException("All map keys must be String");
				}
				setProperty(key, propertyMap.get(key));
			}
		}
	}
	
	/**
	 * Remove a property from the message. This method returns the
	 * object which has been removed.
	 *
	 * @returns Object
	 */
	public Object removeProperty(String key) throws XException {

		Object var = null;
		if(key.startsWith(PUBLIC_PROPERTY_PREFIX)) {
			var = _propertyManager.removeProperty(key);
		}
		else if(key.startsWith(PRIVATE_PROPERTY_PREFIX)) {
			String p_key = getPropertyName(key);
			var = _propertyManager.removeProperty(p_key);
		}	
		else if(key.startsWith(SYSTEM_PROPERTY_PREFIX)) {
			String s_key = getPropertyName(key);
			// The key is removed from the JVM-wide table and that table is set back.
			Properties properties = System.getProperties();
			var = properties.remove(s_key);
			System.setProperties(properties);
		}
		else {
			var = properties.remove(key);
		}
		return var;
	}
	
	public void removeAllProperties() throws XException {
		properties.clear();
	}
	
	/**
	 * Returns the size of properties in the message
	 */
	public int sizeProperties(){
		// The sum of both tables. A key present in both counts twice.
		int sizeProp = properties.size();
		if(readOnlyProperties != null) {
			sizeProp += readOnlyProperties.size();
		}
		return sizeProp;
	}

	/**
	 * Get a TimeToLive value for the Message.
	 * Returns -1 if not set else it returns the long
	 * TimeToLive value from the message Properties.
	 */
	public long getTTL() {
		// setProperty makes sure only Numbers are stored under this key. -1 means no TTL is set.
		Number var = (Number) properties.get(PROP_MESSAGE_TTL);
		if(var == null) {
			return -1;
		}
		return var.longValue();
	}

	/**
	 * Set a TimeToLive value for the Message
	 *
	 * @param timeToLive long Time To Live value
	 *
	 */
	public void setTTL(long timeToLive) {
		properties.put(PROP_MESSAGE_TTL, (new Long(timeToLive)));
	}

	/**
	 * Get a Retry boolean for the Message, do we repeat the Message
	 */
	public boolean getRetry() {
		// An absent retry flag means false.
		Boolean val = (Boolean) properties.get(PROP_MESSAGE_RETRY);
		if(val == null) {
			return false;
		}
		return val.booleanValue();
	}

	/** 
	 * Get a ReplyTo object from the message list
	 *
	 * @returns FastStack
	 */
	public FastStack getReplyTo() {
		return (FastStack) getProperty(PROP_MESSAGE_REPLYTO);
	}

	/**
	 * Place a FastStack object on the Message ReplyTo
	 * @param var FastStack
	 */
	public void setReplyTo(FastStack var) throws XException {
		setProperty(PROP_MESSAGE_REPLYTO, var);
	}

	/** 
	 * Get a SendTo object from the message list
	 *
	 * @returns Dispatcher
	 */
	public Dispatcher getSendTo() {
		return (Dispatcher) getProperty(PROP_MESSAGE_SENDTO);
	}

	/**
	 * Place a Dispatcher object on the Message SendTo
	 *
	 * @param sendTo Dispatcher
	 */
	public void setSendTo(Dispatcher sendTo) throws XException {
		setProperty(PROP_MESSAGE_SENDTO, sendTo);
	}

	/**
	 * Send the Message to the PROP_MESSAGE_SENDTO Dispatcher.
	 * To use this method the method setSendTo(Dispatcher)
	 * must be called with a not null Dispatcher.
	 * @throws RemoteException
	 * @throws XException
	 */
	public void send() throws RemoteException, XException {
		Dispatcher dispatcher = getSendTo();
		if(dispatcher != null) {
			dispatcher.send(this);
		}
		else {
			// A message without a send-to dispatcher fails with an XException wrapping a
			// ResourceException that carries this ID.
			ResourceException re = new ResourceException("Message has no xbridge.sendto.sink defined", ID, null);
			throw new XException(re.getEmbeddedMessagesStack(re), re);
		}
	}
	
	/**
	 * Make a clone of the Message and return a new Message.
	 * Need to ensure that the payload is also cloned.
	 * Have to make a new ID for the Message copy
	 */
	public Object clone() {
		// super.clone copies field references. Only the property table and the payload get copies
		// of their own, and the ID is new. Status, read-only table, URL, exception and connections
		// stay shared with the original.
		Message clonedMessage = null;
		try {
			clonedMessage = (Message) super.clone();
			if (clonedMessage != null) {		
				clonedMessage.properties = (Hashtable) properties.clone();
				clonedMessage.ID = createUID();
				if (_payload != null) {
					clonedMessage._payload = (PayloadBase) _payload.clone();
				} else {
					clonedMessage._payload = null;
				}
			}
		} catch (CloneNotSupportedException cnse) {
			clonedMessage = null;
		}
		return clonedMessage;
	}

	/**
	 * Get the Message ID.
	 * The Message Id is built from a java.rmi.server.UID and
	 * the name of the local host.
	 *
	 * @returns String Message ID
	 */
	public String getId() {
		return ID;
	}

	/** Get a message URL.
	 *
	 * @return URL
	 */
	public URL getURL() {
		return url;
	}

	/**
	 * Set the URL of the Message.
	 */
	public void setURL(URL url) {
		this.url = url;
	}
	
	/**
	 * Returns size of message (payload + properties) in bytes
	 * @return long
	 * @throws XException
	 */
	public long getSize() throws XException {
		long total = 0;
		if(_payload != null) {
			total += _payload.getPayloadSize();
		}
		total += getPropertiesSize();
		return total; 
	}
	
	private long getPropertiesSize() throws XException {
		long count = 0;
		// Counts characters of String values only. Non-String values and xbd.attachment add
		// nothing. Example: {"a" -> "xyz"} adds 3.
		for (Enumeration e = properties.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.equals("xbd.attachment")) {
				continue;
			}
			// Read through getProperty, so a key shadowed by a read-only entry counts the
			// read-only value.
			Object v = getProperty(key);
			if (v instanceof String) {
				count += ((String) v).length();
			}
		}
		if (readOnlyProperties != null) {
			for (Enumeration e = readOnlyProperties.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				Object v = getProperty(key);
				if (v instanceof String) {
					count += ((String) v).length();
				}
			}
		}
		return count;
	}

	/**
	 * Returns the MessageStatus Object.
	 *
	 * @return status set for the Message
	 */
	public MessageStatus getMessageStatusObject() {
		return status;
	}

	/**
	 * Sets a MessageStatus Object on the Message.
	 *
	 * @param status MessageStatus Object for this Message
	 */
	public void setMessageStatusObject(MessageStatus status) {
		this.status = status;
	}

	/**
	 * Returns the Status of the Message.
	 *
	 * @return status for the Message, 0 if no status object is set.
	 */
	public byte getStatus() {
		if (status != null) {
			return status.getStatus();
		}
		return 0;
	}
	/**
	 * Set the status of the Message. A status object is created if none is set.
	 *
	 * @param status the new status of the Message.
	 */
	public boolean setStatus(byte status) {
		// Creates the status on demand, for example after deserialization has left it null.
		if (this.status == null) {
			this.status = new MessageStatus();
		}
		return this.status.setStatus(status);
	}
	/**
	 * Returns the ownership of the Status of the Message.
	 *
	 * @return message current owner of this Messages Status,
	 * this Message if no status object is set.
	 */
	public Message getStatusOwner() {
		// With no status object the message counts as its own owner.
		if (status == null) {
			return this;
		}
		return status.getStatusOwner();
	}
	/**
	 * Set the ownership of the Status of the Message.
	 * Returns false if no status object is set.
	 *
	 * @param isOwner boolean show ownership of this Message.
	 */
	public boolean setStatusOwner(boolean isOwner) {
		// Returns false without a status, because ownership cannot be recorded.
		if (status == null) {
			return false;
		}
		return status.setStatusOwner(this, isOwner);
	}
	/**
	 * Reset the ownership of the Status of the Message.
	 */
	public void resetStatusOwner() {
		if (status == null) {
			return;
		}
		status.resetStatusOwner();
	}
	/**
	 * Get a new instance of a MessageStatus - subclassed by some
	 * implementation of this interface and so as to avoid invasive
	 * implementations in the code base.
	 * @return newStatus MessageStatus
	 */
	public MessageStatus newStatus() {
		return new MessageStatus();
	}
	/**
	 * Get a new instance of a MessageStatus - subclassed by some
	 * implementation of this interface and so as to avoid invasive
	 * implementations in the code base.
	 * @return newStatus MessageStatus
	 */
	public MessageStatus newStatus(byte status) {
		return new MessageStatus(status);
	}

	protected void finalize() throws Throwable {
		status = null;
		url = null;
		_payload = null;
		xException = null;
		if (properties != null) {
			properties.clear();
		}
		properties = null;
		// Pairs with the increment in the constructor to track live message counts.
		instrStatistics.incrementObjectsDeleted();
		super.finalize();
	}
	
	private String getPropertyName(String key) {
		String propertyName = key;
		// Private keys are scoped by xbd.private.prefix or, if that is absent, by the message URL,
		// which must then be set. Example: "{private}count" with prefix "comp1" becomes
		// "{comp1}count". Public keys pass through with their prefix kept.
		if(key.startsWith(PRIVATE_PROPERTY_PREFIX)) {
			// private properties will be set in the current component
			// buffer via a key depending on the running component;
			// the prefix can be replaced via xbd.private.prefix

			String replaceString = (String)properties.get(PROP_REPLACE_PRIVATE);

			if(replaceString == null) {
				replaceString = url.toString();
			}
			propertyName = OPEN_CURLY + replaceString + CLOSE_CURLY +
				key.substring(PRIVATE_PROPERTY_PREFIX.length());
		}
		else if(key.startsWith(SYSTEM_PROPERTY_PREFIX)) {
			// system properties will be set into the system
			// properties table of the jvm
			propertyName = key.substring(SYSTEM_PROPERTY_PREFIX.length());
		}
		return propertyName;
	}
	
	/**
	 * Returns the inoConnections.
	 * @return INOConnection
	 */
	public INOConnection getInoConnections() {
		return inoConnections;
	}

	/**
	 * Sets the inoConnections.
	 * @param inoConnections The inoConnections to set
	 */
	public void setInoConnections(INOConnection inoConnections) {
		this.inoConnections = inoConnections;
	}

	/**
	* Creates an instance of an ino connection table
	*/
	public void createInoConnectionsTable() {
		inoConnections = new INOConnectionImpl();
	}
	
	public void setReadOnlyProperties(Properties ro_properties) {
		if(ro_properties != null) {
			// Recreated here because it is null after deserialization.
			if(readOnlyProperties == null) {
				readOnlyProperties = new Hashtable();
			}
			readOnlyProperties.putAll(ro_properties);
		}
	}
	
	public void setReadOnlyProperty(String key, Object value) {
		if(readOnlyProperties == null) {
			readOnlyProperties = new Hashtable();
		}
		readOnlyProperties.put(key, value);
	}
	
	/**
	 * Matching is case-sensitive and by prefix, except "+xml", which may appear anywhere.
	 * Examples: "application/xml; charset=utf-8" and "application/soap+xml" are XML, "Text/XML" is
	 * not.
	 */
	public static boolean isXml(String contentType) {
		if((contentType != null) && (
			contentType.startsWith(TYPE_APPLICATION_XML) ||
			contentType.startsWith(TYPE_TEXT_XML) ||
			(contentType.indexOf(TYPE_PLUS_XML) != -1))) {
				return true;
		}
		return false;
	}
	
	public String getBoundary() {
		if(_payload == null) {
			return null;
		}
		return _payload.getBoundary();
	}
	
	public boolean isPayloadXML(String contentID) throws XException {
		return isXml(getContentType(contentID));
	}
}
