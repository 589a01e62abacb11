package com.belnonex.iflow.model.util;

/**
 * An exception thrown by the model due to an error from the server.
 */
public class WFServerException extends ModelException {
	
	/**  
	 * Construct a new server model exception.
	 * @param errorCode error code representing this exception.
	 */
	public WFServerException(int errorCode) {
		super(errorCode);
	}

	/**  
	 * Construct a new server model exception.
	 * @param source The source of which the the error occured.
	 */
	public WFServerException(Throwable source) {
		super(source);
	}
	
	/**  
	 * Construct a new server model exception.
	 * @param errorCode error code representing this exception.
	 * @param errorMessage error message describing this exception.
	 */
	public WFServerException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
	
	/**  
	 * Construct a new server model exception.
	 * @param source the source of which the error occured.
	 * @param errorCode error code representing this exception.
	 * @param errorMessage error message describing this exception.
	 */
	public WFServerException(Throwable source, int errorCode, String errorMessage) {
		super(source, errorCode, errorMessage);
	}
	
	/**  
	 * Construct a new server model exception.
	 * @param errorCode error code representing this exception.
	 * @param source the source of which the error occured.
	 */
	public WFServerException(int errorCode, Throwable source) {
		super(errorCode, source);
	}
	
}
