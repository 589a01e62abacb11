package com.belnonex.iflow.kpilistener;

import com.belnonex.iflow.common.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to parse an XML configuration file. It will generate a
 * list of KPI configurations based on the configuration data.
 * </p>
 * <p>
 * The configuration is first read into a byte array. This data is then
 * converted to an InputStream. This input stream is then passed to the SAX
 * parser for parsing.
 * </p>
 * <p>
 * The configuration file is of the following structure.
 * 
 * <pre>
 * 	&lt;KPIListener&gt;
 * 		&lt;KPI&gt;
 * 			&lt;ScanInterval&gt;
 *     			&lt;!-- Frequency of KPI scans in milliseconds --&gt;
 *     			3000
 *     		&lt;/ScanInterval&gt;
 *     	&lt;/KPI&gt;
 * 	&lt;/KPIListener&gt;
 * </pre>
 * 
 * </p>
 */
class ConfigParser extends DefaultHandler {

	/**
	 * currentElement holds one of these codes. Only ELEM_SCAN_INTERVAL makes characters() store a
	 * value.
	 */
	private static final int ELEM_UNKNOWN = -1;

	private static final int ELEM_SCAN_INTERVAL = 3;
	
	private static final String ELEM_NAME_KPI = "KPI";
	private static final String ELEM_NAME_SCAN_INTERVAL = "ScanInterval";

	/** A stack to store the KPI configurations being parsed. */
	private Stack stack = new Stack();

	/**
	 * A Vector to store KPI configurations populated from the XML
	 * configuration file.
	 */
	private Vector kpiConfs = new Vector();

	/**
	 * The element whose value is currently being read.
	 */
	private int currentElement;

	/** The ScanInterval text read so far for the current ScanInterval element. */
	private StringBuffer intervalText = new StringBuffer();

	/** Logging object for debugging and tracing purpose. */
	private DebugLog dLog;

	/**
	 * Constructs a ConfigParser.
	 */
	public ConfigParser() {
		super();
		currentElement = ELEM_UNKNOWN;
		dLog = new DebugLog("ConfigParser");
	}

	/**
	 * This parses the XML configuration file and returns a vector of
	 * KPIConf objects.
	 * 
	 * @param fileName
	 *            The configuration file containing the XML data, including the
	 *            file system path.
	 * @return A vector of KPIConf objects.
	 */
	public Vector parse(String fileName) {
		dLog.prn(2, "parse(" + fileName + "): Started");
		try {
			File confFile = new File(fileName);

			// The length is cast to int, so the whole file must fit in one array, which means
			// under 2 GiB.
			byte fileContents[] = new byte[(int) confFile.length()];

			FileInputStream fis = new FileInputStream(confFile);

			try {
				fis.read(fileContents, 0, fileContents.length);
			} finally {
				fis.close();
			}

			ByteArrayInputStream strBufInStrm = new ByteArrayInputStream(
					fileContents);

			SAXParserFactory spf = SAXParserFactory.newInstance();

			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Set on the factory before newSAXParser, because only parsers created after this get
			// these features.
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser saxParser = spf.newSAXParser();

			XMLReader myReader = saxParser.getXMLReader();

			// This object receives the SAX callbacks. Parse state lives in its fields, so calling
			// parse again on the same instance adds to the same kpiConfs vector.
			myReader.setContentHandler(this);

			InputSource is = new InputSource(strBufInStrm);

			myReader.parse(is);

		} catch (Exception e) {
			// Any failure, such as a missing file, malformed XML or a non-numeric interval, is
			// logged. The KPIConfs completed so far are returned, possibly none.
			dLog.prn(0,
					"Failed to parse KPIListener configuration file : "
							+ fileName);
			dLog.prnEx(e, "parse: ");
		}
		dLog.prn(2, "parse(): Completed");
		// Returns the vector held by this parser, not a copy.
		return kpiConfs;
	}

	/**
	 * This method is called when an opening tag is encountered.
	 * 
	 * @param namespaceURI
	 *            The namespace of the tag.
	 * @param localName
	 *            The local name of the tag.
	 * @param qName
	 *            The qualified name of the tag.
	 * @param attr
	 *            The attributes contained in the tag.
	 * @throws SAXException
	 *             Thrown to indicate a generic SAX exception.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		dLog.prn(2, "startElement(" + namespaceURI + ", "
				+ localName + ", " + qName + "): Started");
		// Names match qName case-insensitively. Each KPI start pushes a fresh KPIConf whose
		// scanInterval is 0 until a ScanInterval value is read.
		if (qName.equalsIgnoreCase(ELEM_NAME_KPI)) {
			KPIConf kpiConf = new KPIConf();
			stack.push(kpiConf);
		} else if (qName.equalsIgnoreCase(ELEM_NAME_SCAN_INTERVAL)) {
			currentElement = ELEM_SCAN_INTERVAL;
			intervalText.setLength(0);
		} else {
			// Any other element resets currentElement, so its text is ignored.
			currentElement = ELEM_UNKNOWN;
		}
		dLog.prn(2, "startElement(): Completed");
	}

	/**
	 * This method is called when an closing tag is encountered.
	 * 
	 * @param namespaceURI
	 *            The namespace of the tag.
	 * @param localName
	 *            The local name of the tag.
	 * @param qName
	 *            The qualified name of the tag.
	 * @throws SAXException
	 *             Thrown to indicate a generic SAX exception.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		dLog.prn(2, "endElement(" + namespaceURI + ", "
				+ localName + ", " + qName + "): Started");
		if (qName.equalsIgnoreCase(ELEM_NAME_KPI)) {
			// Pops the KPIConf pushed by the matching start tag. KPIs are collected in the order
			// they close.
			kpiConfs.addElement(stack.pop());
		}
		dLog.prn(2, "endElement(): Completed");
	}

	/**
	 * This method is called when value within an element is encountered.
	 * 
	 * @param ch
	 *            A character array that the value is part of.
	 * @param start
	 *            The location in the character array where the element value
	 *            begins.
	 * @param length
	 *            The number of characters to be read from the character array.
	 * @throws SAXException
	 *             Thrown to indicate a generic SAX exception.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		dLog.prn(2, "characters(" + start + ", " + length
				+ "): Started");
		String rawValue = new String(ch, start, length);
		// Trimming reduces the indented text in the documented layout to the bare number, e.g. "\n
		// 3000\n  " becomes "3000".
		String value = rawValue.trim();
		if (DebugLog.TRACE_INF)
			dLog.prn("value : " + value);
		// Whitespace between tags stops here, before stack.peek(). Non-blank text outside any KPI
		// element would make peek throw EmptyStackException.
		if (value.equals("")) {
			// empty string
			dLog.prn(2, "characters(): Completed");
			return;
		}
		Object obj = stack.peek();
		switch (currentElement) {
		// parseLong throws NumberFormatException for non-numeric text. This ends the parse through
		// the catch in parse().
		case ELEM_SCAN_INTERVAL:
			((KPIConf) obj).scanInterval = Long.parseLong(intervalText.append(value).toString());
			break;
		default:
			// cannot process this
			dLog.prn(2, "Cannot process data " + value);
			break;
		}

		dLog.prn(2, "characters(): Completed");
	}
}
