package com.belnonex.iflow.gui.util.schema;

public class SchemaException extends Exception {

    /**
     * Constucutor for this class.
     * 
     * @param msg
     * @param cause
     */
	public SchemaException (String msg, Throwable cause) {
		super (msg,cause);
	}
    /**
     * Constucutor for this class.	  
     * 
     */	
	public SchemaException (String msg) {
		super (msg);
	}	
   /**
    * Get the return.
    * @return
    */
	public Object getReturn () {
		return _return;
	}
	
	/**
	 * Set the return.
	 * @param newReturn the partial result
	 */
	void setReturn(Object newReturn) {
		_return = newReturn;
	}
	
	/** list of Return Object */
	private Object _return;
}
