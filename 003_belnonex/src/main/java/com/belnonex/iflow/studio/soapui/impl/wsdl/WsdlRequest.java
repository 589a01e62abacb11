package com.belnonex.iflow.studio.soapui.impl.wsdl;

/**
 * A named request of an operation: its SOAP message and the endpoint it goes to.
 */
public class WsdlRequest {
	private String name;
	private String endpoint;
	private String request;

	WsdlRequest(String name, String endpoint) {
		this.name = name;
		this.endpoint = endpoint;
	}

	public String getName() {
		return name;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getRequestContent() {
		return request;
	}
}
