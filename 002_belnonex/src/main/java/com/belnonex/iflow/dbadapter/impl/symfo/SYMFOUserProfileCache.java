/*
 * Writes a user's directory attributes into UserProfileCache, one row per attribute value, tagged
 * with tenant, user id, lower-cased user id, attribute name and the value's position. create walks
 * the attributes in array order and hands each one to createAttributeData. That method runs a
 * separate insert for each value and closes the handler's statement once the attribute is done.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.UsersProfileStruct;
import com.belnonex.iflow.dbadapter.impl.DbUserProfileCache;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;

import java.sql.SQLException;

public class SYMFOUserProfileCache extends DbUserProfileCache{
    public DebugLog dLog = new DebugLog("SYMFOUserProfileCache");
    private final static String SQL_CREATE = "INSERT INTO UserProfileCache"+
        "(tenantId,userId,userIdLower,attrName,ordinal,attrValue,attrValueLower)"+
        " VALUES (?, ?, ?, ?, ?, ?, ?)";

    public SYMFOUserProfileCache(StatementHandler stmtHandler) {
        super(stmtHandler);
    }

    /**
     * An exception on any attribute stops the loop, so later attributes are not inserted.
     */
    public void create(UsersProfileStruct userProFile) throws SQLException{
        for(int i = 0; i<userProFile.attributeDatas.length;i++ ){
            AttributeData att = userProFile.attributeDatas[i];
            createAttributeData(userProFile.tenantId, userProFile.userId, att); 
        }
    }

    protected void createAttributeData(long tenat, String user, AttributeData att)
        throws SQLException{
        String[] values = att.getValues();
        try{
            // The ordinal j records each value's index, so multi-valued attributes keep their
            // order: values ["x","y"] give ordinals 0 and 1. An empty array inserts nothing.
            for(int j=0;j<values.length;j++){
                stmtHandler.setStatement(SQL_CREATE);
                stmtHandler.setLong(1,tenat);
                stmtHandler.setString(2,user);
                if (user == null) {
                    stmtHandler.setString(3, "");
                } else {
                    stmtHandler.setString(3,user.toLowerCase());
                }                
                stmtHandler.setString(4,att.Name);
                stmtHandler.setInt(5,j);
                // Null values are stored as empty strings in both value columns; otherwise
                // attrValueLower holds the lower-cased copy of attrValue.
                if(values[j]!= null){
                    stmtHandler.setString(6,values[j]);
                    stmtHandler.setString(7,values[j].toLowerCase());
                }else{
                    stmtHandler.setString(6,"");
                    stmtHandler.setString(7,"");
                }
                stmtHandler.executeUpdate();
            }                
        }finally{
            stmtHandler.closeStatement(); 
        }
    }

}
