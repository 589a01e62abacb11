/*
 * Element and attribute names and values of the XML form of a Message, shared by classes that
 * implement this interface. TAG_PAYLOAD and TAG_MULTIPART_PAYLOAD are both "payload", so leaf and
 * multipart nodes differ only in their children: content versus nested payload elements.
 */
package com.zallador.xbridge.infrastructure;

public interface MessageSerializerData {
/**
 * XML tags used for serializing 'Message' structs.
 * @see Message
 * @see Payload
 *
 */
public static final String TAG_MESSAGE = "message";
public static final String TAG_PAYLOAD = "payload";
public static final String TAG_MULTIPART_PAYLOAD = "payload";
public static final String TAG_HEADERS = "headers";
public static final String TAG_HEADER = "header";
public static final String TAG_CONTENT  = "content";
public static final String TAG_PROPERTY  = "property";
public static final String TAG_PROPERTIES = "properties";
public static final String ATTR_NAME = "name";
public static final String ATTR_READONLY = "readOnly";
public static final String BOOLEAN_TRUE = "true";
public static final String ATTR_CONTENT_ENCODING = "encoding";
public static final String CONTENT_ENCODING_BASE64 = "base64";
public static final String CONTENT_ENCODING_BINARY = "binary";
}
