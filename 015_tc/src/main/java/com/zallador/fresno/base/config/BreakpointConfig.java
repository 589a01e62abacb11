package com.zallador.fresno.base.config;

/**
 * A breakpoint: a statement of a document where a debugged run stops.
 */
public class BreakpointConfig extends Config {
    private String _ownerDocument;
    private String _statementId;

    public BreakpointConfig(String ownerDocument, String statementId) {
        _ownerDocument = ownerDocument;
        _statementId = statementId;
    }

    /** URL of the document that holds the statement. */
    public String getOwnerDocument() {
        return _ownerDocument;
    }

    public String getStatementId() {
        return _statementId;
    }
}
