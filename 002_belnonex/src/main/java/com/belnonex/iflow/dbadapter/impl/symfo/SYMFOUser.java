package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.impl.DbUser;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SYMFOUser extends DbUser
{
   public DebugLog dLog = new DebugLog("SYMFOUser");

   private static final String SQL_CREATE = "INSERT INTO Users (userId, userIdLower, password, readOnly, tenantId) VALUES (?, ?, ?, ?, ?)";
   private static final String SQL_GET = "SELECT userId, password, readOnly, tenantId FROM Users WHERE userIdLower = ? and tenantId = ?";
   private static final String SQL_UPDATE = "UPDATE Users SET password = ? WHERE userIdLower = ? AND tenantId = ?";
   private static final String SQL_DELETE = "DELETE FROM Users WHERE userIdLower = ? AND tenantId = ?";
   private static final String SQL_DELETE_FROM_USERTOGROUP = "DELETE FROM UserToGroup WHERE userIdLower = ? AND tenantId = ?";
   
   /**
    * Called by the constructor, let it setup what it wants.
    * 
    * @param stmtHandler    Provides access to getPreparedStatement.
    */
   public SYMFOUser(StatementHandler stmtHandler)
   {
       super(stmtHandler);
       dLog.prn(2, "SYMFOUser(): Inside Constructor");
   }

   /**
    * Create a user record in the database.
    * 
    * @param userStruct   UserStruct that holds details of the user to be created.
    * 
    * @exception SQLException If the user already exists.
    */
   public void create(UserStruct userStruct) throws SQLException
   {
      dLog.prn(2, "create()");
      try
      {      
         UserStruct dbUserStruct = get(userStruct.userId, userStruct.tenantId, false);
         if (dbUserStruct != null)
         {
            throw new SQLException(ErrorMessage.getInstance().getString(14376) + ": '" + userStruct.userId + "'");
         }
          
         _stmtHandler.setStatement(SQL_CREATE);
         _stmtHandler.setString(1, userStruct.userId);
         if (userStruct.userId == null)
             _stmtHandler.setString(2, "");
         else
             _stmtHandler.setString(2, userStruct.userId.toLowerCase());
         _stmtHandler.setString(3, userStruct.password);
         _stmtHandler.setBoolean(4, userStruct.readOnly);
         _stmtHandler.setLong(5, userStruct.tenantId);
         _stmtHandler.executeUpdate();
      }
      catch (Exception ex)
      {
          DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOUser.create");
      }
      finally
      {
          _stmtHandler.closeStatement();
      }
   }

   /**
    * Gets the user details from the Database based on the userName and tenantId.
    * 
    * @param userId            Name of the user.
    * @param tId               Id of the tenant  
    * @param errorIfMissing    If true, an exception is thrown when the user is not found.
    * 
    * @return UserStruct User related information, or null if not found.
    * 
    * @exception SQLException If user not found in the database and errorIfMissing is set.
    */

   public UserStruct get(String userId, long tId, boolean errorIfMissing) throws SQLException
   {
      dLog.prn(2, "get(" + userId + ")");
      UserStruct user = null;
      ResultSet rs = null;
      
      try
      {     
         _stmtHandler.setStatement(SQL_GET);
         _stmtHandler.setString(1, userId.toLowerCase());
         _stmtHandler.setLong(2, tId);
         rs = _stmtHandler.executeQuery();
          
         while (rs.next())
         {
            String actualUserId = rs.getString("userId");
            String password = rs.getString("password");
            boolean readOnly = rs.getBoolean("readOnly");
            long tenantId = rs.getLong("tenantId");
            
            user = new UserStruct(actualUserId, password, readOnly, true, tenantId);
         }
         if (user == null && errorIfMissing)
         {
            throw new SQLException(ErrorMessage.getInstance().getString(14368) + ": '" + userId + "'");
         }
      }
      catch (Exception ex)
      {
         DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOUser.get");
      }
      finally
      {
          if (rs != null)
              rs.close();
          _stmtHandler.closeStatement();
      }
      return user;
   }  
   
   /** 
    * Updates the password of the user.
    *
    * @param newUserStruct    UserStruct that contains details of user,
    *                         with the new password
    * @param oldPassword      Old password. 
    * @exception SQLException If the old password does not match the
    *                         password stored in the database.
    */
   public void updatePassword(UserStruct newUserStruct, String oldPassword) throws SQLException
   {
      dLog.prn(2, "updatePassword()");
      
      try
      {     
         UserStruct dbUserStruct = get(newUserStruct.userId, newUserStruct.tenantId, true);
         
         if (oldPassword != null && !dbUserStruct.password.equals(oldPassword))
         {
            throw new SQLException(ErrorMessage.getInstance().getString(14369) + ": '" + newUserStruct.userId + "'");
         }
         
         _stmtHandler.setStatement(SQL_UPDATE);
         _stmtHandler.setString(1, newUserStruct.password);
         if (newUserStruct == null)
            _stmtHandler.setString(2, "");
         else
            _stmtHandler.setString(2, newUserStruct.userId.toLowerCase());
         _stmtHandler.setLong(3, newUserStruct.tenantId);
         _stmtHandler.executeUpdate();
      }
      catch (Exception ex)
      {
          DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOUser.update");
      }
      finally
      {
          _stmtHandler.closeStatement();
      }
   }
   
   /**
    * Delete a user from the user repository. If userId is a 'readOnly' user, 
    * it will therefore be protected.
    * @param userId      Name of user.
    * @param tenantId    ID of tenant
    * @exception SQLException
    */
   public void delete(String userId, long tenantId) throws SQLException
   {
      dLog.prn(2, "delete(" + userId + ")");
      boolean readOnly = false;
      
      try
      {      
          UserStruct user = get(userId, tenantId, true);
          readOnly = user.readOnly;
          if (readOnly)
          {
             throw new SQLException(ErrorMessage.getInstance().getString(14380) + " '" + userId + "'");
          }
           
          _stmtHandler.setStatement(SQL_DELETE);
          _stmtHandler.setString(1, userId.toLowerCase());
          _stmtHandler.setLong(2, tenantId);
          _stmtHandler.executeUpdate();
          
          _stmtHandler.setStatement(SQL_DELETE_FROM_USERTOGROUP);
          _stmtHandler.setString(1, userId.toLowerCase());
          _stmtHandler.setLong(2, tenantId);
          _stmtHandler.executeUpdate();
      }
      catch (Exception ex)
      {
          DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOUser.delete");
      }
      finally
      {
          _stmtHandler.closeStatement();
      }
   }   
}
