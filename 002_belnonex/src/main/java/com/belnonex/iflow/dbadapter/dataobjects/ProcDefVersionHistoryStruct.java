/*
 * A serializable record of one process definition version, holding its id, major and minor
 * numbers, parent version, creator, creation time, comment and state. All of these are public
 * fields with no checks, and toString writes one field per line for debugging.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

public final class ProcDefVersionHistoryStruct implements  Serializable {

	private static final long serialVersionUID = 1L;

	public long procDefId;
	
	public int majorVersion;
	
	public int minorVersion;
	
	public String parentVersion;
	
	public String creator;
	
	public long creationTime;
	
	public String versionComment;
	
	public int state;
	
	/**
	 * To String Debugging
	 */
	public String toString() {
	StringBuffer ret_Value = new StringBuffer("struct com.belnonex.iflow.adapters.dbadapterinterface.ProcDefVersionHistoryStruct {");
	ret_Value.append("\n");
	ret_Value.append("long procDefId=");
	ret_Value.append(procDefId);
	ret_Value.append(",\n");
	ret_Value.append("int majorVersion=");
	ret_Value.append(majorVersion);
	ret_Value.append(",\n");
	ret_Value.append("int minorVersion=");
	ret_Value.append(minorVersion);
	ret_Value.append(",\n");
	ret_Value.append("java.lang.String parentVersion=");
	// Non-null strings are wrapped in double quotes so empty or space-padded values stay visible,
	// while null is appended as the bare text null, unlike the quoted string "null".
	ret_Value.append(parentVersion !=null ? '"'+parentVersion+'"' : null);
	ret_Value.append(",\n");
	ret_Value.append("java.lang.String creator=");
	ret_Value.append(creator !=null ? '"'+creator+'"' : null);
	ret_Value.append(",\n");
	ret_Value.append("long creationTime=");
	ret_Value.append(creationTime);
	ret_Value.append(",\n");
	ret_Value.append("java.lang.String versionComment=");
	ret_Value.append(versionComment !=null ? '"'+versionComment+'"' : null);
	ret_Value.append(",\n");
	ret_Value.append("int state=");
	ret_Value.append(state);
	// The last field ends with a newline alone, so no trailing comma comes before the closing
	// brace.
	ret_Value.append("\n");
		ret_Value.append("}");
	return ret_Value.toString();
	}
}
