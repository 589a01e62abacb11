package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The NameValueSet provides the actual functionality that is required. The object data-member is a
 * Hashtable of NameValueStructs where each element's key is the unique name of the list element. Each
 * NameValueStruct is an object containing the name, type, and data of each settings list element.
 */
public class NameValueSet implements Serializable, Cloneable, PrivateData {

    /**
     * Shared by all instances; every failure path below logs through it before rethrowing.
     */
    private static DebugLog dLog = new DebugLog("NameValueSet");

    /**
     * The DOM attribute name written by convertToDom and read back by convertFromDomXML. Renaming
     * it means schemas in stored XML are no longer read back.
     */
    private static final String XML_SCHEMA = "xmlSchema";

    /**
     * Changing this makes stored serialized blobs fail to read. convertFromByteArray then tries
     * XML, fails again and returns an empty set.
     */
    private static final long serialVersionUID = 1;

    /**
	 * This Encodes and flattens the NameValueSet and return it as a byte array so it can be stored
	 * in a blob column
	 */
    public static byte[] convertToByteArray(NameValueSet obj) throws IOException {

        // Handle the case where there are no elements in the NV-Set
        if (obj.nameValues.size() == 0) {
            // An empty set is stored as a zero-length array. convertFromByteArray turns null or
            // zero-length input back into a new empty set.
            return new byte[0];
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        // Write the object out
        try {
            oos.writeObject(obj);
        } catch (Exception ex) {
            // The stream is in memory, so a failure here comes from writeObject. It surfaces as an
            // IOException whose message is error text 10068 followed by the cause's message.
            IOException sof = new IOException(ErrorMessage.getInstance().getString(10068) + ex.getMessage());
            dLog.prnEx(sof, "convertToByteArray: " + sof.getMessage());
            throw sof;

        }

        // Get some space back
        baos.close();
        // Closing oos flushes its internal buffer into baos, so toByteArray must come after this
        // close or the end of the stream is lost. Closing baos has no effect.
        oos.close();

        // return the byte-array
        return baos.toByteArray();
    }

    /**
	 * This Decodes and re-assembles the NameValueSet and return it as a NameValueSet object so it
	 * can be used.
	 * @return Namevalue set recovered from byteArray
	 */
    public static NameValueSet convertFromByteArray(byte[] byteArray) throws IOException, ClassNotFoundException {

        // Any failure that escapes the inner handling is rethrown below as an IOException.
        // ClassNotFoundException is caught there, so it does not escape as itself.
        try {
            // Set up
            NameValueSet nvs = null;
            NameValueSet obj = new NameValueSet();

            // No nvs to retrieve so return now!
            if ((byteArray == null) || (byteArray.length <= 0)) {
                return obj;
            }
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;

            try {
                bais = new ByteArrayInputStream(byteArray);
                // resolveClass runs for every class descriptor in the stream, superclasses
                // included. A class outside the allow list aborts the read before that class is
                // loaded.
                ois = new ObjectInputStream(bais) {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isSerializedClassAllowed(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in NameValueSet data");
                        }
                        return super.resolveClass(desc);
                    }
                };

                // Read the object
                Object tobj = ois.readObject();
                // A readable stream whose top object is some other type only logs. It returns an
                // empty set and is not retried as XML.
                if (tobj instanceof NameValueSet) {
                    nvs = (NameValueSet) tobj;
                } else {
                    dLog.prn(0, "convertFromByteArray: Failed to Convert NameValueSet ");
                }
            } catch (Exception ex) {
                // Could be XML
                try {
                    // Any read failure, including a rejected class, falls back to parsing the
                    // bytes as UTF-8 XML, the encoding used when the XML form is written. If that
                    // also fails the error is logged and an empty set is returned.
                    nvs = (NameValueSet) convertFromXML(new String(byteArray, "UTF-8"));
                } catch (PrivateDataException e) {
                    dLog.prnEx(e, "convertFromByteArray: Failed to Convert NameValueSet " + e);
                }
            } finally {
                // Close failures are ignored so they cannot mask the result.
                try {
                    if (bais != null)
                        bais.close();
                    if (ois != null)
                        ois.close();
                } catch (Exception exIgnore) {
                }
            }
            if (nvs != null) {
                obj = nvs;
            }
            // Return the Name-Value Set
            return obj;
        } catch (Exception ex) {
            // The message is error text 10070 followed by the cause's message.
            IOException sof = new IOException(ErrorMessage.getInstance().getString(10070) + ex.getMessage());
            dLog.prnEx(sof, "convertFromByteArray: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Checks whether a class found in a serialized NameValueSet may be loaded.
     */
    private static boolean isSerializedClassAllowed(String className) {
        String name = className;
        if (name.startsWith("[")) {
            while (name.startsWith("[")) {
                name = name.substring(1);
            }
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        // Number is listed because the stream carries the superclass descriptor of Integer, Long,
        // Float and Double. A new value class stored in a set must be added here together with its
        // serializable superclasses, or the stored data no longer reads.
        return name.startsWith("com.belnonex.iflow.")
            || name.equals("java.lang.String")
            || name.equals("java.util.Hashtable")
            || name.equals("java.lang.Number")
            || name.equals("java.lang.Boolean")
            || name.equals("java.lang.Integer")
            || name.equals("java.lang.Long")
            || name.equals("java.lang.Float")
            || name.equals("java.lang.Double");
    }

    /**
	 * Add a new element to the settings hashtable. The identifier must not be already allocated to
	 * any element in the hashtable.
	 * @param name Unique string used to identify an element in the hashtable.
	 * @param id Identifier of this element.
	 * @param value String containing String value of this setting.
	 * @param type Type of this setting.
	 * @param attributes attributes of this setting.
	 * @param extendedAttributes extended attributes of this setting.
	 * @throws ServerOperationFailed if the unique identifier is non-unique in the hashtable.
	 */
    public void add(String name,
                    String id,
                    String value,
                    int type,
                    long attributes,
                    String extendedAttributes) throws ServerOperationFailed {
        // Stores the element with no XML schema.
        add(name, id, value, type, attributes, extendedAttributes, null);
    }

    /**
     * Add a new element to the settings hashtable. The identifier must not be already allocated to
     * any element in the hashtable.
     * 
     * @param name
     *            Unique string used to identify an element in the hashtable.
     * @param id
     *            Identifier of this element.
     * @param value
     *            String containing String value of this setting.
     * @param type
     *            Type of this setting.
     * @param attributes
     *            attributes of this setting.
     * @param extendedAttributes
     *            extended attributes of this setting.
     * @param xmlSchema
     *            used in combination with setting type XML to contain an XML schema document.
     * @throws ServerOperationFailed
     *             if the unique identifier is non-unique in the hashtable.
     */
    public void add(String name,
                    String id,
                    String value,
                    int type,
                    long attributes,
                    String extendedAttributes,
                    String xmlSchema) throws ServerOperationFailed {

        ServerOperationFailed sof;

        /**
		 * Ensure that the identifier is unique...
		 */
        if(nameValues.containsKey(name))
		{
			// Names are compared case-sensitively, so "A" and "a" can both be added. A duplicate
			// leaves the set unchanged.
			sof = new ServerOperationFailed(10461, name); 
			throw sof;
		}
        /*
         * Now add the name-value struct to the NameValueSet...
         */
        NameValueStruct nve = new NameValueStruct();
        nve.name = name;
        nve.id = id;
        nve.ve.value = value;
        nve.ve.type = type;
        nve.attribute = attributes;
        nve.extendedAttributes = extendedAttributes;
        // A null schema is passed through as given.
        nve.setXMLSchema(xmlSchema);

        nameValues.put(name, nve);
        identifierValues = null;
    }

    /**
	 * Add a new element to the NameValue Set. If the name is already allocated in the given object,
	 * a ServerOperationFailed exception is raised.
	 * @param nvs The structure to add.
	 * @throws ServerOperationFailed if the unique identifier is non-unique in the given object.
	 */
    public void add(NameValueStruct nvs) throws ServerOperationFailed {
        // For addition, ensure that the name does not exist in the object. If
        // it does, then we are causing a collision!
        if (nameValues.containsKey(nvs.name)) {
            // Throw an Exception...
            ServerOperationFailed sof = new ServerOperationFailed(10461, nvs.name);
            // Nothing is stored when the name is taken. Otherwise the given struct itself, not a
            // copy, goes into the set, so the caller's later edits to it change the set.
            throw sof;
        }
        // Now remember the name-value struct element in the list...
        nameValues.put(nvs.name, nvs);
        identifierValues = null;
    }

    /**
	 * Modifies the value of the given name-value field to "value".
	 * @param name The name of the NameValueStruct element in the given hashtable object that is to
	 *        be modified.
	 * @param value The new value of the element.
	 * @throws ServerOperationFailed if the name does not exist or the element is read-only.
	 */
    public void modify(String name,
            String value) throws ServerOperationFailed {

        // The existence check accepts the name as given or in upper or lower case. Every step
        // after it uses the key that matched.
        if (!(nameValues.containsKey(name) || nameValues.containsKey(name.toUpperCase()) || nameValues.containsKey(name.toLowerCase()))) {
            ServerOperationFailed sof =
            new ServerOperationFailed(10460, name);
            dLog.prn(0, "modify: " + sof.getMessage());
            throw sof;
        }

        /**
		 * The name already exists, so re-nameValue it...
		 */
        String key = findKey(name);
        NameValueStruct nve = (NameValueStruct) nameValues.get(key);

        // Read-only elements raise 10465 before anything is changed.
        if (DataAttributes.isReadOnly(nve.attribute)) {
            throw new ServerOperationFailed(10465);
        }

        // The struct is changed in place. The put below stores the same object under the same key.
        nve.name = key;
        nve.ve.value = value;

        nameValues.put(key, nve);
        identifierValues = null;

    }

    /**
	 * Modifies the value and type of the given name-value field to "value" and "type".
	 * @param name The name of the NameValueStruct element in the given hashtable object that is to
	 *        be modified.
	 * @param value The new value of the element.
	 * @param type The new type of the element.
	 * @throws ServerOperationFailed if the name does not exist or the element is read-only.
	 */
    public void modify(String name,
                       String value,
                       int type) throws ServerOperationFailed {

        // Unlike modify(name, value), only the exact name is accepted here.
        if (!nameValues.containsKey(name)) {
            ServerOperationFailed sof = new ServerOperationFailed(10460, name);
            dLog.prn(0, "modify: " + sof.getMessage());
            throw sof;
        }

        NameValueStruct nve = (NameValueStruct) nameValues.get(name);
        if (DataAttributes.isReadOnly(nve.attribute)) {
            throw new ServerOperationFailed(10465);
        }
        // Value and type are replaced together.
        nve.ve.value = value;
        nve.ve.type = type;

        nameValues.put(name, nve);
        identifierValues = null;
    }

    /**
	 * Deletes the field identified by the given name from the given object.
	 * @param name Unique name of the Namevalue element struct to be deleted from the hashtable
	 *        object.
	 * @throws ServerOperationFailed if the name does not exist in the given object.
	 */
    public void delete(String name) throws ServerOperationFailed {

        // The check accepts the name as given or in upper or lower case. Removal uses the key
        // that matched.
        if (!(nameValues.containsKey(name) || nameValues.containsKey(name.toUpperCase()) || nameValues.containsKey(name.toLowerCase()))) {
            ServerOperationFailed sof =
            new ServerOperationFailed(10460, name);
            dLog.prn(0, "delete: " + sof.getMessage());
            throw sof;
        }

        nameValues.remove(findKey(name));
        identifierValues = null;
    }

    private String findKey(String name) {
        if (nameValues.containsKey(name)) {
            return name;
        }
        return nameValues.containsKey(name.toUpperCase()) ? name.toUpperCase() : name.toLowerCase();
    }

    /**
	 * Gets the given field from the given object.
	 * @param name Unique name of the NamevalueStruct that needs to be retrieved from the given
	 *        hashtable object. The name is case sensitive.
	 * @return The NameValueStruct element identified by name.
	 */
    public NameValueStruct get(String name) {

        // Returns the stored struct itself, not a copy, so changes to it alter the set directly.
        // Returns null when the name is absent.
        NameValueStruct nvs = (NameValueStruct) nameValues.get(name);
        return nvs;
    }

    /**
     * Keyed by id and holding the copies made by getAll, never the stored structs.
     */
    private Map identifierValues = null;

    /**
	 * Gets a copy of the given field from the given object. The reason for returning a copy instead
	 * of the actual object is to ensure that the caller does not modify the object, bypassing this
	 * library's modify method.
	 * @param identifier Identifier of the NamevalueStruct that needs to be retrieved from the
	 *        given hashtable object. The identifier is case sensitive.
	 * @return The NameValueStruct element identified by identifier.
	 */
    public NameValueStruct getById(String identifier) {

        // checking first to see if the Map identifierValues has already been
        // loaded....
        NameValueStruct nvs = null;
        // An empty map is rebuilt on every call, so a set with no elements never keeps a cached
        // map.
        if (identifierValues == null || identifierValues.size() == 0) {

            if (nvs == null) {
                identifierValues = new Hashtable();

                // Build the identifier map once from copies of all the
                // NameValueStructs; later calls reuse it.
                NameValueStruct[] nvArray = getAll();

                if (nvArray != null && nvArray.length != 0) {
                    for (int i = 0; i < nvArray.length; i++) {
                        // When two elements share an id, the one enumerated later replaces the
                        // earlier. A null id makes Hashtable.put throw NullPointerException.
                        identifierValues.put(nvArray[i].id, nvArray[i]);
                    }
                }
                nvs = (NameValueStruct) identifierValues.get(identifier);
            }
        } else {
            // If here then the Map has already been loaded in a previous call
            // to this method - so just get the NameValueStruct from the map
            nvs = (NameValueStruct) identifierValues.get(identifier);
        }

        return nvs;

    }

    /**
	 * Gets copies of all elements of the NameValueSet. The reason for returning copies
	 * instead of the actual objects is to ensure that the caller does not modify the object,
	 * bypassing this library's modify method.
	 * @return An array of copies of the NameValueStruct elements.
	 */
    public NameValueStruct[] getAll() {

        /**
		 * Obtain an enumeration of the elements in the hashtable.
		 */
        NameValueStruct nvElementArray[] = null;
        if (nameValues != null) {

            // The array is sized once up front, and the loop stops at that count. Element order
            // follows Hashtable enumeration and is unspecified.
            int size = nameValues.size();

            /**
			 * Create an array that has size number of elements.
			 */
            nvElementArray = new NameValueStruct[size];

            Enumeration elements = nameValues.elements();
            int index = 0;
            while ((index < size) && elements.hasMoreElements()) {
                NameValueStruct obj = (NameValueStruct) elements.nextElement();
                nvElementArray[index] = new NameValueStruct();
                nvElementArray[index].name = new String(obj.name);
                // id and extendedAttributes share the original String objects. Strings are
                // immutable, so the copy stays independent.
                nvElementArray[index].id = obj.id;
                // A null value stays null in the copy.
                if (obj.ve.value != null) {
                    nvElementArray[index].ve.value = new String(obj.ve.value);
                }
                nvElementArray[index].ve.type = obj.ve.type;
                nvElementArray[index].attribute = obj.attribute;
                nvElementArray[index].extendedAttributes = obj.extendedAttributes;
                nvElementArray[index].setXMLSchema(obj.getXMLSchema());
                index++;
            }
        } else {
            // Reached only when nameValues was set to null from outside; the constructor never
            // leaves it null.
            nvElementArray = new NameValueStruct[0];
        }

        return nvElementArray;
    }

    /**
     * Settings hashtable.
     */
    public Hashtable nameValues;

    /**
     * Gets the size of the Hashtable.
     * 
     * @return Size of the hashtable, i.e. the number of elements in it.
     */
    public int size() {
        return nameValues.size();
    }

    /**
     * Constructor, creates an empty hashtable.
     */
    public NameValueSet() {
        // Every other method assumes this table exists. getAll and convertToDom are the only ones
        // that tolerate null.
        nameValues = new Hashtable();
    }

    /**
     * Returns a copy whose table and structs are new objects, so editing the copy leaves this set
     * untouched. Value strings are shared.
     */
    public Object getCloneObject() throws CloneNotSupportedException {
        // Object.clone copies the fields, including memorySummaryNest. The table is still shared
        // until it is replaced below.
        NameValueSet nvs = (NameValueSet) this.clone();
        // Override the clone of the name value hashtable to get a "real" deep
        // copy of it.
        nvs.nameValues = (Hashtable) this.nameValues.clone();
        // Each put goes under a key that already exists and only replaces the value. The keys
        // being enumerated do not change.
        Enumeration e = nvs.nameValues.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            NameValueStruct ns = (NameValueStruct) nvs.nameValues.get(key);
            ValueElement ve = new ValueElement(ns.ve.value, ns.ve.type);
            NameValueStruct newNs = new NameValueStruct(key, ve);
            newNs.id = ns.id;
            newNs.attribute = ns.attribute;
            newNs.extendedAttributes = ns.extendedAttributes;
            newNs.setXMLSchema(ns.getXMLSchema());
            nvs.nameValues.put(key, newNs);

        }

        return nvs;
    }

    private long memorySummaryNest = 0;

    public long getNameValueSetSize() {
        long result = 0;
        return result;
    }

    // XML Manipulation Methods

    /**
     * Now write the <code>PrivateData</code> object out as an XML string.
     */
    public static String convertToXML(PrivateData obj) throws com.belnonex.iflow.common.server.privatedata.PrivateDataException {
        try {
            Document doc = DOMUtils.createDocument();
            // The NameValueSet element becomes the document root, which convertFromDomXML requires
            // when reading back.
            doc.appendChild(convertToDom(doc, obj));

            return DOMUtils.convertDomToString(doc);

        } catch (Exception e) {
            PrivateDataException sof =
                new PrivateDataException(10431, e);
            dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Now write the <code>PrivateData</code> object out as a DOM.
     */
    public static Element convertToDom(Document doc,
                                       PrivateData obj) throws com.belnonex.iflow.common.server.privatedata.PrivateDataException {
        try {
            // Now extract the setting information from the supplied object and
            // convert it into a DOM.
            NameValueSet nvs = (NameValueSet) obj;

            // A set with no entries yields an empty NameValueSet element.
            Element elem = doc.createElement("NameValueSet");
            if (nvs.nameValues != null) {
                Enumeration sElements = nvs.nameValues.keys();

                while (sElements.hasMoreElements()) {
                    String key = (String) sElements.nextElement();
                    NameValueStruct nve = (NameValueStruct) nvs.nameValues.get(key);

                    Element elem1 = doc.createElement("NameValueStruct");
                    // The hashtable key, not nve.name, is written as Name. convertFromDomXML uses
                    // Name as both key and name.
                    elem1.setAttribute("Name", key);
                    // This code-to-name mapping must match the reverse mapping in
                    // convertFromDomXML. A type code not listed gets no Type attribute.
                    if (nve.ve.type == 1) {
                        elem1.setAttribute("Type", "String");
                    } else if (nve.ve.type == 3) {
                        elem1.setAttribute("Type", "Float");
                    } else if (nve.ve.type == 2) {
                        elem1.setAttribute("Type", "Integer");
                    } else if (nve.ve.type == 4) {
                        elem1.setAttribute("Type", "Long");
                    } else if (nve.ve.type == 0) {
                        elem1.setAttribute("Type", "Boolean");
                    } else if (nve.ve.type == 8) {
                        elem1.setAttribute("Type", "BigDecimal");
                    } else if (nve.ve.type == 9) {
                        elem1.setAttribute("Type", "Date");
                    }
                    elem1.setAttribute("Id", nve.id);
                    elem1.setAttribute("Value", nve.ve.value);
                    // Written in decimal and read back with Long.parseLong.
                    elem1.setAttribute("Attribute", Long.toString(nve.attribute));
                    elem1.setAttribute("extendedAttributes", nve.extendedAttributes);

                    // If there is a schema, then add it in.
                    String schema = nve.getXMLSchema();
                    // The attribute is left out when there is no schema, so the reader sets a
                    // schema only if the attribute exists.
                    if (schema != null) {
                        elem1.setAttribute(XML_SCHEMA, schema);
                    }
                    elem.appendChild(elem1);
                }
            }
            return elem;
        } catch (Exception e) {
            PrivateDataException sof =
                new PrivateDataException(10431, e);
            dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Converts an XML Private Data string back to a PrivateData (NameValueSet) core
     * object.
     */
    public static PrivateData convertFromXML(String xmlString) throws com.belnonex.iflow.common.server.privatedata.PrivateDataException {

        try {
            Element root = DOMUtils.convertStringToDom(xmlString);
            return convertFromDomXML(root);
        } catch (Exception e) {
            PrivateDataException sof =
                new PrivateDataException(10436, e);
            dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Utility method to convert a DOM element back to a <code>PrivateData</code> object.
     */
    public static PrivateData convertFromDomXML(Element root) throws com.belnonex.iflow.common.server.privatedata.PrivateDataException {
        // Check that this is the NameValueSet Object!
        if (!(root.getTagName().equalsIgnoreCase("NameValueSet"))) {
            PrivateDataException sof =
                new PrivateDataException(10017, root.getTagName());
            dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
            throw sof;

        }

        try {
            // Walk through the list elements, setting up the name value struct from
            // the XML string.
            NameValueSet nvs = new NameValueSet();
            Enumeration sElements = DOMUtils.getChildElements(root);
            while (sElements.hasMoreElements()) {
                Element e = (Element) sElements.nextElement();
                // Every child element is read as an entry, whatever its tag name.
                if (e.getTagName() != null) {
                    // An entry with fewer than three attributes aborts the whole conversion with
                    // 10460, carrying the attribute count.
                    if (e.getAttributes().getLength() < 3) {
                        PrivateDataException sof =
                            new PrivateDataException(10460,
                                               "" + e.getAttributes().getLength());
                        dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
                        throw sof;
                    }

                    // Set up for the next one in the list.
                    String key = e.getAttribute("Name");
                    String id = e.getAttribute("Id");
                    String tmpStr = e.getAttribute("Type");
                    String value = e.getAttribute("Value");
                    String aValue = e.getAttribute("Attribute");
                    // Later entries with the same Name replace earlier ones when put into the
                    // table.
                    NameValueStruct nve = new NameValueStruct();
                    nve.name = key;
                    nve.id = id;
                    nve.ve.value = value;

                    // An empty Attribute value gives 0. A non-numeric one throws and is reported
                    // as 10436.
                    if ((aValue != null) && (aValue == null || aValue.length() >= 1)) {
                        nve.attribute = Long.parseLong(aValue);
                    } else {
                        nve.attribute = 0;
                    }
                    nve.extendedAttributes = e.getAttribute("extendedAttributes");

                    // Reverse of the mapping in convertToDom. An unrecognised or missing Type
                    // leaves the type as the struct was constructed.
                    if (tmpStr.equals("String")) {
                        nve.ve.type = 1;
                    } else if (tmpStr.equals("Float")) {
                        nve.ve.type = 3;
                    } else if (tmpStr.equals("Integer")) {
                        nve.ve.type = 2;
                    } else if (tmpStr.equals("Long")) {
                        nve.ve.type = 4;
                    } else if (tmpStr.equals("Boolean")) {
                        nve.ve.type = 0;
                    } else if (tmpStr.equals("BigDecimal")) {
                        nve.ve.type = 8;
                    } else if (tmpStr.equals("Date")) {
                        nve.ve.type = 9;
                    }

                    // Add the schema if present
                    if (e.hasAttribute(XML_SCHEMA)) {
                        nve.setXMLSchema(e.getAttribute(XML_SCHEMA));
                    }

                    // Insert it into the setting information.
                    nvs.nameValues.put(nve.name, nve);
                }
            }
            // Finished augmenting the hashtable - return the complete object.
            return nvs;
        } catch (Exception e) {
            // Parse errors, including a bad Attribute number, all surface as 10436.
            PrivateDataException sof =
                new PrivateDataException(10436, e);
            dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
            throw sof;
        }

    }

    /*
     * Method to handle the conversion of a NameValueSet to a byte array. The implementation will be
     * dependant on the environment i.e. JEE or EE
     */
    public static byte[] convertNameValueSetToByteArray(NameValueSet ainvs) throws Exception {
        byte[] result;
        // EE servers store Java-serialized bytes; every other server type stores UTF-8 XML. The
        // reader below must branch the same way.
        if (BaseSystemEnvironment.vServerType.startsWith("EE")) {
            result = convertToByteArray(ainvs);
        } else {
            result = convertToXML(ainvs).getBytes("UTF-8");
        }
        return result;
    }

    /*
     * Method to handle the conversion of a byte array to a NameValueSet. The implementation will be
     * dependant on the environment i.e. JEE or EE
     */
    public static NameValueSet convertNameValueSetFromByteArray(byte[] ba) throws Exception {
        NameValueSet result;

        // On EE the reader also accepts XML bytes, through the fallback in convertFromByteArray.
        if (BaseSystemEnvironment.vServerType.startsWith("EE")) {
            result = NameValueSet.convertFromByteArray(ba);
        } else {
            result = (NameValueSet) convertFromXML(new String(ba, "UTF-8"));
        }
        return result;
    }

    /**
     * Creates a deep copy of the NameValueSet.
     */
    public NameValueSet deepCopy() throws Exception {
        // Values get new ValueElements, so changing a copy's value or type leaves this set
        // unchanged. The strings themselves are shared.
        NameValueSet nvs = new NameValueSet();
        // copy the memorySummaryNest variable
        nvs.memorySummaryNest = memorySummaryNest;

        // Now create the hash table
        nvs.nameValues = new Hashtable();

        Enumeration e = nameValues.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            NameValueStruct ns = (NameValueStruct) nameValues.get(key);
            ValueElement ve = new ValueElement(ns.ve.value, ns.ve.type);

            NameValueStruct newNs = new NameValueStruct(key, ve);
            newNs.id = ns.id;
            newNs.attribute = ns.attribute;
            newNs.extendedAttributes = ns.extendedAttributes;
            newNs.setXMLSchema(ns.getXMLSchema());

            nvs.nameValues.put(key, newNs);
        }

        return nvs;
    }

}
