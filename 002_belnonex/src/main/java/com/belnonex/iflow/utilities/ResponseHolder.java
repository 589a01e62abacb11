/*
 * Holds the result of an operation (status, type, value and description) and renders it either as
 * plain text or as a SOAP envelope built with XMLBuilder. Callers fill the fields through the
 * setters and then call toString or toXML; toXML writes the fields in a fixed order inside a
 * responseEvent element.
 */
package com.belnonex.iflow.utilities;

public class ResponseHolder {

	public static final String ERROR_STATUS = "error";
	public static final String OK_STATUS = "ok";
	public static final String NEW_LINE = "\n";

	String status;
	String type;
	String value;
	String description;
	// It is a safer place to hold any type of Object returned. (eg List)
	Object object;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Leaves out the type field and prints "null" for any unset field, unlike toXML.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.NEW_LINE);
		sb.append("Status: " + this.getStatus() + this.NEW_LINE);
		sb.append("Value: " + this.getValue() + this.NEW_LINE);
		sb.append("Description: " + this.getDescription());
		return sb.toString();
	}

	public String toXML() {
		XMLBuilder xml = new XMLBuilder();
		xml.start();
		xml.startElement(
				"s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
						+ "", "");
		xml.startElement("s:Body", "");
		xml.startElement(
				"responseEvent xmlns=\"urn:ClientListener\"" + "", "");
		// Status is written as given, with no empty-string default, unlike the three fields below.
		xml.startElement("status", status);
		xml.endElement("status");
		// Replaces null on the field itself, so after toXML the getters for value, type and
		// description return "" rather than null.
		if (value == null)
			value = "";
		xml.startElement("returnvalue", value);
		xml.endElement("returnvalue");

		if (type == null)
			type = "";
		xml.startElement("returntype", type);
		xml.endElement("returntype");

		if (description == null)
			description = "";
		xml.startElement("description", description);
		xml.endElement("description");
		// The closing tags run in reverse order of the opening ones, keeping responseEvent inside
		// Body inside Envelope.
		xml.endElement("responseEvent");
		xml.endElement("s:Body");
		xml.endElement("s:Envelope");
		return xml.toString();
	}

}
