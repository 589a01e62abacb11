/*
 * Holds the recipients, sender, subject and body of a mail-sending timer task, and converts them
 * to and from an XML element named SendMailTimerTaskSpec with one attribute per field under the
 * field's own name. The string-level convertToXML and convertFromXML only build or parse a
 * document and delegate to the DOM-level methods, which ProcessTimer calls for its child elements.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SendMailTimerTaskSpec extends TimerTaskSpec
{
    private static DebugLog dLog = new DebugLog("SendMailTimerTaskSpec");

	// Strukturfelder
	public String mailToField;
	public String ccToField;
	public String bccToField;
	public String mailFromField;
	public String mailSubjectField;
	public String mailBodyField;

	// Konstruktoren
	public SendMailTimerTaskSpec() 
	{
	}

	// Getter / Setter
	public String getCCTo() {
		return this.ccToField;
	}

	public void setCCTo(String ccTo) {
		this.ccToField = ccTo;
	}

	public String getBCCTo() {
		return this.bccToField;
	}

	public void setBCCTo(String bccTo) {
		this.bccToField = bccTo;
	}
	
	public String getMailFrom() {
		return this.mailFromField;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFromField = mailFrom;
	}

	public String getMailTo() {
		return this.mailToField;
	}

	public void setMailTo(String mailTo) {
		this.mailToField = mailTo;
	}

	public String getMailSubject() {
		return this.mailSubjectField;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubjectField = mailSubject;
	}
	
	public String getMailBody() {
		return this.mailBodyField;
	}
	
	public void setMailBody(String mailBody) {
		this.mailBodyField = mailBody;
	}


	// Umwandlungs-Methoden
    public static String convertToXML(PrivateData obj) throws PrivateDataException {
    	try {
	    	Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			// Any failure, including a PrivateDataException already raised by convertToDom, is
			// wrapped again under 10431.
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException 
	{
    	try {
    		// The cast runs first, so an object of the wrong type fails before any element is
    		// created and surfaces as 10431.
    		SendMailTimerTaskSpec smttSpec = (SendMailTimerTaskSpec)obj;
	        Element elem = doc.createElement("SendMailTimerTaskSpec");	        
	        // All six attributes are written on every call, under the same names the parser reads,
	        // so renaming one side alone breaks the round trip.
	        elem.setAttribute("mailToField", smttSpec.mailToField);
	        elem.setAttribute("ccToField", smttSpec.ccToField);
	        elem.setAttribute("bccToField", smttSpec.bccToField);
	        elem.setAttribute("mailFromField", smttSpec.mailFromField);	
	        elem.setAttribute("mailSubjectField", smttSpec.mailSubjectField);
	        elem.setAttribute("mailBodyField", smttSpec.mailBodyField);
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
			// Wraps parse failures and anything thrown by convertFromDomXML under 10103.
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException
	{
		if (!root.getTagName().equalsIgnoreCase("SendMailTimerTaskSpec")) {
			// Tag names are matched case-insensitively; a mismatch is thrown with the offending
			// tag before any attribute is read.
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof);
    		throw sof;
		}
		// Prüfen ob mindestens ein Attribut vorhanden
		if (root.getAttributes().getLength() < 1) {
			// Only an element with no attributes is rejected; unlike the script task, extra or
			// unknown attributes are accepted and ignored.
			PrivateDataException sof = new PrivateDataException(10104, ""+root.getAttributes().getLength());
			dLog.prnEx(sof,  "convertFromDomXML: " + sof);
    		throw sof;
		}
    	try {    		
    		SendMailTimerTaskSpec smttSpec = new SendMailTimerTaskSpec();
    		// Under the DOM getAttribute contract, each missing attribute reads as an empty
    		// string, so an element with only mailToField yields five empty fields rather than
    		// nulls.
    		smttSpec.mailToField = root.getAttribute("mailToField");
    		smttSpec.ccToField = root.getAttribute("ccToField");
    		smttSpec.bccToField = root.getAttribute("bccToField");
    		smttSpec.mailFromField = root.getAttribute("mailFromField");
    		smttSpec.mailSubjectField = root.getAttribute("mailSubjectField");
    		smttSpec.mailBodyField = root.getAttribute("mailBodyField");
            return smttSpec;
    	}
    	catch (Exception e) {
    		PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
    		throw sof;
    	}
	}
	
}
