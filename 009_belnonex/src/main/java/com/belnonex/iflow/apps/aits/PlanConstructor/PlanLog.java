/*
 * Formats and writes the progress, error and summary lines of a plan-construction test run,
 * sending each line to standard output and to the inherited Log, prefixed with the current Date.
 * startScenario must run first: it stores the verbosity level and log file name in static fields
 * that later methods read. The event, checkpoint and API methods echo to the console only when
 * that level is above 0. Messages are picked by index from the static string tables and padded so
 * their colon or status column lines up. Failures can also be appended to a separate error file
 * opened by openErrFile, and printSummary ends the run by writing totals and a per-API matrix and
 * closing that file.
 */
package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.Date;

/**
 * All state and methods are static, so one run's settings are shared by every caller in the
 * process; output goes through Log.println, Log.printStack and Log.setOutputFile alongside
 * System.out.
 */
public class PlanLog extends Log {

/**
 * These are set by openErrFile and closed at the end of printSummary. A non-null fos is the test
 * that printAPIFailure, printValidatefailure and printSummary use before writing to the error
 * file.
 */
private static FileWriter fos = null;
private static BufferedWriter bwr = null;


  /**
   * This is assigned by startScenario. Any value above 0 turns on console echo for the gated trace
   * methods, and until it is set it stays 0.
   */
  private static int level;
  /**
   * This is assigned by startScenario. writeToErrFile writes its base name, and printSummary
   * derives the matrix file name from it, so both need startScenario to have run first.
   */
  private static String logFile;
  
  /**
   * Each pattern's {n} slots are filled in order from the Object[] built at its call site. Callers
   * pass numbers as pre-converted strings where grouping separators are unwanted, because
   * MessageFormat renders Number arguments with the locale's NumberFormat.
   */
  private static MessageFormat startMessageFormat = new MessageFormat ("           {0} {1} \t\t");
  private static MessageFormat errorMessageFormat = new MessageFormat ("error : I-Flow-Error :\t{0} {1}");
  private static MessageFormat errorMessageFormat1 = new MessageFormat ("error : usererror    :\t{0}");
  private static MessageFormat infoMessageFormat1 = new MessageFormat ("Info  : Trace        :\t{0}   ({1}) \t\t");
  private static MessageFormat infoMessageFormat2 = new MessageFormat ("Info  : Trace        :\t{0} {1} ({2}) \t\t");
  private static MessageFormat infoMessageFormat3 = new MessageFormat ("Info  : Trace        :\t{0} {1} ({2}) {3} ({4}) {5} [{6}] \t\t");
  private static MessageFormat checkMessageFormat = new MessageFormat ("Info  : Trace        :\t{0} {1} \t\t");
  private static MessageFormat apiMessageFormat = new MessageFormat ("Info  : i-FlowAPI    :\t{0} {1}");
  private static MessageFormat APIMessageFormatPass = new MessageFormat ("Info  : i-FlowAPI    :\t{0} {1} [-{2}-] ");
  private static MessageFormat APIMessageFormatFail = new MessageFormat ("Info  : i-FlowAPI    :\t{0} {1}\t\t [-{2}-] ");
  private static MessageFormat validMessageFormatPass = new MessageFormat ("Info  : Validate     :\t{0} {1} [-{2}-] ");
  private static MessageFormat validMessageFormatFail = new MessageFormat ("Info  : Validate     :\t{0} {1} [-{2}-] ");
  private static MessageFormat debugMessageFormat = new MessageFormat ("Info  : Trace        :\t{0} {1}   [-{2}-]");
  private static MessageFormat debugMessageFormat1 = new MessageFormat ("Info  : Trace        :\t{0} {1}   ({2}) {3} ({4})\t\t");
  private static MessageFormat debugMessageFormat2 = new MessageFormat ("Info  : Trace        :\t{0} {1}   ({2}) {3} ({4}) {5} ({6})\t\t");
  private static MessageFormat eventMessageFormat = new MessageFormat ("Info  : iFlowEvent   :\t {0} \t\t");
  private static MessageFormat eventMessageFormat1 = new MessageFormat ("Info  : iFlowEvent   :\t {0} [-{1}-]\t\t");
  private static MessageFormat removeMessageFormat = new MessageFormat ("Info  : Remove       :\t{0} {1} ");
  private static MessageFormat validSummaryFormat1 = new MessageFormat ("\t{0} {1} {2} {3}\t\t");
  private static MessageFormat validSummaryFormat2 = new MessageFormat ("\t{0} {1} {2} {3} {4} {5}\t\t");
  private static MessageFormat validSummaryFormat = new MessageFormat ("\t{0} {1} {2} {3} {4} {5} {6} {7} {8}\t\t");

  /**
   * Callers select an entry by position, and several positions carry special meaning in
   * printCheckPoint: 0 is the start, 13 the end and 17 the tool banner. Inserting or reordering
   * entries shifts the meaning of every numeric call.
   */
  public static String[] CheckPointMessages = {
		"Start Scenario..",
		"User Logged In Successfully..",
		"Plan Created successfully",
		"Setting Plan Properties",
		"Setting StartNode Properties",
		"Setting ActivityNode Properties",
		"Setting OrNode Properties",
		"Setting AndNode Properties",
		"Setting DelayNode Properties",
		"Setting SubProcessNode Properties",
		"Setting ChainedprocessNode Properties",
		"Setting ExitNode Properties",
		"Setting Node Properties",
		"End Scenario",
		"User Logged Out Successfully",
		"Obtaining ObjectList....",
		"Initializing Plan Constructor...",
		"*** AITS Plan Constructor-2.0 for Example Corp, testing I-Flow",
		"Trying to Login...",
		"Peer Plan Created successfully with ID",
		"",
		"Scenario failed...exiting",
		"Scenario success...exiting",
		"Number of APIs called=",
		"Plan Name",
		"Plan Listener Added",
		"Plan Listener Removed",
		"Trying to Log....",
		"Timer Added ",
		"For Time",
		"StartNode Added Successfully with ID",
		"ActivityNode Added Successfully with ID",
		"AndNode Added Successfully with ID",
		"OrNode Added Successfully with ID",
		"DelayNode Added Successfully with ID",
		"ConditionNode Added Successfully with ID",
		"SubProcessNode Added Successfully with ID",
		"ChainedProcessNode Added Successfully with ID",
		"ExitNode Added Successfully with ID",
		"Node Added Succesfully with ID",
		"DataItemRef Added",
		"DataMappingElement Added",
		"Setting Arrow Properties",
		"Arrow Added Succesfully with ID",
		"Validating Plan",
		"Validating StartNode",
		"Validating OrNode",
		"Validating AndNode",
		"Validating DelayNode",
		"Validating ActivityNode",
		"Validating Node",
		"Validating SubProcessNode",
		"Validating ConditionNode",
		"Validating ExitNode",
		"Validating DataItemRef",
		"Validating Arrow",
		"Setting ConditionNode Properties",
		"Validating ChainedProcessNode",
		"Timer List Added (setTimers)",
		""
      };

  /**
   * printToolError looks these up by index, so the order of the entries forms the error-number
   * scheme.
   */
  public static String[] UserErrorMessages = {
		"Initialization failed",
		"Log levels can be 0 or 1",
		"Peer plan Does Not Exist on the server",
		"Plan Already in Edit Mode",
		"Plan Not in Edit Mode",
		"Specified Start Node Name is Invalid or Start Node does not Exists...",
		"Specified And Node Name is Invalid or And Node does not Exists...",
		"Specified Or Node Name is Invalid or Or Node does not Exists...",
		"Specified Delay Node Name is Invalid or Delay Node does not Exists...",
		"Specified Activity Node Name is Invalid or Activity Node does not Exists...",
		"Specified  Node Name is Invalid or  Node does not Exists...",
		"Specified SubProcessNode Node Name is Invalid or SubProcessNode Node does not Exists...",
		"Specified Condition Node Name is Invalid or Condition Node does not Exists...",
		"Specified Exit Node Name is Invalid or Exit Node does not Exists...",
		"Specified Arrow Name is Invalid or Arrow does not Exists...",
		"ChainedProcessNode Can have only one Direction [IN]",
		"Invalid Node Type Specified...",
		""
      };

  /**
   * printRemoveMessage looks these up by index. Indices 1 to 10 report successful removals and 11
   * to 20 report the matching failures in the same order, while 0 and 21 are blank.
   */
  public static String[] removeMessages = {
		" ",
		"Node removed from Plan",
		"Arrow removed from Plan",
		"Arrow removed from Node",
		"Plan Listener removed from Plan",
		"Timer removed from Plan",
		"Timer removed from Node",
		"Form removed from Node",
		"Data Item removed from Plan",
		"Data Mapping removed from Node",
		"All Data Items removed from Plan",
		"Unable to remove Node from Plan",
		"Unable to remove Arrow from Plan",
		"Unable to remove Arrow from Node",
		"Unable to remove Plan Listener from Plan",
		"Unable to remove Timer from Plan",
		"Unable to remove Timer from Node",
		"Unable to remove Form from Node",
		"Unable to remove Data Item from Plan",
		"Unable to remove Data Mapping from Node",
		"Unable to remove All Data Items from Plan",
		" "
      };


  /**
   * The file is opened in append mode, so repeated runs accumulate in the same error file. If the
   * FileWriter cannot be created, the error is printed and fos stays null, which leaves later
   * failure writes to this file switched off.
   */
  public static void openErrFile(String efName) {
     try{
        fos = new FileWriter(efName,true);
        bwr = new BufferedWriter(fos);
     }
     catch (Exception e) {
       printUserError(e); 
     }  
  }


  /**
   * Formats the exception's numeric code and message and always prints them framed by blank lines,
   * both on the console and at Log level 0.
   */
  public static void printIFlowError (ModelException me) {
    try {
  	 // Integer.toString keeps the code free of grouping separators; an int passed straight to
  	 // MessageFormat would be locale-formatted, for example 1234 as "1,234".
  	 Object[] args = {Integer.toString(me.getErrorCode()), me.getMessage()};
  	 String output = errorMessageFormat.format(args);
  
  	 System.out.println(" ");
	     System.out.println((new Date()).toString()+" : "+output);
         System.out.println(" ");

         Log.println(0, " ");
  	 Log.println(0, (new Date()).toString()+" : "+output);
         Log.println(0, " ");

    }
    catch (Exception e) {
         Log.println(0, " ");
         Log.printStack(0, e);
         Log.println(0, " ");
    } 
  }


  /**
   * This is the same as printIFlowError but shows only the exception's message under the
   * "usererror" tag. It is also the fallback reporter for file I/O failures in this class.
   */
  public static void printUserError (Exception e) {
    try {  
         Object[] args = {e.getMessage()}; 
  	 String output = errorMessageFormat1.format(args); 

  	 System.out.println(" ");
	     System.out.println((new Date()).toString()+" : "+output);
         System.out.println(" ");

         Log.println(0, " ");
  	 Log.println(0, (new Date()).toString()+" : "+output);
         Log.println(0, " ");
    }
    catch (Exception ee) {
         Log.println(0, " ");
         Log.printStack(0, ee);
         Log.println(0, " ");
    } 
  }



  /**
   * The level and log file name are stored before anything is printed, so the banner and
   * checkpoint calls below already see the new level.
   */
  public static void startScenario(String scrName,String scrDesc,int lLevel,String lFile, String iflowVersion, String iflowBuild) {

  int tLen = 0;
  int tTotLen = 0;
  logFile = lFile;
  level = lLevel;
  String tStr =" ";
        
     Log.println(0,"**********************************  LOG-FILE  **************************************************");
     System.out.println("************************************************************************************************");
     
     tLen = scrName.length();
     // The padding works out to 48 minus the text length spaces plus one, which keeps the closing
     // "*" in the same column as the Log Level line. For example, a 10-character name gets 39
     // spaces before the "*". For text of 48 characters or more the loop does not run and only one
     // space remains.
     tTotLen = 128-(80+tLen); 
     for(int i=0;i<tTotLen;i++){
        tStr = tStr +" ";
     }
     tStr = tStr +"*";     
	 Log.println(0,"*                     Scenario Name         : "+scrName+tStr);
	 System.out.println("*                     Scenario Name         : "+scrName+tStr);
     tStr =" ";
     
     
	 tLen = scrDesc.length();
     tTotLen = 128-(80+tLen); 
     for(int i=0;i<tTotLen;i++){
       tStr = tStr+" ";
     }
     tStr = tStr +"*";
	 Log.println(0,"*                     Scenario Description  : "+scrDesc+tStr);
	 System.out.println("*                     Scenario Description  : "+scrDesc+tStr);
	 
	 Log.println(0,"*                     Log Level             : "+lLevel+"                                                *");
	 System.out.println("*                     Log Level             : "+lLevel+"                                                *");
	 
	 Log.println(0,"*                                                                                              *");
	 System.out.println("************************************************************************************************");

	 Log.println(0,"************************************************************************************************");

         // This goes through the (int, String, String) overload rather than the banner branch of
         // printCheckPoint(int), so the version line reaches the console only when level is above
         // 0. The start message that follows is always printed.
         PlanLog.printCheckPoint(17, "Version=" + iflowVersion, "Build=" + iflowBuild);
	 PlanLog.printCheckPoint(0);
         Log.println(0, " ");

  }




/**
 * printObjectEventFired and printFiredEvent index these names directly. Valid event numbers are 0
 * to 19, and an index outside that range throws ArrayIndexOutOfBoundsException to the caller.
 */
public static String eventNames[] = {
		"",
		"ARROW_ADDED",
		"ARROW_CHANGED",
		"ARROW_DELETED",
		"ARROW_DESELETED",
		"ARROW_SELETED",
		"NODE_ADDED",
		"NODE_CHANGED",
		"NODE_DELETED",
		"NODE_DESELECTED",
		"NODE_MOVED",
		"NODE_SELECTED",
		"PLAN_CHANGED",
		"PLAN_FIRST",
		"PLAN_LAST",
		"PLAN_PROPERTY_CHANGED",
		"OBJECT_ADDED    : ",
	        "OBJECT_MODIFIED : ",
		"OBJECT_REMOVED  : ",
		""
      };

  /**
   * The event text is indented by 56 spaces and ":   " so it sits to the right of the checkpoint
   * colon column. The object is appended in [- -] using MessageFormat's string rendering of it.
   */
  public static void printObjectEventFired (int eventNumber,Object o) {
    String temp = " ";
    for(int i=0;i<55;i++) temp = temp+" ";
     temp = temp + ":   ";
    
    temp = temp + eventNames[eventNumber];
    Object[] args = {temp,o};
	String output = eventMessageFormat1.format(args);
	if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
	return;
  }



  /**
   * This is the same layout as printObjectEventFired but without an attached object. The line goes
   * to Log at level 1 and to the console only when level is above 0.
   */
  public static void printFiredEvent (int eventNumber) {
    String temp = " ";
    for(int i=0;i<55;i++) temp = temp+" ";
     temp = temp + ":   ";
    
    temp = temp + eventNames[eventNumber];
	Object[] args = {temp};
	String output = eventMessageFormat.format(args);
	
	if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
  }

 // Messages 0 (start), 13 (end) and 17 (tool banner) are always printed; the rest only when level > 0.
 public static void printCheckPoint (int checkPointMessageNumber) {
	Object[] args ;
	String output;
	String temp = " ";
	int remLength = 0;

     // The banner uses startMessageFormat, which has no colon, while every other message gets a
     // trailing ":" after its padding.
     if(checkPointMessageNumber == 17) {
       remLength = CheckPointMessages[checkPointMessageNumber].length();
       for(int i=0;i<(55-remLength);i++) temp = temp+" ";
          args = new Object[] {CheckPointMessages[checkPointMessageNumber], temp };
          output = startMessageFormat.format(args);
     }

    else {
	remLength = CheckPointMessages[checkPointMessageNumber].length();
       // The padding is 1 plus (55 minus the message length) spaces, so message and padding
       // together always take 56 characters and the colon lands in a fixed column. For example,
       // "Plan Created successfully" (25 characters) gets 31 spaces. Messages longer than 55
       // characters keep only the single space.
       for(int i=0;i<(55-remLength);i++) temp = temp+" ";
          temp = temp +":";
	args = new Object[] {CheckPointMessages[checkPointMessageNumber], temp } ;
	output = checkMessageFormat.format(args);
   }
   // Indices 0, 13 and 17 go to both outputs at Log level 0 followed by a blank line. Every other
   // index is dropped entirely, from Log as well, unless level is above 0.
   if((checkPointMessageNumber == 0) || (checkPointMessageNumber == 13) || (checkPointMessageNumber == 17)) {
     System.out.println((new Date()).toString()+" : "+output);
     Log.println(0,(new Date()).toString()+" : "+output);
     Log.println(0," ");
     System.out.println(" "); 
   }
    else {
      if(level > 0) {
	System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
      }
    }
  }
         

 /**
  * Pads the message to the colon column and appends the argument; this is the same layout as the
  * (int, String, String) overload but with a single argument.
  */
 public static void printCheckPoint (int checkPointMessageNumber, String arg) {
	int msgLength = CheckPointMessages[checkPointMessageNumber].length();
	String spac =" ";

	for(int i=0;i<(55-msgLength);i++) spac = spac+" ";
      
    spac = spac+":";
        
	Object [] args = {CheckPointMessages[checkPointMessageNumber],spac,arg};

	String output = infoMessageFormat2.format(args);
	if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
 }


 /**
  * No padding is applied here, so the integer value appears in parentheses directly after the
  * message text.
  */
 public static void printCheckPoint (int checkPointMessageNumber, int arg) {

	String argString = Integer.toString(arg);

	Object[] args = {CheckPointMessages[checkPointMessageNumber],argString};

	String output = infoMessageFormat1.format(args);
	if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
 }

 /**
  * The value is converted with Long.toString before formatting, so it appears in [- -] without
  * locale grouping separators.
  */
 public static void printCheckPoint (int checkPointMessageNumber, long arg) {

	int msgLength = CheckPointMessages[checkPointMessageNumber].length();
	String spac =" ";

	for(int i=0;i<(55-msgLength);i++) spac = spac+" ";
      
    spac = spac+":";
        
	String argString = Long.toString(arg);

	Object[] args = {CheckPointMessages[checkPointMessageNumber],spac,argString};

	String output = debugMessageFormat.format(args);
	if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
   }


 /**
  * Builds a four-element array for a three-slot pattern, and the formatted string is neither
  * stored nor printed.
  */
 public static void printCheckPoint (int checkPointMessageNumber, String arg1, String arg2,String arg3) {

	Object[] args = {CheckPointMessages[checkPointMessageNumber],arg1,arg2,arg3};

	infoMessageFormat2.format(args);
 }


 /**
  * arg1 is padded to a 20-character field so that the parenthesised number after it lines up
  * across calls.
  */
 public static void printCheckPoint (int checkPointMessageNumber, String arg1, long arg2) {


	int msgLength = CheckPointMessages[checkPointMessageNumber].length();
	String spac =" ";
	String spac1 =" ";

	for(int i=0;i<(55-msgLength);i++) spac = spac+" ";
          spac = spac+":";

	msgLength = arg1.length();
	for(int i=0;i<(20-msgLength);i++) spac1 = spac1+" ";

	Object[] args = {CheckPointMessages[checkPointMessageNumber],spac,arg1,spac1,Long.toString(arg2)};

	String output = debugMessageFormat1.format(args);
	if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
}

 
 /**
  * arg2 is a second index into CheckPointMessages, used as a label padded to 10 characters. For
  * example, arg2 = 29 selects "For Time" (8 characters), which gets 3 spaces before the final
  * argument.
  */
 public static void printCheckPoint (int checkPointMessageNumber, String arg1, int arg2, String arg3) {


	int msgLength = CheckPointMessages[checkPointMessageNumber].length();
	String spac =" ";
	String spac1 =" ";
	String spac2 =" ";

	for(int i=0;i<(55-msgLength);i++) spac = spac+" ";
          spac = spac+":";

	msgLength = arg1.length();
	for(int i=0;i<(20-msgLength);i++) spac1 = spac1+" ";
        
        msgLength = CheckPointMessages[arg2].length();
	for(int i=0;i<(10-msgLength);i++) spac2 = spac2+" ";


	Object[] args = {CheckPointMessages[checkPointMessageNumber],spac,arg1,spac1,CheckPointMessages[arg2],spac2,arg3};

	String output = debugMessageFormat2.format(args);
	if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
}

   
 /**
  * The label after arg1 is padded to 20 characters, the numeric argument is followed by a fixed 11
  * spaces, and arg3 is placed in square brackets.
  */
 public static void printCheckPoint (int checkPointMessageNumber, String arg1, long arg2, String arg3) {


	int msgLength = CheckPointMessages[checkPointMessageNumber].length();
	String spac = " ";
	String spac1 = " ";
	String spac2 = " ";

	for(int i=0;i<(55-msgLength);i++) spac = spac+" ";
    spac = spac+":";

    msgLength = arg1.length();
	for(int i=0;i<(20-msgLength);i++) spac1 = spac1+" ";
        for(int i=0;i<(10);i++) spac2 = spac2+" ";

	Object[] args = {CheckPointMessages[checkPointMessageNumber],spac,arg1,spac1,Long.toString(arg2),spac2,arg3};

	String output = infoMessageFormat3.format(args);
        if(level > 0) System.out.println((new Date()).toString()+" : "+output);
	Log.println(1,(new Date()).toString()+" : "+output);
}


 public static void printCheckPoint (int checkPointMessageNumber, String arg1, String arg2) {
 
	 Object[] args = {CheckPointMessages[checkPointMessageNumber],arg1,arg2};

     String output = infoMessageFormat2.format(args);
     if(level > 0) System.out.println((new Date()).toString()+" : "+output);
     Log.println(1,(new Date()).toString()+" : "+output);
}


	
 /**
  * Logs an API name padded to the colon column; it is shown on the console only when level is
  * above 0.
  */
 public static void iflowAPI(String s) {
   
   int remLength = s.length();
   String spac = " ";
   for(int i=0;i<(55-remLength);i++) spac = spac+" ";
    spac = spac+":";

     Object[] args = {s,spac};

     String output = apiMessageFormat.format(args);

     if(level > 0) System.out.println((new Date()).toString()+" : "+output);
     Log.println(1,(new Date()).toString()+" : "+output);
 }



 /**
  * Reports a numbered tool error from UserErrorMessages using the user-error layout, always on
  * both outputs and regardless of level.
  */
 public static void printToolError (int toolMessageNumber) {
  
      Object[] args = {UserErrorMessages[toolMessageNumber]};

      String output = errorMessageFormat1.format(args);

      System.out.println(" ");
      System.out.println((new Date()).toString()+" : "+output);
      System.out.println(" ");

      Log.println(0, " ");
      Log.println(0, (new Date()).toString()+" : "+output);
      Log.println(0, " ");

 }


 /**
  * Removal results are written to both outputs at Log level 0 whatever the level setting, unlike
  * the trace methods.
  */
 public static void printRemoveMessage(int removedItem) {
   
  
  int remLength = removeMessages[removedItem].length();
  String spac = " ";
  for(int i=0;i<(55-remLength);i++) spac = spac+" ";
  spac = spac+":";

  Object[] args = {removeMessages[removedItem],spac};
	
  String output = removeMessageFormat.format(args);

  System.out.println((new Date()).toString()+" : "+output);
  Log.println(0, (new Date()).toString()+" : "+output);
 }



 
 public static void printAPISuccess (String remark) {

   int remLength = remark.length();
   String spac = " ";
   
   for(int i=0;i<(55-remLength);i++) spac = spac+" ";
   spac = spac+":";
   
   // After the first loop, remark plus padding is 57 characters, so this adds 3 more spaces and
   // places "PASSED" at a fixed column. For remarks longer than 55 characters the total grows with
   // the remark and fewer spaces, or none, are added.
   for(int i=0;i<(60-(remLength+spac.length()));i++) spac = spac+" ";
   
   Object[] args = {remark,spac,"PASSED"};
   
   String output = APIMessageFormatPass.format(args);
   
   Log.println(1,(new Date()).toString()+" : "+output);
   if(level > 0) System.out.println((new Date()).toString()+" : "+output);
   
 }

 /**
  * Uses the same column arithmetic as printAPISuccess. In addition, when an error file is open,
  * the remark is also recorded there.
  */
 public static void printAPIFailure (String remark) {
	
   int remLength = remark.length();
   String spac = " ";
   
   for(int i=0;i<(55-remLength);i++) spac = spac+" ";
   spac = spac+":";
   
   for(int i=0;i<(60-(remLength+spac.length()));i++) spac = spac+" ";
     
   Object[] args = {remark,spac,"FAILED"}; 

   String output = APIMessageFormatFail.format(args);
   
   Log.println(1,(new Date()).toString()+" : "+output);
   if(level > 0) System.out.println((new Date()).toString()+" : "+output);

   if(fos!=null) writeToErrFile(remark); 
  
} 


 /**
  * Each call writes two lines: the log file's base name, then a tab-indented padded remark
  * followed by "FAILED". When called with the "final..." marker from printSummary, the second line
  * is left empty. Write errors are reported through printUserError and not rethrown.
  */
 private static  void writeToErrFile(String remark){
 
   try {
        int remLength = remark.length();
        String tmpStr = null; 
	String spac = " ";   
        for(int i=0;i<(55-remLength);i++) spac = spac+" ";

        spac = spac+": ";
	tmpStr = "\t"+remark+spac+"FAILED"; 

	// Only the part after the last backslash is kept, so a log file of logs\run1.log is recorded
	// as run1.log, and a name without a backslash is written unchanged.
	if(logFile.indexOf("\\")!=-1) {    
	  String s =logFile.substring(logFile.lastIndexOf("\\")+1, logFile.length());
	  bwr.write(s);
        }
        else 
	  bwr.write(logFile);		    
        bwr.newLine();
  
       if(!remark.equals("final...")) bwr.write(tmpStr);
       bwr.newLine();
   }
   catch (Exception e) {
     printUserError(e);
   }

 }
 
 
 
 /**
  * Validation results are printed at Log level 0 and on the console regardless of level.
  */
 public static void printValidateSuccess (String remark) {

   int remLength = remark.length();
   String spac = " ";
   
   for(int i=0;i<(55-remLength);i++) spac = spac+" ";
   spac = spac+":";
   
   for(int i=0;i<(60-(remLength+spac.length()));i++) spac = spac+" ";
   
   Object[] args = {remark,spac,"PASSED"};
   
   String output = validMessageFormatPass.format(args);
   
   Log.println(0, (new Date()).toString()+" : "+output);
   System.out.println((new Date()).toString()+" : "+output);
    
 }


 public static void printValidatefailure (String remark) {
  
   int remLength = remark.length();
   String spac = " ";
   
   for(int i=0;i<(55-remLength);i++) spac = spac+" ";
   spac = spac+":";
   
   // Using 85 instead of 60 adds 28 spaces after the colon for a typical remark, so "FAILED" sits
   // further right than "PASSED" in printValidateSuccess.
   for(int i=0;i<(85-(remLength+spac.length()));i++) spac = spac+" ";
     
   Object[] args = {remark,spac,"FAILED"};

   String output = validMessageFormatFail.format(args);
   
   Log.println(0, (new Date()).toString()+" : "+output);
   System.out.println((new Date()).toString()+" : "+output);
   
   
   if(fos!= null) writeToErrFile(remark); 
   
   
 }
  


 /**
  * The three apiCount arrays are parallel, indexed by API number, and each index also selects the
  * name from PlanAPIData.APINames. Every total sums only positive entries, so zero or negative
  * counts contribute nothing. This call should come last in a run because it switches the Log
  * output file and closes the error file.
  */
 public static void printSummary (int apiCount[],int apiCountE[],int apiCountEF[],int totValExePass[],int totValExeFail[]) {
      
     int sno = 0,totalInst = 0,totalVal = 0;
     String apiName = " ",arrString = " ";
     int noOfTimes = 0,tot = 0,totValPass = 0,totValFail = 0;
     String spac = " ",pSpac = " ",fSpac = " ";
     String summary;
     int noPass = 0, noFail = 0;
     String tPass,tFail;

  String stHyp = "---------------------------------------------------------------------------------------------------";
  String stHyp1 = "-------------------------------------------------------------------------------";
  String stStar = "*******************************************************************************";
 

  Log.println(0,stStar);
  System.out.println(stStar);

 
  
  summary = "        Scenario Summary Report ";
  Log.println(0, summary);


  // This total counts every recorded API call, while the two loops below total passes and failures
  // separately, so the three figures need not add up.
  for(int i=0;i<apiCount.length;i++){
      if(apiCount[i] > 0)
         totalInst = totalInst + apiCount[i];
  }
  
  Log.println(0," ");  
  System.out.println(" ");
  System.out.println("1) API Instances --");
  Log.println(0, "1) API Instances --");
  Log.println(0, "   Total number Of API Instances EXERCISED      : <"+totalInst+">");
  System.out.println("   Total number Of API Instances EXERCISED      : <"+totalInst+">");
  Log.println(0, " ");
  Log.println(0, stHyp1); 
  System.out.println(" ");
  System.out.println(stHyp1);
  Log.println(0, " ");
  System.out.println(" ");
  Log.println(0, "Exception-wise Summary");
  System.out.println("Exception-wise Summary");
  totalInst = 0;
  
  for(int i=0;i<apiCountE.length;i++){
      if(apiCountE[i] > 0)
	totalInst = totalInst + apiCountE[i];
  }
  
  Log.println(0, "   Total No. API Instances PASSED               : <"+totalInst+">");
  System.out.println("   Total No. API Instances PASSED               : <"+totalInst+">");
  
  totalInst = 0;
  
   for(int i=0;i<apiCountEF.length;i++){
      if(apiCountEF[i] > 0)
	totalInst = totalInst + apiCountEF[i];
   }
   
  Log.println(0, "   Total No. API Instances FAILED               : <"+totalInst+">");
  System.out.println("   Total No. API Instances FAILED               : <"+totalInst+">");
  
  Log.println(0, " ");
  Log.println(0, stHyp1);
  System.out.println(" ");
  System.out.println(stHyp1);
  Log.println(0, " ");
  System.out.println(" ");

  Log.println(0, "2) Validation - Input through dataset --");
  System.out.println("2) Validation - Input through dataset --");
 

  for(int i=0;i<totValExePass.length;i++){
     if(totValExePass[i] > 0)
	 totValPass = totValPass + totValExePass[i];
  }
  
  for(int i=0;i<totValExeFail.length;i++){
     if(totValExeFail[i] > 0)
         totValFail = totValFail + totValExeFail[i];
  }
  	
  // The validation total is the sum of passes and failures. A non-zero failure count here, or any
  // failed API instance, marks the scenario as FAILED below.
  totalVal = totValPass + totValFail;
  
  Log.println(0, "   Total No. of validated API instance           : <"+totalVal+">"); 
  System.out.println("   Total No. of validated API instance           : <"+totalVal+">"); 
  
  Log.println(0, " ");
  System.out.println(" ");
  Log.println(0, stHyp1);
  System.out.println(stHyp1);
  Log.println(0, " ");
  System.out.println(" ");
  Log.println(0, "Input data-wise Summary");
  System.out.println("Input data-wise Summary");
  
  Log.println(0, "   Total No. of validated API Instances PASSED   : <"+totValPass+">");
  System.out.println("  Total No. of validated API Instances PASSED   : <"+totValPass+">");
  
  Log.println(0, "   Total No. of validated API Instances FAILED   : <"+totValFail+">");
  System.out.println("  Total No. of validated API Instances FAILED   : <"+totValFail+">");
  
  Log.println(0, " ");
  System.out.println(" ");
  Log.println(0, stHyp1);
  System.out.println(stHyp1);
  Log.println(0, " ");
  System.out.println(" ");
  
  // totalInst holds the number of failed API instances at this point
  if(totalInst == 0 && totValFail == 0) {
  Log.println(0, " SCENARIO  : <PASSED>");
  System.out.println(" SCENARIO  : <PASSED>");
  }
  else {
  Log.println(0, " SCENARIO  : <FAILED>");
  System.out.println(" SCENARIO  : <FAILED>");
  } 
  Log.println(0, " ");
  System.out.println(" ");
  Log.println(0, stHyp1);
  System.out.println(stHyp1); 
  
  Log.println(0, "Note - The \"Validate API Instances : FAILED\" could indicate one of");
  Log.println(0, "        the following reasons.");
  Log.println(0, "        1. The datavalues given in the dataset, for the validation is wrong.");
  Log.println(0, "        2. The Get/Set API for a property could have failed.");
  Log.println(0, "        3. Exceptions have been thrown by API(s).");
  Log.println(0, stStar);
  
  System.out.println("Note - The \"Validate API Instances : FAILED\" could indicate one of");
  System.out.println("        the following reasons.");
  System.out.println("        1. The datavalues given in the dataset, for the validation is wrong.");
  System.out.println("        2. The Get/Set API for a property could have failed.");
  System.out.println("        3. Exceptions have been thrown by API(s).");
  System.out.println(stStar); 
  
  // The matrix log is named after the log file up to its first '.'
  char c[] = logFile.toCharArray();  
 
  // Copies characters up to the first '.' and then trims the result, so run1.log gives
  // run1Matrix.log. A name without a dot keeps all its characters, and a name starting with '.'
  // gives just Matrix.log.
  for(int k=0;k<(c.length);k++) {
      
      if(c[k]== '.') break;
      arrString = arrString + c[k]; 
  }
  String ts = arrString.trim();
  ts = ts + "Matrix.log"; 
  Log.setOutputFile(ts);

  Log.println(0, stHyp);
  Log.println(0, "This is the API coverage Matrix for the scenario "+logFile);
  Log.println(0, "NOTE : For Better View Set  font to Courier New and set font size to 9 ");
  Log.println(0, stHyp);
 
  
  Object[] args = {"               API Name                    ","                 Passed","     Failed","      Total"};
  String output1 = validSummaryFormat1.format(args);
  Log.println(0, output1);
  
  Log.println(0, stHyp);
  
  
   for(int i=0;i<apiCount.length;i++){
      
      // Only APIs called at least once get a row, and serial numbers count the printed rows, not
      // the API indices.
      if(apiCount[i] > 0) {
       
        apiName = PlanAPIData.APINames[i];
        noOfTimes = apiCount[i]; 
        
       // The name is padded to 50 characters and the pass and fail counts to 10-character fields.
       // These padding strings are reset to a single space at the end of each row so the next row
       // starts fresh.
       for(int j=0;j<(50-apiName.length());j++) spac = spac + " "; 
       spac = spac + ":";
       noPass = apiCountE[i];
       noFail = apiCountEF[i];
       String sp = " " + noPass;
       String sf = " " + noFail;
       
       for(int j=0;j<(10-sp.length());j++) pSpac = pSpac + " ";
       for(int j=0;j<(10-sf.length());j++) fSpac = fSpac+ " ";
      
       sno = sno+1;
       
       String ssno = " " + sno;
       String ssnoSpac = " ";
       
       for(int j=0;j<(5-ssno.length());j++) ssnoSpac = ssnoSpac + " "; 
        
       // The final column is the call count from apiCount, not passes plus failures. Because it is
       // passed as a Long, MessageFormat formats it with locale grouping, for example 1234 as
       // "1,234".
       Object[] args1 = {ssno,ssnoSpac,apiName,spac,sp,pSpac,sf,fSpac,new Long(noOfTimes)};
       String output = validSummaryFormat.format(args1); 
       Log.println(0, output);
       
       apiName  = " ";
       tot = tot + noOfTimes;
       noOfTimes = 0;
       spac = " ";
       pSpac = " ";
       fSpac = " ";
       } 
  }
  
     noPass = 0;
     noFail = 0;
      
     // This loop runs to apiCountE.length and indexes apiCountEF with the same index, so
     // apiCountEF must be at least as long as apiCountE.
     for(int i=0;i<apiCountE.length;i++){
      if(apiCountE[i] > 0)
	 noPass = noPass + apiCountE[i];
      if(apiCountEF[i] > 0)
	 noFail = noFail + apiCountEF[i];			      
    }		
	tPass = " "+noPass;
        tFail = " "+ noFail;

        pSpac = " ";
        fSpac = " "; 
   
        for(int j=0;j<(10-tPass.length());j++) pSpac = pSpac + " ";
        for(int j=0;j<(10-tFail.length());j++) fSpac = fSpac+ " ";

     Log.println(0,stHyp);
     Log.println(0, " ");
     
     Object[] args1 = {"               Total                                        :",tPass,pSpac,tFail,fSpac,new Long(tot)};
     String output = validSummaryFormat2.format(args1);
     Log.println(0,output);
  
     Log.println(0, " ");
     Log.println(0,stHyp);
     
     // The "final..." marker adds a closing record of the log name and a blank line before the
     // error file is closed.
     if(fos!=null) writeToErrFile("final...");
    
     try {
       // The BufferedWriter is closed first so its buffered failure lines are flushed into the
       // file before the underlying FileWriter is closed.
       if(bwr!=null) bwr.close();
       if(fos!=null) fos.close();
    }
    catch (Exception e) {
       printUserError(e);
    }
}  

}
