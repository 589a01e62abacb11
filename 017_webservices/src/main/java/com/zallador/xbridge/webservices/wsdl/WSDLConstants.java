package com.zallador.xbridge.webservices.wsdl;

/**
 * Provides different constants relevant to WSDL based elements and definitions.
 *
 */
public interface WSDLConstants {

  /** WSDL from the input perspective */
  public static final int    INPUT_MESSAGE            = 1;

  /** WSDL infrastructure handles an output message. Aka return message to client. */
  public static final int    OUTPUT_MESSAGE           = 2;

  /** WSDL infrastructure handles a fault message. */
  public static final int    FAULT_MESSAGE            = 3;

  /** String for an input message */
  public static final String INPUT_MESSAGE_STR        = "in";

  /** String for output message */
  public static final String OUTPUT_MESSAGE_STR       = "out";

  /** String for fault message */
  public static final String FAULT_MESSAGE_STR        = "fault";

  /** WSDL input and output as a wrapped document style element */
  public static final String DOCUMENT_STYLE           = "document";

  /** WSDL input and output as encoded style elements with types controling the conversation */
  public static final String RPC_STYLE                = "rpc";

  /** When a message part is referring to an element */
  public static final int    ELEMENT_PART_TYPE        = 1;

  /** When a message part is referring to a type */
  public static final int    TYPE_PART_TYPE           = 2;

  /** Suffix added to a portType to give binding information */
  public static final String BINDING                  = "Binding";

  /** Suffix added to a portType to give port information */
  public static final String PORT                     = "Port";

  /** Suffix added to a portType to give portType information */
  public static final String PORT_TYPE                = "PortType";

  /** Suffix added to an operation to give request message */
  public static final String REQUEST                  = "Request";

  /** Suffix added to an operation to give response message */
  public static final String RESPONSE                 = "Response";

  /** Target Namespace attribute name */
  public static final String TARGET_NS_ATTR           = "targetNamespace";

  /** Prefix used in target Namespace fixing */
  public static final String TARGET_NS_PREFIX         = "tns";

  /** Prefix used in default namespace. */
  public static final String DEFAULT_NS_PREFIX        = "ns";

  /** Property name for the location of the WSDL template. */
  public static final String WSDL_TEMPLATE_PROP       = "xbd.wsdl.template.url";

  /** Property name for the location of the WSDD template. */
  public static final String WSDD_TEMPLATE_PROP       = "xbd.wsdd.template.url";

  /** A schema level element node */
  public static final String ELEMENT_STR              = "element";

  /** A schema level complex type node */
  public static final String COMPLEX_TYPE_STR         = "complexType";

  /** A schema level simple type node */
  public static final String SIMPLE_TYPE_STR          = "simpleType";

  /** A schema attribute: name */
  public static final String NAME_ATTR                = "name";

  /** SOAP HTTP transport URI */
  public static final String HTTP_TRANSPORT_URI       = "http://schemas.xmlsoap.org/soap/http";

  /** A schema node prefix and name */
  public static final String SCHEMA                   = "schema";

  /** Namespace prefix for use with XML Schemas, XSD set. */
  public static final String SCHEMA_NS_PREFIX         = "xsd";

  /** XML Schema W3C Namespace */
  public static final String SCHEMA_NS                = "http://www.w3.org/2001/XMLSchema";

  /** SOAP Schema Prefix to use with SOAP bindings definition */
  public static final String SOAP_NS_PREFIX           = "soap";

  /** SOAP Namespace to use for SOAP binding */
  public static final String SOAP_NS                  = "http://schemas.xmlsoap.org/wsdl/soap/";

  /** WSDL default namespace */
  public static final String WSDL_DEFAULT_NS          = "http://schemas.xmlsoap.org/wsdl/";

  /** String for literal encoding in SOAP */
  public static final String LITERAL                  = "literal";

  /** Tag name of the WSDL documentation element */
  public static final String DOCUMENTATION_TAG_NAME   = "documentation";

  /** The default name to use for a WSDL definition if no name is provided */
  public static final String DEFAULT_DEF_NAME         = "WSDLDef";

}
