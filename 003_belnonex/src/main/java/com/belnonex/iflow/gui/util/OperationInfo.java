package com.belnonex.iflow.gui.util;

/**
 * An operation of a WSDL port: its name, SOAP action, endpoint and a sample request message.
 */
public class OperationInfo {

	private String targetMethodName;
	private String soapActionURI;
	private String targetURL;
	private String requestSoapMessage;

	/**
	 * @return the name of the operation (its target method)
	 */
	public String getName() {
		return targetMethodName;
	}

	public void setTargetMethodName(String name) {
		this.targetMethodName = name;
	}

	public String getSoapActionURI() {
		return soapActionURI;
	}

	public void setSoapActionURI(String uri) {
		this.soapActionURI = uri;
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String url) {
		this.targetURL = url;
	}

	public String getRequestSoapMessage() {
		return requestSoapMessage;
	}

	public void setRequestSoapMessage(String message) {
		this.requestSoapMessage = message;
	}
}
