package com.belnonex.iflow.clientlisteners;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Error type for the listener classes. Error code 0 marks a message-only exception.
 */
public class ListenerException extends ModelException
{
	private String _errorMessage = null;

	public ListenerException(int errorCode)
	{
		super(errorCode);
	}

	/**
	 * @param errorCode The error code identifying the reason for the exception.
	 * @param cause The Throwable object that caused this exception to be thrown.
	 *              See the Java SDK documentation for Throwable for details.
	 */
	public ListenerException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public ListenerException(Throwable cause, long errorCode, String errorString)
	{
		super(cause, errorCode, errorString);
	}

	/**
	 * @param errorCode The error code identifying the reason for the exception.
	 * @param errorString The error string identifying the reason for the exception.
	 */
	public ListenerException(long errorCode, String errorString)
	{
		super(errorCode, errorString);
	}

	public ListenerException(String errorMessage)
	  {
	    // Code 0 is what makes getMessage return the stored message.
	    super(0);
	    _errorMessage = errorMessage;
	  }

	  public ListenerException(String errorMessage, Throwable cause){
	    super(0, cause);
	    _errorMessage = errorMessage;
	  }

	  public String getMessage()
	  {
	    // Only code-0 instances with a stored message return it; all others use ModelException's
	    // message.
	    if (_errorMessage != null && getErrorCode() == 0){
	      return _errorMessage;
	    }
	     
	    return super.getMessage();
	  }
}
