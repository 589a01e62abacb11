/*
 * Wraps one WSDL binding. The constructor builds one WsdlOperation per binding operation and gives
 * each the same endpoint, SOAP envelope namespace and compiled schemas. getOperationByName finds
 * an operation by name.
 */
package com.belnonex.iflow.studio.soapui.impl.wsdl;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;

import org.apache.xmlbeans.SchemaTypeSystem;

/**
 * A SOAP binding of a WSDL and its operations.
 */
public class WsdlInterface {
	private Binding binding;
	private List<WsdlOperation> operations = new ArrayList<WsdlOperation>();

	public WsdlInterface(Binding binding, String endpoint, String soapVersionNs, SchemaTypeSystem types) {
		this.binding = binding;
		for (Object o : binding.getBindingOperations()) {
			operations.add(new WsdlOperation(binding, (BindingOperation) o, endpoint, soapVersionNs, types));
		}
	}

	public String getName() {
		return binding.getQName().getLocalPart();
	}

	/** @return the operation of that name, or null */
	public WsdlOperation getOperationByName(String name) {
		// Searches in binding order, so when two operations share a name the first one is
		// returned.
		for (WsdlOperation op : operations) {
			if (op.getName().equals(name)) {
				return op;
			}
		}
		return null;
	}
}
