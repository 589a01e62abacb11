/*
 * Describes one sort key over a UDA: its name, type code and direction, plus a sequence number set
 * and read through setSequence and getSequence. equals and hashCode cover name, type and direction
 * but not the sequence, so two keys that differ only in sequence compare equal. toString renders
 * the three public fields as a "struct" block, with the class name cached in a static field.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class UdaOrderByElement implements Serializable {
	private static final long serialVersionUID = 1L;
	public String udaName;
	public int udaType;
	/**
	 * Stays 0 until setSequence is called; neither constructor sets it.
	 */
	private int seq = 0;
	public boolean ascending;
	private DebugLog dLog = new DebugLog("UdaOrderByElement");
	static Class udaOrderByElementClass; 
	public UdaOrderByElement() {
	}
	public UdaOrderByElement(
		String udaName, 
		int udaType, 
		boolean ascending
	) {
		this.udaName = udaName;
		this.udaType = udaType;
		this.ascending = ascending;
	}
	
	public void setSequence(int seq) {
		this.seq  = seq;
	}
	
	public int getSequence() {
		return this.seq;
	}
	
	public String toString() {
		StringBuffer ret = new StringBuffer("struct ");
		ret.append((udaOrderByElementClass == null ? (udaOrderByElementClass = classForName("com.belnonex.iflow.server.dataobjects.UdaOrderByElement")) : udaOrderByElementClass).getName());
		ret.append(" {");
		ret.append("\n");
		ret.append("string udaName=");
		ret.append(udaName);
		ret.append(",\n");
		ret.append("int udaType=");
		ret.append(udaType);
		ret.append(",\n");
		ret.append("boolean ascending=");
		ret.append(ascending);
		ret.append(",\n");
		ret.append("}");
		return ret.toString();
	}
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
                try {
                    UdaOrderByElement obj = (UdaOrderByElement)o;
                    boolean res = true;
                    // A null name matches only another null name.
                    res = udaName == obj.udaName || udaName != null && obj.udaName != null && udaName.equals(obj.udaName);
                    if (!res) return res;				
                    res = udaType == obj.udaType;
                    if (!res) return res;				
                    res = ascending == obj.ascending;
                    return res;
                } catch (ClassCastException e) {
                    dLog.prnEx(e, "equals: ");
                    return false;
                }
	}
	public int hashCode() {
		// Combines the name hash, the type and the direction with factor 31; for a null name, type
		// 2 and ascending true the result is 31 * (31 * 0 + 2) + 1 = 63.
		int h = (udaName == null) ? 0 : udaName.hashCode();
		return 31 * (31 * h + udaType) + (ascending ? 1 : 0);
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
