/*
 * Builds new KeyedReference objects for the category filters used by UDDIQuery. Three are WSDL
 * entity-type references that share one tModel key and differ only in key value; two more use the
 * key name "types".
 */
package com.zallador.xbridge.webservices.uddi;

import org.uddi4j.util.KeyedReference;

public class UDDIUtil
implements Canonical_tModel
{
    /**
     * Returns a new object on each call, so each caller adds its own instance to its own bag.
     */
    public static KeyedReference getKeyReferenceWSDLEntityType_portType()
    {
        return new KeyedReference("WSDL Entity Type", "portType",  "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457");
        
    }

    public static KeyedReference getKeyReferenceWSDLEntityType_binding()
    {
        return new KeyedReference("WSDL Entity Type", "binding",  "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457");
    }

    public static KeyedReference getKeyReferenceWSDLEntityType_service()
    {
        return new KeyedReference("WSDL Entity Type", "service",  "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457");
    }


  //<keyedReference keyValue="categorization" keyName="types" tModelKey="uuid:c1acf26d-9672-4404-9d70-39b756e62ab4"/>

    public static KeyedReference getKeyReferenceJadeType_Categorization()
    {
        return new KeyedReference("types", "categorization",  "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4");
    }

    /**
     * Unlike the other methods, passes the caller's screenname where the others pass a fixed
     * tModel key.
     */
    public static KeyedReference getKeyReferenceESIType_identifier(String screenname)
    {
        return new KeyedReference("types", "identifier",  screenname);
    }



}
