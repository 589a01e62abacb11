package com.belnonex.ibpm.analytics.eventlistener;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceIntf;

import java.util.List;

/**
 * AnalyticEventListener is an interface to be implemented by
 * any class which wants to listen to event listener to create analytic event
 *
 */
public interface AnalyticEventListener {    
    /**
     * Creates a Process Instance Created Event message
     */
    void createProcessCreatedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst,ProcessInstanceAVLElement [] procInstAvl)  ; 
    
    /**
     * Creates a Process Instance Started Event message
     */
    void createProcessStartedEvent(DbService dbService, TWFEvent evt , ProcessInstanceIntf procInst); 
    
    /**
     * Creates a Process Instance Modified Event message
     */
    void createProcessModifiedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst, String causeOwner, String procDefName) ;
    
    /**
     * Creates a Process Instance Error Event message
     */
    void createProcessErrorEvent(DbService dbService, TWFEvent evt); 
    
    /**
     * Creates a Process Instance Resumed Event message
     */
    void createProcessResumedEvent(DbService dbService, TWFEvent evt) ;
    
    /**
     * Creates a Process Instance Suspended Event message
     */
    void createProcessSuspendedEvent(DbService dbService, TWFEvent evt) ;    
    
    /**
     * Creates a Process Instance Closed Event message
     */
    void createProcessClosedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst)  ;
    
    /**
     * Creates a Node Instance Activated Event message
     */
    void createNodeActivatedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, long procInstBusId, String owner, ProcessInstanceIntf procInst) ;
    
    /**
     * Creates a Node Instance modified Event message
     */
    void createNodeModifiedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;
     
    /**
     * Creates a Node Instance Created Event message
     */
    void createNodeCreatedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;
    
    /**
     * Creates a Node Instance Make Choice Result Event message
     */
    void createNodeMakeChoiceEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, long totalWorkTime, long procInstBusinessId, ProcessInstanceIntf procInst, long arrowInstId) ;
    
    /**
     * Creates a Node Instance Closed Event message
     */
    void createNodeClosedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst);
    
    /**
     * Create an Analytics Event message for total work time for a node activation
     */
    void createNodeRecordWorkTime(DbService dbService, TWFEvent evt , ProcessInstanceIntf procInst, ActivityInstanceStruct ai, long totalWorkTime);
    
    /**
     * Create an Node Voting Analytic Event 
     */
    void createNodeVotingResultEvent(DbService dbService, TWFEvent evt , ActivityInstanceStruct ai, String votedArrow, ProcessInstanceIntf procInst, long totalWorkTime);
    
    /**
     * Create an Abort Process Instance Event
     */
    void createProcessAbortedEvent(DbService dbService, TWFEvent evt , ProcessInstanceIntf procInst);
    
    /**
     * Creates a Sub Process Launch
     */
    void createSubProcessCreatedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;
    
    /**
     * Creates a Sub Process Resume Error Event message
     */
    void createSubProcessErrorEvent(DbService dbService, TWFEvent evt, long procInstId);        
                      
    /**
     * Creates a Node Work Item Accepted message
     */
    void createWorkItemAcceptedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;
    
    /**
     * Creates a Node Work Item Declined message
     */
    void createWorkItemDeclinedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;
    
    /**
     * Creates a Node Work Item Reassigned message
     */
    void createWorkItemReassignedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, String oldUser, String[] newUser, ProcessInstanceIntf procInst);
    
    /**
     * Creates a Node Work Item Resumed Message
     */
    void createWorkItemResumedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;
    
    /**
     * Creates a Node Work Item Suspended message
     */
    void createWorkItemSuspendedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;
    
    /**
     * Creates a Sub Process Aborted Event message
     */
    void createSubProcessAbortedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) ;        
    
    /**
     * commitTxn this method is used to commit the changes made to all the meta classes.
     */
        void commitTxn(List createTxns) ;

    /**
     * Creates a Node Recall Event message
     */
        void createNodeRecallEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst) ;    

    /**
     * Creates a Comment Added Event message
     */
        void createCommentAddedEvent(DbService dbService, ProcessInstanceIntf procInst, CommentStruct commentStruct) ;    

    /**
     * Creates a Comment Deleted Event message
     */
        void createCommentDeletedEvent(DbService dbService, ProcessInstanceIntf procInst, CommentStruct commentStruct) ;
}
