package com.belnonex.iflow.common.server.privatedata;

import com.belnonex.iflow.common.exceptions.IflowException;

public class PrivateDataException extends IflowException {

    /**Constructor*/
    public PrivateDataException(int e) {
       super( e);       
    }
    
    /**Constructor*/
    public PrivateDataException(int e, Throwable thr ) {
        super(e, thr);
    }

    public PrivateDataException(Throwable thr) {
        // Error code 0 is used when only a cause is known.
        super(0, thr);
    }
    
    /** Constructor that takes an int error code and a string as the parameter for the case where it will be part of the error message.*/
    public PrivateDataException(int errorCode, String errorString){
    	// The string becomes parameter 0 of the message, for example an attribute count.
    	super(errorCode);
    	setParam(0, errorString);
    }
}
