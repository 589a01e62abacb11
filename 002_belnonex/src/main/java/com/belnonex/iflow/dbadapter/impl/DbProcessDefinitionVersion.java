/*
 * Reads and writes the ProcessDefinitionVersion row for a label within an application container,
 * and derives version data from the ProcessDefinition table. Every method works through the one
 * StatementHandler passed in: it sets a statement, binds parameters, executes, and closes the
 * statement in a finally block. get chains two private lookups: first the id of the latest major
 * version, then that row's label and version numbers, then the highest published id for the same
 * label. getPDMajorVersionWithLock picks a row-locking select by the database product name, and
 * for Adaptive Server runs an update first.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class provides all SQL access to the ProcessDefinitionVersion table.
 * 
 */
public final class DbProcessDefinitionVersion {
	
	public DebugLog dLog = new DebugLog("DbProcessDefinitionVersion");

	/**
	 * Shared by every method; each one replaces the handler's current statement with its own and
	 * closes it before returning.
	 */
	private StatementHandler _stmtHandler ;
	
    private final static String SQL_CREATE = 
	 "INSERT INTO ProcessDefinitionVersion"		 
	+" (label, publishedProcessDefinitionId"
	+", latestMajorVersion, latestMinorVersion"
	+", latestProcessDefinitionId, applicationContainerId) " 
	+"VALUES (?, ?, ?, ?, ?, ?) ";	   

	private final static String SQL_DELETE =	
		"DELETE FROM ProcessDefinitionVersion" +
		" WHERE label = ?" +
		" AND applicationContainerId = ?";

	private final static String SQL_DELETE_FOR_APPLICATION =
		"DELETE FROM ProcessDefinitionVersion" +
		" WHERE applicationContainerId = ?";

	private final static String SQL_GET_FROM_LATEST =
		  "SELECT label, majorVersion, minorVersion, applicationContainerId"
		 +" FROM ProcessDefinition"
		 +" WHERE processDefinitionId = ?"
		 +" AND applicationContainerId = ?";
	

	/**
	 * The subquery finds the highest majorVersion among rows whose state is not 2, and the outer
	 * query returns every processDefinitionId of this label and container with that major. For
	 * example, with majors 1, 2 and 3 where major 3 has state 2, the maximum is 2. Several minors
	 * of that major give several rows, and getLatestVersionsPdId keeps only the first.
	 */
	private final static String SQL_GET_LATEST_VERSION =
		  "SELECT processDefinitionId"
		 +" FROM ProcessDefinition"
		 +" WHERE label = ?"
		 +" AND applicationContainerId = ?"
		 +" AND majorVersion IN " 
		 + " (SELECT MAX(majorVersion) FROM ProcessDefinition "
	     + "WHERE label = ?"		 
		 +" AND applicationContainerId = ? "
		 +" AND state != 2)";
		 
	/**
	 * MAX over no rows still yields one row whose value is NULL, which getPublishedPdId maps to
	 * -1.
	 */
	private final static String SQL_GET_PUBLISHED_PD_ID =
			  "SELECT MAX(processDefinitionId)"
			+" FROM ProcessDefinition"
			+" WHERE label = ?"
			+" AND applicationContainerId = ? "				
			+" AND state = 1";	
			
	/**
	 * Each SQL_PDMAJOR_* select reads latestMajorVersion for a label and container, using one
	 * database's syntax for locking the row it reads. This variant is used only on Microsoft
	 * databases whose configured row lock mechanism is "WITH ROWLOCK".
	 */
	private final static String SQL_PDMAJOR_MICROSOFT =
	   	   "SELECT latestMajorVersion FROM ProcessDefinitionVersion  WITH(UPDLOCK, ROWLOCK) WHERE label = ? AND applicationContainerId = ? ";
	 
	/**
	 * Besides taking a lock on the row, this update really increments the stored
	 * latestMinorVersion each time getPDMajorVersionWithLock runs on Adaptive Server.
	 */
	private final static String SQL_PDMAJOR_ADAPTIVE_UPD =
	   	   "Update ProcessDefinitionVersion SET latestMinorVersion = latestMinorVersion + 1 WHERE label = ? AND applicationContainerId = ? ";
	 
	private final static String SQL_PDMAJOR_ADAPTIVE =
		   "SELECT latestMajorVersion FROM ProcessDefinitionVersion HOLDLOCK WHERE label = ? AND applicationContainerId = ? ";
	 
	private final static String SQL_PDMAJOR_NONSTOP =
		   "SELECT latestMajorVersion FROM ProcessDefinitionVersion WHERE label = ? AND applicationContainerId = ?  FOR SERIALIZABLE ACCESS IN EXCLUSIVE MODE";
	 
	private final static String SQL_PDMAJOR_HIRDB =
		   "SELECT latestMajorVersion FROM ProcessDefinitionVersion WHERE label = ? AND applicationContainerId = ?  WITH EXCLUSIVE LOCK";
	 
	private final static String SQL_PDMAJOR_DB2 =
		   "SELECT latestMajorVersion FROM ProcessDefinitionVersion WHERE label = ? AND applicationContainerId = ?  WITH RS USE AND KEEP EXCLUSIVE LOCKS";
	 
	private final static String SQL_PDMAJOR_SYMFO =
		   "SELECT latestMajorVersion FROM ProcessDefinitionVersion WHERE label = ? AND applicationContainerId = ? WITH OPTION LOCK_MODE(EXCLUSIVE LOCK)";
	 
	/**
	 * Fallback locking select, used when no other database name matches.
	 */
	private final static String SQL_PDMAJOR_OTHERS =
		   "SELECT latestMajorVersion FROM ProcessDefinitionVersion WHERE label = ? AND applicationContainerId = ? FOR UPDATE";
	 
	/**
	 * Constructor for DbProcessDefinitionVersion.
	 */
	public DbProcessDefinitionVersion (StatementHandler stmtHandler)
	{
		_stmtHandler = stmtHandler;		
	}

	/**
	 * Method get
	 * @param procDefName
	 * @return  ProcessDefinitionVersionStruct
	 * @throws SQLException
	 */
	public ProcessDefinitionVersionStruct get(String procDefName, long applicationContainerId ) throws SQLException
	{
		dLog.prn(2,"get("+procDefName+")");
		
		long procDefId;
		// Returns -1 when no definition of this label exists in the container.
		procDefId = getLatestVersionsPdId (procDefName, applicationContainerId);

		// With an id of -1 the select finds no row, so the struct keeps its defaults apart from
		// latestProcessDefinitionId, and the published-id lookup is skipped.
		return getFromLatestPdId(procDefId, applicationContainerId);
	}

	/**
	 * Method getFromLatestPdId
	 * @param procDefId
	 * @return ProcessDefinitionVersionStruct
	 * @throws SQLException
	 */
	private ProcessDefinitionVersionStruct getFromLatestPdId(long procDefId, long applicationContainerId) throws SQLException 
	{
		ProcessDefinitionVersionStruct pdVer = new ProcessDefinitionVersionStruct();
		pdVer.latestProcessDefinitionId = procDefId;
		ResultSet rs = null;

		_stmtHandler.setStatement(SQL_GET_FROM_LATEST);
	    try {
		    _stmtHandler.setLong(1, procDefId);	    
		    _stmtHandler.setLong(2, applicationContainerId);	    
		    rs = _stmtHandler.executeQuery();
		    // Reads at most one row; if there is none, label and versions keep the struct's
		    // defaults.
		    if(rs.next())
		    {
		    	pdVer.label = rs.getString("label");
		    	pdVer.latestMajorVersion = rs.getInt("majorVersion");
		    	pdVer.latestMinorVersion = rs.getInt("minorVersion");
				pdVer.applicationContainerId = rs.getLong("applicationContainerId");	    	
		    }
		    				

			// get the published process definition id 
			if (pdVer.latestProcessDefinitionId > 0) {
				// Runs only for a positive latest id, and uses the label just read as the lookup
				// key.
				pdVer.publishedProcessDefinitionId
					= getPublishedPdId(pdVer.label, applicationContainerId);
			}
	    }
	    finally {
		    DbUtilities.callCloseOnResource(rs); 
	        _stmtHandler.closeStatement();        		    
	    }		
		
		return pdVer;
	}

	/**
	 * Method create
	 *
	 * @param pdVer
	 * @throws SQLException
	 */
	public void create(ProcessDefinitionVersionStruct pdVer) throws SQLException
	{
		dLog.prn(2,"create()");
		
		_stmtHandler.setStatement(SQL_CREATE);
	    try {
		    _stmtHandler.setString(1, pdVer.label);
		    _stmtHandler.setLong(2, pdVer.publishedProcessDefinitionId);
			_stmtHandler.setInt(3, pdVer.latestMajorVersion);
			_stmtHandler.setInt(4, pdVer.latestMinorVersion);
		    _stmtHandler.setLong(5, pdVer.latestProcessDefinitionId);
		    _stmtHandler.setLong(6, pdVer.applicationContainerId);			
			_stmtHandler.executeUpdate();
        }
        finally {
            _stmtHandler.closeStatement();        		    
        }
					
	}

	/**
	 * Method delete
	 * @param procDefName
	 * @throws SQLException
	 */
	public void delete(String procDefName, long applicationContainerId) throws SQLException
	{
		
		dLog.prn(2,"delete(" + procDefName + ")");
		_stmtHandler.setStatement(SQL_DELETE);
        try {		
			_stmtHandler.setString(1, procDefName);
			_stmtHandler.setLong(2, applicationContainerId);
			_stmtHandler.executeUpdate();
        }
        finally {
            _stmtHandler.closeStatement();        		    
        }				
	}

	public int getPDMajorVersionWithLock(String procDefName, long applicationContainerId) throws SQLException
	{
		// Both names come from the handler's usage context; dbName alone chooses the SQL below,
		// while driverName is only logged.
		String dbName = _stmtHandler.getUsageContext().getDbName();
		String driverName = _stmtHandler.getUsageContext().getDriverName();		
		// Stays -1 when no ProcessDefinitionVersion row matches the label and container.
		int latestMajorVersion = -1;
		dLog.prn(2,"getPDMajorVersionWithLock(" + procDefName +" db: " + dbName +" driver: " + driverName + ")");
	    
		String sqlString = null;
		ResultSet rs = null;

		// choose the locking select for the database in use
		if (dbName.startsWith("Microsoft") && BaseSystemEnvironment.vMsSqlDbRowLockMechanism.equalsIgnoreCase("WITH ROWLOCK")) {
				// A Microsoft database with any other row lock setting skips this branch and falls
				// through to the later name checks, ending at the FOR UPDATE select.
				sqlString = SQL_PDMAJOR_MICROSOFT;
		} else if (dbName.startsWith("Adaptive Server Enterprise")) {
			
			// update the row first so that it is locked before the select
				sqlString = SQL_PDMAJOR_ADAPTIVE_UPD;
				// The update runs as a separate statement and is closed before the HOLDLOCK select
				// is set below.
				_stmtHandler.setStatement(sqlString);
			    try {			
					_stmtHandler.setString(1, procDefName); 
					_stmtHandler.setLong(2, applicationContainerId);
					_stmtHandler.executeUpdate();					
				}
				finally {
					_stmtHandler.closeStatement();      		    
				}
				sqlString = SQL_PDMAJOR_ADAPTIVE;			 
		} else if (dbName.startsWith("NonStop SQL/MX")) {
            		sqlString = SQL_PDMAJOR_NONSTOP;
        	}
		else if (dbName.startsWith("HiRDB")) {
            		sqlString = SQL_PDMAJOR_HIRDB;
        	}
		else if (dbName.startsWith("DB2")) {
            		sqlString = SQL_PDMAJOR_DB2;
        	}
		else if (dbName.indexOf("SymfoWARE") != -1) {
            		// Unlike the other checks, which test the start of the name, SymfoWARE is
            		// matched anywhere in the database name.
            		sqlString = SQL_PDMAJOR_SYMFO;
        	}
		else {
			sqlString = SQL_PDMAJOR_OTHERS;
        	}			

        _stmtHandler.setStatement(sqlString);
        try {
            _stmtHandler.setString(1, procDefName);
            _stmtHandler.setLong(2, applicationContainerId);
            rs = _stmtHandler.executeQuery();
            // If several rows match, the value from the last row read is the one returned.
            while(rs.next()) { latestMajorVersion = rs.getInt("latestMajorVersion"); }
        }
        finally {
		    DbUtilities.callCloseOnResource(rs); 
            _stmtHandler.closeStatement();        		    
        }			
	    
	    return latestMajorVersion;
	}

	/**
	 * Method getPublishedPdId
	 * @param procDefName
	 * @return long
	 * @throws SQLException
	 */
	private long getPublishedPdId(String procDefName, long applicationContainerId) throws SQLException {
		// get the current latest published process definition id 	    
		
	 long pubPdId = -1;
	 ResultSet rs = null;

		_stmtHandler.setStatement(SQL_GET_PUBLISHED_PD_ID);
        try {
            _stmtHandler.setString(1, procDefName);
            _stmtHandler.setLong(2, applicationContainerId);
            rs = _stmtHandler.executeQuery();
            
            if (rs.next()) {
            	pubPdId = rs.getLong(1);
            	// Maps a NULL MAX, meaning nothing is published, to -1 rather than the 0 that
            	// getLong returns.
            	if (rs.wasNull()) {
            		pubPdId = -1 ;
            	}
            }
        }
        finally {
		    DbUtilities.callCloseOnResource(rs); 
            _stmtHandler.closeStatement();        		    
        }			
		return pubPdId;
		
	}	


	/**
	 * Method getLatestVersionsPdId.
	 * @param procDefName
	 * @return long
	 * @throws SQLException
	 */
	private long getLatestVersionsPdId(String procDefName, long applicationContainerId) throws SQLException {
		// Returned when the query yields no row or a NULL id.
		long pdId = -1;
		ResultSet rs = null;
		
	    _stmtHandler.setStatement(SQL_GET_LATEST_VERSION);
	    try {
		    _stmtHandler.setString(1, procDefName);
		    _stmtHandler.setLong(2, applicationContainerId);
		    // The label and the container are bound a second time because the subquery repeats
		    // both conditions.
		    _stmtHandler.setString(3, procDefName);
		    _stmtHandler.setLong(4, applicationContainerId);
             
		    rs = _stmtHandler.executeQuery();
		    if (rs.next()) {
		    	pdId = rs.getLong(1);
		    	if (rs.wasNull())
		    		pdId = -1;
		    }
	    }
		finally {
		    DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();      		    
		}		
		return pdId;
	}					

	/**
	 * Method deleteForApplication
	 * 
	 * @param appContainerId
	 * @throws SQLException
	 */
	public void deleteForApplication (long appContainerId) 	    throws SQLException {
	        
		dLog.prn(2,"deleteForApplication(" + appContainerId + ")");		

		try {
			// Here setStatement is inside the try, so closeStatement still runs if preparing the
			// statement throws.
			_stmtHandler.setStatement(SQL_DELETE_FOR_APPLICATION);				
			_stmtHandler.setLong(1, appContainerId);
			_stmtHandler.executeUpdate();
	    }
	    finally {
	        _stmtHandler.closeStatement();        		    
	    }			            
	}    

}
