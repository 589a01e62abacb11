package com.zallador.xbridge.api;

/**
 * A wrapper class for those Exceptions, which may occur when setting, getting, or removing message properties,
 * including all runtime exceptions.
 *
 */
public class MessageAPIException extends Exception {
  /**
   * getCause returns this field, so only a cause passed to a constructor is reported; the
   * constructors without a cause leave it null.
   */
  private Throwable thisCause = null;      // cause exception

  /**
   * Default constructor
   */
  MessageAPIException() { 
    // The constructors are package-private, so only classes in com.zallador.xbridge.api can
    // create this exception.
    super();
  }

  /**
   * Create a MessageAPIException with the given detail message.
   *
   * @param message the detail message
   */
  MessageAPIException(String message) { 
    super(message);
  }

  /**
   * Create a MessageAPIException with the given detail message and
   * nested cause
   *
   * @param message the detail message
   * @param cause the cause of this exception
   */
  MessageAPIException(String message, Throwable cause) { 
    super(message, cause);
    thisCause = cause;
  }
  
  /**
   * Create a MessageAPIException with the given nested cause
   *
   * @param cause  the cause of this exception
   */
  MessageAPIException(Throwable cause) { 
    super(cause);
    thisCause = cause;
  }
  
  /**
   * Return the cause of this exception
   * @return  cause of this exception
   */
  public Throwable getCause() {
    return thisCause;
  }
}
