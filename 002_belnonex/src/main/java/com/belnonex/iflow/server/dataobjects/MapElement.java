/*
 * Holds one mapping between a source and a target data-set element. Each side has an identifier, a
 * boolean flag and an XPath. The identifiers and flags are public fields, and the XPaths are
 * reached through getters and setters. equals compares all six values and treats two null strings
 * as equal. toString builds a struct-like text that starts with the class name, which is looked up
 * once and then cached in a static field.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public final class MapElement
	implements Serializable {

	// ivars
	/**
	 * Map Element identifier
	 */
	public String sourceDataSetElementIdentifier;
	/**
	 * Element is from Source 
	 */
	public boolean fromSource;

	/**
	 * XPath of the source dataSetElement
	 */
	private String sourceDataSetElementXPath;
	
	/**
	 * Map Element identifier
	 */
	public String targetDataSetElementIdentifier;
	/**
	 * Element is from Target
	 */
	public boolean fromTarget;

	/**
	 * XPath of the target dataSetElement
	 */
	private String targetDataSetElementXPath;
	// default constructor
	public MapElement() {
	}
	// constructor which takes all member variables
	public MapElement(
			String _sourceDataSetElementIdentifier,
			boolean _fromSource, 
			String _sourceDataSetElementXPath,
			String _targetDataSetElementIdentifier,
			boolean _fromTarget,
			String _targetDataSetElementXPath
			) {
		// Each argument is stored as given, with no checks, so any of the strings may be null.
		sourceDataSetElementIdentifier = _sourceDataSetElementIdentifier;
		fromSource = _fromSource;
		sourceDataSetElementXPath = _sourceDataSetElementXPath;
		targetDataSetElementIdentifier = _targetDataSetElementIdentifier;
		fromTarget = _fromTarget;
		targetDataSetElementXPath = _targetDataSetElementXPath;
	}
	// class for toString
	static Class mapElementClass;
	// toString
	public String toString() {
		StringBuffer ret = new StringBuffer("struct ");
		// The first call loads the class by its own name through loadClass and caches it in
		// mapElementClass, and later calls reuse the cached object. Only getName() of it is
		// appended.
		ret.append(((mapElementClass == null) 
			? (mapElementClass = loadClass("com.belnonex.iflow.server.dataobjects.MapElement")) 
			: mapElementClass 
			)
			.getName());
		ret.append(" {");
		ret.append("");
		ret.append("\n");
		ret.append("java.lang.String sourceDataSetElementIdentifier=");
		// A non-null identifier is wrapped in double quotes. A null is appended through the Object
		// overload as the bare text null, so it stays distinct from a stored string "null", which
		// would appear quoted.
		if (sourceDataSetElementIdentifier != null) {
			ret.append(new StringBuffer().append('"')
				.append(sourceDataSetElementIdentifier)
				.append('"')
				.toString() 
			);
		} else {
			ret.append((Object)null);
		}
		ret.append(",\n");
		ret.append("boolean fromSource=");
		ret.append(fromSource);
		ret.append(",\n");
		ret.append("String sourceDataSetElementXPath=");
		// XPaths are appended without quotes, so a null XPath and the string "null" print the
		// same.
		ret.append(sourceDataSetElementXPath);
		ret.append(",\n");		
		ret.append("java.lang.String targetDataSetElementIdentifier=");
		if (targetDataSetElementIdentifier != null) {
			ret.append(new StringBuffer().append('"')
				.append(targetDataSetElementIdentifier)
				.append('"')
				.toString() 
			);
		} else {
			ret.append((Object)null);
		}
		ret.append(",\n");
		ret.append("boolean fromTarget=");
		ret.append(fromTarget);
		ret.append("\n");
		ret.append("String targetDataSetElementXPath=");
		ret.append(targetDataSetElementXPath);
		ret.append(",\n");
		ret.append("");
		ret.append("}");
		return ret.toString();
	}
	// equals
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof MapElement) {
			MapElement obj = (MapElement)o;
			boolean res = true;
			// Each step is joined with res &&, so once one field differs the remaining comparisons
			// are skipped and false is returned.
			res = (res && areStringsEqual(sourceDataSetElementIdentifier,obj.sourceDataSetElementIdentifier));
			res = (res && areStringsEqual(targetDataSetElementIdentifier,obj.targetDataSetElementIdentifier));
			res = (res && areStringsEqual(sourceDataSetElementXPath,obj.sourceDataSetElementXPath));
			res = (res && areStringsEqual(targetDataSetElementXPath,obj.targetDataSetElementXPath));
			res = (res && (fromSource == obj.fromSource));
			res = (res && (fromTarget == obj.fromTarget));
			return res;
		}
		return false;
	}

	/**
	 * Both null gives true, exactly one null gives false, and otherwise String.equals decides. For
	 * example, (null, "a") gives false.
	 */
	private boolean areStringsEqual(String s1, String s2){
		boolean res = false;
		if (null == s1){
			res = (null == s2);
		}
		else{
			res = s1.equals(s2);
		}
		return res;
	}

	public String getSourceDataSetElementXPath() {
		return sourceDataSetElementXPath;
	}

	public void setSourceDataSetElementXPath(String sourceDataSetElementXPath) {
		this.sourceDataSetElementXPath = sourceDataSetElementXPath;
	}

	public String getTargetDataSetElementXPath() {
		return targetDataSetElementXPath;
	}

	public void setTargetDataSetElementXPath(String targetDataSetElementXPath) {
		this.targetDataSetElementXPath = targetDataSetElementXPath;
	}
	
	/**
	 * The checked ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so
	 * toString needs no throws clause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Fixed stream identifier. Serialized instances stay readable only while this value is kept
	 * the same.
	 */
	private static final long serialVersionUID = 1202707188011L;

}
