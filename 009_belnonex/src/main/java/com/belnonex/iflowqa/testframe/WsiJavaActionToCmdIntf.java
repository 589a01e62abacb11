/*
 * Runs an end-to-end WS-I conformance check for a process that calls a second service. It rewrites
 * host and port values in the main template, the monitor config and the analyzer config, then
 * imports two templates and rewrites and saves the service WSDL. It then launches a monitor script
 * and starts the main process, which is given the second plan's id and the login credentials. It
 * waits for that process to close or error, runs an analyzer script and reads the summary result
 * from report.xml. processInstanceChanged writes processState and errorStateTime, and the polling
 * loop in runTests reads them. All text edits go through update, which swaps whatever lies between
 * a start marker and an end marker.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class contains remote assertions for WS-I testing of the scenario :
 * 1) WebService XPDL file invoking a JavaAction that creates a command 
 *    object for another webservice and invokes it.
 * 2) Importing this xpdl file into server repository.
 * 3) Starting up the monitor
 * 4) Invoking the WebService.
 * 5) Waiting for process to complete.
 * 6) Run the analyzer on the monitor files
 * 7) Checking for assertions by validating the analyzer report.xml 
 *    file.  
 */

public class WsiJavaActionToCmdIntf extends BPMTestBase
implements ProcessInstanceListener
{

   /**
    * Constants
    */

   private static final String MAIN_TEMPLATE = "WSI-JA-CMD-TEST.xpdl";
   /**
    * Second entry in the import list; its new plan id is handed to the main process as the
    * "planId" data item.
    */
   private static final String INVOKED_TEMPLATE = "WSI-CMD-OBJECT.xpdl";
   
   private final String testName = "WS-I Test:JavaAction to Command Interface";
   
   /**
    * fields used while waiting for the process to complete
    */
   private int processState = -1;
   /**
    * Polling interval in milliseconds: the loop rechecks processState every 20 seconds.
    */
   private int actionWaitTime = 20000;
   /**
    * Wall-clock milliseconds at which state 10 was seen, or -1 until then; compared with the
    * monitor's expected end time.
    */
   private long errorStateTime = -1;
   
   /**
    * Defines the path to the testing directory
    */
   
   private String testDirPath;

   /**
    * Programmers entry point to this test case class.
    *
    * @param ntr The TestRecorder to be used for logging and other facilities.
    * @exception Exception if there is anything unexpected.
    */

   public void runTests (TestRecorder ntr) throws Exception
   {
      try {
         init(ntr);
         login();

         // The order here fixes the order of the returned ids: planIds[0] is the main template and
         // planIds[1] the invoked one.
         String names[] = new String[] {
            MAIN_TEMPLATE,
            INVOKED_TEMPLATE };

         // The trailing slash lets file names be appended directly.
         testDirPath = tr.getTestDir() + "WSI/JavaActionToCmdIntf/";
         String serverHostPort = tr.getRequiredProperty("buildPath");
         // testClientHost falls back to server both when the property is absent and when it is set
         // to an empty string.
         String testClientHost = tr.getProperty("testClientHost", server);
         if (testClientHost.length() == 0)
            testClientHost = server;
         String mainTemplatePath = testDirPath + MAIN_TEMPLATE;
         // update the testClientHost in the main template
         updateFile(mainTemplatePath, "<E>\"http://", "/ibpm/jsp/IFWebServices.wsdl",
            testClientHost);
            
         //import the templates
         long planIds[] = importTemplates(testDirPath, names);
         // Relies on importTemplates returning at least two ids.
         tr.log("Templates imported. New ids: " + planIds[0] + ", " + planIds[1]);

         tr.log("Updating serverName in monitorConfig.xml...");
         String monitorConfigPath = testDirPath + "monitorConfig.xml";
         // serverHostPort replaces everything after the scheme up to the next '<'.
         updateFile(monitorConfigPath, "<wmc:schemeAndHostPort>http://", "<", serverHostPort);
         String monitorLogDurationStr = tr.getProperty("monitorLogDuration", "180");
         // A non-numeric property value makes parseInt throw; the catch block below logs and
         // rethrows it.
         int monitorLogDuration = Integer.parseInt(monitorLogDurationStr);
         tr.log("monitorConfig.xml updated. Setting monitor logDuration to "
            + monitorLogDuration + " seconds...");
         // The same seconds value configures the monitor and later gives monitorCompleteTime.
         updateFile(monitorConfigPath, "<wmc:logDuration>", "<", monitorLogDurationStr);

         tr.log("logDuration set. Updating serverName in analyzerConfig.xml...");
         String analyserConfigPath = testDirPath + "analyzerConfig.xml";
         // Points the analyzer's WSDL URI at serverHostPort.
         updateFile(analyserConfigPath, "<wac:wsdlURI>http://", "/iflowws", serverHostPort);
         tr.log("analyzerConfig.xml updated. Saving and updating the WSDL...");

         // save the WSDL with its location pointing at the test client host
         String wsdlUrl = tr.getRequiredProperty("webserviceurl");
         // Writes the rewritten WSDL to disk before the monitor and the process are started.
         saveWsdl(wsdlUrl, testClientHost);

         String waitForMonitorInitStr = tr.getProperty("waitForMonitorInit", "5");
         int waitForMonitorInit = Integer.parseInt(waitForMonitorInitStr);

         tr.log("WSDL saved and updated. Starting the monitor...");

         // runCommand turns the slashes into the platform separator before launching either
         // script.
         if (System.getProperty("os.name").startsWith("Windows"))
            runCommand(testDirPath + "runmon.bat");
         else
            runCommand(testDirPath + "runmon.sh");
         // Taken right after launching the monitor; it is the base for estimating when the monitor
         // stops logging.
         long monitorStartTime = System.currentTimeMillis();

         tr.log("Monitor started. Waiting 'waitForMonitorInit' = " + waitForMonitorInit
            + " seconds for monitor to initialize...");
         // Seconds become milliseconds; the default "5" gives a 5000 ms sleep.
         waitForAction(waitForMonitorInit * 1000);
         tr.log("Wait for monitor initialization completed. Starting the process...");

         ProcessInstantiator pitor = WFObjectFactory.getProcessInstantiator(
            planIds[0],  wfSession);
         Properties diProps = new Properties();
         // The main process receives the invoked plan's id and the same credentials used by login.
         diProps.setProperty("planId", Long.toString(planIds[1]));
         diProps.setProperty("userId", username);
         diProps.setProperty("password", password);
         pitor.setDataItemValues(diProps);
         ProcessInstance pi = pitor.startNewProcess();
         // The listener is attached only after the process starts, so the start state is checked
         // below in case it is already closed (8) or error (10).
         pi.addProcessInstanceListener(this);
         int startState = pi.getState();
         // Seeds processState only if the listener has not already set it, so a value it reported
         // is not overwritten.
         if ((processState == -1) && ((startState == 8) || (startState == 10)))
         {
            if (startState == 10)
               errorStateTime = System.currentTimeMillis();
            processState = startState;
         }
         long pid = pi.getId();
         tr.log("Started process with id: " + pid);

         // 8 = closed, 10 = error
         while ((processState != 8)
           && (processState != 10))
         {
            tr.log("Waiting for process to complete..");
            waitForAction(actionWaitTime);
         }

         // Example: a monitor start at T with the default 180 seconds gives T + 180000 ms.
         long monitorCompleteTime = monitorStartTime + monitorLogDuration * 1000;
         if (processState == 10)
         {
            // The extra failure is recorded only when the error came after the monitor's window;
            // reportErrorState runs in both cases and the test then stops.
            if (errorStateTime > monitorCompleteTime)
            {
               tr.markFailed(testName, "Process went to error state because Monitor " +
                  "exited before process completed. Increase the value of 'monitorLogDuration' " +
                  "in 'test.conf' and re-run test.");
            }
            reportErrorState(pi);
            return;
         }
         long currentTime = System.currentTimeMillis();
         // Example: if the process closes at T + 60000 ms with the default 180 seconds, waitTime
         // is 120000 + 2000 = 122000 ms, logged as 122 seconds.
         if (currentTime < monitorCompleteTime)
         {
            // A 2000 ms margin past the computed end of the monitor window.
            long waitTime = monitorCompleteTime - currentTime + 2000;
            tr.log("Process completed. Waiting " + waitTime / 1000 +
               " seconds for monitor to complete...");
            waitForAction(waitTime);
         }
         tr.log("Monitor completed. Starting the analyzer...");

         if (System.getProperty("os.name").startsWith("Windows"))
            runCommand(testDirPath + "runana.bat");
         else
            runCommand(testDirPath + "runana.sh");

         int analyzerLogDuration = Integer.parseInt(
            tr.getProperty("analyzerLogDuration", "300"));
         tr.log("Analyzer started. Waiting 'analyzerLogDuration' = " + analyzerLogDuration
            + " seconds for analyzer to complete...");
         // A fixed sleep; nothing checks whether the analyzer has actually exited.
         waitForAction(analyzerLogDuration * 1000);

         String reportPath = testDirPath + "report.xml";
         tr.log("Analyzer completed. Looking for report file " + reportPath);

         // If report.xml is missing, readFile throws and the exception is logged and rethrown.
         String reportString = readFile(reportPath);

         tr.log("Report file found. Looking for test result reported in the report file...");

         int pos1 = reportString.indexOf("<summary result=\"");
         // With no summary element the method returns without marking the test passed or failed.
         if (pos1 < 0)
         {
            tr.log("Test result not found in the report file. Most likely analyzer exited " +
               "too soon. Increase analyzerLogDuration in 'test.conf' and re-run test.");
            return;
         }
         int pos2 = reportString.indexOf("\">", pos1);
         // 17 is the length of `<summary result="`, so `<summary result="passed">` yields
         // "passed".
         String result = reportString.substring(pos1 + 17, pos2);

         tr.log("WS-I test result reported in report file = '" + result + "'");

         // Any value other than exactly "passed" marks a failure.
         if (result.equals("passed"))
            tr.markPassed(testName);
         else
            tr.markFailed(testName, "Refer to " + reportPath + " for details.");
      }

      catch (Exception e) {
         // The exception is rethrown after logging so the caller still sees it.
         e.printStackTrace();
         tr.log("WsiJavaActionToCmdIntf caught exception: ");
         throw e;
      }
   }

   /**
    * Walks the process history and records one failure for each entry whose field 46 holds
    * "error", describing the event that led to it.
    */
   private void reportErrorState(ProcessInstance pi) throws Exception
   {
      // Field numbers requested from the history; the Integer keys below look values up under the
      // same numbers.
      int _processHistoryFields[] = { 32, 33, 37, 46, 40 };

      IflowEnumeration sElements = pi.getHistory(_processHistoryFields);
      Integer consumerIdKey = new Integer(37);
      Integer eventTypeKey = new Integer(32);
      Integer isHandledKey = new Integer(46);
      Integer eventDataKey = new Integer(40);
      while (sElements.hasMoreElements())
      {
         Hashtable historyData = (Hashtable) sElements.nextElement();
         String isHandled = (String) historyData.get(isHandledKey);
         if (isHandled.equals("error"))
         {
            long consumerId = ((Long) historyData.get(consumerIdKey)).longValue();
            String eventType = (String) historyData.get(eventTypeKey);
            String message = (String) historyData.get(eventDataKey);

            // A type may carry a modifier after its first ':'. For example, "__Close:Done" splits
            // into the type "__Close" and the modifier "Done".
            int pos = eventType.indexOf((int) ':');
            String modifier = null;
            if (pos >= 0)
            {
               modifier = eventType.substring(pos + 1);
               eventType = eventType.substring(0, pos);
            }
            // Unrecognised types with a modifier are read as a user choice from a workitem;
            // without one they are read as an arrow transition to consumerId.
            String niceStatus;
            if (eventType.equals("__ProcessCreated"))
            {
               niceStatus = "Process was created.";
            } else if (eventType.equals("__Start"))
            {
               niceStatus = "Process was started.";
            } else if (eventType.equals("__CommitEdit"))
            {
               niceStatus = "Process was edited.";
            } else if (eventType.equals("__Activate"))
            {
               niceStatus = "Start node activated.";
            } else if (eventType.equals("__Close"))
            {
               niceStatus = "Process was completed; conclusion was '" + modifier + "'.";
            } else if (eventType.equals("__Accept"))
            {
               niceStatus = "User accepted workitem #" + modifier;
            } else if (eventType.equals("__Decline"))
            {
               niceStatus = "User declined workitem #" + modifier;
            } else if (modifier != null)
            {
               niceStatus = "User selected choice '" + eventType + "' from workitem #" + modifier;
            } else
            {
               niceStatus = "Arrow '" + eventType + "' transition to node (" + consumerId + ")";
            }
            String messageStr = "Error occurred in " + niceStatus;
            // The stored message is passed through TestDriver.deparenthesize and appended only
            // when it is non-empty.
            if (message != null && message.length() > 0)
            {
               StringWriter sw = new StringWriter();
               TestDriver.deparenthesize(sw, message);
               messageStr = messageStr + " Error Message: " + sw.toString();
            }
            tr.markFailed("Process went to Error State", messageStr);
         }
      }
   }

   /**
    * Rebuilds the path with File.separator and launches it without waiting for it to finish; the
    * callers use fixed sleeps instead.
    */
   private Process runCommand(String cmdString) throws Exception
   {
      Process proc = null;
      String osName = System.getProperty("os.name");

      // Fix the command line string to run
      String[] dirs = cmdString.split("/");
      StringBuffer sb = new StringBuffer();
      if (dirs != null)
      {
         // Joins all pieces but the last with the separator and then adds the last one, so
         // "a/b/runmon.bat" becomes "a\b\runmon.bat" on Windows.
         for (int i = 0; i < dirs.length - 1; i++)
         {
            sb.append(dirs[i]);
            sb.append(File.separator);
         }
         sb.append(dirs[dirs.length - 1]);
      }
      cmdString = sb.toString();

      // On Windows "cmd /C start" runs the script in its own window. Elsewhere the string is split
      // on whitespace, so its first word is the program and the rest are its arguments.
      if (osName.startsWith("Windows"))
      {
         String cmdarray[] = { "cmd", "/C", "start", cmdString };
         proc = Runtime.getRuntime().exec(cmdarray);
      } else
      {
         // The script's output is discarded, so a full pipe can't block it.
         proc = new ProcessBuilder(cmdString.trim().split("\\s+")).redirectErrorStream(true)
               .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      }
      return proc;
   }

   /**
    * Downloads the WSDL, repoints its service location and writes it to a path chosen by the port
    * in testClientHostPort.
    */
   private void saveWsdl(String wsdlUrl, String testClientHostPort) throws Exception
   {
      URL url = new URL(wsdlUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setDoOutput(true);
      conn.connect();
      StringBuffer sb = new StringBuffer();
      try {
         InputStream is = conn.getInputStream();
         BufferedReader in = new BufferedReader(new InputStreamReader(is));
         try {
            String line = in.readLine();
            while (line != null)
            {
               // The lines are rejoined with "\n", so the text always ends with a newline.
               sb.append(line);
               sb.append("\n");
               line = in.readLine();
            }
         } finally {
            in.close();
         }
      } finally {
         conn.disconnect();
      }
      String wsdlString = sb.toString();

      // Expects HOST:PORT; a value without ':' is logged and thrown.
      int pos = testClientHostPort.indexOf(":");
      if (pos < 0)
      {
         Exception e = new Exception("':' not found in parameter testClientHost="
            + testClientHostPort + ". Expected SERVERHOST:PORT");
         tr.log(e.toString());
         throw (e);
      }
      // The location keeps the host but uses the fixed port 5349; the given port only picks the
      // output path. For example, "qa1:9080" gives "qa1:5349" and the port "9080".
      String testClientHost = testClientHostPort.substring(0, pos) + ":5349";
      String testClientPort = testClientHostPort.substring(pos + 1);

      // update the host:port in the location value of the WSDL file
      wsdlString = update(wsdlUrl, wsdlString, "location=\"http://",
         "/iflowws/services/IFWebServices", testClientHost);

      String wsdlPath = testDirPath;
      // Port 9080 selects the console path and any other port the taskmanager path; both climb
      // four directories from testDirPath.
      if (testClientPort.trim().equals("9080"))
      {
         wsdlPath += "../../../../InterstageBPMClientApplication.ear/" +
            "console.war/jsp/IFWebServices.wsdl";
      }else
      {
         wsdlPath += "../../../../taskmanager/iflowjsp/jsp/IFWebServices.wsdl";
      }
      writeFile(wsdlPath, wsdlString);
   }

   /**
    * Reads the whole file, ending every line with "\n" whatever the original line endings were.
    */
   private String readFile(String filePath) throws Exception
   {
      BufferedReader in = new BufferedReader(new FileReader(filePath));
      StringBuffer sb = new StringBuffer();
      try {
         for (String line = in.readLine(); line != null; line = in.readLine())
         {
            sb.append(line);
            sb.append("\n");
         }
      } finally {
         in.close();
      }
      return sb.toString();
   }

   private void writeFile(String filePath, String content) throws Exception
   {
      // FileWriter truncates an existing file before writing.
      BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
      out.write(content);
      out.close();
   }

   /**
    * Rewrites the whole file; if a marker is missing, update throws before writeFile, so the file
    * stays as it was.
    */
   private void updateFile(String filePath, String start, String end, String newValue)
      throws Exception
   {
      String fileString = readFile(filePath);
      fileString = update(filePath, fileString, start, end, newValue);
      writeFile(filePath, fileString);
   }

   private String update(String filePath, String originalString,
      String start, String end, String newValue) throws Exception
   {
      int pos1 = originalString.indexOf(start);
      if (pos1 < 0)
      {
         Exception e = new Exception("Starting pattern '" + start + "' not found in "
            + filePath + ". File has been corrupted.");
         tr.log(e.toString());
         throw (e);
      }
      // The end marker is searched for only after the start marker, so an end marker such as "<"
      // is not matched inside or before it.
      int pos2 = originalString.indexOf(end, pos1 + start.length());
      if (pos2 < 0)
      {
         Exception e = new Exception("Ending pattern '" + end + "' not found after " +
            "starting pattern '" + start + "' in " +  filePath + ". File has been corrupted.");
         tr.log(e.toString());
         throw (e);
      }
      String oldValue = originalString.substring(pos1 + start.length(), pos2);
      originalString = originalString.replaceAll(start + oldValue + end,
         start + newValue + end);
      return originalString;
   }

   /**
    * Waits for action
    *
    * @param waitTime time to wait in millisec
    */

   private void waitForAction(long waitTime)
   {
      try {
         // An interruption is swallowed, so the sleep may end early without notice.
         Thread.sleep(waitTime);
      } catch (Exception ex)
      {}
   }

   /**
    * Implementation of the ProcessInstanceListener
    * to wait for the test to complete
    *
    * @param event the event signalling the change
    */

   public void processInstanceChanged(ProcessInstanceEvent event)
   {
      // 2 = state change event
      if (event.getType() == 2)
      {
         // Runs for state-change events (type 2) and updates the state that the polling loop in
         // runTests reads; every report of state 10 resets errorStateTime.
         ProcessInstance pi = (ProcessInstance) event.getSource();
         processState = pi.getState();
         if (processState == 10)
            errorStateTime = System.currentTimeMillis();
      }
   }

   /**
    * Implementation of the ProcessInstanceListener; not used.
    *
    * @param event the event signalling the change
    */

   public void stateChanged(ProcessInstanceEvent event)
   {}

   /**
    * Run this class directly as a class main.
    */

   public static void main (String[] args)
   {
      // Hands this class's name to TestDriver, which runs it as a test.
      TestDriver.main(new String[] { "com.belnonex.iflowqa.testframe.WsiJavaActionToCmdIntf" });
   }
}
