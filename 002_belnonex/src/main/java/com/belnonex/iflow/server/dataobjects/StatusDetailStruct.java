/*
 * Pairs a server name with an error message in a serializable value that has no setters, so both
 * fields keep their constructor values. Its toString renders both fields.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public class StatusDetailStruct implements Serializable {

    private static final long serialVersionUID = 6988126070183860429L;
    
    private String serverName;
    private String errorMessage;
    
    public StatusDetailStruct(String serverName, String errorMessage) {
        this.serverName = serverName;
        this.errorMessage = errorMessage;
    }
    
    public String getServerName() {
        return serverName;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Returns a printable representation of this object.
     * @return a printable representation of this object.
     */
    public String toString() {
        StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.StatusDetailStruct {");
        _ret.append("java.lang.String serverName=");
        _ret.append(serverName);
        _ret.append(",\n");
        _ret.append("java.lang.String errorMessage=");
        // A null message prints as bare null, while any other is wrapped in double quotes, so
        // "disk full" appears with its quotes and an empty message appears as "".
        _ret.append(errorMessage != null ? '"' + errorMessage + '"' : null);
        _ret.append("}");
        return _ret.toString();
    }
}
