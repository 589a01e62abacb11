/*
 * Holds three strings for a java action (a class name, a method name and an editor class name),
 * which are set once by the constructor and only read back through the getters.
 */
package com.belnonex.iflow.gui.util.udaconsistency;

/**
 * This class holds the information for java actions. 
 *
 */
class MiniJavaActionDef {

    private String className;
    private String methodName;
    private String editorClassName;

    /**
     * Arguments are stored as given, without null checks, so any getter may return null.
     */
    public MiniJavaActionDef(String className, String methodName, String editorClassName) {
        this.className = className;
        this.methodName = methodName;
        this.editorClassName = editorClassName;
    }

    
    public String getClassName() {
        return className;
    }
    
    public String getEditorClassName() {
        return editorClassName;
    }
    
    public String getMethodName() {
        return methodName;
    }
    
}
