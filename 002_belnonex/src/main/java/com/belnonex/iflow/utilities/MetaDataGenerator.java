package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the summary of a published plan that goes to the metadata repository beside its XPDL
 * and SVG: a BpmSummary document with the plan's name, title, description, owner, organization
 * and version ("major.minor") and the given publication properties.
 */
public class MetaDataGenerator {

	private MetaDataGenerator() {
	}

	public static Document getMetaData(ProcessDefinitionStruct pds, Properties prop) throws Exception {
		Document doc = DOMUtils.createDocument("BpmSummary");
		Element root = doc.getDocumentElement();
		DOMUtils.createChildElement(doc, root, "Name", pds.label);
		DOMUtils.createChildElement(doc, root, "Title", pds.title);
		DOMUtils.createChildElement(doc, root, "Description", pds.description);
		DOMUtils.createChildElement(doc, root, "Owner", pds.owner);
		DOMUtils.createChildElement(doc, root, "Organization", pds.organization);
		DOMUtils.createChildElement(doc, root, "Version", pds.majorVersion + "." + pds.minorVersion);
		for (Enumeration names = prop.propertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			DOMUtils.createChildElement(doc, root, name, prop.getProperty(name));
		}
		return doc;
	}

	public static String convertToXML(Document metaData) throws Exception {
		return DOMUtils.convertDomToString(metaData);
	}
}
