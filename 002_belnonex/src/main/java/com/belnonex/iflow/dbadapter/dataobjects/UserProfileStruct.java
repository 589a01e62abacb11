/*
 * Carries one named profile for a tenant as an array of profile elements, with a toString for
 * diagnostics.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Contains informations about a client profile.
 */
public final class UserProfileStruct implements Serializable {

  private static final long serialVersionUID = 1L;

  /* The name for the profile */
  public String userProfileId;

  /* array of profile elements, actually profile parameter */
  public ProfileElementStruct[] profile;

    /** the belonging tenant id */
    public long tenantId;

    @Override
    public String toString () {
      // Each element is printed through its own toString, separated by commas; a null array prints
      // as {null} and an empty one as {}.
      StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct {");
      _ret.append("java.lang.String userProfileId="); _ret.append(userProfileId != null ? ('"' + userProfileId + '"') : null); _ret.append(",\n");
      _ret.append("com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct[] profile=");
      _ret.append("{");
      if(profile == null) {
        _ret.append(profile);
      } else {
        for(int i = 0; i < profile.length; i++) {
          _ret.append(profile[i]);
          if(i < (profile.length - 1)) {
            _ret.append(",");
          }
        }
      }
      _ret.append("}");
      _ret.append("\n");
      // The tenant id is appended after the closing brace of the profile list.
      _ret.append("long tenantId="); _ret.append(tenantId); _ret.append(",\n");
      _ret.append("}");
      return _ret.toString();
    }
}
