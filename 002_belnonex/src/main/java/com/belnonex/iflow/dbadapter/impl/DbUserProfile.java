/*
 * Stores and loads per-tenant user profiles as one serialized blob row in the UserProfile table,
 * keyed by profile id and tenant id. Every method sets one statement on the shared
 * StatementHandler, binds parameters, executes, and closes the statement in a finally block, so
 * calls on one instance must not overlap. Writes flatten the ProfileElementStruct array into a
 * Hashtable of field name to value array and serialize it with DbUtilities; get deserializes the
 * blob and rebuilds the array. Reads, updates and deletes match ids case-insensitively by
 * lowercasing both the column and the argument.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class DbUserProfile
{
    public DebugLog dLog = new DebugLog("DbUserProfile");

    /**
     * Supplied by the constructor; every method sets its own statement on it and closes that
     * statement before returning.
     */
    protected StatementHandler _stmtHandler = null;

    // Database-structure information
    protected static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.UserProfile);
    /**
     * Used only to describe the id and LOB columns in the DataTransferObject that create and
     * update pass to setBlob.
     */
    protected static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.UserProfile);
    protected static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.UserProfile);

    public DbUserProfile(StatementHandler stmtHandler)
    {
        _stmtHandler = stmtHandler;
    }

    private static final String SQL_DELETE = "DELETE FROM UserProfile WHERE lower(userProfileId) = ? AND tenantId = ?";

    /**
     * Removes the profile row for this id and tenant; no matching row is not an error, the update
     * simply affects nothing.
     */
    public void delete(String userProfileId, long tenantId) throws SQLException
    {
        dLog.prn(2, "delete(" + userProfileId + ")");
        _stmtHandler.setStatement(SQL_DELETE);
        try
        {
            // Lowercasing the argument matches the lower() applied to the column, so "Alice" and
            // "alice" remove the same row; a null id throws NullPointerException here, and finally
            // still closes the statement.
            _stmtHandler.setString(1, userProfileId.toLowerCase());
            _stmtHandler.setLong(2, tenantId);
            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
        }
    }

    private static final String SQL_GET = "SELECT userProfile FROM UserProfile WHERE lower(userProfileId) = ? AND tenantId = ?";

    /**
     * Returns null when no row matches; otherwise the blob is turned back into a Hashtable and
     * each entry becomes one ProfileElementStruct. The statement and result set are closed before
     * decoding starts.
     */
    public UserProfileStruct get(String userProfileId, long tenantId) throws SQLException
    {
        dLog.prn(2, "get(" + userProfileId + ")");
        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_GET);
        boolean foundRecord = false;
        ByteArrayInputStream bais = null;
        byte[] userProfileTemp = null;
        try
        {
            _stmtHandler.setString(1, userProfileId.toLowerCase());
            _stmtHandler.setLong(2, tenantId);
            rs = _stmtHandler.executeQuery();
            // If several rows match, the loop keeps the last row's blob; foundRecord separates no
            // row at all, which returns null, from a row whose blob is null.
            while (rs.next())
            {
                foundRecord = true;
                userProfileTemp = _stmtHandler.getBlob(rs, "userProfile");
                if (userProfileTemp != null) bais = new ByteArrayInputStream(userProfileTemp); //TODO: Do without this - just for checking null?
            }
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        if (foundRecord == false) return null;
        UserProfileStruct userProfile = new UserProfileStruct();
        // The returned id is the caller's argument, not the stored value, so its case can differ
        // from the row.
        userProfile.userProfileId = userProfileId;
        Hashtable fieldValues = new Hashtable();

        try
        {
            // Convert the byte array to a hashtable that holds the (String) attribute names as keys,
            // and a (String[]) or comma-separated (String) holding the value(s) as associated values.
            fieldValues = DbUtilities.bytesToHashtable(userProfileTemp);
            // Every element is created first, so the loop below only has to fill fieldName and
            // values.
            int size = fieldValues.size();
            ProfileElementStruct[] nameValueArray = new ProfileElementStruct[size];
            for ( int i = 0 ; i < size; ++i)
            {
                nameValueArray[i] = new ProfileElementStruct();
            }

            Enumeration keys = fieldValues.keys();

            // Element order follows Hashtable enumeration, not the order the fields were written
            // in.
            for (int i = 0; i < size && keys.hasMoreElements();++i)
            {
                nameValueArray[i].fieldName = (String)keys.nextElement();
                Object obj = fieldValues.get(nameValueArray[i].fieldName);
                if ( obj instanceof String[] )
                {
                    nameValueArray[i].values = (String[])obj;
                }
                else if(obj instanceof String)
                {
                    String value = (String)obj;
                    // A comma-separated string is split into values; for example "a,b,,c" yields
                    // {a, b, c} because StringTokenizer drops empty tokens. A value of any other
                    // type leaves values null.
                    StringTokenizer st = new StringTokenizer(value,",");

                    List valueList = new ArrayList();
                    while (st.hasMoreTokens())
                    {
                        valueList.add(st.nextToken());

                    }
                    nameValueArray[i].values = (String[])valueList.toArray(new String[valueList.size()]);

                }
            }
            userProfile.profile = nameValueArray;

            if (bais != null) bais.close();
        }
        catch (Exception e) //declared throws for close on bais
        {
            // Any decoding or close failure is rethrown as SQLException carrying the original
            // exception's text, after logging.
            SQLException sof = new SQLException(e.toString());
            dLog.prnEx(sof, "get: ");
            throw sof;
        }

        // Gives callers an array, never null, in profile.
        if (userProfile.profile == null)
          {
            userProfile.profile = new ProfileElementStruct[0];
        }
        return userProfile;
    }

    private static final String SQL_CREATE = "INSERT INTO UserProfile (userProfileId, userProfile,tenantId) VALUES (?, ? , ?)";

    /**
     * Serializes the profile fields into the blob and inserts a new row; the id is stored in the
     * case given, which lookups later ignore by lowercasing both sides.
     */
    public void create(UserProfileStruct userProfile) throws SQLException
    {
        dLog.prn(2, "create()");
        Hashtable htbl = new Hashtable();
        for (int i = 0; i < userProfile.profile.length; ++i)
        {
            // Hashtable rejects a null fieldName or values with NullPointerException, and a
            // repeated fieldName keeps only its last values.
            htbl.put(userProfile.profile[i].fieldName, userProfile.profile[i].values);
        }
        _stmtHandler.setStatement(SQL_CREATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        byte ba[] ;
        try
        {
            _stmtHandler.setString(1, userProfile.userProfileId);
            try
            {
                // The serialized bytes travel inside a DataTransferObject row so the handler binds
                // them as a BLOB at parameter 2.
                ba = DbUtilities.hashtableToBytes(htbl);
                _data.setColumnDetails(idColumnName, Types.VARCHAR, userProfile.userProfileId);
                _data.setLOBDetails(lobColumnName, Types.BLOB, ba);
                _data.addRow();
              _stmtHandler.setBlob(2, _data);
            }
            catch (Exception e)
            {
                // Failures while serializing or binding the blob are rethrown as SQLException
                // through DbUtilities; the outer catch does the same for the tenant binding and
                // execution.
                DbUtilities.catchAndThrowAsSQLException(e, "create");
            }
            _stmtHandler.setLong(3, userProfile.tenantId);
            _stmtHandler.executeUpdate();
        }
        catch (Exception e)
        {
            DbUtilities.catchAndThrowAsSQLException(e, "DbUserProfile.create");
        }
        finally

        {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }

    private static final String SQL_UPDATE = "UPDATE UserProfile SET userProfile = ? WHERE lower(userProfileId) = ? AND tenantId = ?";

    /**
     * Replaces the blob of an existing row; only the blob changes, and a row that doesn't exist is
     * left absent rather than created.
     */
    public void update(UserProfileStruct userProfile) throws SQLException
    {
        dLog.prn(2, "update()");
        Hashtable htbl = new Hashtable();

        for (int i = 0; i < userProfile.profile.length; ++i)
        {
            htbl.put(userProfile.profile[i].fieldName, userProfile.profile[i].values);
        }
        _stmtHandler.setStatement(SQL_UPDATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        byte ba[] ;

       try
        {
            try
            {
                ba = DbUtilities.hashtableToBytes(htbl);
                _data.setColumnDetails(idColumnName, Types.VARCHAR, userProfile.userProfileId);
                _data.setLOBDetails(lobColumnName, Types.BLOB, ba);
                _data.addRow();
                _stmtHandler.setBlob(1, _data);
            }
            catch (Exception e)
            {
                SQLException sof = new SQLException(e.toString());
                dLog.prnEx(sof, "update: ");
                throw sof;
            }
            // A null id binds an empty string, which matches only a row whose lowercased id is
            // empty.
            if (userProfile.userProfileId == null)
            {
                _stmtHandler.setString(2, "");
            } else
            {
                _stmtHandler.setString(2, userProfile.userProfileId.toLowerCase());
            }

            _stmtHandler.setLong(3, userProfile.tenantId);
            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }

    private static final String SQL_DELETE_FOR_TENANT = "DELETE FROM UserProfile WHERE tenantId = ?";

    /**
     * Removes every profile row of the tenant in one statement.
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
