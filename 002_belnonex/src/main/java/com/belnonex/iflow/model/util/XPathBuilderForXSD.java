/*
 * Produces XPath strings for the elements and attributes a W3C XML Schema allows, starting from
 * its global element declarations. The schema is loaded with the Xerces XSLoader from a URI or a
 * stream, and populateRootElements records the global elements. processRootElements then builds a
 * Swing tree for each root by expanding the content particles of complex types. generateXPath
 * turns every tree node that holds an element declaration into an absolute path, adds text() for
 * leaves and adds one path per attribute use. Recursive content is cut where a child would repeat
 * its parent or a declaration already on the path. rootElements and xpathCollection are never
 * reset, so each call adds to what earlier calls produced.
 */
package com.belnonex.iflow.model.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.xerces.impl.xs.XSImplementationImpl;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.DOMConfiguration;

/**
 * This class helps us get list of all the XPaths for a given xml schema
 * It handles only Root elements and their corresponding xpaths.
 * It does not handle xml schemas with type definitions, but without
 * global elements.
 * It uses Xerces XMLSchema API to parses the schema
 */
public class XPathBuilderForXSD {
  /**
   * Output list, filled by generateXPath and returned as is by both entry points.
   */
  private  List xpathCollection = new ArrayList();
  /**
   * Global element declarations; populateRootElements fills it before processRootElements reads
   * it.
   */
  private  List rootElements = new ArrayList();
  /**
   * Takes xsdFileName as argument, loads the schema from it and
   * generates the xpaths for its root elements.
   *
   */
  public  List getAllXPaths(String xsdFileName) throws ModelException {
    // Thrown before the try so it is not rewrapped; failures while loading or walking the schema
    // are wrapped by the catch.
    if (xsdFileName == null) { throw new ModelException(19508); }
    try {
      // An empty name is ignored inside parseSchemaFromURI, so the call then just returns whatever
      // the list already holds.
      parseSchemaFromURI(xsdFileName);
      processRootElements();
      return xpathCollection;
    }
    catch(Exception e) { throw new ModelException(30301, e); }
  }

  public  List getAllXPaths(InputStream is) throws ModelException {
    if (is == null) { throw new ModelException(19508); }
    try {
      parseSchemaFromIS(is);
      processRootElements();
      return xpathCollection;
    }
    catch(Exception e) { throw new ModelException(30301, e); }
  }

  /**
   This method loops thru all the rootelements of the xsd and forms the hierarchy of
   all the child elements.
   After forming the hierarchy it gets the child elements treenodes and starts forming the xpaths.
   */
  private void processRootElements() {
    // Nodes from every root tree are collected into one vector first and turned into paths
    // afterwards, so the output follows the roots in turn, each in pre-order.
    Iterator  itr = rootElements.iterator();
    Vector  treeNodeCollector = new Vector();
    int i=0;
    while (itr.hasNext()) {
      XSElementDeclaration  rootElement = (XSElementDeclaration)itr.next();
      // This placeholder holds a String rather than a declaration, so it stops the ancestor climb
      // in generateXPath and is skipped when paths are generated.
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("ROOT");
      buildTree(rootElement, rootNode);
      collectAllSubNodes(rootNode, treeNodeCollector);
      i++;
    }
    Enumeration   en = treeNodeCollector.elements();
    int  i1 = 0;
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)en.nextElement();
      if ((treeNode.getUserObject() instanceof XSElementDeclaration)) { generateXPath(treeNode); }
      i1++;
    }
  }

  /**
   * This method generates the xpaths for the given tree node
   *
   */

  private void generateXPath(DefaultMutableTreeNode  treeNode) {
    if (treeNode == null) { return; }
    Stack  hierarchy = new Stack();
    XSElementDeclaration  currentElement = (XSElementDeclaration)treeNode.getUserObject();
    hierarchy.push(currentElement);
    DefaultMutableTreeNode  parent = (DefaultMutableTreeNode)treeNode.getParent();

    // The climb stops at the ROOT placeholder, leaving the stack with the root declaration on top
    // once all ancestors are pushed.
    while (parent != null && (parent.getUserObject() instanceof XSElementDeclaration)) {
      hierarchy.push((XSElementDeclaration)parent.getUserObject());
      parent = (DefaultMutableTreeNode)parent.getParent();
    }
    XSElementDeclaration   element = null;
    StringBuffer  sb = new StringBuffer();
    while (!hierarchy.isEmpty() && ((element = (XSElementDeclaration)hierarchy.pop()) != null)) {
      // Declarations with a target namespace use the local-name/namespace-uri step; those without
      // one use the plain name.
      if (element.getNamespace() != null && element.getNamespace().length() > 0) {
        sb.append(getNameSpacedElementForXPath(element.getName(), element.getNamespace()));
      } else {
        sb.append("/").append(element.getName());
      }
    }
    String  xPath = sb.toString();
    xpathCollection.add(xPath);
    // Leaf means no child node in the tree. That covers simple types and empty content, and also
    // elements whose children were all cut by the recursion checks in buildTree.
    if (treeNode.isLeaf()) {
      xPath = sb.toString() + "/text()";
      xpathCollection.add(xPath);
    }

    XSTypeDefinition typeDef = currentElement.getTypeDefinition();
    int elementType = typeDef.getTypeCategory();
    // Only complex types carry attribute uses; simple-typed elements get just the element and
    // text() paths.
    if(elementType == XSTypeDefinition.COMPLEX_TYPE) {
      XSComplexTypeDefinition complexTypeDef = (XSComplexTypeDefinition)currentElement.getTypeDefinition();
      XSObjectList  attributes = complexTypeDef.getAttributeUses();
      for (int j=0; j< attributes.getLength(); j++) {
        XSAttributeUse attr = (XSAttributeUse)attributes.item(j);
        XSAttributeDeclaration decl = attr.getAttrDeclaration();
        String  attrName = decl.getName();
        String  nameSpace = decl.getNamespace();
        xPath = sb.toString() + "/@"+attrName;
        if(nameSpace != null && nameSpace.length() > 0) {
          // A namespaced attribute becomes an /@*[...] step instead of /@name.
          xPath = sb.toString() + getNameSpacedAttributeForXPath(attrName, nameSpace);
        }
        xpathCollection.add(xPath);
      }
    }
  }
  /**
    This method accepts the rootNode of the tree and collects all the nodes of the tree
    into the vector
    @param node
    @param collector
  */
  private  void collectAllSubNodes(DefaultMutableTreeNode node, Vector collector) {
    // Pre-order collection that includes the ROOT placeholder itself; processRootElements filters
    // it out by its user object type.
    if (node == null) { return; }
    collector.add(node);
    if (node.getChildCount() > 0) {
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)e.nextElement();
        collectAllSubNodes(childNode, collector);
      }
    }
  }


  /**
   * The node is attached before its children are expanded, so the isAlreadyInPath check for each
   * child already sees this element on the path. A declaration reached through different parents
   * gets a separate subtree under each.
   */
  private void buildTree(XSElementDeclaration  element, DefaultMutableTreeNode  parentNode) {
    DefaultMutableTreeNode  node = new DefaultMutableTreeNode(element);
    parentNode.add(node);
    List collector = new ArrayList();
    parseXSDElement(element, collector);
    Iterator itr = collector.iterator();
    while (itr.hasNext()) {
      XSElementDeclaration childElement = (XSElementDeclaration)itr.next();
      // A child whose content directly contains an element with this element's name and namespace,
      // or whose declaration already appears on the path from the root, is left out of the tree.
      if (isLoopingForEver(element, childElement) || isAlreadyInPath(node, childElement)) { continue; }
      buildTree(childElement, node);
    }
  }

  /**
   * Compares declaration objects by identity while climbing to the top. The ROOT placeholder holds
   * a String and never matches.
   */
  private boolean isAlreadyInPath(DefaultMutableTreeNode node, XSElementDeclaration element) {
    while (node != null) {
      if (node.getUserObject() == element) { return true; }
      node = (DefaultMutableTreeNode)node.getParent();
    }
    return false;
  }

  /**
   * Looks only at the child's own particle term or at the direct particles of its model group. A
   * match needs an equal name and an equal namespace.
   */
  private boolean isLoopingForEver(XSElementDeclaration parent, XSElementDeclaration child) {
    // loop thru the son elements of the child , if any one of them is same as parent, return true.
    XSTypeDefinition type = child.getTypeDefinition();
    if (type instanceof XSComplexTypeDefinition) {
      XSParticle  particle = ((XSComplexTypeDefinition)type).getParticle();
      if (particle != null) {
        XSTerm term = particle.getTerm();
        if (term instanceof XSElementDeclaration) {
          XSElementDeclaration  e = (XSElementDeclaration)term;
          if (parent.getName().equals(e.getName())) {
            if (parent.getNamespace() == null ? e.getNamespace() == null : parent.getNamespace().equals(e.getNamespace())) {
              return true;
            }
          }
        } else if (term instanceof XSModelGroup) {
          XSObjectList  list = ((XSModelGroup)term).getParticles();
          for (int i=0; i< list.getLength(); i++) {
            XSObject obj = list.item(i);
            if (obj instanceof XSParticle) {
              XSTerm particleTerm = ((XSParticle)obj).getTerm();
              if (particleTerm instanceof XSElementDeclaration) {
                XSElementDeclaration e = (XSElementDeclaration)particleTerm;
                if (parent.getName().equals(e.getName())) {
                  if (parent.getNamespace() == null ? e.getNamespace() == null : parent.getNamespace().equals(e.getNamespace())) { return true; }
                }
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Collects the element declarations a complex type's content may contain. Simple types, empty
   * content and wildcard terms add nothing.
   */
  private void parseXSDElement(XSElementDeclaration element, List collector) {
    XSTypeDefinition type = element.getTypeDefinition();
    if (type instanceof XSComplexTypeDefinition) {
      XSParticle particle = ((XSComplexTypeDefinition)type).getParticle();
      if (particle != null) {
        XSTerm  term = particle.getTerm();
        if (term instanceof XSElementDeclaration) {
          collector.add((XSElementDeclaration)term);
        } else if (term instanceof XSModelGroup) {
          parseXSModelGroup((XSModelGroup)term, collector);
        }
      }
    }
  }


  /**
   * Flattens nested sequence, choice and all groups recursively in declaration order. A
   * declaration that appears in two particles is added twice, which gives duplicate subtrees and
   * duplicate paths.
   */
  private void parseXSModelGroup(XSModelGroup term, List collector) {
    XSObjectList  list = term.getParticles();
    for (int i=0; i< list.getLength(); i++) {
      XSObject  obj = list.item(i);
      if (obj instanceof XSParticle) {
        XSTerm particleTerm = ((XSParticle)obj).getTerm();
        if (particleTerm instanceof XSElementDeclaration) {
          collector.add((XSElementDeclaration)particleTerm);
        } else if (particleTerm instanceof XSModelGroup) {
          parseXSModelGroup((XSModelGroup)particleTerm, collector);
        }
      }
    }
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
   * Builds an attribute step, for example /@*[local-name()='lang' and namespace-uri()='u']. Each
   * part is included only when it is non-empty.
   */
  private String getNameSpacedAttributeForXPath(String localName, String nsURI) {
    StringBuffer sb = new StringBuffer();
    sb.append("/@*[");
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

  private void parseSchemaFromURI(String xsdFileName) {
    // Null or empty names are ignored silently and leave rootElements unchanged.
    if (xsdFileName == null || xsdFileName.length() == 0) { return; }
    XSLoader xsLoader = getXSLoader();
    XSModel  xsModel = xsLoader.loadURI(xsdFileName);
    populateRootElements(xsModel);
  }

  private void parseSchemaFromIS(InputStream is) {
    if (is == null) { return; }
    // Wraps the stream as an LS input with the encoding set to utf-8 so the XSLoader can read it.
    LSInputAdaptor input = new LSInputAdaptor(is, "utf-8");
    XSLoader xsLoader = getXSLoader();
    XSModel xsModel = xsLoader.load(input);
    populateRootElements(xsModel);
  }

  private XSLoader  getXSLoader() {
    // Each load creates a fresh loader, configured by setDOMConfig before it is used.
    XSImplementation xsImplementation = new XSImplementationImpl();
    XSLoader xsLoader = xsImplementation.createXSLoader(null);
    setDOMConfig(xsLoader);
    return xsLoader;
  }
  private void setDOMConfig(XSLoader  xsLoader) {
    DOMConfiguration domCconfig = xsLoader.getConfig();
    // Turns on the DOM validate parameter in the loader's configuration before any schema is
    // loaded.
    domCconfig.setParameter("validate", Boolean.TRUE);
  }
  private void populateRootElements(XSModel xsModel) {
    XSNamedMap  elementMap = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i=0; i< elementMap.getLength(); i++) {
      XSElementDeclaration  element = (XSElementDeclaration)elementMap.item(i);
      XSTypeDefinition typedef = element.getTypeDefinition();
      // Every Xerces type definition is either complex or simple, so in effect all global elements
      // are taken, including simple-typed ones.
      if (typedef.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE || typedef.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
        rootElements.add(element);
      }
    }
  }
  /**
   * Prints only the generated paths; unlike the XML builder, it evaluates nothing.
   */
  public static void main(String[] args)throws  Exception {
    if (args == null || args.length == 0) {
      System.out.println ("Usage : XPathBuilderForXSD xmlSchemaName");
      return;
    }
    String  schemaFile = args[0];
    XPathBuilderForXSD  builder = new XPathBuilderForXSD();
    List  xpaths = builder.getAllXPaths(schemaFile);
    Iterator  xpitr = xpaths.iterator();
    while (xpitr.hasNext()) {
      String key = (String)xpitr.next();
      System.out.println(key);
    }
  }
}
