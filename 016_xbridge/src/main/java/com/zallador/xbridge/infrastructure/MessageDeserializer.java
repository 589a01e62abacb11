/*
 * Rebuilds a Message from its XML form, working as a SAX content handler. startDocument resets the
 * collected state. The element callbacks send property, header, payload and content elements to
 * helpers, and characters feeds text into whichever of header value, property value or content
 * buffer is open at the time. Payloads sit on a stack so nested payload elements can be attached
 * to their parents, and a plain parent is swapped for a multipart one when its first child closes.
 * Content text is buffered as ASCII and base64-decoded when its payload closes. endDocument hands
 * the gathered properties to the message, and main, printMsg and serialize form a round-trip demo.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeUtility;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class MessageDeserializer extends DefaultHandler implements MessageSerializerData {
    private Message message = null;
    /**
     * Outermost payload, set when the outermost payload element closes and handed to the message
     * when the message element ends; it stays null if the document has no payload.
     */
    private PayloadBase _payload;
    /**
     * Open payload elements with the innermost on top; endContent and endHeader work on the top
     * entry, so content and header elements must sit inside a payload.
     */
    private Stack payloadStack = new Stack();

    /**
     * Buffer for the current content element's text and the ASCII writer that feeds it; both are
     * set only between the start and end of a content element, and characters writes content only
     * while the writer is set.
     */
    private ByteCache output;
    private OutputStreamWriter outputWriter;

    /**
     * Name of the open header; while it is non-null, characters appends text to headerValue
     * instead of anything else.
     */
    private String headerName = null;
    private String headerValue = null;

    /**
     * Name and readOnly attribute of the open property; a non-null name makes characters collect
     * text into propertyValue, unless a header is open, which takes precedence.
     */
    private String propertyName = null;
    private String propertyReadOnly = null;
    private String propertyValue = null;
    private Hashtable properties = new Hashtable();
    private Properties readOnlyProperties = new Properties();

    public Message getMessage() {
        return this.message;
    }

    /**
     * Resets the message, both property maps and the payload stack, so one handler can parse
     * several documents in turn.
     */
    public void startDocument() throws SAXException {

        this.message = new Message();
        this.properties = new Hashtable();
        this.readOnlyProperties = new Properties();
        this.payloadStack.clear();
        this._payload = null;
    }

    /**
     * setProperties may throw XException, which is wrapped so the parser reports it as a SAX
     * failure.
     */
    public void endDocument() throws SAXException {
        try {
            this.message.setProperties(this.properties);
        } catch (XException x) {
            throw new SAXException(x);
        }
        this.message.setReadOnlyProperties(this.readOnlyProperties);

    }

    /**
     * Dispatches on the local name only, so elements match whatever their namespace; any other
     * name, including message, is ignored at start.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        if ("property".equals(localName)) {
            this.startProperty(namespaceURI, localName, qName, attrs);
        } else if ("header".equals(localName)) {
            this.startHeader(namespaceURI, localName, qName, attrs);
        } else if ("payload".equals(localName)) {
            Payload newPayload;

            newPayload = new Payload();
            this.payloadStack.push(newPayload);
        } else if ("payload".equals(localName)) {
            Payload newPayload;

            newPayload = new Payload();
            this.payloadStack.push(newPayload);
        } else if ("content".equals(localName)) {
            this.startContent(namespaceURI, localName, qName, attrs);
        }
    }

    /**
     * Each content element gets a fresh buffer; the text between its start and end is treated as
     * base64, which is plain ASCII, so an ASCII writer is enough.
     */
    private void startContent(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        this.output = new ByteCache();

        try {
            this.outputWriter = new OutputStreamWriter(output.getOutputStream(), "us-ascii");
        } catch (UnsupportedEncodingException ex) {
            throw new SAXException(ex);
        }
    }

    private void startHeader(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        this.headerName = attrs.getValue("name");
    }

    /**
     * Only the attributes are read here; the value arrives later through characters.
     */
    private void startProperty(String namespaceURI, String localName, String qName, Attributes attrs) {
        this.propertyName = attrs.getValue("name");
        this.propertyReadOnly = attrs.getValue("readOnly");
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if ("content".equals(localName)) {
            this.endContent();
        } else if ("header".equals(localName)) {
            this.endHeader();
        } else if ("property".equals(localName)) {
            this.endProperty();
        } else if ("message".equals(localName)) {
            // A message gets a payload only if an outermost payload element was completed.
            if (this._payload != null) {
                this.message.setPayload(this._payload);
            }
        } else if ("payload".equals(localName) || "payload".equals(localName)) {
            this.endPayload(namespaceURI, localName, qName);
        }
    }

    private void endContent() throws SAXException {
        // The content is stored still encoded on the top payload; endPayload decodes it later.
        Payload currentPayload = (Payload)this.payloadStack.peek();
        try {
            currentPayload.setContent(this.output, false);
        } catch (XException e) {
            throw new SAXException(e);
        } finally {
            // Clearing the writer means text after the content element, such as whitespace before
            // the closing payload tag, is no longer written.
            this.output = null;
            this.outputWriter = null;
        }
    }

    private void endPayload(String namespaceURI, String localName, String qName) throws SAXException {
        // Popping first lets the remaining stack size show whether this was the outermost payload:
        // with nothing left, it becomes the result.
        PayloadBase currentPayload = (PayloadBase)this.payloadStack.pop();

        if (this.payloadStack.size() == 0) {
            this._payload = currentPayload;
        } else {
            MultipartPayload mParent;
            PayloadBase parent=null;

            parent = (PayloadBase)this.payloadStack.peek();
            // a plain payload receiving a child becomes a multipart payload with the same headers
            if (parent instanceof Payload) {
                // The plain parent is replaced on the stack, so later siblings already find a
                // MultipartPayload; only the parent's headers are copied onto the new object.
                this.payloadStack.pop();
                InternetHeaders headers;

                headers = parent.getHeaders();
                parent = new MultipartPayload();
                parent.setHeaders(headers);
                this.payloadStack.push(parent);
            }
            mParent = (MultipartPayload)parent;
            mParent.addPayload(currentPayload);
            parent = null;
        }

        // Multipart payloads hold children rather than encoded bytes, so only plain payloads are
        // decoded.
        if (!(currentPayload instanceof Payload)) {
            return;
        }

        try {
            ByteCache temp;
            InputStream tempIn;
            OutputStream tempOut;
            byte b[];
            int c = 0;

            temp = new ByteCache();
            // The buffered text is base64-decoded into a new cache in 512-byte reads and then
            // replaces the payload's content; for example the text aGk= becomes the two bytes of
            // hi.
            tempIn = MimeUtility.decode(currentPayload.getByteCache().getInputStream(), "base64");
            tempOut = temp.getOutputStream();
            b = new byte[512];
            // read returns -1 at the end of the stream, which ends the loop.
            while ((c = tempIn.read(b, 0, 512)) > 0) {
                tempOut.write(b, 0, c);
            }
            ((Payload)currentPayload).setContent(temp, false);
        } catch (XException e) {
            throw new SAXException(e);
        } catch (MessagingException me) {
            throw new SAXException(me);
        } catch (IOException ioe) {
            throw new SAXException(ioe);
        }
    }

    private void endHeader() throws SAXException {
        // Headers attach to the innermost open payload, and a header set is created the first time
        // one is needed.
        PayloadBase currentPayload = (PayloadBase)this.payloadStack.peek();
        InternetHeaders headers = currentPayload.getHeaders();

        if (headers == null) {
            headers = new InternetHeaders();
            currentPayload.setHeaders(headers);

        }
        // setHeader replaces any earlier value with the same name, so a header repeated on one
        // payload keeps only its last value.
        headers.setHeader(this.headerName, this.headerValue);
        // This is an exact, case-sensitive match; the Content-Type value is also passed to the
        // payload as its content type.
        if ("Content-Type".equals(this.headerName)) {
            try {
                currentPayload.setContentType(this.headerValue);
            } catch (XException x) {
                throw new SAXException(x);
            }
        }
        // Clearing the name stops characters from sending later text into this header.
        this.headerValue = null;
        this.headerName = null;
    }

    private void endProperty() throws SAXException {
        try {
            if (this.propertyName != null) {
                // Hashtable and Properties reject null values, so a property element with no text
                // is stored as an empty string.
                if (this.propertyValue == null) {
                    this.propertyValue = "";
                }
                // Only the exact string true marks a property read-only; any other value, or no
                // attribute at all, puts it in the ordinary properties.
                if (this.propertyReadOnly != null && "true".equals(this.propertyReadOnly)) {
                    this.readOnlyProperties.put(this.propertyName, this.propertyValue);
                } else {
                    this.properties.put(this.propertyName, this.propertyValue);
                }
            }
        } finally {
            // Reset in finally so that a failed put does not leave later text routed to this
            // property.
            this.propertyValue = null;
            this.propertyName = null;
        }
    }

    /**
     * SAX may split one text node over several calls, so header and property values are
     * concatenated across calls.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (this.headerName != null) {
            if (this.headerValue == null) {
                this.headerValue = new String(ch, start, length);
            } else {
                this.headerValue = this.headerValue + (new String(ch, start, length));
            }
        } else if (this.propertyName != null) {
            if (this.propertyValue == null) {
                this.propertyValue = new String(ch, start, length);
            } else {
                this.propertyValue = this.propertyValue + (new String(ch, start, length));
            }
        } else {
            try {
                // skip leading whitespace of the chunk before writing content
                CharArrayReader cursor = new CharArrayReader(ch, start, length);
                int off;

                off = 0;
                // read returns -1 once the chunk is used up, and that value cast to char is not
                // whitespace, so an all-whitespace chunk of length n ends with off at n and writes
                // nothing; only the leading whitespace of each chunk is skipped.
                while(Character.isWhitespace((char)cursor.read())) {
                    off++;
                }
                if (this.outputWriter != null) {
                    this.outputWriter.write(ch, start + off, length - off);
                    // Flushing after each write pushes the text through to the byte cache at once.
                    this.outputWriter.flush();
                }
            } catch (Exception ex) {
                // Write failures are only printed, so parsing carries on.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Round-trip demo: parses outputTest.xml from the working directory, writes the result back
     * out through serialize and prints selected payloads.
     */
    public static void main(String args[]) {
        System.out.println("MessageDeserializer starting...");
        InputSource is;
        MessageDeserializer md;
        XMLReader parser;

        try {
            parser = XMLReaderFactory.createXMLReader();
            // External entities and external DTD loading are switched off, so the parser does not
            // fetch anything beyond the given reader.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            md = new MessageDeserializer();
            parser.setContentHandler(md);
          // Read a kool XML file
          is = new InputSource(new FileReader("outputTest.xml"));
          parser.parse(is);
          Message msg = md.getMessage();
          serialize(msg);
          printMsg(msg);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    private static void printMsg(Message msg) {
        PayloadBase payload;

        payload = msg.getPayloadByContentID("myID");
        // Prints payloads for a fixed list of content IDs; an ID with no payload is reported as
        // not found rather than failing.
        printPayload(msg, "myID");
        printPayload(msg, "Level2myID");
        printPayload(msg, "Level2secondContent");
        printPayload(msg, "ThreeID");
        printPayload(msg, "ThreeContent");
    }

    private static void printPayload(Message msg, String cid) {
        PayloadBase payload;

        payload = msg.getPayloadByContentID(cid);
        if (payload == null) {
            System.out.println("not found cid = " + cid);
            return;
        }
        System.out.println("cid = " + payload.getContentID());
        try {
            System.out.println("\tcontent =" + payload.getByteCache().toText());
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (XException ex) {
            ex.printStackTrace();
        }
    }

    private static void serialize(Message msg) {
        ByteCache cache;
        MessageSerializer serializer;
        FileOutputStream out = null;

        // Serializes into an in-memory cache first, so outputTestRes.xml is created only after
        // serialization succeeded; any serialization or write failure ends the process with status
        // 1.
        cache = new ByteCache();
        serializer = new MessageSerializer(cache.getOutputStream());
        try {
            serializer.toXML(msg);
        } catch(SAXException se) {
            se.printStackTrace();
            System.exit(1);
        } catch (MessagingException je) {
            je.printStackTrace();
            System.exit(1);
        } catch (XException xe) {
            xe.printStackTrace();
            System.exit(1);
        } catch (IOException le) {
            le.printStackTrace();
            System.exit(1);
        }
        try {
            out = new FileOutputStream(new File("outputTestRes.xml"));
            try {
                cache.writeContentsToStream(out);
                out.close();
            } catch (XException e) {
                e.printStackTrace();
                System.exit(1);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                System.exit(1);
            }
        } catch (FileNotFoundException ex) {
            // A file that cannot be opened is only printed, and the process does not exit.
            ex.printStackTrace();
        }
    }
}
