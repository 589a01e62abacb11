/*
 * Describes one sort key: a field id and a direction flag, plus a sequence number that is set and
 * read separately. equals, hashCode and toString use only fieldId and ascending. Two keys that
 * differ only in sequence are therefore equal and print the same.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public final class OrderByElement
	implements Serializable {

	// ivars
	/**
	 * id of the field
	 */
	public int fieldId;
	/**
	 * if true the sort is ascending
	 */
	public boolean ascending;
	
	// Parameter for calculating the order of the orderBy elements
	private int seq = 0;

	// default constructor
	public OrderByElement() {
	}
	// constructor with member variables
	public OrderByElement(
			int _fieldId,
			boolean _ascending
			) {
		fieldId = _fieldId;
		ascending = _ascending;
	}
	
	/**
	 * The sequence is not part of equality or hashing, so changing it does not move this key
	 * within a hash-based collection.
	 */
	public void setSequence(int sequence) {
		seq = sequence;
	}
	
	public int getSequence() {
		return seq;
	}
	// toString
	static Class orderByElementClass;
	public String toString() {
		StringBuffer ret = new StringBuffer("struct ");
		ret.append(((orderByElementClass == null) 
			? (orderByElementClass = loadClass("com.belnonex.iflow.server.dataobjects.OrderByElement")) 
			: orderByElementClass )
		.getName());
		ret.append(" {");
		ret.append("");
		ret.append("\n");
		ret.append("int fieldId=");
		ret.append(fieldId);
		ret.append(",\n");
		ret.append("boolean ascending=");
		ret.append(ascending);
		ret.append(",\n");
		ret.append("");
		ret.append("}");
		return ret.toString();
	}
	// equals
	public boolean equals(Object o) {
		// A null argument returns false here, before the instanceof test.
		if (this == o) return true;
		if (o == null) return false;
		if (o instanceof OrderByElement) {
			OrderByElement obj = (OrderByElement)o;
			boolean res = true;
			res = (res && (fieldId == obj.fieldId));
			res = (res && (ascending == obj.ascending));
			return res;
		}
		return false;
	}
	// hashCode
	public int hashCode() {
		// For example, fieldId 5 ascending gives 31*5+1 = 156, and descending gives 155. Very
		// large ids wrap around in int arithmetic.
		return 31 * fieldId + (ascending ? 1 : 0);
	}
	/**
	 * Rethrows a missing class as the unchecked NoClassDefFoundError, so toString declares no
	 * checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Fixed stream identifier that keeps serialized forms compatible while it stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
