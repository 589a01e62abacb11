/*
 * A final subclass of DataSetTypeValues. Neither constructor is public, so code outside the
 * package obtains instances through from_int.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.DataSetTypeValues;

/** Data set type, created from its int value. */
public final class DataSetTypesEnum extends DataSetTypeValues
{
    protected DataSetTypesEnum (int type) 
    {
    	super(type);
    }
    private DataSetTypesEnum(DataSetTypeValues dstv) 
    {
    	super(dstv.value());
    }
    /**
     * Resolves the number via getFromInt and copies its value into a fresh instance, so results
     * for equal numbers are separate objects.
     */
    public static DataSetTypesEnum from_int(int type) 
    {
    	DataSetTypeValues dstv = DataSetTypeValues.getFromInt(type);
        return new DataSetTypesEnum(dstv);
    }
}
