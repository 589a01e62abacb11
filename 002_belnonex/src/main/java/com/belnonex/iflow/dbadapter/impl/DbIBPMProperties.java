/*
 * Reads and writes key/value rows of the IBPMProperties table, each scoped by a tenant id and a
 * numeric modifier, through one StatementHandler. Every method sets a statement on that handler,
 * binds parameters, executes, and closes the statement in a finally block, so one instance serves
 * one call at a time. The upserting methods first call getEntryCount, which opens and closes its
 * own statement, and only then prepare the insert or update. The get overloads and getPublics
 * return only rows whose modifier is 0, so rows that updateProperty writes with another modifier
 * are left out of them.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class DbIBPMProperties
{
	public DebugLog dLog = new DebugLog("DbIBPMProperties");

	/**
	 * Every method sets its own statement on this one handler and closes it before returning.
	 */
	private StatementHandler _stmtHandler;

	private final static String SQL_CREATE = 
        "INSERT INTO IBPMProperties " +
        "(propertyKey, propertyValue,tenantId) " +
        "VALUES (?, ?,?)";
	
	/**
	 * No tenant filter here, so this returns modifier-0 rows of every tenant.
	 */
	private final static String SQL_GET = 
	       "SELECT propertyKey, propertyValue, tenantId " +
	       "FROM IBPMProperties " +
	       "WHERE modifier = 0";
	
	private final static String SQL_GET_FOR_TENANT = 
	       "SELECT propertyKey, propertyValue, tenantId " +
	       "FROM IBPMProperties " +
	       "WHERE tenantId = ? AND modifier = 0";
	
	/**
	 * The trailing % matches every key that starts with JMSNamingProviderURL, for example
	 * JMSNamingProviderURL2, and DISTINCT collapses keys that share one URL.
	 */
	private final static String SQL_GET_NAMING_PROVIDER_URLS =
		"SELECT DISTINCT propertyValue FROM IBPMProperties WHERE propertyKey LIKE 'JMSNamingProviderURL%'";
	
	private final static String SQL_GET_COUNT =
		"SELECT COUNT(*) FROM IBPMProperties WHERE propertyKey = ? AND tenantId = ?";
	
	private final static String SQL_UPDATE =
		"UPDATE IBPMProperties SET propertyValue = ? WHERE propertyKey = ? AND tenantId = ?";

	private final static String SQL_CREATE_WITH_MODIFIER =
		"INSERT INTO IBPMProperties (propertyKey, propertyValue, tenantId, modifier) VALUES (?, ?, ?, ?)";

	private final static String SQL_UPDATE_WITH_MODIFIER =
		"UPDATE IBPMProperties SET propertyValue = ? , modifier = ? WHERE propertyKey = ? AND tenantId = ?";
	
	private final static String SQL_GET_PUBLICS =
		"SELECT propertyKey,propertyValue FROM IBPMProperties WHERE modifier = 0";
	
	private final static String SQL_GET_PROPERTY = 
		"SELECT propertyValue FROM IBPMProperties WHERE propertyKey = ? AND tenantId = ?";

	private final static String SQL_DELETE_FOR_TENANT = "DELETE FROM IBPMProperties WHERE tenantId = ?";

	public DbIBPMProperties(StatementHandler stmtHandler)
	{
		_stmtHandler = stmtHandler;
	}

	/**
	 * The -1 is only logged, because retrieveAll picks SQL_GET, which has no tenant parameter.
	 */
	public IBPMPropStruct[] get() throws SQLException
	{
		return get(-1, true);
	}

	public IBPMPropStruct[] get(long tenantId) throws SQLException
	{
		return get(tenantId, false);
	}
	
	private IBPMPropStruct[] get(long tenantId, boolean retrieveAll) throws SQLException
	{
		dLog.prn(2, "get(" + tenantId + ")"); 
		IBPMPropStruct[] properties = null;
		ResultSet rs = null;
		Vector ibpmPropVect = new Vector();
		if( retrieveAll )
		{
			_stmtHandler.setStatement(SQL_GET);
		}
		else
		{
			_stmtHandler.setStatement(SQL_GET_FOR_TENANT);
			_stmtHandler.setLong(1, tenantId);
		}
		try
		{
			for (rs = _stmtHandler.executeQuery(); rs.next();)
			{
				String key = rs.getString(1);
				String value = rs.getString(2);
				// A null column becomes an empty string, so no IBPMPropStruct built here holds a
				// null value.
				if( value == null )
				{
					value = "";
				}
				long tId = rs.getLong(3);
				IBPMPropStruct propStruct = new IBPMPropStruct(key, value, tId);
				ibpmPropVect.addElement(propStruct);
			}
		}
		finally
		{
			// Close errors are swallowed so they cannot replace an exception from the query, and
			// closeStatement still runs.
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e)
			{
			}
			_stmtHandler.closeStatement();
		}
		// No matching rows give a zero-length array, not null.
		properties = new IBPMPropStruct[ibpmPropVect.size()];
		ibpmPropVect.copyInto(properties);
		return properties;
	}

	/**
	 * Each entry is inserted with tenant -1 as its own statement, and nothing checks for an
	 * existing key first. An exception stops the loop and leaves the earlier rows inserted.
	 */
	public void create(Properties ibpmProperties) throws SQLException
	{
		dLog.prn(2, "create(ibpmProperties)");
		Iterator iter = ibpmProperties.keySet().iterator();
		while (iter.hasNext())
		{
			Object key = iter.next();
			Object value = ibpmProperties.get(key);			
			if( value == null )
			{
				value = "";
			}			

			try
			{
				_stmtHandler.setStatement(SQL_CREATE);
				_stmtHandler.setObject(1, key);
				_stmtHandler.setObject(2, value);
				_stmtHandler.setObject(3, new Long(-1));
				_stmtHandler.executeUpdate();
			}
			finally
			{
				_stmtHandler.closeStatement();
			}
		}
	}

	/**
	 * Each struct is inserted with its own tenant id, one statement per element. A failure part
	 * way leaves the earlier rows written.
	 */
	public void create(IBPMPropStruct[] ibpmPropStruct) throws SQLException
	{
		dLog.prn(2, "create(ibpmPropStruct)");
		for (int i = 0; i < ibpmPropStruct.length; i++)
		{
			try
			{
				_stmtHandler.setStatement(SQL_CREATE);
				_stmtHandler.setString(1, ibpmPropStruct[i].getPropertyKey());
				_stmtHandler.setString(2, ibpmPropStruct[i].getPropertyValue());
				_stmtHandler.setLong(3, ibpmPropStruct[i].getTenantId());
				_stmtHandler.executeUpdate();
			}
			finally
			{
				_stmtHandler.closeStatement();
			}
		}
	}

	/**
	 * Inserts or updates each key for one tenant. Keys are cast to String, so a non-String key
	 * throws ClassCastException.
	 */
	public void update(long tenantId, Properties ibpmProperties) throws SQLException
	{
		dLog.prn(2, "update()");
		Iterator iterator = ibpmProperties.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = (String) iterator.next();

			try
			{
				// create new if not existing
				if (getEntryCount(key, tenantId) == 0)
				{
					_stmtHandler.setStatement(SQL_CREATE);
					_stmtHandler.setObject(1, key);
					_stmtHandler.setObject(2, ibpmProperties.get(key));
					_stmtHandler.setLong(3, tenantId);
				}
				// otherwise update
				else
				{
					// Binding order follows SQL_UPDATE: value, then key, then tenant.
					_stmtHandler.setStatement(SQL_UPDATE);
					_stmtHandler.setObject(1, ibpmProperties.get(key));
					_stmtHandler.setObject(2, key);
					_stmtHandler.setLong(3, tenantId);
				}
				_stmtHandler.executeUpdate();
			}
			finally
			{
				_stmtHandler.closeStatement();
			}
		}
	}

	/**
	 * Returns COUNT(*) for the key and tenant, or 0 if the query yields no row.
	 */
	private int getEntryCount(String key, long tenantId) throws SQLException
	{
		int count = 0;
		_stmtHandler.setStatement(SQL_GET_COUNT);
		_stmtHandler.setObject(1, key);
		_stmtHandler.setLong(2, tenantId);

		ResultSet rs = null;
		try
		{
			for (rs = _stmtHandler.executeQuery(); rs.next();)
			{
				count = rs.getInt(1);
			}
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e)
			{
			}
			_stmtHandler.closeStatement();
		}

		return count;
	}

	/**
	 * exceptLocal is dropped only on an exact string match. A null exceptLocal drops nothing,
	 * since equals(null) is false, while null URLs are always skipped.
	 */
	public String[] getNamingProviderUrls(String exceptLocal) throws SQLException
	{
		dLog.prn(2, "getNamingProviderUrls()");
		_stmtHandler.setStatement(SQL_GET_NAMING_PROVIDER_URLS);

		ResultSet rs = null;
		List result = new ArrayList();

		try
		{
			for (rs = _stmtHandler.executeQuery(); rs.next();)
			{
				String value = rs.getString(1);
				if (value == null || value.equals(exceptLocal))
				{
					// ignore
				}
				else
				{
					result.add(value);
				}
			}
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e)
			{
			}
			_stmtHandler.closeStatement();
		}

		return (String[]) result.toArray(new String[0]);
	}

	/**
	 * Builds a Properties map from modifier-0 rows of all tenants. If a key occurs for several
	 * tenants, the row read later overwrites the earlier one.
	 */
	public Properties getPublics() throws SQLException
	{
		dLog.prn(2, "getPublics()");
		Properties properties = new Properties();

		ResultSet rs = null;
		_stmtHandler.setStatement(SQL_GET_PUBLICS);
		try
		{

			for (rs = _stmtHandler.executeQuery(); rs.next();)
			{
				Object key = rs.getObject(1);
				Object value = rs.getObject(2);
				// Null and whitespace-only values such as "  " are left out, and the value is
				// assumed to come back as a String.
				if (value != null && ((String) value).trim().length() > 0)
					properties.put(key, value);
			}

		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e)
			{
			}
			_stmtHandler.closeStatement();
		}

		return properties;
	}	
	
	/**
	 * Runs a count query first and fetches the value only if a row exists. Returns null when there
	 * is no row or the value is blank, and with several rows the last non-blank value wins.
	 */
	public String getProperty(long tenant, String key) throws SQLException 
	{
		dLog.prn(2, "getProperty()");
		String PropertyValue = null;
	
		if (getEntryCount(key, tenant) > 0)
		{
			ResultSet rs = null;
			_stmtHandler.setStatement(SQL_GET_PROPERTY);
			_stmtHandler.setObject(1, key);
			_stmtHandler.setLong(2, tenant);
			try
			{
				for (rs = _stmtHandler.executeQuery(); rs.next();)
				{
					Object value = rs.getObject(1);
					if (value != null && ((String) value).trim().length() > 0)
						PropertyValue=  (String)value;
				}
							
			}
			finally
			{
				try
				{
					if (rs != null)
						rs.close();
				}
				catch (Exception e)
				{
				}
				_stmtHandler.closeStatement();
			}	
		}
		return PropertyValue;
	}

	/**
	 * Upserts one key for one tenant and stores the modifier too. A non-zero modifier keeps the
	 * row out of get and getPublics, though getProperty still finds it.
	 */
	public void updateProperty(long tenant, String key, String value, int modifier) throws SQLException
	{
		dLog.prn(2, "updateProperty()");
		try
		{
			// create new if not existing
			if (getEntryCount(key, tenant) == 0)
			{
				_stmtHandler.setStatement(SQL_CREATE_WITH_MODIFIER);
				_stmtHandler.setObject(1, key);
				_stmtHandler.setObject(2, value);
				_stmtHandler.setLong(3, tenant);
				_stmtHandler.setInt(4, modifier);
			}
			// otherwise update
			else
			{
				// Binding order follows SQL_UPDATE_WITH_MODIFIER: value, modifier, key, tenant.
				_stmtHandler.setStatement(SQL_UPDATE_WITH_MODIFIER);
				_stmtHandler.setObject(1, value);
				_stmtHandler.setInt(2, modifier);
				_stmtHandler.setObject(3, key);
				_stmtHandler.setLong(4, tenant);
			}
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Removes every row of the tenant, whatever its modifier.
	 */
	public void deleteForTenant(long tenantId) throws SQLException
	{
		dLog.prn(2, "deleteForTenant(" + tenantId + ")");
		try
		{
			_stmtHandler.setStatement(SQL_DELETE_FOR_TENANT);
			_stmtHandler.setLong(1, tenantId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
}
