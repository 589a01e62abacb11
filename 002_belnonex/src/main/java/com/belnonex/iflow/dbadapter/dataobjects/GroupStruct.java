package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Holds one DB_GROUP row plus its tenant id. Every field is public and can be set directly after
 * construction.
 */
public final class GroupStruct
implements Serializable
{
	private static final long serialVersionUID = 1L;
		
	/**
	 * DB_GROUP.NAME.
	 */
	public String name;

	/**
	 * DB_GROUP.DESCRIPTION.
	 */
	public String description;

	/**
	 * DB_GROUP.READONLY
	 */
	public boolean readOnly;

	/**
	 * DB_GROUP.LOCAL
	 */
	public boolean local;

	public long tenantId;

	/**
	 * Sets only the name, so description stays null, both flags stay false and tenantId stays 0.
	 */
	private void init(
		String name
	)
	{
		this.name = name;
	}

	private void init(
		String name,
		String description,
		boolean readOnly,
		boolean local,
		long tenantId
	)
	{
		this.name = name;
		this.description = description;
		this.readOnly = readOnly;
		this.local = local;
		this.tenantId = tenantId;
	}
	
	/**
	 * Default constructor.
	 */
	public GroupStruct()
	{
	}

	/**
	 * Sets values in object.
	 * 
	 * @param name The name of the group.
	 * @param description The group's description.
	 */
	public GroupStruct(
		String name,
		String description,
		long tenantId
	)
	{
		// A group built through this constructor is neither read-only nor local.
		this.init(
			name,
			description,
			false,false,
			tenantId
		);
	}

	/**
	 * Sets values in object.
	 * 
	 * @param name The name of the group.
	 */
	public GroupStruct(
		String name
	)
	{
		this.init(
			name
		);
	}

	/**
	 * Sets values in object.
	 * 
	 * @param name The name of the group.
	 * @param description The group's description.
	 * @param readOnly is read only group
	 * @param local local group
	 */
	public GroupStruct(
		String name,
		String description,
		boolean readOnly,
		boolean local,
		long tenantId
	)
	{
		this.init(
			name,
			description,
			readOnly,
			local,
			tenantId
		);
	}
	
	/**
	 * The name is printed without quotes. The description is printed in double quotes, or as the
	 * word null when it is null.
	 */
	public String toString()
	{
		StringBuffer _ret
			= new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.GroupStruct {");
		_ret.append("java.lang.String name=");
		_ret.append(name);
		_ret.append(",\n");
		_ret.append("java.lang.String description=");
		_ret.append((description != null)? ('"' + description + '"') : (null));
		_ret.append(",\n");
		_ret.append("boolean readOnly=");
		_ret.append(readOnly);
		_ret.append(",\n");
		_ret.append("boolean local=");
		_ret.append(local);
		_ret.append(",\n");
		_ret.append("}");
		return _ret.toString();
	}
}
