package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.DocumentException;
import com.zallador.xbridge.exceptions.PropertyException;
import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.ByteCache;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.ModifierImpl;
import com.zallador.xbridge.infrastructure.Payload;
import com.zallador.xbridge.infrastructure.PayloadBase;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.mail.Header;
import javax.mail.internet.ContentType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Enumerator is a Bridge transition, examines the xbd.enumerator.direction
 * property and based on the value converts the payload as follows:
 *
 * <ul>
 * <li>For TO_XML (This mode is used for conversion from a native message to the
 * mediators XML structure), the payload is moved into its own node
 * within the payload to which all message properties are added.<br>
 * The structure of the payload becomes as follows:<br>
 * 
 * &lt;XBR_Message&gt; &lt;XBR_MessagePayload XBR_ContentType="text/plain"&gt;
 * ...&lt;/XBR_MessagePayload&gt; &lt;XBR_MessageProperties&gt; &lt;XBR_Property
 * XBR_Key="key1"&gt;value1&lt;/XBR_Property&gt; &lt;XBR_Property
 * XBR_Key="key2"&gt;value2&lt;/XBR_Property&gt; &lt;/XBR_MessageProperties&gt;
 * &lt;/XBR_Message&gt;</li>
 * <li>For FROM_XML (This mode is used for conversion from the mediators
 * XML structure to a native message), the payload is moved out of its own node
 * within the payload and all the message properties are grabbed from the
 * payload.</li>
 * <li>For MESSAGE_INFO (This mode is used for dumping out information about a
 * message), the payload is replaced by an XML representation of the message
 * info. The structure of the payload is as follows:<br>
 * 
 * &lt;mediator_message_info&gt; &lt;parts&gt; &lt;part&gt;
 * &lt;content-type&gt;text/plain; charset="utf-8"&lt;/content-type&gt;
 * &lt;/part&gt; &lt;part&gt;
 * &lt;content-id&gt;content-id 1&lt;/content-id&gt;
 * &lt;content-type&gt;text/plain; charset="utf-8"&lt;/content-type&gt;
 * &lt;/part&gt; &lt;/parts&gt;
 * &lt;/mediator_message_info&gt;</li>
 * </ul>
 * 
 * <br>
 * 
 * This Modifier takes the following Properties: 
 * <br><b>xbd.enumerator.direction</b><br>
 * This is a required property that tells the Enumerator which mode to use.
 * The valid values are: TO_XML, FROM_XML and MESSAGE_INFO.
 * <br><br>
 * <b>xbd.enumerator.useCDATA</b><br>
 * This property tells the Enumerator that the payload should be put in a 
 * CDATA section or not.  This is to be used when the message payload is
 * XML text and you want to preserve the text as it came in.  
 * Be careful when using this property as it will not check if the text
 * actually does contain a CDATA section.
 * <br><br>
 * Only String valued message properties are written to the XML structure.
 */
public class Enumerator extends ModifierImpl implements MimeUtil {
    // The tag which identifies the direction property
    private final static String PROP_DIRECTION = "xbd.enumerator.direction";
    // Valid values for the direction property
    private final static String PROP_DIRECTION_TO_XML = "TO_XML";
    private final static String PROP_DIRECTION_FROM_XML = "FROM_XML";
    private final static String PROP_DIRECTION_MESSAGE_INFO = "MESSAGE_INFO";
    private final static String PROP_CONTENT_TYPE = "xbd.enumerator.contentType";
    private final static String PROP_USE_CDATA = "xbd.enumerator.useCDATA";

    private final static String TAG_MESSAGE_ROOT = "XBR_Message";

    private final static String TAG_PAYLOAD_ROOT = "XBR_MessagePayload";
    private final static String TAG_ATTR_CONTENT_TYPE = "XBR_ContentType";

    private final static String TAG_PROPERTY_ROOT = "XBR_MessageProperties";
    private final static String TAG_PROPERTY = "XBR_Property";
    private final static String TAG_KEY = "XBR_Key";

    private final static String TAG_MESSAGE_INFO_ROOT = "mediator_message_info";
    private final static String TAG_PARTS_ROOT = "parts";
    private final static String TAG_PART_ROOT = "part";
    private final static String TAG_CONTENT_ID = "content-id";
    private final static String TAG_CONTENT_LENGTH = "content-length";
    private final static String TAG_CONTENT_TYPE = "content-type";

    private final static String OUT_OF_MEMORY_MESSAGE = "Enumerator: out of memory";
    /**
     * Built once, at class load, so that the OutOfMemoryError path in modify can throw without
     * allocating a new exception.
     */
    private final static XException outOfMemoryError =
        new XException(OUT_OF_MEMORY_MESSAGE);

    /**
     * Construct a named Enumerator
     * @param properties <code>Hashtable</code> The properties for this
     * Modifier.
     */
    public Enumerator(Hashtable properties)
    throws java.rmi.RemoteException, XException {
        super(properties);
    }

    /**
     * Based on the value of xbd.enumerator.direction, moves the payload (whether it is
     * in a node within the XML representation of the message or not).
     * @param message The Message returned from the previous pipe line step.
     */
    public Message modify(Message message) throws RemoteException, XException {
        // Find the direction property
        String direction = (String) getProperty(PROP_DIRECTION, message, true);
        if (direction == null) {
            String errMsg = new String(PROP_DIRECTION + " missing");
            PropertyException exception =
                new PropertyException(
                    errMsg,
                    getCategoryName(),
                    getCategoryName());
            log(XBridgeLogPriority.ERROR, exception.getMessage());
            throw exception;
        }

        log(
            XBridgeLogPriority.DEBUG,
            "Enumerator called with direction=" + direction);

        // Execute the correct code path for the mode value
        try {
            // The direction is matched ignoring case, so "to_xml" and "To_Xml" select the same
            // branch as "TO_XML".
            if (direction.equalsIgnoreCase(PROP_DIRECTION_TO_XML)) {
                processToXML(message);
            } else if (direction.equalsIgnoreCase(PROP_DIRECTION_FROM_XML)) {
                processFromXML(message);
            } else if (direction.equalsIgnoreCase(PROP_DIRECTION_MESSAGE_INFO)) {
                processMessageInfo(message);
            } else {
                String errMsg =
                    new String(
                        PROP_DIRECTION
                            + " value = "
                            + direction
                            + " is invalid");
                PropertyException exception =
                    new PropertyException(
                        errMsg,
                        getCategoryName(),
                        getCategoryName());
                log(XBridgeLogPriority.ERROR, exception.getMessage());
                throw exception;
            }
        } catch (XException e) {
            throw e;
        } catch (DOMException e) {
            e.printStackTrace();
            String errMsg =
                new String(
                    "Enumerator Exception: ["
                        + e.getClass().getName()
                        + "]-\""
                        + e.getMessage()
                        + "\"");
            DocumentException exception =
                new DocumentException(
                    errMsg,
                    e,
                    getCategoryName(),
                    getCategoryName());
            log(XBridgeLogPriority.ERROR, exception.getMessage(), e);
            throw exception;
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg =
                new String(
                    "Enumerator Exception: ["
                        + e.getClass().getName()
                        + "]-\""
                        + e.getMessage()
                        + "\"");
            DocumentException exception =
                new DocumentException(
                    errMsg,
                    e,
                    getCategoryName(),
                    getCategoryName());
            log(XBridgeLogPriority.ERROR, exception.getMessage(), e);
            throw exception;
        } catch (Throwable e) {
            // Every other Throwable is wrapped in a DocumentException, which builds strings and
            // objects; an OutOfMemoryError skips that.
            if (!(e instanceof OutOfMemoryError)) {
                e.printStackTrace();
                String errMsg =
                    new String(
                        "Enumerator Exception: ["
                            + e.getClass().getName()
                            + "]-\""
                            + e.getMessage()
                            + "\"");
                DocumentException exception =
                    new DocumentException(
                        errMsg,
                        e,
                        getCategoryName(),
                        getCategoryName());
                log(XBridgeLogPriority.ERROR, exception.getMessage(), e);
                throw exception;
            } else {
                // We are in a very tight memory situation so reuse the
                // preallocated exception instead of creating a new one.
                outOfMemoryError.setEmbedded(e);
                throw outOfMemoryError;
            }
        }

        return message;
    }

    /**
     * Adds the XBR_MessagePayload node to the payload and the XBR_MessageProperties
     * node to the payload.  Then it adds every message property to this document.
     * Set the new payload for the message.
     * @param message The Message returned from the previous pipe line step.
     */
    private void processToXML(Message message) throws XException {
        Document xMessagePayloadDoc = null;
        ByteCache byteCache = null;

        // With no content type, neither source below is read, so XBR_MessagePayload gets no child
        // and the target content type falls back to application/xml.
        String contentIdentifier = message.getContentType();
        if (contentIdentifier != null) {
            if (Message.isXml(contentIdentifier)) {
                xMessagePayloadDoc = message.getPayload();
            } else {
                byteCache = message.getPayloadByteCache();
            }
        }

        // Create a new document which will contain: a Message node, whose
        // child is the Payload node (which has one attribute and one child),
        // plus a MessageProperty node which has every key-value pair as
        // child.
        try {
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            // Create the XBR Message node
            Element xBRMessageType = document.createElement(TAG_MESSAGE_ROOT);
            document.appendChild(xBRMessageType);

            // Create the XBR MessagePayload node
            Element xBRMessagePayload =
                document.createElement(TAG_PAYLOAD_ROOT);
            // Set the ContentType attribute
            if (contentIdentifier != null)
                xBRMessagePayload.setAttribute(
                    TAG_ATTR_CONTENT_TYPE,
                    contentIdentifier);
            xBRMessageType.appendChild(xBRMessagePayload);

            if (xMessagePayloadDoc != null) {
                // A node owned by another document cannot be appended directly, so the payload
                // root is deep-copied into the new document first.
                Node payloadNode =
                    document.importNode(
                        xMessagePayloadDoc.getDocumentElement(),
                        true);
                xBRMessagePayload.appendChild(payloadNode);
            } else {
                if (byteCache != null) {
                	String payload = null;
                    Text textNode = null;
                    // The flag is removed from the message before the properties loop, so it never
                    // shows up as an XBR_Property and applies only to this conversion.
                    String useCDATA = 
                    		(String) message.removeProperty(PROP_USE_CDATA);
                    // Only the text "true", in any case, selects a CDATA section; any other value
                    // or no value gives a plain text node.
                    if (useCDATA != null && useCDATA.equalsIgnoreCase("true")) {                    
                    	textNode = document.createCDATASection(byteCache.toText(message.getCharSet()));
                    }
                    else {
                    	textNode = document.createTextNode(byteCache.toText(message.getCharSet()));
                    }
                    
                    xBRMessagePayload.appendChild(textNode);
                }
            }

            // Set XBridge properties
            // Make sure the TargetContentType will be the same as the ContentType
            String contentType = contentIdentifier;
            if (contentType == null) {
                contentType = "application/xml";
            }
            // This runs before the properties loop, so xbd.target.contentType is itself written
            // out as one of the XBR_Property entries.
            message.setProperty(
                "xbd.target.contentType",
                contentType);

            // Create the XBR MessageProperties node
            Element xBRMessageProperties =
                document.createElement(TAG_PROPERTY_ROOT);
            xBRMessageType.appendChild(xBRMessageProperties);

            // add every property to the XBR MessageProperties node
            Map props = message.getProperties();
            // Entries are written in the map's iteration order. Entries whose value is not a
            // String are skipped without notice.
            Iterator iter = props.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object value = entry.getValue();
                Object key = entry.getKey();
                if (value instanceof String) {
                    Element xBRProperty = document.createElement(TAG_PROPERTY);
                    // Set the Key attribute
                    xBRProperty.setAttribute(TAG_KEY, (String) key);
                    Text valueText =
                        document.createTextNode((String) value);
                    xBRProperty.appendChild(valueText);
                    xBRMessageProperties.appendChild(xBRProperty);
                }
            }

            // The old payload is replaced wholesale; the original content survives only as the
            // copy under XBR_MessagePayload.
            message.setPayload(document);

        } catch (ParserConfigurationException e) {
            String errMsg =
                new String(
                    "Enumerator Exception: ["
                        + e.getClass().getName()
                        + "]-\""
                        + e.getMessage()
                        + "\"");
            DocumentException exception =
                new DocumentException(
                    errMsg,
                    e,
                    getCategoryName(),
                    getCategoryName());
            log(XBridgeLogPriority.ERROR, exception.getMessage(), e);
            throw exception;
        } catch (IOException e) {
            String errMsg =
                new String(
                    "Enumerator Exception: ["
                        + e.getClass().getName()
                        + "]-\""
                        + e.getMessage()
                        + "\"");
            DocumentException exception =
                new DocumentException(
                    errMsg,
                    e,
                    getCategoryName(),
                    getCategoryName());
            log(XBridgeLogPriority.ERROR, exception.getMessage(), e);
            throw exception;
        }
    }

    /**
     * Gets the XBR_MessagePayload from the payload and resets it to the payload
     * of the message.  Then it takes every XBR_Property node and adds
     * it as a message property.
     * @param message The Message returned from the previous pipe line step.
     */
    private void processFromXML(Message message) throws XException {
        Node xBRPayloadNode = null;

        String contentType = null;
        String contentIdentifier = null;

        Document origDocument = message.getPayload();

        // A null payload, or one whose root is not XBR_Message, leaves the message untouched.
        if (origDocument != null) {
            Element rootElement = origDocument.getDocumentElement();
            if ((rootElement != null)
                && (rootElement.getTagName().equals(TAG_MESSAGE_ROOT))) {
                NodeList children = rootElement.getChildNodes();
                // Only direct children of the root are examined. If XBR_MessagePayload appears
                // more than once, the last one wins. Every XBR_MessageProperties block is applied
                // in document order.
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        Element foundNode = (Element) child;
                        if (foundNode.getTagName().equals(TAG_PAYLOAD_ROOT)) {
                            // Found the MessagePayload node
                            // Get the content type
                            contentType =
                                foundNode.getAttribute(TAG_ATTR_CONTENT_TYPE);
                            // getAttribute returns "" for an absent attribute. Treating that as
                            // null leaves xbd.target.contentType unchanged.
                            if ((contentType != null) && (contentType.equals("")))
                                contentType = null;
                            xBRPayloadNode = getPayloadNode(foundNode); 
                        } else if (
                            foundNode.getTagName().equals(
                                TAG_PROPERTY_ROOT)) {
                            // Merges adjacent text nodes, so getFirstChild below sees the whole
                            // value, not just its first fragment.
                            foundNode.normalize();
                            Element propNode =
                                XUtil.getFirstChildElement(foundNode);
                            while (propNode != null) {
                                if (propNode
                                    .getTagName()
                                    .equals(TAG_PROPERTY)) {

                                    String key =
                                        propNode.getAttribute(TAG_KEY);
                                    if (key != null)
                                        if (!message.isPropertyReadOnly(key)) {
                                            Node valueNode =
                                                propNode.getFirstChild();
                                            // An empty XBR_Property, or one whose first child is
                                            // an element or a CDATA section, removes the property
                                            // instead of setting it.
                                            if (valueNode != null
                                                && valueNode.getNodeType()
                                                    == Node.TEXT_NODE) {
                                                message.setProperty(
                                                    key,
                                                    ((Text) valueNode)
                                                        .getData());
                                            } else {
                                                message.removeProperty(key);
                                            }
                                        }
                                }
                                propNode =
                                    XUtil.getNextSiblingElement(propNode);
                            }
                        }
                    }
                }

                // Set XBridge properties
                // Make sure the TargetContentType will be the same as the content type
                if (contentType != null) {
                    message.setProperty(
                        "xbd.target.contentType",
                        contentType);
                }

                // Set the payload of the message to the payload node 
                if (xBRPayloadNode == null){
                	// An XBR_Message with no usable payload child leaves the message with a null
                	// payload.
                	message.setPayload((Document)null);
                }
                else if (xBRPayloadNode.getNodeType() == Node.TEXT_NODE) {
                    // Text is encoded with the charset named in the content type, or the platform
                    // default charset when none is named.
                    message.setPayload(
                        getPayloadBytes(((Text) xBRPayloadNode).getData(), contentType));
                } else if (xBRPayloadNode.getNodeType() == Node.CDATA_SECTION_NODE)
                	message.setPayload(
                			getPayloadBytes(((CDATASection) xBRPayloadNode).getData(), contentType));
                else { 
                    // A document may hold only one element child, so the old root must be removed
                    // before the payload element is appended as the new root. Appending moves the
                    // node out of the detached XBR_Message subtree.
                    origDocument.removeChild(rootElement);
                    origDocument.appendChild(xBRPayloadNode);
                    message.setPayload(origDocument);
                }
            }
        }             

    }

    /**
     * Creates a payload that shows all the parts in the message along with 
     * their Content- headers.
     * @param message The Message returned from the previous pipe line step.
     */
    private void processMessageInfo(Message message) throws XException {
        try {
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            // Create the message info root node
            Element mediatorType =
                document.createElement(TAG_MESSAGE_INFO_ROOT);
            document.appendChild(mediatorType);

            Element parts = document.createElement(TAG_PARTS_ROOT);
            mediatorType.appendChild(parts);

            Iterator iter = message.iterator();
            // If the message gives no iterator, the payload is left as it was. An iterator with no
            // payloads yields an empty parts element.
            if (iter != null) {
                Payload nextPayload = null;
                while (iter.hasNext()) {
                    nextPayload = (Payload) iter.next();
                    addPayloadPart(nextPayload, document, parts);
                }
                message.setPayload(document);
            }

        } catch (ParserConfigurationException e) {
            String errMsg =
                new String(
                    "Enumerator Exception: ["
                        + e.getClass().getName()
                        + "]-\""
                        + e.getMessage()
                        + "\"");
            DocumentException exception =
                new DocumentException(
                    errMsg,
                    e,
                    getCategoryName(),
                    getCategoryName());
            log(XBridgeLogPriority.ERROR, exception.getMessage(), e);
            throw exception;
        }
    }

    /**
    * Adds each payload part to the payload this excludes headers nested 
    * with the contained payload.
    * @param payload The payload to add to the parts section.
    * @param document The payload Document.
    * @param parts The parts element the part is added to.
    */
    private void addPayloadPart(
        Payload payload,
        Document document,
        Element parts) {
        // The part element is added even when the payload has no Content- headers, giving an empty
        // part.
        Element part = document.createElement(TAG_PART_ROOT);
        parts.appendChild(part);

        String mimePrefix = "Content-";

        // 8 for "Content-". regionMatches returns false for header names shorter than that, so
        // they are skipped.
        int mimePrefixLength = mimePrefix.length();

        // Load the MIME header element. 
        Header bodyPartHeader = null;
        Enumeration mimeHeaders = payload.getMimeHeaders();

        while (mimeHeaders.hasMoreElements()) {
            bodyPartHeader = (Header) mimeHeaders.nextElement();
            String headerName = bodyPartHeader.getName();
            // The case-insensitive match lets "content-type" and "CONTENT-TYPE" through as well as
            // "Content-Type".
            if (headerName
                .regionMatches(
                    true,
                    0,
                    mimePrefix,
                    0,
                    mimePrefixLength)) {

                // Headers with a null value produce no element.
                if (bodyPartHeader.getValue() != null) {
                    String bodyPartString = bodyPartHeader.getValue();

                    if (TAG_CONTENT_ID.equalsIgnoreCase(headerName)) {
                        bodyPartString =
                            PayloadBase.getDecodedContentID(
                                bodyPartString);
                    }

                    // The header name, lowercased, becomes the element name, e.g. "Content-Type"
                    // gives content-type. A name that is not a legal XML name makes createElement
                    // throw a DOMException, which modify wraps.
                    Element partElement =
                        document.createElement(headerName.toLowerCase());
                    Text textNode =
                        document.createTextNode(bodyPartString);
                    partElement.appendChild(textNode);
                    part.appendChild(partElement);
                }
            }
        }
    }

    // Encodes text in the charset named by the content type, else the platform default charset
    private byte[] getPayloadBytes(String text, String contentType) {
        try {
            String charset = (contentType == null)
                ? null
                : new ContentType(contentType).getParameter("charset");
            return (charset == null) ? text.getBytes() : text.getBytes(charset);
        } catch (Exception e) {
            return text.getBytes();
        }
    }

    // Returns the first element, CDATA section or non-blank text child
    private Node getPayloadNode(Element propNode) {
    	// Whitespace-only text, such as indentation between tags, is skipped. Null is returned
    	// when XBR_MessagePayload has no element, CDATA section or non-blank text child.
    	Node node = propNode.getFirstChild();
    	while (node != null) {
    		if (node.getNodeType() == Node.ELEMENT_NODE)
    			break;
    		else if (node.getNodeType() == Node.CDATA_SECTION_NODE) 
    			break;
    		else if ((node.getNodeType() == Node.TEXT_NODE)) {
    			if (((Text)node).getData().trim().length() != 0)
    				break;
    		}
    		node = node.getNextSibling();
    	}
    	return node;
    }

}
