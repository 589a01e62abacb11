package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Stores all data set definition element (i.e. UDA-&gt;iFlowData) on the
 * dataset definition. It provides an internal data information.
 */
public final class DataSetDefinitionStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Definition id - <code>definitionId</code>
	 */
	public long
	definitionId;

	/**
	 * List of data set element - <code>elements</code>
	 */
	public DataSetDefinitionElementStruct[]
	elements = new DataSetDefinitionElementStruct[0];

	/**
	 * Returns a String object representing this struct&apos;s value.
	 */
	public String toString()
	{
		StringBuffer _ret = new StringBuffer();
		_ret.append("class com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct {");
		_ret.append("long definitionId=");
		_ret.append(definitionId);
		_ret.append(",\n");
		_ret.append("com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct[] elements=");
		_ret.append("{");
		// A null array prints as {null}.
		if (elements == null)
		{
			_ret.append(elements);
		}
		else
		{
			for (int i=0; i<elements.length; i++)
			{
				_ret.append(elements[i]);
				if (i < (elements.length - 1))
				{
					_ret.append(",");			
				}
			}
		}
		_ret.append("}");
		_ret.append("\n");
		_ret.append("}");
		return _ret.toString();
	}

	/**
	 * Equal operator - Returns true if specified object and this one are equal.
	 */
	public boolean equals(Object o)
	{
		// 1. ==
		if (this == o)
		{
			return true;
		}

		// 2. instanceof
		if ((o == null) || (!(o instanceof DataSetDefinitionStruct)))
		{
			return false;
		}

		// compare each field of struct
		DataSetDefinitionStruct dsds = (DataSetDefinitionStruct)o;

		// 1. definitionId
		if (definitionId!=dsds.definitionId)
		{
			return false;
		}

		// 2. elements
		if (elements!=null && dsds.elements!=null && elements.length==dsds.elements.length)
		{
			for (int i=0; i<elements.length; i++)
			{
				if (elements[i].equals(dsds.elements[i])==false)
				{
					return false;
				}
			}
		}
		else if (elements!=null || dsds.elements!=null)
		{
			return false;
		}

		// return true if all fields are equal.
		return true;
	}

	public int hashCode()
	{
		return 31 * (int)(definitionId ^ (definitionId >>> 32)) + java.util.Arrays.hashCode(elements);
	}

	/**
	 * Clone method
	 * @return DataSetDefinitionStruct - cloned instance
	 */
	public DataSetDefinitionStruct cloneStruct() throws Exception {
		// super.clone would share the elements array, so a new array is built and each entry is
		// cloned. A null array or a null entry throws NullPointerException.
		DataSetDefinitionStruct dsds = (DataSetDefinitionStruct)super.clone();
		int len = this.elements.length;
		dsds.elements = new DataSetDefinitionElementStruct[len];
		for(int i=0; i < len; i++){
			dsds.elements [i] = this.elements[i].cloneStruct();
		}
		return dsds;
	}

}
