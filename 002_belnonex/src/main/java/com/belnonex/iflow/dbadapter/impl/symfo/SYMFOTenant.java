package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.impl.DbTenant;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;

/**
 * Describes object that carries out functions on the Tenant table.
 * @see com.belnonex.iflow.dbadapter.impl.DbTenant#DbTenant(com.belnonex.iflow.dbadapter.intf.StatementHandler) DbTenant
 */
public class SYMFOTenant extends DbTenant
{
	/** Debugging object */
	private DebugLog dLog = new DebugLog("SYMFOTenant");

	/**
	 * SQL to INSERT a Tenant.
	 */
	private static final String SQL_CREATE ="INSERT INTO Tenant( tenantId, name, nameLower, description, state) VALUES(?, ?, ?, ?, ?)";
	/**
	 * Called by the constructor, let it setup what it wants.
	 * 
	 * @param stmtHandler    Provides access to getPreparedStatement.
	 */
	public SYMFOTenant(StatementHandler stmtHandler)
	{
		super(stmtHandler);
	}
	
	/**
	 * Create a tenant object in the database.
	 * 
	 * @param tenantStruct      A TenantStruct that holds details of 
	 *                     tenant to be created.
	 * 
	 * @exception SQLException
	 */		
	public void create(TenantStruct tenantStruct) throws SQLException
	{
		dLog.prn(2, "create()");

		try
		{
			_stmtHandler.setStatement(SQL_CREATE);
			_stmtHandler.setLong(1, tenantStruct.getTenantId());
			_stmtHandler.setString(2, tenantStruct.getName());
			if(tenantStruct.getName() == null)
				_stmtHandler.setString(3, "");
			else
				_stmtHandler.setString(3, tenantStruct.getName().toLowerCase());
		    
			_stmtHandler.setString(4, tenantStruct.getDescription());
			_stmtHandler.setInt(5, tenantStruct.getState());
		    
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
}
