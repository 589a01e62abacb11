/*
 * Manages tenant-scoped rows in the Users table through a shared StatementHandler. Lookups,
 * password updates and deletes compare a lowercased userId against LOWER(userId), so matching
 * ignores case, while create stores the id exactly as given. create, updatePassword and delete
 * first call get to check existence, uniqueness, the old password or the read-only flag. Because
 * get closes the statement in its finally block, each of them sets its own statement afterwards.
 * Failures are rethrown as SQLException through DbUtilities, except in deleteForTenant, which lets
 * SQLException pass unchanged.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbUser {
    public DebugLog dLog = new DebugLog("DbUser");

    /**
     * Protected, so subclasses issue their SQL through the same handler.
     */
    protected StatementHandler _stmtHandler = null;

    private static final String SQL_CREATE = "INSERT INTO Users (userId, password, readOnly, tenantId) VALUES (?, ?, ?, ?)";
    /**
     * The userId parameter must already be lowercased, because the column side is compared through
     * LOWER.
     */
    private static final String SQL_GET = "SELECT userId, password, readOnly, tenantId FROM Users WHERE LOWER(userId) = ? and tenantId = ?";
    /**
     * Passwords are not selected, so getAll builds structs with an empty password.
     */
    private static final String SQL_GET_ALL = "SELECT userId, readOnly FROM Users WHERE tenantId = ?  ";
    private static final String SQL_UPDATE = "UPDATE Users SET password = ? WHERE LOWER(userId) = ? and tenantId = ?";
    private static final String SQL_DELETE = "DELETE FROM Users WHERE LOWER(userId) = ? AND tenantId = ?";
    /**
     * Removes the group memberships of a deleted user, matched case-insensitively like the Users
     * row.
     */
    private static final String SQL_DELETE_FROM_USERTOGROUP = "DELETE FROM UserToGroup WHERE LOWER(userId) = ? AND tenantId = ?";
    private static final String SQL_DELETE_FOR_TENANT = "DELETE FROM Users WHERE tenantId = ?";

    public DbUser(StatementHandler stmtHandler) {
        _stmtHandler = stmtHandler;
    }

    /**
     * Returns a user struct according to its parameters
     * @param userId the id of the user
     * @param errorIfMissing throws an exception if true and no user was found
     * @throws SQLException
     */
    public UserStruct get(String userId, long tId, boolean errorIfMissing) throws SQLException {
        dLog.prn(2, "get(" + userId + ")");
        UserStruct user = null;
        ResultSet rs = null;

        try {
            _stmtHandler.setStatement(SQL_GET);
            // A null userId fails here with a NullPointerException, which the catch below rethrows
            // through DbUtilities.
            _stmtHandler.setString(1, userId.toLowerCase());
            _stmtHandler.setLong(2, tId);
            rs = _stmtHandler.executeQuery();

            // If several rows match, for example "Alice" and "alice" in the same tenant, only the
            // last row read is returned.
            while (rs.next()) {
                String actualUserId = rs.getString("userId");
                String password = rs.getString("password");
                boolean readOnly = rs.getBoolean("readOnly");
                long tenantId = rs.getLong("tenantId");
                user = new UserStruct(actualUserId, password, readOnly, true, tenantId);
            }

            // With errorIfMissing false, a missing user yields null instead of an exception.
            if (user == null) {
                // User not found
                if (errorIfMissing) {
                    throw new SQLException(ErrorMessage.getInstance().getString(14368) + ": '" + userId + "'");
                }
            }

        } catch (Exception ex) {
            DbUtilities.catchAndThrowAsSQLException(ex, "DbUser.get");
        } finally {
        	// The result set is closed before the statement it came from.
        	if (rs != null) {
        		rs.close();
        	}
            _stmtHandler.closeStatement();
        }

        return user;
    }
    
    /**
     * Return a user struct according to its userId and tenantID
     * @throws SQLException
     */
    public UserStruct get(String userId, long tenantId) throws SQLException {
    	// Defaults to treating a missing user as an error, so this overload never returns null
    	// normally.
    	return get(userId, tenantId, true);
    }

    /**
     * Returns the user structs of all users of a tenant
     * @throws SQLException
     */
    public UserStruct[] getAll(long tenantId) throws SQLException {
        dLog.prn(2, "getAll()");
        List userStructList = new ArrayList();
        UserStruct[] allUsers = null;

        ResultSet rs = null;
        try {
            _stmtHandler.setStatement(SQL_GET_ALL);
            _stmtHandler.setLong(1, tenantId);
            rs = _stmtHandler.executeQuery();

            while (rs.next()) {
                String userId = rs.getString("userId");
                boolean readOnly = rs.getBoolean("readOnly");
                // The empty string stands for the password the query does not fetch, not a stored
                // value.
                UserStruct user = new UserStruct(userId, "", readOnly, true, tenantId);
                userStructList.add(user);
            }

            // Copies the list into an array of exact size, so a tenant with no users yields an
            // empty array.
            allUsers = new UserStruct[userStructList.size()];
            int counter = 0;
            Iterator iter = userStructList.iterator();
            while (iter.hasNext()) {
                allUsers[counter++] = (UserStruct) iter.next();
            }

        } catch (Exception ex) {
            DbUtilities.catchAndThrowAsSQLException(ex, "DbUser.getAll");
        } finally {
        	if (rs != null) {
        		rs.close();
        	}
            _stmtHandler.closeStatement();
        }

        return allUsers;
    }

    /**
     * Creates a new userStruct in the database
     * @throws SQLException
     */
    public void create(UserStruct userStruct) throws SQLException {
        dLog.prn(2, "create()");

        try {
            // The duplicate check ignores case: creating "Bob" fails with message 14376 when "bob"
            // already exists in the tenant. The check and the insert run as separate statements.
            UserStruct dbUserStruct = get(userStruct.userId, userStruct.tenantId, false);

            if (dbUserStruct != null) {
                throw new SQLException(ErrorMessage.getInstance().getString(14376)
                        + ": '" + userStruct.userId + "'");
            }

            // create the new userStruct
            _stmtHandler.setStatement(SQL_CREATE);
            // The id keeps its original case here, unlike the lowercased values used in lookups.
            _stmtHandler.setString(1, userStruct.userId);
            _stmtHandler.setString(2, userStruct.password);
            _stmtHandler.setBoolean(3, userStruct.readOnly);
            _stmtHandler.setLong(4, userStruct.tenantId);
            
            _stmtHandler.executeUpdate();
        } catch (Exception ex) {
            DbUtilities.catchAndThrowAsSQLException(ex, "DbUser.create");
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Updates the password of a current userStruct in the database
     * @param newUserStruct new parameters for the userStruct
     * @param oldPassword current password, or null to skip the check
     * @throws SQLException
     */
    public void updatePassword(UserStruct newUserStruct, String oldPassword) throws SQLException {
        dLog.prn(2, "updatePassword()");

        try {
            // errorIfMissing is true, so a missing user throws and dbUserStruct is non-null below.
            UserStruct dbUserStruct = get(newUserStruct.userId, newUserStruct.tenantId, true);

            // A null oldPassword skips the comparison; otherwise the stored password must match
            // exactly, case included.
            if (oldPassword != null && !dbUserStruct.password.equals(oldPassword)) {
                throw new SQLException(ErrorMessage.getInstance().getString(14369) +
                        ": '" + newUserStruct.userId + "'");
            }

            // update the userStruct
            _stmtHandler.setStatement(SQL_UPDATE);
            // Only the password column changes; readOnly and the stored case of userId stay as
            // they are.
            _stmtHandler.setString(1, newUserStruct.password);
            if (newUserStruct.userId == null) {
                _stmtHandler.setString(2, "");
            } else {
                _stmtHandler.setString(2, newUserStruct.userId.toLowerCase());
            }
            _stmtHandler.setLong(3, newUserStruct.tenantId);
            _stmtHandler.executeUpdate();
        } catch (Exception ex) {
            DbUtilities.catchAndThrowAsSQLException(ex, "DbUser.update");
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Deletes an existing userStruct in the database
     * @param userId of the userStruct
     * @throws SQLException
     */
    public void delete(String userId, long tenantId) throws SQLException {
        dLog.prn(2, "delete(" + userId + ")");
        boolean readOnly = false;

        try {
            // A missing user throws inside get, and a read-only user is refused with message 14380
            // before anything is deleted.
            UserStruct user = get(userId, tenantId, true);
            readOnly = user.readOnly;
            //following check is needed to know if you are trying to delete a readOnly user
            if (readOnly) {
                throw new SQLException(ErrorMessage.getInstance().getString(14380) + " '" + userId + "'");
            }

            // delete from Users
            _stmtHandler.setStatement(SQL_DELETE);
            _stmtHandler.setString(1, userId.toLowerCase());
            _stmtHandler.setLong(2, tenantId);
            _stmtHandler.executeUpdate();
            
            // delete from UserToGroup
            _stmtHandler.setStatement(SQL_DELETE_FROM_USERTOGROUP);
            _stmtHandler.setString(1, userId.toLowerCase());
            _stmtHandler.setLong(2, tenantId);
            
            _stmtHandler.executeUpdate();
        } catch (Exception ex) {
            DbUtilities.catchAndThrowAsSQLException(ex, "DbUser.delete");
        } finally {
            _stmtHandler.closeStatement();
        }
    }
    
    /**
     * Deletes all users of a tenant
     * @param tenantId 
     * @throws SQLException
     */
    public void deleteForTenant(long tenantId) throws SQLException {
        // Deletes only Users rows for the tenant; UserToGroup rows are not touched here. With no
        // catch block, an SQLException propagates unchanged.
        dLog.prn(2, "deleteForTenant(" + tenantId + ")");

        try {
            // delete from Users
            _stmtHandler.setStatement(SQL_DELETE_FOR_TENANT);
            _stmtHandler.setLong(1, tenantId);

            _stmtHandler.executeUpdate();

        } finally {
            _stmtHandler.closeStatement();
        }
    }
    
    
}
