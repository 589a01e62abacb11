/*
 * A serializable holder for one sort key, made of a field name and whether ordering runs
 * ascending, with a multi-line text dump for debugging.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

public final class OrderByStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	public String field;    
	public boolean ascending;

	/**
	 * The no-argument constructor leaves field null and ascending false, so callers set both
	 * public fields directly.
	 */
	public OrderByStruct() {}

	public OrderByStruct(String field, boolean ascending) {
		this.field = field;
		this.ascending = ascending;
	}


	/**
	 * To String Debugging
	 */
	public String toString() {
	StringBuffer ret_Value = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.OrderByStruct {");
	ret_Value.append("\n");
	ret_Value.append("int field=");
	// A null field is appended as the text null.
	ret_Value.append(field);
	ret_Value.append(",\n");
	ret_Value.append("boolean ascending=");
	ret_Value.append(ascending);
	ret_Value.append(",\n");
	ret_Value.append("}");
	return ret_Value.toString();
	}
}
