/*
 * Defines the XML tag and attribute names of the deployment descriptor, the names of the flag
 * parameters stored among ordinary parameters, and the pieces of custom parameter keys. A full
 * custom key is "soap:;:{ns}Op:;:kind:;:{ns}Msg:;:part:;:" followed by "xpath", "type" or
 * "element". ParamHolder builds these keys with its form*ParamName methods and splits them with
 * parse.
 */
package com.zallador.xbridge.webservices.wsdd;

/**
 * This interface holds static tags constants used by
 * reader & writes 
 */

public interface WSDDConstants {
        public static final String SERVICE_TAG = "service";
        public static final String DEPLOYMENT_TAG = "deployment";
        public static final String WSDL_FILE_TAG = "wsdlFile";
        public static final String REQUEST_FLOW_TAG = "requestFlow";
        public static final String RESPONSE_FLOW_TAG = "responseFlow";
        public static final String PARAMETER_TAG = "parameter";
        public static final String HANDLER_TAG = "handler";
        public static final String NAME_ATTR = "name";
        public static final String VALUE_ATTR = "value";
        public static final String TYPE_ATTR = "type";
        public static final String STYLE_ATTR = "style";
        public static final String STYLE_ATTR_VAL = "message";
        /**
         * HandlerInfo strips this prefix from a handler's type attribute to get the class name.
         */
        public static final String JAVA_PREFIX = "java:";
        public static final String PORTAL_KEY = "portalKey";
        public static final String WS_STYLE = "style";
        public static final String WSDL_EXPORTED = "isWSDLExported";
        /**
         * Stored as an ordinary parameter with the value "true" or "false". ParamHolder keeps it
         * in step with its custom parameter list.
         */
        public static final String HAS_XPATH = "hasXpath";
        
        // custom param name contants
        public final static String SEPARATOR = ":;:";
        /**
         * Every custom key starts with "soap:;:", so it parses to "soap" as token 0.
         */
        public final static  String SOAP_PREFIX = "soap" + SEPARATOR;
        /**
         * Keys that start with SOAP_PREFIX and end with this suffix are turned into
         * CustomParamInfo.
         */
        public final static  String XPATH_SUFFIX = "xpath";
        //type for message part
        public final static  String TYPE_SUFFIX = "type";
        //element for message part
        public final static  String ELEMENT_SUFFIX = "element";
        
}
