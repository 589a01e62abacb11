/*
 * Test set that imports an XPDL file named on the command line, starts a process from it and
 * drives its work items until the instance closes or polling gives up. The outcome is then judged
 * from data items on the instance. Work items on voting activities are handled once for each
 * "user:value" token in the VotingList data item, logging in as that user. A "stop" token instead
 * writes driver-control data items and ends handling. Other work items are handled with the
 * configured credentials. A test is positive unless an __ErrorMessage data item exists; in that
 * case the text of _ProcessException must contain the expected message.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * VotingXPDLTest extends BPMTestBase
 * 
 */
public class VotingXPDLTest extends BPMTestBase  
implements com.belnonex.iflowqa.testframe.TestSet {  

    /**
     * Set in runTests and used as the prefix of every result reported by determineResult.
     */
    String reportId;


    public void runTests(com.belnonex.iflowqa.testframe.TestRecorder ltr)
            throws Exception {
 
        init(ltr);
        debug("Voting XPDL runTests()");

        Plan plan;
        ProcessInstance pi;
        String filename = null;
        try {
          // log in
            login();

          String[] commandLineArgs = tr.getCommandLineArgs();
          // Requires at least two command-line arguments; the XPDL file name is the second one.
          filename = commandLineArgs[1];
          plan = importXPDL(filename);
         
          // Report the issue to the test framework
          
          String nameWithoutExtension = filename;
          int dotpos = filename.lastIndexOf(".");
          // Only an extension after the first character is stripped, so "tests/vote/basic.xpdl"
          // becomes reportId "FP:tests.vote.basic", while ".xpdl" is kept whole.
          if (dotpos > 0)
            nameWithoutExtension = filename.substring(0, dotpos);
          reportId = "FP:" + nameWithoutExtension.replace('/', '.');
          tr.log("Plan " + lastImportedPlan + " : "  
              + " VotingXPDLTest started for " + filename);
         
             
          pi = createProcess(plan);

          // determineResult runs on both branches, so a timeout still produces a reported result
          // rather than just an exception.
          if (!handleWorkItems(pi)) {
              debug("work Items not handled");
              // if the work items could NOT be handled within the timeout:
              determineResult(pi);
              return;
          } else {
              debug("work Items handled");
              determineResult(pi);
          }
        } catch (Exception e) {
            throw new ExceptionWrapper(
              "Exception caught in main test level", e);
        } finally {
            // Runs on success, early return and failure alike, so the session is always released.
            logOutWithoutException();
        }
    } // runTests





  /**
   * Analyse process instance state and report to test framework.
   * 
   * @param pi
   *          The process instance to be analysed
   * @throws Exception
   */
  private void determineResult(ProcessInstance pi) throws Exception {

    // Report the success to the test framework
    DataItem di = pi.getDataItem("TestResult");
    if ( di==null ) {
        debug("Test Result UDA is null");
      throw new Exception ("The UDA named 'TestResult' is not present in this process.");
    }
    debug(di.getValue());
    // check for negative test case indication
    DataItem expDi = pi.getDataItem( "__ErrorMessage" );
    // The presence of __ErrorMessage alone decides whether the test is treated as negative; its
    // value is used only as the expected text.
    if ( expDi==null ) {
      // positive test
      if (pi.getState() != ProcessInstance.STATE_CLOSED)
        testAndReport(reportId + " state",
            pi.getState(),
                8);
      testAndReport(reportId + " value",
          di.getValue(), "Passed");
      return;
    } 
    
    // negative test
    DataItem actDi = pi.getDataItem( "_ProcessException" );
    if ( actDi==null ) {
      throw new Exception ("Negative test case identified because '__ErrorMessage' is defined, but invalid negative test because '_ProcessException' is not defined.");
    }
        
    String expectedValue = expDi.getValue();
    String actualValue = actDi.getValue();
    // A substring match: expected "timeout" passes when the actual text is "Activity timeout
    // reached".
    if ( actualValue.indexOf( expectedValue )!=-1 ) {
      // test passed
      markPassed("Negative_" + reportId);
    } else {
      markFailed("Negative_" + reportId, 
          "Expected '" + expectedValue + "' but actually got '" + actualValue + "'.");
    }

  }




 /**
  * Handle all work items until the processInstance has reached a final state.
  * 
  * @param pi
  * @return true when successful. After about 30 seconds without work items the
  *         method still returns true when the process instance is in closed state
  *         but returns false when the process instance is not in closed state.
  */
 private boolean handleWorkItems(ProcessInstance pi) throws Exception {

     debug("handleWorkItems()");
   
     Random randNo = new Random();
     
     try {
         // give up after about 30 seconds if nothing happens!
         int noWorkListGuard = 300;
         while (true) {
           if (pi.getState() == ProcessInstance.STATE_CLOSED) {
                debug("process instance in closed state");
                return true;
           } 
         
           WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
           // The id is quoted as a string literal, so instance 42 filters on '42'.
           wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'" + pi.getId() + "'");         
           
           wfol.openBatchedList(11);
           Object[] workItemList = wfol.getNextBatch(0L, 99);
           
           if (workItemList == null || workItemList.length == 0) {

             // if we havent seen a work list for some time: give up!
             if (noWorkListGuard-- < 0 ) {
                 // check whether this has been a negative test case         
                 DataItem expDi = pi.getDataItem( PEXCEPTION_UDA );
                 if ( expDi!=null ) {
                    return checkNegativeTestCase(pi);
                 }                               
                 return false;
               } 

             Thread.sleep(100L);
               
             if (pi.getState() == ProcessInstance.STATE_CLOSED) {
                 return true;
             }
                         
             // retry
             continue;
           }
          
           // One work item is picked at random from the batch, so the handling order can differ
           // between runs.
           WorkItem workItem = ((WorkItem) workItemList[randNo.nextInt(workItemList.length)]);
           
           NodeInstance nInstance = workItem.getNodeInstance();
           
           // voting activity
           if ( nInstance.getType()==NodeInstance.TYPE_VOTING_ACTIVITY) {
        	   debug("Voting Activity Node...");
        	   
        	   //Get the Voting List
        	 DataItem di = pi.getDataItem("VotingList");
            	   String votingList = di.getValue();
        	 	
                   // Tokens look like "alice:yes". With index 5, uName is "alice" and the value
                   // "yes" is passed on, with the user name also used as the password.
                   String[] usersList = splitString(votingList);
                   
                   for ( int i=0; i<usersList.length; i++ ) {
                   	
                   	String aUser = usersList[i]; 
                   	FlowPath test = new FlowPath();
                   	// A token without ':' gives -1 here, and the substring below then throws; the
                   	// outer catch handles that exception.
                   	int index = aUser.indexOf(':');
                   	String uName = aUser.substring(0, index);
                   	int end = aUser.length();
                   	tr.log( i + "-- > " + "Plan " + lastImportedPlan + " : " + "Token :" + aUser);
                   	// The check uses the untrimmed name, so " stop:3" is treated as a user.
                   	// "STOP:3" matches, sets __DriverControlLimit to "3", and leaves the remaining
                   	// tokens unprocessed.
                   	if ( uName.equalsIgnoreCase("stop") ) {
                   		pi.startEdit();
                   		Properties props = new Properties();
                   		props.put("__DriverControlLimit", usersList[i].substring(index+1, end));
                   		props.put("__DriverControl", "stop");
                   		pi.setDataItemValues( props);
                   		pi.commitEdit();
                   		tr.log("Plan " + lastImportedPlan + " : " 
                   				+ "After Commit");
                   		return true;
                   	}
                   	debug("test.logInAndHandleWorkItems(" + "tr," + uName.trim() + "," + uName.trim()+"," + pi+"," + aUser.substring(index+1, end) + ")");
                   	test.logInAndHandleWorkItems(tr,uName.trim(),uName.trim(),pi,aUser.substring(index+1, end));                        
               }
           	Thread.sleep(200L);
           } else {
               // claim and handle
        	   FlowPath test = new FlowPath();
        	   String uName = tr.getRequiredProperty( "username" );
               String uPass = tr.getRequiredProperty( "password" );              
               debug("test.logInAndHandleWorkItems(" + "tr," + uName.trim() + "," + uPass.trim()+"," + pi+","+"default)");
               test.logInAndHandleWorkItems(tr, uName, uPass,pi,"default");           
          
           }
         }
       } catch (Exception e) { 
         tr.log("Plan " + lastImportedPlan + " : " 
             + "in Handle" + e.getMessage());
         debug(pi.getName());
         // Without a _ProcessException item, any exception ends handling with false.
         if ( pi!=null && pi.getDataItem("_ProcessException")!=null) {
           pi.startEdit();
           // The cause's message, or the exception's own when it has no cause, is stored in
           // _ProcessException before checkNegativeTestCase inspects the instance.
           pi.getDataItem("_ProcessException").setValue(  (e.getCause() != null ? e.getCause() : e).getMessage() );
           pi.commitEdit();
           tr.log(pi.getDataItem("_ProcessException").getValue());
           // When the negative check passes, control falls through to return true.
           if(!checkNegativeTestCase( pi)) {
             throw new ExceptionWrapper("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e );
           }
         } else {
         return false ;
         }
       }
       return true;  
     }//handle workitems
  
  /**
   * Splits on every comma, keeping empty middle and leading pieces but dropping a trailing empty
   * one. For example, "a:1,,b:2," gives "a:1", "", "b:2", and ",a" gives "", "a". Null or empty
   * input gives an empty array, so the voting loop does nothing.
   */
  private static String[] splitString(String commaList) {
     if ( commaList==null || commaList.length()==0 ) return new String[0];

     Vector v = new Vector();
     int startPos = 0;
     int pos = commaList.indexOf(',');
     while ( pos>=0 && startPos<commaList.length()) {
           v.add(commaList.substring(startPos, pos));
           startPos = pos+1;
           pos = commaList.indexOf(',', startPos);
     }
     if (startPos<commaList.length())
         v.add(commaList.substring(startPos));
     int num = v.size();
     String[] result = new String[num];
     for (int i=0; i<num; i++)
         result[i] = (String)v.elementAt(i);

     return result;
 }
  
}
