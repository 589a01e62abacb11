/*
 * Holds a user's id, password, read-only and local flags and tenant id. Both value constructors
 * fill the fields through init, and toString never prints the stored password.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/** Contains informations about a user. */
public final class UserStruct implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The user id */
  public String        userId;
  public String        password;
  public boolean        readOnly;
  public boolean        local;

  /** the belonging tenant id */
  public long tenantId;


  private void init(String userId, String password, boolean readOnly, boolean local, long tenantId) {
      this.userId = userId;
      this.password = password;
      this.readOnly = readOnly;
      this.local = local;
      this.tenantId = tenantId;
  }

  /**
   * Leaves all fields at their Java defaults: null strings, false flags and tenant id 0.
   */
  public UserStruct() {}

  /**
   * Fills the password with the fixed mask string and sets readOnly and local to false.
   */
  public UserStruct(String userId, long tenantId) {
      init(userId, "******", false, false, tenantId);
  }

  public UserStruct(String userId, String password, boolean readOnly, boolean local, long tenantId) {
      init(userId,password,readOnly,local,tenantId);
  }


    /** The password is always masked. */
    @Override
    public String toString () {
      StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.UserStruct {");
      _ret.append("java.lang.String userId="); _ret.append(userId ); _ret.append(",\n");
      _ret.append("java.lang.String password="); _ret.append("******"); _ret.append(",\n");
      _ret.append("boolean readOnly="); _ret.append(readOnly); _ret.append(",\n");
      _ret.append("boolean local="); _ret.append(local); _ret.append(",\n");
      // The tenant id is appended as a bare number with no field name before it.
      _ret.append(tenantId); _ret.append(",\n");
      _ret.append("}");
      return _ret.toString();
    }
}
