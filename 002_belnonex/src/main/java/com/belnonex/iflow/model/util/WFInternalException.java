package com.belnonex.iflow.model.util;

/**
 * An internal exception thrown by the model.
 */
public class WFInternalException extends ModelException {
	
	/**  
	 * Construct a new internal model exception.
	 * @param errorCode error code representing this exception.
	 */
	public WFInternalException(int errorCode) {
		super(errorCode);
	}
	
	/**  
	 * Construct a new internal model exception.
	 * @param errorCode error code representing this exception.
	 * @param errorMessage error message describing this exception.
	 */
	public WFInternalException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
	
	/**  
	 * Construct a new internal model exception.
	 * @param source the source of which the error occured.
	 * @param errorCode error code representing this exception.
	 * @param errorMessage error message describing this exception.
	 */
	public WFInternalException(Throwable source, int errorCode, String errorMessage) {
		super(source, errorCode, errorMessage);
	}
	
	/**  
	 * Construct a new internal model exception.
	 * @param errorCode error code representing this exception.
	 * @param source the source of which the error occured.
	 */
	public WFInternalException(int errorCode, Throwable source) {
		super(errorCode, source);
	}
	
	/**  
	 * Construct a new internal model exception.
	 * @param source the source of which the error occured.
	 */
	public WFInternalException(Throwable source) {
		super(0, source);
	}
}
