/*
 * Supplies a static helper that maps the numeric DOM node type constants from org.w3c.dom.Node to
 * their constant names for readable diagnostics. The class is abstract and adds no Node behaviour
 * of its own.
 */
package com.zallador.xbridge.util;

import org.w3c.dom.Node;

public abstract class DocumentNode implements Node
{

    /**
     * Matches each of the twelve Node type constants by value. For example,
     * getNodeTypeName(Node.TEXT_NODE), which is 3, returns "TEXT_NODE".
     */
    public static String getNodeTypeName(int nodeType)
    {
        String nodeTypeName = null;

        switch (nodeType)
        {
        case Node.ATTRIBUTE_NODE:
            nodeTypeName = "ATTRIBUTE_NODE";
            break;
        case Node.CDATA_SECTION_NODE:
            nodeTypeName = "CDATA_SECTION_NODE";
            break;
        case Node.COMMENT_NODE:
            nodeTypeName = "COMMENT_NODE";
            break;
        case Node.DOCUMENT_FRAGMENT_NODE:
            nodeTypeName = "DOCUMENT_FRAGMENT_NODE";
            break;
        case Node.DOCUMENT_NODE:
            nodeTypeName = "DOCUMENT_NODE";
            break;
        case Node.DOCUMENT_TYPE_NODE:
            nodeTypeName = "DOCUMENT_TYPE_NODE";
            break;
        case Node.ELEMENT_NODE:
            nodeTypeName = "ELEMENT_NODE";
            break;
        case Node.ENTITY_NODE:
            nodeTypeName = "ENTITY_NODE";
            break;
        case Node.ENTITY_REFERENCE_NODE:
            nodeTypeName = "ENTITY_REFERENCE_NODE";
            break;
        case Node.NOTATION_NODE:
            nodeTypeName = "NOTATION_NODE";
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            nodeTypeName = "PROCESSING_INSTRUCTION_NODE";
            break;
        case Node.TEXT_NODE:
            nodeTypeName = "TEXT_NODE";
            break;
        // Any number outside the twelve DOM types, such as 0 or 99, yields "INVALID" instead of
        // null or an exception.
        default:
            nodeTypeName = "INVALID";
            break;
        }

        return nodeTypeName;
    }

}
