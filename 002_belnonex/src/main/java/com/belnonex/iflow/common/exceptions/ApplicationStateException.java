/*
 * Server operation failure raised with fixed code 22056 and no message parameters.
 */
package com.belnonex.iflow.common.exceptions;

public class ApplicationStateException extends ServerOperationFailed {
    private static final long serialVersionUID = 1424416198651399843L;

    public ApplicationStateException() {
        super(22056);
    }

}
