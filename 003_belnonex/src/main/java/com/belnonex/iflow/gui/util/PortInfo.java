package com.belnonex.iflow.gui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A port of a WSDL service, named after its port type, and its operations.
 */
public class PortInfo {

	private String name;
	private List<OperationInfo> operations = new ArrayList<OperationInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addOperation(OperationInfo op) {
		operations.add(op);
	}

	public Iterator<OperationInfo> getOperations() {
		return operations.iterator();
	}
}
