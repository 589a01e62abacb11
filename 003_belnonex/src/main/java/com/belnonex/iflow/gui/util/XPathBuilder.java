package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.model.util.XPathBuilderForXML;
import com.belnonex.iflow.model.util.XPathBuilderForXSD;
import com.belnonex.iflow.model.util.XPathGenerator;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.w3c.dom.Document;

/**
 * Returned arrays are never null. A missing schema, a missing value or an unsupported data item
 * type gives an empty array.
 */
public class XPathBuilder {

	private static final String WILDCARD = "*";
	
	/**
	 * Return all possible XPathes from given schemaDocument and xmlDocument. 
	 * @param schemaDocument the schema document
	 * @param xmlDocument the xml document
	 * @return all possible XPathes from given schemaDocument and xmlDocument
	 * @throws Exception throws exception when XPath can not be found
	 */
	public static String[] getXPaths(Document schemaDocument,
			Document xmlDocument) throws Exception {

		// Schema paths take precedence. The instance document is used only when the schema is
		// absent or yields no paths.
		List list = getSchemaXPathList(schemaDocument);

		if (list == null || list.size() == 0) {
			list = getXMLXPathList(xmlDocument);
		}
		return listToArray(list);
	}

	/**
	 * Return all leaves XPathes from given dataItemName and plan.
	 * 
	 * @param dataItemName  the data item name
	 * @param plan the plan
	 * @param isIncludeDataItem boolean value for includeDataItem, plase refer to XPathGenerator
     * @return all leaves XPathes from given dataItemName and plan
	 * @throws Exception when the XPathes can not be retrieved
	 */
	public static String[] getLeafXPaths(String dataItemName, Plan plan, boolean isIncludeDataItem) throws Exception {
		return getXPaths(dataItemName, plan, isIncludeDataItem, 1);
	}

	/**
	 * Return all none leaves XPathes from given dataItemName and plan.
	 * 
	 * @param dataItemName  the data item name
	 * @param plan the plan
	 * @param isIncludeDataItem boolean value for includeDataItem, plase refer to XPathGenerator
     * @return all none leaves XPathes from given dataItemName and plan
	 * @throws Exception when the XPathes can not be retrieved
	 */
	public static String[] getNoneLeafXPaths(String dataItemName, Plan plan, boolean isIncludeDataItem) throws Exception {
		return getXPaths(dataItemName, plan, isIncludeDataItem, 2);
	}
	/**
	 * Return all XPathes from given dataItemName and plan.
	 * 
	 * @param dataItemName  the data item name
	 * @param plan the plan
	 * @param isIncludeDataItem boolean value for includeDataItem, plase refer to XPathGenerator
	 * @param leafFilter node filter passed to XPathGenerator (1 leaves, 2 none leaves, 3 all)
     * @return all XPathes from given dataItemName and plan
	 * @throws Exception when the XPathes can not be retrieved
	 */
	private static String[] getXPaths(String dataItemName, Plan plan, boolean isIncludeDataItem, int leafFilter) throws Exception {

		List list = null;
		// dataItemName must name a data item of the plan, because the result is used without a
		// null check.
		DataItemRef dataItemRef = plan.getDataItemRef(dataItemName);

		// Only "XML" data items and custom UDA types yield paths; any other type leaves list null.
		// isIncludeDataItem and leafFilter only affect custom UDA types.
		if (dataItemRef.getType().equals("XML")) {

			list = getSchemaXPathList(dataItemRef); // try get XPath from Schema

			if (list == null || list.size() == 0) {
				list = getXMLXPathList(dataItemRef); // try get XPath from value
			}
		} else if (UDAUtil.isCustomUDAType(dataItemRef.getType())) {
			list = getCustomUDAXPathListFromSchema(dataItemRef.getType(), isIncludeDataItem, leafFilter);
		}
		return listToArray(list);
	}

	/**
	 * Return all XPathes from given dataItemName and plan.
	 * 
	 * @param dataItemName  the data item name
	 * @param plan the plan
	 * @param isIncludeDataItem boolean value for includeDataItem, plase refer to XPathGenerator
	 * @return all XPathes from given dataItemName and plan
	 * @throws Exception when the XPathes can not be retrieved
	 */    
	public static String[] getXPaths(String dataItemName, Plan plan, boolean isIncludeDataItem) throws Exception {
		return getXPaths(dataItemName, plan, isIncludeDataItem, 3);
	}	
	
	/**
	 * Return all XPathes from given dataItemName and plan.
	 * includeDataItem is false 
	 * 
	 * @param dataItemName  the data item name
	 * @param plan the plan
	 * @return all XPathes from given dataItemName and plan
	 * @throws Exception when the XPathes can not be retrieved
	 */    
	public static String[] getXPaths(String dataItemName, Plan plan) throws Exception {
		return getXPaths(dataItemName, plan, false);
	}

	/**
	 * Searches schema files in the DMS schema folder.
	 * @param udaType the UDA Type (XSD_SIMPLE_UDA) 
	 * @param includeDataItem flag for dataItem, if xsd has more that one root element.
	 * @param filterInfo node filter passed to XPathGenerator
	 * @return XPath list which return by XPathGenerator, empty when the schema folder does not exist.
	 * @throws XmlException
	 * @throws IOException
	 */
	private static List getCustomUDAXPathListFromSchema(String udaType, boolean includeDataItem, int filterInfo) throws XmlException, IOException {
		// Returns an empty list rather than null when the DMS schema folder does not exist.
		String schemaFoldername = LocalDMSInfo.getRootDirectory() + "/schema";
		File folder = new File(schemaFoldername);
		if (!folder.isDirectory()) {
			List emptyList = new ArrayList(0);
			return emptyList;
		}
		XPathGenerator xpathGenerator = new XPathGenerator(includeDataItem);
		List xpathList = xpathGenerator.getXPaths(folder, udaType, filterInfo);
		return xpathList;
	}
	
	/**
	 * Remove improper item.
	 * @param list the list
	 * @return list
	 */
	private static List removeImproperItem(List list) {
		if (list == null) {
			return null;
		}
		
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(WILDCARD)) {
				// Step back after removing, since later items shift left. Without it, the second
				// of two adjacent "*" entries would be skipped.
				list.remove(i);
				i--;
			}
		}
		return list;
	}

	/**
	 * Return all possible Xpathes from given dataItemRef.
	 * @param dataItemRef the dataItem 
	 * @return list of XPathes
	 * @throws Exception when the XPathes can not be retrieved
	 */
	private static List getSchemaXPathList(DataItemRef dataItemRef) throws Exception {
		return getSchemaXPathList(dataItemRef.getXSDSchemaAsDocument());
	}

	/**
	 * Return all possible Xpathes from given xsdDoc.
	 * @param xsdDoc the xsd domDocument 
	 * @return list of XPathes
	 * @throws Exception when the XPathes can not be retrieved
	 */
	private static List getSchemaXPathList(Document xsdDoc) throws Exception {
		
		if (xsdDoc == null) {
			return null;
		}

		// conver xmldoc to stream
		String xmlString = DOMUtils.convertDomToString(xsdDoc);
		// XPathBuilderForXSD reads a stream, so the DOM is serialized first. The bytes are
		// encoded as UTF-8.
		ByteArrayInputStream bin = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));

		// get all xpath list
		XPathBuilderForXSD xsdBuilder = new XPathBuilderForXSD();
		List list = xsdBuilder.getAllXPaths(bin);

		// Bare "*" entries are dropped here and for paths from XML values, but not for custom UDA
		// paths.
		list = removeImproperItem(list);
		return list;
	}

	/**
	 * Return all possible Xpathes from given dataItemRef.
	 * @param dataItemRef the dataItem 
	 * @return all possible Xpathes from given dataItemRef.
	 * @throws Exception when the XPathes can not be retrieved
	 */
	private static List getXMLXPathList(DataItemRef dataItemRef) throws Exception {
		return getXMLXPathList(dataItemRef.getValueAsDocument());
	}

	/**
	 * Return all possible Xpathes from given xmlDoc.
	 * @param xmlDoc the xml domDocument 
	 * @return list of XPathes
	 * @throws Exception when the XPathes can not be retrieved
	 */
	private static List getXMLXPathList(Document xmlDoc) throws Exception {
		if (xmlDoc == null) {
			return null;
		}

		// get all xpath list
		XPathBuilderForXML xmlBuilder = new XPathBuilderForXML();
		List list = xmlBuilder.getAllXPaths(xmlDoc);

		list = removeImproperItem(list);    
		return list;
	}

	/**
	 * Return array of string by given list object.
	 * @param list the list to change
	 * @return array of string
	 */
	private static String[] listToArray(List list) {
		// Never returns null, so callers can iterate the result directly.
		if (list == null) {
			return new String[0];
		} else {
			return (String[]) list.toArray(new String[list.size()]);
		}
	}

}
