/*
 * Bundles the product edition, a cluster flag and facts read from a JDBC connection's metadata,
 * for callers that adapt their behaviour to the database. The metadata is read once into a static
 * holder that every later instance shares.
 */
package com.belnonex.iflow.dbadapter.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public final class UsageContext 
{
	private Edition _edition = null;
	/**
	 * Static, so the holder built from the first connection is kept for the life of the class and
	 * reused by every later instance; later connections are never queried.
	 */
	private static DbsMetadata _dmd = null;
	private boolean _isServerInCluster = false;
	public UsageContext(Edition edition,Connection conn) throws SQLException
	{
		this(edition,conn,false);
	}
	public UsageContext(Edition edition,Connection conn,boolean isServerInCluster) throws SQLException
	{
		_edition = edition;
		// After the first successful construction this returns the cached holder, so conn is not
		// consulted again.
		_dmd = getInstance(conn);
		_isServerInCluster = isServerInCluster;
	}
	public String getDbName()
	{
		return _dmd._dbName;
	}
	public String getDriverName()
	{
		return _dmd._dbDriverName;
	}

	public boolean isEnterpriseEdition()
	{
		return _edition == Edition.ENTERPRISE_EDITION;
	}
	public boolean isBatchUpdateSupported()
	{
		return _dmd._isBatchUpdateSupported;
	}
	public boolean isServerInCluster()
	{
		return _isServerInCluster;
	}
	/**
	 * Builds the holder from conn on the first call and returns the cached one afterwards; if
	 * reading metadata throws SQLException, _dmd stays null and the next call tries again.
	 */
	DbsMetadata getInstance(Connection conn) throws SQLException
	{
		if ( _dmd == null )
		{
			_dmd = new DbsMetadata(conn);
		}
		return _dmd;
	}

	/**
	 * Copies the product name, product version, driver name and batch-update support out of
	 * DatabaseMetaData when it is constructed.
	 */
	private class DbsMetadata
	{
		private String _dbName = null;
		private String _dbProductVersion = null;
		private String _dbDriverName = null;
		private boolean _isBatchUpdateSupported = false;

		private DbsMetadata(Connection conn) throws SQLException
		{
			DatabaseMetaData metaData = conn.getMetaData();
			_dbName = metaData.getDatabaseProductName();
			_dbProductVersion = metaData.getDatabaseProductVersion();
			_dbDriverName = metaData.getDriverName();
			// batch updates are treated as unsupported on Symfoware
			if ( _dbName.indexOf("SymfoWARE") != -1 )
				_isBatchUpdateSupported = false;
			else
				_isBatchUpdateSupported = metaData.supportsBatchUpdates();
		}
	}
}
