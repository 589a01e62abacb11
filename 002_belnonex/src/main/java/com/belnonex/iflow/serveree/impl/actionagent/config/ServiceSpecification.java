package com.belnonex.iflow.serveree.impl.actionagent.config;

import java.io.Serializable;

/**
 * The service specific part of a service's configuration, kept as XML text.
 */
public class ServiceSpecification implements Serializable {
	private String specXML;

	public ServiceSpecification(String specXML) {
		this.specXML = specXML;
	}

	public String getSpecXML() {
		return specXML;
	}
}
