/*
 * Runs SQL through a stack of prepared statements bound to one Connection. setStatement or
 * setCallableStatement prepares and pushes a wrapper, the setters bind parameters to the top
 * entry, the execute methods run it, and closeStatement pops and closes it. Calls must come in
 * that order, and nested statements work last-in-first-out; a binding or execute call on an empty
 * stack fails with an SQLException. LOB values go through a LobHandler chosen from the connection,
 * and the most recent LOB data is passed to performLOBOperations after executeUpdate and
 * non-callable clearBatchSQL. Commit and rollback reach the connection only when auto-commit is
 * off, and timings go to the debug log at level 2.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.intf.LobHandler;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatementHandlerWithoutCaching implements StatementHandler {
    
    /**
     * All debug output of this class, meaning prepared SQL text, timings and connection calls,
     * goes through this log at level 2.
     */
    private DebugLog dLog = new DebugLog("StatementHandlerWithoutCaching");

    /**
     * Start time in milliseconds of the latest prepare, or -1 when none is pending; closeStatement
     * turns it into an elapsed time. Example: prepared at 1000 and closed at 1250, it logs 250
     * msec. Only one value is kept, so with nested statements the inner prepare overwrites it, the
     * inner close resets it to -1, and the outer close then logs no time.
     */
    private long _timeOfSetStatement = -1;

    private static final String EXCEPTION_NO_CURRENT_STATEMENT = "No statement defined. Call setStatement(String) before.";

    /**
     * Open statement wrappers, newest on top. It is a raw Stack, so every read is cast. Every
     * entry comes from prepareStatement or prepareCall, which is why the batch and out-parameter
     * methods may cast to PreparedStatementWrapper.
     */
    protected Stack _stmts = new Stack();

    protected Connection _conn = null;

    protected UsageContext _usageContext = null;

    /**
     * Chosen once from the connection in the constructor; it performs all Blob and Clob reads and
     * writes.
     */
    protected LobHandler _lobHandler = null;

    /**
     * LOB data from the most recent setBlob or setClob. Nothing in this class clears it, so it
     * stays set after closeStatement and is passed to performLOBOperations on each later
     * executeUpdate or non-callable clearBatchSQL of this handler.
     */
    protected DataTransferObject _data = null;
    
    /**
     * No method in this class closes _conn.
     */
    public StatementHandlerWithoutCaching( Connection conn, UsageContext usageContext ) {
        _conn = conn;
        _usageContext = usageContext;
        _lobHandler = DbDataHandlerFactory.getLobHandler(conn);
    }

    /**
     * Pushes a callable wrapper, so registerOutParameter, getString and executeBatchSQL treat the
     * new top entry as a stored-procedure call.
     */
    public void setCallableStatement(String statement) throws SQLException {
        _stmts.push( prepareCall(statement) );
    }

    public void setStatement(String statement) throws SQLException {
        // Every "!=" anywhere in the text becomes "<>" before preparing; for example "WHERE a !=
        // ?" becomes "WHERE a <> ?". The pattern is compiled again on each call.
        Pattern ptn =
      		Pattern.compile("!=");
      		Matcher mchr = ptn.matcher(statement);
      		statement = mchr.replaceAll("<>");
		// The test is literal and case-sensitive: "SELECT id FROM t" becomes "SELECT id FROM t FOR
		// READ ONLY", while text starting with a lowercase "select", or any text containing
		// "EXCLUSIVE", is left as is.
		if (_usageContext.getDbName().indexOf("SymfoWARE") != -1 &&  statement.startsWith("SELECT") && statement.indexOf("EXCLUSIVE") == -1) {
			//SymfoWARE: non-exclusive selects are marked read only
			statement = new StringBuffer().append(statement).append(" FOR READ ONLY").toString();
		}
        // The rewritten text, not the caller's original, becomes the wrapper's id.
        _stmts.push( prepareStatement(statement) );
    }
    
    /**
     * closes the last opened (last call of setStatement(String)) statement
     * @throws SQLException
     */
    public void closeStatement() throws SQLException {
        //nur ausfuehren wenn vorher ein Statement gesetzt war
        if( !_stmts.isEmpty() ) {
            // The statement is popped before it is closed, so it leaves the stack even if close
            // throws; the timer branch then logs how long it was open.
            PreparedStatement ps = (PreparedStatement) _stmts.pop();
            ps.close();
            if(_timeOfSetStatement != -1) {
                _timeOfSetStatement = System.currentTimeMillis() - _timeOfSetStatement;
                dLog.prn(2, new StringBuffer().append("# closeStatement(): ").append(_timeOfSetStatement).append(" msec").toString());
                _timeOfSetStatement = -1;
            } else {
                dLog.prn(2, "# closeStatement()");
            }
        }
    }
    
    /**
     * reads the Blob value of a column through the LobHandler
     * @param rs result set positioned on the row
     * @param colname column name
     * @return byte[] value of the Blob
     * @throws SQLException
     */
    public byte[] getBlob(ResultSet rs, String colname) throws SQLException {
        // The stack check only enforces call order; the value is read from the given result set,
        // not from the current statement.
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        return _lobHandler.getBlobValue(rs, colname);
    }
    public String getClob(ResultSet rs, String colname ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        return _lobHandler.getClobValue(rs, colname);
    }

    /**
     * sets the Blob value through the LobHandler implementation
     * @param pos parameter position in the current statement
     * @param data DataTransferObject containing the Blob
     * @throws SQLException
     */
    public void setBlob(int pos, DataTransferObject data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        // Kept so that executeUpdate and clearBatchSQL can hand it to performLOBOperations after
        // the statement runs.
        _data = data;
        _lobHandler.setBlobValue((PreparedStatement)_stmts.peek(), pos, data);
    }

    /**
     * sets the Clob value through the LobHandler implementation
     * @param pos parameter position in the current statement
     * @param data DataTransferObject containing the Clob
     * @throws SQLException
     */
    public void setClob(int pos, DataTransferObject data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        _data = data;
        _lobHandler.setClobValue((PreparedStatement)_stmts.peek(), pos, data);
    }
    
    /**
     * This setter and the ones after it bind only to the top statement, so after a nested
     * setStatement they cannot reach the outer one until closeStatement pops the inner.
     */
    public void setBoolean( int pos, boolean data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setBoolean(pos, data);
    }
    
    public void setBytes( int pos, byte[] data )throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setBytes(pos, data);
    }
    
    public void setCharacterStream(int pos, Reader reader, int length) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setCharacterStream(pos, reader, length);
    }
    
    public void setFloat( int pos, float data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setFloat(pos, data);
    }
    
    public void setDouble( int pos, double data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setDouble(pos, data);
    }
    
    public void setInt( int pos, int data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setInt(pos, data);
    }
    
    public void setLong( int pos, long data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setLong(pos, data);
    }
    
    public void setNull( int pos, int type ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement)_stmts.peek()).setNull(pos, type);
    }
    
    public void setObject( int pos, Object data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setObject(pos, data);
    }
    
    public void setShort( int pos, short data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setShort(pos, data);
    }
    
    public void setString( int pos, String data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement)_stmts.peek()).setString(pos, data);
    }
    
    public void setTimestamp( int pos, Timestamp data ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        ((PreparedStatement) _stmts.peek()).setTimestamp(pos, data);
    }
    
    public boolean execute() throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        long time = System.currentTimeMillis();
        // The logged time covers execution only, not preparation or reading the results.
        boolean result = ((PreparedStatement) _stmts.peek()).execute();
        time = System.currentTimeMillis() - time;
        dLog.prn(2, new StringBuffer().append("# execute(): ").append(time).append(" msec").toString());
        return result;
    }
    
    public int executeUpdate() throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        int result = 0;
        long time = System.currentTimeMillis();
        result = ((PreparedStatement)_stmts.peek()).executeUpdate();
        // Runs after the update, and its time is included in the logged duration.
        if (_data != null) {
            _lobHandler.performLOBOperations(_conn, _data);
        }
        time = System.currentTimeMillis() - time;
        dLog.prn(2, new StringBuffer().append("# executeUpdate(): ").append(time).append(" msec").toString());
        return result;
    }
    
    public ResultSet executeQuery() throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        
        long time = System.currentTimeMillis();
        ResultSet result = ((PreparedStatement)_stmts.peek()).executeQuery();
        time = System.currentTimeMillis() - time;
        dLog.prn(2, new StringBuffer().append("# executeQuery(): ").append(time).append(" msec").toString());
        return result;
    }

    public void executeBatchSQL( boolean checkForAnyIssue ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        // Callable statements are not batched: they go to executeUpdate, which logs under that
        // name and runs any pending LOB operations.
        PreparedStatementWrapper cps = (PreparedStatementWrapper) _stmts.peek();         
        if ( cps.getType() == PreparedStatementWrapper.TYPE_CALLABLE_STATEMENT ) {
            executeUpdate();
        } else {
            long time = System.currentTimeMillis();
            // checkForAnyIssue is passed through unchanged; DbUtilities decides how the batch
            // results are judged.
            DbUtilities.executeBatchSQL(cps, checkForAnyIssue);
            time = System.currentTimeMillis() - time;
            dLog.prn(2, new StringBuffer().append("# executeBatchSQL(): ").append(time).append(" msec").toString());
        }
    }

    public void clearBatchSQL( boolean checkForAnyIssue ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        PreparedStatementWrapper cps = (PreparedStatementWrapper) _stmts.peek();
        // For a callable top statement this method does nothing: no batch call, no LOB operations
        // and no log line.
        if ( cps.getType() != PreparedStatementWrapper.TYPE_CALLABLE_STATEMENT ) {
            long time = System.currentTimeMillis();
            DbUtilities.clearBatchSQL( cps, checkForAnyIssue);
            if (_data != null) {
                _lobHandler.performLOBOperations(_conn, _data);
            }
            time = System.currentTimeMillis() - time;
            dLog.prn(2, new StringBuffer().append("# clearBatchSQL(): ").append(time).append(" msec").toString());
        }
    }

    public void registerOutParameter( int position, int type ) throws SQLException {
        dLog.prn(2, "registerOutParameter()");
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        PreparedStatementWrapper cps = (PreparedStatementWrapper) _stmts.peek();
        // This check is what reports the misuse, because the wrapper's own registerOutParameter
        // silently ignores a prepared statement.
        if ( cps.getType() == PreparedStatementWrapper.TYPE_CALLABLE_STATEMENT ) {
            cps.registerOutParameter( position, type );
        } else {
            throw new SQLException("Method registerOutParameter(int, int) is only valid for CallableStatements (setCallableStatement(String))!" );
        }
    }

    
    public String getString( int position ) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        PreparedStatementWrapper cps = (PreparedStatementWrapper) _stmts.peek();
        if ( cps.getType() == PreparedStatementWrapper.TYPE_CALLABLE_STATEMENT ) {
            return cps.getString( position );
        } else {
            throw new SQLException("Method getString(int) is only valid for CallableStatements (setCallableStatement(String))!" );
        }
    }
    
    /*
     * Implementation of generic methods of Connection
     */
    public void setAutoCommit(boolean value) throws SQLException {
        dLog.prn(2, new StringBuffer().append("setAutoCommit(").append(value).append(")").toString());
        _conn.setAutoCommit(value);
    }
    
    public void commit() throws SQLException {
        dLog.prn(2, "commit()");
        // Skipped under auto-commit, where JDBC rejects an explicit commit with an SQLException;
        // every call asks the connection for its current mode.
        if (!getAutoCommit()) {
            _conn.commit();
        }
    }

    public void rollback() throws SQLException {
        dLog.prn(2, "rollback()");
        // Same guard as commit: with auto-commit on, the call returns without touching the
        // connection.
        if (!getAutoCommit()) {
            _conn.rollback();
        }
    }
    
    public boolean getAutoCommit() throws SQLException {
        return _conn.getAutoCommit();
    }

    public UsageContext getUsageContext() {
        return _usageContext;
    }

    /**
     * Affects only the current top statement; a statement prepared later starts with the driver
     * default.
     */
    public void setMaxRows(int rows) throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }
        PreparedStatement ps = (PreparedStatement) _stmts.peek();
        ps.setMaxRows(rows);
    }

    /**
     * Returns a fresh handler on the same connection and usage context, with an empty stack, no
     * LOB data and its own LobHandler lookup; StatementHandlerFactory hands out handlers made this
     * way.
     */
    public StatementHandler create() {
        return new StatementHandlerWithoutCaching(_conn, _usageContext);
    }

    public void setBinaryStream(int pos, InputStream is, int length)
            throws SQLException {
        if (_stmts.isEmpty()) {
            throw new SQLException(EXCEPTION_NO_CURRENT_STATEMENT);
        }

        ((PreparedStatement) _stmts.peek()).setBinaryStream(pos, is, length);
    }
    
    /**
     * Restarts the close timer, then wraps the driver statement with the SQL text as its id; the
     * wrapper constructor may also apply the configured query timeout.
     */
    protected PreparedStatementWrapper prepareStatement( String statement ) throws SQLException {
        dLog.prn(2, new StringBuffer().append("prepareStatement(): ").append(statement).toString());
        _timeOfSetStatement = System.currentTimeMillis();
        PreparedStatement stmt =  _conn.prepareStatement(statement);
        return new PreparedStatementWrapper( stmt, statement, PreparedStatementWrapper.TYPE_PREPARED_STATEMENT, _usageContext );
    }
    
    protected PreparedStatementWrapper prepareCall( String statement ) throws SQLException {
        dLog.prn(2, new StringBuffer().append("prepareCall(): ").append(statement).toString());
        _timeOfSetStatement = System.currentTimeMillis();
        // Connection.prepareCall returns a CallableStatement, which is what makes the wrapper's
        // casts for the callable type hold.
        PreparedStatement stmt =  _conn.prepareCall(statement);
        return new PreparedStatementWrapper( stmt, statement, PreparedStatementWrapper.TYPE_CALLABLE_STATEMENT, _usageContext );
    }

}
