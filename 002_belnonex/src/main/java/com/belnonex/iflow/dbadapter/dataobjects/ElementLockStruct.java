package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * <b>IFELEMENTLOCK_STRUCT</b>
 *	
 */
public final class ElementLockStruct
implements Serializable
{
	private static final long serialVersionUID = 1L;
	 
	/**
	 * ElementType (DB_IFWLOCK.ELEMENT_TYPE).
	 * 
	 */
	public final long elementType;

	/**
	 * ElementId (DB_IFWLOCK.ELEMENT_ID).
	 * 
	 */
	public final long elementId;

	/**
	 * Element lock status (DB_IFWLOCK.LOCKINGID).
	 * 
	 */
	public long lockingId;

	/**
	 * Timestamp of element lock (DB_IFWLOCK.LOCKTIME, GMT).
	 * 
	 * @see java.util.Date#getTime
	 */
	public final long lockTime;


	/**
	 * Initialize with the supplied values.
	 */
	public ElementLockStruct(
		long elementType,
		long elementId,
		long lockingId,
		long lockTime
	)
	{
		// Only lockingId can change after construction; the element type, id and lock time keep
		// the values given here.
		this.elementType = elementType;
		this.elementId = elementId;
		this.lockingId = lockingId;
		this.lockTime = lockTime;
	}

	/**
	 * Return a dump of all values of this object.
	 * The string has the following format:
	 * <pre>
	 * struct {type} {|
	 *     {type} {name}={value},
	 *     ...
	 * |}
	 * </pre>
	 * 
	 * @return Object dump.
	 */
	public String toString()
	{
		// Each field goes on its own line as "long name=value", separated by ",\n", and the
		// closing brace stands on a line of its own.
		StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct {");
		_ret.append("\n");
		_ret.append("long elementType=");
		_ret.append(elementType);
		_ret.append(",\n");
		_ret.append("long elementId=");
		_ret.append(elementId);
		_ret.append(",\n");
		_ret.append("long lockingId=");
		_ret.append(lockingId);
		_ret.append(",\n");
		_ret.append("long lockTime=");
		_ret.append(lockTime);
		_ret.append("\n");
		_ret.append("}");
		return _ret.toString();
	}
}
