/*
 * Type-safe enumeration of the kinds of objects kept in the object cache, each a shared constant
 * wrapping an int code from 0 to 6, with MIN_VALUE and MAX_VALUE bounding that range. from_int and
 * toString map the int codes to the constants or their names, and equals and hashCode work on the
 * int code alone.
 */
package com.belnonex.iflow.serveree.impl.cache;

import java.io.Serializable;

public final class CachedObjectTypeEnum implements Serializable {
	private int _value;
	
	public static final int MIN_VALUE = 0;
	public static final int _JsPiHandle = 0;
	public static final int _ActiveUser= 1;		
	public static final int _ObjectIdRange= 2;
	public static final int _ProcInstAccess= 3;
	public static final int _ProcDefAccess= 4;
	public static final int _LockRecord= 5;
	public static final int _FileRecord= 6;
	public static final int MAX_VALUE = 6;
	
	public static final CachedObjectTypeEnum JsPiHandle= new CachedObjectTypeEnum(_JsPiHandle);
	public static final CachedObjectTypeEnum ActiveUser= new CachedObjectTypeEnum(_ActiveUser);
	public static final CachedObjectTypeEnum ObjectIdRange= new CachedObjectTypeEnum(_ObjectIdRange);
	public static final CachedObjectTypeEnum ProcInstAccess= new CachedObjectTypeEnum(_ProcInstAccess);
	public static final CachedObjectTypeEnum ProcDefAccess= new CachedObjectTypeEnum(_ProcDefAccess);
	public static final CachedObjectTypeEnum LockRecord= new CachedObjectTypeEnum(_LockRecord);
	public static final CachedObjectTypeEnum FileRecord= new CachedObjectTypeEnum(_FileRecord);
	
	/**
	 * The class is final, so this protected constructor can only be called from within this
	 * package.
	 */
	protected CachedObjectTypeEnum(int _vis_value) { _value = _vis_value; }
	public int value() { return _value; }

	/**
	 * Returns the shared constant for a code, for example 5 gives LockRecord; any code outside 0
	 * to 6 gives null.
	 */
	public static CachedObjectTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
		case _JsPiHandle:
				return JsPiHandle;
		case _ActiveUser:
				return ActiveUser;
		case _ObjectIdRange:
				return ObjectIdRange;
		case _ProcInstAccess:
				return ProcInstAccess;
		case _ProcDefAccess:
				return ProcDefAccess;
		case _LockRecord:
				return LockRecord;
		case _FileRecord:
				return FileRecord;
		default:
			return null;
		}
	}
	
	/**
	 * The names match the constant fields; AUCache passes this string to
	 * DbService.getObjectWithRowLock as the type name.
	 */
	public String toString() {
		switch(_value)
		{
			case _JsPiHandle:
				return "JsPiHandle";
			case _ActiveUser:
				return "ActiveUser";
			case _ObjectIdRange:
				return "ObjectIdRange";
			case _ProcInstAccess:
				return "ProcInstAccess";
			case _ProcDefAccess:
				return "ProcDefAccess";
			case _LockRecord:
				return "LockRecord";
			case _FileRecord:
				return "FileRecord";
			default:
				return null;
		}
	}
	
	/**
	 * Compares by code rather than identity, so a copy made by serialization still equals the
	 * matching constant.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if((o==null))
		{
			return false;
		}

		if (!(o instanceof CachedObjectTypeEnum)) {
			return false;
		}

		CachedObjectTypeEnum rhs = (CachedObjectTypeEnum)o;
		return  _value == rhs._value;
	}

	/**
	 * Returning the code keeps hashCode consistent with equals.
	 */
	public int hashCode() {
		return _value;
	}
}
