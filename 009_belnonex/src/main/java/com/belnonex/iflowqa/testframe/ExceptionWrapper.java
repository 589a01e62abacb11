/*
 * Checked exception that pairs a caller's message with a wrapped cause and reports both as
 * "message because: {cause}" through getMessage and toString.
 */
package com.belnonex.iflowqa.testframe;

/**
 * wrapper class to allow exception chaining.
 */
public class ExceptionWrapper extends Exception {

    protected String msg;

    public ExceptionWrapper(String newMsg, Exception newCause) {
        super(newMsg, newCause);
        msg = newMsg;
    }

    public String getMessage() {
        StringBuffer result = new StringBuffer();
        result.append(msg);
        result.append(" because: {");
        result.append(getCause().toString());
        result.append("}");
        return result.toString();
    }

    /**
     * Returns the combined text without the class-name prefix Throwable.toString would add.
     */
    public String toString() {
        return getMessage();
    }
}
