package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * C l a s s    D a t a S e t T y p e V a l u e s
 *
 * DESCRIPTION: Definition of Data Set types.
 */
public class DataSetTypeValues extends ValuesBase
{
	// Debug log
	private static DebugLog dLog = new DebugLog("DataSetTypeValues");
	
	// Enum types
	public static final int _Boolean    = 0;
	public static final int _String     = 1;
	public static final int _Integer    = 2;
	public static final int _Float      = 3;
	public static final int _Long       = 4;
	public static final int _BigDecimal = 5;
	public static final int _Date       = 6;
	
	// Cached objects for the different types
	private static final DataSetTypeValues BOOLEAN     = new DataSetTypeValues(_Boolean);
	private static final DataSetTypeValues STRING      = new DataSetTypeValues(_String);
	private static final DataSetTypeValues INTEGER     = new DataSetTypeValues(_Integer);
	private static final DataSetTypeValues FLOAT       = new DataSetTypeValues(_Float);
	private static final DataSetTypeValues LONG        = new DataSetTypeValues(_Long);
	private static final DataSetTypeValues BIG_DECIMAL = new DataSetTypeValues(_BigDecimal);
	private static final DataSetTypeValues DATE        = new DataSetTypeValues(_Date);
	
	// Public 'constants' for the enum types
	public static final DataSetTypeValues Boolean    = BOOLEAN;
	/**
	 * Fields named String, Integer, Long and so on obscure the java.lang types in expressions
	 * within this class. String.valueOf(1) here would resolve against this field, so such calls
	 * need the full java.lang name. Type uses, like the String return type, are unaffected.
	 */
	public static final DataSetTypeValues String     = STRING;
	public static final DataSetTypeValues Integer    = INTEGER;
	public static final DataSetTypeValues Float      = FLOAT;
	public static final DataSetTypeValues Long       = LONG;
	public static final DataSetTypeValues BigDecimal = BIG_DECIMAL;
	public static final DataSetTypeValues Date       = DATE;
	

	/** Constructor.
	 * 
	 * @param value the int value of this type to wrap
	 */
	protected DataSetTypeValues(int value)
	{
		super(value);
	}

	/** Return the object for the given int value
	 * 
	 * @return the cached object, or a new one for unknown values
	 */
	public static DataSetTypeValues getFromInt(int value)
	{
		// Ints 0 to 6 return shared instances. Any other, such as 7, gets a new object each call,
		// never null.
		switch (value)
		{
			case _Boolean:
				return BOOLEAN;
			case _String:
				return STRING;
			case _Integer:
				return INTEGER;
			case _Float:
				return FLOAT;
			case _Long:
				return LONG;
			case _BigDecimal:
				return BIG_DECIMAL;
			case _Date:
				return DATE;
			default:
				return new DataSetTypeValues(value);
		}
	}

	/** Get the property key for this data set type
	 * 
	 * @return the property key, or null for unknown values
	 */
	public String getPropertyKey()
	{
		// Returns null for ints outside 0 to 6.
		switch (_value)
		{
			case _Boolean:
				return("ibpm.dataSetType.boolean");
			case _String:
				return("ibpm.dataSetType.string");
			case _Integer:
				return("ibpm.dataSetType.integer");
			case _Float:
				return("ibpm.dataSetType.float");
			case _Long:
				return("ibpm.dataSetType.long");
			case _BigDecimal:
				return("ibpm.dataSetType.bigDecimal");
			case _Date:
				return("ibpm.dataSetType.date");
			default:
				return(null);
		}
	}
	
	/** Equals for this object
	 * 
	 * @param obj
	 * @return true if this object is the same as that thing
	 */
	public boolean equals(Object obj)
	{
	    if(this == obj)
	           return true;
	    // Matches by int value, so a fresh object for 2 equals Integer. Subclass instances with
	    // the same int also match.
	    if((obj == null) || !(obj instanceof DataSetTypeValues)
	            || value() != ((DataSetTypeValues)obj).value())
	           {
	               return false;
	           }
	       
	       return true;
	}
	
	/**
	 * Get Translatable from integer value
	 * @param value
	 * @return translatable object
	 */
	public static Translatable getTranslatable(int value){
		Translatable translatable = null;
		try{			
			// Any exception in the try is logged and the caller gets null.
			translatable = getFromInt(value).createTranslatable();
		}
		catch(Exception ex){
			dLog.prnEx(ex, "getTranslatable: ");
		}
		return translatable;
	}
}
