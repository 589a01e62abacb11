package com.zallador.xbridge.schema;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.util.DOMInputSource;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One XML Schema, e.g. from the types of a WSDL: its text, target namespace and global types and
 * elements, read with the Xerces schema (XS) API. Relative imports resolve against the location
 * given.
 */
public class SchemaDefinition {
	private final String location;
	private Element element;
	private String schemaText;
	private XSModel model;

	/**
	 * @param schemaElement the xsd:schema element; null to read the schema from location
	 * @param location URL of the schema or of the document holding it; may be null
	 */
	public SchemaDefinition(Element schemaElement, String location) throws DTDParseException, IOException {
		this.location = location;
		if (schemaElement == null && location != null) {
			schemaElement = parse(new InputSource(new URL(location).openStream()));
		}
		if (schemaElement != null) {
			setElement(schemaElement);
		}
	}

	private void setElement(Element schemaElement) throws DTDParseException {
		element = schemaElement;
		schemaText = toText(schemaElement);
		XMLSchemaLoader loader = new XMLSchemaLoader();
		loader.setErrorHandler(new XMLErrorHandler() {
			public void warning(String domain, String key, XMLParseException e) {
			}

			public void error(String domain, String key, XMLParseException e) {
				throw e;
			}

			public void fatalError(String domain, String key, XMLParseException e) {
				throw e;
			}
		});
		try {
			model = ((XSGrammar) loader.loadGrammar(new DOMInputSource(schemaElement, location))).toXSModel();
		} catch (XNIException e) {
			throw new DTDParseException("Invalid schema " + (location == null ? "" : location) + ": " + e.getMessage(), e);
		} catch (IOException e) {
			throw new DTDParseException("Cannot read a schema imported by " + location + ": " + e.getMessage(), e);
		}
	}

	private static Element parse(InputSource in) throws DTDParseException, IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new DTDParseException("Cannot parse schema: " + e.getMessage(), e);
		}
	}

	/** The schema element as text, with the namespace bindings it inherits from its ancestors. */
	private static String toText(Element schemaElement) throws DTDParseException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element copy = (Element) doc.importNode(schemaElement, true);
			doc.appendChild(copy);
			for (Node n = schemaElement.getParentNode(); n instanceof Element; n = n.getParentNode()) {
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Attr a = (Attr) attrs.item(i);
					if (a.getName().startsWith("xmlns") && !copy.hasAttribute(a.getName())) {
						copy.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
					}
				}
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new DTDParseException("Cannot write schema: " + e.getMessage(), e);
		}
	}

	public String getSchemaText() {
		return schemaText;
	}

	/**
	 * Replaces the schema by the given text.
	 */
	public void setSchemaText(String text) throws DTDParseException, IOException {
		setElement(parse(new InputSource(new StringReader(text))));
	}

	/**
	 * @return the target namespace, "" for a schema without one, null without a schema
	 */
	public String getTargetNamespace() {
		return element == null ? null : element.getAttribute("targetNamespace");
	}

	public List getGlobalTypeQNames() {
		return qnames(XSConstants.TYPE_DEFINITION);
	}

	public List getGlobalElementQNames() {
		return qnames(XSConstants.ELEMENT_DECLARATION);
	}

	private List qnames(short type) {
		if (model == null) {
			return new ArrayList();
		}
		String tns = getTargetNamespace();
		return toQNames(model.getComponentsByNamespace(type, tns.length() == 0 ? null : tns));
	}

	private static List toQNames(XSNamedMap map) {
		List names = new ArrayList();
		for (int i = 0; i < map.getLength(); i++) {
			XSObject o = map.item(i);
			names.add(new QName(o.getNamespace() == null ? "" : o.getNamespace(), o.getName()));
		}
		Collections.sort(names, Comparator.comparing(QName::getLocalPart));
		return names;
	}

	/**
	 * @return the QNames of the XML Schema built-in types
	 */
	public static List getBuiltInTypes() {
		return toQNames(SchemaGrammar.SG_SchemaNS.getComponents(XSConstants.TYPE_DEFINITION));
	}

	/**
	 * @param schemaNode an xsd:schema element
	 * @param baseUrl URL of the document holding it
	 * @param withImports also read the schemas it imports or includes by schemaLocation
	 * @return the schema, followed by the imported ones when asked for
	 */
	public static List getContainedSchemas(Node schemaNode, String baseUrl, boolean withImports) throws DTDParseException, IOException {
		List schemas = new ArrayList();
		Element schema = (Element) schemaNode;
		schemas.add(new SchemaDefinition(schema, baseUrl));
		if (withImports) {
			for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && SchemaUtil.XSD_NS.equals(n.getNamespaceURI()) && ((Element) n).hasAttribute("schemaLocation")
						&& ("import".equals(n.getLocalName()) || "include".equals(n.getLocalName()))) {
					String url = new URL(baseUrl == null ? null : new URL(baseUrl), ((Element) n).getAttribute("schemaLocation")).toExternalForm();
					schemas.add(new SchemaDefinition(null, url));
				}
			}
		}
		return schemas;
	}
}
