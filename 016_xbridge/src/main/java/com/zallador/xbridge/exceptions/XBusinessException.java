package com.zallador.xbridge.exceptions;

/**
 * <code>XBusinessException</code> precisely indicate a serious business restriction has been infringed.
 */
public class XBusinessException extends XException {
	//======================================================================================
	/**
	 * Construct a new <code>XBusinessException</code> with no message.
	 */
	public XBusinessException() {
		// No message and no cause are given; what getMessage() returns is left to XException.
		super();
	}

	//======================================================================================
	/**
	 * Construct a new <code>XBusinessException</code> with a error message.
	 */
	public XBusinessException(String msg) {
		super(msg);
	}

	//======================================================================================
	/**
	 * Construct a new <code>XBusinessException</code> with some other <code>Throwable</code>
	 * object and no message.
	 *
	 * @param cause the <code>Throwable</code> object which
	 * caused this exception.
	 */
	public XBusinessException(Throwable cause) {
		// Only the cause is passed; the message is whatever XException derives from it.
		super(cause);
	}

	//======================================================================================
	/**
	 * Construct a new <code>XBusinessException</code> with some other <code>Throwable</code>
	 * object and a new error message.
	 *
	 * @param cause the <code>Throwable</code> object which
	 * caused this exception.
	 * @param msg the error message.
	 */
	public XBusinessException(String msg, Throwable cause) {
		// Message and cause are handed to XException unchanged.
		super(msg, cause);
	}
}
