package com.belnonex.iflow.model.workflow;

/**
 * The ordered Java actions of a plan or node for one action type.
 */
public interface JavaActionSet {
    public JavaAction[] getJavaActions();
    public void setJavaActions(JavaAction[] javaActions);
    public JavaAction[] createJavaActions(int count);
    public String getActionSetName();
    public String getActionSetDescription();
    public void setActionSetName(String name);
    public void setActionSetDescription(String description);
    public int getActionCount();
}
