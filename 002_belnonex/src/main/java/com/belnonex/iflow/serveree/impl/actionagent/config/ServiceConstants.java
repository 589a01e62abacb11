package com.belnonex.iflow.serveree.impl.actionagent.config;

/**
 * Names used in the configuration file of the service agent (ServicesImpl).
 */
public interface ServiceConstants {
	public static final String SERVICES = "Services";
	public static final String SERVICE = "Service";
	public static final String STATUS_UDA = "StatusUDA";
	public static final String RESULT_UDA = "ResultUDA";
	public static final String SERVICE_SPECIFIC_INFO = "ServiceSpecificInfo";
}
