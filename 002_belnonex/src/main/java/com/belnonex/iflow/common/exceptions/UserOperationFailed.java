package com.belnonex.iflow.common.exceptions;

/**
 * UserOperationFailed exceptions should be used to display
 * warnings to the user
 * @see ServerOperationFailed
 */
public class UserOperationFailed  extends ServerOperationFailed
{

    /**
     * @param message
     */
    public UserOperationFailed(String message) {
        // Code 0; the text travels as parameter 0, not as the Throwable message.
        super(0);
        setParam(0, message);
       
    }
    
    public UserOperationFailed(int errorcode, Throwable e)
    {
        super(errorcode,e);
        
    }
}
