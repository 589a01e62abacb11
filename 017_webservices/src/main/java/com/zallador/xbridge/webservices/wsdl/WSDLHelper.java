package com.zallador.xbridge.webservices.wsdl;

import java.util.Map;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Derives component names by suffix. createService and setServiceName both depend on these
 * suffixes to find related components.
 */
public class WSDLHelper implements WSDLConstants {
	/**
	 * Generates new Binding names from a given prefix.
	 * 
	 * @param prefixName
	 *            Prefix name to be used for uniquely naming the Binding.
	 * @return String The newly generated unique BindingName.
	 */
	public static String getBindingName(String prefixName) {
		// For example, "Calc" gives "CalcBinding". The name is unique only if the prefix is.
		String bindingName = new StringBuffer().append(prefixName).append(
				"Binding").toString(); //$NON-NLS-1$
		return bindingName;
	}

	/**
	 * Generates new Port names from a given prefix.
	 * 
	 * @param prefixName
	 *            Prefix name to be used for uniquely naming the Port.
	 * @return String The newly generated unique PortName.
	 */
	public static String getPortName(String prefixName) {
		String portName = new StringBuffer().append(prefixName).append("Port")
				.toString(); //$NON-NLS-1$
		return portName;
	}

	/**
	 * Generates new PortType names from a given prefix.
	 * 
	 * @param prefixName
	 *            Prefix name to be used for uniquely naming the PortType.
	 * @return String The newly generated unique PortTypeName.
	 */
	public static String getPortTypeName(String prefixName) {
		String poName = new StringBuffer().append(prefixName)
				.append("PortType").toString(); //$NON-NLS-1$
		return poName;
	}

	/**
	 * Generates new Message names from a given prefix.
	 * 
	 * @param prefixName
	 *            Prefix name to be used for uniquely naming the Request Message
	 *            name.
	 * @return String The newly generated unique Message Name for Request.
	 */
	public static String getRequestMessageName(String prefixName) {
		String mName = new StringBuffer().append(prefixName).append("Request")
				.toString(); //$NON-NLS-1$
		return mName;
	}

	/**
	 * Generates new Message names from a given prefix.
	 * 
	 * @param prefixName
	 *            Prefix name to be used for uniquely naming the Response
	 *            Message name.
	 * @return String The newly generated unique Message Name for Response.
	 */
	public static String getResponseMessageName(String prefixName) {
		String mName = new StringBuffer().append(prefixName).append("Response")
				.toString(); //$NON-NLS-1$
		return mName;
	}

	/**
	 * Returns the lowest "nsN" not yet used as a key, starting at 1. For example, with ns1 and ns2
	 * taken it returns "ns3". Only prefixes are checked, never the namespace value.
	 */
	public static String getUniqueNamespacePrefix(Map curNamespace,
			String namespace) {
		int counter = 1;
		boolean found = false;
		String prefix = null;

		while (!found) {
			prefix = new StringBuffer().append("ns").append(counter).toString(); //$NON-NLS-1$

			if (curNamespace.containsKey(prefix)) {
				counter++;
				continue;
			}

			found = true;
		}

		return prefix;
	}

	/**
	 * Reads the text from the node.
	 * 
	 * @param elem
	 *            The element from which text to be read.
	 * @return The string which is extracted form the element.
	 */
	public static String getText(Element elem) {
		// A null element gives null. An element with no direct text gives "".
		if (elem == null)
			return null;

		StringBuffer str = new StringBuffer();
		NodeList childNodeList = elem.getChildNodes();
		int size = childNodeList.getLength();

		for (int i = 0; i < size; i++) {
			Node node = childNodeList.item(i);

			// Only direct text children are joined. Text inside child elements and CDATA sections
			// is left out.
			if (node.getNodeType() == Node.TEXT_NODE) {
				String nodeVal = node.getNodeValue();
				str.append(nodeVal);
			}
		}

		return str.toString();
	}

	/**
	 * Creates a documentation Element and sets given text into it.
	 * 
	 * @param doc
	 *            The text that is to be added to the Element
	 * @return returns the newly created documentation Element.
	 */
	public static Element createDocumentationNode(String doc) {
		// The element is named "documentation", and the first argument is passed as null.
		Element docNode = XMLUtils
				.StringToElement(null, "documentation", doc); //$NON-NLS-1$

		return docNode;
	}
}
