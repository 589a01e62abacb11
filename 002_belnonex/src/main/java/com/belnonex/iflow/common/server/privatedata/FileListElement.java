/*
 * Holds one file entry as four strings (name, path, type, extra info) and converts it to and from
 * a FileListElement XML element that carries one attribute per field. convertToXML wraps the
 * element built by convertToDom in a fresh document and serialises it. convertFromXML parses the
 * string and passes the root to convertFromDomXML, which checks the tag and the attribute count
 * before it reads the fields back. Each failure is logged and rethrown as a PrivateDataException
 * with a numeric code: 10431 for writing and 10108 for reading.
 */
package com.belnonex.iflow.common.server.privatedata;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileListElement implements PrivateData, Serializable {

	public String name;
	public String path;
	public String type;
	public String additionalInfo;
	private static DebugLog dLog = new DebugLog("FileListElement");


	/**
	 * Every field starts as an empty string rather than null, so a fresh entry can be written with
	 * all four attributes.
	 */
	public FileListElement() {
		name = "";
		type = "";
		path = "";
		additionalInfo = "";
	}

	public FileListElement(String name, String path) {
		this.name = name;
		this.path = path;
		this.type = "";
		this.additionalInfo = "";
	}

	/**
	 * Copies the four string references; because strings are immutable, later changes to either
	 * object's fields do not affect the other.
	 */
	public FileListElement(FileListElement fileListElement) {
		this.name = fileListElement.name;
		this.path = fileListElement.path;
		this.type = fileListElement.type;
		this.additionalInfo = fileListElement.additionalInfo;
	}


	public FileListElement(String name, String path,String type) {
		this.name = name;
		this.path = path;
		this.type = type;
		this.additionalInfo = "";
	}

	public FileListElement(String name, String path,String type, String additionalInfo) {
		this.name = name;
		this.path = path;
		this.type = type;
		this.additionalInfo = additionalInfo;
	}

	/**
	 *  converts PrivateData to xml and returns the xml document
	 */

	public static String convertToXML(PrivateData obj) throws PrivateDataException {
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431,e);
			dLog.prnEx(sof,"convertToXML: "+sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {

		try {
			// A PrivateData of any other class fails this cast, and the catch below reports it as
			// code 10431.
			FileListElement fle = (FileListElement)obj;
			Element elem = doc.createElement("FileListElement");
			elem.setAttribute("Name",fle.name);
			elem.setAttribute("Type",fle.type);
			elem.setAttribute("Path",fle.path);
			elem.setAttribute("AdditionalInfo",fle.additionalInfo);
				return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431,e);
			dLog.prnEx(sof,"convertToDom: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * converts an xml document into a PrivateData object
	 */

	public static PrivateData convertFromXML(String xmlString) throws PrivateDataException {
		try {
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(10108,e);
			dLog.prnEx(sof,"convertFromXML: "+sof.getMessage());
			throw sof;
		}

	}

	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException {

		// The tag is compared ignoring case, so "filelistelement" is accepted; any other tag
		// raises 10436, wrapping 23012 with the tag name as parameter 0.
		if(!(root.getTagName().equalsIgnoreCase("FileListElement"))) {
			PrivateDataException rte = new PrivateDataException(23012);
			rte.setParam(0,root.getTagName());
			PrivateDataException sof  = new PrivateDataException  (10436,rte);
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}

		// Only the number of attributes is checked, not their names, so four attributes with other
		// names pass this test. A missing named attribute then reads as an empty string, per the
		// DOM getAttribute contract.
		if(root.getAttributes().getLength() < 4) {
			PrivateDataException sof = new PrivateDataException(10459,""+root.getAttributes().getLength());
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
		// Attributes are copied onto a fresh entry, so the stored fields never keep references to
		// the DOM node.
		FileListElement fle = new FileListElement();
		try {
			String fleName = root.getAttribute("Name");
			fle.type = root.getAttribute("Type");
			String flePath = root.getAttribute("Path");
			fle.additionalInfo = root.getAttribute("AdditionalInfo");
			fle.name = fleName;
			fle.path = flePath;
			return (PrivateData)fle;
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(10108,e);
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}
}
