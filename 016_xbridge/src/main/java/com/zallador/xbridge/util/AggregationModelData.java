package com.zallador.xbridge.util;

/**
 * AggregationModel related constants
 */
public interface AggregationModelData {

    /* Aggregation Model tags */
    public static final String TAG_RDF= 		"rdf:RDF";
	public static final String TAG_AGGREGATION=	"aggregation";
	public static final String TAG_PRODUCES=  	"produces";
	public static final String TAG_DOCUMENT=	"document";
	public static final String TAG_AGGREGATE_OF="aggregate-of";
	public static final String TAG_CUT=       	"cut";
	public static final String TAG_PASTE=     	"paste";

 
    /* Aggregation Model attributes */
	public static final String ATT_ID=			"rdf:ID";
	public static final String ATT_NS_RDF=		"xmlns:rdf";
	public static final String ATT_NS_AGG=		"xmlns:agg";
	public static final String ATT_NS=			"xmlns";
	public static final String ATT_RDF_VALUE=	"&rdf;";
	public static final String ATT_AGG_VALUE=	"&agg;";

	public static final String DOCTYPE= "rdf:RDF SYSTEM \"../../conf/dtds/aggregation.dtd\"";
	public static final String ENTITY_AGG_NAME= "agg";
	public static final String ENTITY_RDF_NAME= "rdf";	
	
	public static final String  AGGREGATION_DTD="aggregation.dtd";
	public static final String  AGGREGATION_MODEL_COMMENT=" PLEASE, DO NOT EDIT. This aggregation model source is AUTOMATICALLY generated. ";
}
