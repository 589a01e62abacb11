/*
 * Wraps a JDBC PreparedStatement or CallableStatement so it can be passed around as a
 * PreparedStatement. The wrapper also carries the SQL text it was prepared from, a Type tag and
 * the usage context. Each PreparedStatement interface method forwards straight to the wrapped
 * statement, so results, exceptions and resource handling come from the driver. On construction
 * the wrapper may apply the system-wide query timeout, depending on the configured value and the
 * database name in the usage context. registerOutParameter and getString check the Type tag before
 * casting the wrapped object to CallableStatement, because PreparedStatement has no such methods.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.SystemEnvironment;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementWrapper implements PreparedStatement {

    /**
     * The two tags a wrapper can carry. Type's constructor is private, so these are its only
     * instances, and code compares them by reference with ==.
     */
    public static final Type TYPE_PREPARED_STATEMENT = new Type(0);
    public static final Type TYPE_CALLABLE_STATEMENT = new Type(1);

    /**
     * The driver statement that receives every delegated call. When the Type is
     * TYPE_CALLABLE_STATEMENT it must also be a CallableStatement, or the casts below fail with
     * ClassCastException.
     */
    private PreparedStatement _ps = null;
    /**
     * The SQL text handed in by the creator; it serves only as a label returned by getId.
     */
    private String _id = null;
    private Type   _type = null;
	/**
	 * Read in the constructor for the database name, so it must be non-null whenever a positive
	 * query timeout is configured.
	 */
	protected UsageContext _usageContext = null;

    /**
     * The int only keeps the two constants distinct; equality checks use the instances themselves.
     */
    public static class Type {
        int _type = -1; 
        private Type( int type ) {
            _type = type;
        }
    }
    
    /**
     * _ps is assigned before the timeout check because setQueryTimeout forwards to _ps; with the
     * order reversed that call would hit a null field.
     */
    public PreparedStatementWrapper( PreparedStatement ps, String id, Type type, UsageContext usageContext ) throws SQLException {
        _ps = ps;
        _id = id;
        _type = type;
		_usageContext = usageContext;
		// Short-circuit order matters: a timeout of 0 or less skips the check without ever reading
		// the database name. Example: with a timeout of 30 and a name without "SymfoWARE", 30
		// seconds are set; with the same timeout and a name containing "SymfoWARE", nothing is set
		// and the driver default stays.
		if (SystemEnvironment.vDBSQLQueryTimeOut > 0 && _usageContext.getDbName().indexOf("SymfoWARE") == -1) {
			//the configured query timeout is not applied on SymfoWARE
			setQueryTimeout(SystemEnvironment.vDBSQLQueryTimeOut);
		}
    }
    
    /**
     * Returns the text given at construction, unchanged, and still readable after close.
     */
    public String getId() {
        return _id;
    }
    
    /**
     * Returns one of the two constants, so callers may compare the result with ==, as the
     * statement handler does.
     */
    public Type getType() {
        return _type;
    }


	/**
	 * From here on each interface method is a plain pass-through. Arguments, return values and
	 * SQLExceptions come straight from the wrapped statement, with no checks or logging added.
	 */
	public int executeUpdate() throws SQLException {
		return _ps.executeUpdate();
	}

	
	public void addBatch() throws SQLException {
		_ps.addBatch();
	}

	
	public void clearParameters() throws SQLException {
		_ps.clearParameters();
	}

	
	public boolean execute() throws SQLException {
		return _ps.execute();
	}

	
	public void setByte(int parameterIndex, byte x) throws SQLException {
		_ps.setByte(parameterIndex, x);
	}

	
	public void setDouble(int parameterIndex, double x) throws SQLException {
		_ps.setDouble(parameterIndex, x);

	}

	
	public void setFloat(int parameterIndex, float x) throws SQLException {
		_ps.setFloat(parameterIndex, x);

	}

	
	public void setInt(int parameterIndex, int x) throws SQLException {
		_ps.setInt(parameterIndex, x);

	}

	
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		_ps.setNull(parameterIndex, sqlType);

	}

	
	public void setLong(int parameterIndex, long x) throws SQLException {
		_ps.setLong(parameterIndex, x);

	}

	
	public void setShort(int parameterIndex, short x) throws SQLException {
		_ps.setShort(parameterIndex, x);

	}

	
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		_ps.setBoolean(parameterIndex, x);

	}

	
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		_ps.setBytes(parameterIndex, x);

	}

	
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		_ps.setAsciiStream(parameterIndex, x, length);

	}

	
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		_ps.setBinaryStream(parameterIndex, x, length);
	}

	
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		_ps.setUnicodeStream(parameterIndex, x, length);
	}

	
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		_ps.setCharacterStream(parameterIndex, reader, length);
	}

	
	public void setObject(int parameterIndex, Object x) throws SQLException {
		_ps.setObject(parameterIndex, x);
	}

	
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		_ps.setObject(parameterIndex, x, targetSqlType);
	}

	
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		_ps.setObject(parameterIndex, x, targetSqlType, scale);
	}

	
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
		_ps.setNull(paramIndex, sqlType, typeName);
	}

	
	public void setString(int parameterIndex, String x) throws SQLException {
		_ps.setString(parameterIndex, x);
	}

	
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		_ps.setBigDecimal(parameterIndex, x);
	}

	
	public void setURL(int parameterIndex, URL x) throws SQLException {
		_ps.setURL(parameterIndex, x);
	}

	
	public void setArray(int i, Array x) throws SQLException {
		_ps.setArray(i, x);
	}

	
	public void setBlob(int i, Blob x) throws SQLException {
		_ps.setBlob(i, x);
	}

	
	public void setClob(int i, Clob x) throws SQLException {
		_ps.setClob(i, x);
	}

	
	public void setDate(int parameterIndex, Date x) throws SQLException {
		_ps.setDate(parameterIndex, x);
	}

	
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return _ps.getParameterMetaData();
	}

	
	public void setRef(int i, Ref x) throws SQLException {
		_ps.setRef(i, x);

	}

	
	public ResultSet executeQuery() throws SQLException {
		return _ps.executeQuery();
	}

	
	public ResultSetMetaData getMetaData() throws SQLException {
		return _ps.getMetaData();
	}

	
	public void setTime(int parameterIndex, Time x) throws SQLException {
		_ps.setTime(parameterIndex, x);

	}

	
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		_ps.setTimestamp(parameterIndex, x);
	}

	
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		_ps.setDate(parameterIndex, x, cal);

	}

	
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		_ps.setTime(parameterIndex, x, cal);

	}

	
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		_ps.setTimestamp(parameterIndex, x, cal);

	}

	
	public int getFetchDirection() throws SQLException {
		return _ps.getFetchDirection();
	}

	
	public int getFetchSize() throws SQLException {
		return _ps.getFetchSize();
	}

	
	public int getMaxFieldSize() throws SQLException {
		return _ps.getMaxFieldSize();
	}

	
	public int getMaxRows() throws SQLException {
		return _ps.getMaxRows();
	}

	
	public int getQueryTimeout() throws SQLException {
		return _ps.getQueryTimeout();
	}

	
	public int getResultSetConcurrency() throws SQLException {
		return _ps.getResultSetConcurrency();
	}

	
	public int getResultSetHoldability() throws SQLException {
		return _ps.getResultSetHoldability();
	}

	
	public int getResultSetType() throws SQLException {
		return _ps.getResultSetType();
	}

	
	public int getUpdateCount() throws SQLException {
		return _ps.getUpdateCount();
	}

	
	public void cancel() throws SQLException {
		_ps.cancel();
	}

	
	public void clearBatch() throws SQLException {
		_ps.clearBatch();
	}

	
	public void clearWarnings() throws SQLException {
		_ps.clearWarnings();
	}

	
	/**
	 * Closes the driver statement. The wrapper keeps its id and Type, but later delegated calls
	 * reach a closed statement and behave as the driver decides.
	 */
	public void close() throws SQLException {
		_ps.close();
	}

	
	public boolean getMoreResults() throws SQLException {
		return _ps.getMoreResults();
	}

	
	public int[] executeBatch() throws SQLException {
		return _ps.executeBatch();
	}

	
	public void setFetchDirection(int direction) throws SQLException {
		_ps.setFetchDirection(direction);
	}

	
	public void setFetchSize(int rows) throws SQLException {
		_ps.setFetchSize(rows);
	}

	
	public void setMaxFieldSize(int max) throws SQLException {
		_ps.setMaxFieldSize(max);
	}

	
	public void setMaxRows(int max) throws SQLException {
		_ps.setMaxRows(max);
	}

	
	/**
	 * Also invoked by the constructor to apply the configured timeout, so it must stay a plain
	 * forward needing nothing but _ps.
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		_ps.setQueryTimeout(seconds);
	}

	
	public boolean getMoreResults(int current) throws SQLException {
		return _ps.getMoreResults(current);
	}

	
	public void setEscapeProcessing(boolean enable) throws SQLException {
		_ps.setEscapeProcessing(enable);
	}

	
	/**
	 * The Statement-style methods that take SQL text forward it unchanged; they never touch _id,
	 * which keeps the text given at construction.
	 */
	public int executeUpdate(String sql) throws SQLException {
		return _ps.executeUpdate(sql);
	}

	
	public void addBatch(String sql) throws SQLException {
		_ps.addBatch(sql);
	}

	
	public void setCursorName(String name) throws SQLException {
		_ps.setCursorName(name);
	}

	
	public boolean execute(String sql) throws SQLException {
		return _ps.execute(sql);
	}

	
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return _ps.executeUpdate(sql, autoGeneratedKeys);
	}

	
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return _ps.execute(sql, autoGeneratedKeys);
	}

	
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return _ps.executeUpdate(sql, columnIndexes);
	}

	
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return _ps.execute(sql, columnIndexes);
	}

	
	public Connection getConnection() throws SQLException {
		return _ps.getConnection();
	}

	
	public ResultSet getGeneratedKeys() throws SQLException {
		return _ps.getGeneratedKeys();
	}

	
	public ResultSet getResultSet() throws SQLException {
		return _ps.getResultSet();
	}

	
	public SQLWarning getWarnings() throws SQLException {
		return _ps.getWarnings();
	}

	
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return _ps.executeUpdate(sql, columnNames);
	}

	
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return _ps.execute(sql, columnNames);
	}

	
	public ResultSet executeQuery(String sql) throws SQLException {
		return _ps.executeQuery(sql);
	}

    
	/**
	 * Package-private helper. For a callable wrapper it registers the output parameter on the cast
	 * statement; for a prepared one it returns without doing anything or raising an error. Callers
	 * that want a failure must check the Type themselves.
	 */
	void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		if (_type == TYPE_CALLABLE_STATEMENT) {
		    ((CallableStatement)_ps).registerOutParameter(parameterIndex, sqlType);
		}
	}

	/**
	 * Reads an output parameter after execution, which only a callable wrapper can do.
	 */
	public String getString(int parameterIndex) throws SQLException {
	    if ( _type == TYPE_CALLABLE_STATEMENT ) {
	        return ((CallableStatement)_ps).getString(parameterIndex);
	    } else {
	        // Unlike registerOutParameter, the wrong Type fails loudly here, since there is no
	        // value to return.
	        throw new SQLException("Method getString(int) is only valid for CallableStatements!");
	    }
	}

	/**
	 * Exposes the driver statement itself, for code that needs it rather than the wrapper. Closing
	 * that object closes the statement this wrapper uses too.
	 */
	public PreparedStatement getPreparedStatement() {
		return _ps;
	}

	/*
	 * JDBC 4 methods: they are passed on to the wrapped statement.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		_ps.setAsciiStream(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		_ps.setAsciiStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		_ps.setBinaryStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		_ps.setBinaryStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
		_ps.setCharacterStream(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		_ps.setCharacterStream(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		_ps.setBlob(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		_ps.setBlob(parameterIndex, x, length);
	}

	public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
		_ps.setClob(parameterIndex, x, length);
	}

	public void setClob(int parameterIndex, Reader x) throws SQLException {
		_ps.setClob(parameterIndex, x);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		_ps.setRowId(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		_ps.setNString(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
		_ps.setNCharacterStream(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		_ps.setNCharacterStream(parameterIndex, x, length);
	}

	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
		_ps.setNClob(parameterIndex, x, length);
	}

	public void setNClob(int parameterIndex, Reader x) throws SQLException {
		_ps.setNClob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		_ps.setNClob(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		_ps.setSQLXML(parameterIndex, x);
	}

	public boolean isClosed() throws SQLException {
		return _ps.isClosed();
	}

	public void setPoolable(boolean poolable) throws SQLException {
		_ps.setPoolable(poolable);
	}

	public boolean isPoolable() throws SQLException {
		return _ps.isPoolable();
	}

	public void closeOnCompletion() throws SQLException {
		_ps.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return _ps.isCloseOnCompletion();
	}

	/**
	 * unwrap and isWrapperFor are delegated to the driver statement, so they answer for that
	 * object, not for PreparedStatementWrapper.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return _ps.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return _ps.isWrapperFor(iface);
	}
}
