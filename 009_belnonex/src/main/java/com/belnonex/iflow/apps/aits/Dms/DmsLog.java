/*
 * Logs the progress and outcome of a scripted test scenario that drives i-Flow and
 * document-management API calls, writing each line to standard output and through the inherited
 * Log.println. startScenario stores the verbosity level in a static field and prints a header. The
 * printCheckPoint overloads look up fixed texts in CheckPointMessages by index, pad them so
 * columns line up, and fill one of the static MessageFormat patterns. Pass, fail and total counts
 * per API build up in a per-instance Hashtable through updateAPICallStats, and printAPICallStats
 * writes them to a matrix file sorted by name. Failures are also appended to an error file through
 * a static writer, which printFailedAPIs must open before iflowdumpAPIFailure or dumpFailures run
 * and which printAPICallStats closes at the end.
 */
package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Most methods are static, so the formats, the level and the failure writer are shared by all
 * callers in the JVM; only the per-API counters and the two stats methods belong to an instance.
 */
public class DmsLog extends Log 
{
  /**
   * Set only by startScenario; the methods that log at Log level 1 echo to the console only when
   * it is above 0, so until startScenario runs it is 0 and those lines go only to Log.
   */
  private static int      level;
  /**
   * Appending writer for the failure file, opened by printFailedAPIs and closed by
   * printAPICallStats; while it is null, dumpFailures throws and the exception is reported through
   * printUserError.
   */
  private static BufferedWriter buff = null;
  /**
   * FileWriter under buff, kept so printAPICallStats can close it after buff.
   */
  private static FileWriter fapp=null;
  /**
   * Set by printFailedAPIs; dumpFailures builds the log name written before each failure entry
   * from the part of this name before its first dot.
   */
  public static String dataFileName=null;

  /**
   * {0} receives the error code already converted to a String and {1} the exception message.
   */
  private static MessageFormat errorMessageFormat =
                                 new MessageFormat("error: i-flow-error  :  {0} {1}");

  private static MessageFormat errorMessageFormat1 =
                                 new MessageFormat("error: user-error    :  {0}");

  /**
   * Used by the int overload: {0} is the checkpoint text and {1} the number, with no padding
   * between them.
   */
  private static MessageFormat infoMessageFormat1 =
                               new MessageFormat("info                 :  {0} [{1}] \t\t");

  /**
   * {0} is always a checkpoint text; {1} is either padding ending in ':' or a first value, and {2}
   * appears in plain brackets.
   */
  private static MessageFormat infoMessageFormat2 =
                               new MessageFormat("info                 :  {0} {1} [{2}] \t\t");

  /**
   * Four slots: the checkpoint text followed by three bracketed values, with no padding.
   */
  private static MessageFormat infoMessageFormat3 =
                               new MessageFormat("info                 :  {0} [{1}] [{2}] [{3}]  \t\t");

  /**
   * Checkpoint text alone, used when there is no value to show.
   */
  private static MessageFormat checkMessageFormat =
                               new MessageFormat("info                 :  {0} \t\t");

  /**
   * Filled only by iflowAPI with the API description passed in.
   */
  private static MessageFormat apiMessageFormat =
                                 new MessageFormat("info :  i-FlowAPI    :  {0} ");

  /**
   * Same pattern text as the failure format below; pass and fail lines differ only in the padding
   * callers put into {1}.
   */
  private static MessageFormat validMessageFormatPass =
                                 new MessageFormat("info :  Validate     :  {0} {1} [-{2}-] ");

  private static MessageFormat validMessageFormatFail =
                                 new MessageFormat("info :  Validate     :  {0} {1} [-{2}-] ");

  /**
   * {1} is padding that ends in ':', so the [-value-] starts at a fixed column whenever the
   * message is shorter than the pad width.
   */
  private static MessageFormat debugMessageFormat =
                                 new MessageFormat("info                 :  {0} {1} [-{2}-]\t\t");

  /**
   * Trace line with two padded columns (message, then argument) before the bracketed value.
   */
  private static MessageFormat debugMessageFormat1 =
                                 new MessageFormat("info :  trace        :  \t\t{0} {1} [{2}] {3} [{4}]\t\t");

  /**
   * Trace line with three padded columns; {4} is a second CheckPointMessages entry used as a label
   * for {6}.
   */
  private static MessageFormat debugMessageFormat2 =
                                 new MessageFormat("info :  trace        :  \t\t{0} {1} [{2}] {3} [{4}] {5} [{6}]\t\t");

  // Messages printed by the printCheckPoint methods, looked up by index.
  public static String[] CheckPointMessages = {"Start Scenario..", "User Logged In Successfully..", "Local Root is",
            "Plan Name : ", "Obtaining planList ", "Gets the plan", "Process instance created", "Process started",
            "Process Created successfully", "New file Checked in successfully by the user ", "through DMS",
            "through DOCRepository ", "New File checked in from Local Path :", "to the remotepath",
            "Checked out the  file successfully by the User  ", "File Checked out from Remote Path",
            "The Total Locked Documents are", "The Document name is", "The Document FTPName is", "The Document URL is",
            "The Document MimeType is", "The Document Id is",
            "Checks whether the document to be checked in is locked or not", "The document to be checked in is",
            "File checked in successfully by the user ", "Checking whether the document is already associated or not",
            "Document is not associated ", "Association added Succesfully", "Association viewed successfully",
            "Association removed  successfully", " It is still associated", "The total number of roles are",
            "Printing the Roles", "The specified role obtained is",
            "The total number of users in the specified role are", "The specified user obtained is",
            "The no.of profile properties are", "The  User Properties List is created ",
            "The name of the Profile property is", "The type of the profile property is",
            "The value of the profile property is", "Value at", "The User Properties List is Updated",
            "After Updation the profile properties are", "The name", "the value", "The User Properties List is Deleted",
            "Geting the array of docType objects", " The number of documents found are",
            "Checking for the specific Document Type", "Required Document type is found",
            "Required document type is not found", "User is", "Password is", "Read  URL", "Write URL",
            "The Entity Name is", "The Entity Type is", "Unknown Type", "DMSObject Name", "DMSObject Path",
            "DMSObject type", "Folder Name", "Folder Path", "Folder Type", "Type = FILE", "Type = DIR", "User Name",
            "Arrow Level", "Operator", "Value", "Default", "Final", "Initial", "Branchspec Added",
            "Number of BranchSpecs present", "User defined process attribute stored is",
            "Order of the BranchSpecs arranged at the design time", "Arrow Label is", "Comparison operator  is",
            "Initial data value stored is", "The branch spec is a default one",
            "The branch spec is not the default one", "DataAccessor object retrieved", "No of data items are",
            "Editing started", "DataAccessor name is", "It is locked for Editing", "It is not locked for Editing",
            "Before getting the instance", "Attachment Added is", "The attachment name through the getAttachment is",
            "The attachment name through the getAttachments is", "The Description of the processInstance is",
            "The Id of the processInstance is", "The name of the process is", "The plan of the processInstantiator is",
            "The priority of the processInstantiator is", "The state of the created object is",
            "The title of the process is", "The plan id is", "The attachment removed from the process is",
            "The description of the process is setted is", "The name of the process through the setName is",
            "The title of the process through the setTitle is",
            "The priority of the process through the setPriority is set", "The active process is",
            "The archived plan is", "The archived processes is", "The inactive process is", "The inactive workitem is",
            "The plan irrespective of the user is", "the process irrespective of the user is", "The workitem is",
            "The Accepted Workitem for the user is", "The active process for the user is",
            "The active workitem for the user is", "The completed workitem for the user is", "The plan for the user is",
            "The process for the user is", "The workitem for the user is", "Log out successfully", "End Scenario",
            "User Logged Out Successfully", "Obtaining ObjectList....", "*** AITS DMS -2.0 for Example Corp, testing I-Flow",
            "Trying to Login...", "Scenario failed...exiting", "Scenario success...exiting", "Number of APIs called=",
            "Trying to Log....", "under the user", "the remote path is obtained ", "the document path is ",
            "the role is ", "Printing the users ", "the user is ", "the declined workitem for the user is",
            "the inactive workitem for the user is", "the retrived node instance is",
            "The String description of the document type is",
            "The list/lists of extensions that are associated with executable program",
            "The specified executable associated with this document type is",
            "Extension is still associated with executable program", "Association is wrong",
            "The specified document type's string description is", "Retrieving the conditionSpec of node",
            "Node not Found", "Error", "The Mime type is returning null", "Getting the DMS object", "No. is.",
            "Getting the array of file / folder names in the specified directory",
            "Getting an array of types of elements in folder", "Printing the Entity Names", "Printing the Entity Types",
            "Checking for the type of Entities", "Printing the Name,Path,type of DMSObjects",
            "Checking the type of DMSObject", "Plan not Found", "Editing Complete", "Getting the nodes",
            "Checking the node type", "Getting the array of branches contained in ConditionSpec",
            "Checks whether the current branch is is default one or not", "Removes the BranchSpec",
            "folderName returns Null", " getFTPName returns null", " getUrl returns null", "getId returns -1",
            "Path in local file format is", "Folder.getEntry called", "user-defined proces attribute is",
            "data-type of a user-defined process attribute is",
            "The    process has a user-defined process attribute with the given name",
            "The    process does not has a user-defined process attribute with the given name", "Object Added",
            "Object Modified", "Object Removed", "Adds the Listener", " Removes the Listener", "Object Name is",
            "Object Id is", ""};


  /**
   * method        :  public static void printIFlowError(ModelException me) {
   * description   :  This method prints the i-Flow errors.
   * returns       :  void
   * parameters    :  me-Object representing i-Flow exceptions.
   */

  public static void printIFlowError(ModelException me) {

    try {
    Object[] args = new Object[2];
    // MessageFormat would render a Number with locale grouping (12345 as 12,345 in an English
    // locale), so the code is turned into a String first.
    args[0] = Integer.toString(me.getErrorCode()) ;
    args[1] = me.getMessage();
    String output = errorMessageFormat.format(args);
    System.out.println(" ");
    // The same timestamped line, framed by blank lines, goes to the console and to Log at level 0.
    System.out.println(new Date().toString() + " : " + output);
    System.out.println(" ");
    Log.println(0, " ");
    Log.println(0,new Date().toString() + " : " + output);
    Log.println(0, " ");

    } catch (Exception e) {
       // Any exception while formatting or printing, for example a null me, goes to Log.printStack
       // and does not reach the caller.
       Log.println(0, " ");
       Log.printStack(0, e);
       Log.println(0, " ");
    }

   }


  /**
   * method        :  public static void printUserError(Exception e) {
   * description   :  This method prints the user errors.
   * returns       :  void
   * parameters    :  e-Object representing user exceptions.
   */

 public static void printUserError(Exception e) {

    try {
    Object[] args = new Object[1];
    // Only the message is shown, not the exception class; a null message is substituted by
    // MessageFormat as the text "null".
    args[0] = e.getMessage();
    String output = errorMessageFormat1.format(args);
    System.out.println(" ");
    System.out.println(new Date().toString() + " : " + output);
    System.out.println(" ");
    Log.println(0, " ");
    Log.println(0,new Date().toString() + " : " + output);
    Log.println(0, " ");

    } catch (Exception ee) {
       // Failures inside this method are reported as a stack trace rather than rethrown, so a
       // caller's error path cannot fail in turn.
       Log.println(0, " ");
       Log.printStack(0, ee);
       Log.println(0, " ");
    }

   }


 /**
   * method        :  public static void printCheckPoint(int checkPointMessageNumber) {
   * description   :  This method just prints a given message in the CheckPointMessages array.
   * returns       :  void
   * parameters    :  Integer representing the index into the messages array.
   */

  public static void printCheckPoint(int checkPointMessageNumber) {
     Object[] args = new Object[1];
     // An index outside 0 to CheckPointMessages.length-1 throws ArrayIndexOutOfBoundsException to
     // the caller; no printCheckPoint overload catches it.
     args[0] = CheckPointMessages[checkPointMessageNumber];
     String output = checkMessageFormat.format(args);
     // Always shown on the console whatever the level, and logged at Log level 0.
     System.out.println(new Date().toString() + " : " + output);
     Log.println(0,new Date().toString() + " : " + output);
   }

/**
   * method        :  public static void printCheckPoint(int checkPointMessageNumber,long arg) {
   * description   :  This method prints a given message in the CheckPointMessages array with
   *                  the given long argument.
   * returns       :  void
   * parameters    :  Integer representing the index into the messages array and argument to be displayed.
   */

  public static void printCheckPoint(int checkPointMessageNumber,long arg) {
      // Pads the text so the ':' falls at a fixed column. spac starts as one space and gains 50
      // minus the message length: "Plan Name : " (12 chars) gives 39 spaces, then ':'. A message
      // of 50 chars or more gives just " :".
      String spac=" ";
      int msgLength=CheckPointMessages[checkPointMessageNumber].length();
      for (int i=0;i<50-msgLength;i++)
        spac=spac+" ";
      spac=spac+":";
     Object[] args = new Object[3];
     args[0] = CheckPointMessages[checkPointMessageNumber];
     args[1] = spac;
     // Turned into a String so the digits print raw, without locale grouping.
     args[2] = Long.toString(arg);
     String output = debugMessageFormat.format(args);
     System.out.println(new Date().toString() + " : " + output);
    Log.println(0,new Date().toString() + " : " + output);
  }

   /**
   * method        :  public static void printCheckPoint(int checkPointMessageNumber,String arg) {
   * description   :  This method prints a given message in the CheckPointMessages array with
   *                  the given string argument.
   * returns       :  void
   * parameters    :  Integer representing the index into the messages array and argument to be displayed.
   */

  // Formatter for two arg checkpoints.

  public static void printCheckPoint(int checkPointMessageNumber,
                                     String arg) {
    // Pad the message to a fixed width before the ":".

    int msgLength=CheckPointMessages[checkPointMessageNumber].length();
    // Same 50-column padding as the long overload, so string and long values share a column.
    String spac=" ";
    for (int i=0;i<50-msgLength;i++)
        spac=spac+" ";

     spac=spac+":";

     Object[] args = new Object[3];
     args[0] = CheckPointMessages[checkPointMessageNumber];
     args[1] = spac;
     args[2] = arg;
     // Goes through infoMessageFormat2, so the value is in plain brackets rather than the [-...-]
     // used for longs.
     String output = infoMessageFormat2.format(args);
     System.out.println(new Date().toString() + " : " + output);
    Log.println(0,new Date().toString() + " : " + output);
  }


  // Formatter for two arg checkpoints.

  public static void printCheckPoint(int checkPointMessageNumber,
                                     int arg) {
     // Converted to avoid number grouping; this overload adds no padding, so the value follows the
     // text directly.
     String argString = Integer.toString(arg);
     Object[] args = new Object[2];
     args[0] = CheckPointMessages[checkPointMessageNumber];
     args[1] = argString;
     String output = infoMessageFormat1.format(args);
     System.out.println(new Date().toString() + " : " + output);
    Log.println(0,new Date().toString() + " : " + output);
  }


  // Formatter for four arg checkpoints.

  public static void printCheckPoint(int checkPointMessageNumber,
                                     String arg1,
                                     String arg2,
                                     String arg3) {
     // No padding; each of the three strings is shown in its own brackets in the order given.
     Object[] args = new Object[4];
     args[0] = CheckPointMessages[checkPointMessageNumber];
     args[1] = arg1;
     args[2] = arg2;
     args[3] = arg3;
     String output = infoMessageFormat3.format(args);
     System.out.println(new Date().toString() + " : " + output);
    Log.println(0,new Date().toString() + " : " + output);
  }

   /**
   * method        :  public static void printCheckPoint(int checkPointMessageNumber,Object list) {
   * description   :  This method prints a given message in the CheckPointMessages array with
   *                  the given Object list
   * returns       :  void
   * parameters    :  Integer representing the index into the messages array and argument to be displayed.
   */

  public static void printCheckPoint(int checkPointMessageNumber,Object arg) {
      String spac=" ";
      int msgLength=CheckPointMessages[checkPointMessageNumber].length();
      // Pads to 40 columns, not the 50 used by the long and String overloads, so these lines align
      // with each other but not with those.
      for (int i=0;i<40-msgLength;i++)
        spac=spac+" ";
      spac=spac+":";
      Object[] args = new Object[3];
      args[0] = CheckPointMessages[checkPointMessageNumber];
      args[1] = spac;
      // Passed as an Object, so MessageFormat formats it by its type: a Number through
      // NumberFormat (with grouping), a Date through DateFormat, anything else by toString, and
      // null as "null".
      args[2] = arg;
      String output = debugMessageFormat.format(args);
      // Console echo depends on the level set by startScenario; the line is always sent to Log, at
      // level 1.
      if (level > 0) {
          System.out.println(new Date().toString() + " : " + output);
       }
     Log.println(1,new Date().toString() + " : " + output);
  }


     /**
   * method        :  public static void printCheckPoint(int checkPointMessageNumber,String arg,long i) {
   * description   :  This method prints a given message in the CheckPointMessages array with
   *                  the given string argument and long i
   * returns       :  void
   * parameters    :  Integer representing the index into the messages array and argument to be displayed.
   */

  public static void printCheckPoint(int checkPointMessageNumber,String arg, long i) {
      // spac pads the text to 40 columns, and spac1 pads arg to 20 columns and ends in ':'. For
      // example "Value at" (8 chars) gets 33 spaces, and an arg "idx" (3 chars) gets 18 spaces
      // plus ':'. A null arg throws NullPointerException at arg.length().
      String spac=" ",spac1 = " ";
      int msgLength = CheckPointMessages[checkPointMessageNumber].length();
      for (int l=0;l<40-msgLength;l++)
        spac=spac+" ";
      msgLength=arg.length();
      for (int k=0;k<20-msgLength;k++)
        spac1=spac1+" ";
      spac1=spac1+":";
      Object[] args = new Object[5];
      args[0] = CheckPointMessages[checkPointMessageNumber];
      args[1] = spac;
      args[2] = arg;
      args[3] = spac1;
      // Converted so the number prints without grouping separators.
      args[4] = Long.toString(i);
      String output = debugMessageFormat1.format(args);
      if (level > 0) {
          System.out.println(new Date().toString() + " : " + output);
       }
     Log.println(1,new Date().toString() + " : " + output);
  }

  /**
   * method        :  public static void printCheckPoint(int checkPointMessageNumber,String arg1,int arg2,String arg3) {
   * description   :  This method prints a given message in the CheckPointMessages array with
   *                  the given string argument, int arg2 and string arg3.
   * returns       :  void
   * parameters    :  Integer representing the index into the messages array and argument to be displayed.
   */

  public static void printCheckPoint(int checkPointMessageNumber,String arg1,int arg2,String arg3) {
      String spac=" ",spac1 = " ", spac2=" ";
      int msgLength = CheckPointMessages[checkPointMessageNumber].length();
      for (int l=0;l<40-msgLength;l++)
        spac=spac+" ";
      msgLength=arg1.length();
      for (int k=0;k<20-msgLength;k++)
        spac1=spac1+" ";
      // arg2 is a second index into CheckPointMessages, padded to 20 like arg1; both indexes must
      // be in range or ArrayIndexOutOfBoundsException is thrown.
      msgLength=CheckPointMessages[arg2].length();
      for (int k=0;k<20-msgLength;k++)
        spac2=spac2+" ";
      spac2=spac2+":";
      Object[] args = new Object[7];
      args[0] = CheckPointMessages[checkPointMessageNumber];
      args[1] = spac;
      args[2] = arg1;
      args[3] = spac1;
      args[4] = CheckPointMessages[arg2];
      args[5] = spac2;
      args[6] = arg3;
      String output = debugMessageFormat2.format(args);
      if (level > 0) {
          System.out.println(new Date().toString() + " : " + output);
       }
     // Logged at Log level 1 and echoed to the console only when level is above 0.
     Log.println(1,new Date().toString() + " : " + output);
  }

  /**
   * method        :  public static void printCheckPoint(int checkPointMessageNumber,String arg1,long arg2,String arg3) {
   * description   :  This method prints a given message in the CheckPointMessages array with
   *                  the given string argument, long arg2 and string arg3.
   * returns       :  void
   * parameters    :  Integer representing the index into the messages array and argument to be displayed.
   */

  public static void printCheckPoint(int checkPointMessageNumber,String arg1,long arg2,String arg3) {

     Object[] args = new Object[4];
     args[0] = CheckPointMessages[checkPointMessageNumber];
     args[1] = arg1;
     // The long goes into the middle bracket as a plain digit string; no padding is applied in
     // this overload.
     args[2] = Long.toString(arg2);
     args[3] = arg3;
     String output = infoMessageFormat3.format(args);
     System.out.println(new Date().toString() + " : " + output);
    Log.println(0,new Date().toString() + " : " + output);
  }

  // Formatter for three arg checkpoints.

  public static void printCheckPoint(int checkPointMessageNumber,String arg1,String arg2) {

     Object[] args = new Object[3];
     args[0] = CheckPointMessages[checkPointMessageNumber];
     args[1] = arg1;
     args[2] = arg2;
     // No padding: both strings are placed after the text, and startScenario uses this overload
     // for the version and build line.
     String output = infoMessageFormat2.format(args);
     System.out.println(new Date().toString() + " : " + output);
    Log.println(0,new Date().toString() + " : " + output);
  }

/**
* method public static void iflowAPI(String api, int apiNumber) {
* description: Prints the debug information for an i-FlowAPI method.
* returns: void
* parameters: api method name and API parameters, API number.
*/

public static void iflowAPI(String api, int apiNumber) {
Object[] args = new Object[1];
args[0] = api;
String output = apiMessageFormat.format(args);
// The console echo depends on level; the line is always sent to Log at level 1, and only api
// appears in the output.
if (level > 0) {
System.out.println(new Date().toString() + " : " + output);
}
Log.println(1,new Date().toString() + " : " + output);
  }

/**
* method public static void iflowDumpAPISuccess(String api, String remark){
* description: Prints the debug information after the SUCCESSFUL return of an i-FlowAPI method.
* returns: void
* parameters: api-API instance that was exercised, remark- validation method
*/

public static void iflowDumpAPISuccess(String api, String remark){

int remLength = api.length();
String spac=" ";
// Pads the API text to 60 columns before a fixed suffix ending in ": ", so remarks line up. A
// 20-char api gets 41 spaces; an api of 60 chars or more gets only the single leading space.
for  (int i=0 ; i<60-remLength; i++)
    spac=spac+" ";
spac=spac+"         : ";
Object[] args = new Object[3];
args[0] = api;
args[1] = spac;
args[2] = remark;
String output = validMessageFormatPass.format(args);
// Written to Log before the console, unlike the checkpoint methods, which print to the console
// first.
Log.println(0,new Date().toString() + " : " + output);
System.out.println(new Date().toString() + " : " + output);
}


/**
* method public static void iflowdumpAPIFailure(String api, String remark) {
* description: Prints the debug information after the FAILED return of an i-FlowAPI method.
* returns: void
* parameters: api-api instance that was exercised , remark-negative validation method and cause of failure
*/

public static void iflowdumpAPIFailure(String api, String remark) {
int remLength = api.length();
String spac=" ";
for  (int i=0 ; i<60-remLength; i++)
    spac=spac+" ";
// The suffix has a longer run of spaces than the success one, so failing remarks sit further right
// than passing ones in the same log.
spac=spac+"                       : ";
Object[] args = new Object[3];
args[0] = api;
args[1] = spac;
args[2] =  remark;

String output = validMessageFormatFail.format(args);
Log.println(0,new Date().toString() + " : " + output);
System.out.println(new Date().toString() + " : " + output);
// Also appends the api to the failure file; that needs printFailedAPIs to have opened the writer
// first, otherwise the exception is reported through printUserError.
dumpFailures(api);
}

// To store / print the final summary of the scenario

 public static void printSummary(int total,int pass,int fail,int actual) {
     // Every line of the summary goes both to the console and to Log at level 0, framed by dashed
     // separators.
     String var = "-------------------------------------------------------------------------------------------";
     String summaryStr = "Scenario Summary Report ";
     String aPIStr = "1)     API Instances --";
     String aPICoverageStr = "       Total No of API instances EXCERCISED : ";
     String exceptionStr = "        Exception-wise Summary ";
     System.out.println(var);
     Log.println(0,var);
     System.out.println(summaryStr);
     Log.println(0,summaryStr);
     System.out.println(var);
     Log.println(0,var);
     System.out.println(aPIStr);
     Log.println(0,aPIStr);
     System.out.println(aPICoverageStr + "<" + total + ">");
     Log.println(0,aPICoverageStr + "<" + total + ">");
     System.out.println(var);
     Log.println(0,var);
     System.out.println(exceptionStr);
      Log.println(0,exceptionStr);
     System.out.println("\n");
     Log.println(0,"\n");
     Log.println(0,"\t\t Total No of API Instances PASSED  : <" + pass + ">");
     System.out.println("\t\t Total No of API Instances PASSED  : <" + pass + ">");
     Log.println(0,"\t\t Total No of API Instances FAILED    : <" + fail + ">");
     System.out.println("\t\t Total No of API Instances FAILED    : <" + fail + ">");
     System.out.println(var);
     Log.println(0,var);
     // The verdict depends on fail alone: with total 10, pass 9 and fail 0 the scenario is still
     // reported as PASSED.
     if (fail == 0)
     {
         Log.println(0,"\t\t Scenario : <" + "PASSED" + ">");
         System.out.println("\t\t Scenario : <" + "PASSED" + ">");
     }
     else
     {    Log.println(0,"\t\t Scenario : <" + "FAILED" + ">");
          System.out.println("\t\t Scenario : <" + "FAILED" + ">");
     }
     System.out.println(var);
     Log.println(0,var);
    }
// To Display the scenario header details

 public static void startScenario(String scrName, String scrDesc, int lLevel, String iflowVersion, String iflowBuild ) {
     int tLen=0;
     int tTotLen=0;
     // Stores the verbosity that the level-gated methods read, so this must run before them for
     // lLevel to take effect on the console.
     level = lLevel;
     String tStr = " ";
     Log.println(0,"**********************************  LOG-FILE  *******************************************************");
     tLen = scrName.length();
     // Pads to 53 minus the name length, after one leading space, before the closing '*'. A
     // 13-char name gets 40 more spaces; a name of 53 chars or more gets none, leaving " *".
     tTotLen = 133 - (80 + tLen);
     for (int i=0; i<tTotLen; i++)
         tStr=tStr+" ";
     tStr = tStr + "*";
     System.out.println("_________________________________________________________");
     Log.println(0,"_________________________________________________________");
     Log.println(0,"*                     Scenario Name         : " + scrName + tStr);
     System.out.println("*                     Scenario Name         : " + scrName + tStr);
     // Reset so the description line's padding starts again from one space instead of adding to
     // the name line's.
     tStr = " ";
     tLen=scrDesc.length();
     tTotLen = 133 - (80 + tLen);
     for (int i=0; i<tTotLen; i++)
         tStr=tStr+" ";
     tStr = tStr + "*";
     Log.println(0,"*                     Scenario Description  : " + scrDesc + tStr);
     System.out.println("*                     Scenario Description  : " + scrDesc + tStr);
     Log.println(0,"*                     Log Level             : " + lLevel + "                                                     *");
     System.out.println("*                     Log Level             : " + lLevel + "                                                     *");
     Log.println(0,"_________________________________________________________");
     System.out.println("_________________________________________________________");
     // Entry 125 is the header text, shown with the version and build in brackets through the
     // three-argument overload; entry 0 then marks the start of the scenario.
     printCheckPoint (125, "Version="+iflowVersion, "Build="+iflowBuild);
     printCheckPoint (0);
     Log.println(0," ");
 }

 // Pass/fail/total counters for one API

 class APICallStats {
/**
 * Inner, non-static class, so instances exist only with an enclosing DmsLog, as in
 * updateAPICallStats. total is not derived from passed and failed; it grows only with calls that
 * use what=2.
 */
public int passed = 0;
public int failed = 0;
public int total = 0;

public String toString() {
String sp = Integer.toString(passed);
String sf = Integer.toString(failed);
String st = Integer.toString(total);
// Renders the counts as "passed,failed,total" plus a newline, for example "3,1,4\n".
String out = sp + "," + sf + "," + st + "\n";
return out;
}
};


  /**
   * Keyed by API name with APICallStats values; it belongs to each instance, so counts from
   * different DmsLog objects are never merged.
   */
  private Hashtable allAPICallStats = new Hashtable();

  public void updateAPICallStats(int apiNo, int what) {
      // The key is the name at index apiNo in DmsAPIData.APINames, so two numbers with the same
      // name share one counter. An entry is created the first time a name is seen.
      if(!allAPICallStats.containsKey(DmsAPIData.APINames[apiNo])) {
        allAPICallStats.put(DmsAPIData.APINames[apiNo], new APICallStats());
      }
      APICallStats stats = (APICallStats)allAPICallStats.get(DmsAPIData.APINames[apiNo]);
      // what 0 counts a failure, 1 a pass and 2 a call; any other value only leaves the new or
      // existing entry unchanged.
      switch(what) {
      case 0: //failed
        stats.failed++;
        break;
      case 1: //passed
        stats.passed++;
        break;
      case 2:
        stats.total++;
      }
      // The counter was changed in place, so this put stores the same reference again.
      allAPICallStats.put(DmsAPIData.APINames[apiNo], stats);
  }




class sCompare implements Comparator {
    /**
     * Casts both keys to String and orders them with String.compareTo, by UTF-16 code unit, so
     * upper-case names sort before lower-case ones ("Zeta" before "alpha").
     */
    public int compare(Object p1, Object p2) {
        String s1 = (String) p1;
        String s2 = (String) p2;

        return s1.compareTo(s2);
    }
}

  public void printAPICallStats(String fileName) {

      int numOfPassed = 0, numOfFailed = 0, totalNumber = 0;
      String outString;
      BufferedWriter osw = null;


        try
        {
            // Inserts "Matrix" before the first dot: "scen1.log" becomes "scen1Matrix.log" and
            // "a.b.log" becomes "aMatrix.b.log". Without a dot, indexOf returns -1 and insert
            // throws, and the catch below prints the exception.
            StringBuffer sb=new StringBuffer(fileName);
            int dotPosition=fileName.indexOf('.');
            sb.insert(dotPosition, "Matrix");
            String fName=new String(sb);
            // Opened without append, so an existing matrix file with that name is replaced.
            FileWriter fos = new FileWriter(fName);
            osw = new BufferedWriter(fos);

            allAPICallStats.toString();
             sCompare sc = new sCompare();
             // The keys are copied into an array and sorted with sCompare because Hashtable
             // enumeration order is unspecified; this makes the rows come out alphabetically.
             Enumeration e = allAPICallStats.keys();
             int i=0;

            Object[] elements = new Object[allAPICallStats.size()];
            while(e.hasMoreElements())
            {
            elements[i++] = e.nextElement();
            }

            Arrays.sort(elements, sc);

            osw.write("------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write(" This is the API coverage Matrix for the scenario log" + fileName);
            osw.newLine();
            osw.write(" NOTE : For Better View Set the font to Courier New and set the font size to 9 ");
            osw.newLine();
            osw.write("-------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write("             API Name                    PASSED      FAILED      TOTAL   ");
            osw.newLine();
            osw.write("--------------------------------------------------------------------------------------------------");
            osw.newLine();
            for(i=0; i< elements.length; i++) {
                APICallStats stats = (APICallStats) allAPICallStats.get(elements[i]);
                String varSpace = "";
                // Pads the API name to 45 columns: a 30-char name gets 15 spaces, and a longer one
                // gets none and pushes its counts to the right.
                for (int j=0;j<45 -((elements[i].toString()).length());j++)
                    varSpace=varSpace+" ";
                String spac1=" "; // alignment of the row number

                // Row numbers start at 1; spac1 starts with one space and adds 6 minus the digit
                // count, so "7" is followed by 6 spaces and "12" by 5, keeping names in one
                // column.
                String in= Integer.toString(i+1);
                for (int m=0; m<6-(in.length());m++)
              spac1=spac1+" ";

                 outString = in + spac1 + elements[i] + varSpace + "\t" + stats.passed + "\t\t" + stats.failed + "\t\t" + stats.total ;

                // Running column sums for the Total Summary line written after the loop.
                numOfPassed += stats.passed;
                numOfFailed += stats.failed;
                totalNumber += stats.total;

                osw.write(outString);
                osw.newLine();
            } // end of for
            osw.newLine();
            osw.write("-----------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write("       Total Summary                    " + numOfPassed + "     " + numOfFailed + "     " +totalNumber );
            osw.newLine();
            osw.write("-----------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.close();
            fos.close();

 // The "final..." marker makes dumpFailures write the log-name line and a newline without a
 // failure row. The failure writer is then closed, so printFailedAPIs must run again before any
 // later failure is recorded.
 dumpFailures("final...");
              buff.close();
            fapp.close();

        } // end of try
         catch(Exception e) { System.out.println("Unexpected Exception in printAPICallStats:" + e); }
         finally {
             // Tries to close the matrix writer and the failure writer even when an earlier step
             // threw, ignoring errors from the close.
             try { if (osw != null) osw.close(); } catch (Exception e) { }
             try { if (buff != null) buff.close(); } catch (Exception e) { }
         }

  }

   public void printFailedAPIs(String errorFile, String dataFile) {

         try
            {
              // Stores the data file name for dumpFailures and opens errorFile in append mode,
              // keeping earlier entries. If opening fails, printUserError reports it and buff
              // keeps its previous value.
              dataFileName=dataFile;
              fapp=new FileWriter(errorFile, true);
              buff = new BufferedWriter(fapp);
            }
        catch (Exception e)
            {
                   printUserError(e);
            }

    }



  public static void dumpFailures(String apiName) {
String spac=" ";
int len=0;
  try {

       // Builds the log name from the data file: "runs/scen1.dat" gives "runs/scen1", then
       // "runs/scen1.log", then "scen1.log". Only '/' separators are stripped, and a name without
       // a dot makes substring(0,-1) throw, which the catch below reports.
       String tempString=dataFileName.substring(0,dataFileName.indexOf("."));
       tempString=tempString+".log";
       String fileName = tempString.substring(tempString.lastIndexOf("/") + 1, tempString.length());
       // The log name is written before every entry, so each failure row in the shared file is
       // preceded by the log it came from.
       buff.write(fileName);
       buff.newLine();

       len= apiName.length();
       // Pads the API name to 60 columns before " : FAILED ", so the marker lines up for names
       // shorter than 60 chars.
       for  (int i=0 ; i<60-len; i++)
         spac=spac+" ";
       spac=spac+" : FAILED ";

      String failureLine="\t" + apiName + spac;
      // The "final..." marker from printAPICallStats gets no failure row, only the name line and a
      // newline.
      if(!apiName.equals("final..."))
      buff.write(failureLine);

      buff.newLine();

   }
  catch (Exception e) {
       // Covers a null dataFileName, an unopened or closed writer and a failed write, all reported
       // as user errors instead of being rethrown.
       printUserError(e);

       }

    }


} // End
