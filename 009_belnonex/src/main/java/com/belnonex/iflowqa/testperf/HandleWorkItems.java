package com.belnonex.iflowqa.testperf;

import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs one user's share of a performance test. It takes the first choice on each work item in the
 * user's list and logs a response time per item through the LogHandler.
 */
public class HandleWorkItems implements WFObjectListListener {
       
    private WFSession _wfsession;
    private String _userName;
    private long _thinkTime;
    private long _totalWorkItem;
    private int _activityCount;
    private Vector _myWIList;
    private WFObjectList wfObjectList;
    private LogHandler _lh;
    private Hashtable cwTable; 


    public HandleWorkItems(String userName, WFSession wfsession, LogHandler lh,long thinkTime,long totalWorkItem,int activityCount){
        this._myWIList = new Vector();        
        this.wfObjectList = null;
        this._lh = null;

        this.cwTable=new Hashtable();          
        
        this._userName = userName;
        this._wfsession = wfsession;
        this._lh = lh;
        this._thinkTime = thinkTime;
        this._activityCount = activityCount;
        this._totalWorkItem = totalWorkItem;
    }
    
    public int startExecuting (){
        this.doActivity();
        return this._activityCount;
    }
        
    /**
     * Get Initial work items
     */
    public void initMyWIList() {
        try{
            
              wfObjectList = WFObjectFactory.getWFObjectList(_wfsession); 
              // Registers this object as the listener, so additions and removals during doActivity
              // reach _myWIList through objectAdded and objectRemoved.
              wfObjectList.openBatchedListWithNotification(11, this);
              int size = wfObjectList.estimateCount();
              Object[] myInitWIObjList = new Object[size];
              Object[] tempList=null;

              int j=0;
              // Above 2000 entries the list is read in batches of 1000 until getNextBatch returns
              // null. Otherwise a single call fetches everything, and a size of 0 leaves the array
              // empty.
              if (size > 2000)
              {
                    while ( (tempList = wfObjectList.getNextBatch(1000)) != null )
                    {
                        if (j + tempList.length > myInitWIObjList.length)
                            myInitWIObjList = Arrays.copyOf(myInitWIObjList, j + tempList.length);
                        for (int i = 0; i < tempList.length; i++)
                        {
                            myInitWIObjList[j] = tempList[i];
                            j++;
                        }
                    }
                    myInitWIObjList = Arrays.copyOf(myInitWIObjList, j);
              }
              else
              {
                  if (size != 0)
                      myInitWIObjList = wfObjectList.getNextBatch(size);
              }
                
             
              
              // Initial items go through the same synchronized objectAdded path as notifications.
              for (int index = 0; index < myInitWIObjList.length; index++) 
              {
                    objectAdded(myInitWIObjList[index]);
              }
            
        }
        catch(Exception e){       
           _lh.print(e.toString());
           e.printStackTrace();
        }
    }
        
    /**
     * Do Activity until WorkItem inbox is fully empty or we've handled enough work items
     * Default: we end if there's no work items for more than 5 think times
     */
    public void doActivity() {
        String[] choiceActivity = null;
        String str_choice = null;
        WorkItem wi=null;
        int counter=0;
        float resp_tot=0;
        float resp_max=0;
        float resp_min=999;
        float resp_sum=0;
        
        this.initMyWIList();
        int tryCount = 0;
         
        while(counter < _totalWorkItem){
           
            tryCount++;
                          
            if (_myWIList.size() > 0){
                
                tryCount = 0;
              
                try{
                    wi = (WorkItem)_myWIList.firstElement();

                    Long lwiId = new Long(wi.getId());
                
                    // cwTable holds the ids this instance has already completed. A repeat is only
                    // dropped from the list and not counted, and the continue skips the think-time
                    // sleep.
                    if(cwTable.containsKey(lwiId)){
                        System.out.println(_userName + " Alrteady completed this workitem "+lwiId);
                        this.objectRemoved(wi);
                        continue;
                    }

                    long resp_strt = System.currentTimeMillis();

                    choiceActivity = wi.getChoices();                                
                    str_choice = choiceActivity[0];
                    wi.makeChoice(str_choice);
                    counter ++;
                    long resp_stop = System.currentTimeMillis();
                        
                    // Milliseconds to seconds: 1250 ms gives 1.25.
                    resp_tot = ((float)(resp_stop - resp_strt))/1000;
          
                    // The log line layout matters: LogAnalysis reads the seconds between the last
                    // tab and " sec." and counts the line under Workitems only if it contains "
                    // workitem " and "pid=". The number logged continues across calls, so with
                    // _activityCount 40 and counter 3 it reads "workitem 43".
                    _lh.print (_userName+" workitem "+(_activityCount + counter)+" pid="+wi.getProcessInstanceId()+" handled -\t"+resp_tot+" sec.");
                    resp_sum += resp_tot;
                    if (resp_tot < resp_min) resp_min = resp_tot;
                    if (resp_tot > resp_max) resp_max = resp_tot;
                    
                    this.objectRemoved(wi);
                        
                    cwTable.put(lwiId,_userName);//Save the completed workitem                           
                }
                catch (ModelException me){
                    // On a ModelException the item is still removed, so the loop never retries
                    // that same object.
                    this.objectRemoved(wi);//Remove wi from list if already handled
                    _lh.print(_userName + " pid "+ wi.getProcessInstanceId()+" wid "+wi.getId()+ " " +me.toString());
                    me.printStackTrace();
                }
                catch (Exception e){
                    this.objectRemoved(wi);
                    e.printStackTrace();
                }
      
            } 
            // Wait until someone comes to grab you and check back later
            try{
                // tryCount counts consecutive passes that found the list empty, and each of those
                // passes sleeps one think time. After more than 5 such passes the loop ends even
                // if fewer than _totalWorkItem items were handled.
                if (tryCount > 5)
                {
                    _lh.print(_userName + " Failed to Get Notification Logging Out to Restart.");
                    break;
                }
                else
                    Thread.sleep(_thinkTime *1000);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            
        }

        try
        {
            // remove Listener from WFObject
            wfObjectList.closeListWithNotification(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
            
        // _activityCount accumulates over calls and is what startExecuting returns.
        _activityCount+=counter;

        // When no item was handled, resp_sum/counter is a float 0/0 and prints NaN, and the
        // minimum still shows its starting 999.
        _lh.print (_userName+" "+counter+" workitems have been handled - Avg response time: "+(resp_sum/counter)+" sec., Min response time: "+resp_min+" sec., Max response time: "+resp_max+" sec.");
    
    }
	
    ///////////////////////// WFObjectListListener //////////////////////////

    /**
     * Callback method used by the WFObjectList mechanism when list items are added.
     * Since we register the listener for the user's work item list, we will only be 
     * able to handle WorkItems, ie, we only receive object notifications of
     * type WorkItem.
     * @param wi
     */
    public synchronized void objectAdded(Object wi){
        // Callbacks and the doActivity loop share _myWIList, and these methods lock on this
        // instance.
        _myWIList.addElement(wi);
    }

    /**
     * Callback method used by the WFObjectList mechanism when list items are modified.
     * Since we register the listener for the user's work item list, we will only be 
     * able to handle WorkItems, ie, we only receive object notifications of
     * type WorkItem.
     * @param wi
     */
    public synchronized void objectModified(Object wi)
    {
        // Modifications leave the list unchanged.
        ;
    }

    /**
     * Callback method used by the WFObjectList mechanism when list items are removed.
     * Since we register the listener for the user's work item list, we will only be 
     * able to handle WorkItems, ie, we only receive object notifications of
     * type WorkItem.
     * @param wi
     */
    public synchronized void objectRemoved(Object wi) 
    {
        _myWIList.removeElement(wi);
    }

}
