package com.zallador.xbridge.webservices.wsdl;

import java.util.ArrayList;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

/**
 * WSDL message with its parts, type and documentation
 */
public class WSDLMessage {

    // Message Name without the namespace
    private String _name;

    // Message qualified name
    private QName _qName;
    private java.util.List _parts;
    private int _type;
    private String _documentation;

    /**
     * The type code is stored without a range check: 1 is input, 2 is output and 3 is fault. Any
     * other value makes isInput, isOutput and isFault all false.
     */
    public WSDLMessage(Message wsdlMessage, int type) {
        this._name = wsdlMessage.getQName().getLocalPart();
        this._qName = wsdlMessage.getQName();
        this._type = type;

        // A null order asks the WSDL library for every part in declaration order, so _parts keeps
        // the order in which the parts are declared.
        java.util.List list = wsdlMessage.getOrderedParts(null);
        int len = list.size();
        _parts = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            // Every part is built with this message's type code.
            PartInfo p = new PartInfo(type, (Part) list.get(i));
            _parts.add(p);
        }
        _documentation = WSDLHelper.getText(wsdlMessage.getDocumentationElement());
    }

    public WSDLMessage(QName name, int type, String documentation, java.util.List parts) {
        this._name = name.getLocalPart();
        this._qName = name;
        this._type = type;
        this._documentation = documentation;
        // The caller's list is kept as given, not copied, so addPart and removePart also change
        // that list.
        this._parts = parts;
    }

    
    public String getName() {
        return _name;
    }

    /**
     * The new name keeps the namespace of the current qualified name.
     */
    public void setName(String name) {
        _name = name;
        //update the qualified name too
        _qName = new QName(_qName.getNamespaceURI(), name);
    }

    public QName getQName() {
        return _qName;
    }

    /**
     * _name is not updated here, so getName can differ from the local part of getQName.
     */
    public void setQName(QName qName) {
        this._qName = qName;
    }

    public java.util.List getParts() {
        return _parts;
    }

    public void setParts(java.util.List parts) {
        this._parts = parts;
    }

    /**
     * Add a <code>PartInfo</code> object
     *
     * @param part <code>PartInfo</code> is added to part collection list.
     */
    public void addPart(PartInfo part) {
        _parts.add(part);
    }

    /**
     * Returns a <code>PartInfo</code> object or null for the given part name, if it exists
     * else returns null.
     *
     * @param name the name of the part
     * @return <code>PartInfo</code> object or null
     */
    public PartInfo getPart(String name) {
        boolean find = false;
        PartInfo part = null;
        // The first part with a matching name wins when names repeat. A null name throws
        // NullPointerException.
        for (int i = 0, c = _parts.size(); i < c; i++) {
            part = (PartInfo) _parts.get(i);
            if (name.equals(part.getName())) {
                find = true;
                break;
            }
        }
        // After a loop with no match, part still holds the last element, so the flag decides the
        // result.
        if (find)
            return part;
        else
            return null;
    }

    /**
     * Removes a <code>PartInfo</code> object from part collection for the given part name.
     *
     * @param name the name of the part
     * @return boolean value. True if part was removed successfully, False if no such part name
     *         found
     */
    public boolean removePart(String name) {
        PartInfo part = (name == null) ? null : getPart(name);
        if (part != null)
            return _parts.remove(part);
        return _parts.remove(name);
    }

    /**
     * Removes a <code>PartInfo</code> object from part collection
     *
     * @param part the <code>PartsInfo</code> object
     * @return boolean
     */
    public boolean removePart(PartInfo part) {
        return _parts.remove(part);
    }

    /**
     * Returns Documentation type <code>String</code> for the Message.
     *
     * @return documentation <code>String<code>
     */
    public String getDocumentation() {
        return _documentation;
    }

    /**
     * Set documentation type <code>String</code> for the Message.
     */
    public void setDocumentation(String doc) {
        this._documentation = doc;
    }

    /**
     * Return message type
     *
     * @return type <code>int</code>
     */
    public int getType() {
        return _type;
    }

    /**
     * Returns true, if this is an input message for operation
     *
     * @return boolean
     */
    public boolean isInput() {
        return (_type == 1);
    }

    /**
     * Returns true, if this is an output message for operation
     *
     * @return boolean
     */
    public boolean isOutput() {
        return (_type == 2);
    }

    /**
     * Returns true, if this is a fault message for operation
     *
     * @return boolean
     */
    public boolean isFault() {
        return (_type == 3);
    }

    /**
     * Returns the message type as <code>String</code> for the given message type
     *
     * @param messageType - <code>int</code>
     * @return messageType <code>String</code>
     */
    public static String getMessageTypeAsString(int messageType) {
        switch (messageType) {
            case 1:
                return "in";
            case 2:
                return "out";
            case 3:
                return "fault";
            default:
                // An unknown code maps to an empty string; getMessageType maps that back to -1.
                return "";
        }//end of switch
    }//end of getMessageTypeAsString(int)

    /**
     * Returns the message type as <code>int</code> for the given message type in String
     * representation
     *
     * @param messageType the message type as String
     * @return int for the message type
     */
    public static int getMessageType(String messageType) {
        // The comparisons are case-sensitive. A null input returns -1.
        if ("in".equals(messageType)) {
            return 1;
        } else if ("out".equals(messageType)) {
            return 2;
        } else if ("fault".equals(messageType)) {
            return 3;
        } else
            return -1;
    }//end of getMessageType(String)

    public String print() {
        StringBuffer buf = new StringBuffer("QName : ");
        buf.append(_qName);
        buf.append(" MessageType ").append(getMessageTypeAsString(_type));
        buf.append(" Doc ").append(_documentation);
        buf.append(" ");
        // Part texts are joined with no separator between them.
        for (int i = 0, c = _parts.size(); i < c; i++) {
            PartInfo part = (PartInfo) _parts.get(i);
            buf.append(part.print());
        }
        return buf.toString();
    }

}//end of WSDLMessage
