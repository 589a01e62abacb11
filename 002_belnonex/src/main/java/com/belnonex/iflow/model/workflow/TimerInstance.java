/*
 * Reports a timer of a running process: two ids, its expiration and creation times as longs, an
 * int state and the actor, with every getter declaring ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A timer of a running process instance.
 */
public interface TimerInstance {
    public long getId() throws ModelException;
    public long getTimerInstanceId() throws ModelException;
    public long getTimerExpirationTime() throws ModelException;
    public int getState() throws ModelException;
    public String getActor() throws ModelException;
    public long getCreatedTime() throws ModelException;
}
