/*
 * Stores per-tenant user profiles in the UserProfile table, each profile serialized as one blob
 * that maps field names to value arrays. create and update turn the profile's field list into a
 * Hashtable, serialize it with DbUtilities and bind it through a one-row DataTransferObject. get
 * reads the blob back and rebuilds the field list, and delete removes a row. Lookups match on the
 * lower-cased id plus tenantId, so ids are case-insensitive within a tenant. Each method sets the
 * inherited statement handler's statement first and closes it in a finally block.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.impl.DbUserProfile;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class SYMFOUserProfile extends DbUserProfile {
    public DebugLog dLog = new DebugLog("SYMFOUserProfile");

    private final static String SQL_CREATE = "INSERT INTO UserProfile (userProfileId, userProfileIdLower, userProfile, tenantId) VALUES (?, ?, ?, ?) ";

    private final static String SQL_DELETE = "DELETE FROM UserProfile WHERE userProfileIdLower = ? AND tenantId = ?";

    private final static String SQL_GET = "SELECT userProfile FROM UserProfile WHERE userProfileIdLower = ? AND tenantId = ?";

    private final static String SQL_UPDATE = "UPDATE UserProfile SET userProfile = ? WHERE userProfileIdLower = ? AND tenantId = ?";

    public SYMFOUserProfile(StatementHandler stmtHandler) {
        super(stmtHandler);
        dLog.prn(2, "SYMFOUserProfile(): Inside Constructor");
    }

    public void create(UserProfileStruct userProfile) throws SQLException {
        dLog.prn(2, "create()");

        // Field names become keys and each value array becomes the value. A repeated field name
        // keeps only its last array, and Hashtable rejects a null name or null values with
        // NullPointerException.
        Hashtable htbl = new Hashtable();
        for (int i = 0; i < userProfile.profile.length; i++) {
            htbl.put(userProfile.profile[i].fieldName,
                     userProfile.profile[i].values);
        }
        
        _stmtHandler.setStatement(SQL_CREATE);
        DataTransferObject _data = new DataTransferObject(tableName);     
        try {
            _stmtHandler.setString(1, userProfile.userProfileId);            
            if (userProfile == null) {
                _stmtHandler.setString(2, "");
            } else {
                // The lower-cased copy is the column that get, update and delete match on, so a
                // profile saved as "JSmith" is found by "jsmith".
                _stmtHandler.setString(2, userProfile.userProfileId.toLowerCase());
            }
            try {                
                // The serialized map goes into a DataTransferObject holding one row, with the
                // profile id in the inherited id column and the bytes in its BLOB column; setBlob
                // then binds that object as parameter 3.
                byte[] ba = DbUtilities.hashtableToBytes(htbl);
                _data.setColumnDetails(idColumnName, java.sql.Types.VARCHAR, userProfile.userProfileId);
                _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, ba);
                _data.addRow();
                _stmtHandler.setBlob(3, _data);
            } catch (Exception e) {
                // Serialization or binding failures are handed to catchAndThrowAsSQLException, so
                // callers see the method's SQLException signature.
                DbUtilities.catchAndThrowAsSQLException(e, "create");
            }
            _stmtHandler.setLong(4, userProfile.tenantId);
            _stmtHandler.executeUpdate();
        }catch(Exception e){
            DbUtilities.catchAndThrowAsSQLException(e, "SYMFOUserProfile.create");
        }        
        finally {
            // The statement is closed whether the insert succeeded or failed.
            _stmtHandler.closeStatement();
            _data = null;
        }
    }

    public void delete(String userProfileId, long tenantId) throws SQLException {
        dLog.prn(2, "delete(" + userProfileId + ")");

        _stmtHandler.setStatement(SQL_DELETE);
        try {
            _stmtHandler.setString(1, userProfileId.toLowerCase());
            _stmtHandler.setLong(2, tenantId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }

        dLog.prn(2, "delete(): Completed");
    }

    public UserProfileStruct get(String userProfileId, long tenantId) throws SQLException {
        dLog.prn(2, "get(" + userProfileId + "): Started");

        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_GET);
        boolean foundRecord = false;
        ByteArrayInputStream bais = null; 
        byte[] userProfileTemp = null;
        try {

            _stmtHandler.setString(1, userProfileId.toLowerCase());
            _stmtHandler.setLong(2, tenantId);
            rs = _stmtHandler.executeQuery();

            // If several rows share the id and tenant, the loop keeps only the last row's blob.
            while (rs.next()) {
                foundRecord = true;                                    
                userProfileTemp = _stmtHandler.getBlob(rs, "userProfile");                        
                if(userProfileTemp != null){
                    bais = new ByteArrayInputStream(userProfileTemp);
                }                
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        // No matching row yields null rather than an empty profile.
        if (!foundRecord) {
            dLog.prn(2, "get(): Completed");
            return null;
        }

        UserProfileStruct userProfile = new UserProfileStruct();

        // The id is returned as the caller passed it, not in its stored case.
        userProfile.userProfileId = userProfileId;
        Hashtable fieldValues = new Hashtable();
        try{
            fieldValues = DbUtilities.bytesToHashtable(userProfileTemp);
            int size = fieldValues.size();
            ProfileElementStruct[] nameValueArray = new ProfileElementStruct[size];
            
            for (int i = 0; i < size; i++) {
                nameValueArray[i] = new ProfileElementStruct();
            }
            
            // Fields come out in the Hashtable's enumeration order, which need not match the order
            // in which they were saved.
            Enumeration keys = fieldValues.keys();
            
            for (int i = 0; (i < size) && keys.hasMoreElements(); i++) {
                nameValueArray[i].fieldName = (String) keys.nextElement();
                Object obj = fieldValues.get(nameValueArray[i].fieldName);
                if (obj instanceof String[]) {
                    nameValueArray[i].values = (String[]) obj;
                } else if (obj instanceof String) {
                    String value = (String) obj;
                    StringTokenizer st = new StringTokenizer(value, ",");
                    List valueList = new ArrayList();
                    while (st.hasMoreTokens()) {
                        valueList.add(st.nextToken());
                    }
                    nameValueArray[i].values = (String[]) valueList.toArray(new String[valueList.size()]);
                }
            }
            userProfile.profile = nameValueArray;
            bais.close();
            
        }catch(Exception e){
            // Any decode failure is logged and rethrown as a plain SQLException that carries only
            // the original exception's text.
            SQLException sof = new SQLException(e.toString());
            dLog.prnEx(sof, "get: ");
            throw sof;
        }        

        if (userProfile.profile == null) {
            userProfile.profile = new ProfileElementStruct[0];
        }

        return userProfile;
    }

    public void update(UserProfileStruct userProfile) throws SQLException {
        dLog.prn(2, "update()");

        // This builds the same map as create, and the whole blob is replaced, so fields absent
        // from the new profile are dropped.
        Hashtable htbl = new Hashtable();
        for (int i = 0; i < userProfile.profile.length; i++) {
            htbl.put(userProfile.profile[i].fieldName,
                     userProfile.profile[i].values);
        }
        
        _stmtHandler.setStatement(SQL_UPDATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        try {            
            try {
                byte[] ba = DbUtilities.hashtableToBytes(htbl);
                _data.setColumnDetails(idColumnName, java.sql.Types.VARCHAR, userProfile.userProfileId);
                _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, ba);
                _data.addRow();
                _stmtHandler.setBlob(1, _data);
            } catch (Exception e) {
                SQLException sof = new SQLException(e.toString());
                dLog.prnEx(sof, "update: ");
                throw sof;
            }            
            // The row is matched by lower-cased id and tenant; when no row matches, nothing is
            // written.
            _stmtHandler.setString(2, userProfile.userProfileId.toLowerCase());
            _stmtHandler.setLong(3, userProfile.tenantId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }
}
