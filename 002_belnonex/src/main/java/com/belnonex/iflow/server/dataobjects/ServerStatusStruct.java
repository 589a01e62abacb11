package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public class ServerStatusStruct implements Serializable {

    /**
     * Fixed stream version id. Changing it breaks reading of objects serialized under the current
     * value.
     */
    private static final long serialVersionUID = -1147307262267675078L;
    
    private int state;
    private long lastUpdatedTime;
    private StatusDetailStruct statusDetail;
    
    /**
     * lastUpdatedTime is not set here and stays 0 until setLastUpdatedTime is called. statusDetail
     * is stored without a null check.
     */
    public ServerStatusStruct(int state, StatusDetailStruct statusDetail) {
        this.state = state;
        this.statusDetail = statusDetail;
    }

    /**
     * Returns the state.
     * @return int Current state .
     */
    public int getState() {
        return state;
    }

    /**
     * Returns a time at which an object was last updated.
     * @return long time in Epoch miliseconds.
     */
    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    /**
     * Sets a time at which an object was last updated.
     * @param lastUpdatedTime specific time of last update, in Epoch miliseconds,
     */
    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }
    
    public StatusDetailStruct getStatusDetail() {
        return statusDetail;
    }
    
    /**
     * Returns a printable representation of this object.
     * @return a printable representation of this object.
     */
    public String toString() {
        StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.ServerStatusStruct {");
        // Dereferences statusDetail, so it must be non-null when this is called. lastUpdatedTime
        // prints as 0 if it was never set.
        _ret.append(statusDetail.toString());
        _ret.append(",\n");
        _ret.append("int state=");
        _ret.append(state);
        _ret.append(",\n");
        _ret.append("long lastUpdatedTime=");
        _ret.append(lastUpdatedTime);
        _ret.append("}");
        return _ret.toString();
    }
}
