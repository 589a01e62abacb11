package com.belnonex.iflow.model.util;

import com.belnonex.iflow.utilities.ComplexUDAHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;

/**
 * This class provides getXPaths method to return the array of XPath expressions
 * of the given XMLSchemas and the namespace-uri of the given UDA.
 * 
 * This class does NOT validate the generated XPath expressions.
 * 
 * The XPathGenerator provides some extra getXPaths against the standard one:
 * the standard getXPaths will be suitable for a single execution context,
 * on the other hand, the extra one working on previously loaded schemas will
 * be better when multiple executions are required. (The loadSchemas and
 * printSchemas methods are for it.)
 * 
 */
public class XPathGenerator {
    /**
     * With 3, the same element or attribute key can appear at most three times on one path from
     * the root.
     */
    public static final int DEFAULT_CIRCULATION_LIMIT = 3;
    
    /**
     * These are bit flags and can be OR-ed: 0x03 asks for both kinds of path.
     */
    public static final int LEAF_NODES = 0x01;
    public static final int NONE_LEAF_NODES = 0x02;
    /**
     * Placeholder root used when the target is a type. getNameSpacedElement emits no step for it,
     * so paths start at the type's children.
     */
    private final String DUMMY_ELEM = "_dummyElem0";

    // The empty Path List, will be returned
    // by the createXPathsFor if there's no XPath element(s) found
    private final List EMPTY_PATH = new ArrayList(0);

    // This map will be keeping the pairs of the global element's name/
    // elements(?)-type, as the key/value.
    private Map globalElments;

    // This map will be keeping the global and enclosed XSD type(s)'
    // names and their key/values.
    //
    // The Map type value means the type for a node, that can have
    // sub node(s). If the nature of the value is a String type, it refers
    // to a type name, or is empty for a leaf.
    private Map xsdTypes;

    // This flag indicates whether the namespace qualifying local-name()/
    // namespace-uri() functions are suppressed for the Node names in
    // generating XPath expressions. Default will be 'false', which will yield
    // the namespace qualified XPath expressions, e.g.
    //   /*[local-name()='Envelope' and namespace-uri()='...']...
    // When 'true', plain names are used (-> /Envelope/Header...).
    private boolean suppressNamespace = false;

    // this flag will indicate a limit of circular structure we can walk through.
    // Defalt will be 3. Can be set by setter.
    private int circulationLimit = DEFAULT_CIRCULATION_LIMIT;

    /**
     * Default constructor.
     */
    public XPathGenerator() {
        init();
    }

    /**
     * Constructor with the suppressNamespace flag.
     *   suppress = true: removing namespace functions
     *                    from generated XPaths.
     *   suppress = false: namespace functions are generated.
     * @param suppressNamespace
     */
    public XPathGenerator(boolean suppressNamespace) {
        this();
        this.suppressNamespace = suppressNamespace;
    }

    /**
     * Resets the internal maps.
     */
    private void init() {
        globalElments = new LinkedHashMap();
        xsdTypes = new LinkedHashMap();
    }

    /**
     * This loadSchemas method loads all XMLSchemas.xsd files contained
     * in the given schemaDirectory, and records all of types appeared in
     * the schema(s), for the later getXPaths process.
     * Nothing is done if the directory is null or does not exist.
     *
     * @param schemaDirectory - the File object for the schema directory.
     * @throws XmlException - when some error occured in XmlBeans processing,
     *         the cause exception will be thrown.
     * @throws IOException - when some error occured in getting the schema file list.
     */
    public void loadSchemas(File schemaDirectory) throws XmlException, IOException {
        // Returns without resetting, so any schemas loaded earlier stay in effect.
        if ((schemaDirectory == null) || !schemaDirectory.exists()) {
            return;
        }

        if (!schemaDirectory.isDirectory()) {
            throw new IllegalArgumentException(schemaDirectory + " is not a directory.");
        }

        List files = Arrays.asList(ComplexUDAHelper.getSchemaFiles(schemaDirectory));

        loadSchemas(files);
    }

    /**
     * This loadSchemas method loads all given XMLSchemas.xsd file(s) listed
     * by the schemaFiles, and records all types appeared in the schema(s),
     * for the later getXPaths processing.
     *
     * @param schemaFiles - the list of the XMLSchemas.xsd file to be loaded.
     * @throws XmlException
     * @throws IOException
     */
    public void loadSchemas(List schemaFiles) throws XmlException, IOException {
        XmlObject[] xsds = getXmlObjectsFromFiles(schemaFiles);

        // Parsing comes before the reset, so a parse failure leaves the earlier maps intact. A
        // compile failure leaves them empty.
        init();
        prepareGlobalComponents(xsds);
    }

    /**
     * Prints the loaded schema's types in hierachical structure.
     * The printSchemas is for debug purpose.
     */
    public void printSchemas() {
        for (Iterator i = globalElments.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            System.out.println(key + " = " + globalElments.get(key));
        }

        printxsdTypes(xsdTypes, 0);
    }
    
    /**
     * Returns the XSD Type(element or type) for the given uda type name.
     * The uda type name could be in hierarity. The hierarity is indicated
     * by the separation string. # for element, and $ for attribute.
     * 
     * @param complexUdaTypeName - the fully qualified name of the uda type.
     * @return the XSD Type.
     */
    public XsdType getXsdType(String complexUdaTypeName) {
        // Names without '#' are looked up as global types ("OrderType@urn:x"); the result's
        // children are the type's own properties.
        if (isXSDType(complexUdaTypeName)) {
            // global type
            Map contents = (Map) xsdTypes.get(complexUdaTypeName);
            if (contents == null) {
                return null;
            } else {
                return new XsdType(complexUdaTypeName,
                        complexUdaTypeName.substring(complexUdaTypeName.indexOf('@') + 1), contents);
            }
        } else {
            // global element type
            String typeName = (String) globalElments.get(complexUdaTypeName);
            if (typeName == null) {
                return null;
            } else {
                // A one-entry map keyed by the element itself, so getElement("Order") on the
                // result finds the element. For an anonymous type the value is the element key,
                // which also names its entry in xsdTypes.
                Map contents = new LinkedHashMap();
                contents.put(complexUdaTypeName, typeName);
                return new XsdType(complexUdaTypeName,
                        complexUdaTypeName.substring(complexUdaTypeName.indexOf('#') + 1), contents);
            }
        }
    }

    /**
     * Non-static so that find() resolves named types through the enclosing generator's xsdTypes,
     * which hold whatever schemas were loaded most recently.
     */
    public class XsdType {
        private String name;
        private String localName;
        private String namespaceURI;
        
        // This map keeps the lower level contents below.
        // ({#|$}->{#|@} pair in hierarchy)
        private Map contents;
        
        private XsdType(String name, String namespaceURI, Map contents) {
            this.name = name;
            this.namespaceURI = namespaceURI;
            this.contents = contents;
            // With name "Order#urn:x" and namespace "urn:x", this drops the namespace and the one
            // separator before it, leaving "Order".
            this.localName = name.substring(0, name.length() - namespaceURI.length() - 1);
        }
        
        public String getName() {
            return name;
        }
        
        public String getLocalName() {
            return localName;
        }
        
        public String getNamespaceURI() {
            return namespaceURI;
        }
        
        private XsdType find(String findKey) {
            if (contents == null) {
                return null;
            }
            
            for (Iterator it = contents.keySet().iterator(); it.hasNext();) {
                String key = (String)it.next();
                // Takes the first match in insertion order. The separator in findKey keeps
                // "Order#" from matching "OrderLine#...", and it keeps elements apart from
                // attributes.
                if (key.startsWith(findKey)) {
                    Object val = contents.get(key);
                    if (val instanceof Map) {
                        return new XsdType(key, key.substring(findKey.length()), (Map)val);
                    } else {
                        // The value is a type key such as "T@ns", or "" for a leaf. A leaf has no
                        // entry in xsdTypes, so its contents are null and later lookups from it
                        // return null.
                        return new XsdType(key, key.substring(findKey.length()), (Map)xsdTypes.get(val));
                    }
                }
            }
            
            return null;
        }
        
        public XsdType getElement(String localName) {
            return find(localName + "#");
        }
        
        public XsdType getAttribute(String localName) {
            return find(localName + "$");
        }
    }

    /**
     * Returns the array of XPath expressions in the form of List, for the given
     * complexUdaTypeName,
     * that will be validated against the given schemaFiles's Schema. The
     * method will generate XPaths
     * to both the leaf nodes and the other nodes. If the complexUdaTypeName
     * contains a dummy element
     * in its first hierarchy, the dummy element will be removed.
     * 
     * @param schemaFiles -
     *            the list of the XMLSchemas.xsd file to be processed.
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    public List getXPaths(List schemaFiles, String complexUdaTypeName) throws XmlException, IOException {
        return getXPaths(schemaFiles, complexUdaTypeName, DEFAULT_CIRCULATION_LIMIT);
    }

    /**
     * Returns the array of XPath expressions in the form of List, for the given
     * complexUdaTypeName,
     * that will be validated against the schema that had been loaded by the
     * preceeding loadSchemas method. The method will generate XPaths
     * to both the leaf nodes and the other nodes. If the complexUdaTypeName
     * contains in its first hierarchy a dummy element, the dummy element will
     * be removed.
     * 
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    public List getXPaths(String complexUdaTypeName) throws XmlException, IOException {
        return getXPaths(complexUdaTypeName, DEFAULT_CIRCULATION_LIMIT);
    }

    /**
     * This returns the array of XPath expressions in the form of List,
     * for the given complexUdaTypeName, that will be validated against the
     * given schemaFiles's Schema.
     * 
     * @param schemaFiles -
     *            the list of the XMLSchemas.xsd file to be processed.
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @param nodeType -
     *            indicate if XPaths are generated for the leaf nodes
     *            or the other nodes(LEAF_NODES or NONE_LEAF_NODES will be
     *            available).
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    public List getXPaths(List schemaFiles, String complexUdaTypeName, int nodeType) throws XmlException, IOException {
        return createXPaths(getXmlObjectsFromFiles(schemaFiles), complexUdaTypeName, nodeType);
    }

    /**
     * This returns the array of XPath expressions in the form of List,
     * for the given complexUdaTypeName, that will be validated against the
     * schema that had loaded by the preceeding loadSchemas method.
     * 
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @param nodeType -
     *            indicate if XPaths are generated for the leaf nodes
     *            or the other nodes(LEAF_NODES or NONE_LEAF_NODES will be
     *            available).
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    private List getXPaths(String complexUdaTypeName, int nodeType) throws XmlException, IOException {
        return createXPathsFor(complexUdaTypeName, nodeType);
    }

    /**
     * Returns the array of XPath expressions in the form of List, for the given
     * complexUdaTypeName,
     * that will be validated against the given schema nodes. The
     * method will generate XPaths
     * to both the leaf nodes and the other nodes. If the complexUdaTypeName
     * contains a dummy element
     * in its first hierarchy, the dummy element will be removed.
     * 
     * @param nodes -
     *            the list of the XMLSchemas.xsd nodes to be processed.
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    public List getXPathsFromNodes(List nodes, String complexUdaTypeName) throws XmlException, IOException {
        return getXPathsFromNodes(nodes, complexUdaTypeName, DEFAULT_CIRCULATION_LIMIT);
    }

    
    public List getXPathsFromXmlObjects(XmlObject[] xmls, String complexUdaTypeName) throws XmlException, IOException {
        return createXPaths(xmls, complexUdaTypeName, DEFAULT_CIRCULATION_LIMIT);
    }    
    /**
     * Returns the array of XPath expressions in the form of List, for the given
     * complexUdaTypeName,
     * that will be validated against the given schema nodes.
     * If the complexUdaTypeName contains a dummy
     * element
     * in its first hierarchy, the dummy element will be removed.
     * 
     * @param nodes -
     *            the list of the XMLSchemas.xsd nodes to be processed.
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @param nodeType -
     *            indicate if XPaths are generated for the leaf nodes
     *            or the other nodes(LEAF_NODES or NONE_LEAF_NODES will be
     *            available).
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    public List getXPathsFromNodes(List nodes, String complexUdaTypeName, int nodeType) throws XmlException,
            IOException {

        return createXPaths(getXmlObjectsFromNodes(nodes), complexUdaTypeName, nodeType);
    }

    private List createXPaths(XmlObject[] xsds, String complexUdaTypeName, int nodeType) throws XmlException {
        // Every schema-taking call replaces the loaded schemas. A later getXPaths(String) works
        // against the schemas from the last such call.
        init();

        prepareGlobalComponents(xsds);

        return createXPathsFor(complexUdaTypeName, nodeType);
    }

    /**
     *
     * @param hashMap
     * @param indent
     */
    private void printxsdTypes(Map hashMap, int indent) {
        for (Iterator i = hashMap.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            printIndent(indent);
            System.out.println(key);
            Map elems = (Map)hashMap.get(key);

            for (Iterator i2 = elems.keySet().iterator(); i2.hasNext();) {
                String key2 = (String)i2.next();
                Object val = elems.get(key2);

                if (val instanceof Map) {
                    printIndent(indent);
                    System.out.println("    " + key2);
                    printMap((Map)val, indent + 1);
                } else {
                    printIndent(indent);
                    System.out.println("    " + key2 + " = " + val);
                }
            }
        }
    }

    /**
     *
     * @param indent
     */
    private void printIndent(int indent) {
        int realSpaceCount = indent * 4;

        for (int i = 0; i < realSpaceCount; i++) {
            System.out.print(" ");
        }
    }

    /**
     *
     * @param hashMap
     * @param spaceCount
     */
    private void printMap(Map hashMap, int spaceCount) {
        for (Iterator i2 = hashMap.keySet().iterator(); i2.hasNext();) {
            String key2 = (String)i2.next();
            Object val = hashMap.get(key2);

            if (val instanceof Map) {
                printIndent(spaceCount);
                System.out.println("    " + key2);
                printMap((Map)val, spaceCount + 1);
            } else {
                printIndent(spaceCount);
                System.out.println("    " + key2 + " = " + val);
            }
        }
    }

    /**
     * Returns the array of XPath expressions in the form of List, for the given
     * complexUdaTypeName,
     * that will be validated against the given schemaDirectory. The method will
     * generate XPaths
     * to both the leaf nodes and the other nodes. If the complexUdaTypeName
     * contains a dummy element
     * in its first hierarchy, the dummy element will be removed.
     * 
     * @param schemaDirectory -
     *            the name of the directory that keeps the schema files.
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    public List getXPaths(File schemaDirectory, String complexUdaTypeName) throws XmlException, IOException {
        return getXPaths(schemaDirectory, complexUdaTypeName, DEFAULT_CIRCULATION_LIMIT);
    }

    /**
     * Returns the array of XPath expressions in the form of List, for the given
     * complexUdaTypeName,
     * that will be validated against the given schemaDirectory. The method will
     * generate XPaths
     * to the leaf nodes or the other nodes, as you specified the nodeType
     * parameter.
     * If the complexUdaTypeName contains a dummy element
     * in its first hierarchy, the dummy element will be removed.
     * 
     * @param schemaDirectory -
     *            the name of the directory that keeps the schema files.
     * @param complexUdaTypeName -
     *            the fully qualified name of the uda type.
     * @param nodeType -
     *            indicate if XPaths are generated for the leaf nodes
     *            or the other nodes(LEAF_NODES or NONE_LEAF_NODES will be
     *            available).
     * @return an array of String in the form of List.
     *         An array of zero length will be returned if the type is
     *         not found.
     * @throws XmlException -
     *             when some error occured in XmlBeans processing, the cause
     *             exception will be thrown.
     * @throws IOException -
     *             when some error occured in getting the schema file list.
     */
    public List getXPaths(File schemaDirectory, String complexUdaTypeName, int nodeType) throws XmlException,
            IOException {
        // A path that does not exist also fails here, because isDirectory() is false for it. The
        // loadSchemas(File) method returns quietly in that case instead.
        if (!schemaDirectory.isDirectory()) {
            throw new IllegalArgumentException(schemaDirectory + " is not a directory.");
        }

        List files = Arrays.asList(ComplexUDAHelper.getSchemaFiles(schemaDirectory));

        return getXPaths(files, complexUdaTypeName, nodeType);
    }

    /**
     * @return suppressNamespace
     */
    public boolean isSuppressNamespaceOutput() {
        return suppressNamespace;
    }

    /**
     * @param suppressNamespace
     *            the suppressNamespace to set
     */
    public void setSuppressNamespaceOutput(boolean suppressNamespace) {
        this.suppressNamespace = suppressNamespace;
    }
    
    /**
     * @return circulationLimit
     */
    public int getCirculationLimit() {
        return circulationLimit;
    }

    /**
     * @param circulationLimit
     *            the circulationLimit to set
     */
    public void setCirculationLimit(int circulationLimit) {
        this.circulationLimit = circulationLimit;
    }

    /**
     * Stores the global elements (name#namespace) and global types
     * (name@namespace) in the internal maps.
     * 
     * @param xsds
     * @throws XmlException
     */
    private void prepareGlobalComponents(XmlObject[] xsds) throws XmlException {
        SchemaTypeLoader stl = XmlBeans.loadXsd(xsds);
        XmlOptions xmlOpt = new XmlOptions();

        SchemaTypeSystem schemaTypeSystem = XmlBeans.compileXsd(xsds, stl, xmlOpt);

        prepareGlobalElements(schemaTypeSystem);
        prepareGlobalTypes(schemaTypeSystem);
    }

    private void prepareGlobalElements(SchemaTypeSystem system) {
        SchemaGlobalElement[] gElems = system.globalElements();

        for (int i = 0; i < gElems.length; i++) {
            prepareGlobalElements(gElems[i]);
        }
    }

    private void prepareGlobalTypes(SchemaTypeSystem system) {
        SchemaType[] gTypes = system.globalTypes();

        for (int i = 0; i < gTypes.length; i++) {
            // Keyed as "localName@namespace". The value is the map of the type's properties.
            xsdTypes.put(toTypeUda(gTypes[i].getName()), getLocalElementsFor(gTypes[i]));
        }
    }

    private void prepareGlobalElements(SchemaGlobalElement gElem) {
        QName qn = gElem.getName();
        // The name is null for an anonymous element type.
        QName typeQn = gElem.getType().getRef().getComponent().getName();

        if (typeQn == null) {
            SchemaType type = gElem.getType();

            // Anonymous types have no type key, so their content is stored under the element key.
            // The element then maps to itself, and createXPathsFor finds it through xsdTypes.
            xsdTypes.put(toElemUda(qn), getLocalElementsFor(type));
            globalElments.put(toElemUda(qn), toElemUda(qn));
        } else {
            globalElments.put(toElemUda(qn), toTypeUda(typeQn));
        }
    }

    private Map getLocalElementsFor(SchemaType gType) {
        Map ret = new LinkedHashMap();
        SchemaProperty[] sProps = gType.getProperties();

        for (int i = 0; i < sProps.length; i++) {
            setLocalElements(ret, sProps[i]);
        }

        return ret;
    }

    /**
     * @param localElements
     * @param sProp
     */
    private void setLocalElements(Map localElements, SchemaProperty sProp) {
        // Attributes become "name$ns" keys. Elements become "name#ns" keys whose value is a type
        // key, a nested map, or "" for a leaf.
        if (sProp.isAttribute()) {
            processAttributeLocalElements(localElements, sProp);

            return;
        }

        if (hasType(sProp)) {
            processNameAndTypeLocalElements(localElements, sProp);
        } else {
            processOnlyNameLocalElements(localElements, sProp);
        }
    }

    /**
     * @param localElements
     * @param sProp
     */
    private void processAttributeLocalElements(Map localElements, SchemaProperty sProp) {
        QName sPropQName = sProp.getName();

        // The empty value makes the tree walk treat the attribute as a leaf.
        localElements.put(sPropQName.getLocalPart() + "$" + sPropQName.getNamespaceURI(), "");
    }

    /**
     * @param sProp
     * @return boolean value if the property has (its own) type.
     */
    private boolean hasType(SchemaProperty sProp) {
        // Anonymous types have a null name, so this is false for them.
        return sProp.getType().getName() != null;
    }

    /**
     * @param localElements
     * @param sProp
     */
    private void processNameAndTypeLocalElements(Map localElements, SchemaProperty sProp) {
        QName sPropQName = sProp.getName();
        SchemaType sPropType = sProp.getType();
        QName sPropTypeQName = sPropType.getName();

        // Primitive built-ins such as xs:string become leaves. Any other type name with no entry
        // in xsdTypes also ends the walk, because setSubNodesCommon returns on null.
        if (sPropType.isPrimitiveType()) {
            localElements.put(toElemUda(sPropQName), "");
        } else {
            localElements.put(toElemUda(sPropQName), toTypeUda(sPropTypeQName));
        }
    }

    /**
     * @param localElements
     * @param sProp
     */
    private void processOnlyNameLocalElements(Map localElements, SchemaProperty sProp) {
        SchemaType typ = sProp.getType();
        SchemaProperty[] props = typ.getProperties();
        QName sPropQName = sProp.getName();

        // An anonymous type with no properties has nothing below it, so the element becomes a
        // leaf.
        if ((props == null) || (props.length == 0)) {
            localElements.put(toElemUda(sPropQName), "");
        } else {
            // The content is nested inline, because an anonymous type has no key of its own in
            // xsdTypes.
            localElements.put(toElemUda(sPropQName), getLocalElementsFor(typ));
        }
    }

    private String toElemUda(QName qName) {
        return qName.getLocalPart() + "#" + qName.getNamespaceURI();
    }

    private String toTypeUda(QName qName) {
        return qName.getLocalPart() + "@" + qName.getNamespaceURI();
    }

    /**
     * @param docTree
     * @param target
     * @return the node added below docTree.
     */
    private DefaultMutableTreeNode setRootElement(DefaultMutableTreeNode docTree, String target) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(target);

        docTree.add(node);

        return node;
    }

    private List createXPathsFor(String target, int nodeType) {
        // A type name that is not loaded still passes this check. It yields only the dummy root,
        // whose path is empty, so the result is an empty list.
        if (!exist(target) && !isXSDType(target)) { // or schemaType
            return EMPTY_PATH;
        }

        String dummyElement = substituteDummyIfNecessary(target);

        List xpaths = new ArrayList();
        DefaultMutableTreeNode docTree = new DefaultMutableTreeNode("ROOT");
        DefaultMutableTreeNode rootNode = setRootElement(docTree, dummyElement);

        if (isXSDType(target)) {
            // For a type the walk starts from its key. For an element it starts from the type key
            // it maps to, or from its own key when its type is anonymous.
            setSubNodes(rootNode, target);
        } else {
            setSubNodes(rootNode, (String)globalElments.get(target));
        }

        Vector treeNodeCollector = new Vector();
        // Pre-order, so each parent's paths come before its children's, in schema order.
        collectAllSubNodes(rootNode, treeNodeCollector);

        for (Enumeration nodes = treeNodeCollector.elements(); nodes.hasMoreElements(); ) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)nodes.nextElement();

            if ((treeNode.getUserObject() instanceof String)
                    && !treeNode.getUserObject().toString().equals("ROOT")) {
                generateXPath(treeNode, nodeType, xpaths);
            }
        }

        return xpaths;
    }

    /**
     * @param target
     * @return the dummy element only if we're handling with XSD type.
     */
    private String substituteDummyIfNecessary(String target) {
        if (!isXSDType(target)) {
            return target;
        }
        // "OrderType@urn:x" becomes "_dummyElem0#urn:x". The namespace after '@' is kept.
        String dummy = DUMMY_ELEM + "#" + target.substring(target.indexOf('@') + 1);

        return dummy;
    }

    /**
     * @param target
     * @return true if target is available in the globalElements hashmap.
     */
    private boolean exist(String target) {
        return globalElments.get(target) != null;
    }

    /**
     * @param target
     * @return true if target is in the form of XSD type.
     */
    private boolean isXSDType(String target) {
        // "Order#urn:x" is an element. "OrderType@urn:x", or any other name without '#', counts as
        // a type.
        return target.indexOf("#") == -1;
    }

    private void setSubNodes(DefaultMutableTreeNode node, String target) {
        Map localElms = (Map)xsdTypes.get(target);
        setSubNodesCommon(node, localElms);
    }

    private void setSubNodesCommon(DefaultMutableTreeNode node, Map localElms) {
        if (localElms == null) {
            return;
        }

        Set keys = localElms.keySet();
        Iterator i = keys.iterator();

        while (i.hasNext()) {
            String key = (String)i.next();
            Object value = localElms.get(key);

            // check circulation.
            if (isCirculationFound(node, key)) {
                continue;
            }

            DefaultMutableTreeNode nextNode = setElement(node, key);

            // A String value names a type to look up; "" finds nothing and leaves a leaf. A Map
            // value is anonymous content that is walked inline.
            if (value instanceof String) {
                setSubNodes(nextNode, (String)value);
            } else if (value instanceof Map) {
                setSubNodesCommon(nextNode, (Map)value);
            }
        }
    }
    
    /**
     * Returns true if the name appears on the path at least
     * circulationLimit times.
     * 
     * @param node the node you're visiting now.
     * @param name the name you'll set.
     * @return true if the circulation limit is reached.
     */
    private boolean isCirculationFound(DefaultMutableTreeNode node, String name) {
        // The path runs from the "ROOT" node down to this node, so ancestors and the node itself
        // are counted. With limit 3 and path ROOT,a,b,a,b,a, key "a" is found three times and is
        // skipped.
        TreeNode[] path = node.getPath();
        int nFound = 0;
        
        for (int i = 0; i < path.length; i++) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) path[i];
            if (n.toString() != null && n.toString().equals(name)) {
                nFound++;
                // Any limit of 1 or less behaves the same way: each key appears at most once per
                // path.
                if (nFound >= circulationLimit) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * @param node
     * @param target
     * @return the added node, or null if target is neither an element nor an attribute.
     */
    private DefaultMutableTreeNode setElement(DefaultMutableTreeNode node, String target) {
        DefaultMutableTreeNode nextNode = null;
        // Keys built by this class always contain '#' or '$'. A null result would fail in
        // setSubNodesCommon on the next step.
        int hashIndex = target.indexOf('#');

        if (hashIndex > -1) {
                nextNode = new DefaultMutableTreeNode(target);

                node.add(nextNode);
        }

        int dollarIndex = target.indexOf('$');

        if (dollarIndex > -1) {
            nextNode = new DefaultMutableTreeNode(target);
            node.add(nextNode);
        }

        return nextNode;
    }

    private void collectAllSubNodes(DefaultMutableTreeNode node, Vector collector) {
        if ((node == null)) {
            return;
        }

        collector.add(node);

        if (node.getChildCount() == 0) { // leaf node
            return;
        }

        Enumeration e = node.children();

        while (e.hasMoreElements()) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)e.nextElement();

            collectAllSubNodes(childNode, collector);
        }
    }

    private void generateXPath(DefaultMutableTreeNode treeNode, int nodeType, List xpaths) {
        if (treeNode == null) {
            return;
        }

        // making up the hierarchy from the root to the target node.
        // Note that, the hierarchy must be a pair of the element/namespace-uri
        // or attribute/namespace-uri.
        Stack hierarchy = new Stack();
        String currentElement = (String)treeNode.getUserObject();

        // The target goes in first and its ancestors on top of it, so popping gives the path from
        // the root down.
        hierarchy.push(currentElement);

        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)treeNode.getParent();

        if (parent.getUserObject() instanceof String) {
            // "ROOT" ends the climb and is never pushed.
            while ((parent != null) && !((String)parent.getUserObject()).equals("ROOT")) {
                hierarchy.push(parent.getUserObject());
                parent = (DefaultMutableTreeNode)parent.getParent();
            }
        } // else skip

        String xPath = constructXPath(hierarchy);

        // The dummy root alone gives an empty path, so it produces neither a node path nor a leaf
        // path.
        if (xPath.trim().length() == 0) {
            return;
        } else if ((nodeType & NONE_LEAF_NODES) == NONE_LEAF_NODES) {
            // Attribute nodes produce the same path as their parent element, so this check keeps
            // that path from being added twice.
            if (!xpaths.contains(xPath)) { // Duplication check
                xpaths.add(xPath);
            }
        }

        if ((nodeType & LEAF_NODES) == LEAF_NODES) {
            // Only tree leaves get "/text()" or attribute paths. That includes elements whose
            // children were cut off by the circulation limit.
            if (treeNode.isLeaf()) {

                processLeaf(treeNode, xPath, xpaths);
            }
        }
    }

    private String constructXPath(Stack hierarchy) {
        String element = null;
        int indexOfDelimiter = -1;
        StringBuffer sb = new StringBuffer();

        while (!hierarchy.isEmpty()) {
            element = (String)hierarchy.pop();
            // Entries without '#' are attributes, and they add no step here; processLeaf appends
            // the "/@" step.
            if (element == null) {
                break;
            }

            indexOfDelimiter = element.indexOf('#');
            if (indexOfDelimiter == -1)
                continue;
            String elementName = element.substring(0, indexOfDelimiter);
            String namespace = element.substring(indexOfDelimiter + 1);

            // An empty namespace gives a plain "/name" step, whether or not
            // suppressNamespace is set. The dummy element gives no step.
            if ((namespace.length() > 0) || elementName.equals(DUMMY_ELEM)) { // namespace-uri available
                sb.append(getNameSpacedElement(elementName, namespace));
            } else {
                sb.append("/").append(elementName);
            }
        }
        return sb.toString();
    }

    private void processLeaf(DefaultMutableTreeNode treeNode, String base, List xpaths) {
        Object userObject = treeNode.getUserObject();

        if (!(userObject instanceof String)) {
            return;
        }

        String leaf = (String)userObject;
        String leafName = null;
        String namespace = null;

        if (leaf.indexOf('$') == -1) {
            leafName = "/text()";

            // Unlike the node paths, leaf paths are added without a duplicate check.
            xpaths.add(base + leafName);
        } else {
            leafName = leaf.substring(0, leaf.indexOf('$'));
            namespace = leaf.substring(leaf.indexOf('$') + 1);

            if ((namespace != null) && (namespace.length() > 0)) { // namespace-uri available
                xpaths.add(base + getNameSpacedAttribute(leafName, namespace));
            } else {
                xpaths.add(base + "/@" + leafName);
            }
        }
    }

    /**
     * 
     * @param localName - dummy element is contained in the form of String("_dummyElem0");
     * @param nsUri
     * @return the XPath step for the element, empty for the dummy element.
     */
    private String getNameSpacedElement(String localName, String nsUri) {
        if (localName.equals(DUMMY_ELEM)) { // dummy element contained in the hierarchy
            return "";
        }

        // Without the namespace test, same-named elements from different namespaces give the same
        // path.
        if (suppressNamespace) {
            return "/" + localName;
        }

        return getExpression("/*[", localName, nsUri);
    }

    private String getNameSpacedAttribute(String localName, String nsUri) {
        if (suppressNamespace) {
            return "/@" + localName;
        }

        return getExpression("/@*[", localName, nsUri);
    }

    private String getExpression(String prefix, String localName, String nsUri) {
        StringBuffer sb = new StringBuffer();
        boolean useAnd = false;

        sb.append(prefix);
        if ((localName != null) && (localName.length() > 0)) {
            sb.append("local-name()='" + localName + "'");
            useAnd = true;
        }

        if ((nsUri != null) && (nsUri.length() > 0)) {
            if (useAnd) {
                sb.append(" and ");
            }
            sb.append("namespace-uri()='" + nsUri + "'");
        }
        sb.append("]");

        return sb.toString();
    }

    private XmlObject[] getXmlObjectsFromFiles(List files) throws XmlException, IOException {
        List ret = new ArrayList();

        for (Iterator i = files.iterator(); i.hasNext();) {
            ret.add(XmlObject.Factory.parse((File)i.next()));
        }

        return (XmlObject[])ret.toArray(new XmlObject[0]);
    }

    private XmlObject[] getXmlObjectsFromNodes(List nodes) throws XmlException, IOException {
        List ret = new ArrayList();

        for (Iterator i = nodes.iterator(); i.hasNext();) {
            ret.add(XmlObject.Factory.parse((Node)i.next()));
        }

        return (XmlObject[])ret.toArray(new XmlObject[0]);
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        // Expects exactly a schema directory and a name of the form shown by usage().
        if (args.length != 2) {
            usage();
            return;
        }

        try {
            XPathGenerator xg = new XPathGenerator(false);
            List xpaths = xg.getXPaths(new File(args[0]), args[1]);
            for (Iterator i = xpaths.iterator(); i.hasNext();) {
                System.out.println(i.next());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void usage() {
        System.err.println("Usage: XPathGenerator <schema dir> <complex uda type>");
        System.err.println("complex uda type: {<global element>#|<global type>@}<namespace uri>");
    }
}
