package com.belnonex.ibpm.analytics.eventlistener;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceIntf;

import java.util.List;

/**
 * @Description: Create an implementation of AnalyticEventListener used for no operational to create Analytics Events
 * use this implementation if switching off Analytic events.
 * 
 */
public class AnalyticEventMessageNOP implements AnalyticEventListener{
    /**
     * Do not create a Process Instance Started Event message
     */
    public void createProcessStartedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst){
    }
    
    /**
     * Do not create a Process Instance Modified Event message
     */
    public void createProcessModifiedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst, String causeOwner, String causePriviledge)  {
    }   
    
    /**
     * Do not create a Node Instance Activated Event message
     */
    public void createNodeActivatedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, long procInstBusId, String owner, ProcessInstanceIntf procInst){
    }      
    
    /**
     * Do not create a Node Instance Modified Event message
     */
    public void createNodeModifiedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai,ProcessInstanceIntf procInst){
    }      
    
    /**
     * Do not create a Node Instance Created Event message
     */
    public void createNodeCreatedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) {
    }
    
    /**
     * Do not create a Node Instance Make Choice Result Event message
     */
    public void createNodeMakeChoiceEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, long totalWorkTime, 
            long procInstBusinessId, ProcessInstanceIntf procInst, long arrowInstId) {
    }
    
    /**
     * Do not create a Node Instance Closed Event message.
     */
    public void createNodeClosedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct ai,ProcessInstanceIntf procInst){
    }

    /**
     * Do not create a Process Instance Closed Event message.
     */
    public void createProcessClosedEvent(DbService dbService,TWFEvent evt, ProcessInstanceIntf procInst){
    }

    /**
     * Do not create a Process Instance Error Event message.
     */
    public void createProcessErrorEvent(DbService dbService,TWFEvent evt){
    }

    /**
     * Do not create a Process Instance Resumed Event message.
     */
    public void createProcessResumedEvent(DbService dbService,TWFEvent evt){
    }

    /**
     * Do not create a Process Instance Suspended Event message.
     */
    public void createProcessSuspendedEvent(DbService dbService,TWFEvent evt){
    }

    /**
     * Do not create a Process Instance Created Event message.
     */
    public void createProcessCreatedEvent(DbService dbService,
            TWFEvent event, ProcessInstanceIntf procInst, ProcessInstanceAVLElement[] procInstAvl) {
    }      
    
    /**
     * Do not create a Node Work Item Accepted message.
     */
    public void createWorkItemAcceptedEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) {
    }
           
    /**
     * Do not create a Node Work Item Declined message.
     */
    public void createWorkItemDeclinedEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) {
    }
    
    /**
     * Do not create a Node Work Item Reassigned message.
     */
    public void createWorkItemReassignedEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, String oldUser, String[] newUsers,ProcessInstanceIntf procInst) {
    }
    
    /**
     * Do not create a Node Work Item Resumed message.
     */
    public void createWorkItemResumedEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) {
    }
    
    /**
     * Do not create a Node Work Item Suspended message.
     */
    public void createWorkItemSuspendedEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) {
    }
    
    /**
     * Do not create an Analytics Event message for total work time
     */
    public void createNodeRecordWorkTime(DbService dbService,TWFEvent evt, ProcessInstanceIntf procInst, ActivityInstanceStruct ai, long totalWorkTime) {
    }
    
    /**
     * Do not create a Node Voting Analytic Event 
     */
    public void createNodeVotingResultEvent(DbService dbService,TWFEvent evt , ActivityInstanceStruct ai, String votedArrow, ProcessInstanceIntf procInst, long totalWorkTime) {
    }
    
    /**
     * Do not create an Abort Process Instance Event
     */
    public void createProcessAbortedEvent(DbService dbService,TWFEvent evt , ProcessInstanceIntf procInst) {
    }
    
    /**
     * Do not create a Sub Process Call Event 
     */
    public void createSubProcessCreatedEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst)  {
    }
    
    /**
     * Do not create a Sub Process Resume Error Event message 
     */
    public void createSubProcessErrorEvent(DbService dbService,TWFEvent evt, long procInstId) {
    }
    
    /**
     * Do not create a Sub Process Aborted Event message
     */
    public void createSubProcessAbortedEvent(DbService dbService,TWFEvent evt, ActivityInstanceStruct ai, ProcessInstanceIntf procInst) {    
    }
    
    /**
     * commitTxn this method is not use in this case.
     */
    public void commitTxn(List createTxns) {
       
    }

    /**
     * Do not create a Node Recall Event message
     */
    public void createNodeRecallEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst) { 

    }    

    /**
     * Do not create a Comment Added Event message
     */
    public void createCommentAddedEvent(DbService dbService, ProcessInstanceIntf procInst, CommentStruct commentStruct) { 

    }    
    /**
     * Do not create a Comment Deleted Event message
     */
    public void createCommentDeletedEvent(DbService dbService, ProcessInstanceIntf procInst, CommentStruct commentStruct) { 

    }    

}
