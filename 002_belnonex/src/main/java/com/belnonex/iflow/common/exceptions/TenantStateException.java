/*
 * Server failure with fixed code 32203, carrying the given tenant name as parameter 0.
 */
package com.belnonex.iflow.common.exceptions;

public class TenantStateException extends ServerOperationFailed {
    private static final long serialVersionUID = 1424416198651399843L;

    public TenantStateException(String tenantName) {
        super(32203);
        setParam(0, tenantName);
    }

}
