/*
 * Holds one script string as a timer task and converts it to and from an XML element named
 * ScriptTimerTaskSpec, which carries the script in a single scriptField attribute. convertToXML
 * and convertFromXML only build or parse a document and delegate to the DOM-level methods, which
 * ProcessTimer and ServerTimer also call directly for their child elements.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ScriptTimerTaskSpec extends TimerTaskSpec
{
    private static DebugLog dLog = new DebugLog("ScriptTimerTaskSpec");
	
	public String scriptField;
    
	public ScriptTimerTaskSpec() {
	}
	
	public String getScript() {
		return this.scriptField;
	}
	
	public void setScript(String script) {
		this.scriptField = script;
	}
	
    public static String convertToXML(PrivateData obj) throws PrivateDataException {
    	try {
	    	Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException 
	{
    	try {
    		// The cast makes any other PrivateData subtype fail with ClassCastException, which the
    		// catch below reports as 10431.
    		ScriptTimerTaskSpec sttSpec = (ScriptTimerTaskSpec)obj;
	        Element elem = doc.createElement("ScriptTimerTaskSpec");	        
	        elem.setAttribute("scriptField", sttSpec.scriptField);
	        return elem;            
    	}
    	catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
    		throw sof;
    	}
	}
	
    public static PrivateData convertFromXML(String xmlString) throws PrivateDataException {
    	try {
	    	Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);   
		} catch (Exception e) {
			// Parse errors and any PrivateDataException from convertFromDomXML are wrapped again
			// under 10103.
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException
	{
		if (!root.getTagName().equalsIgnoreCase("ScriptTimerTaskSpec")) {
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof);
    		throw sof;
		}
		// Prüfen ob nur ein Attribut vorhanden
		if (root.getAttributes().getLength() != 1) {
			// An element with scriptField plus one extra attribute has two attributes and is
			// rejected with 10104 before anything is read.
			PrivateDataException sof = new PrivateDataException(10104, ""+root.getAttributes().getLength());
			dLog.prnEx(sof,  "convertFromDomXML: " + sof);
    		throw sof;
		}
    	try {    		
    		ScriptTimerTaskSpec sttSpec = new ScriptTimerTaskSpec();
    		// If the single attribute present has another name, DOM getAttribute returns an empty
    		// string rather than null, so such an element still parses.
    		sttSpec.scriptField = root.getAttribute("scriptField");
            return sttSpec;
    	}
    	catch (Exception e) {
    		PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
    		throw sof;
    	}
	}
	
}
