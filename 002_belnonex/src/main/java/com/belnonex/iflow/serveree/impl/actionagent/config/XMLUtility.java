package com.belnonex.iflow.serveree.impl.actionagent.config;

import com.belnonex.iflow.common.DebugLog;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Use the SAX Parser to read the XML Model, retrieve each Node and store its data in a Table
public class XMLUtility extends DefaultHandler {

     /**
      * All parses share this static table and the static writer below, which is why generateMap is
      * synchronized.
      */
     private static DebugLog dLog  = new DebugLog("XMLUtility");
     private static Writer out;
     private static Hashtable xmlTable = new Hashtable();
     private boolean add = true;
     private String eName = null;
     // The text of the element most recently opened, joined from all its chunks.
     private StringBuffer text = new StringBuffer();

	/**
	 * XMLUtility - Constructor
	 */
    public XMLUtility() {
        super();
		dLog.prn(2, "XMLUtility(): Inside Constructor");
    }

	/**
	 * generateMap - Get the necessary information from the Model XML
	 *
     * @param xmlFileName - XML Model definition as a string
	 */
    public static synchronized void generateMap(String xmlFileName) throws Exception {
		dLog.prn(2, "generateMap(" + xmlFileName + "): Started");
        // The argument is parsed as XML text itself; it is never opened as a file.
        InputSource inputsource  = new InputSource(new StringReader(xmlFileName));
        DefaultHandler handler   = new XMLUtility();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
    		// Entries from an earlier document are dropped, so the table holds only the last
    		// parsed model.
    		xmlTable.clear();
    		// This must be assigned before parsing, because endDocument flushes it.
    		out = new OutputStreamWriter(System.out, "UTF8");
    		// Do not resolve external entities
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		SAXParser saxParser = factory.newSAXParser();
    		saxParser.parse(inputsource, handler);
        }
        catch(Throwable t) {
        	t.printStackTrace();
        	throw new Exception(t);
        }
		dLog.prn(2, "generateMap(): Completed");
    }

	/**
	 * emit - Prints a string to standard output
	 *
     * @param s - String to be printed
	 */
    private void emit(String s) throws SAXException {
            	System.out.println(s);
    }

	/**
	 * nl - Does nothing
	 */
     private void nl() throws SAXException {
    }

    /**
     * Is called when the document is started
     */
    public void startDocument() throws SAXException {
    	dLog.prn(2, "Inside startDocument()");
        emit("<?xml version='1.0' encoding='UTF-8'?>");
        nl();
    }

    /**
     * Is called when the document is finished
     */
    public void endDocument() throws SAXException {
		dLog.prn(2, "endDocument(): Started");
        try {
            nl();
            out.flush();
        }
		catch (IOException e) {
            throw new SAXException("I/O error", e);
		}
		dLog.prn(2, "endDocument(): Completed");
    }

    /**
     * Is called when an element is started
     *
     * @param namespaceURI - namespace URI
     * @param sName - Simple (local) Name
     * @param qName - Qualified Name
     * @param attrs - Element Attributes
     */
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) 
    	throws SAXException {
		dLog.prn(2, "startElement(" + namespaceURI + ", " + sName + ", " + qName + "): Started");
            // Text is stored only until the next closing tag, so the key is always the element
            // most recently opened.
            this.add = true;
            this.eName = sName; // element name
            this.text.setLength(0);
            // Without namespace awareness the local name is empty and only the qualified name
            // carries the tag.
            if ("".equals(eName)) eName = qName; // namespaceAware = false

            if (attrs != null) {
              for (int i = 0; i < attrs.getLength(); i++) {
                 String aName = attrs.getLocalName(i); // Attr name
                 if ("".equals(aName)) aName = attrs.getQName(i);
                 emit("");
              }
          }
		dLog.prn(2, "startElement(): Completed");
    }


    /**
     * Is called when an element is ended
     *
     * @param namespaceURI - namespace URI
     * @param sName - Simple (local) Name
     * @param qName - Qualified Name
     */
    public void endElement(String namespaceURI, String sName, String qName) 
    	throws SAXException {
		dLog.prn(2, "endElement(" + namespaceURI + ", " + sName + ", " + qName + "): Started");
    		// This stops text that follows a closing tag, such as whitespace between siblings,
    		// from overwriting the value of the element just closed.
    		this.add = false;
            String eName = sName; // element name
            if ("".equals(eName)) eName = qName; // not namespaceAware
		dLog.prn(2, "endElement(): Completed");
    }



    /**
     * Is called for the character data of an element
     *
     * @param buf - Buffer having the element data
     * @param offset - offset of data to be read
     * @param len - length of data to be read
     */
    public void characters(char buf[], int offset, int len) throws SAXException {
		dLog.prn(2, "characters(" + offset + ", " + len + "): Started");
            // The parser may hand one element's text over in several chunks, for instance around
            // an entity reference, so each call stores the text joined so far under the element
            // name; a later element of the same name replaces it. For "<A><B>x</B></A>" the table
            // holds B="x". An empty element like
            // <JavaMailContents></JavaMailContents> gives no call and no key. "<JavaMailHost>
            // </JavaMailHost>" stores a single space.
            String s = new String(buf, offset, len);
            if (add) {
            		emit("The Value of " + eName + " is set");
                    xmlTable.put(eName, text.append(s).toString());
            }
		dLog.prn(2, "characters(): Completed");
     }
    
    /**
     * getXmlMap - Returns the Model XML data as a Map
     *
     * @return Model definition XML
     */
	public Map getXmlMap() {
		return this.xmlTable;
	}
		
	public static void main(String[] args) throws Exception
	{
		String uri1 = "<ServiceSpecificInfo><JavaMail><JavaMailHost> </JavaMailHost><JavaMailUser> </JavaMailUser><JavaMailPassword> </JavaMailPassword><JavaMailItem><JavaMailAddress>someone@mail.example</JavaMailAddress><JavaMailSubject> </JavaMailSubject><JavaMailFlags> </JavaMailFlags><JavaMailContents></JavaMailContents></JavaMailItem><Security><Encryption>None</Encryption></Security></JavaMail></ServiceSpecificInfo>";
		XMLUtility.generateMap(uri1);
    }
	
}
