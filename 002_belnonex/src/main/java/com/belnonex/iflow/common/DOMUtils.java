package com.belnonex.iflow.common;

import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers for building, reading, parsing and writing DOM trees.
 * Element names are matched on the name as written, or on the name without its
 * namespace prefix, so "xpdl:Activity" is found as "Activity".
 */
public class DOMUtils {

    private static DebugLog dLog = new DebugLog("DOMUtils");

    /** Position of the password in the arguments of the invokeWebService actions. */
    private static final int WS_PASSWORD_ARGUMENT = 9;

    private DOMUtils() {
    }

    /*
     * Building
     */

    /** A new empty document. */
    public static Document createDocument() throws ModelException {
        try {
            return newBuilder(true).newDocument();
        } catch (Exception e) {
            throw new ModelException(ErrorMessage.DOM_PARSING_FAILED, e);
        }
    }

    /** A new document whose root element has the given name. */
    public static Document createDocument(String rootName) throws ModelException {
        Document doc = createDocument();
        doc.appendChild(doc.createElement(rootName));
        return doc;
    }

    /** Appends a new element to parent and returns it. */
    public static Element createChildElement(Document doc, Element parent, String name) {
        Element child = doc.createElement(name);
        parent.appendChild(child);
        return child;
    }

    /** Appends a new element holding the text to parent and returns it. */
    public static Element createChildElement(Document doc, Element parent, String name, String text) {
        Element child = createChildElement(doc, parent, name);
        if (text != null) {
            child.appendChild(doc.createTextNode(text));
        }
        return child;
    }

    /*
     * Reading
     */

    /** The child elements of parent, in document order. */
    public static Enumeration getChildElements(Element parent) {
        return new Vector(getChildElementsList(parent)).elements();
    }

    /** The child elements of parent, in document order. */
    public static List getChildElementsList(Element parent) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add(n);
            }
        }
        return list;
    }

    /** The first child element of parent, null if it has none. */
    public static Element getFirstChildElement(Element parent) {
        List children = getChildElementsList(parent);
        return children.isEmpty() ? null : (Element) children.get(0);
    }

    /** The first child element with the given name, null if there is none. */
    public static Element getChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isElementNamed(n, name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Like getChild, but a missing child is an error. */
    public static Element getRequiredChild(Element parent, String name) throws ModelException {
        Element child = getChild(parent, name);
        if (child == null) {
            ModelException me = new ModelException(ErrorMessage.MISSING_TAG);
            me.setParam(0, getTagName(parent) + "/" + name);
            throw me;
        }
        return child;
    }

    /** The trimmed text of the first child element with the given name, null if there is none. */
    public static String getChildValue(Element parent, String name) {
        Element child = getChild(parent, name);
        return child == null ? null : textValueOf(child, true);
    }

    /**
     * The text directly inside the node (text and CDATA children joined), trimmed if asked;
     * "" if the node has no text, null for no node.
     */
    public static String textValueOf(Node node, boolean trim) {
        if (node == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return trim ? sb.toString().trim() : sb.toString();
    }

    /** The text of the first child element with the given name, null if there is none. */
    public static String textValueOf(Node parent, String childName, boolean trim) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isElementNamed(n, childName)) {
                return textValueOf(n, trim);
            }
        }
        return null;
    }

    /** The texts of all child elements with the given name ("" for one without text). */
    public static String[] textValuesOfAll(Node parent, String childName, boolean trim) {
        List values = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isElementNamed(n, childName)) {
                values.add(textValueOf(n, trim));
            }
        }
        return (String[]) values.toArray(new String[values.size()]);
    }

    /** The element's name without namespace prefix; null for null or a node that is no element. */
    public static String getTagName(Node node) {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        return getLocalName(node);
    }

    /** The node's name without namespace prefix, null for null. */
    public static String getLocalName(Node node) {
        if (node == null) {
            return null;
        }
        if (node.getLocalName() != null) {
            return node.getLocalName();
        }
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** The elements with the given name below node, at any depth. */
    public static NodeList findNodes(Node node, String name) {
        return findNodes(node, name, true);
    }

    /** The elements with the given name among the children of node, or at any depth if deep. */
    public static NodeList findNodes(Node node, String name, boolean deep) {
        final List found = new ArrayList();
        collect(node, name, deep, null, null, found, false);
        return new NodeList() {
            public Node item(int index) {
                return index < found.size() ? (Node) found.get(index) : null;
            }

            public int getLength() {
                return found.size();
            }
        };
    }

    /** The first element below node, at any depth, with the given name; null if there is none. */
    public static Node getFirstNodeByTagName(Node node, String name) {
        return getFirstNodeByTagName(node, name, true);
    }

    /** The first element with the given name among the children of node, or at any depth if deep. */
    public static Node getFirstNodeByTagName(Node node, String name, boolean deep) {
        List found = new ArrayList();
        collect(node, name, deep, null, null, found, true);
        return found.isEmpty() ? null : (Node) found.get(0);
    }

    /** The first element below node, at any depth, with the given name and attribute value. */
    public static Node findNodeWithAttrValue(Node node, String name, String attrName, String attrValue) {
        List found = new ArrayList();
        collect(node, name, true, attrName, attrValue, found, true);
        return found.isEmpty() ? null : (Node) found.get(0);
    }

    private static void collect(Node node, String name, boolean deep, String attrName, String attrValue,
            List found, boolean firstOnly) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (firstOnly && !found.isEmpty()) {
                return;
            }
            if (isElementNamed(n, name)
                    && (attrName == null || attrValue.equals(((Element) n).getAttribute(attrName)))) {
                found.add(n);
            }
            if (deep && n.getNodeType() == Node.ELEMENT_NODE) {
                collect(n, name, deep, attrName, attrValue, found, firstOnly);
            }
        }
    }

    private static boolean isElementNamed(Node n, String name) {
        return n.getNodeType() == Node.ELEMENT_NODE
            && (name.equals(n.getNodeName()) || name.equals(getLocalName(n)));
    }

    /*
     * Parsing
     */

    /** Parses the text; namespace aware. */
    public static Document convertStringToDocument(String xml) throws ModelException {
        return convertStringToDocument(xml, false, true);
    }

    /**
     * Parses the text. With ignoreWhitespace the text nodes that hold only white space between
     * elements are dropped.
     */
    public static Document convertStringToDocument(String xml, boolean ignoreWhitespace, boolean namespaceAware)
            throws ModelException {
        try {
            return parse(new InputSource(new StringReader(xml)), ignoreWhitespace, namespaceAware);
        } catch (Exception e) {
            throw new ModelException(ErrorMessage.CONVERT_STRING_TO_DOC_FAILED, e);
        }
    }

    /** Parses the text and returns its root element. */
    public static Element convertStringToDom(String xml) throws ModelException {
        return convertStringToDocument(xml).getDocumentElement();
    }

    /** Parses the text and returns its root element (see convertStringToDocument). */
    public static Element convertStringToDom(String xml, boolean ignoreWhitespace, boolean namespaceAware)
            throws ModelException {
        return convertStringToDocument(xml, ignoreWhitespace, namespaceAware).getDocumentElement();
    }

    public static Document parseXMLInputStream(InputStream in) throws ModelException {
        try {
            return parse(new InputSource(in), false, true);
        } catch (Exception e) {
            throw new ModelException(ErrorMessage.DOM_PARSING_FAILED, e);
        }
    }

    public static Document parseXMLReader(Reader reader) throws ModelException {
        try {
            return parse(new InputSource(reader), false, true);
        } catch (Exception e) {
            throw new ModelException(ErrorMessage.DOM_PARSING_FAILED, e);
        }
    }

    private static Document parse(InputSource source, boolean ignoreWhitespace, boolean namespaceAware)
            throws Exception {
        Document doc = newBuilder(namespaceAware).parse(source);
        if (ignoreWhitespace) {
            removeWhitespace(doc.getDocumentElement());
        }
        return doc;
    }

    private static void removeWhitespace(Element element) {
        if (getChildElementsList(element).isEmpty()) {
            return;
        }
        Node n = element.getFirstChild();
        while (n != null) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
                element.removeChild(n);
            } else if (n.getNodeType() == Node.ELEMENT_NODE) {
                removeWhitespace((Element) n);
            }
            n = next;
        }
    }

    private static DocumentBuilder newBuilder(boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        // External entities and external DTDs are not loaded.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder();
    }

    /*
     * Writing
     */

    /** The node as XML text, without XML declaration. */
    public static String convertDomToString(Node node)
            throws ModelException, TransformerException, UnsupportedEncodingException {
        return XMLConversions.convertDomToString(node, true);
    }

    /** Writes the document as UTF-8 XML to the stream. */
    public static void writeDom(Node doc, OutputStream out) throws ModelException {
        transform(doc, new StreamResult(out));
    }

    /** Writes the document as XML to the writer. */
    public static void writeDom(Node doc, Writer out) throws ModelException {
        transform(doc, new StreamResult(out));
    }

    private static void transform(Node node, StreamResult result) throws ModelException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(node), result);
            if (result.getOutputStream() != null) {
                result.getOutputStream().flush();
            } else if (result.getWriter() != null) {
                result.getWriter().flush();
            }
        } catch (Exception e) {
            throw new ModelException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
        }
    }

    /** The text with the five XML special characters replaced by entities. */
    public static String xmlEscape(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Encrypts (or decrypts) in place the password argument of every web service action
     * (method invokeWebService...) in the Java actions at or below the element. A value that
     * does not decrypt stays as it is.
     */
    public static void encryptOrDecryptWebServicePassword(Element element, boolean encrypt) throws ModelException {
        TextEncrypter encrypter;
        try {
            encrypter = new TextEncrypter("DESede");
        } catch (Exception e) {
            throw new ModelException(ErrorMessage.ILLEGAL_ARGUMENT, e);
        }
        List actions = new ArrayList();
        if ("JavaAction".equals(getTagName(element))) {
            actions.add(element);
        }
        collect(element, "JavaAction", true, null, null, actions, false);
        for (int i = 0; i < actions.size(); i++) {
            Element action = (Element) actions.get(i);
            String method = getChildValue(action, "MethodName");
            Element args = getChild(action, "InputUDAList");
            if (method == null || !method.startsWith("invokeWebService") || args == null) {
                continue;
            }
            List argElements = getChildElementsList(args);
            if (argElements.size() <= WS_PASSWORD_ARGUMENT) {
                continue;
            }
            Element pwd = (Element) argElements.get(WS_PASSWORD_ARGUMENT);
            String value = textValueOf(pwd, false);
            if (value.trim().length() == 0) {
                continue;
            }
            String converted = encrypt ? BaseSystemEnvironment.encrptText(encrypter, value)
                : BaseSystemEnvironment.decrptText(encrypter, value);
            while (pwd.getFirstChild() != null) {
                pwd.removeChild(pwd.getFirstChild());
            }
            pwd.appendChild(pwd.getOwnerDocument().createTextNode(converted));
        }
        dLog.prn(2, "encryptOrDecryptWebServicePassword(" + encrypt + "): " + actions.size() + " actions");
    }
}
