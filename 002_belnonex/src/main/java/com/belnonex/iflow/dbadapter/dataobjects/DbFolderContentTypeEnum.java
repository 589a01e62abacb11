package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Defines database folder contents. An example folder contents is:
 * DbFolderContentTypeEnum._Static.
 */
public final class DbFolderContentTypeEnum implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int _value;

	/**
	 * Folder <code>Static</code> contains work items.
	 */
	public static final int _Static = 0;

	/**
	 * Folder <code>Dynamic</code> contains dynamic sql statements.
	 */
	public static final int _Dynamic = 1;
	
	/**
	 * Used for search operations
	 */
	public static final int _All = 2;	

	/**
	 * Represents a <code>Static</code> enum field.
	 */
	public static final DbFolderContentTypeEnum Static = new DbFolderContentTypeEnum(_Static);

	/**
	 * Represents a <code>Dynamic</code> enum field.
	 */
	public static final DbFolderContentTypeEnum Dynamic = new DbFolderContentTypeEnum(_Dynamic);
	
	/**
	 * Represents an <code>All</code> enum field.
	 */
	public static final DbFolderContentTypeEnum All = new DbFolderContentTypeEnum(_All);	

	// Protected constructor - restricts creation to the constants above
	
	protected DbFolderContentTypeEnum(int _vis_value){
		// The value is not checked, so any int is accepted; toString returns null for codes other
		// than 0 to 2.
		_value = _vis_value;
	}

	/** Returns int value for the <code>DbFolderContentTypeEnum</code>
	 * represented by this object. 
	 * @return int value of <code>DbFolderContentTypeEnum</code> 
	 */
	public int value(){return _value;}

	/** Returns the proper <code>DbFolderContentTypeEnum</code> object for the 
	 * given int value.
	 * Usage:
	 * <pre>
	 * int _value = DbFolderContentTypeEnum._Static;
	 * DbFolderContentTypeEnum _folder_content_type = DbFolderContentTypeEnum.from_int(_value);
	 * System.out.println("_folder_content_type=" + _folder_content_type);
	 * </pre>
	 * @param _vis_value One of DbFolderContentTypeEnum's integer constants
	 * @return the proper DbFolderContentTypeEnum object
	 */ 
	public static DbFolderContentTypeEnum from_int(int _vis_value){
		// Returns the shared instance, or null for any code outside 0 to 2.
		switch(_vis_value) {
			case _Static: return Static;
			case _Dynamic: return Dynamic;
			case _All: return All;
		default: return null;
		}
	}

	/**
	 * Returns text representation for this
	 * <code>DbFolderContentTypeEnum</code> object.
	 * @return DbFolderContentTypeEnum's text constant
	 */
	public String toString()
	{
		// Returns null for codes outside 0 to 2.
		switch(_value)
		{
			case _Static: return "Static";
			case _Dynamic: return "Dynamic";
			case _All: return "All";
			default: return null;
		}
	}

	/**
	 * Compares by code, because deserializing this Serializable class creates new objects that are
	 * not the shared constants.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		
		if (o == null)
		{
			return false;
		}
		
		if (!(o instanceof DbFolderContentTypeEnum))
		{
			return false;
		}
		else
		{
			return _value == ((DbFolderContentTypeEnum)o)._value;
		}
	}

	/**
	 * Returns a hash code based on the code, consistent with equals.
	 */
	public int hashCode()
	{
		return _value;
	}
}
