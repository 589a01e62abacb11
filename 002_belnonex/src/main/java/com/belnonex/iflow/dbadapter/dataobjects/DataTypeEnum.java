package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.dataobjects.ValuesBase;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.sql.Types;

/**
 * The data type enumeration for dataelements
 */
public final class DataTypeEnum extends ValuesBase
{
	private static DebugLog dLog = new DebugLog("DataTypeEnum");

	private static final long serialVersionUID = 1L;
	/**
	 * Each of these codes is switched on by from_int, getPropertyKey, getMappingToSQLDataType and
	 * getUdaValueColumn. A new type needs a case in each method where it should be supported.
	 */
	public static final int _TypeBoolean = 0;
	public static final int _TypeString = 1;
	public static final int _TypeInteger = 2;
	public static final int _TypeFloat = 3;
	public static final int _TypeLong = 4;
	public static final int _TypeDouble = 5;
	public static final int _TypeShort = 6;
	public static final int _TypeByte = 7;
	public static final int _TypeBigDecimal = 8;
	public static final int _TypeDate = 9;
	public static final int _TypeTimeStamp = 10;
	public static final int _TypeXML = 11;
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Boolean = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeBoolean);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum String = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeString);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Integer = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeInteger);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Float = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeFloat);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Long = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeLong);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Double = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeDouble);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Short = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeShort);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Byte = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeByte);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum BigDecimal = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeBigDecimal);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Date = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeDate);
	public static final com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum Xml = new com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum(
	        _TypeXML);

	/**
	 * Constructs a DataTypeEnum with the given value.
	 * 
	 * @param value
	 */
	protected DataTypeEnum(int value)
	{
		super(value);
	}

	/**
	 * Returns a DataTypeEnum with a value of the given integer.
	 * 
	 * @param param
	 *        the given integer.
	 * @return if param matches a valid enum value, the corresponding
	 *         DataTypeEnum, otherwise null.
	 */
	public static com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum from_int(
	        int param)
	{
		// The cases are literals, not the named codes, so renumbering a code also needs its
		// literal changed here. Codes with no case return null.
		switch (param)
		{
		case 0:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Boolean;
		case 1:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.String;
		case 2:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Integer;
		case 3:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Float;
		case 4:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Long;
		case 5:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Double;
		case 6:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Short;
		case 7:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Byte;
		case 8:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.BigDecimal;
		case 9:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Date;
		case 11:
			return com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum.Xml;
		default:
			return null;
		}
	}

	/**
	 * Returns the property key of this Enum.
	 * 
	 * @return String
	 */
	public String getPropertyKey()
	{
		// Any code without a case returns null rather than a key.
		switch (_value)
		{
		case _TypeBoolean:
			return "Boolean";
		case _TypeString:
			return "String";
		case _TypeInteger:
			return "Integer";
		case _TypeFloat:
			return "Float";
		case _TypeLong:
			return "Long";
		case _TypeDouble:
			return "Double";
		case _TypeShort:
			return "Short";
		case _TypeByte:
			return "Byte";
		case _TypeBigDecimal:
			return "BigDecimal";
		case _TypeDate:
			return "Date";
		case _TypeXML:
			return "XML";
		default:
			break;
		}
		return null;
	}

	/**
	 * This function defines the java data type to sql data type mapping.
	 * 
	 * @param dataTypeEnum
	 *        java data type enum
	 * @throws ServerOperationFailed
	 *         if the data type has no sql mapping
	 */
	public static int getMappingToSQLDataType(int dataTypeEnum)
	        throws ServerOperationFailed
	{
		// This starting value is never returned as is. Every case assigns its own value, and the
		// default throws.
		int returnValue = Types.VARCHAR;
		switch (dataTypeEnum)
		{
		case _TypeBoolean:
			returnValue = Types.TINYINT;
			break;
		case _TypeString:
			returnValue = Types.VARCHAR;
			break;
		case _TypeInteger:
			returnValue = Types.INTEGER;
			break;
		case _TypeFloat:
			returnValue = Types.FLOAT;
			break;
		case _TypeLong:
			returnValue = Types.BIGINT;
			break;
		// Date shares BIGINT with Long, so dates go to a numeric column.
		case _TypeDate:
			returnValue = Types.BIGINT;
			break;
		case _TypeBigDecimal:
			returnValue = Types.VARCHAR;
			break;
		// Double, Short, Byte, XML and any other code throw ServerOperationFailed instead of
		// falling back to VARCHAR.
		default:
			throw new ServerOperationFailed(19508);
		}
		return returnValue;
	}

	/**
	 * Override equals() object.
	 * 
	 * @param obj
	 *        obj is compared to this object.
	 */
	public boolean equals(Object obj)
	{
		// Implicit test for null performed with instanceof
		if ((this == obj) || (obj instanceof DataTypeEnum
		        && (this.value()) == ((DataTypeEnum) obj).value()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Method to get the UDA Value column based on the UDA datatype.
	 * 
	 * @param udaType
	 *        the UDA data type
	 * @return the value column name, or an empty string for unmapped types
	 */
	public static String getUdaValueColumn(int udaType)
	{
		String column = "";
		// There is no default, so Short, Byte, XML and other codes keep the empty string.
		switch (udaType)
		{
		case DataTypeEnum._TypeBoolean:
			column = "booleanValue";
			break;
		case DataTypeEnum._TypeInteger:
			column = "intValue";
			break;
		case DataTypeEnum._TypeFloat:
			column = "floatValue";
			break;
		case DataTypeEnum._TypeLong:
			column = "longValue";
			break;
		case DataTypeEnum._TypeDouble:
			column = "floatValue";
			break;
		case DataTypeEnum._TypeString:
			column = "stringValue";
			break;
		case DataTypeEnum._TypeBigDecimal:
			column = "bigdecimalValue";
			break;
		case DataTypeEnum._TypeDate:
			column = "dateValue";
			break;
		}
		return column;
	}

	/**
	 * Method to get a Translatable for the given data type.
	 * 
	 * @param type
	 *        the data type
	 * @return the Translatable, or null if it could not be created
	 */
	public static Translatable getTranslatable(int type)
	{
		Translatable translatable = null;
		try
		{
			// For an unknown code from_int returns null, and the NullPointerException that follows
			// is caught below.
			translatable = DataTypeEnum.from_int(type).createTranslatable();
		}
		catch (Exception ex)
		{
			// The exception is only logged. The caller receives null, which it must check for.
			dLog.prnEx(ex, "getTranslatable: ");
		}
		return translatable;
	}
}
