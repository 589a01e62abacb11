/*
 * Forwards every constructor's arguments unchanged to ModelException, so the code, cause and text
 * handling all live there.
 */
package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Base class for exceptions having corresponding
 * internalization keys
 */

public class IflowException extends ModelException {

    public IflowException(int code){
        super(code);
    }

    public IflowException(int code, Throwable exp){
        super(code,exp);

    }

    /**
     * Long-code variants also take error text, unlike the int-code ones.
     */
    public IflowException(long errorCode, String errorString){
       super(errorCode,errorString);
    }

    public IflowException(Throwable cause, long errorCode, String errorString){
         super(cause, errorCode,errorString);
    }
}
