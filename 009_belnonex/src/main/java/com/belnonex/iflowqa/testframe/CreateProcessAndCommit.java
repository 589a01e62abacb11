/*
 * Logs in through the shared test base and starts one process instance from every plan that is not
 * private, recording a pass or failure for each plan on the recorder. runTests sets the recorder,
 * initialises, logs in, runs makeProcess and logs out. It calls close in every case, even when a
 * step throws. makeProcess loads all plans in batches, then works through them one at a time with
 * a 200 ms pause after each.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.util.Arrays;

public class CreateProcessAndCommit extends BPMTestBase
{

   /* (non-Javadoc)
    * @see com.belnonex.iflowqa.testframe.TestSet#runTests()
    */
   public void runTests(TestRecorder ntr) throws Exception
   {
      try
      {
         tr = ntr;
         init(tr);
         login();
         tr.markPassed(" login passed");
         makeProcess(wfSession);

         logOut();
         tr.markPassed(" login out");
      }
      catch (Exception e)
      {
         // The stack trace is printed and a note logged before the same exception is rethrown to
         // the caller.
         e.printStackTrace();
         tr.log("CreateProcessAndCommit caught exception: ");
         throw e;
      }
      finally
      {
         // close runs after success and after failure, including a failed init or login.
         close();
      }
   }

   /*
    * makeProcess()
    * goes through all Plans and starts a new process from each one
    * whose state is not 2.
    */
   private void makeProcess(WFAdminSession session) throws Exception
   {
      tr.log("Make IBPM Process\n");
      try
      {
         WFObjectList wfol = WFObjectFactory.getWFObjectList(session);

         wfol.openBatchedList(8);
         int size = wfol.estimateCount();

         Object[] plans = new Object[size];
         Object[] tempList = null;
         // if the list is too large, we can optimize by getting
         // batches equivalent to the batch size.  We can then
         // unroll the batches into our local array.
         // we are using tempList.
         if (size > 2000)
         {
            int j = 0;
            // Batches of 1000 are copied in order, and the array grows whenever more plans arrive
            // than the estimate allowed for.
            while((tempList = wfol.getNextBatch(1000)) != null)
            {
               if (j + tempList.length > plans.length)
               {
                  plans = Arrays.copyOf(plans, j + tempList.length);
               }
               for (int i = 0; i < tempList.length; i++)
               {
                  plans[j] = tempList[i];
                  j++;
               }
            }
            // Trims unused slots so that no null entry reaches the loop below. For example, an
            // estimate of 2500 with only 2300 plans returned leaves 2300 entries.
            plans = Arrays.copyOf(plans, j);
         }
         else if (size != 0)
         {
            plans = wfol.getNextBatch(size);
         }
         // Having no plans at all is recorded as a pass, not a failure.
         if(plans == null || plans.length == 0)
         {
            tr.markPassed("Total Plan Presenttt : either plans object is null or length is zero");
            return;
         }
         
         for (int i = 0; i < plans.length; i++)
         {
            try
            {
               tr.log("Trying to load plan");
               Plan plan = (Plan) plans[i] ;

               tr.log("Trying to make a process");
               // Private plans are not started, but they are still recorded as passes with an
               // explanatory message.
               if (plan.getState() != Plan.STATE_PRIVATE) {
                  ProcessInstance pi = plan.createProcessInstance();
                  pi.start();
                  tr.markPassed("Plan name : " + plan.getName() + "Process id : " + pi.getId());
               } else {
                  tr.markPassed("Could not create process Plan is privatePlan name" + plan.getName());
               }


            }
            catch (Exception e)
            {
               // A failure on one plan is recorded, and the loop goes on to the next plan.
               tr.markFailed("CreateProcessAndCommit caught exception: ", e.toString());
            }
            Thread.sleep(200);
         }
      } catch (Exception e) {
         // Rethrown unchanged to runTests, which logs it, rethrows it and still calls close.
         throw e;
      }
   }
   /**
    * Runs this test through TestDriver with only the class name as an argument.
    */
   public static void main (String[] args)
   {
      String[] newArgs = new String[1];
      newArgs[0] = "com.belnonex.iflowqa.testframe.CreateProcessAndCommit";

      TestDriver.main( newArgs );
   }
}
