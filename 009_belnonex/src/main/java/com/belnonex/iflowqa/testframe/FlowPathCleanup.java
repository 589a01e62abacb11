package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

/**
 * The purpose of this "test" is to remove all process
 * instances that have a title with the identifier
 * "%%TestProcess", together with all process plans
 * that have the identifier "%%TestProcess".  This cleans
 * up left over test process instances and plans.
 */
public class FlowPathCleanup extends BPMTestBase
{


    /**
     * Run tests for this test case:
     * <ol>
     *  <li>Query all process instances where title == %%TestProcess
     *  <li>Delete them.
     *  <li>Query all process plans where identifier == %%TestProcess
     *  <li>Delete them.
     */
    public void runTests(TestRecorder tr) throws Exception {
      
        // init runs outside the try, so a failing init also skips the logout in the finally block.
        init(tr);
        try {
            //1) login as the test user
            login();

            //query the tester process instances with a title like "%%TestProcess"
            WFObjectList list = WFObjectFactory.getWFObjectList(wfSession);
            
            // Equality filter on the literal "%%TestProcess".
            list.addFilter(
                WFObjectList.LISTFIELD_PROCESSINSTANCE_TITLE, "=", 
                "%%TestProcess");
            list.openBatchedList(0);
            
            //delete the retrieved instances
            while(true){
                // Fetches 20 at a time; a null or empty batch ends the loop.
                Object[] objList = list.getNextBatch(20);
                if(objList==null || objList.length==0)
                    break;
                
                for(int i=0; i<objList.length; i++){
                    ProcessInstance pi = (ProcessInstance)objList[i];
                    
                    long pid = pi.getId();
                    tr.log("Deleting Process Instance: "+pid+", "+pi.getName());
                    // A failed instance deletion is not caught here; it aborts the run and is
                    // rethrown wrapped below.
                    wfSession.deleteProcessInstance(pid);
                }
            }
            // Reached only when every matching instance was deleted.
            tr.markPassed("Succeeded in deleting all the Process Instances with  with Title == %%TestProcess");
            
            list = WFObjectFactory.getWFObjectList(wfSession);
            
            list.addFilter(
                3, "=", 
                "%%TestProcess");
            list.openBatchedList(8);
            
            // Plan deletions go on after a failure; only the count and the last exception are kept
            // for the report.
            int errorCount = 0;
            Exception lastError = null;
            //delete the retrieved plans
            while(true){
                Object[] objList = list.getNextBatch(20);
                if(objList==null || objList.length==0)
                    break;
                
                for(int i=0; i<objList.length; i++){
                    Plan plan = (Plan)objList[i];
                    
                    long pid = plan.getId();
                    tr.log("Deleting Plan: "+pid+", "+plan.getName());
                    try {
                        wfSession.deletePlan(pid);
                    } catch (Exception ex){
                        errorCount++;
                        lastError = ex;
                    }
                }
            }
            if(errorCount==0){
                tr.markPassed("Deleting all the test process plans with Identifier == %%TestProcess");
                
            } else {
                // lastError is set whenever errorCount is above zero, so toString() here always
                // has an object.
                tr.markFailed("Deleting all the test process plans with Identifier == %%TestProcess", lastError.toString());
            }
            
            
        } catch (Exception ex){
            throw new ExceptionWrapper(
               "Exception caught in main FlowPathCleanup test level", ex
            );
                
        } finally {
            // Logs out on every exit path without throwing, so the wrapped exception is not
            // replaced.
            logOutWithoutException();
        }
    }
}
