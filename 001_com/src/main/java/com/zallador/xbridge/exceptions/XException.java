package com.zallador.xbridge.exceptions;

import com.zallador.xbridge.util.FastStack;

/**
 * XException is an exception that can carry an embedded Throwable, forming a chain of exceptions.
 */

public class XException extends Exception {
  /**
   * @variable embedded - The embedded Throwable object (Can be of any type).
   */
  public Throwable embedded = null;

  /**
   * Constructs an XException object with no detail String.
   */
  public XException() {
    super();
  }

  /**
   * Constructs an XException object with the specified detail string.
   * 
   * @param s
   *          Detail String.
   */
  public XException(String s) {
    super(s);
  }

  /**
   * Constructs an XException object with the specified embedded Throwable.
   * 
   * @param t
   *          Detail Throwable.
   */
  public XException(Throwable t) {
    // A null t throws NullPointerException here, before embedded is set. When t has no message its
    // toString() is used instead, so the detail is never the text "null".
    super("embedded exception: " + (t.getMessage() == null ? t.toString() : t.getMessage()));
    embedded = t;
  }

  /**
   * Constructs an XException object with the specified details and an embedded exception.
   * 
   * @param s
   *          Detail String.
   * @param t
   *          Detail Throwable.
   */
  public XException(String s, Throwable t) {
    super(s);
    embedded = t;
  }

  /**
   * Sets the embedded exception.
   * 
   * @param t
   *          Embedded Throwable
   */
  public void setEmbedded(Throwable t) {
    embedded = t;
  }

  /**
   * The class name is prefixed here and in getLocalizedMessage, and toString returns that text
   * directly, so the name is not added a second time the way Throwable.toString would add it.
   */
  public String getMessage() {
    return (getClass().getName() + ": " + super.getMessage());
  }

  public String getLocalizedMessage() {
    return (getClass().getName() + ": " + super.getMessage());
  }

  public String toString() {
    return getLocalizedMessage();
  }

  /**
   * Finds the innermost XException in the hierarchy.
   * 
   * @return XException - Last Exception object in the XException Tree, or null if the chain contains a
   *         non-XException.
   */
  public XException getActualXExceptionObject() {
    XException originalXException = this;
    // The walk follows embedded links only while they are XExceptions, and returns this when
    // nothing is embedded.
    while (originalXException.embedded != null) {
      if (originalXException.embedded instanceof XException) {
        originalXException = (XException) originalXException.embedded;
      }
      else {
        // A non-XException anywhere in the chain makes the whole result null, even if XExceptions
        // sit above it.
        return null;
      }
    }
    return originalXException;
  }

  /**
   * Finds first actual Embedded Throwable Object in the Hierarchy. This may be an instance of Exception or Error.
   * 
   * @return Throwable - Embedded Throwable Object.
   */
  public Throwable getActualThrowableObject() {
    Throwable originalThrowable = this;
    // Stops at the first non-XException, or at an XException with nothing embedded; that last
    // object is returned.
    while (originalThrowable instanceof XException && ((XException) originalThrowable).embedded != null) {
      originalThrowable = ((XException) originalThrowable).embedded;
    }
    return originalThrowable;
  }

  /**
   * Gets the class name of the original cause of this exception.
   * 
   * @return String - Class Name of the original cause of this exception.
   */
  public String getActualXExceptionClassName() {
    return getActualThrowableObject().getClass().getName();
  }

  /**
   * Frame the stack of Exceptions by placing the commensurate ExceptionObjs recursively.
   * 
   * @param refException
   *          The ExceptionObject variable to decide whether Recursive function should be exited at any stage.
   * @param exceptionObjStack
   *          FastStack to which the exception objects are pushed
   * @return FastStack - FastStack of ExceptionObjects found in the Hierarchy.
   */
  public FastStack getEmbeddedExceptionObjectStack(Throwable refException, FastStack exceptionObjStack) {
    if (exceptionObjStack == null) {
      exceptionObjStack = new FastStack();
    }
    if (refException != null) {
      if (refException instanceof XException) {
        // Recursing before the push puts the innermost exception on the stack first, so the
        // outermost ends on top and pops first.
        exceptionObjStack = getEmbeddedExceptionObjectStack(((XException) refException).embedded, exceptionObjStack);
      }
      exceptionObjStack.push(refException);
    }
    return exceptionObjStack;
  }

  /**
   * Frames the stacks of parent/embedded messages. The outermost Exception message comes first, followed by the
   * messages of its embedded exceptions.
   * 
   * @param exobj
   *          ExceptionObject whose Hierarchical Exceptions are to be processed
   * @return String - The concatenated messages of the exception hierarchy.
   */
  public String getEmbeddedMessagesStack(XException exobj) {
    String message = null;
    // The stack is never null here, so the result is never null; a null exobj gives "".
    FastStack st1 = getEmbeddedExceptionObjectStack(exobj, new FastStack());
    if (st1 != null) {
      StringBuffer sb = new StringBuffer();
      while (!st1.isEmpty()) {
        Throwable exception = (Throwable) st1.pop();
        // For XExceptions getMessage already carries the class name, so an entry reads like
        // [a.B]-"a.B: msg".
        sb.append(" [" + exception.getClass().getName() + "]-" + "\"" + exception.getMessage() + "\"");
      }
      message = sb.toString();
    }

    return message;
  }
}
