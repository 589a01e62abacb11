package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helper class used to navigate the XML Schema Defs
 */
public class XsdHelper {

    private static final String XSD_ELEMENT_DECL_ELMT_NM =
                                     "element";
    
    private static final String NAME_ATTR_NM = "name";

    private static final String REF_ATTR_NM = "ref";

    private static final String TYPE_ATTR_NM = "type";

    private static final String CPLX_TYPE_ELMT_NM =
        "complexType";

    private Document myDom;

    private DefaultTreeModel treeMdl;
    
    // Declare these here so that they can be instantiated
    //  only when an XML Schema (re)loads
    private HashMap elmtHash;
    private HashMap inverseHash;
    
    
    /**
     * Construct a XsdHelper instance
     */
    public XsdHelper() {
    }
    
    /**
     * Set the XML Schema and obtain details of 
     *  available elements
     * @param xsdStrm the XML Schema as a stream
     */
    public void setXsd(InputStream xsdStrm) throws Exception {
        // The maps stay null until the first schema loads, and the lookup methods treat null as
        // "nothing loaded". On a reload they are cleared first, so a failed parse leaves them
        // empty.
        if (elmtHash == null) {
            elmtHash = new HashMap();
        } else {
            elmtHash.clear();
        }
        if (inverseHash == null) {
            inverseHash = new HashMap();
        } else {
            inverseHash.clear();
        }
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required: parseXsd matches elements with getElementsByTagNameNS,
        // and findElementDeclsInComplexNode uses getLocalName. Without namespace awareness
        // getLocalName would return null.
        dbf.setNamespaceAware(true);
        dbf.setExpandEntityReferences(false);
        // Do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       
        DocumentBuilder bldr = dbf.newDocumentBuilder();
        // myDom must be set before parseXsd, because type references are resolved by searching
        // this document.
        myDom = bldr.parse(new InputSource(xsdStrm));
        
        parseXsd(myDom);
    }
    
    /**
     * Get all the element names found in the XML Schema, sorted in
     *  ascending order
     * @return the element names
     */
    public String[] getElementNames() {
        // Names are sorted case-insensitively. After duplicates are resolved, a name may include
        // its parents, for example "a[1]/b".
        if (elmtHash == null) {
            return null;
        }
        Set keys = elmtHash.keySet();
        String elmtNms[] = (String[])keys.toArray(new String[keys.size()]);
        Arrays.sort(elmtNms, String.CASE_INSENSITIVE_ORDER);
        return elmtNms;
    }
    
    /**
     * Get the XPath for the Element with the elementName
     * @param elementName the element name used to find the
     *          associated XPath
     * @return the XPath
     */
    public String getXPathForElement(String elementName) {
        
        if (elmtHash == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                        elmtHash.get(elementName);
        if (node == null) {
            // An unknown name is returned unchanged rather than as an XPath.
            return elementName;
        }
        ElementDeclBean eb = (ElementDeclBean)node.getUserObject();
        // For child b of root a, the stored XPath "//a[1]/b" becomes "//a[1]/b[1]/text()".
        return eb.getXPath()+"[1]/text()";
    }

    /**
     * Get the Element name for the given XPath
     * @param xPath the XPath expression
     * @return the element name
     * @throws ParseException if unable to parse XPath correctly
     */
    public String getElementNameFromXPath(String xPath)
        throws ParseException {
        
        // Without a loaded schema the XPath is returned unchanged, as it is when no name matches.
        if (elmtHash == null) {
            return xPath;
        }
        boolean text = false;
        String xP = xPath;
        if (xP.endsWith("[1]/text()")) {
            xP = xP.substring(0, xP.lastIndexOf("[1]/text()"));
            text = true;
        }
        if (!text && xP.endsWith("/text()")) {
            xP = xP.substring(0, xP.lastIndexOf("/text()"));
        }
        String elmtNm = (String)inverseHash.get(xP);
        // This retry is only for paths that did not end in "[1]/text()". It inserts "[1]" after
        // each step, so "//a/b/text()" becomes "//a/b" and then "//a[1]/b", which is looked up
        // again.
        if (!text && ( (elmtNm == null) || (elmtNm.length() == 0))) {
            // Try replacing element paths without index
            boolean dbl = false;
            if (xP.startsWith("//")) {
                xP = xP.substring(2);
                dbl = true;
            }
            xP  = xP.replaceAll("/", "[1]/");
            if (dbl) {
                xP = "//" + xP; 
            }
            elmtNm = (String)inverseHash.get(xP);
        }
        if (elmtNm != null) {
            return elmtNm;
        }
        return xPath;
    }
    
    /**
     * Parse the XML Schema
     * @param xsdDom the XML Schema document
     */
    private void parseXsd(Document xsdDom) throws Exception {
        
        List rootElmtNms = new ArrayList(10);
        HashMap elmtDecls = new HashMap();
        HashMap elmtChildren = new HashMap();

        // The "*" namespace matches every element named "element" anywhere in the document,
        // including nested local declarations. Declarations that carry only a ref are not
        // collected here.
        NodeList elmtDecl =
            xsdDom.getElementsByTagNameNS("*", XSD_ELEMENT_DECL_ELMT_NM);
        
        for (int idx = 0; idx < elmtDecl.getLength(); idx++) {
            Node elmtNd = elmtDecl.item(idx);
            String nm = getAttributeValue(elmtNd, NAME_ATTR_NM);
            if (nm != null) {
                // The list keeps document order, so root nodes appear in the tree in declaration
                // order. A name declared twice is listed twice, and only the last declaration is
                // kept in the maps.
                rootElmtNms.add(nm);
                
                List children = (List)elmtChildren.get(nm);
                if (children != null) {
                    Log.println(1,
                          "XsdHelper.parseXsd: " +
                          "Warning: Two Element Declarations for "+nm);
                }
                elmtChildren.put(nm, new ArrayList());
                
                elmtDecls.put(nm, elmtNd);
            }
        }
        // Now populate the Element Children
        Set nms = elmtDecls.keySet();
        Iterator elmtNmsItr = nms.iterator();
        while (elmtNmsItr.hasNext()) {
            String elmtNm = (String)elmtNmsItr.next();
            Node decl = (Node)elmtDecls.get(elmtNm);
            
            List chldElmtNmList =
                getChildElementNamesInComplexType(decl);
            
            if (chldElmtNmList != null && chldElmtNmList.size() > 0) {
                List chlrn = (List) elmtChildren.get(elmtNm);
                chlrn.addAll(chldElmtNmList);
                
                Iterator chldElmtNms = chldElmtNmList.iterator();
                while (chldElmtNms.hasNext()) {
                    String chldNm = (String)chldElmtNms.next();
                    // Just incase, this supposed root node is also a child
                    rootElmtNms.remove(chldNm);
                }
            }
        }
        // Now build model for the tree and hash map of all 
        //  elements including child elements
        treeMdl = buildElementTree(rootElmtNms, elmtChildren, elmtDecls);
        TreeNode root = (TreeNode)treeMdl.getRoot();
        buildXPathMaps(root);
    }
    
    /**
     * Obtain a list of all inline elements in the XML Schema
     * @param elmtDeclNode the element declaration node
     * @return the list of child element declaration names
     */
    private List getChildElementNamesInComplexType(Node elmtDeclNode)
        throws Exception {
        
        // Find any complex types on this node
        NodeList cplxElmts =
            DOMUtils.findNodes(elmtDeclNode, CPLX_TYPE_ELMT_NM, false);
        // An inline complexType is used first. Otherwise a named complexType whose name equals the
        // type attribute is looked up in the whole document.
        Node cpMainNd;
        if (cplxElmts.getLength() > 0) {
            cpMainNd = cplxElmts.item(0);
        } else {
            String tpNm = getLocalAttributeValue(
                            elmtDeclNode,TYPE_ATTR_NM);
            if (tpNm == null) {
                return null;
            }
            // Next lets try to find the same node that's linked by
            //  via the type attribute
            cpMainNd = DOMUtils.findNodeWithAttrValue(myDom,
                                                      CPLX_TYPE_ELMT_NM,
                                                      NAME_ATTR_NM,tpNm);
            if (cpMainNd == null) {
                return null;
            }
        }
        // Lets drill down to any Element declarations
        List childElmtDecls = findElementDeclsInComplexNode(cpMainNd);
        // Null, never an empty list, means the element has no child elements.
        if (childElmtDecls.size() > 0) {
            return childElmtDecls;
        } else {
            return null;
        }
    }

    /**
     * Add all descendants of the node to the element and XPath maps
     * @param root the node whose descendants are added
     */
    private void buildXPathMaps(TreeNode root) {
        // Pre-order walk. The tree root has no user object, so only its descendants go into the
        // maps.
        Enumeration chldrn = root.children();
        while (chldrn.hasMoreElements()) {
            DefaultMutableTreeNode chldNd =
                    (DefaultMutableTreeNode)chldrn.nextElement();
            addToMaps(chldNd);
            // Now for its children
            buildXPathMaps(chldNd);
        }
    }

    private void addToMaps(DefaultMutableTreeNode chldNd) {
        ElementDeclBean eb = (ElementDeclBean)chldNd.getUserObject();
        String elmtNm = eb.getElementName(); 
        // Just incase a node appears twice in the tree elsewhere, a lower
        //  level node should be in the maps, so change the Name, XPath to 
        //  include the parent name(s) using the largest amount of it that differs				
        Object obj = elmtHash.get(elmtNm);
        // When a name repeats, both the existing and the new entry are re-keyed by prepending
        // parent names until the two keys differ (case-insensitively) or the roots are reached.
        // For example, b under a and b under c become "a[1]/b" and "c[1]/b". Both maps are updated
        // together: elmtHash maps name to node, and inverseHash maps XPath to name.
        if (obj != null) {
            DefaultMutableTreeNode exstNd = (DefaultMutableTreeNode)obj;
            ElementDeclBean exeb = (ElementDeclBean)exstNd.getUserObject();
            String exElmtNm = exeb.getElementName();
            boolean moreParents = true;
            boolean moreParentsEx = true;
            DefaultMutableTreeNode parChldNd = chldNd;
            DefaultMutableTreeNode parExNd = exstNd;
            
            while (exElmtNm.equalsIgnoreCase(elmtNm) && (moreParents || moreParentsEx)) {

                parChldNd = (DefaultMutableTreeNode)parChldNd.getParent();
                ElementDeclBean obEb = (ElementDeclBean)parChldNd.getUserObject();
                if (obEb != null) {
                    elmtNm = obEb.getElementName() + "[1]/" + elmtNm;
                    moreParents = true;
                } else {
                    moreParents = false;
                }                                               
                parExNd = (DefaultMutableTreeNode)parExNd.getParent();
                ElementDeclBean parExeb = (ElementDeclBean)parExNd.getUserObject();
                if (parExeb != null) {
                    exElmtNm = parExeb.getElementName() + "[1]/" + exElmtNm;
                    moreParentsEx = true;
                } else {
                    moreParentsEx = false;
                }
            }

            elmtHash.remove(exeb.getElementName());
            elmtHash.put(exElmtNm, obj);
            inverseHash.remove(exeb.getXPath());
            inverseHash.put(exeb.getXPath(), exElmtNm);
        }
        
        // Dealt with duplicate names, add the path now
        elmtHash.put(elmtNm, chldNd);
        inverseHash.put(eb.getXPath(), elmtNm);   
    }
    
    /**
     * Find complex Node Elements in this Complex Node that are not 
     *  Complex Type themselves
     * @param srcNd the source complex node
     * @return A list of node element names if found
     * @throws ModelException thrown if an element without a name or ref attribute is found
     */
    private List findElementDeclsInComplexNode(Node srcNd) 
        throws ParseException, ModelException {
        
        // The scan descends through wrappers such as sequence or choice but stops at each element,
        // so grandchildren come from that element's own declaration. The list is never null.
        List chldrn = new ArrayList(3);
        
        if (srcNd !=null) {
            Node chldNd = srcNd.getFirstChild();
            while (chldNd != null) {
                String lcNm = null;
                // Look for an Element
                lcNm = chldNd.getLocalName();
                if (lcNm != null && lcNm.equals(XSD_ELEMENT_DECL_ELMT_NM) )
                {
                    String elmtNm = getAttributeValue(chldNd, NAME_ATTR_NM);
                    // An element with only a ref is named by the ref's local part.
                    if (elmtNm == null) {
                        elmtNm = getLocalAttributeValue(chldNd, REF_ATTR_NM);
                    }
                    if (elmtNm == null) {
                        // We need one of these Attributes to match the Exec
                        throw new ModelException(23053);
                    }                              
                    chldrn.add(elmtNm);
                } else {
                    List recParseList = findElementDeclsInComplexNode(chldNd);
                    if (recParseList != null) {
                        chldrn.addAll(recParseList);
                    }
                }
                chldNd = chldNd.getNextSibling();
            }
        }
        return chldrn;
    }

    /**
     * Build the tree based on the element declarations and 
     *  child elements
     * @param rootElmtNms all the root element names
     * @param elmtChildren a map of parent to child elements
     * @param elmtDelcs a map of all of the element names to their 
     *                   declaration node
     * @return a default DefaultTreeModel providing the tree structure
     */
    private DefaultTreeModel buildElementTree(List rootElmtNms, 
        HashMap elmtChildren, HashMap elmtDelcs) {
        
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        Iterator rootNms = rootElmtNms.iterator();
        while (rootNms.hasNext()) {
            String elmtNm = (String) rootNms.next();
            Node elmtNode = (Node)elmtDelcs.get(elmtNm);
            // Root XPaths start with "//"; each child appends "[1]/" and its own name.
            ElementDeclBean eb = new ElementDeclBean(elmtNode, "//"+elmtNm);
            
            DefaultMutableTreeNode nxtElmtNd = new DefaultMutableTreeNode(eb);
            root.add(nxtElmtNd);
            addToTree(nxtElmtNd, elmtNm, elmtChildren, elmtDelcs);
        }
        return new DefaultTreeModel(root);        
    }

    /**
     * Build a tree structure from the parent to child elements
     * @param parentNode the parent node as a DefaultMutableTreeNode
     * @param parentElementName the name of the parent element
     * @param elmtChildren a map of the elements that have children
     * @param elmtDelcs a Map between the element name and it's declaration
     */
    private void addToTree(DefaultMutableTreeNode parentNode, 
        String parentElementName, HashMap elmtChildren, HashMap elmtDelcs) {
        List chldrn = (List)elmtChildren.get(parentElementName);
        Iterator chldrnItr = chldrn.iterator();
        while (chldrnItr.hasNext()) {
            String nxtElmntNm = (String) chldrnItr.next();
            // Make XPath children add after parent with index
            ElementDeclBean eb = ((ElementDeclBean)parentNode.getUserObject());
            String chldXPath = eb.getXPath() + "[1]/" + nxtElmntNm;    
            Node chldElmtNode = (Node)elmtDelcs.get(nxtElmntNm);
            // A child named only by a ref that has no named declaration is left out of the tree,
            // with a warning.
            if (chldElmtNode == null) {
                Log.println(1,
                  "XsdHelper.addToTree: Warning: Did not find "+
                  "Element Declaration for "+nxtElmntNm);
                continue;
            }
            ElementDeclBean chldeb = new 
                ElementDeclBean(chldElmtNode, chldXPath);                            

            DefaultMutableTreeNode nxtElmtNd = new DefaultMutableTreeNode(chldeb);
            parentNode.add(nxtElmtNd);
            // A recursive element is shown once more but not expanded again
            if (!hasAncestorNamed(parentNode, nxtElmntNm)) {
                addToTree(nxtElmtNd, nxtElmntNm, elmtChildren, elmtDelcs);
            }
        }
    }

    /**
     * Check whether the node or any of its ancestors is an element
     *  with the given name
     * @param node the node to start from
     * @param elmtNm the element name
     * @return true if a node with that element name is found
     */
    private static boolean hasAncestorNamed(DefaultMutableTreeNode node, String elmtNm) {
        for (TreeNode nd = node; nd != null; nd = nd.getParent()) {
            Object obj = ((DefaultMutableTreeNode)nd).getUserObject();
            if (obj instanceof ElementDeclBean
                && elmtNm.equals(((ElementDeclBean)obj).getElementName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a complete attribute node value
     * @param node the source node
     * @param attName the attribute name
     * @return the attribute value
     */
    private static String getAttributeValue(Node node, String attName) {
        NamedNodeMap attMap = node.getAttributes();
        if (attMap != null) {
            Node att = attMap.getNamedItem(attName);
            if (att != null) {
                // The value is matched by attribute name and trimmed. Null means the attribute is
                // absent.
                return att.getNodeValue().trim();
            }
        }
        return null;
    }

    /**
     * Get the local attribute node value (i.e. take off any
     *   namespace prefix)
     * @param node the source node
     * @param attName the attribute name
     * @return the attribute value
     */
    private static String getLocalAttributeValue(Node node, String attName) {
        NamedNodeMap attMap = node.getAttributes();
        if (attMap != null) {
            Node att = attMap.getNamedItem(attName);
            if (att != null) {
                // If a ref or type attribute, then remove any prefix
                if (attName.equals(REF_ATTR_NM) || attName.equals(TYPE_ATTR_NM))
                {
                    String value = att.getNodeValue();
                    // "tns:Foo" gives "Foo". A colon at the very start or end leaves the whole
                    // trimmed value.
                    int colonPos = value.lastIndexOf(':');
                    if ((colonPos > 0) && (colonPos < (value.length() - 1)))
                        return value.substring(colonPos+1);
                }
                // Otherwise return complete value
                return att.getNodeValue().trim();
            }
        }
        return null;
    }    
    
    /**
     * Private class that holds the Element Decl Node
     *  and its xPath
     */
    private static class ElementDeclBean {
        private Node elementDeclNode;
        private String xPath;
        private String elementName;
        
        public ElementDeclBean(Node elmtNd, String xPath) {
            elementDeclNode = elmtNd;
            // Only named declarations reach here, so the element name is set for every tree node.
            elementName = getAttributeValue(elementDeclNode, "name");
            this.xPath = xPath;
        }
        
        public Node getElementDeclNode() {
            return elementDeclNode;
        }
        
        public String getXPath() {
            return xPath;
        }
        
        public String getElementName() {
            return elementName;
        }
    }
    
}
