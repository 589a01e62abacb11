package com.belnonex.iflow.gui.util;

/**
 * Names one operation of a WSDL: the WSDL's URL, the service, the port and the operation.
 */
public class WSDLOperationRequisite {

	private String wsdlUrl;
	private String service;
	private String port;
	private String operation;

	public String getWSDLUrl() {
		return wsdlUrl;
	}

	public void setWSDLUrl(String url) {
		this.wsdlUrl = url;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
