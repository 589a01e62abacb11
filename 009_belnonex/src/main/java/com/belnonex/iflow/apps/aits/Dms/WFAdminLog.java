/*
 * Writes timestamped, column-aligned log lines for a workflow administration test scenario,
 * sending each line to standard output and, through the inherited println and printStack, to the
 * log at level 0 or 1. Many messages come from CheckPointMessages by index and are laid out by one
 * of the static MessageFormat patterns, with space runs built from text lengths so that columns
 * line up. startScenario sets the static level, which decides whether debug-style lines also reach
 * the console. Per-API pass and fail counts live in an instance Hashtable: updateAPICallStats
 * fills it and printAPICallStats writes it to a Matrix file. printFailedAPIs opens a shared append
 * writer that dumpFailures needs before it can record failures, and printAPICallStats closes that
 * writer at the end.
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

public class WFAdminLog extends Log{
    /**
     * Console verbosity for debug-style lines. Only startScenario sets it, so it stays 0 until a
     * scenario starts, and the methods that test level>0 print nothing to the console until then.
     */
    private static int level;
    /**
     * Shared writer for the failure file. It is null until printFailedAPIs opens it, dumpFailures
     * writes to it, and printAPICallStats closes it.
     */
    private static BufferedWriter buff = null;
    /**
     * Underlying FileWriter for buff, opened in append mode so that failure records from several
     * runs build up in one file.
     */
    private static FileWriter fapp = null;
	/**
	 * Set by printFailedAPIs. dumpFailures derives the base log name from it, so it must be
	 * non-null and contain a dot before any failure is dumped.
	 */
	public static String dataFileName = null;
	/**
	 * Each pattern below is applied with MessageFormat.format on an Object array, so argument i
	 * fills placeholder {i}. These static instances are shared by every caller and are not
	 * synchronized here.
	 */
	private static MessageFormat errorMessageFormat =
      new MessageFormat("Error:i-Flow-Error :\t{0} {1}");
   private static MessageFormat errorMessageFormat1 =
      new MessageFormat("Error:user-Error   :\t{0}");
	private static MessageFormat infoMessageFormat1 =
      new MessageFormat("info :             :\t{0} {1} \t\t");
	private static MessageFormat infoMessageFormat2 =
      new MessageFormat("info :             :\t\t{0} {1} {2} {3} [{4}] \t\t");
	private static MessageFormat infoMessageFormat3 =
      new MessageFormat("info :             :{0} [{1}] [{2}] [{3}]  \t\t");
	private static MessageFormat infoMessageFormat6 =
      new MessageFormat("info :             :\t{0} {1} [{2}]  \t\t");
 	private static MessageFormat infoMessageFormat4 =
      new MessageFormat("info :             :{0} {1} {2} {3} [{4}]  \t\t");
 	private static MessageFormat infoMessageFormat5 =
      new MessageFormat("info :             :{0} {1} {2} {3} {4} {5} {6} {7} {8} {9} [{10}]  \t\t");
   private static MessageFormat infoMessageSubFormat =
      new MessageFormat("info :             :\t{0}  \t");
   private static MessageFormat checkMessageFormat =
      new MessageFormat("info :             :{0} {1}\t\t");
   private static MessageFormat apiMessageFormat =
      new MessageFormat("info : i-FlowAPI   :\t{0} ");

   /**
    * The pass and fail patterns are identical; the different column layout comes from the padding
    * that iflowDumpAPISuccess and iflowdumpAPIFailure build.
    */
   private static MessageFormat validMessageFormatPass =
      new MessageFormat("info : Validate    :\t{0} {1} [-{2}-] ");
   private static MessageFormat validMessageFormatFail =
      new MessageFormat("info : Validate    :\t{0} {1} [-{2}-] ");
   /**
    * Brackets the value as [-value-]; used by the (int,long) overload.
    */
   private static MessageFormat debugMessageFormat =
      new MessageFormat("info : Trace       :\t{0} {1} [-{2}-]");
   private static MessageFormat debugMessageFormat1 =
      new MessageFormat("info : Trace       :\t{0} {1} [{2}] {3} [{4}]\t\t");
   private static MessageFormat debugMessageFormat2 =
      new MessageFormat("info : Trace       :\t{0} {1} [{2}] {3} [{4}] {5} [{6}]\t\t");
   private static MessageFormat debugMessageFormat3 = new MessageFormat("info : Trace       :\t{0} {1} {2}");


	/**
	 * Message catalogue addressed by index from every printCheckPoint overload that takes a
	 * message number. An index outside 0..95 throws ArrayIndexOutOfBoundsException, which those
	 * overloads do not catch. Some texts recur under several indices, and inserting an entry would
	 * shift every later number that callers rely on.
	 */
	public static String[] CheckPointMessages = {
      "Start Scenario..",          //0
      "User Logged In Successfully",//1
      "problem in getting the plan",//2
      "Plan List ",             //3
      "Num of Plans ",          //4
      "Obtaining Plan List",       //5
      "Required Plan assignment",  //6
      "Required Plan Obtained ",   //7
      "Plan Doesnot Exist on server ", //8
      "The list size is ",       //9
      "Plans are archived", //10
      "The plan is archived ",//11
      "Getting the plan from the planList related to the user ",//12
      "The length of the vector is ",//13
      "Plan selected for delete  ",//14
      "Process List ",           //15
      "Num of Processes",        //16
      "Obtaining Process List  ",//17
      "The length of the process list is",//18
      "Required ProcessInstance assignment ",//19
      "Required Process Obtained ",                 //20
      "Process Doesnot Exist on server",           //21
      "The processId size is ",                   //22
      "Closed Processes are archived  ",          //23
      "The process ",                         //24
      "is archived",                //25
      "The process Id between ",     //26
      "and",                    //27
      "Obtaining Plan List",      //28
      "Plan List",             //29
      "Num of Plans ",          //30
      "Required Plan Obtained ",   //31
      "Plan created using xml",    //32
      "plan created using script " ,//33
      "Getting the process from the processList related to the user ",//34
      "Process List",               //35
      "Num of Processes",//36
      "Obtaining Process List ",//37
      "The length of the vector is ",//38
      "Required Process Obtained and deleted ",//39
      "You have attempted to delete a published template",//40
      "Getting the plan from the planList related to the user",//41
      "Required Plan Obtained ",//42
      "The getArchivedPlan is validated successfully ",//43
      "The getPlanFromXML is validated successfully ",//44
      "Getting the plan from the planList related to the user",//45
      "Process List ",//46
      "Num of Processes",//47
      "Process Name is ",//48
      "The process name and Id are",//49
      "The archived process is ",//50
      "Required Process Obtained  ",//51
      "The getArchivedProcess is validated successfully ",//52
      "The getProcessFromXML is validated successfully",//53
      "All users Logged out successfully",//54
      "Getting the plan from the planList related to the user",//55
      "Plan List",//56
      "Num of Plans",//57
      "Obtaining Plan List ",//58
      "The length of the vector is ",//59
      "The plan is",//60
      "Required Plan Obtained and Obsoleted",//61
      "You have attempted to Obsolete a published template",//62
      "Obtaining Process List",//63
      "Process List",//64
      "Num of Plans",//65
      "Required Process Obtained ",//66
      "Process Doesnot Exist on server",//67
      "The XML form Of Process ",//68
      "is",//69
      "The XML form Of Plan",//70
      "The Script form Of Plan ",//71
      "User ",//72
      "Log out successfully",//73
      "End Scenario",//74
      "Obtaining ObjectList....",//75
      "*** AITS-2.0 WFAdmin for Fujitsu, testing I-Flow ",//76
      "Trying to Login...",//77
      "Scenario failed...exiting",//78
      "Scenario success...exiting",//79
      "Number of APIs called=",//80
      "Trying to Log....",//81
      "Log levels can be 0 or 1",//82
      "XML form of the plan is stored in the file",//83
      "Script form of the plan is stored in the file",//84
      "XML form of the process is stored in the file",//85
      "the clientId before the setClientID method is",//86
      "the name before the setName method is",//87
      "the clientId after the setClientID method is",//88
      "the name after the setName method is",//89
      "Object added",//90
      "Object modified",//91
      "Object removed",//92
      "WFObjectListListener is added",//93
      "WFObjectListListener is removed",//94
      ""};//95

   public static void printIFlowError(ModelException me) {
      try {
         // The error code fills {0} and the exception message fills {1}, giving a line of the form
         // Error:i-Flow-Error :\t<code> <message>.
         Object[] args = {Integer.toString(me.getErrorCode()), me.getMessage()};
         String output = errorMessageFormat.format(args);

         // Blank lines frame the message on the console, which is always written, and again in the
         // log through level 0, so errors stand out in both places.
         System.out.println(" ");
         System.out.println(new Date().toString()
                            + " : " + output);
         System.out.println(" ");
         println(0, " ");
         println(0, new Date().toString()
                             + " : " + output);
         println(0, " ");
      } catch (Exception e) {
         println(0, " ");
         // If formatting or output fails, the caught exception's stack trace goes to the log at
         // level 0, so the failure is logged rather than thrown out of this method.
         printStack(0, e);
         println(0, " ");
      }
   }
   public static void printUserError(Exception e) {
      try {
         // Only the exception message is reported; a null message appears as the text null,
         // because MessageFormat renders null arguments that way.
         Object[] args = {e.getMessage()};
         String output = errorMessageFormat1.format(args);

         System.out.println(" ");
         System.out.println(new Date().toString()   + " : " + output);
         System.out.println(" ");
         println(0, " ");
         println(0, new Date().toString()  + " : " + output);
         println(0, " ");
      } catch(Exception ee) {
         println(0, " ");
         printStack(0, ee);
         println(0, " ");
      }
   }


   /**
    * start Scenario
    * Method start senario.
    */
   public static void startScenario(String scrName,String scrDesc,int lLevel,String iflowVersion, String iflowBuild){
       int tLen = 0;
       int tTotLen = 0;
       // Stores the verbosity for the whole run in the static level, which is read later by every
       // method that tests level>0.
       level = lLevel;
       String tStr = " ";

       System.out.println("*****************************************************************************************************");
       println(0,"**********************************  LOG-FILE  *******************************************************");
       tLen = scrName.length();
       // Pads the name so the closing star lines up: the loop runs 53 minus the length times. A
       // 5-character name gets 48 extra spaces after the initial one, and a name of 53 or more
       // characters gets none, which pushes the star to the right.
       tTotLen = 133 - (80 + tLen);
       for (int i=0;i<tTotLen;i++){
           tStr = tStr + " ";
       }
       tStr = tStr + "*";

       println(0,"*                     Scenario Name         : " + scrName + tStr);
       System.out.println("*                     Scenario Name         : " + scrName + tStr);
       // The padding string is reset before reuse; otherwise the description line would inherit
       // the spaces built for the name.
       tStr = " ";
       tLen = scrDesc.length();
       tTotLen = 133 - (80 + tLen);
       for (int i=0;i<tTotLen;i++){        tStr = tStr + " ";       }
       tStr = tStr + "*";
       println(0,"*                     Scenario Description  : " + scrDesc + tStr);
       System.out.println("*                     Scenario Description  : " + scrDesc + tStr);
       println(0,"*                     Log Level             : " + lLevel  + "                                                     *");
       System.out.println("*                     Log Level             : " + lLevel  + "                                                     *");
       println(0,"*****************************************************************************************************");
       System.out.println("*****************************************************************************************************");
       // Checkpoint 76 is logged with the version and build in brackets through
       // infoMessageFormat6, then checkpoint 0 marks the start. Both lines are written to the
       // console and to the log at level 0.
       printCheckPoint(76,
                       "Version="+iflowVersion,"Build="+iflowBuild);

       printCheckPoint(0);
       println(0, " ");

   }//End startScenario
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    */
   public static void printCheckPoint(int checkPointMessageNumber){
      // Three spaces plus the one in the pattern put four spaces between the prefix and the
      // message. For example, index 0 yields info :             :    Start Scenario.. followed by
      // two tabs.
      String spac = "   ";
      Object[] args = {spac, CheckPointMessages[checkPointMessageNumber]};
      String output = checkMessageFormat.format(args);

      System.out.println(new Date().toString()  + " : " + output);
      // The console and the log get the same formatted text, but each creates its own Date, so
      // their timestamps can differ slightly.
      println(0, new Date().toString() + " : " + output);
   }
   //Level 1 PCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param text String
    */
   public static void printCheckPoint(int checkPointMessageNumber, String text) {
      // Pads the message toward 50 characters before the colon. A 10-character message runs the
      // loop 40 times, giving 41 spaces; a message of 50 or more characters keeps a single space.
      int msgLength = CheckPointMessages[checkPointMessageNumber].length();
      String spac = " ";
      for (int i=0;i<50-msgLength;i++) spac = spac + " ";
      spac = spac + ":";
      Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, text};
      String output = infoMessageFormat6.format(args);

      System.out.println(new Date().toString() + " : " + output);
      // The console echo is unconditional here even though the log call uses level 1.
      println(1, new Date().toString() + " : " + output);
   }
     //Level 0 PCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param value int
    */
   public static void printCheckPoint(int checkPointMessageNumber, int value) {
      // Plain level-0 line with the message and the number separated by one space and no column
      // padding.
      String argString = Integer.toString(value);
      Object[] args = {CheckPointMessages[checkPointMessageNumber], argString};
      String output = infoMessageFormat1.format(args);

      System.out.println(new Date().toString() + " : " + output);
      println(0, new Date().toString() + " : " + output);
   }

   //Level 1 DCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param value long
    */
   public static void printCheckPoint(int checkPointMessageNumber, long value) {
         // Pads to 45 before the colon. For example, index 4 (13 characters) gives 33 spaces and
         // then the colon, and the value 7 prints as [-7-].
         int msgLength = CheckPointMessages[checkPointMessageNumber].length();
         String spac = " ";
         for (int i=0;i<45-msgLength;i++) spac = spac + " ";
         spac = spac + ":";

      String argString = Long.toString(value);
      Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, argString};
      String output = debugMessageFormat.format(args);
      // Echoed to the console only when startScenario was given a level above 0; the level-1 log
      // call happens either way.
      if (level>0) System.out.println(new Date().toString() + " : " + output);
      println(1, new Date().toString() + " : " + output);
   }
     //Level 1 DCP
   /**
    * printCheckPoint
    * @param text String
    * @param value long
    */
   public static void printCheckPoint(String text, long value) {
     // Free text padded toward column 60 with no colon, followed directly by the unbracketed value
     // from debugMessageFormat3.
     int msgLength = text.length();
     String spac = " ";
     for (int i=0;i<60-msgLength;i++) spac = spac + " ";
     String argString = Long.toString(value);
     Object[] args = {text, spac, argString};
     String output = debugMessageFormat3.format(args);
     if (level>0) System.out.println(new Date().toString() + " : " + output);
     println(1, new Date().toString() + " : " + output);
  }
   //Level 0
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param first String
    * @param second String
    * @param third String
    */
   public static void printCheckPoint(int checkPointMessageNumber, String first, String second, String third) {
      // Each of the three texts is bracketed by infoMessageFormat3; no padding is computed.
      Object[] args = {CheckPointMessages[checkPointMessageNumber], first, second, third};
      String output = infoMessageFormat3.format(args);

      System.out.println(new Date().toString() + " : " + output);
      println(0, new Date().toString() + " : " + output);
   }
   //Level 0
   /**
    * printCheckPoint
    * @param text String
    */
   public static void printCheckPoint(String text) {
     // Free caller text, one tab after the prefix, always echoed to the console and logged at
     // level 0.
     Object[] args = {text};
     String output = infoMessageSubFormat.format(args);
     System.out.println(new Date().toString() + " : " + output);
     println(0, new Date().toString() + " : " + output);
   }



//DCP level 1
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param text String
    * @param secondMessageNumber int
    * @param charIndex int
    */
   public static void printCheckPoint(int checkPointMessageNumber, String text, int secondMessageNumber, int charIndex) {
         // Builds three padded columns at widths 15, 45 and 20, from the first message, the
         // caller's text and the second message in turn.
         int msgLength = CheckPointMessages[checkPointMessageNumber].length();
         String spac = " ";
         String spac1 = " ";
         String spac2 = " ";
         String num = " ";

         for (int i=0;i<15-msgLength;i++) spac = spac + " ";
         msgLength = text.length();
         for (int i=0;i<45-msgLength;i++) spac1 = spac1 + " ";
         msgLength = CheckPointMessages[secondMessageNumber].length();
         for (int i=0;i<20-msgLength;i++) spac2 = spac2 + " ";
         num.charAt(charIndex);
         Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, text, spac1, CheckPointMessages[secondMessageNumber], spac2, num };
         String output = infoMessageFormat4.format(args);

         System.out.println(new Date().toString() + " : " + output);
         println(1, new Date().toString() + " : " + output);
   }
//Level 1 DCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param secondMessageNumber int
    * @param charIndex int
    */
   public static void printCheckPoint(int checkPointMessageNumber, int secondMessageNumber, int charIndex) {
         // Builds columns at widths 30 and 37. The last placeholder receives num, which stays a
         // single space, so the line ends in [ ].
         int msgLength = CheckPointMessages[checkPointMessageNumber].length();
         String spac = " ";
         String spac1 = " ";
         String num = " ";

         for (int i=0;i<30-msgLength;i++) spac = spac + " ";
         msgLength = CheckPointMessages[secondMessageNumber].length();
         for (int i=0;i<37-msgLength;i++) spac1 = spac1 + " ";
         num.charAt(charIndex);
         Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, CheckPointMessages[secondMessageNumber], spac1, num};
         String output = infoMessageFormat2.format(args);

         System.out.println(new Date().toString() + " : " + output);
         println(1, new Date().toString() + " : " + output);
   }

//PCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param firstText String
    * @param secondMessageNumber int
    * @param secondText String
    * @param thirdMessageNumber int
    * @param value long
    */
   public static void printCheckPoint(int checkPointMessageNumber, String firstText, int secondMessageNumber, String secondText, int thirdMessageNumber, long value) {
         // Five padding widths (25, 12, 6, 12, 4) lay out message, text, message, text and
         // message. For example, index 27 (and, 3 characters) as the second message runs the loop
         // 3 times, giving a 4-space pad.
         int msgLength = CheckPointMessages[checkPointMessageNumber].length();
         String spac = " ";
         String spac1 = " ";
         String spac2 = " ";
         String spac3 = " ";
         String spac4 = " ";
         String num = " ";
         for (int i=0;i<25-msgLength;i++) spac = spac + " ";
         msgLength = firstText.length();
         for (int i=0;i<12-msgLength;i++) spac1 = spac1 + " ";
         msgLength = CheckPointMessages[secondMessageNumber].length();
         for (int i=0;i<6-msgLength;i++) spac2 = spac2 + " ";
         msgLength = secondText.length();
         for (int i=0;i<12-msgLength;i++) spac3 = spac3 + " ";
         msgLength = CheckPointMessages[thirdMessageNumber].length();
         for (int i=0;i<4-msgLength;i++) spac4 = spac4 + " ";
         // Only the value is bracketed, as {10} in infoMessageFormat5.
         num = Long.toString(value);
         Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, firstText, spac1, CheckPointMessages[secondMessageNumber], spac2, secondText, spac3, CheckPointMessages[thirdMessageNumber], spac4, num};
         String output = infoMessageFormat5.format(args);
         System.out.println(new Date().toString() + " : " + output);
         println(1, new Date().toString() + " : " + output);
     }


//PCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param value long
    * @param secondMessageNumber int
    */
   public static void printCheckPoint(int checkPointMessageNumber, long value, int secondMessageNumber) {
        // Pads the message to 35 and the value to 10 so that numbers line up, then places the
        // second message in the brackets of infoMessageFormat2. For example, the value 12 (2
        // digits) gets 9 spaces.
        int msgLength = CheckPointMessages[checkPointMessageNumber].length();
        String spac = " ";
        String spac1 = " ";
        String num = " ";
        for (int i=0;i<35-msgLength;i++) spac = spac + " ";
        num = Long.toString(value);
        msgLength = num.length();
        for (int i=0;i<10-msgLength;i++) spac1 = spac1 + " ";
        Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, num, spac1, CheckPointMessages[secondMessageNumber]};
        String output = infoMessageFormat2.format(args);
        System.out.println(new Date().toString() + " : " + output);
        println(1, new Date().toString() + " : " + output);
   }

//Level 1 PCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param text String
    * @param value long
    */
   public static void printCheckPoint(int checkPointMessageNumber,
                                                     String text, long value) {
         // Pads the message to 40 and the text to 20, adds a colon, and puts the value in the last
         // brackets; debugMessageFormat1 also brackets the text.
         int msgLength = CheckPointMessages[checkPointMessageNumber].length();
         String spac = " ";
         String spac1 = " ";

         for (int i=0;i<40-msgLength;i++) spac = spac + " ";
         msgLength = text.length();
         for (int i=0;i<20-msgLength;i++) spac1 = spac1 + " ";
         spac1 = spac1 + ":";
         Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, text, spac1, Long.toString(value)};
         String output = debugMessageFormat1.format(args);
         if (level>0) System.out.println(new Date().toString() + " : " + output);
         println(1, new Date().toString() + " : " + output);
       }


//Level 1 PCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param secondMessageNumber int
    * @param text String
    */
   public static void printCheckPoint(int checkPointMessageNumber, int secondMessageNumber, String text) {
        // Same layout as the (int,String,long) overload, but a second catalogue message, padded to
        // 15, fills the text column and the caller's text goes in the final brackets.
        int msgLength = CheckPointMessages[checkPointMessageNumber].length();
        String spac = " ";
        String spac1 = " ";
        for (int i=0;i<40-msgLength;i++) spac = spac + " ";
        msgLength = CheckPointMessages[secondMessageNumber].length();
        for (int i=0;i<15-msgLength;i++) spac1 = spac1 + " ";
        spac1 = spac1 + ":";

        Object[] args = {CheckPointMessages[checkPointMessageNumber], spac,
                         CheckPointMessages[secondMessageNumber], spac1, text};
        String output = debugMessageFormat1.format(args);
        if (level>0) System.out.println(new Date().toString() + " : " + output);
        println(1, new Date().toString() + " : " + output);
   }

//level 1 DCP
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param text String
    * @param secondMessageNumber int
    * @param detail String
    */
   public static void printCheckPoint(int checkPointMessageNumber, String text,
                                      int secondMessageNumber, String detail) {
         // Uses padding widths 40, 20 and 20, with a colon before the bracketed detail;
         // debugMessageFormat2 also brackets the text.
         int msgLength = CheckPointMessages[checkPointMessageNumber].length();
         String spac = " ";
         String spac1 = " ";
         String spac2 = " ";

         for (int i=0;i<40-msgLength;i++) spac = spac + " ";
         msgLength = text.length();
         for (int i=0;i<20-msgLength;i++) spac1 = spac1 + " ";
         msgLength = CheckPointMessages[secondMessageNumber].length();
         for (int i=0;i<20-msgLength;i++) spac2 = spac2 + " ";
         spac2 = spac2 + ":";

         Object[] args = {CheckPointMessages[checkPointMessageNumber], spac, text,  spac1, CheckPointMessages[secondMessageNumber],  spac2, detail };
         String output = debugMessageFormat2.format(args);
         if (level>0) System.out.println(new Date().toString() + " : " + output);
         println(1, new Date().toString() + " : " + output);
   }
//Level 0
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param text String
    * @param value long
    * @param detail String
    */
   public static void printCheckPoint(int checkPointMessageNumber, String text,
                                      long value, String detail) {
         // No padding: the text, value and detail each land in brackets through
         // infoMessageFormat3, logged at level 0 with an unconditional console echo.
         Object[] args = {CheckPointMessages[checkPointMessageNumber], text, Long.toString(value), detail};
         String output = infoMessageFormat3.format(args);
         System.out.println(new Date().toString() + " : " + output);
         println(0, new Date().toString() + " : " + output);
   }
   //Level 0
   /**
    * printCheckPoint
    * @param checkPointMessageNumber int
    * @param first String
    * @param second String
    */
   public static void printCheckPoint(int checkPointMessageNumber, String first, String second) {
      // Unlike the (int,String) overload, no padding is built. first fills the {1} slot directly,
      // so second is the value that appears in the brackets.
      Object[] args = {CheckPointMessages[checkPointMessageNumber], first, second};
      String output = infoMessageFormat6.format(args);
      System.out.println(new Date().toString() + " : " + output);
      println(0, new Date().toString() + " : " + output);
   }

   /**
    * iflowAPI
    * @param api String
    * @param apiIndex int
    */
   public static void iflowAPI(String api, int apiIndex){
      // Only the API name is formatted; the line reaches the console only when level>0.
      Object[] args = {api};
      String output = apiMessageFormat.format(args);
      if (level>0) System.out.println(new Date().toString() + " : " + output);
      println(1, new Date().toString() + " : " + output);
   }//End iflowAPI

   /**
    * iflowDumpAPISuccess
    * @param api String
    * @param remark String
    */
   public static void iflowDumpAPISuccess(String api, String remark){
     int remLength = api.length();
     String spac = " ";
     // Pads the API name toward 60 columns and then appends " : ". A 20-character name gets 41
     // spaces before it, and the remark follows inside [-...-].
     for (int i=0;i<60-remLength;i++) spac = spac + " ";
     spac = spac + " : ";
     Object[] args = {api, spac, remark};
     String output = validMessageFormatPass.format(args);
     println(0, new Date().toString() + " : " + output);
     System.out.println(new Date().toString() + " : " + output);
   }


    /**
    * iflowdumpAPIFailure
    * @param api String
    * @param remark String
    */
    public static void iflowdumpAPIFailure(String api, String remark){
      int remLength = api.length();
      String spac = " ";
      for (int i=0;i<60-remLength;i++) spac = spac + " ";
      // The extra fifteen spaces push failure remarks to the right of success remarks, so the two
      // kinds form separate columns in the log.
      spac = spac + "               : ";
      Object[] args = {api, spac, remark};
      String output = validMessageFormatFail.format(args);
      println(0, new Date().toString() + " : " + output);
      System.out.println(new Date().toString() + " : " + output);
      // Also appends the API to the failure file, which needs printFailedAPIs to have run first;
      // otherwise dumpFailures reports the resulting exception through printUserError.
      dumpFailures(api);
     }//End iflowdumpAPIFailure

   /**
    * printSummary
    */
   public static void printSummary(int total, int pass, int fail, int actual){
      // Writes the same report to the console and to the log at level 0.
      String summary = "Scinario Summary Report ";
      String apiCountHeader = "1)     API Instances --";
      String totalInstancesLabel = "       Total No of API instances EXCERCISED : ";
      String exceptionSummaryTitle = "        Exception-wise Summary ";
      String dashLine = "-------------------------------------------------------------------------------------------";
      System.out.println(dashLine);
      println(0, dashLine);
      System.out.println(summary);
      println(0, summary);
      System.out.println(dashLine);
      println(0,  dashLine);
      System.out.println(apiCountHeader);
      println(0, apiCountHeader);
      System.out.println(totalInstancesLabel+"<"+total+">");
      println(0, totalInstancesLabel+"<"+total+">");
      System.out.println(dashLine);
      println(0, dashLine);
      System.out.println(exceptionSummaryTitle);
      println(0, exceptionSummaryTitle);
      System.out.println("\n");
      println(0, "\n");
      println(0,   "\t\t Total No of API Instances PASSED  : <"+pass+">");
      System.out.println(  "\t\t Total No of API Instances PASSED  : <"+pass+">");
      println(0,   "\t\t Total No of API Instances FAILED    : <"+fail+">");
      System.out.println(  "\t\t Total No of API Instances FAILED    : <"+fail+">");
      System.out.println(dashLine);
      println(0,  dashLine);
      // The verdict depends only on fail: zero failures means PASSED whatever total and pass are.
      if(fail==0){
         println(0, "\t\t Scenario : <PASSED>");
         System.out.println("\t\t Scenario : <PASSED>");
      }else{
         println(0, "\t\t Scenario : FAILED");
         System.out.println("\t\t Scenario : FAILED");
      }
      System.out.println(dashLine);
      println(0,  dashLine);
   }//End printSummary

// Implements the API CallStats
    class APICallStats {
        public int passed = 0;
        public int failed = 0;
        public int total = 0;
        public String toString() {
            String sp = Integer.toString(passed);
            String sf = Integer.toString(failed);
            String st = Integer.toString(total);
            String out = sp + "," + sf + "," + st + "\n";
            return out;
        }
    }
    /**
     * Per-instance table from API name to APICallStats, so updateAPICallStats and
     * printAPICallStats must be called on the same WFAdminLog instance.
     */
    private Hashtable allAPICallStats = new Hashtable();

    // Updates the stats of the API Object
    // Increments the passed, failed, or total counts
    public void updateAPICallStats(int apiNo, int what) {
        // Creates the record the first time a name is seen. Indices that map to the same name in
        // WFAdminAPIData.APINames share one record.
        if (!allAPICallStats.containsKey(WFAdminAPIData.APINames[apiNo])) {
            allAPICallStats.put(WFAdminAPIData.APINames[apiNo], new APICallStats());
        }
        APICallStats stats = null;
        stats
            = (APICallStats) allAPICallStats.get(WFAdminAPIData.APINames[apiNo]);
        // what selects the counter: 0 for failed, 1 for passed, 2 for total. Any other value only
        // makes sure the record exists.
        switch (what) {
            case 0 :
                stats.failed++;
                break;
            case 1 :
                stats.passed++;
                break;
            case 2 :
                stats.total++;
                break;
        }
        allAPICallStats.put(WFAdminAPIData.APINames[apiNo], stats);
    }
    /**
     * Orders keys by String.compareTo, so the matrix is alphabetical and case-sensitive, with
     * uppercase letters sorting before lowercase.
     */
    class sCompare implements Comparator {
        public int compare(Object p1, Object p2) {
            String s1 = (String) p1;
            String s2 = (String) p2;
            return s1.compareTo(s2);
        }
    }
    public void printAPICallStats(String fileName) {
        int numOfPassed = 0;
        int numOfFailed = 0;
        int totalNumber = 0;
        BufferedWriter osw = null;
        try {
                        // build a modified logfile name for the API Matrix
            StringBuffer sb = new StringBuffer(fileName);
            // Inserts Matrix before the first dot, so run.log becomes runMatrix.log and a.b.log
            // becomes aMatrix.b.log. A name with no dot gives index -1, the insert throws, and the
            // catch reports the error.
            int dotPosition = fileName.indexOf('.');
            sb.insert(dotPosition, "Matrix");
            String fName = new String(sb);
            // open the Matrix file
            FileWriter fos = new FileWriter(fName);
            osw = new BufferedWriter(fos);
            allAPICallStats.toString();
            sCompare sc = new sCompare();
            // Copies the keys into an array so they can be sorted, since Hashtable enumeration
            // order is unspecified.
            Enumeration e = allAPICallStats.keys();
            int i = 0;
            Object[] elements = new Object[allAPICallStats.size()];
            while (e.hasMoreElements()) {
                elements[i++] = e.nextElement();
            }
            Arrays.sort(elements, sc);
            osw.write("----------------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write(" This is the API coverage Matrix for the scenario's log" + fileName);
            osw.newLine();
            osw.write(" NOTE : For Better View Set the font to Courier New and set the font size to 9 ");
            osw.newLine();
            osw.write("----------------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write("             API Name                        PASSED           FAILED         TOTAL   ");
            osw.newLine();
            osw.write("----------------------------------------------------------------------------------------------------------");
            osw.newLine();
            for (i = 0; i < elements.length; i++) {
                APICallStats stats = (APICallStats) allAPICallStats.get(elements[i]);
                String varSpace = "";
                // Pads each name to 45 characters. The row number, starting at 1, is padded to
                // seven characters, so 1 is followed by six spaces.
                for (int j = 0; j < 45 - elements[i].toString().length(); j++) {
                    varSpace = varSpace + " ";
                }
                String spac1 = " ";
                String in = Integer.toString(i + 1);
                for (int m = 0; m < 6 - in.length(); m++) {
                    spac1 += " ";
                }
                String outString = in + spac1 + elements[i] + varSpace + "\t\t" + stats.passed + " \t\t" +
                                   stats.failed + "\t\t" + stats.total;
                // Column totals build up across the rows for the summary line.
                numOfPassed += stats.passed;
                numOfFailed += stats.failed;
                totalNumber += stats.total;
                osw.write(outString);
                osw.newLine();
            }
            osw.newLine();
            osw.write("-----------------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.write("       Total Summary                           " + numOfPassed + "               " + numOfFailed +
                      "              " + totalNumber);
            osw.newLine();
            osw.write("-----------------------------------------------------------------------------------------------------------");
            osw.newLine();
            osw.close();
            fos.close();
			// Writes the base log name and a blank line to the failure file; the FAILED line is
			// skipped because dumpFailures special-cases final.... This happens before the shared
			// writers are closed.
			dumpFailures("final...");
			// After this close the failure file stays closed, so later dumpFailures calls end in
			// printUserError until printFailedAPIs opens it again.
			buff.close();
			fapp.close();
        }
        catch (Exception e) {
            // Any failure, such as a missing dot or an I/O error, is only printed, and the
            // remaining writes are abandoned.
            System.out.println("Unexpected Exception in printAPICallStats:" + e);
        }
        finally {
            // Closing again covers the exception path; closing an already closed BufferedWriter
            // has no effect.
            try { if (osw != null) osw.close(); } catch (Exception e) { }
            try { if (buff != null) buff.close(); } catch (Exception e) { }
        }
    }
	/// opens the error file for dumping the failed APIs
	public void printFailedAPIs(String errorFile, String dataFile){
		 try{
			 // Although this is an instance method, it sets the static failure-file state that the
			 // static dumpFailures reads.
			 dataFileName = dataFile;
			 // Passing true opens the file in append mode. If opening fails, the error goes
			 // through printUserError and buff keeps its previous value.
			 fapp = new FileWriter(errorFile, true);
			 buff = new BufferedWriter(fapp);
		 }catch(Exception e){
			 printUserError(e);
		 }
	}

	public static void dumpFailures(String apiName){
		 String spac = " ";
		 int len = 0;
		  try{
			  // Derives the log name: the text up to the first dot plus .log, then everything
			  // after the last backslash. For example, C:\tests\plan.xml gives plan.log.
			  String tempString = dataFileName.substring(0,dataFileName.indexOf("."));
			  tempString = tempString + ".log";
			   String baseName = tempString.substring(tempString.lastIndexOf("\\")+1,tempString.length());
		        // Every call writes the base name on its own line before the entry, so each
		        // failure record takes two lines.
		        buff.write(baseName);
		       buff.newLine();
              len = apiName.length();
              // Pads the API name toward 60 columns before : FAILED; a 10-character name gets 51
              // spaces.
              for (int i=0;i<60-len;i++) spac = spac + " ";
              spac = spac + " : FAILED ";
           String line = "\t"+apiName + spac;
		   // The final... marker writes only the name line and an empty line; printAPICallStats
		   // uses it to close the file's last record.
		   if(!apiName.equals("final...")){
               buff.write(line);
		   }
		     buff.newLine();
		 }catch(Exception e){
               printUserError(e);
		 }
      }
}//End WFAdminLog
