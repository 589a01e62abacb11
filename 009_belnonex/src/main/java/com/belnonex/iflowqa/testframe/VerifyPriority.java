/*
 * Connects to a workflow server as an administrator and checks stored priorities for three kinds
 * of object: process definitions with their nodes, process instances with their node instances,
 * and work items. All results go to a UTF-8 log file. main runs the steps in a fixed order: the
 * constructor opens the log, logIn creates the shared session, the three verifications run, then
 * logOut. Each verification reads its list in batches of 10 until getNextBatch returns null, and
 * closes the list in a finally block. Every failure is caught and logged, so one failing step does
 * not stop the steps after it.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class VerifyPriority {
    

    /**
     * Null until logIn succeeds; all three verifications build their object lists from this
     * session.
     */
    private WFAdminSession wfSession;
    private TestRecorder tr;
    private java.io.Writer writer;
    private PrintWriter printWriter;
    /**
     * Expected default for node and node-instance priorities, and the condition under which a work
     * item must inherit its process instance's priority.
     */
    private static final int PRIORITY_NODE_UNDEFINED = -1;
    /**
     * Expected default priority of every process definition; the same value is also passed to
     * openBatchedList.
     */
    private static final int PRIORITY_PROCESSDEFINITION_UNDEFINED = 8;

    public VerifyPriority() {
        try {
            String[] args = { "" };        
            // The log is opened in append mode (true), so repeated runs accumulate in the same
            // file instead of overwriting it.
            FileOutputStream fos = new FileOutputStream( "./verifyPriority.log", true );
            writer = new java.io.OutputStreamWriter( fos, "UTF-8" );
        
            tr = new TestRecorderText( writer, true, args, "./" );
            printWriter = new PrintWriter(writer);
            print("verifyPriority process started\n\n", null);
        } catch (Exception e) {
            // If construction fails before printWriter is set, print's write throws, and its catch
            // falls back to System.out, so this message is still shown.
            print("Exception while initializing", e);
        }
    }

    private void logIn() {
          try {
              print("logIn()\n", null);
              tr.getRequiredProperty( "TWFTransportType" );
              wfSession = WFObjectFactory.getWFAdminSession();
              wfSession.initForApplication(null, tr.getProps());
              // The server name has "Flow" appended, so a servername property of "qa1" logs in to
              // "qa1Flow".
              wfSession.logIn( tr.getRequiredProperty( "servername" )+"Flow",                               
                               tr.getRequiredProperty( "username" ),
                               tr.getRequiredProperty( "password" ));    
          } catch (Exception e) {
              print("Failed to Login", e);
          }
    }

    private void logOut() {
          try {
              print("\nlogOut()\n", null);
              wfSession.logOut();
          } catch (Exception e) {
              print("Failed to Logout", e);
          }
        
    }
    
    private void verifyPDAndNodePriority() {
        print("\nverifyPDAndNodePriority()\n", null);
        WFObjectList objectList = WFObjectFactory.getWFObjectList(wfSession);
        Plan plan = null;
        try {                          
            objectList.openBatchedList(PRIORITY_PROCESSDEFINITION_UNDEFINED);
            Object[] procDefList = null;
            int batchSize = 10;
            long pdFailedInPriorityCheck = 0;
            int nodeFailedInPriorityCkeck = 0;
            Node[] nodes = null;
            while ((procDefList = objectList.getNextBatch(batchSize)) != null) {
              for (int i = 0; i < procDefList.length; i++) {        
                    plan = (Plan) procDefList[i];
                    // A definition whose priority is not 8 is counted as failed, and its nodes are
                    // not examined at all.
                    if(plan.getPriority() != PRIORITY_PROCESSDEFINITION_UNDEFINED) {
                        pdFailedInPriorityCheck++;
                        print("ProcessDefinition with Id : " + plan.getId() + "Failed in default priority check!\n\n", null);
                    } else {
                        // Reset for each plan so the per-plan summary counts only that plan's
                        // nodes.
                        nodeFailedInPriorityCkeck = 0;
                        nodes = plan.getNodes();
                         for(int j = 0; j<nodes.length; j++) {
                             if(nodes[j].getPriority() != PRIORITY_NODE_UNDEFINED) {
                                 nodeFailedInPriorityCkeck++;
                                print("ActivityDefinition with Id : "+ nodes[j].getNodeId() + " and of ProcessDefinition Id: " + plan.getId() + "Failed in default priority check!\n", null);
                             }
                         }
                         print("\n ProcessDefinition : '"+plan.getName()+"' Passed default priority verification.", null);
                         // Passed is derived as total minus failed, so a plan with 5 nodes of
                         // which 2 are not -1 reports Passed : 3 and Failed : 2.
                         print("\n Total Nodes verified : " + nodes.length + "| Passed : " + (nodes.length-nodeFailedInPriorityCkeck) + "| Failed : " + nodeFailedInPriorityCkeck, null);
                    }
               }
            }
            print("\nVerification for ProcessDefinition and ActivityDefinition priority Passed successfully.\n\n", null);
            // The totals rely on estimateCount rather than a count of scanned items, so Passed is
            // an estimate minus an exact failure count; for example, estimate 20 with 3 failures
            // prints Passed: 17.
            print("\n\nTotal ProcessDefinition Scanned: " + objectList.estimateCount() + "| Passed: " + (objectList.estimateCount()-pdFailedInPriorityCheck) + "| Failed: " + pdFailedInPriorityCheck, null);
        } catch (Exception e) {
            print("\nException while Priority verification for ProcessDefinition and ActivityDefinition." ,e); 
        } finally {
            try {
                objectList.closeList();
            } catch (Exception e) {
                print("Exception while closing list.", e);
            }
        }
    }
    
    private void verifyNodeInstancePriority() {
        print("\nverifyPIAndNodeInstancePriority()\n", null);
        WFObjectList objectList = WFObjectFactory.getWFObjectList(wfSession);
        ProcessInstance pi = null;
        try {
            int batchSize = 10;
            int nodeInstanceFailedInPriorityCkeck = 0;
            objectList.openBatchedList(0);
            Object[] procInstList = null;   
            NodeInstance[] nodeInstances = null;
            while ((procInstList = objectList.getNextBatch(batchSize)) != null) {
              for (int i = 0; i < procInstList.length; i++) {        
                    pi = (ProcessInstance) procInstList[i]; 
                    // Only node-instance priorities are checked here; the process instance's own
                    // priority is not compared with anything.
                    nodeInstanceFailedInPriorityCkeck = 0;
                    nodeInstances = pi.getMemberNodeInstances();
                     for(int j = 0; j<nodeInstances.length; j++) {
                         if(nodeInstances[j].getPriority() != PRIORITY_NODE_UNDEFINED) {
                            nodeInstanceFailedInPriorityCkeck++;
                            print("ActivityInstance with Id : "+ nodeInstances[j].getNodeId() + " and of ProcessInstance Id: " + pi.getId() + "Failed in default priority check!\n", null);
                         }
                     }
                 
                     print("\n ProcessInstance : '"+pi.getId()+"' passed priority verification.", null);
                     print("\n Total NodesInstances verified : " + nodeInstances.length + "| Passed : " + (nodeInstances.length-nodeInstanceFailedInPriorityCkeck) + "| Failed : " + nodeInstanceFailedInPriorityCkeck, null);   
               }
            }
            print("\nVerification for ActivityInstance priority Passed successfully.\n\n", null);
            print("\nTotal ProcessInstance Scanned: " + objectList.estimateCount(), null);
        } catch (Exception e) {
            print("Exception while Priority verification." ,e); 
        } finally {
            try {
                objectList.closeList();
            } catch (Exception e) {
                print("Exception while closing list.", e);
            }
        }
    }
    
    private void verifyWIPriority() {
        print("\nverifyWIPriority()\n", null);
        WFObjectList objectList = WFObjectFactory.getWFObjectList(wfSession);
        WorkItem wi = null;
        try {          
            objectList.openBatchedList(PRIORITY_PROCESSDEFINITION_UNDEFINED);
            int batchSize = 10;
            long wiFailedInPriorityCheck = 0;
            NodeInstance ni = null;
            objectList.closeList();
            // The batches read below come from this list, opened with argument 6.
            objectList.openBatchedList(6);
            Object[] witList = null;
            while ((witList = objectList.getNextBatch(batchSize)) != null) {
              for (int i = 0; i < witList.length; i++) {        
                    wi = (WorkItem) witList[i];
                    ni = wi.getNodeInstance();
                    // A work item is checked only when its node instance keeps the -1 default; in
                    // that case the work item's priority must equal its process instance's
                    // priority. Work items whose node has an explicit priority always count as
                    // passed.
                    if(ni.getPriority() == PRIORITY_NODE_UNDEFINED && wi.getPriority() != wi.getProcessInstance().getPriority()) {
                        wiFailedInPriorityCheck++;
                        print("WorkItem with Id : " + wi.getId() + "of ProcessInstance Name: " + wi.getProcessInstanceName() + "Failed in priority check!\n", null);
                        print("Above WorkItem priority should be equal to ProcessInstance priority, as the activity priority is PRIORITY_UDEFINED(-1).\n", null);
                   }
               }
            }
            print("\nVerification for WorkItem priority Passed successfully.\n\n", null);
            print("\nTotal WorkItem Scanned: " + objectList.estimateCount() + "| Passed : " + (objectList.estimateCount()-wiFailedInPriorityCheck) + "| Failed : " + wiFailedInPriorityCheck, null);
        } catch (Exception e) {
            print("Exception while Priority verification." ,e); 
        } finally {
            try {
                objectList.closeList();
            } catch (Exception e) {
                print("Exception while closing list.", e);
            }
        }
    }
    
    /**
     * Writes optional text and an optional stack trace to the log. Both may be null. The writer is
     * flushed on every call so the log is complete even if the run stops abruptly.
     */
    private void print(String text, Exception e) {
      try {
        if ( text!=null )
        printWriter.write( text);
        if ( e!=null ) {
          printWriter.write( "\n" );
          e.printStackTrace(printWriter);
          printWriter.write( "\n" );                    
        }
        printWriter.flush();
      } catch (Exception e1) {
        System.out.println("Failed to write in log File:  \n Result: " + text);
        e1.printStackTrace();
      }
    };

public static void main(String[] args) {
    // The order matters: the constructor creates the writer used by print, and logIn sets
    // wfSession, which every verification needs.
    VerifyPriority verifyPriority = new VerifyPriority();
    verifyPriority.logIn();
    verifyPriority.verifyPDAndNodePriority();
    verifyPriority.verifyNodeInstancePriority();
    verifyPriority.verifyWIPriority();
    verifyPriority.logOut();
}
}
