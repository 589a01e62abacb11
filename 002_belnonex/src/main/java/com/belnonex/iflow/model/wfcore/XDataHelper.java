package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.dataobjects.XPathElement;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class to manipulate XData
 * 
 */
public class XDataHelper{

	/**
	 * Used both to split xpaths into steps and to build closing tags ("</" + udaId) when wrapping
	 * and unwrapping values.
	 */
	private static final String _separator = "/";
	/** xml open tag 			 */
	private static final String xml_open_tag = "<";
	/** xml close tag 			 */
	private static final String xml_close_tag = ">";
	/** xml header 			 */
	private static final String xml_header_tag = "?>";
	/** xpath operators not supported */
	private static final String[] xpath_operators =
			{"|","+","-","=","!=","<","<=",">",">=","//","::","*",".","..","$",":"};
	/** xpath operators not supported */
	private static final String[] xpath_operators1 =
			{" div "," or "," and "," mod "};


	/**
	 * Parse x-path. Convert the xpath to a sequence of valid XPathElements.
	 * 
	 * @param xpath the xpath to parse
	 * @return XPathElement[] an array of XPathElement-s
	 * @throws ModelException
	 */
	public static XPathElement[] parseXPath(
		String xpath) throws ModelException
	{
		// Collects one XPathElement per step. Index 0 holds the first step, which callers treat as
		// the document element.
		ArrayList elements = new ArrayList(); //List<XPathElement>

		// check supported XPath options
		for (int i = 0; i < xpath_operators.length; i++) {
			// This is a plain substring test over the whole xpath, so the characters are refused
			// inside names too. For example, "order/line-no" is rejected for "-".
			if (xpath.indexOf(xpath_operators[i]) != -1) {   
    			if(":".equalsIgnoreCase(xpath_operators[i])) {
                   ModelException me = new ModelException(38071);
                   me.setParam(0, xpath);
                   throw me;
    			}
    			ModelException me = new ModelException(38054);
				me.setParam(0, xpath_operators[i]);
				me.setParam(1, xpath);
				throw me;   
			}
		}
		
		// parse elements
		StringTokenizer tokenizer = new StringTokenizer(xpath, _separator);
		// StringTokenizer drops the separators, so a leading "/" is ignored. "/order/item" gives
		// the steps "order" and "item".
		while (tokenizer.hasMoreTokens()) {		// for each element
			String token = tokenizer.nextToken();
			if (token.length() == 0) { 	// empty between separator or start separator
				ModelException me = new ModelException(38051);
				me.setParam(0, xpath);
				throw me;
			}
			
			// The word operators need a space on both sides, so an element named "div" or "order"
			// passes this check.
			for (int i = 0; i < xpath_operators1.length; i++) {
                if (token.indexOf(xpath_operators1[i]) != -1) {
                    ModelException me = new ModelException(38054);
                    me.setParam(0, xpath_operators1[i]);
                    me.setParam(1, xpath);
                    throw me;
                }			
            }        
		
			// An attribute step always gets index 1, and any "[..]" after it is kept as part of
			// the name.
			if (token.startsWith("@")) { // attribute name
				elements.add(new XPathElement(token.substring(1), 1, true));
			}
			else {	    
				// "item[3]" becomes name "item" with index 3. The text between the first "[" and
				// the final "]" must parse as a positive int. "item[0]", "item[]" and "item[ 2]"
				// all fail with 38051.
				int idx = token.indexOf('[');
				if (idx == -1) { // no index
					elements.add(new XPathElement(token, 1, false));
				}
				else { // index after name
					if (token.charAt(token.length()-1) != ']') {
						ModelException me = new ModelException(38053);
						me.setParam(0, token);
						me.setParam(1, xpath);
						throw me;
					}
					String name = token.substring(0,idx);
					String val = token.substring(idx+1, token.length()-1);
					int num = 0;
					try {
						num = Integer.parseInt(val);
					}
					catch(NumberFormatException e) {
						ModelException me = new ModelException(38051, e);
						me.setParam(0, xpath);
						throw me;
					}
					if (num <= 0) {
						ModelException me = new ModelException(38051);
						me.setParam(0, xpath);
						throw me;
					}
					elements.add(new XPathElement(name, num, false));
				}
			}
		}

		// The result keeps the order of the steps in the xpath.
		XPathElement[] result = new XPathElement[elements.size()];
		elements.toArray(result);
		return result;
	}

	
	/**
	 * Find referenced element in the nodeValue specified by the
	 * array of XPathElement.
	 * If complement is true, missing elements will be created.
	 * @param paths - array of XPathElement-s to follow
	 * @param nameValue - UdaDocument that holds the element
	 * @param complement - complements missing elements while following the XPathElements
	 * @return search target
	 */
	public static Element findTargetElement(
		XPathElement[] paths, 
		NameValueStruct nameValue,
		boolean complement)	
	{
		// nameValue.document must already be set. The first path step is not compared with the
		// document element's name, only skipped.
		Element elem = nameValue.document.getDocumentElement();
		// A single-step path returns the document element itself.
		for (int i = 1; i < paths.length; i++) {	 		//start from root
			XPathElement path = paths[i];
			// The element returned for an attribute step is the attribute's owner. Steps after the
			// first attribute are ignored.
			if (path.attribute)		break;
			List childs = getNamedChildElementsList(elem, path.name);
			if ((childs.size() == 0) && (complement == false)) return null; //search target does not exist
			Element child = null;
			try {
				// Indexes are 1-based and count only same-named element children.
				child = (Element) childs.get(path.index -1);		//Since Proxy/Client APIs have index begin with 1 while the List to store child with index begin with 0
			} catch (IndexOutOfBoundsException e) {
				child = null;
			}
			// For an index beyond the existing count, the missing siblings are appended and the
			// last one created is the target. With two "item" children and index 4, items 3 and 4
			// are created and item 4 is returned. With complement true the result is therefore
			// never null.
			if (child == null) {
				if (complement == false) return null;	// search target does not exist
				for (int j = childs.size(); j < path.index; j++) {
					child = nameValue.document.createElement(path.name);	
					elem.appendChild(child);
				}
			}
			elem = child;
		}
		return elem;
	}

	
	/**
	 * Converts the raw value of the filed into document object.
	 * 
	 * If raw value contains xml header,
	 * which is starting with (<?xml) and ending with (?>),
	 * remove that from value.
	 *    
	 * @return Document document object with parsed value
	 * @throws ModelException
	 */
	public static Document convertUdaValueToDoc(
		String udaId,
		String value)
		throws ModelException
	{

		int headerEnd = -1;
		// A null value yields the empty document "<udaId></udaId>".
		if (value == null) {
			value = "";	 	// case: plain field value is empty: create empty document
		}
		else	 
		if ((headerEnd = value.trim().lastIndexOf(xml_header_tag)) != -1) {
			value = value.trim().substring(headerEnd + xml_header_tag.length());
		}

		// Put UDA in fake xml tags so it can be interpreted as an XML
		StringBuffer xmlValue = new StringBuffer();
		xmlValue.append(xml_open_tag);
		xmlValue.append(udaId);
		xmlValue.append(xml_close_tag);
		xmlValue.append(value);
		xmlValue.append(xml_open_tag).append(_separator);
		xmlValue.append(udaId);
		xmlValue.append(xml_close_tag);

		return DOMUtils.convertStringToDocument(xmlValue.toString(), false, true);
    }

	
	/**
	 * Converts document value back to field value.
	 * 
	 * If the document value contains no content, the method returns an empty string 
	 * 
	 * @param document document object
	 * @return String a string description of the document DOM
	 * @throws Exception
	 */
	public static String convertDocToUdaValue(
		String udaId,
		Document document) throws Exception
	{

		// document is valid only if it contains a document element that holds the value
		String value = DOMUtils.convertDomToString(document);
		int headerEnd = -1;
		// If the xml header is included, remove that from the value
		if ((headerEnd = value.lastIndexOf(xml_header_tag)) != -1) {
			value = value.substring(headerEnd + xml_header_tag.length());
		}
		// find document element start
		int startIndex = value.indexOf(xml_open_tag + udaId + xml_close_tag);
		// support a custom document element containing attribute
		if (startIndex == -1) {
			startIndex = value.indexOf(xml_open_tag + udaId + " ");
			// Support single XData element
			if (startIndex == -1) {
			    startIndex = value.indexOf(xml_open_tag + udaId + _separator + xml_close_tag);
			}
		}
		// Content starts after the first ">" that follows the root's start tag.
		value = value.substring(value.indexOf(xml_close_tag, startIndex) + xml_close_tag.length());

		int endIndex = value.lastIndexOf(xml_open_tag + _separator + udaId); // find closing document element
		// The empty form "<id/>" has no closing tag and leaves only blank text, which is returned
		// as is.
		if (endIndex == -1 && value.trim().length() < 1)	return value;   	// case: no content, return document value
		// The content is cut at the last closing root tag and trimmed, so outer whitespace in the
		// value is not preserved.
		return value.substring(0, endIndex).trim();
	}

	
	/**
	 * Converts namevalue structure to string representation and saves it in the value field
	 * 
	 * If UdaDocument is updated.
	 * @param nameValue the NameValueStruct to set as string
	 * @throws Exception
	 */

	public static void setValueAsString(NameValueStruct nameValue) throws Exception
	{	
		// The value is serialized only after a change. Clearing the flag makes repeated calls
		// cheap.
		if (nameValue.isUpdated) {
			nameValue.ve.value = convertDocToUdaValue(nameValue.id, nameValue.document);
			nameValue.isUpdated = false;
		}
	}


	/**
	 * Set an element or attribute in the nodeValue specified by the XPathElement.
	 * The nameValue will be updated.
	 * 
	 * @param paths - array of XPathElement-s to follow
	 * @param value the new value
	 * @param xpath string representation of the xPath-s (for error message)
	 * @param nameValue UdaDocument that holds the element
	 * @throws ModelException
	 */	
	public static void setXmlValue(
		XPathElement[] paths,
		String value,
		String xpath,
		NameValueStruct nameValue)
		throws ModelException								
	{
		try {
			// The document is parsed once and cached on nameValue, so later operations edit the
			// same tree.
			if (nameValue.document == null) {
				nameValue.document = XDataHelper.convertUdaValueToDoc(nameValue.id, nameValue.ve.value);
			}
		} catch (Exception e) {
			ModelException me = new ModelException(38055, e);
			me.setParam(0, nameValue.id);
			throw me;
		}

		// complement=true creates any missing elements, so elem is never null here.
		Element elem = findTargetElement(
			paths,
			nameValue,
			true);

		XPathElement last = paths[paths.length-1];
		if (last.attribute) {	// set attribute value
			// A null value removes the attribute instead of storing an empty one.
			if (value == null)
				elem.removeAttribute(last.name);
			else  
				elem.setAttribute(last.name, value);
		}
		else {	// set element value
			// Elements with element children cannot take a text value.
			if (getFirstChild(elem, Node.ELEMENT_NODE) != null) {
				ModelException me = new ModelException(38056);
				me.setParam(0, elem.getNodeName());
				me.setParam(1, xpath);
				throw me;
			}
			// Only the first text child is updated, and any other text children stay as they are.
			Node node = getFirstChild(elem, Node.TEXT_NODE);
			if (value == null) {	// delete node
				// A null value removes the element, even one just created by the lookup above.
				elem.getParentNode().removeChild(elem);
			}
			else if (node == null) {	// create node with value
				node = nameValue.document.createTextNode(value);
				elem.appendChild(node);
			}
			else node.setNodeValue(value);	// update node
		}

		// This flag lets setValueAsString write the tree back into ve.value.
		nameValue.isUpdated = true;
	}


	/**
	 * Gets an element or attribute's value in the nodeValue specified by the XPathElement.
	 * Method returns null when any element defined in the given xpath is not found,
	 * assuming that the target element or attribute does not exist. 
	 * @param paths array of XPathElement-s to follow
	 * @param xpath string representation of the xPath-s (for error message)
	 * @param nameValue UdaDocument that holds the element
	 * @return null if element or attribute does not exist, otherwise returns element or attrbute value
	 * @throws ModelException
	 */	
	public static String getXmlValue(
		XPathElement[] paths,
		String xpath,
		NameValueStruct nameValue)
		throws ModelException								

	{
		// When no document is cached, a null or empty raw value reads as absent for every path, without parsing.
		if (nameValue.document == null && (nameValue.ve.value == null || nameValue.ve.value.length() == 0)) {
            return null;
		}
		
		try {
			if (nameValue.document == null) {
				nameValue.document = XDataHelper.convertUdaValueToDoc(nameValue.id, nameValue.ve.value);
			}
		} catch (Exception e) {
			ModelException me = new ModelException(38059, e);
			me.setParam(0, nameValue.id);
			throw me;
		}

		// complement=false, so reading never adds elements to the document.
		Element elem = findTargetElement(
			paths,
			nameValue,
			false);

		if (elem == null) return null;	// search target does not exist

		XPathElement last = paths[paths.length-1];
		if (last.attribute) {	// get attribute value
			// A missing attribute gives null, and a present empty one gives "".
			if (!elem.hasAttribute(last.name)) return null;
			return elem.getAttribute(last.name);
		}
		else {	// get element value
			if (getFirstChild(elem, Node.ELEMENT_NODE) != null) {
				ModelException me = new ModelException(38056);
				me.setParam(0, elem.getNodeName());
				me.setParam(1, xpath);
				throw me;
			}
			Node node = getFirstChild(elem, Node.TEXT_NODE);
			// An existing element without text gives "", so null always means absent.
			if (node == null) return "";	// no text: return empty string instead of null
			return node.getNodeValue();   
		}
	}


	/**
	 * Copy the xml data from source node into target node.
	 *  
	 * The target node will be updated.
	 * The target xpath must define an element.
	 * @throws ModelException
	 */	
	public static void copyXml(
		XPathElement[] paths,					//  target xPaths
		XPathElement[] sourcePaths,		// source xPaths
		NameValueStruct sourceNameValue, // source data document
		String xpath,									// xpath (for error message)
		NameValueStruct targetNameValue)
		throws ModelException
	{
		try {
			if (targetNameValue.document == null) {
				targetNameValue.document = XDataHelper.convertUdaValueToDoc(targetNameValue.id, targetNameValue.ve.value);
			}
		} catch (Exception e) {
			ModelException me = new ModelException(38062, e);
			me.setParam(0, xpath);
			throw me;
		}
	
		// The target path is created if missing.
		Element elem = findTargetElement(
			paths,
			targetNameValue,
			true);
	
		if (elem == null) {
			ModelException me = new ModelException(38051);
			me.setParam(0, xpath);
			throw me;
		}
	
		for (int i = 0; i < paths.length; i++) {	 		// destination element
		  if (paths[i].attribute) throw new ModelException(38058);
		}

		
		// possible existing node tree is removed below, once the source is found

		
		try {
			// The source is looked up without complement. A missing source path leaves node null,
			// and the resulting exception is wrapped as 38062 below.
			if (sourceNameValue.document == null) {
				sourceNameValue.document = XDataHelper.convertUdaValueToDoc(sourceNameValue.id,  sourceNameValue.ve.value);
			}
			Node node = findTargetElement(
				sourcePaths,
				sourceNameValue,
				false);

			// remove possible existing node tree before copy
			if (node != null) {
				while (true) {
					Node child = getFirstChild(elem, Node.ELEMENT_NODE);
					if (child == null) break;
					elem.removeChild(child);
				}
				while (true) {
					Node child = getFirstChild(elem, Node.TEXT_NODE);
					if (child == null) break;
					elem.removeChild(child);
				}
			}
	
			NodeList children;
			int length;
			
			switch (node.getNodeType()) {
				case Node.ELEMENT_NODE:
					// importNode copies into the target document and leaves the source untouched.
					// Only the children are moved, not the source element or its attributes. Each
					// append moves item(0) out of the clone, so the list shrinks and the count is
					// taken beforehand.
					Node clone = targetNameValue.document.importNode(node, true);	// clone node to new parent
					children = clone.getChildNodes();
					length	= children.getLength();
					for (int counter = 0; counter < length ; counter++) {
						elem.appendChild(children.item(0));
					}					
					break; 
				case Node.TEXT_NODE:
					clone = targetNameValue.document.importNode(node, true);	// clone node to new parent
					children = clone.getChildNodes();
					length	= children.getLength();
					for (int counter = 0; counter < length ; counter++) {
						elem.appendChild(children.item(0));
					}					
					break;	 		 
				default:
					break;    
			}
		} catch (Exception e) {
			ModelException me = new ModelException(38062, e);
			me.setParam(0, xpath);
			throw me;
		}

		targetNameValue.isUpdated = true;
	}


	/**
	 * Removes an element or attribute in the nodeValue specified by the XPathElement.
	 * The nameValue will be updated.
	 * @throws ModelException
	 */
	public static void removeXml(
		XPathElement[] paths,
		String xpath,
		NameValueStruct nameValue)
		  throws ModelException								 
	{
		try {
			if (nameValue.document == null) {
				nameValue.document = convertUdaValueToDoc(nameValue.id, nameValue.ve.value);
			}
		} catch (Exception e) {
			ModelException me = new ModelException(38061, e);
			me.setParam(0, xpath);
			throw me;
		}

		Element elem = findTargetElement(
			paths,
			nameValue,
			false);

		// A missing target is a no-op and does not mark the value as updated.
		if (elem == null) return;		// search target does not exist

		XPathElement last = paths[paths.length-1];
		if (last.attribute) {	// remove attribute value
			elem.removeAttribute(last.name);
		}
		else {	// remove element
			// This removes the element with its whole subtree. A single-step path targets the
			// document element.
			elem.getParentNode().removeChild(elem);
		}
		nameValue.isUpdated = true;
	}
   
	// helper method to get the first child node of type 'type'
	// note: returns only the first
	private static Node getFirstChild(Node parent, short type)
	{
		// Returns null when no direct child of that type exists.
		Node child = null;
		for (child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == type) break;
		}
		return child;
	}


	/**
	 * Get a list of named child elements for a given node
	 */
	private static List getNamedChildElementsList(Node contextNode, String childName) {
		// Direct children only, with case-sensitive name match in document order. List position i
		// corresponds to xpath index i+1.
		List list = new ArrayList();
		NodeList childNdList = contextNode.getChildNodes();
		for (int i=0; i<childNdList.getLength(); i++) {
			Node n = childNdList.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(childName)) {
				list.add(n);
			}
		}
		return list;
	}
	
	/**
	 * Helper method to get the number of nodes of the last element after parsing all prior ones
	 * @throws ModelException 
	 */
	public static int getElementCount(XPathElement[] paths, Document dom) throws ModelException {
		// Counts the children named by the last step under the element reached by the earlier
		// steps. The last step's index is ignored. "order/item[2]/line" counts the "line" elements
		// under the second "item". A missing step gives 0, and so does a single-step path.
		Element elem = dom.getDocumentElement();
		for (int i=1; i<paths.length; i++) {	 		//start from root
		  XPathElement path=paths[i];
		  if (path.attribute)
		  {
			  throw new ModelException(38058);
		  }
		  List childs = getNamedChildElementsList(elem, path.name);
		  if ( i == (paths.length -1)) {
		    return childs.size();
		  }
		  if (childs.size() > 0) {
		    if (childs.size() >= path.index) {
			        elem = (Element) childs.get(path.index-1);		//Since Proxy/Client APIs have index begin with 1 while the List to store child with index begin with 0
		    } else
		    	return 0;
		  } else
		    return 0;  
		}
		return 0;
	}


}
