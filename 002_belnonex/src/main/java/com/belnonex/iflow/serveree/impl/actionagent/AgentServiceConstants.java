/*
 * Shared string constants for the action-agent package: status words, type names, attribute names,
 * UDA-related names, a marker and separator string, and two service names. Classes that implement
 * this interface can use them without qualifying.
 */
package com.belnonex.iflow.serveree.impl.actionagent;

public interface AgentServiceConstants {

	public static final String DONE = "Done";
	public static final String FAILED = "";
	public static final String FTP = "FTP";	
	public static final String STRING_TYPE = "String";	

	public static final String TAVIZ = "TAVIZ";	
	/**
	 * Names of the UDAs that hold an agent service's status and its result.
	 */
	public static final String AGENT_SERVICE_STATUS_UDA = "AgentServiceStatus";	
	public static final String AGENT_SERVICE_RESULT_UDA = "AgentServiceResult";	
	public static final String TAVIZ_USE_FILE = "UseFile";	
	public static final String TAVIZ_USE_DATASTORE = "UseDataSource";	
	
	public static final String NAME_ATTRIBUTE = "name";
	public static final String TYPE_ATTRIBUTE = "type";

	/**
	 * Type-name strings; STRING holds the same value as STRING_TYPE.
	 */
	public static final String BOOLEAN = "Boolean";
	public static final String STRING = "String";
	public static final String INTEGER = "Integer";
	public static final String FLOAT = "Float";
	public static final String LONG = "Long";
	public static final String UDA = "UDA";
	public static final String UDAS = "UDAS";
	
    /**
     * Marker and separator strings for UDA text.
     */
    public static final String UDA_MARKER = "%%"; 
    
    public static final String UDA_SEPARATOR = ";"; 
    
    /**
     * Names of the two agent services.
     */
    public static final String LOAD_SERVICE = "LoadService";
    public static final String EXCHANGE_SERVICE = "ExchangeService";
    
	
}
