/*
 * Holds one property as a name and a string value, each readable and replaceable. The no-argument
 * constructor leaves both null until they are set.
 */
package com.zallador.xbridge.infrastructure;

import java.io.Serializable;

/**
 * A named string value, as kept in {@link XbdProperties}.
 */
public class BaseProperty implements Serializable {
	protected String name;
	protected String value;

	public BaseProperty() {
	}

	public BaseProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
