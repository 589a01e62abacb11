package com.zallador.xbridge.schema;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers on XML Schema elements.
 */
public final class SchemaUtil {
	public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

	private SchemaUtil() {
	}

	/**
	 * @return the namespace of the first xsd:import of the schema, null if it imports nothing
	 */
	public static String getImportNamespace(Element schemaElem) {
		for (Node n = schemaElem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && XSD_NS.equals(n.getNamespaceURI()) && "import".equals(n.getLocalName())) {
				return ((Element) n).getAttribute("namespace");
			}
		}
		return null;
	}
}
