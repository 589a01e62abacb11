/*
 * Pairs an instance id with an opaque byte array, which getNameValueSet decodes into data items
 * through NameValueSet. deepCopy gives the copy its own array, while cloneStruct shares it.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.io.IOException;
import java.io.Serializable;

public final class DataSetInstanceStruct implements Serializable, Cloneable{
		
	private static final long serialVersionUID = 1L;
						
	public long instanceId;
	public byte[] value;
	
	
	public DataSetInstanceStruct(){}
	
	public DataSetInstanceStruct(long _instanceId, byte[] _value){
		this.instanceId = _instanceId;
		this.value = _value;
	}
	
	public String toString()
	{
		StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct {");
		_ret.append("long instanceId=");
		_ret.append(instanceId);
		_ret.append(",\n");
		_ret.append("byte[] value=");
		
		_ret.append("{");
		// A null array prints as "{null}", and a non-empty one as comma-separated byte values such
		// as "{5,-1}".
		if (value == null)
			_ret.append(value);
		else {
			for (int i=0; i< value.length; i++) {
				_ret.append(value[i]);
				if (i < value.length-1){
					_ret.append(",");
				}
			}
		}
		_ret.append("}");	
		_ret.append("\n");
		_ret.append("}");	
		return _ret.toString();
	}

    public DataSetInstanceStruct cloneStruct() throws Exception {
        return (DataSetInstanceStruct)super.clone();
  
    }
    
    public DataSetInstanceStruct deepCopy() throws Exception {
        
    	DataSetInstanceStruct dsis = null;
    	
    	// Copies the bytes into a fresh array so later writes to either array stay local; with a
    	// null value there is nothing to copy, so a shallow clone is enough.
    	if (this.value != null) {
    		int len = this.value.length;
    		byte[] val = new byte[len];
    		System.arraycopy(this.value, 0, val, 0, len);
    		
    		dsis = new DataSetInstanceStruct(this.instanceId, val);
    				
    	}else {
            dsis = this.cloneStruct();
    	}
                
    	return dsis;
  
    }

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * The data items the value holds.
	 */
	public NameValueSet getNameValueSet() throws IOException, ClassNotFoundException {
		// Decoding is left entirely to NameValueSet, and its IOException and
		// ClassNotFoundException reach the caller.
		return NameValueSet.convertFromByteArray(value);
	}
}
