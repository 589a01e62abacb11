/*
 * Stores element locks: each row ties an element type and id to the id of its owner, the lock time
 * and the name of the server node that created it. Every method runs one statement on the shared
 * StatementHandler and closes it in finally, so a failure never leaves a statement open. Callers
 * combine the methods: getElementLockingIdForUpdate reads and row-locks the current owner, then
 * create, update or delete change the row. Deletes can be scoped to one element and owner, to all
 * locks of one owner, or to all locks of one server node.
 */
package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * This class encapsulates the database access of the ElementLock table: one row per locked
 * element (type, elementId) with the id of the lock owner, the lock time and the server node
 * that took the lock.
 */
public class DbElementLock {

    /**
     * Level 2 traces record each call and its keys.
     */
    private DebugLog dLog = new DebugLog("DbElementLock");

    /**
     * serverName is written only here; clearElementLockForServerNode later matches on it.
     */
    private static final String SQL_CREATE =
        "INSERT INTO ElementLock (type, elementId, lockingId, timeLocked, serverName) VALUES (?, ?, ?, ?, ?)";

    /**
     * Keyed by type and elementId only, so it hands the lock to a new owner without checking the
     * old one; serverName stays as first written.
     */
    private static final String SQL_UPDATE =
        "UPDATE ElementLock SET lockingId = ?, timeLocked = ? WHERE type = ? AND elementId = ?";

    /**
     * The lockingId condition lets only the owner's lock be removed; another owner's row is left
     * and the count is 0.
     */
    private static final String SQL_DELETE =
        "DELETE FROM ElementLock WHERE type = ? AND elementId = ? AND lockingId = ?";

    private static final String SQL_DELETE_FOR_LOCKID =
        "DELETE FROM ElementLock WHERE lockingId = ?";

    private static final String SQL_DELETE_FOR_SERVERNODE =
        "DELETE FROM ElementLock WHERE serverName = ?";

    private static final String SQL_GET =
        "SELECT type, elementId, lockingId, timeLocked FROM ElementLock WHERE type = ? AND elementId = ?";

    private static final String SQL_GET_FOR_TYPE =
        "SELECT type, elementId, lockingId, timeLocked FROM ElementLock WHERE type = ?";

    /**
     * The row lock that FOR UPDATE takes lasts only as long as the caller's transaction, so it
     * holds across calls only with auto-commit off.
     */
    private static final String SQL_GET_LOCKINGID_FOR_UPDATE =
        "SELECT lockingId FROM ElementLock WHERE type = ? AND elementId = ? FOR UPDATE";

    /**
     * provides access to the database via the interface StatementHandler
     */
    private StatementHandler _stmtHandler = null;

    public DbElementLock(StatementHandler stmtHandler) {
        _stmtHandler = stmtHandler;
    }

    public void create(ElementLockStruct eLock, String serverName) throws SQLException {
        dLog.prn(2, "create(" + eLock.elementType + ", " + eLock.elementId + ")");
        try {
            _stmtHandler.setStatement(SQL_CREATE);
            _stmtHandler.setLong(1, eLock.elementType);
            _stmtHandler.setLong(2, eLock.elementId);
            _stmtHandler.setLong(3, eLock.lockingId);
            // lockTime is in epoch milliseconds; toStruct turns the stored Timestamp back into the
            // same number.
            _stmtHandler.setTimestamp(4, new Timestamp(eLock.lockTime));
            _stmtHandler.setString(5, serverName);
            _stmtHandler.executeUpdate();
        } finally {
            // Runs even when a setter or executeUpdate throws, so the handler's current statement
            // is always released.
            _stmtHandler.closeStatement();
        }
    }

    /**
     * If no row matches, nothing is written and no error is raised, because the update count is
     * ignored.
     */
    public void update(ElementLockStruct eLock) throws SQLException {
        dLog.prn(2, "update(" + eLock.elementType + ", " + eLock.elementId + ")");
        try {
            _stmtHandler.setStatement(SQL_UPDATE);
            _stmtHandler.setLong(1, eLock.lockingId);
            _stmtHandler.setTimestamp(2, new Timestamp(eLock.lockTime));
            _stmtHandler.setLong(3, eLock.elementType);
            _stmtHandler.setLong(4, eLock.elementId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * @return the number of rows deleted, 0 if the element was not locked by lockId
     */
    public int delete(long elemType, long elemId, long lockId) throws SQLException {
        dLog.prn(2, "delete(" + elemType + ", " + elemId + ", " + lockId + ")");
        try {
            _stmtHandler.setStatement(SQL_DELETE);
            _stmtHandler.setLong(1, elemType);
            _stmtHandler.setLong(2, elemId);
            _stmtHandler.setLong(3, lockId);
            // 1 when lockId holds the lock on this element, 0 when the element is unlocked or held
            // by someone else.
            return _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Removes every lock the owner holds, across all types, and returns how many there were.
     */
    public int deleteUserElementLocks(long lockId) throws SQLException {
        dLog.prn(2, "deleteUserElementLocks(" + lockId + ")");
        try {
            _stmtHandler.setStatement(SQL_DELETE_FOR_LOCKID);
            _stmtHandler.setLong(1, lockId);
            return _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Removes every lock recorded for the node, whatever its owner or type.
     */
    public int clearElementLockForServerNode(String serverName) throws SQLException {
        dLog.prn(2, "clearElementLockForServerNode(" + serverName + ")");
        try {
            _stmtHandler.setStatement(SQL_DELETE_FOR_SERVERNODE);
            _stmtHandler.setString(1, serverName);
            return _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * @return the lock of the element, null if it is not locked
     */
    public ElementLockStruct get(long elemType, long elemId) throws SQLException {
        dLog.prn(2, "get(" + elemType + ", " + elemId + ")");
        ResultSet rs = null;
        try {
            _stmtHandler.setStatement(SQL_GET);
            _stmtHandler.setLong(1, elemType);
            _stmtHandler.setLong(2, elemId);
            rs = _stmtHandler.executeQuery();
            // Only the first row is read; the WHERE clause on type and elementId is expected to
            // select at most one.
            return rs.next() ? toStruct(rs) : null;
        } finally {
            // rs is still null if the query never ran, and it is closed before the statement that
            // produced it.
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }

    public ElementLockStruct[] getAllElementLockForType(long elemType) throws SQLException {
        dLog.prn(2, "getAllElementLockForType(" + elemType + ")");
        ResultSet rs = null;
        // Collects the rows while the result set is open; it is turned into an array after both
        // are closed.
        Vector locks = new Vector();
        try {
            _stmtHandler.setStatement(SQL_GET_FOR_TYPE);
            _stmtHandler.setLong(1, elemType);
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {
                locks.addElement(toStruct(rs));
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        // With no rows this gives an empty array, never null.
        ElementLockStruct[] result = new ElementLockStruct[locks.size()];
        locks.copyInto(result);
        return result;
    }

    /**
     * Reads the locking id of the element and locks its row until the transaction ends.
     * @return the locking id, -1 if the element is not locked
     */
    public long getElementLockingIdForUpdate(ElementLockStruct eLock) throws SQLException {
        dLog.prn(2, "getElementLockingIdForUpdate(" + eLock.elementType + ", " + eLock.elementId + ")");
        ResultSet rs = null;
        try {
            _stmtHandler.setStatement(SQL_GET_LOCKINGID_FOR_UPDATE);
            _stmtHandler.setLong(1, eLock.elementType);
            _stmtHandler.setLong(2, eLock.elementId);
            rs = _stmtHandler.executeQuery();
            // Only lockingId is selected, so the struct cannot be built here; -1 stands for no
            // row.
            return rs.next() ? rs.getLong("lockingId") : -1L;
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Maps the current row by column name; a null timeLocked becomes 0, while a Timestamp of 1000
     * ms gives lockTime 1000.
     */
    private ElementLockStruct toStruct(ResultSet rs) throws SQLException {
        Timestamp locked = rs.getTimestamp("timeLocked");
        return new ElementLockStruct(rs.getLong("type"), rs.getLong("elementId"), rs.getLong("lockingId"),
            locked == null ? 0L : locked.getTime());
    }
}
