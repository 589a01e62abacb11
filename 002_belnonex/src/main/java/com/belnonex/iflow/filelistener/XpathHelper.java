package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;

import java.io.FileInputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A class that is used to retrieve the configuration contained in an XML
 * document within a Document object.
 */
class XpathHelper {

	/**
	 * A Document object which encapsulates the contents of the XML document
	 * read from the input stream.
	 */
	Document doc = null;

	/** An object used for serialization of nodes of a document. */
	Transformer serializer = null;

	/** Logging object for debugging and tracing purpose. */
	private DebugLog dLog = new DebugLog("XpathHelper");

	/**
	 * This constructs an Xpath object after parsing the XML document contained
	 * in the input stream.
	 * 
	 * @param fins
	 *            The stream containing the XML document.
	 */
	public XpathHelper(FileInputStream fins) throws Exception {
		// The document is parsed and the serializer built here. A parse failure propagates, so no
		// instance is returned without a completed setUpDomTree.
		dLog.prn(2, "XpathHelper(): Inside Constructor");
		setUpDomTree(fins);
	}

	/**
	 * A private method to test a node and find out whether it represents a text
	 * value, i.e. whether it is a text or CDATA node.
	 * 
	 * @param n
	 *            The Node whose node type needs to be found.
	 * 
	 * @return true if it represents a text node, false otherwise.
	 */
	private boolean isTextNode(Node n) {
		// A null node counts as non-text, so the sibling loop stops after the last child.
		if (n == null)
			return false;
		short nodeType = n.getNodeType();
		return nodeType == org.w3c.dom.Node.CDATA_SECTION_NODE
				|| nodeType == org.w3c.dom.Node.TEXT_NODE;
	}

	/**
	 * This initializes the DOM tree from the contents of the specified stream. It
	 * also initializes the serializer.
	 * 
	 * @param fins
	 *            The stream containing the contents of the XML document.
	 */
	public void setUpDomTree(FileInputStream fins) throws Exception {
		dLog.prn(2, "setUpDomTree(): Started");

		doc = DOMUtils.parseXMLInputStream(fins);
		serializer = TransformerFactory.newInstance().newTransformer();
		// The declaration is omitted because several matched element nodes may be serialized one
		// after another into the same writer.
		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		dLog.prn(2, "setUpDomTree(): Completed");
	}

	/**
	 * This extracts the configuration for a file processing agent. It does not
	 * validate nodes that are of text node type. For other node types, the
	 * corresponding XML code is retrieved. This method expects the input
	 * argument, the config name, to point to a specific node.
	 * 
	 * @param configName
	 *            The configuration name, which points to the specific node in
	 *            the XML document, for which the configuration needs to be
	 *            extracted. This should be specified in the Xpath syntax.
	 * @return The configuration for a file processing agent.
	 */
	public String getFileHanderConfiguration(String configName) throws Exception {
		dLog
				.prn(2,"getFileHanderConfiguration(" + configName + "): "+ "Started");
	
		dLog.prn(2,"Querying DOM using " + configName);

		// select the matching node(s)
		NodeIterator nl = XPathAPI.selectNodeIterator(doc, configName);

		// get the contents of the nodes
		Node n = null;
		StringBuffer sb = null;
		StringWriter sw = null;
		// Text and CDATA matches collect into sb, and other nodes are serialized into sw.
		while ((n = nl.nextNode()) != null) {
			if (isTextNode(n)) {
				dLog.prn(2,"getFileHanderConfiguration(): TextNode");
				if (sb == null)
					sb = new StringBuffer();
				// concatenate nodeValues of this node and its next siblings
				// only if they are text nodes.
				// trick is: the actual data maybe partitioned into multiple
				// values (if it is marked up for custom entities)
				sb = sb.append(n.getNodeValue());
				Node nn = n.getNextSibling();
				while (isTextNode(nn)) {
					sb = sb.append(nn.getNodeValue());
					nn = nn.getNextSibling();
				}
			} else {
				dLog
						.prn(2,"getFileHanderConfiguration(): Non-TextNode");
				if (sw == null)
					sw = new StringWriter();
				// Every non-text match is appended to the same writer, with no separator between
				// them.
				serializer.transform(new DOMSource(n), new StreamResult(sw));
			}
		}
		String returnXml = null;
		// If any text node matched, only the text is returned and the serialized nodes are
		// dropped. If nothing matched, the result is null.
		if (sb != null) {
			returnXml = sb.toString();
		} else if (sw != null) {
			returnXml = sw.toString();
		}

		dLog
				.prn(2,"getFileHanderConfiguration(): Completed");
		return returnXml;
	}

}
