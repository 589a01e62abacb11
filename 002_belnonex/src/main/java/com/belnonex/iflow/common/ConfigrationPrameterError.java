package com.belnonex.iflow.common;

/**
 * Describes an unexpected configuration parameter met while reading properties.
 */

public class ConfigrationPrameterError
{
	private int type;
	private long lineNo;
	private String propertyName;

	/**
	 * Package-private, so only classes in com.belnonex.iflow.common can create one. The kinds of
	 * type are described by OBSOLETE, DUPLICATED and UNRECOGNIZED (1 to 3) at the end of the
	 * class.
	 */
	ConfigrationPrameterError(int type,
	                          long lineNo,
	                          String propertyName) {
		this.type = type;
		this.lineNo = lineNo;
		this.propertyName = propertyName;
	}


	/**
	 * Getter for the type field
	 */
	public int getType() {
		return type;
	}


	/**
	 * Getter for lineNo field
	 */
	public long getLineNo() {
		return lineNo;
	}


	/**
	 * Getter for propertyName field
	 */
	public String getPropertyName() {
		return propertyName;
	}


	/**
	 * Property is stored in database, but no more used.
	 */
	public static final int OBSOLETE = 1;

	/**
	 * Property is stored in database and duplicated with global settings.
	 */
	public static final int DUPLICATED = 2;

	/**
	 * Property is not recognized.
	 */
	public static final int UNRECOGNIZED = 3;


}
