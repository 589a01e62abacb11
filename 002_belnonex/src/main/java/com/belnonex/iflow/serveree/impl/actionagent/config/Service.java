package com.belnonex.iflow.serveree.impl.actionagent.config;

import java.io.Serializable;

/**
 * One service of the service agent: its type (TAVIZ, FTP), the UDAs that receive its status and
 * result, and its specification.
 */
public class Service implements Serializable {
	private String name;
	private String type;
	private String statusUDA;
	private String resultUDA;
	private ServiceSpecification specification;

	public Service(String name, String type, String statusUDA, String resultUDA,
			ServiceSpecification specification) {
		this.name = name;
		this.type = type;
		this.statusUDA = statusUDA;
		this.resultUDA = resultUDA;
		this.specification = specification;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getStatusUDA() {
		return statusUDA;
	}

	public String getResultUDA() {
		return resultUDA;
	}

	public ServiceSpecification getSpecification() {
		return specification;
	}
}
