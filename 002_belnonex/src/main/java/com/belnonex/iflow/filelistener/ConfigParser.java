/*
 * Reads a FileListener configuration file into a Vector of DirectoryConf objects, one per
 * Directory element, in the order those elements close. The file is read into memory and passed to
 * a SAX reader, with this class as the content handler. startElement, characters and endElement
 * share three things: a stack of objects under construction, a current-element code and a text
 * buffer. After the SAX pass, default directory and move paths are applied according to the
 * application security mode. Each directory then receives the raw FileHandlerConfiguration XML
 * found by XPath.
 */
package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.common.BaseSystemEnvironment;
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

class ConfigParser extends DefaultHandler{

	private DebugLog dLog = new DebugLog("ConfigParser");

	//Valid elements
	private static final int ELEM_UNKNOWN = -1;
	/**
	 * Codes for the elements whose text is stored. Only their distinctness matters, since
	 * characters uses them solely as switch labels.
	 */
	private static final int ELEM_PATH = 2;
	private static final int ELEM_SCAN_INTERVAL = 3;
	private static final int ELEM_STABLE_TIME = 4;
	private static final int ELEM_MOVE = 7;
	private static final int ELEM_DELETE = 8;
	private static final int ELEM_FILE_HANDLER_CLASS = 10;

	//Element names
	private static final String ELEM_NAME_DIRECTORY = "Directory";
	/**
	 * Names are compared case-insensitively, so path or PATH also match.
	 */
	private static final String ELEM_NAME_PATH = "Path";
	private static final String ELEM_NAME_SCAN_INTERVAL = "ScanInterval";
	private static final String ELEM_NAME_STABLE_TIME = "StableTime";
	private static final String ELEM_NAME_ON_SUCCESS = "OnSuccess";
	private static final String ELEM_NAME_ON_ERROR = "OnError";
	private static final String ELEM_NAME_MOVE = "Move";
	private static final String ELEM_NAME_DELETE = "Delete";
	private static final String ELEM_NAME_FILE_HANDLER_CLASS = "FileHandlerClass";

	/**
	 * Holds the DirectoryConf being built at the bottom, with an OnSuccess or OnError
	 * PostProcessingConf above it while inside that section.
	 */
	private Stack stack = new Stack();
	/**
	 * Completed directories, appended at each Directory end tag and returned by parse.
	 */
	private Vector dirConfs = new Vector();

	/**
	 * Set by each start tag and never reset by end tags; it decides which field characters writes
	 * to.
	 */
	private int currentElement = ELEM_UNKNOWN;

	/** The text read so far since the last start or end tag. */
	private StringBuffer text = new StringBuffer();

	private String appId;
	private String tenantName = null;
	
	public ConfigParser() 
	{
		this("Default","System");		/* default tenant */
	}

	/**
	 * Both values are used only to build default paths in setValueForTagMissing; note that
	 * tenantName comes first.
	 */
	public ConfigParser(String tenantName, String appId){
		this.appId = appId;
		this.tenantName = tenantName;
	}

	/**
	 * Returns the same Vector even on failure, so callers get whatever directories were complete
	 * before the error, possibly none.
	 */
	public Vector parse(String fileName){
		dLog.prn(2, "parse(" + fileName + "): Started");
		try{
			File confFile = new File(fileName);
			byte[] fileContents = new byte[(int)confFile.length()];
			FileInputStream fis = new FileInputStream(confFile);
			try {
				fis.read(fileContents, 0, fileContents.length);
			} finally {
				fis.close();
			}
			ByteArrayInputStream strBufInStrm = new ByteArrayInputStream(fileContents);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			XMLReader myReader = saxParser.getXMLReader();

			myReader.setContentHandler(this);
			InputSource is = new InputSource(strBufInStrm);

			myReader.parse(is);
			
			// Must run after parsing, because defaults depend on which tags were present. A
			// Directory without OnSuccess or OnError keeps that section unset.
			setValueForTagMissing();

			fis = new FileInputStream(confFile);
			XpathHelper xh = new XpathHelper(fis);
			// XPath positions start at 1, so entry i is paired with Directory[i+1]; for example,
			// the first entry gets //Directory[1]//FileHandlerConfiguration.
			for (int i=0; i< dirConfs.size(); i++){
				((DirectoryConf)dirConfs.elementAt(i)).fileHandlerConfigXml = 
					xh.getFileHanderConfiguration("//" + ELEM_NAME_DIRECTORY + "["+ (i+1) + "]//FileHandlerConfiguration");
				dLog.prn(2, "custom info : " + ((DirectoryConf)dirConfs.elementAt(i)).fileHandlerConfigXml);
			}

		}catch (Exception e){
			// Any failure ends parsing here, including a ScanInterval or StableTime value that
			// Long.parseLong rejects.
			dLog.prn(0, "Failed to parse FileListener configuration file : " + fileName);
			dLog.prnEx(e, "parse: ");
		}
		dLog.prn(2, "parse(): Completed");
		return dirConfs;
	}

	public void startElement(String namespaceURI,
			String localName,
			String qName,
			Attributes attr) throws SAXException { 
		dLog.prn(2, "startElement(" + namespaceURI + ", " + localName + ", " + qName + "): Started");
		// Clearing the buffer at every tag keeps text collected inside one element from leaking
		// into the next.
		text.setLength(0);
		if(qName.equalsIgnoreCase(ELEM_NAME_DIRECTORY)  ){
			DirectoryConf dirConf = new DirectoryConf();
			stack.push(dirConf);
		}else if(qName.equalsIgnoreCase(ELEM_NAME_PATH) ){
			currentElement = ELEM_PATH;
		}else if(qName.equalsIgnoreCase(ELEM_NAME_SCAN_INTERVAL) ){
			currentElement = ELEM_SCAN_INTERVAL;
		}else if(qName.equalsIgnoreCase(ELEM_NAME_STABLE_TIME) ){
			currentElement = ELEM_STABLE_TIME;
		}else if(qName.equalsIgnoreCase(ELEM_NAME_ON_SUCCESS)) {
			PostProcessingConf ppc = new PostProcessingConf();
			ppc.onSuccess = true;
			stack.push(ppc);
		}else if(qName.equalsIgnoreCase(ELEM_NAME_ON_ERROR)){
			PostProcessingConf ppc = new PostProcessingConf();
			ppc.onSuccess = false;
			stack.push(ppc);
		}else if(qName.equalsIgnoreCase(ELEM_NAME_DELETE)){
			((PostProcessingConf)stack.peek()).deleteFile = true;
			// Delete must sit inside OnSuccess or OnError, because the stack top was just cast to
			// PostProcessingConf.
			currentElement = ELEM_DELETE;
		}else if(qName.equalsIgnoreCase(ELEM_NAME_MOVE)) {
			currentElement = ELEM_MOVE;
		}else if(qName.equalsIgnoreCase(ELEM_NAME_FILE_HANDLER_CLASS)) {
			currentElement = ELEM_FILE_HANDLER_CLASS;
		}else {
			currentElement = ELEM_UNKNOWN;
		}
		dLog.prn(2, "startElement(): Completed");
	}

	public void endElement(String namespaceURI,
			String localName,
			String qName)
	throws SAXException
	{
		dLog.prn(2, "endElement(" + namespaceURI + ", " + localName + ", " + qName + "): Started");
		text.setLength(0);
		if(qName.equalsIgnoreCase(ELEM_NAME_DIRECTORY)){
			// A Directory closes after its OnSuccess and OnError sections have been popped, so the
			// stack top is the finished DirectoryConf.
			dirConfs.addElement(stack.pop());
		}else if(qName.equalsIgnoreCase(ELEM_NAME_ON_SUCCESS)) {
			// Pops the section and attaches it to the DirectoryConf now on top; a second OnSuccess
			// in the same Directory replaces the first.
			PostProcessingConf ppc = (PostProcessingConf)stack.pop();
			DirectoryConf dirConf = (DirectoryConf)stack.peek();
			dirConf.onSuccess = ppc;
		}else if(qName.equalsIgnoreCase(ELEM_NAME_ON_ERROR)) {
			PostProcessingConf ppc = (PostProcessingConf)stack.pop();
			DirectoryConf dirConf = (DirectoryConf)stack.peek();
			dirConf.onError = ppc;
		}
		dLog.prn(2, "endElement(): Completed");
	}

	/**
	 * SAX may deliver one element's text in several calls. Because the buffer accumulates until
	 * the next tag, each call assigns the whole trimmed text so far, and the last call leaves the
	 * full value.
	 */
	public void characters(char[] ch, int start, int length)
	throws SAXException{
		dLog.prn(2, "characters(" + start + ", " + length + "): Started");
		String rawValue = new String(ch, start, length);
		String value = text.append(rawValue).toString().trim();
		if (DebugLog.TRACE_INF)
			dLog.prn("value : " + value);

		// Whitespace between tags trims to empty and is skipped, so the stale currentElement does
		// not overwrite a field.
		if (value.equals("")) {
			dLog.prn(2, "characters(): Completed");
			return;
		}

		Object obj = stack.peek();
		switch (currentElement){
		case ELEM_PATH: 	((DirectoryConf)obj).dirPath = value; break;
		// These cases cast the stack top to DirectoryConf, so Path, ScanInterval, StableTime and
		// FileHandlerClass must sit outside OnSuccess and OnError, while Move must sit inside one.
		case ELEM_SCAN_INTERVAL:((DirectoryConf)obj).scanInterval = Long.parseLong(value); break;
		case ELEM_STABLE_TIME: ((DirectoryConf)obj).stableTime = Long.parseLong(value); break;
		case ELEM_MOVE:	((PostProcessingConf)obj).moveFileToDir = value; break;
		case ELEM_FILE_HANDLER_CLASS:	((DirectoryConf)obj).fileHandlerClass = value; break;
		default: dLog.prn(2,"Cannot process data " + value); break;
		}
		dLog.prn(2, "characters(): Completed");
	}
	
	/**
	 * In Relax mode only paths left null are filled; in Secure mode every path is overwritten; any
	 * other mode changes nothing. For tenant Default and app System, the directory becomes
	 * vServerSharedRoot + tenants/Default/apps/System/filelistener, with /success or /error
	 * appended for the move targets.
	 */
	private void setValueForTagMissing()
	{
	   for (int i=0; i< dirConfs.size(); i++){
	    	DirectoryConf directoryConf = (DirectoryConf)dirConfs.elementAt(i);
	    	if ((directoryConf.dirPath == null
	    				&& BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax")) 
	    					|| BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure")){
		    	directoryConf.dirPath = BaseSystemEnvironment.vServerSharedRoot + "tenants/" + tenantName + "/apps" 
					+ "/" + appId + "/filelistener";
	    	}
	    	PostProcessingConf postProcessingConfForSuccess = directoryConf.onSuccess;
	    	// A section that was never configured stays null and gets no default.
	    	if (postProcessingConfForSuccess != null && ((postProcessingConfForSuccess.moveFileToDir == null 
	    			&& BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax"))
	    				|| BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure"))){
	    		postProcessingConfForSuccess.moveFileToDir = BaseSystemEnvironment.vServerSharedRoot +"tenants/"+tenantName+"/apps"
	    			+"/"+appId+"/filelistener/success";
	    	}
	    	PostProcessingConf postProcessingConfForError = directoryConf.onError;
	    	if (postProcessingConfForError != null && ((postProcessingConfForError.moveFileToDir == null 
	    			&& BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax"))
	    			|| BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure"))){
	    		postProcessingConfForError.moveFileToDir = BaseSystemEnvironment.vServerSharedRoot+"tenants/"+tenantName+"/apps"
						+"/"+appId+"/filelistener/error";
	    	}
	    	directoryConf.onSuccess = postProcessingConfForSuccess;
	    	directoryConf.onError = postProcessingConfForError;
	    	// Puts the same object back at the same index, so the order still matches the XPath
	    	// positions used later in parse.
	    	dirConfs.remove(i);
	    	dirConfs.add(i, directoryConf);
	    }
	}
}
