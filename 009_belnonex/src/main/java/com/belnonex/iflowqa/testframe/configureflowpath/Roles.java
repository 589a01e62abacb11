package com.belnonex.iflowqa.testframe.configureflowpath;

//Javabean to hold a group and its members.
public class Roles {
    public String group;
    
    public GroupMembers []members;
    
    Roles(){}
    
    /**
     * Keeps the given array reference; no copy is made.
     */
    Roles( String group, GroupMembers [] members) {
          
        this.group =group;
        
        this.members = members;
    }
}
