/*
 * Records the outcome of handling one trigger event: two error flags, the ids of process instances
 * it started, the choices it made on activity instances, and any exceptions. Callers add ids and
 * choices one at a time, set the flags, and read everything back as new arrays. succeeded is true
 * only when neither flag is set. The evaluation-error flag cannot be cleared once set, so a later
 * evaluation cannot hide an earlier failure.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.TriggerResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class TriggerResultImpl implements TriggerResult {
    
    // True if Event could not be parsed.
    private boolean		eventParseError = false;
    
    // True if Trigger evaluation failed
    private boolean		triggerEvaluateError = false;
    
    // Array of Started Process Instance Ids
    private ArrayList /* <Long> */ 		startedProcs;
    
    // Array of Choices Made.
    private ArrayList /* <TriggerChoiceMadeImpl> */ 		choicesMade;
    
    // Holds Exceptions encountered
    public Vector	exceptionList = new Vector();
    
    /**
     * Both lists start empty, so before anything is added the getters return zero-length arrays,
     * not null.
     */
    public TriggerResultImpl() {
	startedProcs = new ArrayList();
	choicesMade = new ArrayList();
    }

    public boolean succeeded() {
        return (!eventParseError && !triggerEvaluateError);
    }

    public boolean wasEventParseError() {
        return eventParseError;
    }
    
    public void setEventParseError(boolean b) {
        eventParseError = b;
    }
    
    public boolean wasTriggerEvaluationError() {
        return triggerEvaluateError;
    }

    // Once set, the evaluation error stays set.
    public void setTriggerEvaluationError(boolean b) {
        // OR keeps a true value: after set(true), a later set(false) leaves the flag true.
        triggerEvaluateError = triggerEvaluateError || b;
    }
    
    public long[] getStartedProcessInstanceIds() {
        long[] rslt = new long[startedProcs.size()];
        for (int i = 0; i < startedProcs.size(); i++) {
            // The cast holds because addStartedProcessId is the only method that adds to this
            // private list, and it always adds a Long.
            rslt[i] = ((Long)startedProcs.get(i)).longValue();
        }
        return rslt;
    }

    public void addStartedProcessId(long piId) {
        startedProcs.add(new Long(piId));
    }
    
    public TriggerChoiceMade[] getChoicesMade() {
        // The presized array's element type is the private impl class; callers see it only through
        // the TriggerChoiceMade interface.
        return ((TriggerChoiceMadeImpl[])choicesMade.toArray(new TriggerChoiceMadeImpl[choicesMade.size()]));
    }

    public void addChoiceMade(long piId, long actId, String choice) {
        choicesMade.add(new TriggerChoiceMadeImpl(piId, actId, choice));
    }
    
    public Exception[] getExceptions() {
        Exception[] exceptions = new Exception[exceptionList.size()];
        
        // exceptionList is public and filled directly by callers, so copyInto throws
        // ArrayStoreException if any element is not an Exception.
        exceptionList.copyInto(exceptions);
        
        return exceptions;
    }
    
    
    /**
     * The fields are set only in the constructor and have no setters.
     */
    private static class TriggerChoiceMadeImpl implements TriggerResult.TriggerChoiceMade,
        Serializable {
        
        private long procInstId, actInstId;
        private String choice;
        
        public TriggerChoiceMadeImpl(long piid, long actInstId, String choice) {
            this.procInstId = piid;
            this.actInstId = actInstId;
            this.choice = choice;
        }
        
        public long getProcessInstanceId() {
            return this.procInstId;
        }
        
        public long getActivityInstanceId() {
            return this.actInstId;
        }
        
        public String getChoiceMade() {
            return this.choice;
        }
        
        public String toString() {
            // Example output: "Choice: approve made on Activity Instance Id:7 on Process Instance
            // Id:3".
            StringBuffer sb = new StringBuffer("Choice: ");
            sb.append(choice).append(" made on Activity Instance Id:").append(actInstId);
            sb.append(" on Process Instance Id:").append(procInstId);
            return sb.toString();
        }
        
    } // end of class TriggerChoiceMadeImpl
    
} // end of class TriggerResultImpl
