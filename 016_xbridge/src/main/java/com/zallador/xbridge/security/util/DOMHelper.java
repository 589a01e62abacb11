/*
 * Static helpers that parse XML into DOM documents, search and flatten DOM trees, and write
 * documents back out as bytes. Parsing goes through a Xerces DOMParser with an error handler that
 * prints warnings and recoverable errors and rethrows fatal ones, or through a JAXP
 * DocumentBuilder. The search helpers build on each other: findNodeValue(Document) narrows the
 * search with getElementsByTagName, then calls findNodeValue(Node), which uses findNode. The
 * writers send XML to a file, to standard output or to a ByteCache. No state is kept between
 * calls.
 */
package com.zallador.xbridge.security.util;

import com.zallador.xbridge.infrastructure.ByteCache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMHelper {
	/**
	 * Returns the node value of the first child of the node that findNode finds. For <a>x</a> this
	 * gives "x". It gives null when nothing matches or the match has no children, and also when
	 * the first child is an element, since DOM elements have a null node value.
	 */
	public static String findNodeValue(Node rootNd, String name) {
		String nodeValue = null;
		Node nd = findNode(rootNd, name);
		if (nd != null) {
			if (nd.getFirstChild() != null) {
				nodeValue = nd.getFirstChild().getNodeValue();
			}
		}
		return nodeValue;
	}

	/*
	 * Searches the List of Elements with same name and returns the value of the
	 * first occurence.
	 */
	public static String findNodeValue(Document doc, String name) {
		String nodeValue = null;
		if (doc != null) {
			// getElementsByTagName lists matches in document order. Item 0 already has the wanted
			// name, so the findNode call inside findNodeValue(Node) returns it at its first check.
			NodeList elems = doc.getElementsByTagName(name);
			if (elems != null && elems.item(0) != null) {
				nodeValue = findNodeValue(elems.item(0), name);
			}
		}
		return nodeValue;
	}

	/*
	 * Search the Node with the given name. The search is deep-first.
	 */
	public static Node findNode(Node rootNd, String name) {
		// Pre-order depth-first search: the node's own name is compared first, then the children
		// in order. The first hit wins. getNodeName includes any namespace prefix and the compare
		// is case-sensitive.
		Node nd = null;
		if (rootNd == null || name == null) {
			return null;
		}
		if (rootNd.getNodeName().equals(name)) {
			return rootNd;
		}
		switch (rootNd.getNodeType()) {
		case Node.DOCUMENT_NODE:
			// A document node only descends into its root element, so nodes that are siblings of
			// the root are not searched.
			nd = findNode(((Document) rootNd).getDocumentElement(), name);
			if (nd != null) {
				return nd;
			}
			break;
		case Node.ELEMENT_NODE:
			NodeList children = rootNd.getChildNodes();
			if (children != null) {
				int len = children.getLength();
				for (int i = 0; i < len; i++) {
					nd = findNode(children.item(i), name);
					if (nd != null) {
						return nd;
					}
				}
			}

			break;
		}
		// Text, comment and other non-element node types have no branch, so nd is still null here.
		return nd;
	}

	/**
	 * Collects nodes in pre-order, each node before its descendants. A null root gives a
	 * one-element list holding null. For <a>t<b/></a> the result is [a, text "t", b]. Attribute
	 * nodes are not added, and children of non-element nodes are not visited.
	 */
	public static List getNodes(Node rootNd) {
		List nodes = new ArrayList();
		nodes.add(rootNd);
		if (rootNd == null) {
			return nodes;
		}
		List nd;
		switch (rootNd.getNodeType()) {
		case Node.DOCUMENT_NODE:
			// For a document the list is the document node itself, followed by the whole subtree
			// of its root element.
			nd = getNodes(((Document) rootNd).getDocumentElement());
			nodes.addAll(nd);
			break;
		case Node.ELEMENT_NODE:
			// traverse attributes
			NamedNodeMap attrs = rootNd.getAttributes();

			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
			}
			NodeList children = rootNd.getChildNodes();
			if (children != null) {
				int len = children.getLength();
				for (int i = 0; i < len; i++) {
					nd = getNodes(children.item(i));
					nodes.addAll(nd);
				}
			}

			break;
		}
		return nodes;
	}

	/**
	 * Walks the tree in the same order as getNodes, descending from a document to its root element
	 * and from an element into each child node.
	 */
	public static void traverse(Node rootNd) {
		if (rootNd == null) {
			return;
		}
		switch (rootNd.getNodeType()) {
		case Node.DOCUMENT_NODE:
			traverse(((Document) rootNd).getDocumentElement());

			break;
		case Node.ELEMENT_NODE:
			// traverse attributes
			NamedNodeMap attrs = rootNd.getAttributes();

			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);

			}

			NodeList children = rootNd.getChildNodes();
			if (children != null) {
				int len = children.getLength();
				for (int i = 0; i < len; i++) {
					traverse(children.item(i));

				}
			}

			break;
		}

	}

	/**
	 * Parses a file with JAXP and runs both lookups for the same element name, printing which of
	 * them found a value.
	 */
	public static void main(String args[]) throws Exception {
		DocumentBuilder parser = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		
		Document doc = parser.parse(new FileInputStream("c:\\orch.xml"));
		Node nd = findNode(doc.getDocumentElement(), "OS");
		if (nd == null) {
			System.out.println("No node found ");
		} else {
			System.out.println("Node found  Value "
					+ nd.getFirstChild().getNodeValue());
			
		}
		String t = findNodeValue(doc, "OS");
		if (t == null) {
			System.out.println("No node2 found ");
		} else {
			System.out.println("Node2 found  Value " + t);
		}
	}

	/**
	 * Fatal errors are rethrown from the handler, so parse fails with that SAXException. Warnings
	 * and recoverable errors only print a stack trace, and parsing goes on.
	 */
	public static Document getDocument(String uri) throws IOException,
			SAXException {
		DOMParser parser = new DOMParser();
		ErrorHandler errorHandler = new ErrorHandler() {
			private void printMessage(SAXException exception) {
				// Prints the wrapped cause when the SAXException carries one, otherwise the
				// exception itself.
				Exception e = exception.getException();
				if (e == null) {
					e = exception;
				}
				e.printStackTrace();
			}

			public void warning(SAXParseException exception)
					throws SAXException {
				printMessage(exception);
			}

			public void error(SAXParseException exception) throws SAXException {
				printMessage(exception);
			}

			public void fatalError(SAXParseException exception)
					throws SAXException {
				throw exception;
			}
		};
		parser.setErrorHandler(errorHandler);
		// Turning off Xerces deferred node expansion makes the parser build every DOM node during
		// the parse instead of lazily on first access.
		parser.setFeature(
				"http://apache.org/xml/features/dom/defer-node-expansion",
				false);
		// do not resolve external entities
		parser.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
		parser.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		parser.parse(uri);
		// getDocument returns the tree built by the parse call just made on this parser.
		Document doc = parser.getDocument();
		return doc;
	}

	public static Document getDocument(InputStream in) throws IOException,
			SAXException {
		InputSource src = new InputSource(in);
		// The stream is wrapped as an InputSource with no encoding set, so the parser works out
		// the encoding from the bytes.
		return getDocument(src);
	}

	public static Document getDocument(InputSource src) throws IOException,
			SAXException {
		// Same handler and entity settings as the URI variant, but deferred node expansion is left
		// at the parser's default.
		DOMParser parser = new DOMParser();
		ErrorHandler errorHandler = new ErrorHandler() {
			private void printMessage(SAXException exception) {
				Exception e = exception.getException();
				if (e == null) {
					e = exception;
				}
				e.printStackTrace();
			}

			public void warning(SAXParseException exception)
					throws SAXException {
				printMessage(exception);
			}

			public void error(SAXParseException exception) throws SAXException {
				printMessage(exception);
			}

			public void fatalError(SAXParseException exception)
					throws SAXException {
				throw exception;
			}
		};
		parser.setErrorHandler(errorHandler);
		// do not resolve external entities
		parser.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
		parser.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		parser.parse(src);
		Document doc = parser.getDocument();
		return doc;
	}

	public static void printDocument(Document doc, String location)
			throws IOException {
		// OutputFormat is taken from the document itself, and preserve-space writes whitespace
		// text as it is instead of reformatting it.
		OutputFormat format = new OutputFormat(doc);
		format.setPreserveSpace(true);
		File file = new File(location);
		// Creates or truncates the target file. The finally block closes it even if serialization
		// throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			XMLSerializer serial = new XMLSerializer(out, format);
			serial.serialize(doc);
		} finally {
			out.close();
		}

	}

	public static void printDocument(Document doc) throws IOException {
		OutputFormat format = new OutputFormat(doc);
		format.setPreserveSpace(true);
		// Writes to System.out, which is left open after the call.
		XMLSerializer serial = new XMLSerializer(System.out, format);
		serial.serialize(doc);
	}

	public static void writeToFile(Node reqDom, String fileName)
			throws Exception {
		TransformerFactory transfac = TransformerFactory.newInstance();
		// A Transformer with no stylesheet copies the node unchanged under its default output
		// properties. Any node can be written, not only a whole document.
		Transformer trans = transfac.newTransformer();
		DOMSource source = new DOMSource(reqDom);
		FileOutputStream output = new FileOutputStream(fileName);
		try {
			StreamResult result = new StreamResult(output);
			trans.transform(source, result);
		} finally {
			output.close();
		}
	}

	public static Document readXmlFile(String filename) throws Exception {
		DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Namespace awareness fills in local names and namespace URIs on the parsed nodes.
		// setFeature throws ParserConfigurationException if the JAXP implementation does not
		// support a feature.
		dBuilderFactory.setNamespaceAware(true);
		// do not resolve external entities
		dBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
		dBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		DocumentBuilder dBuilder = dBuilderFactory.newDocumentBuilder();
		return dBuilder.parse(new File(filename));
	}

	public static String readLine() throws IOException {
		// Wraps System.in anew on each call and reads one line, or returns null at end of input.
		DataInputStream in = new DataInputStream(System.in);
		return in.readLine();
	}

	public static ByteCache streamToCache(Document nd, String enc,
			boolean printIndentedXml) {
		DOMSource src = new DOMSource(nd);
		ByteCache bc = new ByteCache();
		OutputStream out = bc.getOutputStream();
		StreamResult result = new StreamResult(out);
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// A null encoding falls back to utf-8, and the same value is written into the XML
			// declaration.
			transformer.setOutputProperty(OutputKeys.ENCODING,
					enc == null ? "utf-8" : enc);
			if (printIndentedXml) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			}
			// The transform writes into the ByteCache's own stream, so the bytes end up in bc.
			transformer.transform(src, result);
		} catch (TransformerConfigurationException e) {
			// swallow the exception

		} catch (TransformerException e) {
			// swallow the exception

		} finally {
			try {
				out.close();
			} catch (IOException  e) {
				// swallow the exception
			}
		}
		// bc is returned in every case; after a failed transform it holds only the bytes written
		// before the failure.
		return bc;
	}
}
