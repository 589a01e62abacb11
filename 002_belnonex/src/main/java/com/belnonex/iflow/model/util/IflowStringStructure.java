package com.belnonex.iflow.model.util;

import java.io.Serializable;

/**
 * A name and a string value, e.g. one history event for a Java action: the user who caused it and
 * its description.
 */
public class IflowStringStructure implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public IflowStringStructure(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
