package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Hashtable;
import java.util.Random;

/**
 * Test driver: imports the XPDL named on the command line, creates a process from it and completes
 * work items as their assignees until the process completes, fails or stalls, then reports the
 * result from the TestResult UDA.
 */
public class FlowPath extends BPMTestBase
{
    // keep a map of users to passwords
    Hashtable passwordMap = new Hashtable();
    /**
     * Activity names for which a runtime subprocess was already started.
     */
    Hashtable runtimeSubprocessGuard;
    Random randNo = new Random();
    
    /**
     * For "tests/a/b.xpdl" this becomes "FP:tests.a.b".
     */
    String reportId;
    
    public FlowPath()
    {
        runtimeSubprocessGuard = new Hashtable();
    }
    
    public void runTests(TestRecorder recorder) throws Exception
    {
        init(recorder);

        String filename = null;
        try
        {
            login();
            
            String[] commandLineArgs = tr.getCommandLineArgs();
            if (commandLineArgs == null)
            {
                throw new Exception("commandLineArgs is null, must have the name of the XPDL files to import in the command line args.");
            }
            if (commandLineArgs.length < 2)
            {
                throw new Exception("second parameter is missing: must pass the name of the XPDL files to import as the second command line argument.");
            }
            // Only the second argument is read here.
            filename = commandLineArgs[1];
            if (filename == null)
            {
                throw new Exception("filename is null, must have the name of the XPDL files to import in the command line args.");
            }
            // Backslashes are rejected so the directory split below needs to look for '/' only.
            if (filename.indexOf("\\") > -1)
            {
                throw new Exception("A file name was specified with back-slashes, this is not portable, and not necessary.  Please try again with forward slashes (which works fine on Windows).");
            }
            
            filePath = "";
            
            String nameWithoutExtension = filename;
            int dotpos = filename.lastIndexOf(".");
            // "> 0" keeps a name that starts with its only dot, such as ".xpdl", whole.
            if (dotpos > 0)
            {
                nameWithoutExtension = filename.substring(0, dotpos);
            }
            
            reportId = "FP:" + nameWithoutExtension.replace('/', '.');
            
            int lastSlashPos = filename.lastIndexOf("/");
            if (lastSlashPos > -1)
            {
                // Keeps the trailing slash: "tests/a/b.xpdl" gives "tests/a/". Child and
                // subprocess files are resolved against this; it stays "" when there is no slash.
                filePath = filename.substring(0, lastSlashPos+1);
            }

            // import the main plan
            Plan plan = importXPDL(filename);
            
            // Each child file is imported once per run, even when several nodes name it.
            Hashtable duplicateGuard = new Hashtable();
            Node[] nodes = plan.getNodes();
            // web may have dependant child processes
            if (plan.getDesc().equalsIgnoreCase("HasWebChild"))
            {
              // Here the plan description is checked and the children are imported before the
              // process is created; loadSubProcessXPDL checks the process description for the same
              // marker and skips the child import when it is set.
              for (int i=0;i<nodes.length;i++)
              {
                      String desc = nodes[i].getDesc();
                      
                      if (desc.startsWith("createChildPlan="))
                      {
                          // 16 is the length of "createChildPlan=".
                          String bFile = filePath + desc.substring(16);
                          if (duplicateGuard.get(bFile) == null)
                          {
                              tr.log("Loading XPDL: " + tr.getTestDir() + bFile);
                              tr.log("importing child******");
                              importXPDL(bFile);
                              duplicateGuard.put(bFile, bFile);
                              // short delay between imports
                              Thread.sleep(100);
                          }
                      }
              }
            }
            // create the process from the imported plan
            ProcessInstance pi = createProcess(plan);
            // check for negative test case
            if (pi.getDescription().indexOf("Negative Test Passed") > -1)
            {
                // nothing else to do
            }
            else {  // not Negative Test
                SafeSleep sleeper = new SafeSleep("SafeSleeping till process id " + pi.getId() + " goes to running state");
                // wait until the process is running (7) or in error (10)
                while (pi.getState() != ProcessInstance.STATE_RUNNING && pi.getState() != ProcessInstance.STATE_ERROR)
                {
                    debug("Process instance " + pi.getId() + " is not running yet, still waiting...");
                    sleeper.nap();
                }
                // get password info
                getPasswordMap(pi);
    
                runProcessToCompletion(pi);

                determineResult(pi);
            }
            
        }
        catch (Exception e)
        {
            throw new ExceptionWrapper("Exception caught in main FlowPath test level", e);
        }
        finally
        {
        	// Errors from logOut are dropped so they cannot replace an exception already thrown
        	// from the try block.
        	try
        	{
        		logOut();
        	}
        	catch (Exception e)
        	{
               }        	
        }
    }
    
    private void getPasswordMap(ProcessInstance pi)
    {
        // initialise password map
        passwordMap.put(this.username.toLowerCase(), this.password);

        // Entries have the form "user:password"; both parts are lowercased.
        String passwordm = tr.getProperty("PasswordMap", "iflow:iflow");
        String[] usersList = Utils.splitString(passwordm);
        
        for (int i = 0; i < usersList.length; i++)
        {
            String aUser = usersList[i].trim();
            // An entry without ':' makes substring throw, which ends the test.
            int index = aUser.indexOf(':');
            String uName = aUser.substring(0, index).toLowerCase();
            String uPass = aUser.substring(index+1).toLowerCase();
            passwordMap.put(uName, uPass);
        }
    }
    /**
     * Load a list of extra XPDLs listed in a UDA, and the child plans named by the plan's nodes.
     * 
     * @param pi the process instance whose UDA and plan are read
     * @throws Exception
     */
    private void loadSubProcessXPDL(ProcessInstance pi) throws Exception
    {
        // read the UDA "SubProcessXPDL" and prepend the file path of the main XPDL to each entry
        Hashtable duplicateGuard = new Hashtable();
        // Optional UDA; its entries are paths relative to the main XPDL's directory.
        DataItem di = pi.getDataItem("SubProcessXPDL");
        if (di != null)
        {
            String xpdlList = di.getValue();
            String[] xpdlFiles = Utils.splitString(xpdlList);
            for (int i=0;i<xpdlFiles.length;i++)
            {
                String aFile = filePath + xpdlFiles[i].trim();
                if (duplicateGuard.get(aFile) == null)
                {
                    tr.log("-->" + tr.getTestDir() + "Loading XPDL: " + aFile);
                    importXPDL(aFile);
                    duplicateGuard.put(aFile, aFile);
                }
            }
            
        }
        
        // web may have a dependant child processes

        // only load the child plans here when the process is not marked as having a web child
        if (!pi.getDescription().equalsIgnoreCase("HasWebChild"))
        {
            // Runs only when the process is not marked HasWebChild; for those the children were
            // imported in runTests before the process was created.
            Plan plan = pi.getPlan();
            Node[] nodes = plan.getNodes();
            for (int i=0;i<nodes.length;i++)
            {
                String desc = nodes[i].getDesc();
                
                if (desc.startsWith("createChildPlan="))
                {
                    String bFile = filePath + desc.substring(16);
                    if (duplicateGuard.get(bFile) == null)
                    {
                        tr.log("Loading XPDL: " + tr.getTestDir() + bFile);
                        importXPDL(bFile);
                        duplicateGuard.put(bFile, bFile);
                    }
                }
            }
        }
    }
    
    /**
     * TestResult is always required. Without __ErrorMessage the test is positive: the state must
     * be 8 and TestResult "Passed". With it, _ProcessException must contain the expected text; an
     * empty expected text matches any message.
     */
    private void determineResult(ProcessInstance pi) throws Exception
    {
        // FIND ACTUAL RESULT FROM PROCESS
        DataItem di = pi.getDataItem("TestResult");
        if (di == null)
        {
            throw new Exception("The UDA named 'TestResult' is not present in this process.");
        }
        
        // CHECK for Negative Test Case
        DataItem expDi = pi.getDataItem("__ErrorMessage");
        if (expDi == null)
        {
            // not negative test; the process is expected to be completed (8)
            if (pi.getState() != ProcessInstance.STATE_CLOSED)
            {
                // Reported only when the state differs, so a completed process yields a single
                // value report.
                testAndReport(reportId + " state", pi.getState(), 8);
            }
            testAndReport(reportId + " value", di.getValue(), "Passed");
            return;
        }

        // Negative Test Case
        // FIND THE ACTUAL PROCESS ERROR MESSAGE
        DataItem actDi = pi.getDataItem("_ProcessException");
        if (actDi == null)
        {
            throw new Exception("Negative test case identified because '__ErrorMessage' is defined, but invalid negative test because '_ProcessException' is not defined.");
        }
        String expectedValue = expDi.getValue();
        String actualValue = actDi.getValue();
        // SEE if there is a match
        if (actualValue.indexOf(expectedValue) != -1)
        {
            markPassed("Negative_" + reportId);
        }
        else
        {
            markFailed("Negative_" + reportId, "Expected '" + expectedValue + "' but actually got '" + actualValue + "'.");
        }
    }

    private void shuffleWorkItems(Object[] list)
    {
        // shuffle up the randomly passed in items by switching a few items around
        int shufCount = list.length + 3;
        for (int i=0;i<shufCount;i++)
        {
             int pos1 = randNo.nextInt(list.length);
             int pos2 = randNo.nextInt(list.length);
             Object holder = list[pos1];
             list[pos1] = list[pos2];
             list[pos2] = holder;
        }
    }
    
    /**
     * Run a process to completion, by handling the tasks.
     * 
     * This method will return when there are no more workitems for anyone.
     * @param pi
     * @throws Exception
     */
    public void runProcessToCompletion(ProcessInstance pi) throws Exception
    {
        tr.log("runProcessToCompletion of process instance " + pi.getId());
        // The idle clock starts before the subprocess XPDLs are imported, so import time counts
        // toward both the stop limit and the 30 second idle limit.
        long lastWorkItemProcessTime = System.currentTimeMillis();
        boolean isStopped = false;
        
        // import any external components listed in SubProcessXPDL 
        loadSubProcessXPDL(pi);
        
        try
        {
            int stopTimeMax = 30;
            DataItem controlLimit = pi.getDataItem("__DriverControlLimit");
            if (controlLimit != null)
            {
                // Seconds; a non-integer value throws NumberFormatException, which is wrapped
                // below.
                stopTimeMax = Integer.parseInt(controlLimit.getValue());
            }
            // convert to milliseconds
            int stopTimeMaxMillis = stopTimeMax * 1000;

            // Empty by default so the voting step is skipped when there is no VotingList.
            String[] vUsers = new String[0];
            String[] vChoices = new String[0];
            int vTaken = 0;
            DataItem votingList = pi.getDataItem("VotingList");
            if (votingList != null)
            {
                String[] voteArray = Utils.splitString(votingList.getValue());
                vUsers = new String[voteArray.length];
                vChoices = new String[voteArray.length];
                for (int i=0;i<voteArray.length;i++)
                {
                    String oneVote = voteArray[i];
                    // Split at the first colon, so a choice may itself contain colons; an entry
                    // without one makes substring throw.
                    int colonPos = oneVote.indexOf(":");
                    vUsers[i] = oneVote.substring(0, colonPos);
                    vChoices[i] = oneVote.substring(colonPos+1);
                }
            }

            // loop until done
            while (true)
            {
                Thread.sleep(100);
                // get process instance state and if its complete (8), bail out.
                if (pi.getState() == ProcessInstance.STATE_CLOSED)
                {
                    tr.log("Process instance " + pi.getId() + " is now completed");
                    // this is the end of the processing for this process, so go to the next one.
                    return;
                }
                else if (pi.getState() == ProcessInstance.STATE_ERROR)
                {
                    // In error state the history is shown only when the error was not expected by
                    // a negative test; either way the run ends.
                    if (!checkNegativeTestCase(pi))
                    {
                        tr.log("Process instance " + pi.getId() + " has hit an error, aborting test");
                        displayErrorFromHistory(pi);
                    }
                    return;
                }

                // stop handling workitems while __DriverControl is set to "stop"
                DataItem control = pi.getDataItem("__DriverControl");
                if (control != null)
                {
                    if (control.getValue().equalsIgnoreCase("stop"))
                    {
                        if (!isStopped)
                        {
                            tr.log("__DriverControl=STOP, waiting for timer or something, workitems handling stopped for up to " + stopTimeMax + " seconds");
                            isStopped = true;
                        }
                        // The stop limit is measured from the last completed work item or vote,
                        // not from when the stop began, so a long stop right after a busy spell
                        // gets the full limit.
                        if (System.currentTimeMillis() - lastWorkItemProcessTime > stopTimeMaxMillis)
                        {
                            tr.log("__DriverControl=STOP for too long (more than " + stopTimeMax + " seconds) giving up");
                            return;
                        }
                        // Skips child handling, voting and the idle check entirely while stopped,
                        // so only the stop limit can end the wait.
                        continue;
                    }
                    else if (isStopped)
                    {
                        tr.log("__DriverControl=GO, will start handling workitems now");
                        isStopped = false;
                    }
                }
                
                // handle a child process of this process, if the process is marked as having one
                if (pi.getDescription().equalsIgnoreCase("HasSubProcess"))
                {
                    // check for creation of child captured in HasSubProcess
                    handleChildProcess(pi.getId(), false);
                }
                // check to see if the chain is enabled
                if (pi.getDescription().equalsIgnoreCase("HasChainedProcess"))
                {
                    // we are being asked to also chain
                    handleChildProcess(pi.getId(), true);
                }
               
                // check this process and see if there are voting nodes active,
                if (vUsers.length > vTaken)
                {
                    if (containsActiveVotingNode(pi))
                    {
                        // Votes are cast strictly in VotingList order: vTaken only advances when
                        // the listed user's own voting item was completed, so a later voter waits
                        // until the earlier one has voted.
                        if (findAndCompleteVote(pi, vUsers[vTaken], vChoices[vTaken]))
                        {
                            vTaken++;
                            lastWorkItemProcessTime = System.currentTimeMillis();
                            // Returns once every listed vote is cast, even if the process has not
                            // reached state 8; the caller's result check still looks at the state.
                            if (vUsers.length == vTaken)
                            {
                                // looks like all of the votes are in.
                                return;
                            }
                            // Starting the next round at once means no random work item is
                            // completed in the same round as a vote.
                            continue;
                        }
                        // probably did not find a voting workitem for the next user this round.
                    }
                }

                // try to complete any logged in work-items
                if (completeRandomWorkitem(pi))
                {
                    lastWorkItemProcessTime = System.currentTimeMillis();
                }
                else
                {
                    // no workitem could be completed this round; give up after 30 seconds
                    // without any completed workitem.
                    if (System.currentTimeMillis() - lastWorkItemProcessTime > 30000)
                    {
                        tr.log("There have been no items on the worklist for more than 30 seconds, giving up");
                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, including those from child and runtime subprocesses run from here,
            // leaves through this wrapper.
            throw new ExceptionWrapper("runProcessToCompletion() - Possibly because of WorkItem.makeChoice()", e);
        }
    }

    private boolean completeRandomWorkitem(ProcessInstance pi) throws Exception
    {
        Object[] workItemList = getProcessWorkitems(6, null, pi.getId());
        if (workItemList == null)
        {
            throw new Exception("Programming error: got a null back for the worklist.  This should never happen.");
        }
        
        WorkItem workItem = null;
        if (workItemList.length == 0)
        {
            return false;
        }
        
        for (int i = 0; i < workItemList.length; i++)
        {
            WorkItem wi = (WorkItem) workItemList[i];
            tr.log("  -- work item: (" + wi.getId() + ") " + wi.getName() + " @ " + wi.getAssignee());
        }
        
        // shuffle up the randomly passed in items by switching a few items 
        shuffleWorkItems(workItemList);
        
        getPasswordMap(pi);
        String wiUser = null;
        String wiPass = null;
        for (int i=0;i<workItemList.length;i++)
        {
            WorkItem wi = (WorkItem) workItemList[i];

            wiUser = wi.getAssignee();
            // The lookup below lowercases the name, so only lowercase map keys can match.
            if (this.username.equalsIgnoreCase(wiUser))
            {
                // use the user name as it is configured
                wiUser = this.username;
            }
            else
            {
                // reload the password map
                getPasswordMap(pi);
            }
            wiPass = (String) passwordMap.get(wiUser.toLowerCase());
            if (wiPass != null)
            {
                // The first item after shuffling whose assignee has a known password is handled;
                // items for users without a password are never picked here.
                workItem = wi;
                break;
            }
        }
        if (workItem == null)
        {
            return false;
        }
        
        // check if the process we are testing is a Web Child process
        if (pi.getDescription().equalsIgnoreCase("HasWebChild"))
        {
          // The web child is run to completion before the chosen work item is handled.
          handleWebChildProcess(pi, true);
        }
        
        return handleOneWorkItem(workItem, null);
    }
    
    /**
     * See if the process passed as an arguement currently has any voting nodes active.
     * 
     * @param pi
     * @return
     * @throws Exception
     */
    private boolean containsActiveVotingNode(ProcessInstance pi) throws Exception
    {
        // CHECK for active voting nodes (state 3, type 10)
        NodeInstance[] nodes = pi.getMemberNodeInstances();
        if (nodes == null)
        {
            throw new Exception("ProcessInstance.getNodeInstances returned a null, and this should never happen");
        }
        for (int i=0;i<nodes.length;i++)
        {
            NodeInstance aNode = nodes[i];
            if (aNode.getState() == NodeInstance.STATE_RUNNING &&
                aNode.getType() == Node.TYPE_VOTING_ACTIVITY)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * See if there is a voting node active, if so try to vote on behalf of the
     * user passed in.
     * 
     * @param pi
     * @param userName
     * @param choice
     * @return true if there was an active voting item for this person and they voted.
     *         false if this is not their turn to vote yet.
     * @throws Exception
     */
    private boolean findAndCompleteVote(ProcessInstance pi, String userName, String choice) throws Exception
    {
        tr.log("Attempting to vote by user " + userName + " for choice " + choice);
        // GET THE WORKLIST's items that are available to complete
        Object[] workItemList = getProcessWorkitems(6, null, pi.getId());
        if (workItemList == null)
        {
            throw new Exception("Programming error: got a null back for the worklist.  This should never happen.");
        }
        
        WorkItem workItem = null;
        if (workItemList.length == 0)
        {
            return false;
        }
        for (int i = 0; i < workItemList.length; i++)
        {
            WorkItem wi = (WorkItem) workItemList[i];
            tr.log("  -- " + workItemList.length + "vote item: (" + wi.getId() + ") " + wi.getName() + " @ " +wi.getAssignee());
        }
        
        // FIND THE VOTING ITEM THAT THIS PERSON GETS TO VOTE ON
        for (int i=0;i<workItemList.length;i++)
        {
            WorkItem wi = (WorkItem) workItemList[i];
            tr.log(wi.getAssignee() + " " + userName);
            // Case-sensitive match, unlike the other assignee comparisons in this class, so
            // VotingList names must match the assignee exactly.
            if (userName.equals(wi.getAssignee()))
            {
                // it's a workitem for this user.  double check that it is a voting node.
                NodeInstance nInstance = wi.getNodeInstance();
                tr.log("Node Instance created ->" + nInstance.getName());
                
                if (nInstance.getType() == Node.TYPE_VOTING_ACTIVITY)
                {
                    // bingo, found a workitem that is:
                    //  * for this user, and
                    //  * for a voting node
                    workItem = wi;
                    break;
                }
            }
        }

        // VOTE FOR THE CHOICE WE JUST FOUND
        if (workItem == null)
        {
            return false;
        }
        
        tr.log("handleOneWorkItem(" + workItem.getName() + "," + choice + ")");
        return handleOneWorkItem(workItem, choice);
    }
    
    /** 
     * given a workItem, handle it.  Which means to pick the user and choice for it, and complete it.
     * @param originalWi
     * @param choice the choice to make, or null to pick a random one.
     * @return
     * @throws Exception
     */
    private boolean handleOneWorkItem(WorkItem originalWi, String choice) throws Exception
    {
        WFSession newSession = null;
        WorkItem wi = originalWi;
        ProcessInstance pi = originalWi.getProcessInstance();
        getPasswordMap(pi);
        try
        {
            // log in as whoever it needs to be.
            String wiUser = wi.getAssignee();
            String wiPass = (String) passwordMap.get(wiUser.toLowerCase());
    
            String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode", "Relax");
            // open a new session when the assignee is not the current user and a password is known
            if (  (!this.username.equalsIgnoreCase(wiUser)) 
                  && (wiPass != null) )
            {
                newSession = WFObjectFactory.getWFSession();
                newSession.initForApplication(null, tr.getProps());
                // log in as the assignee
                newSession.logIn(server + "Flow", wiUser, wiPass);
                if (applicationSecurityMode.equalsIgnoreCase("Secure"))
                {
                    // change to system application in order to read the item
                    newSession.chooseApplication("System");
                }
                // The item is fetched again through the assignee's session so that makeChoice runs
                // as that user.
                wi = WFObjectFactory.getWorkItem(wi.getId(), newSession);
            }
            tr.log("Logged in as " + wiUser);
            
            // check if we need to prepare to deal with a runtime subprocess
                    
            NodeInstance nInstance = wi.getNodeInstance();
    
            String actDesc = nInstance.getDesc();
            if (actDesc.startsWith("runTimeSubProcessPlan"))
            {
                String activityName = nInstance.getName();
                // Each activity name starts at most one runtime subprocess for the whole life of
                // this FlowPath, because the guard is never cleared.
                if (runtimeSubprocessGuard.get(activityName) == null)
                {
                    // need to start child process, then wait; use the owner's workitem for this.
                    
                    WorkItem ownerWi = null;
                
                    // make sure the user is the Owner
                    Object[] wis = getProcessWorkitems(7, null, pi.getId());
                    if (wis != null)
                    {
                        for (int i=0;i<wis.length;i++)
                        {
                            ownerWi = (WorkItem) wis[i];
                            if (ownerWi != null)
                            {
                                if (this.username.equalsIgnoreCase(ownerWi.getAssignee()))
                                {
                                    // this is the owner
                                    break;
                                }
                            }
                        }
                    }
                    // If the owner list holds no item assigned to the configured user, the loop
                    // leaves ownerWi at the last item in the list; it is null only when the list
                    // is empty or that last entry is null.
                    if (ownerWi == null)
                    {
                        throw new Exception("got a null workitem for owner, this should NEVER happen");
                    }
                    // map data into the subprocess, start it and run it to completion
                    handleRuntimeSubProc(ownerWi, nInstance);
                    // mark that we did one
                    runtimeSubprocessGuard.put(activityName, activityName);
                    // Returns without making a choice: the runtime subprocess is started and run
                    // instead, and this work item is completed in a later round, when the guard
                    // entry lets it through to makeChoice below.
                    return true;
                }
            }
            
            // pick a random choice if none was given
            if (choice == null)
            {
                String[] choices = wi.getChoices();
                if (choices == null)
                {
                    throw new Exception("got a null back from getChoices, this should NEVER happen");
                }
                else if (choices.length == 0)
                {
                    throw new Exception("reached an activity node which has NO choices, are there any arrows coming out of it.  FlowPath does not know what to do if there are no choices, so giving up.");
                }
                else
                {
                    // A random outgoing choice is taken only when none was passed in; a vote's
                    // choice is used as given.
                    choice = choices[randNo.nextInt(choices.length)];
                }
            }
            tr.log("Choosing '" + choice + "' on workitem '" + wi.getName() + "' logged in as '" + wiUser + "'.");
            wi.makeChoice(choice); 
        }
        catch (Exception e)
        {
            // for known workItem not available exceptions, just continue.  But for other exceptions, 
            // throw them, because they are real!
            if (isWorkItemNotAvailableException(e))
            {
                tr.log("The workitem apparently has gone away since the time that we got the worklist.  Work item: (" + wi.getId() + ") " + wi.getName() + " @ " +wi.getAssignee() + " exception: " + e);
                // The item was completed elsewhere or moved on; false lets the caller try again in
                // the next round.
                return false;
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            if (newSession != null)
            {
                // Logged out on every path, including the early return for a runtime subprocess
                // and the rethrow below.
                newSession.logOut();
            }
        }
        return true;
    }
    
    /**
     * Compare a thrown exception against the error that is thrown when
     * a workitem goes away because it has been completed by somebody else,
     * or it got auto routed, or something like that.
     * 
     * @param e
     * @return
     */
    private boolean isWorkItemNotAvailableException(Exception e)
    {
        // ModelException: Database retrieve request failed. Reason: com.belnonex.iflow.model.util.DatabaseException: QueryResult.getObject() failed. Reason: Failed to get next entry from result set.. Reason: ikey.WIID not found in Attributes hash table. Method: WorkItemSupport.getWorkItemWIID()
        if ( !(e instanceof ModelException) )
        {
            return false;
        }
        String msg = e.toString();
        // Both phrases must appear; the check is "> 0" because toString starts with the exception
        // class name, so a match can never be at index 0.
        if (   (msg.indexOf("Database retrieve request failed") > 0)
            && (msg.indexOf("getWorkItemWIID") > 0) )
        {
            // probably the work item that we are trying to handle has gone away, because it got
            // completed behind our back.  ignore this exception.
            return true;
        }
        return false;
    }
    
    /** 
     * log in and run the process to completion.
     * 
     * @param trt
     * @param uName
     * @param uPass
     * @param choice
     * @return always true
     * @throws Exception
     */
    public boolean logInAndHandleWorkItems(TestRecorder trt, String uName, String uPass, ProcessInstance pi, String choice) throws Exception
    {
        // init must come first because getPasswordMap reads properties through tr.
        init(trt);
        getPasswordMap(pi);
        
        login();
        try
        {
            runProcessToCompletion(pi);
        }
        finally
        {
            logOutWithoutException();
        }
        return true;
    }
    
    private void handleRuntimeSubProc(WorkItem wi, NodeInstance ni) throws Exception
    {
        // import the child plan named in the node description, map data and start the subprocess.

        String desc = ni.getDesc();
        // The child plan name is everything after the first '=' in the node description, made
        // relative to the main XPDL's directory.
        String childPlanName = desc.substring(desc.indexOf("=")+1);
        
        // prepend file prefix
        if (filePath != null)
        {
            childPlanName = filePath + childPlanName;
        }
        
        Plan childPlan = importXPDL(childPlanName);
        long planid = childPlan.getId();
        
        // map data items from the parent process to the child plan
        mapDataItemsToSubprocess(childPlan, wi);
        
        long subProcId = wi.startSubProcess(planid);
        long nodeInstanceId = ni.getNodeInstanceId();
        long parentProcId = ni.getProcessInstance().getId();

        // reconnect the main session
        wfSession.reconnect();

        // reload the child process, the parent process and the parent node.

        String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode", "Relax");
        if (applicationSecurityMode.equalsIgnoreCase("Secure"))
        {
            wfSession.chooseApplication("System");
        }
        ProcessInstance cPi = WFObjectFactory.getProcessInstance(subProcId, wfSession);
        ProcessInstance pPi = WFObjectFactory.getProcessInstance(parentProcId, wfSession);
        // refresh node instance
        ni = pPi.getNodeInstance(nodeInstanceId);

        // wait for it
        SafeSleep sleeper = new SafeSleep("SafeSleeping till runtime subprocess id " + subProcId + " goes to running state");
        // As in runTests, the loop ends when the child is running (7) or in error (10); the run
        // below handles the error state.
        while (cPi.getState() != ProcessInstance.STATE_RUNNING && cPi.getState() != ProcessInstance.STATE_ERROR)
        {
            tr.log("Runtime subprocess instance " + subProcId + " is not running yet, still waiting...");
            sleeper.nap();
        }
        tr.log("Runtime Subprocess created and running. piid=" + subProcId + " from plan=" + childPlanName);
        
        // validate parent holds values passed to child
        validateSubProcessUDA(pPi, cPi, "To Child");
        
        // now run the child process to completion
        
        runProcessToCompletion(cPi);

        // wait for the parent node to be running again

        sleeper = new SafeSleep("SafeSleeping till node id " + ni.getNodeInstanceId() + " goes to running state");
        // The parent node must be running again before the values mapped back to it are checked.
        while (ni.getState() != NodeInstance.STATE_RUNNING)
        {
            tr.log("Runtime node instance " + ni.getNodeInstanceId()+ " is not running yet, still waiting...");
            sleeper.nap();
        }

        // now validate the values mapped back to the parent
        validateSubProcessUDA(pPi, cPi, "To Parent");
        
    }
    
    private void mapDataItemsToSubprocess(Plan childPlan, WorkItem wi) throws Exception
    {
        // get ports for the child process definition
        DataItemRef[] drefs = childPlan.getDataItemRefs();
    
        // get parent data items
        DataItem[] ditms = wi.getProcessInstance().getDataItems();
    
        // map any Data Item with the name prefix of "MAP_" to the first parent item of the same type with that prefix
        for (int i=0;i<drefs.length;i++)
        {
            String childVarName = drefs[i].getName();
            if (childVarName.startsWith("MAP_"))
            {
                for (int j=0;j<ditms.length;j++)
                {
                    String parentVarName = ditms[j].getName();
                    if (parentVarName.startsWith("MAP_") )
                    {
                        if (drefs[i].getType().equals(ditms[j].getType()))
                        {
                            wi.addDataMappingElement(parentVarName, childVarName, 3);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    // note that the parent process has already been refreshed, and has the latest items
    private void validateSubProcessUDA(ProcessInstance ppi, ProcessInstance cpi, String msg) throws Exception
    {
        DataItemRef[] cdtitms = cpi.getDataItems();
        DataItem[] pdtitms = ppi.getDataItems();
        
        for (int i=0;i<cdtitms.length;i++)
        {
            DataItemRef childRef = cdtitms[i];
            String childVarName = childRef.getName();
            if (childVarName.startsWith("MAP_"))
            {
                for (int j=0;j<pdtitms.length;j++)
                {
                    DataItem parentVar = pdtitms[j];
                    String parentVarName = parentVar.getName();
                    if (parentVarName.startsWith("MAP_"))
                    {
                        // Every same-typed pair of MAP_ items is compared, not only the pair that
                        // was mapped.
                        if (childRef.getType().equals(parentVar.getType()))
                        {
                            testAndReport(reportId + " data mapping " + parentVarName + " and child " + childVarName, parentVar.getValue(), childRef.getValue());
                        }
                    }
                }
            }
        }
    }
    

    /**
     * Find a child process of the given parent process, check that its parent id matches,
     * run it to completion and determine its result.
     * 
     * @param parentProcessId
     * @param isChained
     * @throws Exception
     */
    private void handleChildProcess(long parentProcessId, boolean isChained) throws Exception
    {
            WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
            wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_PARENTID, "=", "'" + parentProcessId + "'");
            wfol.openBatchedList(4);
            Object[] processList = wfol.getNextBatch(0L, 99);
            // The child may not exist yet; the caller polls again in its next round.
            if (processList == null || processList.length == 0)
            {
                // the child process may not be created yet
                return;
            }
            
            // take the first one
            ProcessInstance pi = (ProcessInstance)processList[0];
            
            // validate that the parent of the child is indeed the parent of the proposed child
            if (parentProcessId != pi.getParentProcessId())
            {
                throw new Exception("Strange...asked for processes that are a child of " + parentProcessId + ", but this appears instead to be a child of " + pi.getParentProcessId());
            }
            
            runProcessToCompletion(pi);
            determineResult(pi);
    }
    
    private void handleWebChildProcess(ProcessInstance parentProcess, boolean isChained) throws Exception
    {
	// get the child plan name from the parent process
        Node[] nodes = parentProcess.getPlan().getNodes();
	String bFile = "";
	for (int i=0;i<nodes.length;i++)
	{
	    String desc = nodes[i].getDesc();
	    if (desc.startsWith("createChildPlan="))
	    {
		// The child plan name lies between the prefix and the last ".xpdl"; for
		// "createChildPlan=sub/child.xpdl" it is "sub/child". A description without ".xpdl" makes
		// substring throw.
		bFile = desc.substring(16, desc.lastIndexOf(".xpdl"));
		break;
	    }
	}
	// No node names a child plan, so there is no web child to run.
	if (bFile.equals(""))
	{
	    return;
	}
	
        WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
        wfol.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", bFile);
        wfol.openBatchedList(4);
        Object[] processList = wfol.getNextBatch(0L, 99);
        if (processList == null || processList.length == 0)
        {
            // the child process may not be created yet
            return;
        }
            
        // take the last one
        ProcessInstance pi = (ProcessInstance)processList[processList.length-1];

	if (pi == null)
	{
	    debug("Child ProcessInstance not found");
	}
        
        runProcessToCompletion(pi);
        determineResult(pi);
    }

    private void displayErrorFromHistory(ProcessInstance pi) throws Exception
    {
        int[] _processHistoryFields =
                {
                  30,
                  31,
                  32,
                  33,
                  34,
                  35,
                  36,
                  37,
                  38,
                  46,
                  40,
                 };
        
		IflowEnumeration sElements = pi.getHistory(_processHistoryFields);

		// Key 40 is also among the requested history fields above; entries without a message under
		// it are skipped.
		Integer eventDataKey = new Integer(40);
		while (sElements.hasMoreElements())
		{
			Hashtable historyData = (Hashtable)sElements.nextElement();
			String message = (String)historyData.get(eventDataKey);
			if (message != null && message.length() > 0)
			{
			    deparenthesize(message);
			}
		}
    }
    
    /**
     * Splits an error message into log lines at '{', '}', "nested exception is:" (20 characters)
     * and "because:" (8 characters). Separators and the spaces after them are dropped and empty
     * pieces are not logged; for "A {B because: C}" it logs "A ", "B " and "C".
     */
    private void deparenthesize(String input)
    {
        try
        {
            int pos = 0;
            int last = input.length();
            while (pos < last)
            {
                int spos = input.indexOf('{', pos);
                int epos = input.indexOf('}', pos);
                int jpos = input.indexOf("nested exception is:", pos);
                int kpos = input.indexOf("because:", pos);
                int npos = last;
                int skip = 0;
                if (spos >= 0)
                {
                    if (spos < npos)
                    {
                        npos = spos;
                        skip = 1;
                    }
                }
                if (epos >= 0)
                {
                    // Strict "<" means that when two separators start at the same position, the
                    // one tested first wins.
                    if (epos < npos)
                    {
                        npos = epos;
                        skip = 1;
                    }
                }
                if (jpos >= 0)
                {
                    if (jpos < npos)
                    {
                        npos = jpos;
                        skip = 20;
                    }
                }
                if (kpos >= 0)
                {
                    if (kpos < npos)
                    {
                        npos = kpos;
                        skip = 8;
                    }
                }
                if (npos > pos)
                {
                    tr.log("ERROR: * " + input.substring(pos, npos));
                }
                // When no separator is left, npos is the end of the string and skip is 0, so the
                // loop ends there; every other round moves pos forward by at least one.
                npos += skip;
                pos = npos;
                while (pos < last && input.charAt(pos) == ' ')
                    pos++;
            }
        }catch (Exception ee) {
            // Any error while splitting is only logged, so showing the history never ends the test
            // with an exception.
            tr.log("Deparenthesize got this error:" + ee);
        }
    }
}
