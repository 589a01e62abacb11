/*
 * Reads the logs for users firstUser through firstUser+totalUsers-1 and keeps each line whose
 * 19-character timestamp lies in the requested range. Each parsed response time goes into one of
 * four categories, held in static arrays indexed 0 to 3 in func's order. main then sorts each
 * category and prints and appends one statistics line, plus that category's slowest log line, to a
 * timestamped summary file. writeWikiLog reads that summary back and turns it into a wiki table.
 * All counters are static, so they keep their values across calls within one JVM.
 */
package com.belnonex.iflowqa.testperf;

import com.belnonex.iflow.model.util.Env;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.ResourceBundle;

/**
 * Combines the per-user Perf<n>.log files from "./Log Files" into four response-time categories,
 * writes a summary file, and writes a wiki-table copy of it.
 */
class LogAnalysis  {


  /**
   * Category labels; the index of each label is the category number that saveResp and every resp_*
   * array use.
   */
  static String[] func = {"Logins successful","Logout successful","Processes created","Workitems handled"};
  static int[] resp_cnt = {0, 0, 0, 0};
  static float[] resp_max = {0,0,0,0};
  /**
   * Starts at 999 so that the first smaller response replaces it; a category whose every response
   * is 999 or more keeps 999 as its minimum.
   */
  static float[] resp_min = {999,999,999,999};
  static float[] resp_sum = {0,0,0,0};
  /**
   * Per-category raw responses; main sizes each row for 10000 entries per user, and resp_cnt holds
   * the number filled in.
   */
  static float[][] resp_act;
  /**
   * The whole log line that set each category's current maximum.
   */
  static String[] resp_entry = {null,null,null,null};
  /**
   * startTime stays null until getResp parses a line; stopTime starts below any real timestamp so
   * the first parsed line raises it.
   */
  static String startTime = null;
  static String stopTime = "0000-00-00 00:00:00";
  /**
   * Bounds are compared as strings, and both are inclusive; the defaults let through any timestamp
   * in the same fixed-width format.
   */
  static String requestStart = "0000-00-00 00:00:00";
  static String requestStop = "9999-99-99 99:99:99";

  public static void main(String[] args) {
    
    // Both the first user number and the user count are required; with fewer arguments the program
    // prints usage and exits with -1.
    if (args.length < 2) {
      System.out.println("Usage: java LogAnalysis firstusernumber totalusers yyyy-mm-dd hh-mm-ss yyyy-mm-dd hh-mm-ss");
      System.exit(-1);
    }
    int firstUser = new Integer(args[0]).intValue();
    int maxUsers = new Integer(args[1]).intValue();
    // Example: arguments 5 and 3 read users 5, 6 and 7, so lastUser is 7.
    int lastUser = firstUser + (maxUsers - 1);
    // With 4 or 5 arguments only the start bound is set; the stop bound needs exactly 6 arguments.
    if(args.length >= 4) requestStart =  args[2] + " " + args[3];
    if(args.length == 6) requestStop = args[4] + " " + args[5];
    
    LogAnalysis analysis = new LogAnalysis();
    resp_act = new float[4][10000 * maxUsers];
    
    for (int userNumber = firstUser; userNumber <= (lastUser); userNumber++)  {
      BufferedReader logFile = null;
      try {
    	// A user whose log cannot be opened is skipped, and the other users are still read.
    	logFile = new BufferedReader(new FileReader("./Log Files/Perf"+userNumber+".log"));
      }
      catch (Exception e) {
        System.out.println("Perf"+userNumber+".log not found");
        continue;
      }
      try {
        String inrec;
        while ((inrec = logFile.readLine()) != null)  {
          // A line shorter than 19 characters throws here; the catch below then stops reading this
          // file and moves to the next user.
          String timeStamp = inrec.substring(0,19);
          if((timeStamp.compareTo (requestStart)>=0) & (timeStamp.compareTo(requestStop)<=0)) { 
          	  float resp = analysis.getResp(inrec);
              // getResp returns -1 for lines with no response time, so those lines are not
              // counted.
              if(resp > -1)  {
                // The tests are independent, so a line that matches several markers is counted in
                // each of those categories.
                if(inrec.indexOf(" login ") > 0) {
                  analysis.saveResp(0,resp,inrec);
                }
                if (inrec.indexOf(" logout ") > 0) {
                  analysis.saveResp(1,resp,inrec);
                }
                // Process and work-item timings count only on lines that carry a "pid=" field.
                if (inrec.indexOf("pid=")>0) {
                  if (inrec.indexOf(" process ") > 0) {
                    analysis.saveResp(2,resp,inrec);
                  }
                  if (inrec.indexOf(" workitem ") > 0) {
                    analysis.saveResp(3,resp,inrec);
                  }
                }              
              }
          } 
        } 
      }
      catch (Exception e) {
        e.printStackTrace();
        System.out.println("Error reading Perf"+userNumber+".log - will try next");
      }
      finally {
        // logFile is non-null here, because a failed open skips the user with continue before this
        // try.
        try { logFile.close(); } catch (Exception e) { }
      }
    }
    try {
    	
      // Example: first argument 5 with lastUser 7 gives "Perf5-7Summary_<millis>.log"; the writer
      // opens in append mode.
      String logSummaryName ="./Log Files/Perf"+args[0]+"-"+lastUser+"Summary_"+System.currentTimeMillis()+".log";
      FileWriter logSummary = new FileWriter(logSummaryName,true);
      logSummary.write("\r\nSummary for Performance Run from "+startTime+" to "+stopTime+"\r\n\r\n");
      System.out.println("Summary for Performance Run from "+startTime+" to "+stopTime);
      for(int i=0;i<4;i++) {
        if(resp_cnt[i]>0) {
          // Bubble sort, ascending, over only the first resp_cnt[i] entries; slots past the count
          // stay untouched.
          for(int x=0;x<=resp_cnt[i]-1;x++) {
            for(int y=0;y<resp_cnt[i]-1;y++) {
              if(resp_act[i][y]>resp_act[i][y+1]) {
                float z = resp_act[i][y];
                resp_act[i][y]=resp_act[i][y+1];
                resp_act[i][y+1] = z;
              }
            }
          }
          // The percentile index is truncated: with 10 responses the 90th uses index 9 (the
          // largest) and the median uses index 5 (the sixth smallest).
          String result = func[i]+": "+resp_cnt[i]+"\t 90th Perc: "+analysis.tenthSec(resp_act[i][(int)(resp_cnt[i]*0.9)])+" sec.\t Med resp: "+analysis.tenthSec(resp_act[i][resp_cnt[i]/2])+" sec.\t Avg resp: "+analysis.tenthSec((resp_sum[i]/resp_cnt[i]))+" sec.\t Min resp: "+analysis.tenthSec(resp_min[i])+" sec.\t Max resp: "+analysis.tenthSec(resp_max[i])+" sec.";
          System.out.println(result);
          logSummary.write(result+"\r\n");
          // After each statistics line, the full log line of that category's slowest response is
          // printed and written.
          System.out.println(resp_entry[i]);
          logSummary.write(resp_entry[i]+"\r\n");
        }
      }
      logSummary.close();
      // The summary is closed first, because writeWikiLog reopens it by name and reads it back.
      analysis.writeWikiLog(logSummaryName, args, lastUser);
      
    }
    catch (Exception e)  {
      e.printStackTrace();
      System.out.println("Unable to write summary file");
    }
  }



  public float getResp(String inrec) {
    	
	// The response is the text between the last tab and the last " sec.": "...handled -\t1.25
	// sec." gives 1.25. The tab must lie past index 25, beyond the timestamp, or -1 is returned.
	// As a side effect, startTime becomes the least timestamp and stopTime the greatest
	// timestamp.
	int tab2 = inrec.lastIndexOf("\t");
    int sec = inrec.lastIndexOf(" sec.");
	float resp = -1;
    	
    if (tab2 > 25 & sec >0)
    {
    	String itemTime = inrec.substring(0,19);
      if (startTime==null || startTime.compareTo(itemTime)>0) startTime = itemTime;
      if(stopTime.compareTo(itemTime)<0) stopTime = itemTime;                            
      // If the text between the tab and " sec." is not a number, Float.valueOf throws and main's
      // catch stops reading the current file.
      String val = inrec.substring(tab2+1,sec);
      resp = Float.valueOf(val).floatValue();
    }
    else if (inrec.indexOf("Avg") == 0 | inrec.indexOf("Template") == 0)
    {
    	// Lines beginning with "Avg" or "Template" are only echoed to the console, and -1 is still
    	// returned.
    	System.out.println(inrec);
    }
    	
    return resp;
  }
  

  public void saveResp(int func, float resp,String inrec)  {
    // resp_cnt[func] is both the count and the next free slot, so entries are appended in reading
    // order.
    resp_act[func][resp_cnt[func]] = resp;
    resp_cnt[func]++;
    resp_sum[func] += resp;
    if (resp < resp_min[func]) resp_min[func] = resp;
    // The comparison is strict, so when responses tie, resp_entry keeps the earliest line with the
    // maximum value.
    if (resp > resp_max[func]) {
      resp_max[func] = resp;
      resp_entry[func] = inrec;
    }
  }

  public String tenthSec(float value)  {
    // Adds half of the fourth decimal, then truncates to three decimals: 1.25 becomes "1.25005"
    // and then "1.250". toPlainString keeps the text free of exponent notation.
    String val = BigDecimal.valueOf(value + .00005).toPlainString();
    int point = val.indexOf(".");
    if (point > 0)
      val = val.substring(0, point + 4);
    return val;
  }
  

  public void writeWikiLog(String logSummaryName, String args[], int lastUser){
	  try{
		  // The wiki file takes its own currentTimeMillis, so its number can differ from the
		  // summary file's number.
		  String fileName = "./Log Files/Perf"+args[0]+"-"+lastUser+"Summary_"+System.currentTimeMillis()+"_for_JSPWiki.log";
		  FileWriter fw = new FileWriter(fileName,true); 
		
		  StringBuffer sb = new StringBuffer();
		  // The system-info block is built first and handed in, so that the report can place it
		  // right after the heading.
		  StringBuffer isb = buildSystemInfoForJSPWiki();
		  buildLogReportForJSPWiki(logSummaryName,isb,sb);
		  
		  System.out.println("\n");
		  System.out.println("************* JspWiki Format **************");
		  System.out.print(sb.toString());
		  fw.write(sb.toString());
		  fw.close();
	  }
	  catch(Exception e){
		  e.printStackTrace();
	  }
	  
  }

  private StringBuffer buildSystemInfoForJSPWiki(){
	  
    StringBuffer sb = new StringBuffer();
	String versionValue = "***";
	String buildValue = "***";
	String typeValue = "***";
	String appServerValue = "***";
	String osValue = "***";
	String dbValue = "***";
	String thinkTimeValue = "***";
	String withJSandJAvalue = "***";
	String sysInfo = "***";
	String newLine = "\n";
	
	try{
	
		// ResourceBundle.getBundle throws MissingResourceException when no "Perf" bundle is found;
		// the catch keeps "***" for think time, script use and transport type.
		ResourceBundle rb = ResourceBundle.getBundle("Perf");
		if(rb !=null){
			thinkTimeValue = rb.getString("ThinkTime");
			withJSandJAvalue = rb.getString("UseScriptAndJaction");
			typeValue = rb.getString("TWFTransportType");
		}          
	}catch(Exception e){
		e.printStackTrace();
	}

	// Version and build come from Env's static fields; app server, DB and SystemInfo are never
	// filled in and print "***".
	versionValue = Env.vVersion;
	buildValue = Env.vBuild;
	osValue = System.getProperty("os.name") + " " + System.getProperty("os.version");
	
	// Each row is "|label|value" in wiki table syntax, and the extra newline at the end separates
	// this block from the results table.
	String versionMsg = "|Version     |"+versionValue;
	sb.append(versionMsg);
	sb.append(newLine);
	String buildMessage = "|Build       |" + buildValue;
	sb.append(buildMessage);
	sb.append(newLine);
	String typeMessage = "|Type        |" + typeValue;
	sb.append(typeMessage);
	sb.append(newLine);
	String appMessage = "|App Server  |" + appServerValue;
	sb.append(appMessage);
	sb.append(newLine);
	String osMessage = "|OS          |" + osValue;
	sb.append(osMessage);
	sb.append(newLine);
	String dbMessage = "|DB          |" +dbValue;
	sb.append(dbMessage);
	sb.append(newLine);
	String thMessage = "|Think Time  |" + thinkTimeValue;
	sb.append(thMessage);
	sb.append(newLine);
	String jsMessage = "|WithJSandJA |" + withJSandJAvalue;
	sb.append(jsMessage);
	sb.append(newLine);
	String sysMessage = "|SystemInfo  |" + sysInfo;
	sb.append(sysMessage);
	sb.append(newLine);
	sb.append(newLine);
	return sb;
	
  }	
  private void buildLogReportForJSPWiki(String logSummaryName, StringBuffer isb, StringBuffer fsb){
		BufferedReader logFile = null;
		String newLine = "\n";
	    try {
	        logFile = new BufferedReader(new FileReader(logSummaryName));
	    } catch (Exception e) {
	        // A missing summary file ends the whole JVM with status 1.
	        System.out.println(logSummaryName + " does not exist. Exiting the Program");
	        System.exit(1);
	    }

	    try {
	    	String lineRead;	    	
	    	String allMsg = "";
	        while ((lineRead = logFile.readLine()) != null) {
	        	
	        	 
	        	String loginSc = "Logins successful:";
	        	String logoutSc = "Logout successful:";
	        	String createSc ="Processes created:";
	        	String workitemSc ="Workitems handled:";
	        	String value90Sc = "90th Perc:";
	        	String medSc = "Med resp:";
	        	String avgSc = "Avg resp:";
	        	String minSc = "Min resp:";
	        	String maxSc = "Max resp:";
	        	 // The summary's title line becomes a "!" heading, followed by the system-info
	        	 // block and the column header; without this line neither block is written.
	        	 if(lineRead.startsWith("Summary")){ //Report Starts with Summary for PerformanceRun
	        		 
	        		 lineRead = "!" + lineRead;
	        		 fsb.append(lineRead);
	        		 fsb.append(newLine);
	        		 fsb.append(newLine);
	        		 fsb.append(isb);
	        		 String logHeader = "|(in sec)  |successful  |90%       |Median   |Average  |Min     |Max";
	        		 fsb.append(logHeader);
	        		 fsb.append(newLine);

	        		 
	        	 }else if(lineRead.startsWith(loginSc)){
	        		 // Count is the text after the label and one skipped character, up to "90th
	        		 // Perc:". Each statistic is the text after its label up to the next "sec.".
	        		 // Example: "Logins successful: 12\t 90th Perc: 1.250 sec." gives "12" and
	        		 // "1.250".
	        		 int indx1 = lineRead.indexOf(loginSc);
	        		 int indx2 = lineRead.indexOf(value90Sc,indx1);
	        		 String loginValue = lineRead.substring(indx1+loginSc.length()+1, indx2).trim();
	        		 indx1 = lineRead.indexOf(value90Sc);
	        		 indx2 = lineRead.indexOf("sec.",indx1);
                     String value90 = lineRead.substring(indx1+value90Sc.length()+1, indx2).trim();
                     indx1 = lineRead.indexOf(medSc);
                     indx2 = lineRead.indexOf("sec.",indx1);
                     String medValue = lineRead.substring(indx1+medSc.length()+1, indx2).trim();
                     indx1 = lineRead.indexOf(avgSc);
                     indx2 = lineRead.indexOf("sec.",indx1);
		             String avgValue = lineRead.substring(indx1+avgSc.length()+1, indx2).trim();
		             indx1 = lineRead.indexOf(minSc);
		             indx2 = lineRead.indexOf("sec.",indx1);
		             String minValue = lineRead.substring(indx1+minSc.length()+1, indx2).trim();
		             indx1 = lineRead.indexOf(maxSc);
		             indx2 = lineRead.indexOf("sec.",indx1);
                     String maxValue = lineRead.substring(indx1+maxSc.length()+1, indx2).trim();
                     String fs = "|Login      |"+loginValue+"        |"+value90+"     |"+medValue+"    "+"|"+avgValue+"   |"+minValue+"   |"+maxValue;
                     fsb.append(fs);
                     fsb.append(newLine);
	        		 	        		 
	        	 }else if(lineRead.startsWith(logoutSc)){
	        		 int indx1 = lineRead.indexOf(logoutSc);
	        		 int indx2 = lineRead.indexOf(value90Sc,indx1);
	        		 String logoutValue = lineRead.substring(indx1+logoutSc.length()+1, indx2).trim();
	        		 indx1 = lineRead.indexOf(value90Sc);
	        		 indx2 = lineRead.indexOf("sec.",indx1);
	        		 String value90 = lineRead.substring(indx1+value90Sc.length()+1, indx2).trim();
 	        		 indx1 = lineRead.indexOf(medSc);
 	        		 indx2 = lineRead.indexOf("sec.",indx1);
	        		 String medValue = lineRead.substring(indx1+medSc.length()+1, indx2).trim();
 	        		 indx1 = lineRead.indexOf(avgSc);
 	        		 indx2 = lineRead.indexOf("sec.",indx1);
	        		 String avgValue = lineRead.substring(indx1+avgSc.length()+1, indx2).trim();
	        		 indx1 = lineRead.indexOf(minSc);
	                 indx2 = lineRead.indexOf("sec.",indx1);
	                 String minValue = lineRead.substring(indx1+minSc.length()+1, indx2).trim();
	                 indx1 = lineRead.indexOf(maxSc);
	                 indx2 = lineRead.indexOf("sec.",indx1);
	                 String maxValue = lineRead.substring(indx1+maxSc.length()+1, indx2).trim();
	                 String fs = "|Logout     |"+logoutValue+"        |"+value90+"     |"+medValue+"    "+"|"+avgValue+"   |"+minValue+"   |"+maxValue;
	                 fsb.append(fs);
	                 fsb.append(newLine);
	        		 
	        	 }else if(lineRead.startsWith(createSc)){
	        		 int indx1 = lineRead.indexOf(createSc);
	        		 int indx2 = lineRead.indexOf(value90Sc,indx1);
	        		 String createValue = lineRead.substring(indx1+createSc.length()+1, indx2).trim();
	        		 indx1 = lineRead.indexOf(value90Sc);
	        		 indx2 = lineRead.indexOf("sec.",indx1);
	        		 String value90 = lineRead.substring(indx1+value90Sc.length()+1, indx2).trim();
 	        		 indx1 = lineRead.indexOf(medSc);
                     indx2 = lineRead.indexOf("sec.",indx1);
	        		 String medValue = lineRead.substring(indx1+medSc.length()+1, indx2).trim();
 	        		 indx1 = lineRead.indexOf(avgSc);
                     indx2 = lineRead.indexOf("sec.",indx1);
	        		 String avgValue = lineRead.substring(indx1+avgSc.length()+1, indx2).trim();
	        		 indx1 = lineRead.indexOf(minSc);
	                 indx2 = lineRead.indexOf("sec.",indx1);
	                 String minValue = lineRead.substring(indx1+minSc.length()+1, indx2).trim();
	                 indx1 = lineRead.indexOf(maxSc);
	                 indx2 = lineRead.indexOf("sec.",indx1);
	                 String maxValue = lineRead.substring(indx1+maxSc.length()+1, indx2).trim();
	                 String fs = "|Created    |"+createValue+"        |"+value90+"     |"+medValue+"    "+"|"+avgValue+"   |"+minValue+"   |"+maxValue;
	                 fsb.append(fs);
	                 fsb.append(newLine);
	        		 
	        	 }else if(lineRead.startsWith(workitemSc)){
	        		 int indx1 = lineRead.indexOf(workitemSc);
	        		 int indx2 = lineRead.indexOf(value90Sc,indx1);
	        		 String mcValue = lineRead.substring(indx1+workitemSc.length()+1, indx2).trim();
	        		 indx1 = lineRead.indexOf(value90Sc);
  	        		 indx2 = lineRead.indexOf("sec.",indx1);
	        		 String value90 = lineRead.substring(indx1+value90Sc.length()+1, indx2).trim();
 	        		 indx1 = lineRead.indexOf(medSc);
	        		 indx2 = lineRead.indexOf("sec.",indx1);
	        		 String medValue = lineRead.substring(indx1+medSc.length()+1, indx2).trim();
 	        		 indx1 = lineRead.indexOf(avgSc);
                     indx2 = lineRead.indexOf("sec.",indx1);
	        		 String avgValue = lineRead.substring(indx1+avgSc.length()+1, indx2).trim();
	        		 indx1 = lineRead.indexOf(minSc);
	                 indx2 = lineRead.indexOf("sec.",indx1);
	                 String minValue = lineRead.substring(indx1+minSc.length()+1, indx2).trim();
	                 indx1 = lineRead.indexOf(maxSc);
	                 indx2 = lineRead.indexOf("sec.",indx1);
	                 String maxValue = lineRead.substring(indx1+maxSc.length()+1, indx2).trim();
	                 String fs = "|Workitems  |"+mcValue+"        |"+value90+"     |"+medValue+"    "+"|"+avgValue+"   |"+minValue+"   |"+maxValue;
	                 fsb.append(fs);
	                 fsb.append(newLine);
	        		 
	        	 }else if(!lineRead.equalsIgnoreCase(newLine) && lineRead.length()>0){
	        		 
	        		 // Each other non-empty line is prefixed with two backslashes, which is a line
	        		 // break in wiki markup, and kept in order.
	        		 allMsg = allMsg+"\\\\"+lineRead+newLine;
	        		 
	        	 }
	        	  
	        }
	        // The collected lines, including each category's slowest log line, come after the
	        // table rows.
	        fsb.append(allMsg); 
	        logFile.close();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    

  }
}
