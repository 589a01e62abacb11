package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages DB transactions with the ApplicationErrornodes table
 * 
 * 
 */

public class DbApplicationErrorNodes
{
    private DebugLog dLog;

    private static final String SQL_CREATE = "INSERT INTO ApplicationErrorNode " +
            "(entryNr, applicationContainerId, errorNode, targetState) " +
            "VALUES (?, ?, ?, ?)";

    private static final String SQL_UPDATE = "UPDATE ApplicationErrorNode " +
            "SET targetState = ? " +
            "WHERE applicationContainerId = ? " +
            "AND errorNode = ?";

    private static final String SQL_DELETE = "DELETE from ApplicationErrorNode " +
            "WHERE applicationContainerId = ? " +
            "AND errorNode = ?";

    private static final String SQL_COUNT = "SELECT COUNT(*) FROM ApplicationErrorNode " +
            "WHERE applicationContainerId = ? " +
            "AND errorNode = ?";

    private static final String SQL_COUNT_ERRORNODES = "SELECT COUNT(*) FROM ApplicationErrorNode " +
            "WHERE applicationContainerId = ?";

    private static final String SQL_GET_TARGET_STATE = "SELECT targetState FROM ApplicationErrorNode " +
            "WHERE applicationContainerId = ?";

    private static final String SQL_GET_IDS = "SELECT entryNr FROM ApplicationErrorNode " +
            "ORDER BY entryNr ASC";

    private static final String SQL_GET_ENTRY = "SELECT errorNode FROM ApplicationErrorNode " +
            "WHERE applicationContainerId = ? " +
            "AND targetState <> ?";

    /**
     * Lock query shared by all instances and built once, by the first constructor, from that
     * handler's database name. The empty string marks it as not yet built, so every later instance
     * reuses the dialect chosen then.
     */
    private static String SQL_LOCK_COMPLETE = "";
    
    private StatementHandler _stmtHandler;

    /**
     * Constructor
     * @param stmtHandler
     */
    public DbApplicationErrorNodes( StatementHandler stmtHandler )
    {
        dLog = new DebugLog( "DbApplicationErrorNodes" );

        this._stmtHandler = stmtHandler;
        
        synchronized (SQL_LOCK_COMPLETE)
        {
            if (SQL_LOCK_COMPLETE.length() == 0)
            {
                String dbName = _stmtHandler.getUsageContext().getDbName();
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT * from ApplicationErrorNode ");
                // The SQL Server update and row-lock hint is used only when the configured
                // mechanism is "WITH ROWLOCK". Otherwise a Microsoft database falls through to the
                // generic FOR UPDATE form.
                if (dbName.startsWith("Microsoft") && BaseSystemEnvironment.vMsSqlDbRowLockMechanism.equalsIgnoreCase("WITH ROWLOCK")) 
                {
                    buffer.append("WITH(UPDLOCK, ROWLOCK) ");
                    buffer.append("WHERE applicationContainerId = ? ");
                } 
                else if (dbName.startsWith("Adaptive Server Enterprise")) 
                {
                    buffer.append("HOLDLOCK ");					
                    buffer.append("WHERE applicationContainerId = ? ");					
                } 
                else if (dbName.startsWith("NonStop SQL/MX")) 
                {
                    buffer.append("WHERE applicationContainerId = ? ");                    
                    buffer.append("FOR SERIALIZABLE ACCESS IN EXCLUSIVE MODE");
                } 
                else if (dbName.startsWith("HiRDB")) 
                {
                    buffer.append("WHERE applicationContainerId = ? ");
                    buffer.append("WITH EXCLUSIVE LOCK");
                } 
                else if (dbName.indexOf("SymfoWARE") != -1)
                {
                    buffer.append(" WHERE applicationContainerId = ? ");
                    buffer.append(" WITH OPTION LOCK_MODE(EXCLUSIVE LOCK)");
                }
                else
                {
                    buffer.append("WHERE applicationContainerId = ? ");
                    buffer.append("FOR UPDATE");
                }	
                SQL_LOCK_COMPLETE = buffer.toString();
            }
        } // lock for SQL_LOCK_COMPLETE
    }

    /**
     * Creates a distinct entry number and inserts data into the ApplicationErrorNodes table. If the 
     * node is already there, the corresponding entry will be updated (no new entry number is generated).
     * An x-lock is requested; committing is left to the caller.
     * @param applicationContainerId
     * @param nodes
     * @param targetState
     * @throws SQLException
     */
    public void create(long applicationContainerId, String[] nodes, int targetState) throws SQLException
    {
        dLog.prn(2, 
                "create(applicationContainerId, nodes, targetState)");

        // set Xlock...
        try
        {
        	// The rows of this query are never read. It runs only to take the exclusive lock on
        	// this container's rows, and the lock is held until the caller commits.
        	_stmtHandler.setStatement(SQL_LOCK_COMPLETE);
            _stmtHandler.setLong(1, applicationContainerId);
            _stmtHandler.execute();
        }
        finally
        {
        	_stmtHandler.closeStatement();
        }

        // write all new nodes to DB...or update entry if it's already there
        for (int index = 0; index < nodes.length; index++)
        {
            // A node listed twice in one call is inserted once and then updated, because the count
            // sees the earlier insert on the same connection.
            if(getEntryCount(applicationContainerId, nodes[index]) == 0)
            {
                try
                {
                    // A new entry number is drawn for each inserted node. Each insert is visible
                    // to the next getId call, so numbers stay distinct within the loop.
                    long id = getId();
                    _stmtHandler.setStatement(SQL_CREATE);
                    _stmtHandler.setLong(1, id);
                    _stmtHandler.setLong(2, applicationContainerId);
                    _stmtHandler.setString(3, nodes[index]);
                    _stmtHandler.setInt(4, targetState);
                    _stmtHandler.executeUpdate();
                }
                finally
                {
                    _stmtHandler.closeStatement();
                }
            }
            else
            {
                try
                {
                    _stmtHandler.setStatement(SQL_UPDATE);
                    _stmtHandler.setInt(1, targetState);
                    _stmtHandler.setLong(2, applicationContainerId);
                    _stmtHandler.setString(3, nodes[index]);
                    _stmtHandler.executeUpdate();
                }
                finally
                {
                    _stmtHandler.closeStatement();
                }
            }
        }
    }

    /**
     * Returns the next distinct entry number.
     * @return	the next distinct entry number
     * @throws SQLException
     */
    private long getId() throws SQLException
    {
        // read entry numbers from DB (in order) and return next id
        ResultSet rs = null;
        // Entry numbers are unique across the whole table, not per container. Example: stored 0,
        // 1, 2, 4 gives 3; stored 1, 2 gives 0; stored 0, 1, 2 gives 3; an empty table gives 0.
        long id = 0;

        try
        {
            List ids = new LinkedList();

            _stmtHandler.setStatement(SQL_GET_IDS);
            rs = _stmtHandler.executeQuery();            
            
            long temp;

            while(rs.next())
            {
                temp = rs.getLong(1);
                ids.add(new Long(temp));
            }
            // determine next id (the first gap in the ordered entry numbers)
            Iterator iterator = ids.iterator();
            Long act;

            while (iterator.hasNext())
            {
                act = (Long)iterator.next();
                // Relies on the ascending order from SQL_GET_IDS: the first stored number above
                // the running counter marks a gap.
                if (act > id)
                {
                    break;
                }
                id++;
            }
        }
        finally
        {
            if (rs != null) rs.close();
            _stmtHandler.closeStatement();    
        }   
        
        return id;		 	
    }

    /**
     * Deletes a row from the ApplicationErrorNodes table and returns the
     * application state if this was the last error node for this container.
     * Unless called within an application transaction, autocommit is switched off
     * and the changes are committed here. An x-lock is requested.
     * @param applicationContainerId
     * @param node
     * @param inAppTransaction
     * @throws SQLException
     */
    public int delete(long applicationContainerId, String node, boolean inAppTransaction) throws SQLException
    {
        dLog.prn(2, 
                "delete()");
        
        // Remembered so the caller's autocommit mode is restored after the commit below.
        boolean commitType = _stmtHandler.getAutoCommit();
        
        // set xlock
        
        if(!inAppTransaction)
        {
        	// Outside an application transaction, the lock, read, delete and count form one
        	// transaction that is committed here. The commit also releases the lock.
        	_stmtHandler.setAutoCommit(false);
        }

        try
        {
            try
            {
            	_stmtHandler.setStatement(SQL_LOCK_COMPLETE);
                _stmtHandler.setLong(1, applicationContainerId);
                _stmtHandler.execute();
            }
            finally
            {
            	_stmtHandler.closeStatement();
            }

            // Get the targetstate for this entry
            int targetState = getTargetState(applicationContainerId);
        
            // delete node for container...
            try
            {
            	_stmtHandler.setStatement(SQL_DELETE);
                _stmtHandler.setLong(1, applicationContainerId);
                _stmtHandler.setString(2, node);
                _stmtHandler.execute();
            }
            finally
            {
            	_stmtHandler.closeStatement();
            }

            // If this was the last error node return the target state
            if (wasLastErrorNode(applicationContainerId))
            {
                // return target state
                if(!inAppTransaction)
                {
                	_stmtHandler.commit();
                	_stmtHandler.setAutoCommit(commitType);
                }
                return targetState;
            }
            else
            {
                if(!inAppTransaction)
                {
                	_stmtHandler.commit();
                	_stmtHandler.setAutoCommit(commitType);
                }
            	// Integer.MIN_VALUE means other error nodes remain. A container with no rows at all
            	// also yields Integer.MIN_VALUE on the path above, so this value alone cannot tell the
            	// two cases apart.
            	return Integer.MIN_VALUE;
            }
        }
        catch (SQLException e)
        {
            // A failed step leaves nothing half done: the transaction begun here is rolled back,
            // which also releases the lock, and the caller's autocommit mode is restored.
            if(!inAppTransaction)
            {
            	_stmtHandler.rollback();
            	_stmtHandler.setAutoCommit(commitType);
            }
            throw e;
        }
    }

    /**
     * Counts the number of entries for an application and node. (If there are more than 1, there's something wrong.)
     */
    private int getEntryCount(long applicationContainerId, String node) throws SQLException
    {
        int count = 0;
        ResultSet rs = null;
        
        try
        {
            _stmtHandler.setStatement(SQL_COUNT);
            
            _stmtHandler.setLong(1, applicationContainerId);
            _stmtHandler.setObject(2, node);
            rs = _stmtHandler.executeQuery();
            
            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        finally
        {
            if (rs != null) rs.close();
            _stmtHandler.closeStatement();
        }
        
        return count;
    }
    
    /**
     * Is this the last error node for this container?
     * @param applicationContainerId
     * @return true if last node deleted
     * @throws SQLException
     */
    private boolean wasLastErrorNode(long applicationContainerId) throws SQLException
    {
        int count = 0;
        ResultSet rs = null;
        
        try
        {
            _stmtHandler.setStatement(SQL_COUNT_ERRORNODES);
            
            _stmtHandler.setLong(1, applicationContainerId);
            
            rs = _stmtHandler.executeQuery();
            
            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        finally
        {
            if (rs != null) rs.close();
            _stmtHandler.closeStatement();
        }
        
        // Also true when the container has no rows at all.
        return (count == 0);
    }

    /**
     * Retrieves target state for the container...
     * @param applicationContainerId
     * @return target state
     * @throws SQLException
     */
    private int getTargetState(long applicationContainerId) throws SQLException
    {
        int count = Integer.MIN_VALUE;
        ResultSet rs = null;
        
        try
        {
            _stmtHandler.setStatement(SQL_GET_TARGET_STATE);
            
            _stmtHandler.setLong(1, applicationContainerId);
            
            rs = _stmtHandler.executeQuery();
            
            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        finally
        {
            if (rs != null) rs.close();
            _stmtHandler.closeStatement();            
        }
        
        return count;
    }

    /**
     * Returns all errornodes of an application whose target state differs from the given one
     * @param applicationContainerId
     * @param targetState
     * @throws SQLException
     */
    public String[] entryAlreadyExists(long applicationContainerId, int targetState) throws SQLException
    {
        dLog.prn(2, 
                "entryAlreadyExists(applicationContainerId, targetState)");

        List result = new ArrayList();
        ResultSet rs = null;
        
        try
        {
            _stmtHandler.setStatement(SQL_GET_ENTRY);

            _stmtHandler.setLong(1, applicationContainerId);
            _stmtHandler.setInt(2, targetState);
            
            rs = _stmtHandler.executeQuery();
            
            while (rs.next())
            {
                // Fill all entries into a list
                result.add(rs.getString(1));
            }
        }
        finally
        {
            if (rs != null) rs.close();
            _stmtHandler.closeStatement();
        }
        
        // Empty array, never null, when no node differs in target state.
        return (String[])(result.toArray(new String[result.size()]));
    }
}
