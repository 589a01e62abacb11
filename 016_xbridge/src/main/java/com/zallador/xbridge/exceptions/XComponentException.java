package com.zallador.xbridge.exceptions;

/**
 * Base class for all <code>XBridge</code> exceptions thrown by XBridge components.<p>
 * An <code>XComponentException</code> object ideally consists of a
 * textual message describing the error, but this may be <code>null</code>
 * if none was provided in the constructor.  Optionally, another
 * <code>Throwable</code> object which provides additional information
 * about the error may be encapsulated in the public <code>detail</code> field.
 * 
 */
public abstract class XComponentException extends Exception
{
	/** The next exception object in the chain. */ 
	public Throwable detail = null;

	//======================================================================================
	/**
	 * Constructor for a <code>XComponentException</code> lacking in an explanation
	 * and not encapsulating another <code>Throwable</code> object.
	 */
	public XComponentException() {
		// Both the message and detail stay null.
		super();
	}

	//======================================================================================
	/**
	 * Constructor for a <code>XComponentException</code> and explanatory message but
	 * not encapsulating another <code>Throwable</code> object.
	 *
	 * @param message the error message
	 */
	public XComponentException(String message) {
		super(message);
	}

	//======================================================================================
	/**
	 * Constructor for an <code>XComponentException</code> which encapsulates some
	 * other <code>Throwable</code> object but lacks an explanatory message.
	 *
	 * @param detail the <code>Throwable</code> object which
	 * caused this exception.
	 */
	public XComponentException(Throwable detail)
	{
		// super() runs implicitly, so getMessage() and getCause() both return null. The wrapped
		// object can be reached only through detail.
		this.detail = detail;
	}

	//======================================================================================
	/**
	 * Constructor for a <code>XComponentException</code> which encapsulates some other
	 * <code>Throwable</code> object along with an explanatory message.
	 *
	 * @param message the error message
	 * @param detail the <code>Throwable</code> object which
	 * caused this exception.
	 */
	public XComponentException(String message, Throwable detail) 
	{
		super(message);
		// detail is not passed to super, so getCause() stays null and standard stack printing does
		// not show the wrapped object.
		this.detail = detail;
	}
}
