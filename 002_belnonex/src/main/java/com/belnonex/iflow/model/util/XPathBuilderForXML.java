/*
 * Builds a list of XPath strings for every element in an XML document, plus a text() path for each
 * element that has no child elements and paths for its attributes, with and without value
 * predicates. The public entry points either parse a file or http/https URL into a namespace-aware
 * DOM or take a DOM already built, then walk all elements depth-first. For each element,
 * generateXPath climbs to the root, rebuilds the path one step at a time and appends its results
 * to the instance's xpathCollection. That list is never cleared, so repeated calls on one builder
 * keep adding to the list returned earlier. Steps in a namespace use local-name() and
 * namespace-uri() predicates, and attribute values are quoted through toXPathLiteral.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.utilities.XPATHUtils;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *
 * This class helps us to build list of all the
 * XPaths from a give XML file.
 */

public class XPathBuilderForXML {
  /**
   * File path or http/https URL stored by getAllXPaths(String); getDocument reads it, so it must
   * be set before parsing.
   */
  String xmlFileName;
  /**
   * Document last passed to getAllXPaths(Document), which the String overload also reaches;
   * getXpathValue evaluates paths against it.
   */
  Document doc = null;
  /**
   * Raw list of String paths in generation order, shared by every generation method and returned
   * as is by both entry points.
   */
  List xpathCollection = new ArrayList();

  /**
   * Takes the xmlFileName from which all xpaths are built
   * and returns the collection of XPaths
   *
   */
  public List getAllXPaths(String xmlFileName) throws ModelException{
    // Thrown before the try, so the null case keeps its own code instead of being wrapped by the
    // catch below.
    if (xmlFileName == null) { throw new ModelException(19508); }
    try {
      this.xmlFileName = xmlFileName;
      // Parsing happens first and the result goes through the Document overload, so doc is also
      // set for getXpathValue; any parse or I/O failure ends up wrapped in a ModelException.
      getAllXPaths(getDocument());
      return xpathCollection;
    }
    catch(Exception e) { throw new ModelException(30301, e); }
  }
  public List getAllXPaths(Document doc) throws ModelException {
      if (doc == null) { throw new ModelException(19508); }
      try {
          this.doc = doc;
          // Starts at the Document node rather than its root element, so the root element is the
          // first child visited and gets its own paths.
          loopThruChildElementsToGenerateXPaths(doc);
          return xpathCollection;
      }
      catch(Exception e) { throw new ModelException(30301, e); }
  }

  
  /**
   * Pre-order walk: an element's paths are added before those of its descendants, and siblings are
   * handled in document order.
   */
  private void loopThruChildElementsToGenerateXPaths(Node node) {
    if (node == null || xpathCollection == null) { return; }
    List childElements = getChildElementsList(node);
    Iterator itr = childElements.iterator();
    while(itr.hasNext()) {
      Element ele = (Element)itr.next();
      generateXPath(ele);
      loopThruChildElementsToGenerateXPaths(ele);
    }
  }

  private void generateXPath(Node currentNode) {
    if (currentNode == null) { return; }
    // The current element is pushed first and then each ancestor up to the Document node, so
    // popping yields the root element first and the path is built from the top down.
    Stack hierarchy = new Stack();
    hierarchy.push(currentNode);
    Node parent = currentNode.getParentNode();
    while(parent != null && parent.getNodeType() != Node.DOCUMENT_NODE) {
      hierarchy.push(parent);
      parent = parent.getParentNode();
    }
    Node node = null;
    StringBuffer sb = new StringBuffer();
    // Collects values from the current element, from every ancestor and from earlier same-name
    // siblings on the path, all keyed only by attribute name. An ancestor's id values therefore
    // show up in the value predicates for the current element's id.
    Hashtable attrHash = new Hashtable(); // store this key = attrName, value = set of attribute values.
    while (!hierarchy.isEmpty() && ((node = (Node)hierarchy.pop()) != null)) {
      if (node.getNodeType() !=  Node.ELEMENT_NODE) { continue; } // Assuming processing of comments and other types of nodes not required
      collectArrtibutesInfo(node, attrHash);
      NamedNodeMap attrs = node.getAttributes();

      // The first step is the root element, which never gets a position index. It uses the
      // predicate form only when it has a namespace but no prefix, that is, a default namespace.
      if (sb.length() == 0) {
        if(node.getPrefix() == null && node.getNamespaceURI() != null) {
          sb.append(getNameSpacedElementForXPath(node.getLocalName(), node.getNamespaceURI()));
        }
        else {
          sb.append("/").append(node.getNodeName());
        }
      } else {
        String nodePrefix = node.getPrefix();
        String namespaceAttr = "xmlns";
        if (nodePrefix != null) {
          namespaceAttr = "xmlns:"+nodePrefix;
        }
        Node attr = attrs.getNamedItem(namespaceAttr);
        // Later steps use the predicate form when the element itself declares the xmlns attribute
        // for its own prefix, or when it is in a namespace without a prefix. A prefixed element
        // whose namespace is declared higher up keeps its qualified name, such as /p:item.
        if(attr == null && (nodePrefix != null || node.getNamespaceURI() == null)) {
          sb.append("/").append(node.getNodeName());
        }
        else {
          sb.append(getNameSpacedElementForXPath(node.getLocalName(), node.getNamespaceURI()));
        }
        // Called even when no index will be printed, because it also merges the attributes of
        // earlier same-name siblings into attrHash. The index is 1-based: the third item among its
        // siblings gets 3.
        int siblingIdx = getSameSiblingIdx(node, attrHash);
        // A lone child gets no [1]; the index appears only when some other sibling has the same
        // name.
        if (hasSiblingsOfSameElement(node)) {
          sb.append("["+siblingIdx+"]");
        }
      }
    }
    String basexPath = sb.toString();
    xpathCollection.add(basexPath);
    // Also covers empty elements, because the test only counts child elements.
    if (getChildElementsList(currentNode).size() == 0) {
      String txtXPath = basexPath + "/text()";
      xpathCollection.add(txtXPath);
    }

    if (currentNode.hasAttributes()) {
        NamedNodeMap attrs = currentNode.getAttributes();
        if (attrs != null && attrs.getLength() > 0) {
          for(int i=0; i < attrs.getLength(); i++) {
            Node attrNode = attrs.item(i);
            String attrName = attrNode.getNodeName();
            // Namespace declarations and attributes named or prefixed with xsi get no paths, which
            // matches the filter in collectArrtibutesInfo.
            if(attrName.equals("xmlns") || attrName.equals("xsi") || attrName.startsWith("xmlns:") || attrName.startsWith("xsi:")) { continue; }
            String nodePrefix = attrNode.getPrefix();
            String attrXPath = basexPath + "/@"+attrName;
            boolean useLclNameFunc = false;
            String namespaceAttr = "xmlns";
            if (nodePrefix != null) {
              namespaceAttr = "xmlns:"+nodePrefix;
            }
            Node attr = attrs.getNamedItem(namespaceAttr);
            // When this element declares the prefix of the attribute (or a default xmlns for an
            // unprefixed one), the attribute is written as a value predicate on the element rather
            // than as a /@ step.
            if(attr != null) {
              attrXPath = basexPath + getNameSpacedAttributeForXPath(attrNode.getLocalName(), attrNode.getNamespaceURI(), attrNode.getNodeValue());
              useLclNameFunc = true;
            }

            xpathCollection.add(attrXPath);
            Set attrValueSet = (Set)attrHash.get(attrName);
            String modifedBaseXPath = basexPath;
            // Removes the trailing [n] so that the value paths select by value instead of by
            // position: /r/item[2] becomes /r/item[@id='x'].
            if(hasSiblingsOfSameElement(currentNode)) {
              modifedBaseXPath = basexPath.substring(0, basexPath.lastIndexOf("["));
            }
            if (attrValueSet != null) {
              Iterator itr = attrValueSet.iterator();
              while (itr.hasNext()) {
                String value = (String)itr.next();
                String attrValXPath = modifedBaseXPath + "[@"+attrName+"="+toXPathLiteral(value)+"]";
                if(useLclNameFunc) {
                  // In the namespace form, the whole predicate is replaced with the
                  // local-name/namespace-uri version carrying this value.
                  attrValXPath = modifedBaseXPath + getNameSpacedAttributeForXPath(attrNode.getLocalName(), attrNode.getNamespaceURI(), value);
                }
                xpathCollection.add(attrValXPath);
              }
            }
          }
        }
    }
  }

  /**
   * Returns the 1-based position among preceding siblings of the same node type and name. Names
   * are compared by local name, or by node name when either local name is null, respecting case.
   */
  private int getSameSiblingIdx(Node node, Hashtable attrHash) {
    int siblingIdx = 1;

    Node previousSibling = node.getPreviousSibling();
    while (previousSibling != null) {
      if (previousSibling.getNodeType() == node.getNodeType()) {
        String previousSiblingNodeName = previousSibling.getLocalName();
        String thisNodeName = node.getLocalName();
        if(previousSiblingNodeName == null || thisNodeName == null) {
          previousSiblingNodeName = previousSibling.getNodeName();
          thisNodeName = node.getNodeName();
        }
        if (previousSiblingNodeName.equals(thisNodeName)) {
          siblingIdx += 1;
          // This side effect is why generateXPath emits value predicates for values seen on
          // earlier same-name siblings as well.
          collectArrtibutesInfo(previousSibling, attrHash);
        }
      }
      previousSibling = previousSibling.getPreviousSibling();
    }
    return siblingIdx;
  }


  /**
   * Merges each attribute of the node, except namespace and xsi ones, into the map as name to set
   * of values. The HashSet drops duplicate values, and its iteration order is unspecified, so
   * predicate order in the output may vary.
   */
  private void collectArrtibutesInfo(Node node, Hashtable collector) {
    if (node == null || collector == null) { return; }
    if (node.hasAttributes()) {
      NamedNodeMap attrs = node.getAttributes();
      for (int i=0; i< attrs.getLength(); i++) {
        Node attrNode = attrs.item(i);
        String attrName = attrNode.getNodeName();
        String attrValue = attrNode.getNodeValue();
        if(attrName.equals("xmlns") || attrName.equals("xsi") || attrName.startsWith("xmlns:") || attrName.startsWith("xsi:") ) { continue; }
        Set vSet = (Set)collector.get(attrName);
        if (vSet == null) { vSet = new HashSet(); }
        vSet.add(attrValue);
        collector.put(attrName, vSet);
      }
    }
  }
  /**
   * Only direct element children are returned; text, comments and other node types are ignored.
   */
  private List getChildElementsList(Node contextNode) {
    ArrayList list = new ArrayList();
    NodeList childNdList = contextNode.getChildNodes();
    for (int i=0; i< childNdList.getLength(); i++) {
      Node n = childNdList.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        list.add((Element)n);
      }
    }
    return list;
  }

  private Document getDocument()throws Exception {
    DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed because generateXPath relies on getLocalName, getNamespaceURI
    // and getPrefix.
    dfactory.setNamespaceAware(true);
    dfactory.setValidating(true);
    dfactory.setIgnoringElementContentWhitespace(true);
    // do not resolve external entities
    dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder bldr = dfactory.newDocumentBuilder();
    // Warnings and validation errors are swallowed, so only fatal well-formedness errors abort the
    // parse.
    bldr.setErrorHandler(new ErrorHandler() {
                           public void warning(SAXParseException exception) throws SAXException { }
                           public void error(SAXParseException exception) throws SAXException { }
                           public void fatalError(SAXParseException exception) throws SAXException { throw exception; }
                         });

    // The scheme check is case-insensitive on a lowered copy, while the original string is what
    // goes to URL.
    String tmpFname = xmlFileName.toLowerCase();
    if (tmpFname.startsWith("http://") || tmpFname.startsWith("https://")) {
      URL url = new URL(xmlFileName);
      return bldr.parse(url.openStream());
    }
    return bldr.parse(new InputSource(new FileInputStream(xmlFileName)));
  }

  /**
   * Evaluates a path against the stored doc through XPATHUtils; only main uses it.
   */
  private String getXpathValue(String xpath) throws Exception {
    return XPATHUtils.getXpathValue(doc, xpath);
  }
  private String getNameSpacedElementForXPath(String localName, String nsURI) {
    StringBuffer sb = new StringBuffer();
    sb.append("/*[");
    boolean useAnd = false;
    if (localName != null && localName.length() > 0) {
      sb.append("local-name()='" + localName + "'");
      useAnd = true;
    }
    if (nsURI != null && nsURI.length() > 0) {
      if (useAnd) { sb.append(" and "); }
      sb.append("namespace-uri()='" + nsURI + "'");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Builds a value predicate on a namespaced attribute, for example [@*[local-name()='id' and
   * namespace-uri()='u']='v']. A null value is treated as an empty string.
   */
  private String getNameSpacedAttributeForXPath(String localName, String nsURI, String value) {
    StringBuffer sb = new StringBuffer();
    sb.append("[@*[");
    boolean useAnd = false;
    if (localName != null && localName.length() > 0) {
      sb.append("local-name()='" + localName + "'");
      useAnd = true;
    }
    if (nsURI != null && nsURI.length() > 0) {
      if (useAnd) { sb.append(" and "); }
      sb.append("namespace-uri()='" + nsURI + "'");
    }
    if (value == null) { value = ""; }
    sb.append("]="+ toXPathLiteral(value) +"]");
    return sb.toString();
  }

  /**
   * XPath 1.0 literals have no escape character. Single quotes are used when the value has no
   * apostrophe, double quotes when it has no double quote, and otherwise concat splits at each
   * apostrophe. For example, it's "x" becomes concat('it', "'", 's "x"').
   */
  private String toXPathLiteral(String s) {
    if (s.indexOf('\'') < 0) { return "'" + s + "'"; }
    if (s.indexOf('"') < 0) { return "\"" + s + "\""; }
    StringBuffer sb = new StringBuffer("concat('");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\'') { sb.append("', \"'\", '"); } else { sb.append(c); }
    }
    sb.append("')");
    return sb.toString();
  }

  /**
   * Scans the preceding and then the following siblings for a node of the same type and name,
   * compared by local name, or by node name when either local name is null. It stops at the first
   * match.
   */
  private boolean hasSiblingsOfSameElement(Node node) {
    if (node == null) { return false; }
    Node previousSibling = node.getPreviousSibling();
    while (previousSibling != null) {
      if (previousSibling.getNodeType() == node.getNodeType()) {
        String previousSiblingNodeName = previousSibling.getLocalName();
        String thisNodeName = node.getLocalName();
        if(previousSiblingNodeName == null || thisNodeName == null) {
          previousSiblingNodeName = previousSibling.getNodeName();
          thisNodeName = node.getNodeName();
        }
        if (previousSiblingNodeName.equals(thisNodeName)) {
          return true;
        }
      }
      previousSibling = previousSibling.getPreviousSibling();
    }
    Node nextSibling = node.getNextSibling();
    while(nextSibling != null) {
      if (nextSibling.getNodeType() == node.getNodeType()) {
        String nextSiblingNodeName = nextSibling.getLocalName();
        String thisNodeName = node.getLocalName();
        if(nextSiblingNodeName == null || thisNodeName == null) {
          nextSiblingNodeName = nextSibling.getNodeName();
          thisNodeName = node.getNodeName();
        }
        if (nextSiblingNodeName.equals(thisNodeName)) {
          return true;
        }
      }
      nextSibling = nextSibling.getNextSibling();
    }
    return false;
  }

  // Usage : XPathBuilderForXML xmlFileToParse.xml
  
  public static void main(String[] args) throws Exception {
    // Prints each generated path followed by the value it selects in the parsed document.
    if (args == null || args.length == 0) {
      System.out.println ("Usage : XPathBuilderForXML xmlFileName");
      return;
    }
    String fileName = args[0];
    XPathBuilderForXML builder = new XPathBuilderForXML();
    List xpaths = builder.getAllXPaths(fileName);
    Iterator itr = xpaths.iterator();
    while(itr.hasNext()) {
      String key = (String)itr.next();
      System.out.println(key);
      System.out.println(builder.getXpathValue(key));
      System.out.println("---------------------------\n");
    }
  }
}
