package com.zallador.xbridge.webservices.uddi;

/**
 * Common part of the UDDI query results: the name and key of the entry found, and the name of the
 * entry it was found under (access point or business name), which may be null.
 */
public class QueryResult {
	private final String parentName;
	private String name;
	private final String key;

	public QueryResult(String parentName, String name, String key) {
		this.parentName = parentName;
		this.name = name;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String toString() {
		return (parentName == null ? "" : parentName + "/") + name + " [" + key + "]";
	}
}
