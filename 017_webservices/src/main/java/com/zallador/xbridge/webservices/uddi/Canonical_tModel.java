/*
 * Holds the names, descriptions and registry keys of the standard UDDI category systems and
 * protocol tModels used to describe WSDL services. Most groups pair a UDDI version 2 key in uuid:
 * form with a version 3 key in uddi: form, and extending Constants gives an implementing class
 * such as JadeTModel both constant sets unqualified.
 */
package com.zallador.xbridge.webservices.uddi;

public interface Canonical_tModel extends Constants
{
   /********************* Canonical tModels ***************************/
   /********************* WSDL Entity Type ***************************/
   public static final String WSDL_ENTITY_TYPE_NAME     = "WSDL Entity Type" ;
   public static final String WSDL_ENTITY_TYPE_DESC     = "WSDL Type Category System";  
   /**
    * V2 and V3 keys name the same system; the one to use is the key style that the target
    * registry's UDDI version accepts.
    */
   public static final String WSDL_ENTITY_TYPE_V2_KEY   = "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457" ;
   public static final String WSDL_ENTITY_TYPE_V3_KEY   = "uddi:uddi.org:wsdl:types" ;
   /**
    * These four are the key values a keyed reference to the entity type system carries to mark an
    * entry as a portType, binding, service or port.
    */
   public static final String WSDL_ENTITY_TYPE_PORTTYPE = "portType" ;
   public static final String WSDL_ENTITY_TYPE_BINDING  = "binding" ;
   public static final String WSDL_ENTITY_TYPE_SERVICE  = "service" ;
   public static final String WSDL_ENTITY_TYPE_PORT     = "port" ;

   /********************** XML Namespace *****************************/
   public static final String XML_NAMESPACE_NAME        = "XML Namespace" ;
   public static final String XML_NAMESPACE_DESC        = "A category system used to indicate " +
                                                          "namespaces";
   /**
    * A keyed reference to this system carries a target namespace URI as its value.
    */
   public static final String XML_NAMESPACE_V2_KEY      = "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824";
   public static final String XML_NAMESPACE_V3_KEY      = "uddi:uddi.org:xml:namespace";

   /********************** XML Localname *****************************/
   public static final String XML_LOCALNAME_NAME        = "XML Localname" ;
   public static final String XML_LOCALNAME_DESC        = "A category system used to indicate " +
                                                          "XML local names";
   /**
    * Paired with the namespace system, this one carries a local name, so the two together pick out
    * one WSDL element.
    */
   public static final String XML_LOCALNAME_V2_KEY      = "uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6";
   public static final String XML_LOCALNAME_V3_KEY      = "uddi:uddi.org:xml:localname";

   /********************** WSDL PortType Reference ********************/
   public static final String WSDL_PORTTYPE_REFERENCE_NAME = "WSDL PortType Reference";
   public static final String WSDL_PORTTYPE_REFERENCE_DESC = "A category system used to " +
                                                        "reference a wsdl:portType tModel";
   /**
    * A binding's tModel points to its portType tModel by placing that tModel's key in a keyed
    * reference to this system.
    */
   public static final String WSDL_PORTTYPE_REFERENCE_V2_KEY = "uuid:082b0851-25d8-303c-b332-f24a6d53e38e";
   public static final String WSDL_PORTTYPE_REFERENCE_V3_KEY = "uddi:uddi.org:wsdl:porttypereference";

   /********************** SOAP Protocol ****************************/
   public static final String SOAP_PROTOCOL_NAME       = "SOAP Protocol" ;
   public static final String SOAP_PROTOCOL_DESC       = "A tModel that represents the SOAP 1.1 protocol";
   public static final String SOAP_PROTOCOL_V2_KEY     = "uuid:aa254698-93de-3870-8df3-a5c075d64a0e" ;
   public static final String SOAP_PROTOCOL_V3_KEY     = "uddi:uddi.org:protocol:soap" ;

   /********************** HTTP Protocol ****************************/
   public static final String HTTP_PROTOCOL_NAME       = "HTTP Protocol" ;
   public static final String HTTP_PROTOCOL_DESC       = "A tModel that represents the HTTP protocol";
   public static final String HTTP_PROTOCOL_V2_KEY     = "uuid:6e10b91b-babc-3442-b8fc-5a3c8fde0794" ;
   public static final String HTTP_PROTOCOL_V3_KEY     = "uddi:uddi.org:protocol:http" ;

   /**
    * Unlike the groups around it, this transport key has a V2 form only.
    */
   public static final String HTTP_TRANSPORT_V2_KEY    = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36" ;

   /********************** Protocol Categorization ****************************/
   public static final String PROTOCOL_CATEGORIZATION_NAME = "Protocol Categorization" ;
   public static final String PROTOCOL_CATEGORIZATION_DESC = 
         "Category system used to describe the protocol supported by a wsdl:binding";
   /**
    * Keyed references to this system take a protocol tModel key, such as SOAP_PROTOCOL_V2_KEY, as
    * their value.
    */
   public static final String PROTOCOL_CATEGORIZATION_V2_KEY = "uuid:4dc74177-7806-34d9-aecd-33c57dc3a865" ;
   public static final String PROTOCOL_CATEGORIZATION_V3_KEY = "uddi:uddi.org:wsdl:categorization:protocol" ;

   /********************** Transport Categorization ****************************/
   public static final String TRANSPORT_CATEGORIZATION_NAME = "Transport Categorization" ;
   public static final String TRANSPORT_CATEGORIZATION_DESC = 
         "Category system used to describe the transport supported by a wsdl:binding";
   /**
    * In the same way this system takes a transport tModel key, such as HTTP_TRANSPORT_V2_KEY.
    */
   public static final String TRANSPORT_CATEGORIZATION_V2_KEY= "uuid:e5c43936-86e4-37bf-8196-1d04b35c0099" ;
   public static final String TRANSPORT_CATEGORIZATION_V3_KEY= "uddi:uddi.org:wsdl:categorization:transport" ;

   /**
    * The uddi-org:types taxonomy with the value wsdlSpec marks a tModel whose overview document is
    * a WSDL description; TYPES_NAME matches Constants.KEY_REFERENCE_KEY_NAME.
    */
   public static final String UDDI_TYPES_NAME       = "uddi-org:types" ;
   public static final String TYPES_NAME       = "types" ;
   public static final String UDDI_TYPES_WSDLSPEC   = "wsdlSpec" ;
   public static final String UDDI_TYPES_V2_KEY     = "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4" ;
}
