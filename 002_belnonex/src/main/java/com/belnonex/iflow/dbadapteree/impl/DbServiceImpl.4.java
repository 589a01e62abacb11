package com.belnonex.iflow.dbadapteree.impl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinitionVersion;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbTimerInstance;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.impl.UsageContext;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Implements DbService. Most methods delegate to helper objects built from _stmtHandlerFactory and
 * retry SQL failures through handleSQLException. getProcDefVersionHistory and getMaxId prepare
 * their statements directly on _connection.
 */
public class DbServiceImpl implements DbService {

    /** tracing */
    protected DebugLog dLog = new DebugLog("DbServiceImpl");

    // The connection used for directly prepared statements.
    protected Connection _connection;

    /* UsageContext holds parameters for database access and usage */
    private UsageContext _usageContext = null;

    /* Handles creation of the DB statements */
    private StatementHandlerFactory _stmtHandlerFactory = null;

    /**
     * Creates a ProcessDefinitionVersion Entry in the DB
	 * @param pdVer
	 * @param procDefName
	 * @throws DbOperationFailed
	 */
	public long createProcessDefinitionVersion(ProcessDefinitionVersionStruct pdVer, String procDefName) throws DbOperationFailed {
		dLog.prn(2, "createProcessDefinitionVersion(" + pdVer + ", " + procDefName + "): Started");
		long latestProcessDefinitionId = -1L;

		DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
		// The loop has no bound of its own. It ends only by break or by an exception thrown out of
		// handleSQLException, which receives the running failure count. Only SQLException is
		// retried, and the same dbProcDefVer and pdVer are reused on every attempt.
		while (true) {
			try {
				dbProcDefVer.create(pdVer);
				break;
			} catch (SQLException ex) {
				String message = "createProcessDefinitionVersion: ";
				count++;
				this.handleSQLException(count, message, 14705, ex);
			}
		}
		
		// This is read from pdVer after create has returned, so it is the value the struct holds
		// once the insert has run.
		latestProcessDefinitionId = pdVer.latestProcessDefinitionId;
		dLog.prn(2, "createProcessDefinitionVersion(): Completed");
		return latestProcessDefinitionId;
	}

    /**
     * Get the ProcessDefintionVersionStruct for the given procDefName from the DB
     * 
     * @param procDefName
     * @return ProcessDefinitionVersionStruct
     * @throws DbOperationFailed
     */
    public ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String procDefName, long applicationContainerId) 
    													throws DbOperationFailed {
        dLog.prn(2, "getProcessDefinitionVersionStruct(" + procDefName + "): Started");

    	
		DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
    	ProcessDefinitionVersionStruct procDefVerStruct = null;
		while (true) {
			try {
				procDefVerStruct = dbProcDefVer.get(procDefName, applicationContainerId);
                // A missing definition is not an error: null is returned and only traced.
                if (procDefVerStruct == null) {
                    if (DebugLog.TRACE_INF) dLog.prn("getProcessDefinitionVersionStruct == null");
                }
				break;
			} catch (SQLException ex) {
				String message = "getProcessDefinitionVersionStruct: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
			}
		}
        dLog.prn(2, "getProcessDefinitionVersionStruct(): Completed");
        return procDefVerStruct;
    }

	public ProcDefVersionHistoryStruct[] getProcDefVersionHistory(String procDefName, long applicationContainerId) throws DbOperationFailed {

		dLog.prn(2, "getProcDefVersionHistory(" + procDefName + "): Started");

		Vector procVerHistory = new Vector();
		ProcDefVersionHistoryStruct processDef = null;

		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {

            // Retrieve all process definition info linked to the specified process label
            if (applicationContainerId == -1) {
            	// As in getMaxId, a "SymfoWARE" database name only adds FOR READ ONLY.
            	if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
            		stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state FROM ProcessDefinition " +
							"WHERE label = ? " +
							"ORDER BY majorVersion, minorVersion FOR READ ONLY");
            	} else {
                    stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state FROM ProcessDefinition " +
							"WHERE label = ? " +
							"ORDER BY majorVersion, minorVersion");
            	}
            } else {
            	if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
            		stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state,applicationContainerId FROM ProcessDefinition " +
							"WHERE label = ? AND applicationContainerId = ? " +
							"ORDER BY majorVersion, minorVersion FOR READ ONLY");
            	} else {
            		stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state,applicationContainerId FROM ProcessDefinition " +
							"WHERE label = ? AND applicationContainerId = ? " +
							"ORDER BY majorVersion, minorVersion");
            	}
            	stmt.setLong(2, applicationContainerId);
            }
			stmt.setString(1, procDefName);

			setQueryTimeout(stmt);

			rs = stmt.executeQuery();	
			
			// Rows arrive ordered by majorVersion, then minorVersion, and the array built below
			// keeps that order; no rows give a zero-length array.
			while (rs.next()) {
				processDef = new ProcDefVersionHistoryStruct();

	    		processDef.procDefId = rs.getLong("processDefinitionId");
				processDef.majorVersion = rs.getInt("majorVersion");
				processDef.minorVersion = rs.getInt("minorVersion");
				processDef.parentVersion = rs.getString("parentVersion");
				// A null parentVersion becomes an empty string; owner is stored as read.
				if (processDef.parentVersion == null) {
					processDef.parentVersion = "";
				}
                Timestamp timestamp;
                timestamp = rs.getTimestamp("creationTime");
				// The cast keeps only the low 32 bits of the millisecond value from getTime.
				processDef.creationTime = (int)timestamp.getTime();
				processDef.creator = rs.getString("owner");
				processDef.versionComment = rs.getString("versionComment");
				// A null versionComment becomes an empty string, as parentVersion does above.
				if (processDef.versionComment == null) {
					processDef.versionComment = "";
				}
				processDef.state = rs.getInt("state");

				procVerHistory.addElement(processDef);
			}

		} catch (SQLException e) {
			// Unlike the looping methods, any SQLException here is wrapped as 14708 and thrown on
			// the first failure.
			DbOperationFailed sof = new DbOperationFailed(14708, e);
			dLog.prnEx(sof, "getProcDefVersionHistory: ");
			throw sof;
		} finally {
			// These run on success and on failure, closing the result set before the statement
			// that produced it.
			DbUtilities.callCloseOnResource(rs);
			DbUtilities.callCloseOnResource(stmt);
		}

		int isize = procVerHistory.size();
		ProcDefVersionHistoryStruct[] pdvhsArray = new ProcDefVersionHistoryStruct[isize];
		for (int i = 0; i < isize; i++) {
			ProcDefVersionHistoryStruct pdvhs = (ProcDefVersionHistoryStruct) procVerHistory.elementAt(i);
			pdvhsArray[i] = pdvhs;
		}

		dLog.prn(2, "getProcDefVersionHistory(): Completed");

		return pdvhsArray;
	}

	/**
	 * Gets the ProcessDefinitionStruct for a given process definition, major
	 * version and minor version from the DB
	 * 
	 * @param procDefName
	 * @param majorVersion
	 * @param minorVersion
	 * @param appContainerId
	 * @return ProcessDefinitionStruct
	 * @throws DbOperationFailed
	 */
	public ProcessDefinitionStruct getProcessDefinitionForVersion(String procDefName, int majorVersion, int minorVersion, long appContainerId) throws DbOperationFailed {
		dLog.prn(2, "getProcessDefinitionForVersion(" + procDefName + ", " + majorVersion + ", " + minorVersion + "): Started");
		ProcessDefinitionStruct procDefStruct = null;
		DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
		
		int count = 0;
        
    	while (true) {
    	    try {
    		    procDefStruct = dbProcDef.get(procDefName, majorVersion, minorVersion, appContainerId);
    		    break;
    	    } catch (SQLException ex) {
    	    	String message = "getProcessDefinitionForVersion: ";
    			count++;
    			this.handleSQLException(count, message, 14708, ex); 
    	    }
    	}
        dLog.prn(2, "getProcessDefinitionForVersion(): Completed");
        return procDefStruct;
    }

    /**
     * returns the number of active process instances for a process definition
     */
    public int getActiveProcessCount(final long procDefId) throws DbOperationFailed {
        dLog.prn(2, "getActiveProcessCount(): Started");

        int piCount = 0;
        
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        try {
            // There is a single attempt here with no retry loop; the first SQLException becomes
            // 14709.
            piCount = dbProcInst.getActiveCount(procDefId);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14709, e);
			dLog.prnEx(sof, "getActiveProcessCount: ");
			throw sof;
		}
        dLog.prn(2, "getActiveProcessCount(): Completed");
        return piCount;
    }
    
    /**
     * return the ids of the closed process instances for a process definition
     */
    public long[] getClosedProcessInstanceIds(final long procDefId) throws DbOperationFailed {
            dLog.prn(2, "getClosedProcessInstanceIds(): Started");

            long[] piIds = null;
            
            DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
            try {
                // There is a single attempt here with no retry loop; the first SQLException
                // becomes 14708.
                piIds = dbProcInst.getClosedProcessInstanceIds(procDefId);
            } catch (SQLException e) {
            	DbOperationFailed sof = new DbOperationFailed(14708, e);
    			dLog.prnEx(sof, "getClosedProcessInstanceIds: ");
    			throw sof;
            }
            dLog.prn(2, "getClosedProcessInstanceIds(): Completed");
            return piIds;
        }
        

    
    public long getMaxId(DbObjectTypeEnum objectTypeEnum, short howMany) throws DbOperationFailed {
        dLog.prn(2, "getMaxId(): Started");

        long maxId = 0;
        long curId = -1;
        String objectTypeName = DbObjectNameEnum.getTableName(objectTypeEnum);
        
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        // Widened to long so it can be bound with setLong; the subtraction below still uses
        // howMany itself.
        long howMany1 = howMany;
        // repeat until no other reservation came between reading and incrementing nextId
        while (curId - maxId != 0) {
            try {
        		// A database name containing "SymfoWARE" gets FOR READ ONLY appended; otherwise
        		// the query is the same.
        		if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ? FOR READ ONLY");
        		} else {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ?");
        		}
                stmt.setString(1, objectTypeName);
                
                setQueryTimeout(stmt);
                resultSet = stmt.executeQuery();

                short numRows = 0;
                while (resultSet.next()) {
                    curId = resultSet.getLong(1);
                    numRows++;
                }
                stmt.close();
                // If the type had more than one MaxId row, curId would hold the last row's value,
                // so that case is rejected. This DbOperationFailed is not an SQLException, so it
                // leaves the method directly, while finally still closes the result set and
                // statement.
                if (numRows > 1) {
                    throw new DbOperationFailed(14711,
                                                           "More than 1 rows returned from getMaxId");
                }
            } catch (SQLException e) {
                // In all three steps an SQLException ends the method with 14711; only a mismatch
                // between curId and maxId causes another pass.
                DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof, "getMaxId: ");
                throw sof;
            } finally {
    			DbUtilities.callCloseOnResource(resultSet);
    			DbUtilities.callCloseOnResource(stmt);
            }
            try {
                stmt =
                    _connection.prepareStatement("UPDATE MaxId " +
                                                "SET nextId = nextId + ? " +
                                                "WHERE objectType = ?");
                stmt.setLong(1, howMany1); 
                setQueryTimeout(stmt);
                stmt.setString(2, objectTypeName);
                // The increment is computed in the database as nextId + ?, not from the value read
                // above, so concurrent increments add up rather than overwrite each other.
                stmt.executeUpdate();
                
            } catch (SQLException e) {
				DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof, "getMaxId: ");
                throw sof;
            } finally {
    			DbUtilities.callCloseOnResource(stmt);
            }
            try {
        		if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ? FOR READ ONLY");
        		} else {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ?");
        		}
    			stmt.setString(1, objectTypeName);
                
                setQueryTimeout(stmt);
                resultSet = stmt.executeQuery();

                short numRows = 0;
                while (resultSet.next()) {
                    maxId = resultSet.getLong(1);
                    // This removes this reservation's own increment, so maxId is the first id of
                    // the block and can be compared with curId.
                    maxId = maxId - howMany;
                    numRows++;
                }
                stmt.close();
                if (numRows > 1) {
                    throw new DbOperationFailed(14711,
                                                           "More than 1 rows returned from getMaxId");
                }
            } catch (SQLException e) {
                DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof, "getMaxId: ");
                throw sof;
            } finally {
    			DbUtilities.callCloseOnResource(resultSet);
    			DbUtilities.callCloseOnResource(stmt);
            }
        } // end while
        dLog.prn(2, "getMaxId(): Completed");
        return maxId;
    }

	public TimerInstanceStruct[] getTimerInstanceForActInst(long actInstId) throws DbOperationFailed {

        dLog.prn(2, "getTimerInstanceForActInst(): Started");

        DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        TimerInstanceStruct[] tis = null;
    	while (true) {
    	    try {
    	    	// The second argument is 2 here and 1 in getTimerInstanceForProcInst; otherwise
    	    	// the two methods are the same.
    	    	tis = dbTimer.get(actInstId, 2);
    		    break;
    	    } catch (SQLException ex) {
    	    	String message = "getTimerInstanceForActInst: ";
    			count++;
    			this.handleSQLException(count, message, 14708, ex); 
    	    }
    	}
        dLog.prn(2, "getTimerInstanceForActInst(): Completed");
		return tis;
	}

	public TimerInstanceStruct[] getTimerInstanceForProcInst(long procInstId) throws DbOperationFailed {

        dLog.prn(2, "getTimerInstanceForProcInst(): Started");

        DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        TimerInstanceStruct[] tis = null;
    	while (true) {
    	    try {
    	    	tis = dbTimer.get(procInstId, 1);
    		    break;
    	    } catch (SQLException ex) {
    	    	String message = "getTimerInstanceForProcInst: ";
    			count++;
    			this.handleSQLException(count, message, 14708, ex); 
    	    }
    	}
        dLog.prn(2, "getTimerInstanceForProcInst(): Completed");
		return tis;
	}


    /**
     * Write an entry to the ElementLock table  
	 * 
	 * @param eLock
	 * @param serverName
	 * @throws DbOperationFailed
     */
	public void createElementLock(ElementLockStruct eLock, String serverName) throws DbOperationFailed {

	    dLog.prn(2, "createElementLock(): Started");

		DbElementLock dbElementLock = new DbElementLock(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
        while (true) {
            try {			
            	dbElementLock.create(eLock, serverName);
				break;
		    } catch (SQLException ex) {
		    	String message = "createElementLock: ";
				count++;
				this.handleSQLException(count, message, 14705, ex); 
		    }
        }
		dLog.prn(2, "createElementLock(): Completed");
	}
	
	
	/**
	 * Delete an entry in the ElementLock table
	 * 
	 * @param elemType
	 * @param elemId
	 * @param lockId
	 * @throws DbOperationFailed
	 */

	public void deleteElementLock(long elemType, long elemId, long lockId)
			throws DbOperationFailed {
		dLog.prn(2, "deleteElementLock(): Started");
        
        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        
        int count = 0;
		while (true) {
			try {
				int rowCount = dbElementLock.delete(elemType, elemId, lockId);
				if (rowCount <= 0) {
				    // Zero rows deleted means no matching lock. This DbOperationFailed is not an
				    // SQLException, so it is not retried and leaves the method at once.
				    throw new DbOperationFailed(10199, "This element is not locked");
				}
				break;
		    } catch (SQLException ex) {
				String message = "deleteElementLock: ";
				count++;
				this.handleSQLException(count, message, 14707, ex); 
		    }
        }
		dLog.prn(2, "deleteElementLock(): Completed");
	}

	/**
	 * Delete all element locks for a specified lockId
	 * 
	 * @param lockId
	 *            Id of Lockowner(ies)
	 * @throws DbOperationFailed
	 */
	public int deleteUserElementLocks(long lockId)
			throws DbOperationFailed {

        dLog.prn(2, "deleteUserElementLocks(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true) {
        	try {
        		// The return leaves the loop on success. The Completed trace is written before the
        		// call, so it also appears for attempts that fail.
        		dLog.prn(2, "deleteUserElementLocks(): Completed");
        		return dbElementLock.deleteUserElementLocks(lockId);
        	} catch (SQLException ex) {
        		String message = "deleteElementLock: ";
        		count++;
        		this.handleSQLException(count, message, 14707, ex);
        	}
        }
	}

	public int clearElementLockForServerNode(String serverName) throws DbOperationFailed {
        dLog.prn(2, "clearElementLockForServerNode(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true) {
        	try {
        		// As in deleteUserElementLocks, the Completed trace is written before the call and
        		// so appears for failed attempts too.
        		dLog.prn(2, "clearElementLockForServerNode(): Completed");
        		return dbElementLock.clearElementLockForServerNode(serverName);
        	} catch (SQLException ex) {
        		String message = "clearElementLockForServerNode: ";
        		count++;
        		this.handleSQLException(count, message, 14707, ex);
        	}
        }
	}
	
	/**
	 * Retrieves an ElementLockStruct for the given Element Id from the DB
	 * @param elemType
	 * @param elemId
	 * @return eLockStruct
	 * @throws DbOperationFailed
	 */
	public ElementLockStruct getElementLock(long elemType, long elemId)	throws DbOperationFailed {

        dLog.prn(2, "getElementLock(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        ElementLockStruct eLockStruct;
        int count = 0;
        while (true) {
            try {
                eLockStruct = dbElementLock.get(elemType, elemId);
				break;
		    } catch (SQLException ex) {
		    	String message = "getElementLock: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
		    }
        }
		dLog.prn(2, "getElementLock(): Completed");
		return eLockStruct;
	}
	
	public ElementLockStruct[] getAllElementLockForType(long elemType) throws DbOperationFailed {

        dLog.prn(2, "getAllElementLockForType(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getAllElementLockForType(): Completed");
				return dbElementLock.getAllElementLockForType(elemType);
			}
			catch (SQLException ex) {
				String message = "getAllElementLockForType: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
			}
		}
	}

	public long getElementLockingIdForUpdate(ElementLockStruct eLock) throws DbOperationFailed 
	{
        dLog.prn(2, "getElementLockingIdForUpdate(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getElementLockingIdForUpdate(): Completed"); 
				return dbElementLock.getElementLockingIdForUpdate(eLock);
			}
			catch (SQLException ex) {
				String message = "getElementLockingIdForUpdate: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
			}
		}
	}

/**
	 * performs a database update for the ElementLock table
	 */

	public void updateElementLock(ElementLockStruct eLock) throws DbOperationFailed {

	    dLog.prn(2, "updateElementLock(): Started");

	    DbElementLock dbElementLock = new DbElementLock(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
        while (true) {
            try {			
            	dbElementLock.update(eLock);
				break;
		    } catch (SQLException ex) {
		    	String message = "updateElementLock: ";
				count++;
				this.handleSQLException(count, message, 10434, ex); 
		    }
        }
		dLog.prn(2, "updateElementLock(): Completed");
	}

	/**
     * Write an entry to the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @param value
	 * @throws DbOperationFailed
     */
	public void addCachedValue(String tableName, long id, byte[] value) throws DbOperationFailed {
	    dLog.prn(2, "addCachedValue(): Started");
	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
        while (true) {
            try {			
            	dbUtil.addCachedValue(tableName, id, value);
				break;
		    } catch (SQLException ex) {
		    	String message = "addCachedValue : ";
				count++;
				this.handleSQLException(count, message, 14712, ex); 
		    }
        }
		dLog.prn(2, "addCachedValue(): Completed");
	}

	/**
     * update an entry in the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @param value
	 * @throws DbOperationFailed
     */
	public void updateCachedValue(String tableName, long id, byte[] value) throws DbOperationFailed {

		dLog.prn(2, "updateCachedValue(): Started");

	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
        while (true) {
            try {			
            	dbUtil.updateCachedValue(tableName, id, value);
				break;
		    } catch (SQLException ex) {
		    	String message = "updateCachedValue : ";
				count++;
				this.handleSQLException(count, message, 14712, ex); 
		    }
        }
		dLog.prn(2, "updateCachedValue(): Completed");
	}	

	/**
     * delete an entry from the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @throws DbOperationFailed
     */
	public void deleteCachedValue(String tableName, long id) throws DbOperationFailed {
        dLog.prn(2, "deleteCachedValue(): Started");
        try {
            DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
        	// This runs once, without the retry loop the other CachedValue methods use; any
        	// SQLException becomes 14712.
        	dbUtil.executeSQL("DELETE FROM " + tableName + " WHERE id = " + id);
        	
		} catch (SQLException ex) {
            DbOperationFailed sof = new DbOperationFailed(14712, ex);
			dLog.prnEx(sof, "deleteCachedValue: ");
			throw sof;
		} 
        dLog.prn(2, "deleteCachedValue(): Completed");
	}

	/**
     * get an entry from the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @throws DbOperationFailed
     */
	public byte[] getCachedValue(String tableName, long id) throws DbOperationFailed {
        dLog.prn(2, "getCachedValue(): Started");
		int count = 0;
		byte[] value = null;
        while (true) {
            try {
            	// A new DbUtilities with a fresh statement handler is built on every attempt,
            	// whereas addCachedValue and updateCachedValue reuse one across retries.
            	DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
            	value = dbUtil.getCachedValue(tableName, id);
				break;
		    } catch (SQLException ex) {
		    	String message = "getCachedValue: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
		    }
        }
		dLog.prn(2, "getCachedValue(): Completed");
		return value;
	}
	
}
