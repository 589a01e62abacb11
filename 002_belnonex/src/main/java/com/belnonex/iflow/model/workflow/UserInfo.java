package com.belnonex.iflow.model.workflow;

/**
 * Name and details of a user.
 */
public interface UserInfo {
    public String getName();
    public void setName(String name);
    public long getClientID();
    public void setClientID(long ID);
}
