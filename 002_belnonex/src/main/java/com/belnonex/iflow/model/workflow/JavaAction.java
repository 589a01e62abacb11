/*
 * Describes one Java action as flat settings with a getter for each setter. It has a display name
 * and descriptions and a target reached either through a class name, method, factory class and
 * class path or through a bean name and bean method. It also names the data items for arguments
 * and the return value, an editor class, and error-handling flags with exception qualifiers.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A Java action of a plan or node.
 */
public interface JavaAction {
    public void setActionName(String name);
    public void setActionDescription(String description);
    public void setActionTechDescription(String techDescription);
    public void setMethodName(String methodName);
    public void setClassName(String className);
    public void setFactoryClassName(String factoryClassName);
    public void setClassPath(String classPath);
    /**
     * Argument data-item names are passed as one String, as are the bean method's argument names,
     * while setReturnValueUDAName takes a single name.
     */
    public void setArgumentsUDANames(String inputUDAList);
    public void setReturnValueUDAName(String returnUDA);
    public void setAbortSequenceOnError(boolean value);
    public void setBeanName(String beanName);
    public void setBeanMethodName(String methodName);
    public void setBeanMethodArgumentsUDANames(String udaNames);
    public void setEditorClassName(String editorClassName);
    /**
     * The action set is chosen by an int occasion; this setter and getJavaActionSet are the only
     * members that declare ModelException.
     */
    public void setJavaActionSet(JavaActionSet javaActionSet, int occasion) throws ModelException;
    public void setCatchException(boolean continueBehavior);
    /**
     * Exception qualifiers are the only list here given as a String array.
     */
    public void setExceptionQualifiers(String[] exceptions);
    public String getActionName();
    public String getActionDescription();
    public String getActionTechDescription();
    public String getMethodName();
    public String getFactoryClassName();
    public String getClassName();
    public String getClassPath();
    public String getArgumentsUDANames();
    public String getReturnValueUDAName();
    public boolean getAbortSequenceOnError();
    public String getBeanName();
    public String getBeanMethodName();
    public String getBeanMethodArgumentsUDANames();
    public String getEditorClassName();
    public boolean isCatchException();
    public String[] getExceptionQualifiers();
    public JavaActionSet getJavaActionSet(int occasion) throws ModelException;
}
