package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.diradapter.dataobjects.AttributeData;

import java.io.Serializable;

/**
 * Contains informations about a list with users and the attributes.
 */
public class UsersProfileStruct implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The array reference is stored as given, so later changes to the caller's array show through.
   * There is no no-argument constructor.
   */
  public UsersProfileStruct(long tenantId, String userid, AttributeData[] attrDatas){
    this.tenantId = tenantId;
    this.userId = userid;
    this.attributeDatas = attrDatas;
  }

  /* The tenant id */
  public long tenantId;
  /* The user id */
  public String userId;

  /* the attributes of the user */
  public AttributeData[] attributeDatas;


}
