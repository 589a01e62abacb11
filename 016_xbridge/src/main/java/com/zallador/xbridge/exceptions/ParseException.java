package com.zallador.xbridge.exceptions;

/**
 * parsing Encoding and Decoding exception
 */
public class ParseException extends Exception {

	Throwable embeddedEx = null;

	/** Creates a ParseException object without message  
	 */
	public ParseException() {
		super();
	}

	/** Creates a ParseException object with message 
	 * @param message Exception message 
	 */
	public ParseException(String message) {
		super(message);
	}

	/** Creates a ParseException object for a given embedded throwable 
	 * @param t Embedded throwable 
	 */
	public ParseException(Throwable t) {
		// The throwable is not passed to super, so getCause() and getMessage() return null. Read
		// it through getEmbeddedException.
		embeddedEx = t;
	}

	/** Creates a ParseException object with message and embedded throwabel 
	 * @param message Exception message 
	 * @param t Embedded throwable
	 */
	public ParseException(String message, Throwable t) {
		// Only the message reaches super, and getCause() still returns null.
		super(message);
		embeddedEx = t;
	}

	/** Returns the embedded throwable 
	 * @return Embedded throwable 
	 */
	public Throwable getEmbeddedException() {
		return embeddedEx;
	}

}
