/*
 * Logs in to the workflow server with an admin session and commits work items one by one until the
 * list comes back empty, writing progress and stack traces to ./CommitActivities.log. The
 * constructor opens that log in append mode and builds a text recorder over it; the recorder's
 * properties supply the login settings. main fixes the order: logIn, then commitAllWorkItems, then
 * logOut. A login failure is thrown out of main, so the other two steps do not run.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;

public class CommitActivities 
{ 
    /**
     * Set by logIn; commitAllWorkItems and logOut both use it.
     */
    private WFAdminSession wfSession; 
    private TestRecorder tr;
    private Writer writer;
    /**
     * Wraps the same writer the recorder was given, so this class's messages and the recorder's
     * output go to one UTF-8 log file.
     */
    private PrintWriter printWriter;
    
    public CommitActivities() 
    { 
        try 
        {
            String[] args = {""};
            FileOutputStream fos = new FileOutputStream("./CommitActivities.log", true);
            writer = new OutputStreamWriter(fos,"UTF-8");
            tr = new TestRecorderText(writer, true, args, "./");
            printWriter = new PrintWriter(writer);
            print("Commmit Activities process started\n\n",null);
        } 
        catch (Exception e) 
        {
            // If opening the log failed, printWriter is still null. print then catches the
            // resulting exception and echoes the text to standard output.
            print("Exception while initializing", e);
        }
    } 
    
    private void commitAllWorkItems()
    { 
        print("commitAllWorkItems()\n",null);  
        // A null or empty list ends the loop. An exception is logged and also ends the loop.
        while (true)
        {
            try 
            {
                WFObjectList wfol;
                // The list is fetched again on every pass, so each pass sees only the work items
                // still pending after the previous commit.
                wfol = WFObjectFactory.getWFObjectList(wfSession);
                
                wfol.openBatchedList(11);
                int size = wfol.estimateCount();
                
                Object[] workItemList = new Object[size];
                Object[] tempList = null;
                // if the list is too large, we can optimize by getting
                // batches equivalent to the batch size.  We can then
                // unroll the batches into our local array.
                // we are using tempList.
                if (size > 2000) {
                    // Above 2000 estimated items, batches of 1000 are copied in order, and the
                    // array grows when the server returns more than estimated. For example, an
                    // estimate of 2500 followed by batches of 1000, 1000 and 600 grows it to 2600.
                    int j = 0;
                    while((tempList = wfol.getNextBatch(1000)) != null) {
                        if (j + tempList.length > workItemList.length) {
                            workItemList = Arrays.copyOf(workItemList, j + tempList.length);
                        }
                        for (int i = 0; i < tempList.length; i++) {
                            workItemList[j] = tempList[i];
                            j++;
                        }
                    }
                }
                else if (size != 0) {
                    // An estimate of zero leaves the empty array in place, which ends the loop
                    // just below.
                    workItemList = wfol.getNextBatch(size);
                }
                
                if(workItemList == null || workItemList.length == 0)
                {
                    break;
                }
                
                // Only the first item is handled on each pass; the rest are picked up on later
                // passes after the list is reloaded.
                WorkItem workItem = (WorkItem) workItemList[0];
                
                print("Activity Id:  "+workItem.getId() +"\nActivity Name:  "+workItem.getName()+"\n\n",null);
                String[] choices = workItem.getChoices();
                // Always takes the first offered choice. An item with no choices throws here, and
                // the exception is logged and ends the whole loop.
                workItem.makeChoice(choices[0]);
                
                // The 200 ms pause spaces out commits before the list is read again.
                Thread.sleep(200);
            } 
            catch (Exception e) 
            {
                print("Exception while handling workitems", e);
                break;
            }
        }
    } 

    private void logIn()
    { 
        try
        {
            print("logIn()\n",null);
            
            tr.getRequiredProperty("TWFTransportType");
            
            wfSession = WFObjectFactory.getWFAdminSession();
            wfSession.initForApplication(null, tr.getProps());
            
            // The server name from the properties gets "Flow" appended to form the name passed to
            // logIn.
            wfSession.logIn(tr.getRequiredProperty("servername") + "Flow", tr.getRequiredProperty("username"), tr.getRequiredProperty("password"));
        }
        catch (Exception e)
        {    
            print("Failed to Login", e);
            // Rethrown unchecked so that main stops before commitAllWorkItems could run without a
            // logged-in session.
            throw new IllegalStateException("Failed to Login", e);
        }
    } 
    
    private void logOut()
    { 
        try
        {
        	print("logOut()\n",null);
        	wfSession.logOut(); 
        }
        catch (Exception e)
        {
        	// A logout failure is only logged, because this is the last step main runs.
        	print("Failed to Logout", e);
        }
    } 
    
    /**
     * Either argument may be null. A stack trace is set off by newlines, and the writer is flushed
     * on every call so each message reaches the file at once.
     */
    private void print(String text, Exception e)
    {
        try 
        {
            if(text != null)
            {
                printWriter.write(text);
            }
            if(e != null)
            {
                printWriter.write("\n");
                e.printStackTrace(printWriter);
                printWriter.write("\n");
            }
            printWriter.flush();
        } 
        catch (Exception e1) 
        {
            System.out.println("Failed to write in log File:  \n Result: "+text);
            e1.printStackTrace();
        }
    }
    
    public static void main(String[] args)
    { 
        CommitActivities commitActivities = new CommitActivities();
        commitActivities.logIn();
        commitActivities.commitAllWorkItems();
        commitActivities.logOut();
    }
}
