/*
 * Makes an XML document readable from Rhino scripts. A script object loads an XML file, or the
 * server passes in an XML string, and the result is parsed into a DOM Document that scripts query
 * by XPath. Every load goes through the InputSource parser. That parser replaces the held
 * document, or sets it to null when parsing fails. All parsing shares one lazily built,
 * namespace-aware parser factory.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class JSXMLObject extends ScriptableObject {

	/**
	 * Name of the file behind doc; it is set to null when the document comes from a string.
	 */
	String fileName=null;
	/**
	 * Document that getXMLData queries; null before any load and after a failed parse.
	 */
	Document doc=null;	
	private DebugLog dLog = new DebugLog("JSXMLObject");
	
	public JSXMLObject(){		
		dLog.prn(2,"JSXMLObject(): Inside Constructor");
	}
	
	public JSXMLObject(String fileName) throws Exception {		
		dLog.prn("JSXMLObject(" + fileName + "): Inside Constructor");
		// The string "undefined" is what an absent script argument becomes when converted to a
		// string, so that value loads nothing and leaves doc null.
		if(!fileName.equals("undefined"))
			setXMLFile(fileName);
	}

	/**
	 * The jsFunction_ prefix makes Rhino expose this to scripts as setFile; the new file replaces
	 * any document already loaded.
	 */
	public void jsFunction_setFile(String fileName) throws Exception{
		dLog.prn("JSXMLObject:setFile(" + fileName + ")");
		setXMLFile(fileName);
	}
	/**
	 * Runs the XPath against the document from the most recent load.
	 */
	public String jsFunction_getXMLData(String xpath) throws Exception{
		return XPATHUtils.getXpathValue(doc, xpath);
	}

	/**
	 * Rhino uses this name for the class as seen from scripts.
	 */
	public String getClassName(){
		dLog.prn("getClassName()JSXMLObject");
		return "JSXMLObject";
	}
	
	/**
	 * Overridden only to log each property read; the value comes from the ScriptableObject default
	 * lookup.
	 */
	public Object get(String udaName, Scriptable start){
		dLog.prn("JSXMLObject:get(Name " + udaName + ")");
		return super.get(udaName,start);
	}
	
	/**
	 * Overridden only to log each property write; storage is left to ScriptableObject.
	 */
	public void put(String udaName, Scriptable start, Object value){
		dLog.prn("JSXMLObject:put(Name " + udaName + " Value " + value + ")");
		super.put(udaName,start,value);
	}

	public void setXMLFile(String fileName) throws Exception{
		this.fileName = fileName;
		constructDOMTree(fileName);
	}
	
	public void setXMLString(String xml) throws Exception{
		// Cleared so that fileName no longer names the document, which now comes from the string.
		fileName = null;
		constructDOMTree(new InputSource(new StringReader(xml)));
	}	
	/**
	  Parses the file passed in and constructs the default Document object
	  which is used for parsing and searching for value
	*/
	
	private void constructDOMTree(String fileName) throws Exception{
		// A null or empty name does nothing: doc keeps its previous value and no exception is
		// thrown.
		if(fileName != null && fileName.length() > 0) {
			FileInputStream fis = null;
			try{				
				dLog.prn("Loading classes, parsing " + fileName + ", and setting up serializer");
				fis = new FileInputStream(fileName);
				constructDOMTree(new InputSource(fis));
			} catch (Exception e) {
				// This catch also sees errors raised before parsing starts, such as a file that
				// cannot be opened, so it clears doc and logs again before rethrowing.
				doc = null;
				dLog.prn(0, "Failed to construct DOM Tree from XML file : " + fileName);
				dLog.prnEx(e, "constructDOMTree(): ");
				throw e;
			} finally {
				// Closes the stream whether or not parsing worked; fis is still null if opening
				// the file failed.
				if (fis != null)
					fis.close();
			}
		}
	}

	void constructDOMTree(InputSource in) throws Exception{
		dLog.prn(2, "constructDOMTree(): Started");
		try {
			// Builds the shared factory on first use; each parse then creates its own builder.
			initFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(in);
		} catch (Exception e) {
			// A failed parse discards any document that was loaded earlier instead of keeping it.
			doc = null;
			dLog.prn(0, "Failed to construct DOM Tree from XML Input Source");
			dLog.prnEx(e, "constructDOMTree(): ");
			throw e;
		}
		dLog.prn(2, "constructDOMTree(): Completed");
	}
	
	//
	// The parser factory is static, created once and reused
	//
	private static final Long mutex = new Long(1);
	/**
	 * volatile so that a thread which sees a non-null factory also sees the features set on it.
	 */
	private static volatile DocumentBuilderFactory factory = null;

	private static void initFactory()
			throws FactoryConfigurationError, ParserConfigurationException {

		// Double-checked: the unlocked test skips locking once the factory exists, and the second
		// test inside the lock stops two threads that both saw null from each building one.
		if (factory == null) {
			synchronized (mutex) { 
				if (factory == null) {
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance(); 
					f.setNamespaceAware(true);
					// external entities are not resolved
					f.setFeature("http://xml.org/sax/features/external-general-entities", false);
					f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					// Assigned only after both features are set, so readers never get a
					// half-configured factory.
					factory = f;
				}
			}
		}
	}
}
