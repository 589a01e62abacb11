/*
 * Carries a named notification filter made of an array of notification classes and an array of
 * expression strings. toString renders the name in quotes and each array in braces, and looks up
 * the class names by reflection once, caching them in static fields. equals first compares the
 * name, then the class array and then the expression array, element by element, and stops at the
 * first difference.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class NotificationFilter
	implements Serializable {

	// ivars
	public String name;
	/**
	 * The full constructor stores these arrays by reference, so later changes to the caller's
	 * arrays show up in this filter.
	 */
	public NotificationClassEnum[] classList;
	public String[] exprList;

	/**
	 * Used only in equals to report a failed cast.
	 */
	private DebugLog dLog = new DebugLog ("NotificationFilter");
	
	// default ctor
	public NotificationFilter() {
	}
	// full ctor
	public NotificationFilter(
			String _name,
			NotificationClassEnum[] _classList,
			String[] _exprList
			) {
		name = _name;
		classList = _classList;
		exprList = _exprList;
	}
	// class for toString
	static Class notificationFilterClass;
	static Class notificationClassEnumClass;

// toString
public String toString(){
		StringBuffer ret = new StringBuffer("struct ");
		// The class object is loaded on first use and cached in notificationFilterClass for later
		// calls.
		ret.append(((notificationFilterClass == null)
			? (notificationFilterClass = loadClass("com.belnonex.iflow.server.dataobjects.NotificationFilter"))
			: notificationFilterClass
		)

		.getName());
	ret.append(" {");
	ret.append("");
	ret.append("java.lang.String name=");
	if (name != null) {
		ret.append(new StringBuffer().append('"')
			.append(name)
			.append('"')
			.toString()
		);
	} else {
		ret.append((Object)null);
	}
	ret.append(",\n");
	// The element type name is printed ahead of "[] classList=", so the output reads like a
	// declaration.
	ret.append(((notificationClassEnumClass == null)
		? (notificationClassEnumClass = loadClass("com.belnonex.iflow.server.dataobjects.NotificationClassEnum"))
		: notificationClassEnumClass
	)

	.getName());
	ret.append("[] classList=");
	ret.append("");
	ret.append("{");
	// A null array prints as {null}. Otherwise each element's toString is joined by commas with no
	// spaces, for example {ProcessInstance,WorkItem}.
	if (classList == null) {
		ret.append((Object)null);
	}
	else {
	for (int i = 0; i < classList.length; i++) {
		ret.append(classList[i]);
		if (i < classList.length - 1) {
			ret.append(",");
		}
	}

	}
	ret.append("}");
	ret.append(",\n");
	ret.append("java.lang.String[] exprList=");
	ret.append("");
	ret.append("{");
	if (exprList == null)
		ret.append((Object)null);
	else {
	for (int i = 0; i < exprList.length; i++) {
		// Non-null expressions are quoted and null elements print bare, for example {"a",null}.
		if (exprList[i] != null) {
			ret.append(new StringBuffer().append('"').append(exprList[i]).append('"').toString());
		} else {
			ret.append((Object)null);
		}
		if (i < exprList.length - 1) {
			ret.append(",");
		}
	}

	}
	ret.append("}");
	ret.append("\n");
	ret.append("}");
	return ret.toString();
}
	// equals
	public boolean equals(Object o) {
		if (this == o) return true;
		if ( o == null) return false;
		try {
			NotificationFilter obj = (NotificationFilter)o;
			boolean res = true;
			// The names match when they are the same reference, which covers both being null, or
			// when both are non-null and equal.
			res = (name == obj.name) || (name != null && obj.name != null && name.equals(obj.name));
			if (!res) return res;
			// Lengths are compared first, and the loop stops at the first mismatch. A null element
			// matches only another null.
			res = (classList.length == obj.classList.length);
			if (res) {
			for (int i = 0; res && (i < classList.length); i++) {
				res = (classList[i] == obj.classList[i]) || (classList[i] != null && obj.classList[i] != null && classList[i].equals(obj.classList[i]));
			}

			}
			if (!res) return res;
			// Reached only when the name and classList already match, and compared the same way as
			// classList.
			res = (exprList.length == obj.exprList.length);
			if (res) {
			for (int i = 0; res && (i < exprList.length); i++) {
				res = (exprList[i] == obj.exprList[i]) || (exprList[i] != null && obj.exprList[i] != null && exprList[i].equals(obj.exprList[i]));
			}

			}
			return res;
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
		}
		return false;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError for
	 * toString.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
