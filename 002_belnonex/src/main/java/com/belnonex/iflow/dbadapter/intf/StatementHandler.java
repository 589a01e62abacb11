/*
 * Defines how the DAOs run SQL through a single handler instead of raw JDBC objects. DbElementLock
 * shows the usual cycle: setStatement, setters with 1-based positions, executeUpdate or
 * executeQuery, and closeStatement in a finally block. Callable statements add out-parameters,
 * which are registered before the call and read after it. Transactions are driven through the same
 * handler with setAutoCommit, commit and rollback.
 */
package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.impl.UsageContext;

import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Runs the SQL of the DAOs on one connection: a statement is set, its parameters are
 * set, it is executed and closed. Statements may be nested; the setters and execute
 * methods act on the statement set last and not yet closed.
 */
public interface StatementHandler {

    /**
     * Use with registerOutParameter and getString(position) to read results of a stored procedure
     * call.
     */
    public void setCallableStatement(String statement) throws SQLException;

    public void setStatement(String statement) throws SQLException;

    /**
     * Callers close in finally so a failed setter or execute does not leave this statement as the
     * current one for the next caller.
     */
    public void closeStatement() throws SQLException;

    /**
     * Reads a named column of a result set the caller already positioned with next().
     */
    public byte[] getBlob(ResultSet rs, String colname) throws SQLException;

    public String getClob(ResultSet rs, String colname) throws SQLException;

    public void setBlob(int pos, DataTransferObject data) throws SQLException;

    public void setClob(int pos, DataTransferObject data) throws SQLException;

    public void setBoolean(int pos, boolean data) throws SQLException;

    public void setBytes(int pos, byte[] data)throws SQLException;

    public void setCharacterStream(int pos, Reader reader, int length) throws SQLException;

    public void setFloat(int pos, float data) throws SQLException;

    public void setDouble(int pos, double data) throws SQLException;

    public void setInt(int pos, int data) throws SQLException;

    public void setLong(int pos, long data) throws SQLException;

    public void setNull(int pos, int type) throws SQLException;

    public void setObject(int pos, Object data) throws SQLException;

    public void setShort(int pos, short data) throws SQLException;

    public void setString(int pos, String data) throws SQLException;

    public void setTimestamp(int pos, Timestamp data) throws SQLException;

    /**
     * Acts on the statement set last, so every setter for its positions must be called before
     * this.
     */
    public boolean execute() throws SQLException;

    public int executeUpdate() throws SQLException;

    public ResultSet executeQuery() throws SQLException;

    public void executeBatchSQL(boolean checkForAnyIssue) throws SQLException;

    public void clearBatchSQL(boolean checkForAnyIssue) throws SQLException;

    /**
     * Must precede execute on a statement set with setCallableStatement; the position counts from
     * 1 like the setters.
     */
    public void registerOutParameter(int position, int type) throws SQLException;

    public String getString(int position) throws SQLException;

    public void setAutoCommit(boolean value) throws SQLException;

    public void commit() throws SQLException;

    public void rollback() throws SQLException;

    public boolean getAutoCommit() throws SQLException;

    public UsageContext getUsageContext();

    public void setMaxRows(int rows) throws SQLException;

    public StatementHandler create();

    public void setBinaryStream(int pos, InputStream is, int length) throws SQLException;
}
