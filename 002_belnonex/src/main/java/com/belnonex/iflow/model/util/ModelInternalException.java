/*
 * Reports internal model errors by numeric code, optional cause and function name, all forwarded
 * unchanged to ModelException.
 */
package com.belnonex.iflow.model.util;

/**
 * The exception for internal model errors.
 */
public class ModelInternalException extends ModelException {
    
    public ModelInternalException(int code, String functionName) {
    	super(code, functionName);
    }
    
    public ModelInternalException(int code) {
    	super(code);
    }
    
    public ModelInternalException(Throwable t, int code, String functionName) {
    	super(t, code, functionName);
    }
    
    public ModelInternalException(int code, Throwable t) {
    	super(code, t);
    }

    /**
     * Without a code argument, the cause is recorded with code 0.
     */
    public ModelInternalException(Throwable t) {
    	super(0, t);
    }
}
