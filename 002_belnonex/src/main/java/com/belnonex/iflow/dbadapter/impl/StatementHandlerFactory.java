/*
 * Keeps one StatementHandlerWithoutCaching bound to the given connection as a template, and each
 * createStatementHandler call returns a new handler made from it, with its own statement stack.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.Connection;

public class StatementHandlerFactory {

    private StatementHandler _stmtHandler = null;

    public StatementHandlerFactory(Connection conn, UsageContext usageContext) {
        _stmtHandler = new StatementHandlerWithoutCaching(conn, usageContext);
    }
    
    public StatementHandler createStatementHandler() {
        return _stmtHandler.create();
    }
}
