/*
 * Shared strings for the UDDI code: overview document URLs, tModel and service-type names, and the
 * name and values of keyed references.
 */
package com.zallador.xbridge.webservices.uddi;

public interface Constants {

    /**
     * JadeTModel sets these two as overview URLs on the ESI and JADE tModels it publishes.
     */
    public static final String ESI_OVERVIEW_DOC = "http://www.vendor.example/products/ESI/index.xml";
	
    public static final String JADE_OVERVIEW_DOC = "http://www.vendor.example/products/JADE/index.xml";
    
    public static final String JADE_CATEGORIZATION = "Jade generated Web Service";
    
    public static final String SERVICE_TYPE_EII = "Software AG EII Web Service";
    
    public static final String SERVICE_TYPE_ESI = "Software AG ESI Web Service";
    
	// Standard Service Identifier TModel name
	
	public static final String SERVICE_TYPE_BPM = "Interstage BPM Web Service";  
	
	public static final String KEY_REFERENCE_KEY_NAME = "types";
	
	public static final String KEY_REFERENCE_KEY_VALUE = "identifier";

	public static final String CATEGORIZATION_KEY_VALUE="categorization";

}
