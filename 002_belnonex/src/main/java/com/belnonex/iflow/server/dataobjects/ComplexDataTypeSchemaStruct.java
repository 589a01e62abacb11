package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * An XML schema of the complex data types of an application: the file it was read from, its text
 * and its target namespace.
 */
public final class ComplexDataTypeSchemaStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String schema;
	private String targetNamespace;

	public ComplexDataTypeSchemaStruct(String fileName, String schema, String targetNamespace) {
		this.fileName = fileName;
		this.schema = schema;
		this.targetNamespace = targetNamespace;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSchema() {
		return schema;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}
}
