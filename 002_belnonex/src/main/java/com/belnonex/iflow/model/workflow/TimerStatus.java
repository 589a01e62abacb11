/*
 * Read-only view of a server timer: its instance id, definition id, name, description and
 * expiration time, each getter declaring ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * The status of the server timer.
 */
public interface TimerStatus {
    public long getTimerInstanceID() throws ModelException;
    public String getTimerName() throws ModelException;
    public String getTimerDescription() throws ModelException;
    public long getTimerDefId() throws ModelException;
    public long getTimerExpirationTime() throws ModelException;
}
