/*
 * Pairs a user name with a numeric client id. toString shows both as a "struct" block, quoting a
 * non-null name. equals compares the name null-safely and then the id.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class UserAgentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private DebugLog dLog = new DebugLog("UserAgentInfo");
	public String userName;
	public long clientId;

	/**
	 * Filled on the first toString call so the class is looked up only once.
	 */
	static Class userAgentInfoClass; 
	public UserAgentInfo() {
	}
	public UserAgentInfo(
		String userName, 
		long clientId
	) {
		this.userName = userName;
		this.clientId = clientId;
	}
	public String toString() {
		StringBuffer ret = new StringBuffer("struct ");
		ret.append((userAgentInfoClass == null ? (userAgentInfoClass = classForName("com.belnonex.iflow.server.dataobjects.UserAgentInfo")) : userAgentInfoClass).getName());
		ret.append(" {");
		ret.append("\n");
		ret.append("java.lang.String userName=");
		if (userName != null) {
			ret.append('"');
			ret.append(userName);
			ret.append('"');
		} else {
			ret.append((Object)null);
		}
		ret.append(",\n");
		ret.append("long clientId=");
		ret.append(clientId);
		
		ret.append("\n");
		ret.append("}");
		return ret.toString();
	}
	/**
	 * Any argument that is not a UserAgentInfo fails the cast and is logged through dLog before
	 * false is returned.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		try {
			UserAgentInfo obj = (UserAgentInfo)o;
			boolean res = true;
			res = userName == obj.userName || userName != null && obj.userName != null && userName.equals(obj.userName);
			if (!res) return res;			
			res = clientId == obj.clientId;
			return res;
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
			return false;
		}
	}
	/**
	 * Wraps the checked lookup failure in NoClassDefFoundError so toString need not handle it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
