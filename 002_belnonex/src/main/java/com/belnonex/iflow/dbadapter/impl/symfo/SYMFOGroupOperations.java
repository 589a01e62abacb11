package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.impl.DBGroupOperations;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Symfoware variant of group membership. Every name is stored twice, as given and lowercased, so
 * lookups within a tenant match regardless of case.
 */
public class SYMFOGroupOperations extends DBGroupOperations {

  public DebugLog dLog = new DebugLog("SYMFOGroupOperations");

  /**
   * Column order fixes the parameter indexes in addGroupToGroup: child, child lowercased, parent,
   * parent lowercased, tenant.
   */
  private static final String SYMFO_SQL_ADD_GROUP_TO_GROUP
      = "INSERT INTO GroupToGroup (childGroup, childGroupLower, parentGroup, parentGroupLower, tenantId) "
          + "VALUES (?, ?, ?, ?, ?)";
  private static final String SYMFO_SQL_ADD_USER_TO_GROUP =
      "INSERT INTO UserToGroup (userId , userIdLower, groupName, groupNameLower, tenantId) VALUES (?, ?, ?, ?, ?)";

  public SYMFOGroupOperations(StatementHandler stmtHandler) {
    super(stmtHandler);
  }

  /**
   * A child/parent pair already mapped for the tenant is rejected before the insert. Any failure,
   * including that one, goes to DbUtilities as an SQLException, and the statement is closed on
   * every path.
   */
  public void addGroupToGroup(String childGroup, String parentGroup, long tenantId)
    throws SQLException {
    dLog.prn(2, "addGroupToGroup()");
    try {
      boolean exist = checkGroupToGroupMapping(childGroup, parentGroup, tenantId);

      //Exception when adding duplicate entries
      if (exist) {
        throw new SQLException(ErrorMessage.getInstance().getString(14384));
      }
      _stmtHandler.setStatement(SYMFO_SQL_ADD_GROUP_TO_GROUP);
      _stmtHandler.setString(1, childGroup);
      // A null child name is stored as "" in the lowercased column, the same value the lookups
      // bind for a null name.
      if (childGroup == null) {
        _stmtHandler.setString(2, "");
      } else {
        _stmtHandler.setString(2, childGroup.toLowerCase());
      }
      //For root level ,parent group will be null.
      _stmtHandler.setString(3, parentGroup); // parentGroup can be empty string or null ,does not matter
      // A null parent also stores "" in parentGroupLower, so a lookup for a null or empty parent
      // name finds the root-level rows.
      if (parentGroup == null) {
        _stmtHandler.setString(4, "");
      } else {
        _stmtHandler.setString(4, parentGroup.toLowerCase());
      }

      _stmtHandler.setLong(5, tenantId);
      _stmtHandler.executeUpdate();
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "addGroupToGroup");
    } finally {

      _stmtHandler.closeStatement();
    }
  }

  /**
   * Same duplicate check and null-to-"" rule as addGroupToGroup, applied to user-to-group rows.
   */
  public void addUserToGroup(String userId, String groupName, long tenantId)
    throws SQLException {
    dLog.prn(2, "addUserToGroup()");
    try {
      boolean exist = checkUserToGroupMapping(userId, groupName, tenantId);

      //adding duplicate entries is not allowed
      if (exist) {
        throw new SQLException(ErrorMessage.getInstance().getString(14385));
      }
      _stmtHandler.setStatement(SYMFO_SQL_ADD_USER_TO_GROUP);
      _stmtHandler.setString(1, userId);
      if (userId == null) {
        _stmtHandler.setString(2, "");
      } else {
        _stmtHandler.setString(2, userId.toLowerCase());
      }
      _stmtHandler.setString(3, groupName);
      if (groupName == null) {
        _stmtHandler.setString(4, "");
      } else {
        _stmtHandler.setString(4, groupName.toLowerCase());
      }
      _stmtHandler.setLong(5, tenantId);
      _stmtHandler.executeUpdate();
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "addUserToGroup");
    } finally {

      _stmtHandler.closeStatement();
    }
  }


  /**
   * This function returns the total list of users for a group considering
   * users present in inter-relations also.
   * <p/>
   * Ex: Users GROUPS 1-User1 TechArch ,FandE 2-User2 FandE ,InfoMgmt 3-User3 Payroll ,HR 4-User4
   * InfoMgmt,Payroll 5-User5 Payroll ,HR Now when a call is made to getRecursiveUsersForGroup()
   * with groupName as FandE (GROUPS Table) it should return users User1, User2, User3, User5,
   * User4.
   *
   * @param groupName
   * @param tenantId
   * @return com.belnonex.iflow.dbadapter.dataobjects.UserStruct[] All the users in the
   *         relationship.
   * @throws SQLException in case of error
   */
  public UserStruct[] getRecursiveUsersForGroup(String groupName, long tenantId)
      throws SQLException {
    dLog.prn(2, "getRecursiveUsersForGroup()");

    UserStruct[] groupUsers = null;
    List userStructList = new ArrayList();

    try {
      // To avoid multiple results,i have chosen treeset as distinct
      // values are stored into the treeview by default,it is ordered
      // lexographically ordered.
      TreeSet<String> ts = new TreeSet<String>();
      // The set is filled in place by the recursive walk, so a user reached through several nested
      // groups is listed once.
      ts = getRecursiveUserIdsSetForGroup(groupName, tenantId, ts, new TreeSet());

      Iterator iterator = ts.iterator();
      while (iterator.hasNext()) {
        String userId = iterator.next().toString();
        // Only the id and tenant are known here; no other user data is read.
        UserStruct user = new UserStruct(userId, tenantId);
        userStructList.add(user);
      }

      // A group with no members, direct or nested, yields a zero-length array.
      groupUsers = new UserStruct[userStructList.size()];

      int counter = 0;
      Iterator iter = userStructList.iterator();
      while (iter.hasNext()) {
        groupUsers[counter++] = (UserStruct) iter.next();
      }
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOGroupOperations.getRecursiveUsersForGroup");
    }
    return groupUsers;
  }


  /**
   * Returns inter related sub-groups for main group.
   * <p/>
   * For the above example, when a call is made to getRecursiveSubGroups() with groupName as FandE
   * (GROUPS Table) it should return InfoMgmt,Payroll,HR.
   *
   * @param groupName
   * @param tenantId
   * @return com.belnonex.iflow.dbadapter.dataobjects.GroupStruct[]
   * @throws java.sql.SQLException
   */
  public GroupStruct[] getRecursiveSubGroups(String groupName, long tenantId)
      throws SQLException {
    dLog.prn(2, "getRecursiveSubGroups()");

    GroupStruct[] subGroups = null;
    List groupStructList = new ArrayList();
    try {
      // To avoid multiple results,i have chosen treeset as distinct
      // values are stored into the treeview by default,it is ordered
      // lexographically ordered.
      TreeSet<String> ts = new TreeSet<String>();
      // Only descendants are collected; the starting group is not added unless some row lists it
      // as its own descendant.
      ts = getRecursiveSubGroupsSet(groupName, tenantId, ts);

      Iterator iterator = ts.iterator();
      while (iterator.hasNext()) {
        String childGroupName = iterator.next().toString();
        // The description is passed as "" because only names are read from GroupToGroup.
        GroupStruct group = new GroupStruct(childGroupName, "", tenantId);
        groupStructList.add(group);
      }
      subGroups = new GroupStruct[groupStructList.size()];
      int counter = 0;
      Iterator iter = groupStructList.iterator();
      while (iter.hasNext()) {
        subGroups[counter++] = (GroupStruct) iter.next();
      }
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOGroupOperations.getRecursiveSubGroups");
    }
    return subGroups;
  }

  /**
   * This function collects the user ids of a group considering
   * users present in inter-relations also.
   * <p/>
   * To avoid multiple results,i have chosen treeset as distinct values are stored into the
   * treeview by default,it is ordered lexographically ordered.
   *
   * @param groupName
   * @param tenantId
   * @param ts
   * @return TreeSet All the user ids in the relationship.
   * @throws SQLException
   */


  private TreeSet getRecursiveUserIdsSetForGroup(String groupName, long tenantId, TreeSet ts, TreeSet visitedGroups)
    throws SQLException {
    // Depth first: direct members of the group are added, then each child group is walked the same
    // way. Both queries match on the lowercased name within the tenant.
    dLog.prn(2, "getRecursiveUserIdsSetForGroup()");
    ResultSet rs = null;

    //////////// USERTOGROUP Relationship /////////////////////
    // ***********Check for User records in the specified GroupName****
    try {
      // Matching on groupNameLower makes "HR" and "hr" select the same members.
      _stmtHandler.setStatement("SELECT userId FROM UsertoGroup WHERE groupNameLower = ? AND tenantId=?");
      if (groupName == null) {
        _stmtHandler.setString(1, "");
      } else {
        _stmtHandler.setString(1, groupName.toLowerCase());
      }
      _stmtHandler.setLong(2, tenantId);
      rs = _stmtHandler.executeQuery();

      while (rs.next()) {
        ts.add(rs.getString("userId"));
      }
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOGroupOperations.getRecursiveUserIdsSetForGroup");
    } finally {

      if (rs != null) {
        rs.close();
      }
      _stmtHandler.closeStatement();
    }

    //////////// GROUPTOGROUP Relationship /////////////////////
    // *********Lookup for child-groups for the specified groupname*****
    try {
      // Children are read by the lowercased parent name; the nested call lowercases each child
      // name in turn.
      _stmtHandler.setStatement("SELECT childGroup,tenantId FROM GrouptoGroup "
              + "WHERE parentGroupLower = ? and tenantId=?");
      if (groupName == null) {
        _stmtHandler.setString(1, "");
      } else {
        _stmtHandler.setString(1, groupName.toLowerCase());
      }
      _stmtHandler.setLong(2, tenantId);
      rs = _stmtHandler.executeQuery();

      while (rs.next()) {
        // get User records for every groupName not walked yet
        if (visitedGroups.add(rs.getString("childGroup"))) {
          ts = getRecursiveUserIdsSetForGroup(rs.getString("childGroup"), tenantId, ts, visitedGroups);
        }
      }
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOGroupOperations.getRecursiveUserIdsSetForGroup");
    } finally {

      if (rs != null) {
        rs.close();
      }
      _stmtHandler.closeStatement();
    }

    return ts;
  }


  /**
   * This method returns all the sub-groups considering all the relationships
   * <p/>
   * To avoid multiple results,i have chosen treeset as distinct values are stored into the
   * treeview by default,it is ordered lexographically ordered.
   *
   * @param groupName
   * @param tenantId
   * @param ts
   * @return TreeSet
   * @throws SQLException
   */
  private TreeSet getRecursiveSubGroupsSet(String groupName, long tenantId, TreeSet ts)
    throws SQLException {
    dLog.prn(2, "getRecursiveSubGroupsSet()");
    ResultSet rs = null;

    //////////// GROUPTOGROUP Relationship /////////////////////
    // *********Lookup for child-groups for the specified groupname*****
    try {
      // Each child is added before its own children are walked, so the set holds every level below
      // the starting group.
      _stmtHandler.setStatement("SELECT childGroup,tenantId FROM GrouptoGroup "
              + "WHERE parentGroupLower = ? and tenantId=?");
      if (groupName == null) {
        _stmtHandler.setString(1, "");
      } else {
        _stmtHandler.setString(1, groupName.toLowerCase());
      }
      _stmtHandler.setLong(2, tenantId);
      rs = _stmtHandler.executeQuery();

      while (rs.next()) {
        // The row's tenantId equals the tenantId argument, because the query filters on it.
        if (ts.add(rs.getString("childGroup"))) {
          ts = getRecursiveSubGroupsSet(rs.getString("childGroup"), rs.getLong("tenantId"), ts);
        }
      }
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOGroupOperations.getRecursiveSubGroupsSet");
    } finally {

      if (rs != null) {
        rs.close();
      }
      _stmtHandler.closeStatement();
    }

    return ts;
  }


}
