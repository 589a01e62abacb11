package com.zallador.fresno.base.gui.tc.editor;

/** <code>TCInvalidChangeException</code> is thrown by <code>TCPanel</code>
  * <code>validateChanges()</code> method to indicate that the changes made in the panel
  * aren't appropriate
  *
  */
public class TCInvalidChangeException extends Exception
{
	/** indicates the index of the card panel that has thrown the exception
	  */
	private int _index;
	
    /** indicates if the Cancel button has been pressed
      */
	private boolean _cancel;

    /**
      * Constructs an exception with no detail message.  A detail message
      * is a String that describes this particular exception.
      *
      */
	public TCInvalidChangeException(boolean cancel) {
	  this(null, cancel);
	}
  
    /**
      * Constructs an exception with the specified detail message.  A detail
      * message is a String that describes this particular exception.
      *
      * @param s the String containing a detail message
      */
	public TCInvalidChangeException(String s) {
		this(s, false);
	}

    /**
      * Constructs an exception with the specified detail message.  A detail
      * message is a String that describes this particular exception.
      *
      * @param s the String containing a detail message
      */
	public TCInvalidChangeException(String s, boolean cancel) {
		super(s);
		// -1 means no panel index has been set.
		_index = -1;
		_cancel = cancel;
	}

    /**
      * Sets the index of the panel that has thrown the exception.
      *
      * @param i the index of the panel that has thrown the exception
      */
	public void setPanelExceptionIndex(int i) {
		_index = i;
	}
   
    /**
      * Gets the index of the panel that has thrown the exception.
      *
      * @return the index of the panel that has thrown the exception
      */
	public int getPanelExceptionIndex() {
		return _index;
	}

    /**
      * Sets if the Cancel button has been pressed.
      *
      * @param cancel boolean indicating if the Cancel button has been pressed
      */
	public void setPanelExceptionIndex(boolean cancel) {
		// Despite its name, this overload sets only the cancel flag and leaves the index
		// unchanged.
		_cancel = cancel;
	}

    /**
      * Gets if the Cancel button has been pressed.
      *
      * @return boolean indicating if the Cancel button has been pressed
      */
	public boolean isCancel() {
		return _cancel;
	}
}
