/*
 * Keeps a queryable copy of user profiles in UserProfileCache, one row per tenant, user, attribute
 * name and value, with ordinal recording the value's position within its attribute. Public methods
 * insert, replace, read, search and delete these rows; reads rebuild value arrays in ordinal
 * order. Most queries first check the database name from the handler's usage context: when it
 * contains the marker checked here, variant SQL compares the userIdLower or attrValueLower columns
 * directly, otherwise lower() is applied to userId or attrValue. User ids and search values are
 * lowercased before binding, while attribute names must match exactly; all statements run on one
 * shared StatementHandler and are closed in finally blocks.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.UsersProfileStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.model.util.ModelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class DbUserProfileCache
{
    public DebugLog dLog = new DebugLog("DbUserProfileCache");

    /**
     * Column names matching the SQL below; the readers fetch result columns by these names rather
     * than by position.
     */
    protected static final String COLUMN_TENANT_ID          = "tenantId";
    protected static final String COLUMN_USER_ID            = "userId";
    protected static final String COLUMN_USER_ID_LOWER      = "userIdLower";
    protected static final String COLUMN_ATTRIBUTE_NAME     = "attrName";
    protected static final String COLUMN_ORDINAL            = "ordinal";
    protected static final String COLUMN_ATTRIBUTE_VALUE    = "attrValue";
    protected static final String COLUMN_ATTRIBUTE_VALUE_LOWER    = "attrValueLower";

    /**
     * Binds one value row: tenant, user id as passed, attribute name, ordinal and value.
     */
    private static final String SQL_CREATE =
        "INSERT INTO UserProfileCache(tenantId,userId,attrName,ordinal,attrValue) VALUES (?, ?, ?, ?, ?)";

    /**
     * The count queries serve as existence checks that run before each delete.
     */
    private static final String SQL_GET_ATTRIBUTE_VALUE_COUNT =
        "SELECT COUNT(*) FROM UserProfileCache WHERE tenantId = ? AND lower(userId) = ? AND attrName = ?";
    
    private static final String SYMFO_SQL_GET_ATTRIBUTE_VALUE_COUNT =
        "SELECT COUNT(*) FROM UserProfileCache WHERE tenantId = ? AND userIdLower = ? AND attrName = ?";

    private static final String SQL_GET_USER_COUNT =
        "SELECT COUNT(*) FROM UserProfileCache WHERE tenantId = ? AND lower(userId) = ?";
    
    private static final String SYMFO_SQL_GET_USER_COUNT =
        "SELECT COUNT(*) FROM UserProfileCache WHERE tenantId = ? AND userIdLower = ?";

    private static final String SQL_GET_TENANT_COUNT =
        "SELECT COUNT(*) FROM UserProfileCache WHERE tenantId = ?";

    private static final String SQL_DELETE_ONE = "DELETE FROM UserProfileCache WHERE tenantId = ? AND lower(userId) = ?";
    private static final String SYMFO_SQL_DELETE_ONE = "DELETE FROM UserProfileCache WHERE tenantId = ? AND userIdLower = ?";

    private static final String SQL_CLEAN_TENANT =
        "DELETE FROM UserProfileCache WHERE tenantId = ?";

    private static final String SQL_DELETE_ATTRIBUTE_DATA =
        "DELETE FROM UserProfileCache WHERE tenantId = ? AND lower(userId) = ? AND attrName = ?";

    private static final String SYMFO_SQL_DELETE_ATTRIBUTE_DATA = 
        "DELETE FROM UserProfileCache WHERE tenantId = ? AND userIdLower = ? AND attrName = ?";

    private static final String SQL_GET = 
        "SELECT attrName,ordinal,attrValue FROM UserProfileCache WHERE tenantId = ? AND lower(userId) = ?";
    
    private static final String SYMFO_SQL_GET =
        "SELECT attrName,ordinal,attrValue FROM UserProfileCache WHERE tenantId = ? AND userIdLower = ?";

    private static final String SQL_GET_ATTRIBUTE_VALUE = 
        "SELECT ordinal,attrValue FROM UserProfileCache WHERE tenantId = ? AND lower(userId) = ? AND attrName = ?";

    private static final String SYMFO_SQL_GET_ATTRIBUTE_VALUE = 
        "SELECT ordinal,attrValue FROM UserProfileCache WHERE tenantId = ? AND userIdLower = ? AND attrName = ?";
 
    private static final String SQL_FIND = 
        "SELECT userId FROM UserProfileCache WHERE tenantId = ? AND attrName = ? AND lower(attrValue) = ?";

    private static final String SYMFO_SQL_FIND = 
        "SELECT userId FROM UserProfileCache WHERE tenantId = ? AND attrName = ? AND attrValueLower = ?";
 
    /**
     * Shared by every method; each one sets a statement on it and closes it when done.
     */
    protected StatementHandler stmtHandler = null;
    
    public DbUserProfileCache(StatementHandler stmtHandler)
    {
        this.stmtHandler = stmtHandler;
    }
    
    /**
     * Inserts rows for each attribute without removing existing ones, so rows already cached for
     * the same attribute stay beside the new ones; update deletes first.
     */
    public void create(UsersProfileStruct userProFile) throws SQLException 
    {
        for (int i = 0; i < userProFile.attributeDatas.length; i++)
        {
            AttributeData att  = userProFile.attributeDatas[i];
            createAttributeData(userProFile.tenantId, userProFile.userId, att);
        }
    }    
            
    /**
     * Counts one user's rows for one attribute; COUNT(*) returns a single row, so the loop reads
     * it once, and 0 remains if no row comes back.
     */
    private int getEntryCount(long tenant, String user, String key) throws SQLException
    {
        int count = 0;
        ResultSet rs = null;
        try
        {
          if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
            stmtHandler.setStatement(SYMFO_SQL_GET_ATTRIBUTE_VALUE_COUNT);
          else
            stmtHandler.setStatement(SQL_GET_ATTRIBUTE_VALUE_COUNT);
            stmtHandler.setLong(1, tenant);
            stmtHandler.setString(2, user.toLowerCase());
            stmtHandler.setString(3, key);
            rs = stmtHandler.executeQuery();
            while(rs.next())
            {
                count = rs.getInt(1);
            }
        }
        finally
        {
            if (rs != null) rs.close();
            stmtHandler.closeStatement();
        }
        return count;
    }

    /**
     * Counts all rows of one user, matched case-insensitively, within the tenant.
     */
    private int getEntryCount(long tenant, String user) throws SQLException
    {
        int count = 0;
        ResultSet rs = null;
        try
        {
          if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
            stmtHandler.setStatement(SYMFO_SQL_GET_USER_COUNT);
          else
            stmtHandler.setStatement(SQL_GET_USER_COUNT);
          stmtHandler.setLong(1, tenant);
          stmtHandler.setString(2, user.toLowerCase());
          rs = stmtHandler.executeQuery();
          while(rs.next())
          {
              count = rs.getInt(1);
          }
        }
        finally
        {
            if (rs != null) rs.close();
            stmtHandler.closeStatement();
        }
        return count;
    }

    /**
     * Counts all rows of the tenant; this query has a single form for every database.
     */
    private int getEntryCount(long tenant) throws SQLException
    {
        int count = 0;
        ResultSet rs = null;
        try
        {
            stmtHandler.setStatement(SQL_GET_TENANT_COUNT);
            stmtHandler.setLong(1, tenant);
            rs = stmtHandler.executeQuery();
            while(rs.next())
            {
                count = rs.getInt(1);
            }
        }
        finally
        {
            if (rs != null) rs.close();
            stmtHandler.closeStatement();
        }
        return count;
    }
    
    /**
     * Deletes one attribute of one user only after a count finds rows; getEntryCount opens and
     * closes its own statement before the delete statement is set here.
     */
    private void deleteAttributeData(long tenantId, String userId, String name) throws SQLException
    {
        try
        {
            if (getEntryCount(tenantId, userId, name) != 0)
            {
              if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
                    stmtHandler.setStatement(SYMFO_SQL_DELETE_ATTRIBUTE_DATA);
              else
                    stmtHandler.setStatement(SQL_DELETE_ATTRIBUTE_DATA);
                stmtHandler.setLong(1, tenantId);
                stmtHandler.setString(2, userId.toLowerCase());
                stmtHandler.setString(3, name);
                int ret = stmtHandler.executeUpdate();
                dLog.prn(2, "deleteAttributeData: "+tenantId+" userId: "+userId + " attribute " + name + " deleted: " + ret);
            }
        }
        finally
        {
                stmtHandler.closeStatement();
        }
    }
    
    /**
     * Runs one insert per value with ordinal equal to the array index, so values {x, y} become
     * rows with ordinals 0 and 1. A null value is stored as an empty string, and an empty array
     * inserts nothing.
     */
    protected void createAttributeData(long tenat, String user, AttributeData att) throws SQLException 
    {
        String[] values = att.getValues();
        try
        {
            for (int j = 0; j < values.length; j++)
            {
                 stmtHandler.setStatement(SQL_CREATE);
                 stmtHandler.setLong(1, tenat);
                 stmtHandler.setString(2, user);
                 stmtHandler.setString(3, att.Name);
                 stmtHandler.setInt(4,j);
                 if (values[j] != null)
                 stmtHandler.setString(5, values[j]);
                 else
                     stmtHandler.setString(5,"");
               stmtHandler.executeUpdate();
            }
        }
        finally
        {
         stmtHandler.closeStatement();
        }
    }

    /**
     * Replaces attribute by attribute: each named attribute's rows are deleted, then its current
     * values are inserted. Attributes absent from the struct keep their rows, and each step runs
     * as a separate statement.
     */
    public void update(UsersProfileStruct userProFile) throws SQLException
    {
        for (int i = 0; i < userProFile.attributeDatas.length; i++)
        {
            AttributeData att  = userProFile.attributeDatas[i];
            deleteAttributeData(userProFile.tenantId, userProFile.userId, att.Name);
            createAttributeData(userProFile.tenantId, userProFile.userId, att);
        }
    }

    
    /**
     * Removes every cached row of the tenant, skipping the delete when the count is zero.
     */
    public void deleteForTenant(long tenantId) throws SQLException
    {
        try
        {
            if (getEntryCount(tenantId) != 0)
            {
                dLog.prn(2, "deleteForTenant: delete: "+ tenantId);
                stmtHandler.setStatement(SQL_CLEAN_TENANT);
                stmtHandler.setLong(1, tenantId);
                int ret = stmtHandler.executeUpdate();
                dLog.prn(2, "deleteAttributeData: "+tenantId+" userId: "+ " deleted: " + ret);
            }
        }
        finally
        {
                stmtHandler.closeStatement();
        }
    }


    /**
     * Removes all rows of one user, matched case-insensitively, only when the count finds any.
     */
    public void delete(long tenantId, String userId) throws SQLException
    {
        try
        {
            if (getEntryCount(tenantId, userId) != 0)
            {
              if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
                    stmtHandler.setStatement(SYMFO_SQL_DELETE_ONE);
              else
                    stmtHandler.setStatement(SQL_DELETE_ONE);
                stmtHandler.setLong(1, tenantId);
                stmtHandler.setString(2, userId.toLowerCase());
                int ret = stmtHandler.executeUpdate();
                dLog.prn(2, "delete: tenant: "+tenantId+" userId: "+userId + " deleted: " + ret);
            }
        }
        finally
        {
                stmtHandler.closeStatement();
        }
    }
    
    /**
     * Groups rows by attribute name into a map from ordinal text to value, then rebuilds each
     * array by looking up ordinals 0 to n-1. For example rows (mail,0,a) and (mail,1,b) give one
     * AttributeData mail with {a, b}. A user with no rows yields a struct with an empty array.
     */
    public UsersProfileStruct get(long tenantId, String userId) throws SQLException
    {
        ResultSet rs = null;
        UsersProfileStruct ups = null;
        AttributeData[] atts = null;
        Properties profiles = new Properties();
        try
        {
          if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
            stmtHandler.setStatement(SYMFO_SQL_GET);
          else
            stmtHandler.setStatement(SQL_GET);
          stmtHandler.setLong(1, tenantId);
          stmtHandler.setString(2, userId.toLowerCase());

            rs = stmtHandler.executeQuery();
            profiles = new Properties();
           while(rs.next())
           {
               String name = rs.getString(DbUserProfileCache.COLUMN_ATTRIBUTE_NAME);
               int ordinal = rs.getInt(DbUserProfileCache.COLUMN_ORDINAL);
               String value = rs.getString(DbUserProfileCache.COLUMN_ATTRIBUTE_VALUE);
               // A null stored value is returned as an empty string, the same form
               // createAttributeData writes for null.
               if (value == null)
                   value = new String("");
               java.util.HashMap values = (java.util.HashMap)profiles.get(name);
               if (values == null)
               {
                   values = new java.util.HashMap();
                   profiles.put(name, values);
               }
               // Ordinals are keyed as text so the rebuild below can look them up by index; a
               // repeated ordinal keeps the last value read.
               values.put(ordinal+"", value);
           }
        }
        finally
        {
          if (rs != null) rs.close();
          stmtHandler.closeStatement();
        }
        atts = new AttributeData[profiles.size()];
        String name  = null;
        HashMap values = null;
        String vals[] = null;
        int i = 0;
        // Attribute order follows the map's hash iteration, not the order rows were inserted.
        for (Iterator iter = profiles.keySet().iterator(); iter.hasNext();)
        {
            name = (String)iter.next();
            values = (HashMap)profiles.get(name);
            if (values != null)
            {
                vals = new String[values.size()];
                // Assumes ordinals run 0 to n-1 as createAttributeData writes them; an ordinal
                // outside that range leaves a null slot.
                for (int j = 0; j < values.size(); j++)
                {
                    vals[j] = (String)values.get(j+"");
                }
            }
            else
                vals = new String[0];
            try
            {
                // The name is passed as both of the first two arguments; a ModelException from the
                // constructor surfaces as SQLException.
                atts[i] = new AttributeData(name, name, vals);
                i++;
            }
            catch (ModelException me)
            {
                throw(new SQLException("Internal Error : "+me.getMessage()));
            }
        }
        ups = new UsersProfileStruct(tenantId, userId, atts);
        return ups;
    }

    /**
     * Returns one attribute's values ordered by ordinal, or an empty array when the user has no
     * rows for it; the same 0 to n-1 lookup as in get applies.
     */
    public String[] getAttributeValues(long tenantId, String userId, String attrName) throws SQLException
    {
        ResultSet rs = null;
        String[] ret = null;
        HashMap values = null;
        try
        {
          if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
            stmtHandler.setStatement(SYMFO_SQL_GET_ATTRIBUTE_VALUE);
          else
            stmtHandler.setStatement(SQL_GET_ATTRIBUTE_VALUE);
          stmtHandler.setLong(1, tenantId);
          stmtHandler.setString(2, userId.toLowerCase());
          stmtHandler.setString(3,attrName);

            rs = stmtHandler.executeQuery();
            values = new HashMap();
            while(rs.next())
            {
                int ordinal = rs.getInt(DbUserProfileCache.COLUMN_ORDINAL);
                String value = rs.getString(DbUserProfileCache.COLUMN_ATTRIBUTE_VALUE);
                if (value == null)
                    value = new String("");
                values.put(ordinal+"", value);
            }
        }
        finally
        {
          if (rs != null) rs.close();
          stmtHandler.closeStatement();
        }
        ret = new String[values.size()];
        for (int i = 0; i < values.size(); i++)
        {
            ret[i] = (String)values.get(i+"");
        }
        return ret;
    }

    /**
     * Lowercases the search value to match the lowercased stored value and returns each distinct
     * user id once, in first-seen order, or an empty array when nothing matches.
     */
    public String[] findUsers(long tenantId, String attrName,String attrValue) throws SQLException
    {
        ResultSet rs = null;
        String[] ret = null;
        Vector v = null;
        try
        {
          if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
            stmtHandler.setStatement(SYMFO_SQL_FIND);
          else
            stmtHandler.setStatement(SQL_FIND);
          stmtHandler.setLong(1, tenantId);
          stmtHandler.setString(2,attrName);
          stmtHandler.setString(3,attrValue.toLowerCase());

            rs = stmtHandler.executeQuery();
            v = new Vector();
            while(rs.next())
            {
                String value = rs.getString(DbUserProfileCache.COLUMN_USER_ID);
                // Deduplicates on the exact stored string, so ids differing only in case both
                // appear.
                if ((value != null) && (!v.contains(value)))
                    v.add(value);
            }
        }
        finally
        {
            if (rs != null) rs.close();
            stmtHandler.closeStatement();
        }
        ret = new String[v.size()];
        v.copyInto(ret);
        return ret;     
    }
}
