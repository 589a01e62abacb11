/*
 * Converts LOB column values between JDBC statements and Java byte arrays or strings. BLOB values
 * are bound as a length-bounded binary stream and read back in full through
 * DbUtilities.getBytesFromStream. CLOB values are bound as a character stream after UTF-8 decoding
 * and read back as a plain string. Empty input is bound as SQL NULL for both kinds, and
 * performLOBOperations adds no step after binding.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.intf.LobHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * LobHandlerImpl is an implementation of the interface LobHandler 
 * providing support for handling the BLOB and CLOB values
 * 
 *
 */
public class LobHandlerImpl implements LobHandler {

	private static DebugLog dLog = new DebugLog("LobHandlerImpl");

	/**
	 * Default Constructor
	 */
	public LobHandlerImpl() {
	}

	/* 
	 * @see com.belnonex.iflow.dbadapter.intf.LobHandler#setBlobValue(java.sql.PreparedStatement, int, com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject)
	 */
	public void setBlobValue(PreparedStatement stmt, int colIndex, DataTransferObject tranObj)
		throws SQLException {

		try {
			byte[] ba = tranObj.getLOBColumnValue();
			// Null and zero-length arrays are both stored as SQL NULL rather than as an empty
			// binary value.
			if (ba==null || ba.length==0) {
				try {
					// VARBINARY is tried first; if the driver rejects that type code, the null is
					// set again using BLOB.
					stmt.setNull(colIndex, Types.VARBINARY);
				}
				catch (Exception e) {
					stmt.setNull(colIndex, Types.BLOB);
				}				
			} else {
				// Passing ba.length makes the driver read exactly that many bytes from the
				// in-memory stream.
				stmt.setBinaryStream(colIndex, new ByteArrayInputStream(ba), ba.length);
			}					
		}
		catch (Exception ex) {
			dLog.prnEx(ex, "setBlobValue");
			// After logging, SQLExceptions are rethrown unchanged; any other failure becomes a new
			// SQLException naming the column index.
			if (ex instanceof SQLException) throw (SQLException)ex;
			throw new SQLException("Unable to set the BLOB value for column " + colIndex);
		}  
	}	

	/* 
	 * @see com.belnonex.iflow.dbadapter.intf.LobHandler#getBlobValue(java.sql.ResultSet, java.lang.String)
	 */
	public byte[] getBlobValue(ResultSet rs, String colName) throws SQLException  {
		byte[] ba = new byte[0]; 
		try {
			InputStream is = null;
			try {
				is = rs.getBinaryStream(colName);
				ba = DbUtilities.getBytesFromStream(is);
			}
			finally {
				try {
					// Errors on close are ignored so they cannot replace the bytes already read or
					// the exception being thrown.
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		}
		catch (Exception ex) {
			dLog.prnEx(ex, "getBlobValue");
			if (ex instanceof SQLException) throw (SQLException)ex;
			throw new SQLException("Unable to get the BLOB value for column " + colName);
		}                 
		return ba;
	}

	/* 
	 * @see com.belnonex.iflow.dbadapter.intf.LobHandler#getClobValue(java.sql.ResultSet, java.lang.String)
	 */
	public String getClobValue(ResultSet rs, String colName) throws SQLException {
		return rs.getString(colName);
	}

	/* 
	 * @see com.belnonex.iflow.dbadapter.intf.LobHandler#setClobValue(java.sql.PreparedStatement, int, com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject)
	 */
	public void setClobValue(PreparedStatement stmt, int colIndex, DataTransferObject data) throws SQLException  {

		try {
			// The stored bytes are decoded as UTF-8, so the length bound below counts characters,
			// not bytes: the two-byte sequence for "é" gives length 1.
			String sdata = new String(data.getLOBColumnValue(), "UTF-8");
			if (sdata==null || sdata.length()==0) {
				try {
					// VARCHAR is tried first; if the driver rejects it, CLOB is used for the null
					// instead.
					stmt.setNull(colIndex, Types.VARCHAR);
				}
				catch (Exception e) {
					stmt.setNull(colIndex, Types.CLOB);
				}				
			} else {
				StringReader sr = new StringReader(sdata);
				stmt.setCharacterStream(colIndex, sr, sdata.length());
			}							
		}	
		catch (Exception e) {
			DbUtilities.catchAndThrowAsSQLException(e, "DbProcessInstance.create");
		}        	
	}

	@Override
	public void performLOBOperations(Connection _conn, DataTransferObject tranObj) throws SQLException {
		// nothing to do for this implementation
	}
}
