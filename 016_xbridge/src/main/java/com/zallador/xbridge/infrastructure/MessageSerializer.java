/*
 * Writes a Message as XML to one OutputStream through a Xerces XMLSerializer. toXML(Message) opens
 * the document and a message element whose id attribute is the original message id, writes a
 * properties block, then hands the root payload to toXML(PayloadBase). That method recurses
 * through the payload tree: multipart nodes become payload elements wrapping their headers and
 * children, and leaves get headers plus a content element holding their bytes base64-encoded. The
 * serializer is bound to the stream in the constructor, and cbuf is shared by every leaf written
 * through an instance. main builds a sample message, serializes it into a ByteCache and dumps it.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeUtility;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Serialize a Message instance into an XML stream.
 * @see Message
 * @see Payload
 *
 */
public class MessageSerializer implements MessageSerializerData {

private static final String ID_ATTR = "id";

/**
 * Kept only so getOutputStream can hand back the stream the serializer writes to.
 */
private OutputStream _output = null;
private XMLSerializer serializer = null;
/**
 * Leaf content is copied through cbuf in chunks of at most len (1024) chars; the same array is
 * reused for every leaf.
 */
private int len = 1024;
private char[] cbuf = new char[len];

public  MessageSerializer(OutputStream output) {
	_output = output;
	// Xerces output format with method "xml", no explicit encoding and indenting off.
	serializer = new XMLSerializer(new OutputFormat("xml", null, false));
	serializer.setOutputByteStream(output);  // serialize to OutputStream output
}

public OutputStream getOutputStream() {
	return _output;
}

/**
 * dump a message struct into its XML representation
 */
public void toXML(Message m) 
					throws SAXException, MessagingException, XException, IOException {
	serializer.startDocument();	
	AttributesImpl atts = new AttributesImpl();
	atts.addAttribute("",ID_ATTR,"","" ,getOriginalMessageID(m));					
	serializer.startElement("",TAG_MESSAGE,"", atts);	// start <message>
	streamProperties(m);
	// A null root payload makes toXML(PayloadBase) return at once, so the message element then
	// holds only the properties.
	PayloadBase pb = m.getPayloadMember();
	toXML(pb);
	serializer.endElement(TAG_MESSAGE);	// end </message>
	serializer.endDocument();
}

private String getOriginalMessageID(Message m) {
	String rc = (String) m.getProperty("xbd.original.message.id");	
	return rc;
}
	
public void toXML(PayloadBase pb) 
					throws SAXException, MessagingException, XException, IOException {
	if (pb == null) {	
		return; 
	}
	// Leaves go to the private Payload overload; a multipart node writes its own headers and then
	// recurses into each child, so nested payload elements mirror the tree, e.g. the three-level
	// tree built in test() yields three nested payload elements.
	if (! pb.isMultipart()) {
		toXML((Payload)pb);
	} else {
		serializer.startElement(TAG_PAYLOAD,null);	// start <payload> for multipart node
		streamHeaders(pb.getMimeHeaders());
		for(Iterator iterator =  pb.iterator(); iterator.hasNext(); ) {
			PayloadBase cpb = (PayloadBase)iterator.next();
			toXML(cpb);
		}
		serializer.endElement(TAG_PAYLOAD);	// end </payload> for multipart node
	}
}

private void toXML(Payload p) 
					throws SAXException, MessagingException, XException, IOException {

	boolean eof = false;

	// The encoded reader is built before any tag is written, so an encoding failure propagates
	// before a payload element is opened.
	InputStreamReader ir = getEncodedInputStream(p);	
	serializer.startElement(TAG_PAYLOAD,null);	// start <payload>	
	Enumeration headers = p.getMimeHeaders();					
	streamHeaders(headers);
		
	serializer.startElement("",TAG_CONTENT,"",null);	// start <content>
	while(!eof) {
			// read.
			int count = 0;
			int total = 0;
			// Fills cbuf until it holds len chars or read returns -1; e.g. 2600 base64 chars give
			// passes of 1024, 1024 and 552, the last ending with -1.
			while (total < len && (count = ir.read(cbuf,total,len-total)) != -1) {
				total += count;
			} 
			// count keeps the last read result; when cbuf was filled exactly, count is positive
			// and another pass runs, which may read nothing and only detect the end.
			if (count == -1) {
				eof = true;
			}
			// write.
			if (total > 0) {
				serializer.characters(cbuf, 0, total);
			}
			
		}
	serializer.endElement(TAG_CONTENT);	// end </content>
	serializer.endElement(TAG_PAYLOAD);	// end </payload>
}

/**
 * Each header becomes a header element with a name attribute and its value as text; atts is
 * cleared after each element so names do not pile up.
 */
private void streamHeaders(Enumeration e) throws SAXException {
	AttributesImpl atts = new AttributesImpl();
	serializer.startElement(TAG_HEADERS,null);	// start <headers>
	while (e.hasMoreElements()) {
		Header h = (Header) e.nextElement();
		atts.addAttribute("",ATTR_NAME,"","", h.getName());
		serializer.startElement("",TAG_HEADER,"", atts);						// start <header> with name attribute
		char[] ca = h.getValue().toCharArray();	// serialize value.
		serializer.characters(ca,0,ca.length);
		serializer.endElement("",TAG_HEADER,"");	// end </header>
		atts.clear();							// clear attributes for next pass.
	}		
	serializer.endElement(TAG_HEADERS); // end </headers>
}

private void streamProperties(Message m) throws SAXException {	
	serializer.startElement(TAG_PROPERTIES, null);
	// Read-write properties come first, then read-only ones marked readOnly="true"; a key present
	// in both maps yields two property elements.
	streamProperties(m.getRWProperties(), false);
	streamProperties(m.getReadProperties(), true);	
	serializer.endElement(TAG_PROPERTIES);
}

private void streamProperties(Map map, boolean isReadOnly) throws SAXException {
	if (map == null) {
		return;
	}
	AttributesImpl atts = new AttributesImpl();
	Set set = map.entrySet();
	for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
		Map.Entry entry = (Map.Entry)iterator.next();
		Object value = entry.getValue();
		Object key = entry.getKey();
		// Only entries with non-null key and a String or StringBuffer value are written, so the
		// Hashtable stored under "Not a string" in createMessage is left out.
		if (value == null || key == null) {	// skip null value or key attributes.
			continue;
		}
		boolean isString = (value instanceof String);
		boolean isStringBuffer = (value instanceof StringBuffer);
		if (!(isString || isStringBuffer)) {
			// skip non string objects.
			continue;
		}
		String valstr = isStringBuffer ? ((StringBuffer)value).toString() : (String)value;
		atts.addAttribute("",ATTR_NAME,"","", (String)key);						// store name attributes
		if(isReadOnly) {
			atts.addAttribute("",ATTR_READONLY,"", "", BOOLEAN_TRUE); 	
		}
		serializer.startElement("",TAG_PROPERTY,"", atts);	// start <property> with name attribute
		char[] ca = valstr.toCharArray();	// serialize value.
		serializer.characters(ca,0,ca.length);
		serializer.endElement("",TAG_PROPERTY,"");	// end </property>
		atts.clear();							// clear attributes for next pass.
	}		
}

private InputStreamReader getEncodedInputStream(Payload payload) throws
		MessagingException, UnsupportedEncodingException, XException {
		
	// The payload bytes are base64-encoded into a fresh ByteCache and read back as us-ascii, which
	// covers every base64 character.
	ByteCache encodedCache = new ByteCache();
	ByteCache pbc = payload.getByteCache();

	OutputStream encoder = null; 	
	
	encoder = MimeUtility.encode(encodedCache.getOutputStream(), "base64");
	
	pbc.writeContentsToStream(encoder);
	try {
		// Closing the encoder flushes the final base64 group and padding; reading encodedCache
		// before this would miss the tail.
		encoder.close();
	} catch (IOException ioe) {
		// the exception is created but not propagated
		new XException("Failed to encode byte cache : " + ioe.getMessage());
	}
	return new InputStreamReader(encodedCache.getInputStream(), "us-ascii");
}

public static void main(String[] args) {
	MessageSerializer.test1();
}

/**
 * Shows that InternetHeaders looks up names case-insensitively: the value set under "Message-ID"
 * is also returned for "Message-Id"; the payload is built with a null ByteCache.
 */
private static void test1() {
	try {
		
		String contentType = "text/xml";
		InternetHeaders payloadHeaders = new InternetHeaders();
		payloadHeaders.addHeader("MyOwnHeader", "a value");
		payloadHeaders.setHeader("Message-ID", "Message-ID ID all upper cases");
		String[] v1 = payloadHeaders.getHeader("Message-ID");
		showHeaders(v1);
		v1 = payloadHeaders.getHeader("Message-Id");
		showHeaders(v1);

		InternetHeaders payload1Headers = new InternetHeaders();
		payload1Headers.addHeader("Content-Type", contentType);
		FileInputStream fis = new FileInputStream("payload.xml");
		fis.close();
		Payload payload = new Payload("myID", payload1Headers, null);
		payload.setContentID("myID");

		Message message = createMessage(payload);
		ByteCache xmlCache = serializeMessage(message);
		dumpByteCache(xmlCache, "outputTest.xml");
	} catch (XException xe) {
		xe.printStackTrace();	
	} catch (IOException ioe) {
		ioe.printStackTrace();	
	}
}

private static void showHeaders(String[] v1) {
	for (int i = 0; i < v1.length; i++) {
		System.out.println("index :" + i + " value = " + v1[i]);
	}
}

/**
 * Writes the cache to the named file and then prints it as text; a write failure ends the process
 * with status 1, a file that cannot be opened only returns.
 */
private static void dumpByteCache(ByteCache xmlCache, String fromFile) {
	try {
		FileOutputStream fos = new FileOutputStream(new File(fromFile));
		try {
			xmlCache.writeContentsToStream(fos);
			fos.close();
		} catch (XException xe) {
			xe.printStackTrace();
			System.exit(1);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.exit(1);
		} 
		
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		return;
	}
	
	
	try {
		String body = xmlCache.toText();
		System.out.println(xmlCache.toText());
	} catch (IOException ioe) {
		ioe.printStackTrace();
	} 
}

/**
 * Builds a Message from a property table holding two strings and one non-string value, attaches
 * the payload and copies the message id into the original-id property that toXML writes as the id
 * attribute.
 */
private static Message createMessage(PayloadBase payload) {
	Hashtable propertyTable = new Hashtable();
	propertyTable.put("propertyONE", "value111111111111111");
	propertyTable.put("propertyTWO", "value222222222222222");
	propertyTable.put("Not a string", propertyTable);
	Message message = null;
	try {
		message = new Message(propertyTable);
		message.setPayload(payload);
		message.setProperty( "xbd.original.message.id", message.getId());
	} catch (XException xe) {
		xe.printStackTrace();
		System.exit(1);
	}
	return message;
}

/**
 * Serializes into an in-memory ByteCache through its output stream; any failure ends the process
 * with status 1.
 */
private static ByteCache serializeMessage(Message message) {
	ByteCache bc = new ByteCache();
	MessageSerializer messageSerializer = new MessageSerializer(bc.getOutputStream());
	try {
		messageSerializer.toXML(message);
	} catch (SAXException se) { 
		se.printStackTrace();
		System.exit(1);
	} catch (MessagingException me) {
		me.printStackTrace();
		System.exit(1);
	} catch (XException xe) {
		xe.printStackTrace();
		System.exit(1);
	} catch (IOException ioe) {
		ioe.printStackTrace();
		System.exit(1);
	}
	return bc;
}

/**
 * Builds a top multipart with a leaf and a second content, nests a level-two multipart in it and a
 * level-three one inside that, queries a content id not present, then serializes and dumps the
 * message.
 */
private static void test()  {
	
	MultipartPayload topMP = null;
	try {
		String contentType = "text/plain";
		InternetHeaders payloadHeaders = new InternetHeaders();
		payloadHeaders.addHeader("MyOwnHeader", "a value");
		topMP = new MultipartPayload();
		InternetHeaders payload1Headers = new InternetHeaders();
		payload1Headers.addHeader("Content-Type", contentType);
		Payload payload = new Payload("myID", payload1Headers, new ByteCache("123".getBytes()));
		payload.setContentID("myID");
		topMP.addPayload(payload);

		// nextLevelMP is the same object as topMP, so the second content lands in the top
		// multipart.
		MultipartPayload nextLevelMP = topMP;
		nextLevelMP.setPayload("secondContent", "text/plain", new ByteCache("secondContent".getBytes()));

	} catch (XException xe) {
		xe.printStackTrace();	
	} catch (IOException ioe) {
		ioe.printStackTrace();	
	}
	MultipartPayload level2MP = null; 
	try {
		//adding a multipart to the top payload.
		level2MP = new MultipartPayload();
		InternetHeaders payloadHeaders = new InternetHeaders();
		Payload firstLevelPayload = new Payload("Level2myID", payloadHeaders, new ByteCache("Level2 justAStringThatIsLongerThan16".getBytes()));
		firstLevelPayload.setContentID("Level2myID");
		level2MP.addPayload(firstLevelPayload);

		level2MP.setPayload("Level2secondContent", "text/plain", new ByteCache("12".getBytes()));
		topMP.addPayload(level2MP);
	} catch (XException xe) {
		xe.printStackTrace();	
	} catch (IOException ioe) {
		ioe.printStackTrace();	
	}
	// adding another multipart to level2MP
	MultipartPayload level3MP = null;
	try {
		level3MP = new MultipartPayload();
		InternetHeaders payloadHeaders = new InternetHeaders();
		Payload firstLevelPayload = new Payload("ThreeID", payloadHeaders, new ByteCache("333333 justAStringThatIsLongerThan16".getBytes()));
		firstLevelPayload.setContentID("ThreeID");
		level3MP.addPayload(firstLevelPayload);

		level3MP.setPayload("ThreeContent", "text/plain", new ByteCache("333333secondContent".getBytes()));
		level2MP.addPayload(level3MP);
	} catch (XException xe) {
		xe.printStackTrace();	
	} catch (IOException ioe) {
		ioe.printStackTrace();	
	}

	Message message = createMessage(topMP);

	Payload found = message.getPayloadByContentID("JunkPayloadID");
	ByteCache xmlCache = serializeMessage(message);
dumpByteCache(xmlCache, "outputTest.xml");

}
}
