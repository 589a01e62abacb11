/*
 * Holds one timer instance as public fields: its ids, expiration time, the source's type and id,
 * and two text fields. equals, hashCode and toString each read all seven fields. toString renders
 * them as a "struct" block whose type names come from classes resolved through classForName and
 * cached in the two static fields.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;

import java.io.Serializable;

public final class TimerStatusAtt implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Used only by equals, to log a failed cast before it returns false.
	 */
	private DebugLog dLog = new DebugLog("TimerStatusAtt");
	public long timerInstanceId;
	public long timerDefinitionId;
	public long expirationTime;
	public DbObjectTypeEnum sourceType;
	public long sourceId;
	public String description;
	public String label;
	/**
	 * Both start null and are filled the first time toString needs each class name, then reused on
	 * later calls.
	 */
	static Class timerStatusAttClass; static Class dbObjectTypeEnumClass; 
	public TimerStatusAtt() {
	}
	public TimerStatusAtt(
		long timerInstanceId, 
		long timerDefinitionId, 
		long expirationTime, 
		DbObjectTypeEnum sourceType, 
		long sourceId, 
		String description, 
		String label
	) {
		this.timerInstanceId = timerInstanceId;
		this.timerDefinitionId = timerDefinitionId;
		this.expirationTime = expirationTime;
		this.sourceType = sourceType;
		this.sourceId = sourceId;
		this.description = description;
		this.label = label;
	}
	public String toString() {
		StringBuffer ret = new StringBuffer("struct ");
		ret.append((timerStatusAttClass == null ? (timerStatusAttClass = classForName("com.belnonex.iflow.server.dataobjects.TimerStatusAtt")) : timerStatusAttClass).getName());
		ret.append(" {");
		ret.append("\n");
		ret.append("long timerInstanceId=");
		ret.append(timerInstanceId);
		ret.append(",\n");
		ret.append("long timerDefinitionId=");
		ret.append(timerDefinitionId);
		ret.append(",\n");
		ret.append("long expirationTime=");
		ret.append(expirationTime);
		ret.append(",\n");
		ret.append((dbObjectTypeEnumClass == null ? (dbObjectTypeEnumClass = classForName("com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum")) : dbObjectTypeEnumClass).getName()).append(" sourceType=");
		ret.append(sourceType);
		ret.append(",\n");
		ret.append("long sourceId=");
		ret.append(sourceId);
		ret.append(",\n");
		ret.append("java.lang.String description=");
		// A non-null string is wrapped in double quotes, while null prints as the bare word null,
		// so the two can be told apart.
		if (description != null) {
			ret.append(new StringBuffer().append('"').append(description).append('"').toString());
		} else {
			ret.append((Object)null);
		}
		ret.append(",\n");
		ret.append("java.lang.String label=");
		if (label != null) {
			ret.append(new StringBuffer().append('"').append(label).append('"').toString());
		} else {
			ret.append((Object)null);
		}
		
		ret.append("\n");
		ret.append("}");
		return ret.toString();
	}
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Any argument that is not a TimerStatusAtt fails the cast below and ends in the catch,
		// which logs it and returns false.
		try {
			TimerStatusAtt obj = (TimerStatusAtt)o;
			boolean res = true;
			// Fields are compared in declaration order and the method returns at the first
			// mismatch; reference fields count as equal when both are null or equals holds.
			res = timerInstanceId == obj.timerInstanceId;
			if (!res) return res;			
			res = timerDefinitionId == obj.timerDefinitionId;
			if (!res) return res;			
			res = expirationTime == obj.expirationTime;
			if (!res) return res;			
			res = sourceType == obj.sourceType || sourceType != null && obj.sourceType != null && sourceType.equals(obj.sourceType);
			if (!res) return res;			
			res = sourceId == obj.sourceId;
			if (!res) return res;			
			res = description == obj.description || description != null && obj.description != null && description.equals(obj.description);
			if (!res) return res;			
			res = label == obj.label || label != null && obj.label != null && label.equals(obj.label);
			return res;
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
			return false;
		}
	}
	public int hashCode() {
		// Starts from 17 and multiplies by 31 before adding each field, so the order of fields
		// matters; a null reference adds 0.
		int h = 17;
		// Each long is folded to an int by XOR of its high and low 32 bits; for 4294967301 (high
		// word 1, low word 5) the term is 1 ^ 5 = 4.
		h = 31 * h + (int)(timerInstanceId ^ (timerInstanceId >>> 32));
		h = 31 * h + (int)(timerDefinitionId ^ (timerDefinitionId >>> 32));
		h = 31 * h + (int)(expirationTime ^ (expirationTime >>> 32));
		h = 31 * h + (sourceType == null ? 0 : sourceType.hashCode());
		h = 31 * h + (int)(sourceId ^ (sourceId >>> 32));
		h = 31 * h + (description == null ? 0 : description.hashCode());
		h = 31 * h + (label == null ? 0 : label.hashCode());
		return h;
	}
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so toString
	 * need not declare it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
