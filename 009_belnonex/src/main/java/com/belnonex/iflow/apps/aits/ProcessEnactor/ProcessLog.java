package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.model.util.ModelException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This class provides functionality to log 
 * messages when APIs call is successful, unsuccessful, 
 * or get set methods are called. 
 */



    public class ProcessLog extends PLog {
    
    /**
     * Prefix for messages of type info  
     */
    private  String prefixInfo = "info   : ";
    
    /**
         * Prefix for messages of type valid data 
     */
    private  String validPrefix = "info   : ";
    
    /**
     * Prefix for messages of type error  
     */
    private  String errorPrefix = "error  : ";
    
    /**
     * Optional prefix for error messages - tool error.
     */
    private  String toolErrorPrefix = "user-error :  ";
    
    /**
     * Optional prefix for error messages - iFlow error.
     */
    private  String iFlowErrorPrefix = "iFlow-error :  ";
    
    /**
     * This prefix starts check point messages inside the padded field.
     */
    private  String testDataPrefix = "trace     :  ";
    
    
    /**
     * This prefix starts expected-result validation messages inside the padded field.
     */
    private  String expResultsPrefix = "validate  :  ";
    
    /**
     * This prefix goes before API names in pass and fail lines.
     */
    private  String apiPrefix = "i-FlowAPI :  ";
    
    /**
     * These markers are appended after a toField-padded message so they align.
     */
    private final String passed = " [-PASSED-] ";
    
    private final String failed = " \t\t[-FAILED-] ";
    
    /**
     * storing the index of current API
     */

    private int _currentAPIIndex = 0;
    
    /**
     * These are run-wide counters. _total counts iflowAPI calls, while _passed and _failed count
     * outcomes.
     */
    public int _passed = 0;
    public int _failed = 0;
    public int _total = 0;
    
    /**
     * This is true between iflowAPI and the first success or error reported for that call.
     */
    private boolean newAPIgot = false;
    /**
     * String array for check point message
     */
    public String[] CheckPointMessages =
    {
			"Start Scenario..",
			"User logged in Successfully",
			"Process Created successfully",
			"Setting Process Properties",
			"End Scenario",
			"User logged out Successfully", //5
			"Obtaining planList....",
			"Initializing Process Enactor...",
			"*** AITS Process Enactor-2.0 for Example Corp, testing I-Flow %s,%s ***",  //8
			"Logging in user:%s, password:%s, server:%s",
			"Creating process for plan name %s", //10
			"Retrieved %s plans",
			"Process- ID:%s created successfully at %s",
			"%s Node instance(s) retrieved",
			"Node instance %s, ID : %s found",
			"%s is in state %s",
			" ...wait until server fires state change event or time-out", //16
			"%s event fired from server",
			"Retrieved workitem %s, ID:%s",
			"",
			"Workitem ID:%s belongs to Node instance ID:%s",
			"Making %s choice on ID:%s",
			"Carrying the action on workitem",
			"Time out after..",
			"Scenario failed...exiting",
			"Scenario success...exiting",
			"Number of APIs called are %s",
			"%s is in state %s",
			"Process name:%s,title:%s set successfully",
			"process is in % mode",
			"Checking process state:%s",
			"Checking process mode:%s",
			"Checking process name:%s",
			"Checking process Title:%s",
			"Checking process Description:%s",
			"checking process Initiator:%s",
			"Checking process Initial Name:%s",
			"Checking process Initial Description:%s",
			"checking process Initial title:%s",
			"Process has %s owners",
			"%s is a valid process owner",
			"%s is not a valid process owner",
			"Checking process owners",
			"checking process priority:%s",
			"Checking process name:%s thru [interface] workitem",
			"Checking process title:%s thru [interface] workitem",
			"Checking process desc:%s thru [interface] workitem",
			                         "Checking process instance thru [interface]workitem",
			"Checking process priority:%s thru workitem",
			                         "Checking Plan name:%s for proces ID%s",
			                         "Checking plan title:%s for process ID:%s",
			                         "Checking plan description:%s for process ID:%s",
			                         "Checking Plan name:%s thru workitem",
			                         "Checking Plan title:%s thru workitem",
			                         "Added attachment- name:%s, path:%s",
			                         "Added attachment thru workitem- name:%s, path:%s",
			                         "Removing attachment- name:%s",
			                         "Removing attachment thru workitem- name:%s",
			                         "Checking attachment name:%s,path:%s in the process ID:%s",
			                         "Retrieved %s attachments",
			                          "Checking attachments name:%s, path:%s thru workitem in the process ID:%s",
			                          "Adding forms- name:%s",
			                          "Adding forms thru node instance- name:%s",
			                         "Removing form- name:%s from node %s,ID:%s",
			                         "Removing form thru node instance- name:%s from node %s,ID:%s",
			                         "Checking form name:%s thru workitem",
			                          "Checking form path:%s thru workitem",
			                          "Retrieved %s paths",
			                          "Checking forms name:%s thru Node Instance ",
			                              "Adding data-item:%s,type:%s,initial-value:%s to procesID:%s",
			                              "Removed data-item:%s from process ID:%s",
			                          "Set value:%s, data-item:%s thru processinstance for ID:%s", 
			                          "Set value:%s, data-item:%s thru workitem for ID:%s",
			                          "Checking type:%s for data-item:%s",
			                         "Checking data-value:%s for data-item:%s",
			          "Checking work-item name:%s",
			          "Action %s on work-item ID:%s",
			          "Choice %s done on work-item ID:%s",
			           "Checking assignee:%s of work-item ID:%s",
			           "Checking owner:%s of work-item ID:%s",
			           "Checking initiator:%s of work-item ID:%s",
			           "Checking node instance of work-item",
			           "Checking state:%s for work-item:%s, ID:%s",
			           "Checking choice:%s for work-item ID:%s",
			           "Adding node instance:%s, type:%s",
			           "Removing node instance node name:%s",
			           "Activated node instances name:%s",
			           "Activated node instances thru node-instance interface name:%s",
			           "Reseting node instance name:%s",
			           "Reseting node instance thru node-instance interface name:%s",
			           "Checking %s state of %s node , type:%s", 
			           "reserved for set state",
			          "Node instance Id:%s belongs to process instance Id:%s",
			          "Checking Node instance obtained thru process instance",
			          "Checking incoming arrow instances",
			          "Checking outgoing arrow instances",
			          "Added timer:%s",
			          "Removed timer:%s, ID:%s",
			          "Removed timer:%s, ID:%s thru node instance",
			          "Retrieved %s timer status",
			          "Removed timer instance:%s, ID:%s thru node instance",
			          "Retrieved %s timer def",
			          "Checking timer def",
			          "Checking timer status",
			          "Timer status:%s,Desc:%s,ID:%s",
			          "Checking timer:%s",
			          "Adding arrow:%s from source:%s to target:%s",
			                 "Removing arrow:%s",
			                      "Arrow source %s redirected to node:%s",
			                      "Arrow target %s redirected to node:%s",
			               "Checking arrow instance",
			               "Checking arrow instance Id",
			                "Checking arrow:%s source ID:%s,name:%s",
			                "Checking state:%s of arrow instance",
			                "Arrow instance is active",
			                "Arrow instance is inactive",
			                "Checking arrow instance",
			                "Checking arrow instance id compare",
			                "Wait for work-item timed out.Please adjust the TimeOut in ProcessEnactor.ini",
			                "Process desc:%s,priority:%s set successfully",
			                "Plan Id thru ProcessInstance = Plan ID thru Plan",
			                "Process enactment edit started successfully",
			                "Process enactment edit committed successfully",
			                "Process structural edit started successfully",
			               "Process structural edit committed successfully",
			               "Process structural edit cancelled successfully",
			               "Checking plan desc:%s thru workitem",
			               "NOTE : For better view set font to Courier New and set font size to 9",
			               "Checking User Name",
			               "Number of data mapping Elements    %s",
			               "Data Mapping Element Removed",
			               "...Obtaining planList",
			               "Child Plan Obtained ",
			               "Sub Plan Id",
			               "Sub Process Created with the Id %s",
			               "Checking ProcessInstance Id %s of SubProcess",
			               "Checking ProcessInstance Id %s of Chained Process",
			               "Arrow Name %s  ArrowInstance Id %s",
			               "to node %s,ID:%s",
			               "Check form path %s",
			               "Comparing two workitems",
			               "User Logged Out Successfully",
			               
			               "************************************************************************",
			               "------------------------------------------------------------------------",
			               
			               "    Scenario Summary Report ",
			               
			               "    1.) API Instances --- ",
			               
			               "        Total No Of API Instances EXCERCISED      :      %s",
			               "        Exception-wise Summary",
			               "        Total No Of API Instances PASSED          :      %s",
			               "        Total No Of API Instances FAILED          :      %s", 
			               
			               "    2.) Validation - Input through dataset--",
			                "        Total No of validate API Instances        :      %s",
			                "        Input data-wise Summary",
			                 "        Total No Of validate API Instances PASSED :      %s",
			                 "        Total No Of validate API Instances FAILED :      %s",
			                 
			                "        SCENARIO    : %S",
			                
			                "    Note : The \"Validate API Instances : FAILED\" could indicate one of",
			                "    the following reasons - ",
			                
			                "        1. The data values given in the dataset, for the validation is wrong",
			                "        2. The Get/Set API for a property could have failed",
			                "        3. Exceptions have been thrown by API(s).",
			                  "Waiting until %s minute(s)",
			                 "at :%s",
			              "to node %s,ID:%s",
			              "Chained Process Created with the Id %s",
			              "This Node Instance Contains No status of Timers",
			              "Checking arrow:%s Target ID:%s,name:%s",
			              "workitem- ID:%s created successfully at %s", 
			              "hist- :%s",
			              "Retrieving the Node Instance :%s",
			              "Process no timer status- removeTimerInstance",
			              "Total number Of APIs Instances Exercised  %s",
			              "Waiting until %s minute(s)",
			              "Checking workitem priority %s",
			              "with path :%s",
			              "to node %s,ID:%s",
			              "Number Of [EXPECTED-RESULTS] given %s",
			              "Number Of tests [EXPECTED-RESULTS] PASSED %s",
			              "Number Of tests [EXPECTED-RESULTS] FAILED %s",
			              "Caveat: Whenever an [EXPECTED-RESULTS] fails. It could be due to",
			              "                   the following reasons.",
			              "           1. The expected results you have given is wrong",
			              "           2. An API may have failed. First look at the Get/Set of",
			              "                that particular property. Either of them could have failed",
			              "           3. Check whether any APIs have thrown exceptions. Try to co-relate",
			              "   2 ) Validation - Input through datsets--",
			              "",
			              "Action %s Choice on workitem %s belonging to NodeInstance %s",
			              "checking %s %s",
			              "plan properties of processID:%s, planID:%s",
			              ""
    };
    
    /**
     * Indexed by the errorCode given to printToolError, so entry order is part of the interface.
     */
    public String [] ToolErrorMessages =
    {
			"Initialization failed",
			"Given plan %s does not exist on the server ",
			"Log levels can be 0 or 1",
			"Plan Does Not Exist on the server",
			"%s invalid node name given",
			"invalid %s state given",
			"Invalid Process priority",
			"Unknown error in %s method",
			"%s is not a valid/permitted state",
			"%s is not a valid mode",
			"%s is not a valid node name", 
			"Invalide Node Type : Node Instance Type Should be Start or Activate",
			"Node Type cannot have forms",
			"Cannot make choice on a completed item",
			"Unsupported action specified",
			"Node with the same name already exists",
			"Invalid Node type given",
			"Invalid Role given",
			"Node Instance with the name %s does not exist",
			"Invalid Action Given On NodeInstance",
			"Invalid state given",
			"Invalid timer type given",
			"Invalid timer name given",
			"Arrow already exists",
			"Source Node or Target Node Instance does not Exist",
			"Arrow does not exist",
			"Invalid Arrow name given",
			"Unable to Login after 3 chances ... Exiting",
			"Child Plan does not exist in the server",
			"Invalid Data Item type given",
			"WorkItem Not Found, cannot ACCEPT/REASSIGN/DECLINE",
			"WorkItem Not Found, cannot perfrom make choice",
			""
    };
    
    
			   public String[] eventNames =
			   {
			     "ROCESS_INSTANCE_FIRST",
			     "NODE_INSTANCE_ADDED",
			     "NODE_INSTANCE_CHANGED",
			     "NODE_INSTANCE_DELETED",
			     "NODE_INSTANCE_SELECTED",
			     "NODE_INSTANCE_DESELECTED",
			     "NODE_INSTANCE_MOVED",
			     "NODE_INSTANCE_ACTIVATED",
			     "NODE_INSTANCE_DEACTIVATED",
			     "NODE_INSTANCE_STATE_CHANGED",
			     "ARROW_INSTANCE_DEACTIVATED",
			     "ARROW_INSTANCE_STATE_CHANGED",
			     "ARROW_INSTANCE_ADDED",
			     "ARROW_INSTANCE_CHANGED",
			     "ARROW_INSTANCE_DELETED",
			     "ARROW_INSTANCE_SELECTED",
			     "ARROW_INSTANCE_DESELECTED",
			     "PROCESS_INSTANCE_CHANGED",
			     "PROCESS_INSTANCE_PROPERTY_CHANGED",
			     "PROCESS_INSTANCE_STATE_CHANGED",
			     "PROCESS_INSTANCE_ATTACHMENT_ADDED",
			     "PROCESS_INSTANCE_ATTACHMENT_REMOVED",
			     "PROCESS_INSTANCE_ATTACHMENT_LIST_CHANGED",
			     "PROCESS_INSTANCE_LOCKED",
			     "PROCESS_INSTANCE_LAST",
			     "PROCESS_INSTANCE_UNLOCKED"
			   };
			   
    /**
     * Logs an iFlow error for the current API and marks that API as failed
     */
    
    public void printIFlowError (ModelException me )
    {
        
            // _failed grows on every call, but the per-API failed count and the FAILED line are
            // written only when an API is pending from iflowAPI.
            _failed++;
            if ( newAPIgot )
            {
                
                // Clearing the flag first means a second report for the same call falls into the
                // else branch.
                newAPIgot = false;
                
                String output = errorPrefix + format(iFlowErrorPrefix + me.getErrorCode() + me.getMessage() );
                // Failure lines are written at level 0, success lines at level 1.
                println(0, new Date().toString() + " : "+ output);
                
                updateAPICallStats ( _currentAPIIndex,0);
                String f = toField ( apiPrefix + ProcessAPIData.APINames[_currentAPIIndex] );
                output = prefixInfo + f + failed ;
                println(0, new Date().toString() + " : "+ output);
                ErrorMessage.getInstance().getString(me.getErrorCode());
                toerrorFile();
                
                
            }
            else
            {
                    System.out.println("count error ");
            }
        
        
    }
    
    public void printIFlowSuccess ()
    {
            try
            {
                
                
                    // Without a pending iflowAPI, nothing is counted. Instead "count error" and a
                    // stack trace are printed, and the exception is caught just below.
                    if ( newAPIgot )
                    {
                        newAPIgot = false;
                        // Both the per-API pass count and _passed are bumped together, only when a
                        // call is pending.
                        updateAPICallStats ( _currentAPIIndex,1);
                        _passed++;
                        String f = toField ( apiPrefix + ProcessAPIData.APINames[_currentAPIIndex] );
                        String output = prefixInfo + f + " [-PASSED-] ";
                        println(1, new Date().toString() + " : "+ output);
                    }
                    else
                    {
                        System.out.println("count error ");
                        throw new Exception ( );
                    }
                
                
            }
            catch ( Exception e )
            {
                    e.printStackTrace ( );
            }
        
    }
    
    /**
     * This method prints a check point message from the 
     * array CheckPointMessages at the index checkPointMessageNumber
     */
    
    public void printCheckPoint(int checkPointMessageNumber)
    {
        
         // The no-argument form logs at level 0, while the forms with arguments log at level 1.
         String output = prefixInfo+
                                   format(testDataPrefix + CheckPointMessages[checkPointMessageNumber] );
         
         println(0, new Date().toString() + " : "+ output);
    }
    
    /**
     * Prints to the log file, the checkpoint message at the index checkPointMessageNumber, substituting
     * the first %s with i 
     */
    
    public void printCheckPoint( int checkPointMessageNumber, int i )
    {
        // Boxing routes primitives through the Object overload, so 42 is logged as "<42>".
        Object o = new Integer ( i );
        printCheckPoint ( checkPointMessageNumber,o );
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first %s with l 
     */
    public void printCheckPoint( int checkPointMessageNumber, long l )
    {
        Object o = new Long ( l );
        printCheckPoint ( checkPointMessageNumber,o );
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first %s with f 
     */
    public void printCheckPoint( int checkPointMessageNumber, float f )
    {
        Object o = new Float ( f );
        printCheckPoint ( checkPointMessageNumber,o );
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first two %s with the given values 
     */
    public void printCheckPoint(int checkPointMessageNumber, int i1, int i2)
    {
        Object o1 = new Integer( i1);
        Object o2 = new Integer( i2);
        printCheckPoint(checkPointMessageNumber,o1, o2);
        
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first two %s with the given values 
     */
    public void printCheckPoint(int checkPointMessageNumber,Object o1, int i2)
    {
        Object o2 = new Integer( i2);
        printCheckPoint(checkPointMessageNumber,o1,o2);
        
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first two %s with the given values 
     */
    public void printCheckPoint(int checkPointMessageNumber,Object o1, long l2)
    {
        Object o2 = new Long( l2);
        printCheckPoint(checkPointMessageNumber,o1,o2);
        
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first two %s with the given values 
     */
    public void printCheckPoint(int checkPointMessageNumber,long l1,Object o2)
    {
        Object o1 = new Long( l1);
        printCheckPoint(checkPointMessageNumber,o1,o2);
        
    }
    
    public void printCheckPoint( int checkPointMessageNumber, int i1,long l2) 
    {
        printCheckPoint( checkPointMessageNumber,new Integer(i1),new Long(l2));
    }
    
	public void printCheckPoint(int checkPointMessageNumber,long l1, int i2) 
    {
		Object o1 = new Long(l1);
		Object o2 = new Integer(i2);
		printCheckPoint(checkPointMessageNumber,o1, o2);
	}
    
	public void printCheckPoint(int checkPointMessageNumber,long l1, long l2) 
    {
		Object o1 = new Long(l1);
		Object o2 = new Long(l2);
		printCheckPoint(checkPointMessageNumber,o1, o2);
	}
    
	public void printCheckPoint(int msgNo,String arg1, String arg2, long arg3) 
    {
		Object o1 = arg1;
		Object o2 = arg2;
		Object o3 = new Long(arg3);
		printCheckPoint(msgNo,o1,o2,o3);
	}
    
	public void printCheckPoint(int msgNo, Object arg1, String arg2, long arg3) 
    {
		Object o1 = arg1;
		Object o2 = arg2;
		Object o3 = new Long(arg3);
		printCheckPoint(msgNo,o1,o2,o3);
	}
    
			   public void printCheckPoint(int msgNo, String arg1, String arg2, String arg3, long arg4) {
				   Object o1 = arg1;
				   Object o2 = arg2;
				   Object o3 = arg3;
				   Object o4 = new Long(arg4);
				   printCheckPoint(msgNo,o1,o2,o3,o4);
			   }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first %s with o 
     */
    public void printCheckPoint(int checkPointMessageNumber, Object o)
    {
        // Layout: info prefix, then the trace prefix and message padded by toField.
        String output = prefixInfo+
                                   format(testDataPrefix + CheckPointMessages[checkPointMessageNumber], o );
         
         println(1, new Date().toString() + " : "+ output);
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the first %s with o1 and the second with o2 
     */
    public void printCheckPoint(int checkPointMessageNumber,Object o1, Object o2)
    {
         String output = prefixInfo+
                                   format(testDataPrefix + CheckPointMessages[checkPointMessageNumber], o1, o2 );
         
         println(1, new Date().toString() + " : "+ output);
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the %s's with o1, o2 and o3 in order 
     */
    public void printCheckPoint(int checkPointMessageNumber, Object o1, Object o2, Object o3)
    {
         String output = prefixInfo+
                                   format(testDataPrefix + CheckPointMessages[checkPointMessageNumber],o1,o2,o3 );
         
         println(1, new Date().toString() + " : "+ output);
    }
    
    /**
     * Prints to the log file, the checkpoint message 
     * at the index checkPointMessageNumber, substituting
     * the %s's with o1, o2, o3 and o4 in order 
     */
    public void printCheckPoint(int checkPointMessageNumber, Object o1, Object o2, Object o3, Object o4)
    {
         String output = prefixInfo+
                                   format(testDataPrefix + CheckPointMessages[checkPointMessageNumber],o1,o2,o3,o4 );
         
         println(1, new Date().toString() + " : "+ output);
    }
    
    
    
    
    /**
     * This method logs errors due to User Errors when 
     * invalid data is passed etc 
     * @param errorCode The error code- message to be printed 
     *        corresponding to errorCode from ToolErrorMessagesArray 
     */
    
    public void printToolError (int errorCode )
    {
        String output = errorPrefix  +
                                     format(toolErrorPrefix + ToolErrorMessages[errorCode] );
         println(0, new Date().toString() + " : "+ output);
         toerrorFile();
    }
    
    /**
     * This method logs errors due to User Errors when 
     * invalid data is passed etc 
     * @param errorCode The error code, message to be printed 
     *        = ToolErrorMessagesArray[errorCode]  
     * @param args The String to be added to ToolErrorMessage     
     */
    public void printToolError ( int errorCode,String args )
    {
        String output = errorPrefix  +
                        format( toolErrorPrefix + ToolErrorMessages[errorCode],args );
         println( 0, new Date().toString() + " : "+ output );
         toerrorFile();
    }
    
    /**
     * This method logs errors due to User Errors when 
     * invalid data is passed etc. It also provides the stackTrace
     * fo the exception 
     * @param errorCode The error code, message to be printed 
     *        = ToolErrorMessagesArray[errorCode]  
     * @param args The String to be added to ToolErrorMessage   
     * @param e The throwable 
     */
    
    public void printToolError ( int errorCode,String args,Throwable e )
    {
        String output = errorPrefix  +
                        format( toolErrorPrefix + ToolErrorMessages[errorCode],args );
        println( 0, new Date().toString() + " : "+ output,e);
        toerrorFile();
    }
    
    /**
     * This method is to be used by methods to give the index of a iFlow API 
     * which this is going to be exercised by this method 
     * @param apiNumber The index at which, the name of the API exercised 
     *          by this method is given in ProcessAPIData.APINames 
     * This method also increments the total counter of the API 
     * in allAPICallStats 
     */
    
    public void iflowAPI (int apiNumber)
    {
        // The index stored here names the API in the later success or error line and in
        // toerrorFile. The flag is raised last and is cleared by the first outcome reported, so
        // each announced call gets at most one pass or fail.
        _currentAPIIndex = apiNumber;
        _total++;
        updateAPICallStats ( apiNumber, 2);
        newAPIgot = true;
    }
    
    /**
     * Currently does nothing 
     * @param remark Unused
     * @param result Unused 
     */
    
    public void printValidateResult ( String remark, String result)
    {
        
    }
    
    /**
     * Currently does nothing 
     * @param remark Unused
     * @param result1 Unused 
     * @param result2 Unused 
     */
    public void printValidateResult ( String remark, String result1, String result2)
    {
        
    }
    
    
     /**
     * Returns a string atdjusted to a field, i.e. the lenth is picked up 
     * from a constant and insert aligned to the left by padding it with spaces
     * and  ":" is suffixed. A longer insert is returned unchanged 
     * @param insert The string to be placed in the field 
     */
    
    public String toField (String insert)
    {
        // The template is a run of spaces ending in ':'. The insert overwrites its leading
        // characters, so short texts come out padded to one width and the markers appended after
        // them line up in a column. For example, "abc" becomes "abc", then spaces, then ":". An
        // insert exactly as long as the template also overwrites the colon.
        String s = new String("                                                                                      :");
        // An over-long insert is returned as is, with no padding and no colon.
        if ( insert.length() > s.length())
            return insert;
        StringBuffer sb = new StringBuffer(s);
        for ( int i = 0 ;i < insert.length() ; i++)
            sb.setCharAt(i, insert.charAt(i));
        String ret = new String(sb);
        return ret;
    }
    
    /**
         * This method formats with the help of substitute and toField() a String remark
     * This can be used only when remark has no %s 
     */
    
    public String format ( String remark )
    {
        // An empty argument list suits only remarks with no '%'.
        String[] args = new String[0];
        String result = substitute(remark, args);
        String retval = toField(result);
        return retval;
    }
    
     /**
     * This method formats with the help of substitute and toField() a string 
     * remark with %s in it. It uses o.toString() for replacing %s 
     * @param remark The string containing the messages
     * @param o The object whose toString() will replace the %s
     */
    
    public String format ( String remark, Object o )
    {
        // Every argument is turned into text with toString, so a null argument throws
        // NullPointerException.
        String[] args = { o.toString() };
        String result = substitute(remark,args);
        String retval = toField(result);
        return retval;
    }
    
    /**
     * This method formats with the help of substitute and toField() a string 
     * remark with %s in it. It uses o1.toString() and o2.toString()
     * for replacing positionwise %s 
     * @param remark The string containing the message
     * @param o1 The first object 
     * @param o2 The second object
     */
    public String format( String remark, Object o1, Object o2)
    {
        String [] args = { o1.toString() , o2.toString()
                         };
        String result = substitute(remark,args);
        String retval = toField(result);
        return retval;
    }
    
    
     /**
     * This method formats with the help of substitute and toField() a string 
     * remark with %s in it. It uses o1.toString(), o2.toString() and o3.toString()
     * for replacing positionwise %s 
     * @param remark The string containing the message
     * @param o1 The first object 
     * @param o2 The second object
     * @param o3 The third object 
     */
    public String format( String remark, Object o1, Object o2, Object o3)
    {
        String [] args = { o1.toString() , o2.toString(), o3.toString()
                         };
        String result = substitute(remark,args);
        String retval = toField(result);
        return retval;
    }
    
     /**
     * This method formats with the help of substitute and toField() a string 
     * remark with %s in it. It uses 
     * o1.toString(), o2.toString(), o3.toString(), o4.toString()
     * for replacing positionwise %s 
     * @param remark The string containing the message
     * @param o1 The first object 
     * @param o2 The second object
     * @param o3 The third object
     * @param o4 The fourth object 
     */
    public String format(String remark, Object o1, Object o2, Object o3, Object o4)
    {
        String [] args = { o1.toString() , o2.toString(), o3.toString(),o4.toString()
                         };
        
        String result = substitute(remark,args);
        String retval = toField(result);
        return retval;
        
    }
    
    /** 
     * Method to substitute a String with an array of stings. Each of the strings args[i] 
     * is sequentially used to replace %s in the template in the left to right order
     * @param template The String which need to be substituted with strings 
     * @param args An array of strings 
     * @return argument template which all %s's replaced with argument strings 
     */
    
    public String substitute (String template, String[] args)
    {
	    // Each '%' and the one character after it are replaced by the next argument wrapped in
	    // angle brackets, so "%s" and "%S" behave the same. For example, "Retrieved %s plans" with
	    // {"3"} gives "Retrieved <3> plans". A template must carry no more '%' markers than there
	    // are arguments.
	    int no = 0;
        for ( int i =0 ; i < template.length() ; i++)
        {
                if ( template.charAt(i) == '%')
                {
                    String left;
                    if ( i == 0 )
                         left = "";
                    else
                        left = template.substring ( 0 , i );
                    String right;
                    // When '%' is the last character there is nothing after it to drop, so the
                    // right part is empty.
                    if ( i+2  > template.length())
                        right = "";
                    else
                        right = template.substring (i+2,template.length()) ;
                    if ( no >= args.length )
                    {
                        System.out.println( template );
                        if ( no > 0 )
                            System.out.println( args[no-1]);
                        System.out.println ( "error in argument no");
                        break;
                    }
                    // The scan resumes just after the inserted "<arg>", and the loop bound is
                    // re-read from the new string, so a '%' inside an argument is kept as it is.
                    template = left + "<" + args[no] + ">" + right;
                    i += args[no].length() + 1;
                    no++;
                }
         }     
         return template;
        
    }
    
        /**
     * This prints a message to log file when an [Expected Result] 
     * macro of testcase reflection is passed successfully. 
     * @param msgNo The message no in CheckPointMessages[] array 
     * Output is written to the log output format through 
     * println
     */
    
    public void printValidateSuccess( int msgNo, Object o1)
    {
        
        // The PASSED marker follows the padded field, so the results form one column.
        String output = validPrefix+
                                      format( expResultsPrefix + CheckPointMessages[msgNo],o1) + passed;
        println(0, new Date().toString() + " : "+ output);
    }

      /**
     * This prints a message to log file when an [Expected Result] with 2 strings 
     * macro of testcase reflection is passed successfully. 
     * @param msgNo The message no in CheckPointMessages[] array 
     * Output is written to the log output format through 
     * println
     */
    
    public void printValidateSuccess( int msgNo, Object o1, Object o2)
    {
        
        String output = validPrefix+
                                      format( expResultsPrefix + CheckPointMessages[msgNo],o1,o2) + passed;
        println(0, new Date().toString() + " : "+ output);
    }
    
          /**
     * This prints a message to log file when an [Expected Result] with 3 strings 
     * macro of testcase reflection is passed successfully. 
     * @param msgNo The message no in CheckPointMessages[] array 
     * Output is written to the log output format through 
     * println
     */
    
    public void printValidateSuccess( int msgNo, Object o1, Object o2,Object o3 )
    {
        
        String output = validPrefix+
                                      format( expResultsPrefix + CheckPointMessages[msgNo],o1,o2,o3)+passed;
        println(0, new Date().toString() + " : "+ output);
    }
    
      /**
     * This prints a message to log file when an [Expected Result] 
     * macro of testcase reflection is passed successfully. 
     * @param msgNo The message no in CheckPointMessages[] array 
     * Output is written to the log output format through 
     * println
     */
    
          public void printValidateSuccess(int msgNo )
          { 
                String output = validPrefix+
                                      format( expResultsPrefix +CheckPointMessages[msgNo])+passed;
                println(0, new Date().toString() + " : "+ output);
          
          
          }
          public void printValidateSuccess(int msgNo, String arg) {
        	  Object o =  arg;
        	  printValidateSuccess(msgNo,o);
          }
 
          public void printValidateSuccess(int msgNo, String arg1, long arg2) {
        	  Object o1 = arg1;
        	  Object o2 = new Long(arg2);
        	  printValidateSuccess(msgNo,o1,o2);
          }
          
          public void printValidateSuccess(int msgNo, String arg1, String arg2) {
        	  Object o1 = arg1;
        	  Object o2 = arg2;
        	  printValidateSuccess(msgNo,o1,o2);
          }
          
          public void printValidateSuccess(int msgNo, String arg1, String arg2, long arg3) {
        	  Object o1 = arg1;
        	  Object o2 = arg2;
        	  Object o3 = new Long(arg3);
        	  printValidateSuccess(msgNo,o1,o2,o3);
          }
          public void printValidateSuccess(int msgNo, String arg1, long arg2, String arg3) {
        	  Object o1 = arg1;
        	  Object o2 = new Long(arg2);
        	  Object o3 = arg3;
        	  printValidateSuccess(msgNo,o1,o2,o3);
          }
          public void printValidateSuccess(int msgNo, long arg1, String arg2, String arg3) {
        	  Object o1 = new Long(arg1);
        	  Object o2 = arg2;
        	  Object o3 = arg3;
        	  printValidateSuccess(msgNo,o1,o2,o3);
          }
          public void printValidateSuccess(int msgNo, String arg1, String arg2, String arg3) {
        	  Object o1 = arg1;
        	  Object o2 = arg2;
        	  Object o3 = arg3;
        	  printValidateSuccess(msgNo, o1,o2,o3);
          }

		 
		  	                   
		 /**
	     * This prints a message to log file when an [Expected Result] 
	     * macro of testcase reflection is not met and data validation 
	     * error occurred. 
	     * @param msgNo The message no in CheckPointMessages[] array 
	     * Output is written to the log output format through 
	     * println
	     */
        
        public void printValidateFailure(int msgNo , Object o1)
        {
            // Each failure is also appended to the final log under the current API name.
            String output = validPrefix+
                                             format( expResultsPrefix+CheckPointMessages[msgNo],o1) + failed;
            println(0, new Date().toString() + " : "+ output);
            toerrorFile();
        }
	     
		 /**
	     * This prints a message to log file when an [Expected Result] 
	     * macro of testcase reflection is not met and data validation 
	     * error occurred. 
	     * @param msgNo The message no in CheckPointMessages[] array 
	     * Output is written to the log output format through 
	     * println
	     */
        
        public void printValidateFailure(int msgNo , Object o1,Object o2)
        {
            String output = validPrefix+
                                             format( expResultsPrefix+CheckPointMessages[msgNo],o1,o2) + failed;
            println(0, new Date().toString() + " : "+ output);
            toerrorFile();
        }
	     
		 /**
	     * This prints a message to log file when an [Expected Result] 
	     * macro of testcase reflection is not met and data validation 
	     * error occurred. 
	     * @param msgNo The message no in CheckPointMessages[] array 
	     * Output is written to the log output format through 
	     * println
	     */
        
        public void printValidateFailure(int msgNo , Object o1,Object o2,Object o3)
        {
            String output = validPrefix+
                                             format( expResultsPrefix+CheckPointMessages[msgNo],o1,o2,o3) + failed;
            println(0, new Date().toString() + " : "+ output);
            toerrorFile();
        }
	     
        
        
        void toerrorFile()
        {
            try {
                // bw is null until setFinalLogFile opens it, so before that, failures go only to
                // the log.
                if (bw != null ){
                    // The line always names the API last passed to iflowAPI, even when the failure
                    // came from a tool or validation error.
                    String outString = toField2(ProcessAPIData.APINames[_currentAPIIndex]) + "FAILED";
                    bw.write("\t"+outString);
                    bw.newLine();
                    bw.flush();
                }
            }catch ( Exception e )
            {
                System.out.println(e.toString());
            }
        }
	     
        public void printValidateFailure(int msgNo)
        {
            // Unlike the other failure forms, this one does not write to the final log.
            String output = validPrefix+
                                             format( expResultsPrefix+CheckPointMessages[msgNo]) + failed;
            println(0, new Date().toString() + " : "+ output);   
        }
        
        public void printValidateFailure(int msgNo, String arg) {
      	  Object o =  arg;
      	  printValidateFailure(msgNo,o);
        }

        public void printValidateFailure(int msgNo, String arg1, String arg2) {
      	  Object o1 = arg1;
      	  Object o2 = arg2;
      	  printValidateFailure(msgNo,o1,o2);
        }
        
        public void printValidateFailure(int msgNo, String arg1, long arg2) {
      	  Object o1 = arg1;
      	  Object o2 = new Long(arg2);
      	  printValidateFailure(msgNo,o1,o2);
        }
        
        public void printValidateFailure(int msgNo, String arg1, String arg2, long arg3) {
      	  Object o1 = arg1;
      	  Object o2 = arg2;
      	  Object o3 = new Long(arg3);
      	  printValidateFailure(msgNo,o1,o2,o3);
        }
        public void printValidateFailure(int msgNo, String arg1, long arg2, String arg3) {
      	  Object o1 = arg1;
      	  Object o2 = new Long(arg2);
      	  Object o3 = arg3;
      	  printValidateFailure(msgNo,o1,o2,o3);
        }
        public void printValidateFailure(int msgNo, String arg1, String arg2, String arg3) {
      	  Object o1 = arg1;
      	  Object o2 = arg2;
      	  Object o3 = arg3;
      	  printValidateFailure(msgNo, o1,o2,o3);
        }
	     
        /**
         *  Passed, failed and total call counts of one API. 
         */        
        
	    class APICallStats
	    {
	        /**
	         * These are mutated in place through the Hashtable entry, so the later put stores the
	         * same object again.
	         */
	        public int passed = 0;
	        public int failed = 0;
	        public int total = 0;
	        
	        public String toString()
	        {
	            String sp = Integer.toString(passed);
	            String sf = Integer.toString(failed);
	            String st = Integer.toString(total);
	            
	            // This is rendered as "passed,failed,total" plus a newline, for example "3,1,4\n".
	            String out = new String (sp+","+sf+","+st+"\n");
	            return out;
	        }     
	    }
	     
        /**
         * The Object containing all API call stats in a Java Hashtable
         */
        
	    private Hashtable allAPICallStats = new Hashtable();
	        
        /**
         * Updates the API Call statistics 
         *@param apiNo The index of the API in the ProcessAPIData.APINames array, for which 
         *             API call status has to be updated 
         *@param what. It could be 0 --  API call status Failed or 1- Passes or 2 -- increment total counter;
         */
        
        private void updateAPICallStats ( int apiNo ,int what)
        {
            // A stats entry is created lazily the first time an API name is touched. Indices whose
            // names are equal share one entry.
            if ( !allAPICallStats.containsKey(ProcessAPIData.APINames[apiNo]) )
            {
                allAPICallStats.put(ProcessAPIData.APINames[apiNo],new APICallStats());
            }
            APICallStats a = (APICallStats)allAPICallStats.get(ProcessAPIData.APINames[apiNo]);
            // 0 counts a failure, 1 a pass and 2 an announced call. Any other value changes
            // nothing.
            switch ( what )
            {
            case 0:
                a.failed++;
                break;
            case 1:
                a.passed++;
                break;
            case 2:
                a.total++;
                break;
            default:
                break;
            }
            allAPICallStats.put(ProcessAPIData.APINames[apiNo],a);
        }
            
        
        
        /**
         * This casts both operands to String, so only the String keys of allAPICallStats may be
         * sorted with it.
         */
        class sCompare implements Comparator
        {
            public int compare(Object p1,Object p2)
            {
                String s1 = (String)p1;
                String s2 = (String)p2;
                return s1.compareTo(s2);
            }
        } 
            
        
        public String toField2 (String insert)
        {
            // Unlike toField there is no length check here. Names longer than this template make
            // setCharAt throw StringIndexOutOfBoundsException.
            String s = new String("                                                            :");
            
           
            StringBuffer sb = new StringBuffer(s);
            for ( int i = 0 ;i < insert.length() ; i++)
                sb.setCharAt(i, insert.charAt(i));
            String ret = new String(sb);
            return ret;
        }
        
         public void printAPICallStats (String fileName)
         {
            int numOfPassed = 0;
            int numOfFailed = 0;
            int countTotal  = 0;
         try 
        {
             // Create file
             StringBuffer sb = new StringBuffer(fileName);
             // "Matrix" goes in before the first '.', so "scen.log" becomes "scenMatrix.log" and
             // "a.b.log" becomes "aMatrix.b.log". With no '.', indexOf gives -1, insert throws,
             // and the catch below reports it, so no file is written.
             int dotPosition = fileName.indexOf('.');
             sb.insert(dotPosition, "Matrix");
             String fName = new String (sb);
             FileWriter fos = new FileWriter(fName);
             BufferedWriter osw = new BufferedWriter(fos);
             
            allAPICallStats.toString();           
            
            sCompare sc = new sCompare();
           
            Enumeration e = allAPICallStats.keys();
            int i=0;
            Object[] elements = new Object[allAPICallStats.size()];
            while(e.hasMoreElements())
                elements[i++] = e.nextElement();
            
            
            // Rows are ordered by String.compareTo on the API name, which is case-sensitive, so
            // upper-case names sort before lower-case ones.
            Arrays.sort(elements, sc);
            
            osw.write("---------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write(" This is the API coverage Matrix for the scenario log" + fileName );
            osw.newLine();
            osw.write(" NOTE : For Better View Set  font to Courier New and set font size to 9 ");
            osw.newLine();
            osw.write("-------------------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write("             API Name                                              PASSED            FAILED           TOTAL  ");
            osw.newLine();
            osw.write("-------------------------------------------------------------------------------------------------------------");
            osw.newLine();

            for ( i = 0 ;i < elements.length ; i++)
            {
                APICallStats a = (APICallStats)allAPICallStats.get(elements[i]);
                // Row numbers start at 1. Per API, total minus passed minus failed is the number
                // of announced calls for which no outcome was reported.
                String outString = (i+1) +"\t"+ toField2((String)elements[i]) + " "+ a.passed + " \t\t" + a.failed +"\t\t"+ a.total;

                // The summary line is the sum of the per-API counts, not of _passed, _failed and
                // _total.
                numOfPassed = numOfPassed + a.passed;
                numOfFailed = numOfFailed + a.failed;
                countTotal = countTotal + a.total;
                
                osw.write(outString);
                osw.newLine();
            }
            
              osw.newLine();
              osw.write("-------------------------------------------------------------------------------------------------------------");               
              osw.newLine();
              osw.write("       Total Summary                                                 " + numOfPassed + "                 " +numOfFailed +"              " + countTotal);
              osw.newLine();
              osw.write("-------------------------------------------------------------------------------------------------------------");               
              osw.newLine();
              
            // Close the output stream
            osw.close();
            fos.close();
        } catch (Exception e)
        {
            //Catch exception if any
            System.out.println("Unexpected Exception in printAPICallStats:"+ e);
        }
        
        
    }
       
        public void setFinalLogFile ( String finalLogFile )
        {
            try
            {
                // The file is opened in append mode, so runs accumulate in one final log.
                if ( finalLogFile != null ){
                    errorFile = new FileWriter ( finalLogFile ,true );
                    bw = new BufferedWriter ( errorFile );
                    // This strips a fixed leading prefix of 19 characters from outputLogFile and
                    // stores the rest back in the field. A shorter name makes substring throw, and
                    // the catch only prints the trace.
                    String str = "ProcessEnactor\\Log\\";
                    outputLogFile = outputLogFile.substring( str.length(),outputLogFile.length());
                    bw.write(outputLogFile   );
                    bw.newLine();
                    bw.newLine();
                    bw.flush();
                }
            }catch ( Exception e  )
            {
                e.printStackTrace();
            }
        }
	     
	     
	    
		    
	    /**
	     * Both writers are static, so every ProcessLog instance writes to, and closeErrorFile
	     * closes, the same final log.
	     */
	    private static FileWriter errorFile = null;
        private static BufferedWriter bw = null;
        
        public void closeErrorFile ()
        {
                try
                {
                    // errorFile is opened together with bw, so testing bw covers both.
                    if ( bw != null )
                    {
                        bw.close();
                        errorFile.close();
                    }
                }catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        
    } // end of class
