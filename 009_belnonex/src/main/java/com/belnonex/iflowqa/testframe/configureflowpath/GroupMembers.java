/*
 * Holds one group member as public fields: group name, user name, uid, sn, cn, display name,
 * password and given name.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

public class GroupMembers {
	public String strGrpName;

    public String strUName;

    public String Uid;
    public String Sn;

    public String Cn;

    public String DisplayName;
    public String Password;
    public String GivenName;
  /**
   * Argument order is group, user, uid, sn, cn, display name, password, given name. The no-arg
   * form leaves all fields null.
   */
  public GroupMembers (String grpName, String user, String uid, String sn, String cn, String displayname, String password, String givenName){
 this.strGrpName = grpName;
 this.strUName= user;
 this.Uid = uid;
 this.Sn = sn;
        this.DisplayName = displayname;
        this.Password = password;
        this.Cn=cn;
            this.GivenName = givenName;
          }
          public GroupMembers(){}
}
