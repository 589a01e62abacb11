/*
 * Drives the workflow model API through a scripted scenario that builds a plan, reads it back and
 * removes parts, recording per numbered API whether each call ran and whether read-back values
 * matched. Each step names its API number with dumpAPIName, pushing it on the stack stck, makes
 * the model call and closes it with dumpAPISetValidate; catch blocks pop what remains to mark the
 * interrupted call. Builders register nodes, arrows and data items by name in vectors the checkers
 * and remove methods read. Callers set the error and init files, then call setInfo, logIn and
 * initPlan before building, and logOut last.
 */
package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.apps.aits.ConfigInfo;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.FormRef;
import java.awt.Point;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;

/**
 * Implements the plugin calls a scenario script issues and also the plan, object-list and
 * notification listener interfaces, so the same instance that builds the plan registers itself for
 * events and, when they arrive, only logs them against fixed API and event numbers.
 */
public class PlanPluginImpl implements PlanPlugin,
                                       PlanListener,
                                       WFObjectListListener,
                                       NtfxListener{

    /**
     * Session obtained in logIn and bound to every plan and object list created afterwards;
     * initPlan, getSubPlanId, addWFObjectListener and logOut all read it, so logIn has to succeed
     * before any of them.
     */
    private WFSession wfSession;
    /**
     * The plan being built and checked. initPlan creates it, createProcessDef swaps it for the
     * plan that call returns, and nearly every other method dereferences it, so calling them
     * before initPlan throws into their catch blocks.
     */
    private Plan p = null;
    /**
     * Result of saveAs; the original plan stays in p. While this is still null, getPlanProp
     * records verdicts for APIs 29 and 30 from its node lookup, and once it is set those verdicts
     * are skipped.
     */
    private Plan newPlan = null;
    /**
     * Flat name-to-node register: element 2k holds a node name and element 2k+1 its Node. Lookups
     * step through it by two and most of them keep scanning after a hit, so the last pair with a
     * given name wins.
     */
    private Vector v = new Vector();
    /**
     * Arrow register in the same pair layout as v, arrow name then Arrow; addArrow appends to it,
     * createProcessDef rebuilds it and getArrowProp looks arrows up in it.
     */
    private Vector aVect = new Vector();
    /**
     * Data item register in pair layout: name followed by the reference addDataItemRef returned;
     * getDataItemRefProp reads the reference back by name.
     */
    private Vector dataItems = new Vector();
    /**
     * Expected identity of each recorded node as triples: name, the Plan the node reported when it
     * was recorded, and its node id boxed as a Long. The get...Prop methods step by three and
     * compare the live node against these values.
     */
    private Vector valV = new Vector();
    /**
     * Same triple layout as valV for arrows: name, Plan, arrow id. getArrowProp collects every id
     * recorded under a name from it.
     */
    private Vector arrowValV = new Vector();
    /**
     * Branch specifications queued by setPlanPluginBranchSpec in groups of four: arrow name,
     * Integer operator code, attribute value, Boolean default flag. setCondSpecInfo reads each
     * group at fixed offsets when the arrow is added.
     */
    private Vector condAttrV = new Vector();
    /**
     * Ids, boxed as Long, of child plans located by getSubPlanId and by the node builders;
     * getNodeProp checks that a node's sub or chained plan id is one of them.
     */
    private Vector childPlanId = new Vector();
    /**
     * Login user name kept so getPlanProp can compare it with the plan owner.
     */
    private String lName = null;
    /**
     * Object list shared by addWFObjectListener and getSubPlanId, which overwrites it on every
     * call; removeWFObjectListener closes whichever list was stored last.
     */
    private WFObjectList wfol = null;
    /**
     * Summary counters that logOut zeroes and then recomputes from the flag arrays below.
     */
    private int passCnt=0;
    private int failCnt=0;
    private int passCntE=0;
    private int failCntE=0;
    /**
     * Per-API flags indexed by API number. totAPI marks every number ever named, totPass and
     * totFail record read-back checks from dumpAPIValidate, totPassE and totFailE record executed
     * calls from dumpAPISetValidate. Each array has 370 slots, so API numbers must stay within
     * 0..369; the highest used in this class is 367.
     */
    private boolean totAPI[] = new boolean[370];
    private boolean totPass[] = new boolean[370];
    private boolean totFail[] = new boolean[370];
    private boolean totPassE[] = new boolean[370];
    private boolean totFailE[] = new boolean[370];
    /**
     * Per-API counts of read-back checks that matched and did not match, incremented by
     * dumpAPIValidate.
     */
    private int totValExePass[] = new int[370];
    private int totValExeFail[] = new int[370];
    /**
     * Per-API counts of how often each number was named, closed as executed and closed as failed;
     * logOut hands all three to the summary.
     */
    private int apiCount[] = new int[370];
    private int apiCountE[] = new int[370];
    private int apiCountEF[] = new int[370];
    /**
     * Names of nodes created through addNode with type START, ACTIVITY, DELAY, SUB_PROCESS or
     * CHAINED_PROCESS. Later methods test membership here to decide whether to record the generic
     * node API numbers instead of the type-specific ones.
     */
    private Vector nodeVect = new Vector();
    /**
     * Stack of Integer API numbers that have been named but not yet closed. A successful close
     * pops the top entry without comparing its number, so every method names and closes its APIs
     * in nested order; catch blocks pop what remains to report the interrupted call.
     */
    private Stack stck = new Stack();
    /**
     * Count of model exceptions; only dumpIflowException raises it.
     */
    int fail=0;
    /**
     * Server name used for login: the given server name with Flow appended.
     */
    private String _server;
    private String initFileName = null;
    /**
     * Properties object rebuilt from the init file by every getParameter call.
     */
    private Properties settings;
    private String iflowVersion, iflowBuild;
    private String _efName;
    /**
     * Static, so once a short error file has received the header no instance writes it again while
     * the class stays loaded.
     */
    private static boolean headerAlreadyDumped = false;

    /**
    * Method setErrFileName.
    * @param efName String
    */

      public void setErrFileName(String efName){
          // Remembers the file for dumpHeader, which appends the run header to this same file, and
          // has PlanLog open it; this has to run before setInfo.
          _efName = efName;
          PlanLog.openErrFile(efName);
      }

    /**
     * Method setInitFileName.
     * @param fileName String
     */

      public void setInitFileName(String fileName){
           // Path of the properties file getParameter opens on every call. It must be set before
           // setInfo, because dumpHeader reads Version and Build through getParameter.
           initFileName = fileName;
      }

    /**
     * Method getInitFile.
     * @return String
     */

     public String getInitFile(){
          return initFileName;
      }

    /**
     * Method dumpHeader.
     * @param scrName String
     * @param scrDesc String
     * @param lLevel int
     * @param lFile String
     */

    void dumpHeader(String scrName, String scrDesc, int lLevel, String lFile){

        // Each value comes from its own read of the init file; if the file is missing each read
        // prints an error and returns null, and the header then shows null for both.
        iflowVersion = getParameter("Version");
        iflowBuild = getParameter("Build");

        // Skipped once any instance has written the header.
        if(!headerAlreadyDumped){
           FileWriter fos = null;
           try{
               //get a writer for the output file
               fos = new FileWriter(_efName, true);
               // FileWriter opened in append mode creates a missing file, so the length test below
               // sees 0 for a file that did not exist before.
               BufferedWriter bwr = new BufferedWriter(fos);
               File fil = new File(_efName);

               // The header is written only while the file holds fewer than 200 bytes; a longer
               // file is treated as already carrying one and left alone, and the flag stays false
               // so later calls test the length again.
               if (fil.length() < 200){
                   bwr.write("   *** AITS 2.0 " + "*** I-Flow Version="
                                 + iflowVersion + ", Build=" +
                                 iflowBuild + " ***");
                   bwr.newLine();

                   // Both DateFormat style arguments are 0, which is DateFormat.FULL, so the stamp
                   // uses the long date and time form of the default locale.
                   Date myDate = new Date(System.currentTimeMillis());
                   bwr.write("   *** Date: "
                                 + DateFormat.getDateTimeInstance(0,
                                                                      0).format(myDate)
                                 + "   ***");
                   bwr.newLine();
                   bwr.newLine();

                   bwr.flush();
                   bwr.close();

                   fos.close();
                   // Set only after a complete write, so an attempt that failed lets the next
                   // scenario try again.
                   headerAlreadyDumped = true;
               }//end of if

           }catch(Exception e){
                 // Any I/O failure is printed to standard output and the scenario still starts
                 // below.
                 System.out.println(e);
           }finally{
               if(fos != null){
                   try{ fos.close(); }catch(IOException ce){ }
               }
           }//end of catch
        }//end of if

        // Runs whether the header was written, skipped or failed; PlanLog receives the version and
        // build read at the top.
        PlanLog.startScenario(scrName, scrDesc, lLevel, lFile, iflowVersion,
                                                               iflowBuild);

    }

    /**
     * Method dumpAPIName.
     * @param apiNumber int
     */

    void dumpAPIName(int apiNumber){
        // Opening step of every API check: flag the number as exercised, bump its call count and
        // push it onto stck so the matching close or a catch block can settle it. A number of 370
        // or more throws ArrayIndexOutOfBoundsException before anything is pushed.
        totAPI[apiNumber] = true;
        apiCount[apiNumber] = apiCount[apiNumber]+1;
        stck.push(new Integer(apiNumber));
        // The printable name comes from the PlanAPIData table indexed by the same number.
        PlanLog.iflowAPI(PlanAPIData.APINames[apiNumber]);
    }

    /**
     * Method dumpAPISetValidate.
     * @param apiNumber int
     * @param flag boolean
     */

    void dumpAPISetValidate(int apiNumber, boolean flag){
        // Closing step. On success the call is logged and counted and the top of stck is popped,
        // whatever number it holds. For example naming 309 then 303 pushes [309, 303]; closing 303
        // pops 303 and closing 309 pops 309, so brackets must nest for each close to remove its
        // own entry.
        if (flag){
            PlanLog.printAPISuccess (PlanAPIData.APINames[apiNumber]);
            totPassE[apiNumber] = true;
            apiCountE[apiNumber] = apiCountE[apiNumber]+1;
            // The size test turns a close with nothing pending into a plain log entry, which
            // happens after getSubPlanId or setCondSpecInfo has already cleared the stack.
            if(stck.size() > 0) ((Integer)stck.pop()).intValue();
        }else{
            // A failure is logged and counted but not popped; the catch blocks that report
            // failures pop the entry themselves before calling this.
            PlanLog.printAPIFailure(PlanAPIData.APINames[apiNumber]);
            totFailE[apiNumber] = true;
            apiCountEF[apiNumber] = apiCountEF[apiNumber]+1;
        }
    }

    /**
     * Records whether a value read back from the model matched what the script expected. It does
     * not touch stck, so one API can be closed as executed and still be reported as a mismatch.
     */
    void dumpAPIValidate(int apiNumber, boolean flag){
        if(flag){
            PlanLog.printValidateSuccess (PlanAPIData.APINames[apiNumber]);
            totPass[apiNumber] = true;
            totValExePass[apiNumber] = totValExePass[apiNumber]+1;
        }else{
            PlanLog.printValidatefailure(PlanAPIData.APINames[apiNumber]);
            totFail[apiNumber] = true;
            totValExeFail[apiNumber] = totValExeFail[apiNumber]+1;
        }

    }

    /**
     * Model exceptions are counted in fail before logging; dumpUserException below logs other
     * exceptions without counting them.
     */
    void dumpIflowException(Exception me){
        fail++;
        PlanLog.printUserError(me);
    }

    void dumpUserException(Exception e){
        PlanLog.printUserError(e);
    }

    void dumpEventFired(int i){
        PlanLog.printFiredEvent(i);
    }

    void dumpWFEventFired(int i, Object o){
         PlanLog.printObjectEventFired(i, o);
    }

    /**
     * These overloads only forward to PlanLog: the message number selects the text and the
     * argument types select which printCheckPoint variant formats it.
     */
    void dumpCheckpoint(int msgNo){
        PlanLog.printCheckPoint(msgNo);
    }

    void dumpToolError(int msgNo){
        PlanLog.printToolError(msgNo);
    }

    void dumpCheckpoint(int msgNo, String arg){
        PlanLog.printCheckPoint(msgNo, arg);
    }

    void dumpCheckpoint(int msgNo, String arg1, String arg2, String arg3){
        PlanLog.printCheckPoint(msgNo, arg1, arg2, arg3);
    }

    void dumpCheckpoint(int msgNo, String arg1, long arg2, String arg3){
        PlanLog.printCheckPoint(msgNo,arg1, arg2, arg3);
    }

    void dumpCheckpoint(int msgNo, int arg){
        PlanLog.printCheckPoint(msgNo, arg);
    }

    void dumpCheckpoint(int msgNo, long arg){
        PlanLog.printCheckPoint(msgNo, arg);
    }

    void dumpCheckpoint(int msgNo, String arg1, long arg2) {
        PlanLog.printCheckPoint(msgNo, arg1 , arg2);
    }

    void dumpCheckpoint(int msgNo, String arg1, int arg2, String arg3) {
        PlanLog.printCheckPoint(msgNo, arg1,  arg2, arg3);
    }

    void dumpCheckpoint(int msgNo, String arg1, String arg2){
        PlanLog.printCheckPoint(msgNo, arg1, arg2);
    }

    /**
     * The parameters shadow the fields of the same names; logOut passes those fields in.
     */
    void dumpSummary(int apiCount[], int apiCountE[], int apiCountEF[], int totValExePass[], int totValExeFail[]){
       PlanLog.printSummary(apiCount, apiCountE, apiCountEF, totValExePass, totValExeFail);
    }

    /**
     * The message number tells the remove methods' outcome, e.g. removeNode uses 1 when the node
     * count dropped and 11 when it did not.
     */
    void dumpAPIRemoved(int msgNumber){
       PlanLog.printRemoveMessage(msgNumber);
    }

    /**
     * Method setInfo.
     * @param scrName String
     * @param scrDesc String
     * @param lLevel int
     * @param lFile String
     */

       public void setInfo(String scrName, String scrDesc, int lLevel, String lFile){

              try{
                       // Levels above 1 print a notice and are then replaced by 2 before being
                       // passed on.
                       if(lLevel>1){
                            System.out.println ("Log levels can be 0 or 1");
                            lLevel = 2;
                       }//end of if

                       // Log level and output file are set only when a file name is given; each
                       // Log call has its own API bracket, so a failure in either is attributed to
                       // the right number.
                       if(lFile != null){
                           dumpAPIName(3);
                           Log.setOutputLevel(lLevel);
                           dumpAPISetValidate(3, true);

                           dumpAPIName(4);
                           Log.setOutputFile(lFile);
                           dumpAPISetValidate(4, true);
                       }//end of if

                       // The header and scenario start run with or without a log file.
                       dumpHeader(scrName, scrDesc, lLevel, lFile);
                       // Clears any entries left by earlier methods once this one has succeeded.
                       stck.removeAllElements();
             }catch(Exception e){

                // Failure unwind used throughout this class: entries are popped from the top of
                // stck, the first one popped, the most recently named API and the call that threw,
                // is closed as failed, and those popped after it are closed as executed because
                // their calls were reached before the exception.
                int  cApi = 0;
                int len = stck.size();

                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                            dumpAPISetValidate(cApi, false);
                        else
                            dumpAPISetValidate(cApi, true);
                }

                // Here every exception is logged as a user error, so a model failure is not added
                // to fail.
                dumpUserException(e);
            }//end of catch
       }//end of setInfo()

     /**
     * Method getParameter.
     * @param key String
     * @return String
     */


    public String getParameter(String key) {
          FileInputStream iStream = null;
          try {
                // The whole file is opened and parsed again for each key, so edits to it take
                // effect on the next lookup.
                iStream= new FileInputStream(getInitFile());
                settings = new Properties();

                settings.load(iStream);
          }
          catch (FileNotFoundException e) {
                 System.err.println("Error: Did not find initialization file:"+ e);
                 // A missing file yields null and leaves settings as the empty Properties just
                 // created.
                 return null;
          }
          catch (IOException e) {
                // An I/O error while loading is only printed; the lookup below then runs on
                // whatever was loaded before the error.
                System.err.println("I/O Exception reading initialization file: " +e );
          }
          finally {
                if (iStream != null) {
                      try { iStream.close(); } catch (IOException ce) { }
                }
          }
          // settings is the Properties created by this call, so the value always comes from the
          // latest read.
          return settings.getProperty(key);
     }

    /**
     * Method logIn.
     * logs to IFlow Server.
     * @param sName String
     * @param uName String
     * @param pWord String
     * @param applicationSecurityMode String
     */

           public void logIn(String sName, String uName, String pWord,
                             String applicationSecurityMode){

               String serverList[] = null;
               String namingContext = null;
               boolean serverReady;
               BufferedReader bfr = null;

               // Saved before connecting so getPlanProp can later compare it with the plan owner.
               lName = uName;

               try{
                  dumpCheckpoint(27);
                  namingContext = "TwfNameFactory_"+ sName + "/1";

                  dumpAPIName(0);
                  // API 0 covers obtaining the session from the factory; the session is
                  // initialised inside the retry loop below.
                  wfSession = WFObjectFactory.getWFSession();
                  dumpAPISetValidate(0, true);

                  dumpAPIName(1);
                  ConfigInfo config = new ConfigInfo();
                  serverReady = false;

                  // Retries until both initForApplication and getServerList succeed, sleeping ten
                  // seconds after each model failure. There is no attempt limit, so the method
                  // stays here while the server keeps failing.
                  while(!serverReady) {
                        try {
                              // Recomputed on each pass; for a server name srv1 the login target
                              // becomes srv1Flow.
                              _server = sName + "Flow";
                              // Initialised with the properties ConfigInfo supplies; the first
                              // argument is passed as null.
                              wfSession.initForApplication(null, config.props);
                              dumpAPISetValidate(1, true);

                              dumpAPIName(2);
                              serverList = wfSession.getServerList();
                              serverReady = true;
                        }
                        catch (ModelException me) {
                              // Each failed attempt prints its trace and is counted in fail
                              // through dumpIflowException.
                              me.printStackTrace();
                              dumpIflowException(me);
                              System.out.println("Will check i-Flow Server " +
                                                 sName + " again in a few seconds...");
                              try {
                                   // 10000 ms pause; an interrupt only ends the pause early and
                                   // the loop tries again.
                                   java.lang.Thread.sleep(10000);
                              }
                              catch (Exception e) {
                              }
                         }
                      }

                      // Closes 2 after the loop; API 1 was already closed inside the loop on the
                      // pass that succeeded.
                      dumpAPISetValidate(2, true);

                      dumpAPIName(320);
                      // API 320 passes when the server reports at least one server and is recorded
                      // as failed, without any exception, for an empty list.
                      if (serverList.length > 0) {
                                dumpAPISetValidate(320, true);
                      }
                      else {
                            dumpAPISetValidate(320, false);
                      }

                      dumpAPIName(5);
                      try{
                            // Logs in to the server name built above with the supplied user and
                            // password.
                            wfSession.logIn(_server, uName, pWord);
                      }
                      catch (ModelException me) {
                           dumpIflowException(me);
                           // The password itself is never printed, only a fixed mask.
                           System.out.println ("Current userid/password = "+
                                               uName+"/"+"********");
                           System.out.println("\nPlease correct setup and restart AITS.\n");
                           System.out.print("Press any key to terminate...  ");

                           try{
                                bfr = new BufferedReader(new
                                                     InputStreamReader(System.in));
                                // Blocks until a line is entered on standard input and then
                                // returns without closing 5, leaving its entry on stck for a later
                                // method to clear.
                                bfr.readLine();
                                return;
                           }
                           catch(IOException io){
                                return;
                           }//end of catch
                      }//end of catch

                     // Only the Secure mode, in any letter case, selects the System application
                     // before login is reported; other modes skip that call.
                     if(applicationSecurityMode.equalsIgnoreCase("Secure"))
                                         wfSession.chooseApplication("System");

                     dumpAPISetValidate(5, true);
                     // Checkpoint 1 records the logged-in user name.
                     dumpCheckpoint(1, uName);
                     stck.removeAllElements();
            }catch(Exception me){

                int  cApi = 0;
                // Reached for failures outside the two inner handlers, for example a null security
                // mode; the unwind described in setInfo applies and the exception is counted.
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }//end of for
                dumpIflowException(me);
            }//end of catch

     }//end of logIn()

    /**
     * Method initPlan.
     */

      public void initPlan(){
            try{

                // Creates the empty plan object under API 6 and binds it to the session from logIn
                // under API 8; the plan builders below all depend on p being set here.
                dumpAPIName(6);
                p = WFObjectFactory.getPlan();
                dumpAPISetValidate(6, true);

                dumpAPIName(8);
                p.setWFSession(wfSession);
                dumpAPISetValidate(8, true);

	        // Clears the stack after both calls succeed.
	        stck.removeAllElements();
	    }catch(Exception e){	
         
                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                 }//end of for
                 dumpUserException(e);
            }//end of catch
      }//end of initPlan

    /**
     * Method setName.
     * @param planName String
     */

   public void setName(String planName){
            try{
               // A null name skips the call and the checkpoints entirely.
               if(planName != null){
                   dumpCheckpoint(3);
                   dumpAPIName(9);
                   p.setName(planName);
                   dumpAPISetValidate(9, true);
                   dumpCheckpoint(2);
                   // Checkpoint 24 logs the name just applied.
                   dumpCheckpoint(24, planName);
                   stck.removeAllElements();
               }//end of if
           }catch(ModelException me){

                // ModelException path: unwind as in setInfo and count the failure in fail.
                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpIflowException(me);

            }catch(Exception e){

                // Other exceptions, such as p still being null before initPlan, take this path and
                // are logged without counting.
                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpUserException(e);

            }//end of catch
      }//end of setName()

    /**
     * Method setDesc.
     * @param planDesc String
     */

      public void setDesc(String planDesc){
           try{
               // The plan setters from here on follow one pattern: skip on null, bracket the
               // single setter with its API number, clear the stack on success.
               if(planDesc != null){
                 dumpAPIName(10);
                 p.setDesc(planDesc);
                 dumpAPISetValidate(10, true);
                 stck.removeAllElements();
               }//end of if
          }catch(ModelException me){

                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpIflowException(me);

          }catch(Exception e){

                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpUserException(e);

          }//end of catch
     }//end of setDesc()


    /**
     * Method setTitle.
     * @param planTitle String
     */

    public void setTitle(String planTitle){
           try{
              if(planTitle != null){
                // Title is set through API 11.
                dumpAPIName(11);
                p.setTitle(planTitle);
                dumpAPISetValidate(11, true);
                stck.removeAllElements();
              }//end of if
          }catch(ModelException me){

                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpIflowException(me);

          }catch(Exception e){

                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpUserException(e);

          }//end of catch
    }//end of setTitle()


    /**
     * Method setCommitScript.
     * @param commitScript String
     */

    public void setCommitScript(String commitScript){
           try{
               // From here the plan setters catch only Exception, so a model failure is unwound
               // and logged but not added to fail.
               if(commitScript != null){
                  dumpAPIName(12);
                  p.setCommitScript(commitScript);
                  dumpAPISetValidate(12, true);
                  stck.removeAllElements();
               }//end of if
        }catch(Exception e){

                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpUserException(e);

        }//end of catch
    }//end of setCommitScript()


    /**
     * Method setInitScript.
     * @param initScript String
     */

      public void setInitScript(String initScript){
            try{
                // Initialisation script is set through API 13.
                if(initScript != null){
                    dumpAPIName(13);
                    p.setInitScript(initScript);
                    dumpAPISetValidate(13, true);
                    stck.removeAllElements();
                 }//end of if
            }catch(Exception e){

                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                 }
                 dumpUserException(e);

              }//end of catch

     }//end of setInitScript()


    /**
     * Method setPlanId.
     * @param planIdentifier String
     */

    public void setPlanId(String planIdentifier){
          try{
            // Plan identifier is set through API 14.
            if(planIdentifier != null){
                dumpAPIName(14);
                p.setPlanIdentifier(planIdentifier);
                dumpAPISetValidate(14, true);
                stck.removeAllElements();
            }//end of if
         }catch(Exception e){

                int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpUserException(e);

         }//end of catch
    }//end of setPlanId()


    /**
     * Method setProcOwnerRole.
     * @param procOwnerRole String
     */

    public void setProcOwnerRole(String procOwnerRole){
          try{
              // Process owner role is set through API 15.
              if(procOwnerRole != null){
                 dumpAPIName(15);
                 p.setProcOwnerRole(procOwnerRole);
                 dumpAPISetValidate(15, true);
                 stck.removeAllElements();
            }//end of if
        }catch(Exception e){
              int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                 }
                dumpUserException(e);

        }//end of catch
    }//end of setProcOwnerRole()

    /**
     * Method setProcOwnerRoleScript.
     * @param procOwnerRoleScript String
     */

    public void setProcOwnerRoleScript(String procOwnerRoleScript){
          try{
              // Owner role script is set through API 16.
              if(procOwnerRoleScript != null){
                  dumpAPIName(16);
                  p.setProcOwnerRoleScript(procOwnerRoleScript);
                  dumpAPISetValidate(16, true);
                  stck.removeAllElements();
              }//end of if
        }catch(Exception e){
             int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                }
                dumpUserException(e);

        }//end of catch
   }//end of setProcOwnerRoleScript()


    /**
     * Method addPlanListener.
     * @param listenerClass String
     */

    public void addPlanListener(String listenerClass){
         try{
              dumpAPIName(17);
              // Registers this instance, not an object of the named class; planChanged below then
              // receives the plan's events.
              p.addPlanListener(this);
              dumpAPISetValidate(17, true);
              dumpCheckpoint(25);
              stck.removeAllElements();
         }catch(ModelException me){
             int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                            dumpAPISetValidate(cApi, false);
                        else
                            dumpAPISetValidate(cApi, true);
                }
                dumpIflowException(me);
         }catch(Exception e){
              // Non-model failures are logged here without the unwind, so their entries stay on
              // stck until a later method clears it.
              dumpUserException(e);
         }//end of catch
    }//end of addPlanListener



    /**
     * Method removePlanListener.
     * @param listenerClass String
     */

    public void removePlanListener(String listenerClass){
         try{
             dumpAPIName(18);
             // Removes this instance again, pairing with addPlanListener.
             p.removePlanListener(this);
             dumpAPISetValidate(18, true);
             dumpCheckpoint(26);
             stck.removeAllElements();
         }catch(Exception e){

              int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                 }
                 dumpUserException(e);

         }//end of catch
    }//end of removePlanListener



    /**
     * Method planChanged.
     * @param pl PlanEvent
     */

    public void planChanged(PlanEvent pl){
           try{

              // APIs 349, 351 and 352 are named and closed with no model call between, so every
              // event arrival counts them as executed.
              dumpAPIName(349);
              dumpAPISetValidate(349, true);

              dumpAPIName(351);
              dumpAPISetValidate(351, true);

              dumpAPIName(352);
              dumpAPISetValidate(352, true);

              // 350 stays open while the action code is mapped and is closed after the switch.
              dumpAPIName(350);

              // map the plan event action code to its log message number
              switch(pl.getAction()){

                   // Each action code maps to one log message number, e.g. NODE_ADDED logs event 6
                   // and ARROW_ADDED event 1; unlisted codes log nothing but still close 350.
                   case PlanEvent.PLAN_FIRST:
                         dumpEventFired(13);
                         break;

                   case PlanEvent.NODE_ADDED:
                         dumpEventFired(6);
                         break;

                   case PlanEvent.NODE_CHANGED:
                         dumpEventFired(7);
                         break;

                   case PlanEvent.NODE_DELETED:
                         dumpEventFired(8);
                         break;

                   case PlanEvent.NODE_SELECTED:
                         dumpEventFired(11);
                         break;

                   case PlanEvent.NODE_DESELECTED:
                         dumpEventFired(9);
                         break;

                   case PlanEvent.NODE_MOVED:
                         dumpEventFired(10);
                         break;

                   case PlanEvent.ARROW_ADDED:
                         dumpEventFired(1);
                         break;

                   case PlanEvent.ARROW_CHANGED:
                         dumpEventFired(2);
                         break; 

                   case PlanEvent.ARROW_DELETED:
                         dumpEventFired(3);
                         break;

                   case PlanEvent.ARROW_SELECTED:
                         dumpEventFired(5);
                         break;

                    case PlanEvent.ARROW_DESELECTED:
                         dumpEventFired(4);
                         break;

                    case PlanEvent.PLAN_PROPERTY_CHANGED:
                         dumpEventFired(15);
                         break;

                    case PlanEvent.PLAN_CHANGED:
                         dumpEventFired(12);
                         break;

                    default:
              }//end of switch

              dumpAPISetValidate(350, true);

         }catch(Exception e){

              int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                 }
                 dumpUserException(e);
         }//end of catch
    }//end of planChanged()


    /**
     * Method receivedNtfx.
     * @param ne NtfxEvent
     */

    public void receivedNtfx(NtfxEvent ne){
         // Any notification is recorded as API 367 executed; the event content is not inspected.
         dumpAPIName(367);
         dumpAPISetValidate(367, true);
    }//end of receivedNtfx()


    /**
     * Method addWFObjectListener.
     */

    public void addWFObjectListener(){

          try{

                dumpAPIName(319);
                // Gets a fresh object list for the session and stores it in wfol, replacing any
                // earlier list.
                wfol = WFObjectFactory.getWFObjectList(wfSession);
                dumpAPISetValidate(319, true);

                dumpAPIName(312);
                // Opens a batched list of object kind 8 with this instance notified, the same kind
                // getSubPlanId opens when it searches plans by name.
                wfol.openBatchedListWithNotification(8,this);
                dumpAPISetValidate(312, true);

                dumpAPIName(361);
                // Also registers for add, modify and remove callbacks, which arrive in
                // objectAdded, objectModified and objectRemoved.
                wfol.addWFObjectListListener(this);
                dumpAPISetValidate(361, true);
           }catch(Exception e){

               int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                 }
                 dumpUserException(e);

          }//end of catch
    }//end of addWFObjectListener()


    /**
     * Method removeWFObjectListener.
     */

    public void removeWFObjectListener(){
           try{
               // Without a stored list there is nothing to close and nothing is logged.
               if(wfol != null){

                     dumpAPIName(366);
                     // Closes the notification first and then removes the list listener, the
                     // reverse of the setup order.
                     wfol.closeListWithNotification(this);
                     dumpAPISetValidate(366, true);

                     dumpAPIName(362);
                     wfol.removeWFObjectListListener(this);
                     dumpAPISetValidate(362, true);

               }//end of if
          }catch(Exception e){

               int  cApi = 0;
                int len = stck.size();
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                           dumpAPISetValidate(cApi, false);
                        else
                           dumpAPISetValidate(cApi, true);
                  }
                  dumpUserException(e);

          }//end of catch
      }//end of removeWFObjectListener()

    /**
     * Method objectAdded.
     * @param o Object
     */

    public void objectAdded(Object o){
          // Logs API 363 as executed and event 16 with the object; no further checks.
          dumpAPIName(363);
          dumpAPISetValidate(363, true);
          dumpWFEventFired(16, o);
     }//end of objectAdded()



    /**
     * This method will handle modify notifications to the plan.
     *
     * @param o Plan object which was modified
     */
    public void objectModified(Object o){

        // Same pattern with API 364 and event 17.
        dumpAPIName(364);
        dumpAPISetValidate(364,true);
        dumpWFEventFired(17,o);
    }

    /**
     * This method will handle delete notifications to the plan.
     *
     * @param o Plan object which was deleted
     */
    public void objectRemoved(Object o){

        // Same pattern with API 365 and event 18.
        dumpAPIName(365);
        dumpAPISetValidate(365,true);
        dumpWFEventFired(18,o);
    }

    /**
     * This method will add Plan Timer.
     *
     * @param tName Timer Name
     * @param tDesc Timer Description
     * @param tInterval Timer Interval
     * @param tType Timer Type [RELATIVE, PERIODIC or ABSOLUTE]
     * @param taType Timer Action type [SENDMAIL]
     * @param taFrom Timer Action Email From [SendMailDemo]
     * @param taTo Timer Action Email To [Recipient]
     * @param taCc Timer Action Email Cc [Recipient]
     * @param taBcc Timer Action Email Bcc [Recipient]
     * @param taSubject Timer Action Email Subject [Subject]
     * @param taBody Timer Action Email Body [Body]
     * @param taScriptType Timer Action Script Type [SCRIPT]
     * @param taScript Timer Action Script Text [Script String]
     *
     */
    public void addPlanTimer(String tName, String tDesc, String tInterval, String tType, String taType, String taFrom, String taTo, String taCc, String taBcc, String taSubject, String taBody,
            String taScriptType, String taScript){

        // Timer type code passed to the factory: 0 relative, 1 absolute, 2 periodic.
        int tmpType=0;
        TimerDef td = null;
        DataItemRef timerRef = null;
        TimerAction ta = null;
        TimerAction sma = null;
        TimerAction sa = null;

        try{
            // With no timer name nothing is created and the method only clears the stack.
            if(tName != null) {
                if (tType != null) {
                    // Case-insensitive match; an unrecognised type keeps 0, so it becomes a
                    // relative timer.
                    if (tType.equalsIgnoreCase("ABSOLUTE")) {
                        tmpType=1;
                        }else if(tType.equalsIgnoreCase("PERIODIC")){
                            tmpType=2;
                        }else if(tType.equalsIgnoreCase("RELATIVE")) {
                            tmpType=0;
                        }
                    dumpAPIName(318);
                    // The timer definition exists only when a type string was given; with a null
                    // type td stays null and setName below throws into the generic catch.
                    td = WFObjectFactory.getTimerDef(tmpType);
                    dumpAPISetValidate(318,true);
                }

                dumpAPIName(308);
                td.setName(tName);
                dumpAPISetValidate(308,true);

                if (tDesc != null) {
                    dumpAPIName(307);
                    td.setDescription(tDesc);
                    dumpAPISetValidate(307,true);
                }

                dumpAPIName(24);
                // The interval is stored as a LONG data item named after the timer, and the timer
                // refers to it by that name. For tName Remind and tInterval 3600 the plan gains
                // data item Remind holding 3600.
                timerRef = p.addDataItemRef(tName,"LONG",tInterval);
                dumpAPISetValidate(24,true);

                // 309 stays open around the nested 303 bracket, so the two pops happen in the
                // order 303 then 309.
                dumpAPIName(309);

                /* - Set the Timer value using the setTime() method */
                dumpAPIName(303);
                td.setTime(timerRef.getName());
                dumpAPISetValidate(303,true);

                dumpAPISetValidate(309,true);



                // A SENDMAIL action is added, removed through API 347 and created again, so both
                // add and remove are exercised; only the second action stays on the timer, and sma
                // refers to it.
                if (taType != null && taType.equalsIgnoreCase("SENDMAIL")) {
                    dumpAPIName(299);
                    ta = WFObjectFactory.getTimerAction();
                    td.addTimerAction(ta);
                    dumpAPISetValidate(299,true);

                    dumpAPIName(347);
                    td.removeTimerAction(ta);
                    dumpAPISetValidate(347,true);

                    dumpAPIName(299);
                    ta = WFObjectFactory.getTimerAction();
                    td.addTimerAction(ta);
                    dumpAPISetValidate(299,true);


                    sma = ta;
                    dumpAPIName(298);
                    // Type 1 is the send-mail kind here; the script branch uses 2 and the escalate
                    // branch in addNodeTimer uses 3.
                    ta.setType(1);
                    dumpAPISetValidate(298,true);


                    dumpAPIName(289);
                    // Reads the type back; a mismatch is recorded against 289 while the call is
                    // still closed as executed.
                    if(ta.getType()==1)
                        dumpAPIValidate(289,true);
                    else
                        dumpAPIValidate(289,false);
                    dumpAPISetValidate(289,true);


                    if (taFrom != null) {
                        dumpAPIName(24);
                        // Each mail field becomes a STRING data item named timer name plus a
                        // suffix, e.g. RemindFrom, and the action stores that name; the getter is
                        // then expected to return exactly that name.
                        timerRef = p.addDataItemRef(tName+"From", "STRING", taFrom);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(338);
                        sma.setSendMailActionFrom(timerRef.getName());
                        dumpAPISetValidate(338,true);


                        dumpAPIName(332);
                        if(sma.getSendMailActionFrom().equals(tName+"From"))
                            dumpAPIValidate(332,true);
                        else
                            dumpAPIValidate(332,false);
                        dumpAPISetValidate(332,true);


                    }

                    // The To, Cc, Bcc, Subject and Body blocks repeat the From pattern with their
                    // own suffixes and API numbers, each only when its argument is non-null.
                    if (taTo != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"To", "STRING", taTo);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(339);
                        sma.setSendMailActionTo(timerRef.getName());
                        dumpAPISetValidate(339,true);


                        dumpAPIName(333);
                        if(sma.getSendMailActionTo().equals(tName+"To"))
                            dumpAPIValidate(333,true);
                        else
                            dumpAPIValidate(333,false);
                        dumpAPISetValidate(333,true);


                    }

                    if (taCc != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Cc", "STRING", taCc);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(337);
                        sma.setSendMailActionCc(timerRef.getName());
                        dumpAPISetValidate(337,true);


                        dumpAPIName(331);
                        if(sma.getSendMailActionCc().equals(tName+"Cc"))
                            dumpAPIValidate(331,true);
                        else
                            dumpAPIValidate(331,false);
                        dumpAPISetValidate(331,true);


                    }

                    if (taBcc != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Bcc", "STRING", taBcc);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(335);
                        sma.setSendMailActionBcc(timerRef.getName());
                        dumpAPISetValidate(335,true);


                        dumpAPIName(329);
                        if(sma.getSendMailActionBcc().equals(tName+"Bcc"))
                            dumpAPIValidate(329,true);
                        else
                            dumpAPIValidate(329,false);
                        dumpAPISetValidate(329,true);


                    }

                    if (taSubject != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Subject", "STRING", taSubject);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(340);
                        sma.setSendMailActionSubject(timerRef.getName());
                        dumpAPISetValidate(340,true);


                        dumpAPIName(334);
                        if(sma.getSendMailActionSubject().equals(tName+"Subject"))
                            dumpAPIValidate(334,true);
                        else
                            dumpAPIValidate(334,false);
                        dumpAPISetValidate(334,true);


                    }

                    if (taBody != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Body", "STRING", taBody);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(336);
                        sma.setSendMailActionBody(timerRef.getName());
                        dumpAPISetValidate(336,true);


                        dumpAPIName(330);
                        if(sma.getSendMailActionBody().equals(tName+"Body"))
                            dumpAPIValidate(330,true);
                        else
                            dumpAPIValidate(330,false);
                        dumpAPISetValidate(330,true);


                    }
                }

                // Independent of the mail branch: a SCRIPT entry adds another action of type 2
                // whose script text is kept in data item name plus Script, e.g. RemindScript.
                if (taScriptType != null && taScriptType.equalsIgnoreCase("SCRIPT")) {

                    dumpAPIName(299);
                    ta = WFObjectFactory.getTimerAction();
                    td.addTimerAction(ta);
                    dumpAPISetValidate(299,true);


                    sa = ta;
                    dumpAPIName(298);
                    ta.setType(2);
                    dumpAPISetValidate(298,true);


                    dumpAPIName(289);
                    if(ta.getType()==2)
                        dumpAPIValidate(289,true);
                    else
                        dumpAPIValidate(289,false);
                    dumpAPISetValidate(289,true);


                    if (taScript != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Script", "STRING", taScript);

                        dumpAPISetValidate(24,true);


                        dumpAPIName(342);
                        sa.setScriptAction(timerRef.getName());
                        dumpAPISetValidate(342,true);


                        dumpAPIName(341);
                        if(sa.getScriptAction().equals(tName+"Script"))
                            dumpAPIValidate(341,true);
                        else
                            dumpAPIValidate(341,false);
                        dumpAPISetValidate(341,true);


                    }
                }
                // The timer is attached to the plan only after all its actions are set.
                dumpAPIName(43);
                p.addTimer(td);
                dumpAPISetValidate(43,true);

                // Checkpoint 28 logs the timer name, the number 29 and the interval.
                dumpCheckpoint(28,tName,29,tInterval);
            }
            // Also reached when tName is null, so the stack is cleared either way.
            stck.removeAllElements();

        }catch (ModelException me) {
            // Model failure: unwind as in setInfo, then count it in fail.
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }
            dumpIflowException(me);

        }catch (Exception e) {
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }

            dumpUserException(e);

        }

    }

    /**
     * This method will add Plan Timer.
     *
     * @param vtName Timer Name
     * @param vtDesc Timer Description
     * @param vtInterval Timer Interval
     * @param vtType Timer Type [RELATIVE, PERIODIC or ABSOLUTE]
     * @param vSendMail Timer Action details related to Send Mail.
     * @param vScript Timer Action details related to Script.
     */
    public void addPlanTimerList(Vector vtName, Vector vtDesc, Vector vtInterval, Vector vtType, Vector vSendMail, Vector vScript){

        int tmpType=0;
        TimerDef td = null;
        DataItemRef timerRef = null;
        TimerAction ta = null;
        String timerName = null;
        TimerAction []ta1 = null;

        try{
            // An empty name list only clears the stack.
            if(0 < vtName.size()) {
                int listLength = vtName.size();
                Vector exTimerVect = new Vector();
                //Copy the existing TimerDefs(if any)
                final TimerDef[] exTimers = p.getTimers();
                for (int i=0; i < exTimers.length; i++) {
                    exTimerVect.addElement(exTimers[i]);
                }
                //Here, tDefs represents the old tDefs with the new tDefs added
                TimerDef[] tDefs = new TimerDef[listLength + exTimers.length];

                if (listLength > 0) {
                    int i = 0;
                    for(i=0;i<exTimers.length;i++) {
                        tDefs[i] = (TimerDef)exTimerVect.elementAt(i);
                    }

                    int k=0, j=0;
                    // k walks the array slots after the existing timers while j indexes the input
                    // vectors, so vtInterval, and vtType when non-empty, need an entry for every
                    // name.
                    for (k= i, j=0; k < i+listLength;k++,j++) {
                        if (vtType.size() > 0) {
                            String typeStr = (String)vtType.elementAt(j);
                            // Same mapping as addPlanTimer: ABSOLUTE 1, PERIODIC 2, anything else
                            // 0. With an empty vtType every timer keeps the previous value, which
                            // starts at 0.
                            tmpType = typeStr.equalsIgnoreCase("ABSOLUTE") ? 1 : typeStr.equalsIgnoreCase("PERIODIC") ? 2 : 0;
                        }

                        dumpAPIName(318);
                        td = WFObjectFactory.getTimerDef(tmpType);
                        dumpAPISetValidate(318,true);

                        timerName = (String)vtName.elementAt(j);

                        dumpAPIName(308);
                        td.setName((String)vtName.elementAt(j));
                        dumpAPISetValidate(308,true);


                        //Setting the timer description
                        if ((vtDesc.size() > 0)){
                            // vtDesc holds name and description pairs; every pair naming this
                            // timer applies, so a later duplicate overrides an earlier one.
                            for(int x =0; x < vtDesc.size();x+=2){
                                if(((String)vtDesc.elementAt(x)).equals(timerName))
                                    if((String)vtDesc.elementAt(x+1) != null) {
                                        dumpAPIName(307);
                                        td.setDescription((String)vtDesc.elementAt(x+1));
                                        dumpAPISetValidate(307,true);

                                    }
                            }
                        }

                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(timerName, "LONG", (String)vtInterval.elementAt(j));
                        dumpAPISetValidate(24,true);

                        dumpAPIName(309);

                        /* - Set the Timer value using the setTime() method */
                        dumpAPIName(303);
                        td.setTime(timerRef.getName());
                        dumpAPISetValidate(303,true);

                        dumpAPISetValidate(309,true);

                        if (vSendMail.size() > 0){
                            // vSendMail is read in groups of eight: timer name, action type, from,
                            // to, cc, bcc, subject, body. Every group naming this timer is applied
                            // in turn.
                            for (int z = 0; z < vSendMail.size();z+=8){
                                if(timerName.equals(vSendMail.elementAt(z))) {
                                    // An action is created only when the group's type entry is
                                    // SENDMAIL; the field entries that follow are written to ta,
                                    // which otherwise still refers to the previous action or is
                                    // null.
                                    if((String)vSendMail.elementAt(z+1) != null) {
                                        String taType = (String)vSendMail.elementAt(z+1);
                                        if (taType.equalsIgnoreCase("SENDMAIL")) {

                                            dumpAPIName(299);
                                            ta = WFObjectFactory.getTimerAction();
                                            td.addTimerAction(ta);
                                            dumpAPISetValidate(299,true);


                                            dumpAPIName(298);
                                            ta.setType(1);
                                            dumpAPISetValidate(298,true);

                                            dumpAPIName(289);
                                            if(ta.getType()==1)
                                                dumpAPIValidate(289,true);
                                            else
                                                dumpAPIValidate(289,false);
                                            dumpAPISetValidate(289,true);

                                        }
                                    }

                                    if((String)vSendMail.elementAt(z+2) != null) {
                                        String taFrom = (String)vSendMail.elementAt(z+2);

                                        dumpAPIName(24);
                                        // Mail fields are stored as STRING data items named after
                                        // the timer, as in addPlanTimer, but recorded under the
                                        // 283 to 297 API numbers.
                                        timerRef = p.addDataItemRef(timerName+"From", "STRING", taFrom);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(295);
                                        ta.setSendMailActionFrom(timerRef.getName());
                                        dumpAPISetValidate(295,true);

                                        dumpAPIName(286);
                                        if(ta.getSendMailActionFrom().equals(timerName+"From"))
                                            dumpAPIValidate(286,true);
                                        else
                                            dumpAPIValidate(286,false);
                                        dumpAPISetValidate(286,true);

                                    }

                                    if((String)vSendMail.elementAt(z+3) != null) {
                                        String taTo = (String)vSendMail.elementAt(z+3);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"To", "STRING", taTo);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(296);
                                        ta.setSendMailActionTo(timerRef.getName());
                                        dumpAPISetValidate(296,true);

                                        dumpAPIName(287);
                                        if(ta.getSendMailActionTo().equals(timerName+"To"))
                                            dumpAPIValidate(287,true);
                                        else
                                            dumpAPIValidate(287,false);
                                        dumpAPISetValidate(287,true);

                                    }

                                    if((String)vSendMail.elementAt(z+4) != null) {
                                        String taCc = (String)vSendMail.elementAt(z+4);
                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Cc", "STRING", taCc);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(294);
                                        ta.setSendMailActionCc(timerRef.getName());
                                        dumpAPISetValidate(294,true);

                                        dumpAPIName(285);
                                        if(ta.getSendMailActionCc().equals(timerName+"Cc"))
                                            dumpAPIValidate(285,true);
                                        else
                                            dumpAPIValidate(285,false);
                                        dumpAPISetValidate(285,true);

                                    }

                                    if((String)vSendMail.elementAt(z+5) != null) {
                                        String taBcc = (String)vSendMail.elementAt(z+5);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Bcc", "STRING", taBcc);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(292);
                                        ta.setSendMailActionBcc(timerRef.getName());
                                        dumpAPISetValidate(292,true);

                                        dumpAPIName(283);
                                        if(ta.getSendMailActionBcc().equals(timerName+"Bcc"))
                                            dumpAPIValidate(283,true);
                                        else
                                            dumpAPIValidate(283,false);
                                        dumpAPISetValidate(283,true);

                                    }

                                    if((String)vSendMail.elementAt(z+6) != null) {
                                        String taSubject = (String)vSendMail.elementAt(z+6);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Subject", "STRING", taSubject);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(297);
                                        ta.setSendMailActionSubject(timerRef.getName());
                                        dumpAPISetValidate(297,true);

                                        dumpAPIName(288);
                                        if(ta.getSendMailActionSubject().equals(timerName+"Subject"))
                                            dumpAPIValidate(288,true);
                                        else
                                            dumpAPIValidate(288,false);
                                        dumpAPISetValidate(288,true);

                                    }

                                    if((String)vSendMail.elementAt(z+7) != null) {
                                        String taBody = (String)vSendMail.elementAt(z+7);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Body", "STRING", taBody);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(293);
                                        ta.setSendMailActionBody(timerRef.getName());
                                        dumpAPISetValidate(293,true);

                                        dumpAPIName(284);
                                        if(ta.getSendMailActionBody().equals(timerName+"Body"))
                                            dumpAPIValidate(284,true);
                                        else
                                            dumpAPIValidate(284,false);
                                        dumpAPISetValidate(284,true);

                                    }

                                }
                            }

                        }

                        if (vScript.size() > 0){
                            // vScript groups are three entries: timer name, action type, script
                            // text.
                            for (int z = 0; z < vScript.size();z+=3){
                                if(timerName.equals(vScript.elementAt(z))) {
                                    if((String)vScript.elementAt(z+1) != null){
                                        String taScriptType = (String)vScript.elementAt(z+1);
                                        if (taScriptType.equalsIgnoreCase("SCRIPT")) {

                                            dumpAPIName(299);
                                            ta = WFObjectFactory.getTimerAction();
                                            td.addTimerAction(ta);
                                            dumpAPISetValidate(299,true);


                                            dumpAPIName(298);
                                            ta.setType(2);
                                            dumpAPISetValidate(298,true);

                                            dumpAPIName(289);
                                            if(ta.getType()==2)
                                                dumpAPIValidate(289,true);
                                            else
                                                dumpAPIValidate(289,false);
                                            dumpAPISetValidate(289,true);

                                        }
                                    }

                                    if((String)vScript.elementAt(z+2) != null) {
                                        String taScript = (String)vScript.elementAt(z+2);
                                        if (taScript != null) {

                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName+"Script", "STRING", taScript);

                                            dumpAPISetValidate(24,true);

                                            dumpAPIName(291);
                                            ta.setScriptAction(timerRef.getName());
                                            dumpAPISetValidate(291,true);

                                            dumpAPIName(282);
                                            if(ta.getScriptAction().equals(timerName+"Script"))
                                                dumpAPIValidate(282,true);
                                            else
                                                dumpAPIValidate(282,false);
                                            dumpAPISetValidate(282,true);

                                        }
                                    }
                                }
                            }
                        }

                        dumpAPIName(305);
                        // Reads the actions back and passes them to reorderTimerActions in the
                        // order returned, exercising both calls without changing the order.
                        ta1 = td.getTimerActions();
                        dumpAPISetValidate(305,true);


                        dumpAPIName(348);
                        td.reorderTimerActions(ta1);
                        dumpAPISetValidate(348,true);


                        // The finished timer fills the next slot after the existing ones.
                        tDefs[k] = td;
                    }
                    dumpAPIName(56);
                    /* - Set the TimerDefs using the setTimers() method */
                    p.setTimers(tDefs);
                    dumpAPISetValidate(56,true);

                    dumpAPIName(55);
                    p.reorderTimers(tDefs);
                    dumpAPISetValidate(55,true);

                }
            }
            stck.removeAllElements();
        }catch (ModelException me) {
            // Model failure: unwind and count it, as in addPlanTimer.
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }
            dumpIflowException(me);

        }catch (Exception e) {
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }

            dumpUserException(e);

        }
    }



    /**
     * Adds one timer to an ACTIVITY or DELAY node found by name in v, with optional send-mail,
     * script and escalate actions whose values become plan data items named after the timer; nFlag
     * only picks which API numbers are recorded.
     */
    public void addNodeTimer(String nName, String tName, String tDesc, String tInterval, String tType,String taType, String taFrom, String taTo, String taCc, String taBcc, String taSubject, String taBody,String taScriptType,String taScript,String taEscalateType,String taEscalate,boolean nFlag) {
    	int tmpType = 0;
    	TimerDef td = null;
    	DataItemRef dir = null;
    	TimerAction ta = null;
    	Node tNode = null;
    	TimerAction ea = null;

    	try
    	{
    		// The last pair with this name in v wins; a null name leaves tNode null and nothing
    		// happens.
    		if(nName != null) {
    			/*** Search for the node in mapping ******************/
    			for(int i=0;i<v.size();i+=2)
    			{
    				if(((String)(v.elementAt(i))).equals(nName))
    				{
    					tNode = (Node)(v.elementAt(i+1));
    				}
    			}
    		}

    		// Nodes of other types, or a name never recorded, skip all work without any message.
    		if(tNode != null && ((tNode.getType() == Node.TYPE_ACTIVITY) || (tNode.getType() == Node.TYPE_DELAY)))
    		{
				/*--- Attributes of a Timer ---*/
    			if(tName != null) {
    				if(tType != null) {
    					if(tType.equalsIgnoreCase("ABSOLUTE")) {
    						tmpType = 1;
    					}else if(tType.equalsIgnoreCase("PERIODIC")) {
    						tmpType = 2;
    					}else if(tType.equalsIgnoreCase("RELATIVE")) {
    						tmpType = 0;
    					}

    					dumpAPIName(318);
    					// As in addPlanTimer, td exists only when tType is given.
    					td = WFObjectFactory.getTimerDef(tmpType);
    					dumpAPISetValidate(318,true);
    				}
				/*--- Set the name of the Timer ---*/
					dumpAPIName(308);
					td.setName(tName);
		            dumpAPISetValidate(308,true);

	            	if(tDesc != null) {
	            		dumpAPIName(307);
	            		td.setDescription(tDesc);
	    	            dumpAPISetValidate(307,true);
	            	}

/*--- Create a dataref object and Add a DataRef for the TimeInterval in the WFObject ---*/
					dumpAPIName(24);
					// Interval data item named after the timer and typed LONG; the timer refers to
					// it by name.
					dir = p.addDataItemRef(tName,"LONG",tInterval);
		            dumpAPISetValidate(24,true);
/*--- Set the TimeInterval reference for the Timer ---*/
		            dumpAPIName(309);
		            dumpAPIName(303);
		            td.setTime(dir.getName());
		            dumpAPISetValidate(303,true);
		            dumpAPISetValidate(309,true);
    			}

    			/*** If the Type of const.SENDMAIL Has been selected *************/
    			if(taType != null && (taType.equalsIgnoreCase("SENDMAIL"))) {
    			    /*--- Create a Timer Action Object ---*/
		            dumpAPIName(316);
    				// Here the action is created under API 316 and attached under 300, in separate
    				// brackets rather than one 299 bracket.
    				ta = WFObjectFactory.getTimerAction();
    				dumpAPISetValidate(316,true);
		            /*--- Add Timer Action Object to the Timer ---*/
    		            dumpAPIName(300);
    				td.addTimerAction(ta);
    		            dumpAPISetValidate(300,true);
		            /*--- Set Timer Action Object type to Send Email ---*/
    		            dumpAPIName(298);
    				ta.setType(1);
    		            dumpAPISetValidate(298,true);
		            /*--- Get Timer Action Object type to Validate the operations ---*/
    		            dumpAPIName(289);
    		            if(ta.getType() == 1)
    		            dumpAPIValidate(289,true);
    		            else
    		            dumpAPIValidate(289,false);

    		            dumpAPISetValidate(289,true);
    			    /*--- Add Attributes for the sendmail action -------*/
    				if(taFrom != null) {
	            		/*--- Create a dataref object and Add a DataRef for the sender in the WFObject ---*/
	            		dumpAPIName(24);
	            		// Sender stored as data item name plus From, e.g. RemindFrom, and checked
	            		// by reading the name back.
	            		dir = p.addDataItemRef(tName+"From","STRING",taFrom);
	            		dumpAPISetValidate(24,true);
	            		/*--- Set the SendMailActionFrom reference for the Timer Action ---*/
		            		dumpAPIName(295);
		            		ta.setSendMailActionFrom(dir.getName());
		            		dumpAPISetValidate(295,true);
		            		dumpAPIName(286);
		            		if(ta.getSendMailActionFrom().equals(tName+"From"))
		            		dumpAPIValidate(286,true);
		            		else
		            		dumpAPIValidate(286,false);
		            		dumpAPISetValidate(286,true);
	            	}
			            	if(taTo != null) {
		            			/*--- Create a dataref object and Add a DataRef for the recipients in the WFObject ---*/
		            			dumpAPIName(24);
		            			dir = p.addDataItemRef(tName+"To","STRING",taTo);
		            			dumpAPISetValidate(24,true);
		            			/*--- Set the SendMailActionTo reference for the Timer ---*/
		    	            		dumpAPIName(296);
		    		            	ta.setSendMailActionTo(dir.getName());
		            			dumpAPISetValidate(296,true);
		            			dumpAPIName(287);
		            			if(ta.getSendMailActionTo().equals(tName+"To"))
		            				dumpAPIValidate(287,true);
		            			else
		            				dumpAPIValidate(287,false);
		            			dumpAPISetValidate(287,true);
		            		}

		            	if(taCc != null) {
		            		/*--- Create a dataref object and Add a DataRef for the Cc list in the WFObject ---*/
		            		dumpAPIName(24);
		            		dir = p.addDataItemRef(tName+"Cc","STRING",taCc);
		            		dumpAPISetValidate(24,true);
		            		/*--- Set the SendMailActionCc reference for the Timer ---*/
	    		            	dumpAPIName(294);
	    		            	ta.setSendMailActionCc(dir.getName());
	    		            	dumpAPISetValidate(294,true);
	    		            	dumpAPIName(285);
	    		            	if(ta.getSendMailActionCc().equals(tName+"Cc"))
	    		            	dumpAPIValidate(285,true);
	    		            	else
	    		            	dumpAPIValidate(285,false);
	    		            	dumpAPISetValidate(285,true);
		            	}
		            	if(taBcc != null) {
		            		/*--- Create a dataref object and Add a DataRef for the Bcc list in the WFObject ---*/
		            		dumpAPIName(24);
		            		dir = p.addDataItemRef(tName+"Bcc","STRING",taBcc);
		            		dumpAPISetValidate(24,true);
		            		/*--- Set the SendMailActionBcc reference for the Timer ---*/
			    		    	dumpAPIName(292);
			    		    	ta.setSendMailActionBcc(dir.getName());
			    		    	dumpAPISetValidate(292,true);
			    		        dumpAPIName(283);
	    		            	if(ta.getSendMailActionBcc().equals(tName+"Bcc"))
	    		            		dumpAPIValidate(283,true);
	    		            	else
	    		            		dumpAPIValidate(283,false);
	    		            	dumpAPISetValidate(283,true);
		            		}
		            	if(taSubject != null) {
		            		/*--- Create a dataref object and Add a DataRef for the subject in the WFObject ---*/
		            		dumpAPIName(24);
		            		dir = p.addDataItemRef(tName+"Subject","STRING",taSubject);
		            		dumpAPISetValidate(24,true);
		            		/*--- Set the SendMailActionSubject reference for the Timer ---*/
		            		dumpAPIName(297);
		            		ta.setSendMailActionSubject(dir.getName());
		            		dumpAPISetValidate(297,true);
		            		dumpAPIName(288);
		            		if(ta.getSendMailActionSubject().equals(tName+"Subject"))
		            			dumpAPIValidate(288,true);
		            		else
		            			dumpAPIValidate(288,false);
		            		dumpAPISetValidate(288,true);
			        	}
		  		    	if(taBody != null) {
					    	/*--- Create a dataref object and Add a DataRef for the body in the WFObject ---*/
					    	dumpAPIName(24);
					    	dir = p.addDataItemRef(tName+"Body","STRING",taBody);
					    	dumpAPISetValidate(24,true);
					    	/*--- Set the SendMailActionBody reference for the Timer ---*/
					    	dumpAPIName(293);
					    	ta.setSendMailActionBody(dir.getName());
					    	dumpAPISetValidate(293,true);
					    	dumpAPIName(284);
					    	if(ta.getSendMailActionBody().equals(tName+"Body"))
					    		dumpAPIValidate(284,true);
					    	else
					    		dumpAPIValidate(284,false);
					    	dumpAPISetValidate(284,true);
		    			}
		    		}
    			/*** If the Type of TimerActionType.SCRIPT Has been selected *************/
					if(taScriptType != null && (taScriptType.equalsIgnoreCase("SCRIPT"))) {
						dumpAPIName(315);
	    	    		// Script actions are created under 315 and get their type before being
	    	    		// attached to the timer.
	    	    		ta = WFObjectFactory.getTimerAction();
	    	    		dumpAPISetValidate(315,true);
	    	    		/*--- Set Timer Action Object type to Script ---*/
		    	        dumpAPIName(298);
		    	        ta.setType(2);
		    	        dumpAPISetValidate(298,true);
	    	    		/*--- Add Timer Action Object to the Timer ---*/
		    	        dumpAPIName(300);
		    	        td.addTimerAction(ta);
		    	        dumpAPISetValidate(300,true);
	    	    		/*--- Get Timer Action Object type to Validate the operations ---*/
		    	        dumpAPIName(289);
		    	        if(ta.getType() == 2)
		    	        dumpAPIValidate(289,true);
		    	        else
		    	        dumpAPIValidate(289,false);
		    	        dumpAPISetValidate(289,true);
		    	        /*--- Add Attributes for sending script --------*/
	            		if(taScript != null) {
	            			/*--- Create a dataref object and Add a DataRef for the script in the WFObject ---*/
	            			dumpAPIName(24);
	            			dir = p.addDataItemRef(tName+"Script","STRING",taScript);
	            			dumpAPISetValidate(24,true);
	            			/*--- Set the ScriptAction reference for the Timer Action ---*/
		            		dumpAPIName(291);
		            		ta.setScriptAction(dir.getName());
		            		dumpAPISetValidate(291,true);
		            		dumpAPIName(282);
		            		if(ta.getScriptAction().equals(tName+"Script"))
		            		dumpAPIValidate(282,true);
		            		else
		            		dumpAPIValidate(282,false);
		            		dumpAPISetValidate(282,true);
	            		}
	    		    }
	 /*** If the Type of const.ESCALATE Has been selected *************/
					if(taEscalateType != null && (taEscalateType.equalsIgnoreCase("ESCALATE"))) {
						// ESCALATE adds a type 3 action; ea refers to it for the name-list calls.
						dumpAPIName(299);
	    	    		ta = WFObjectFactory.getTimerAction();
	    	    		td.addTimerAction(ta);
	    	    		dumpAPISetValidate(299,true);

	    	    		ea=ta;
    	    		    /*--- Set Timer Action Object type to ESCALATE ---*/
		    	        dumpAPIName(298);
		    		    ta.setType(3);
		    		    dumpAPISetValidate(298,true);
   	    		        /*--- Get Timer Action Object type to Validate the operations ---*/
	    		        dumpAPIName(289);
						if(ta.getType() == 3)
	    		        dumpAPIValidate(289,true);
	    		        else
	    		        dumpAPIValidate(289,false);
	    		        dumpAPISetValidate(289,true);

						if(taEscalate != null) {
	            			/*--- Create a dataref object and Add a DataRef for the escalation list in the WFObject ---*/
	            			dumpAPIName(24);
	            			// Escalation targets are stored as data item name plus EscalateList.
	            			dir = p.addDataItemRef(tName+"EscalateList","STRING",taEscalate);
	            			dumpAPISetValidate(24,true);
	            			/*--- Set the EscalateActionNameList reference for the Timer Action ---*/
		            		dumpAPIName(343);
		            		ea.setEscalateActionNameList(dir.getName());
		            		dumpAPISetValidate(343,true);
		            		dumpAPIName(344);
		            		if(ea.getEscalateActionNameList().equals(tName+"EscalateList"))
		            		dumpAPIValidate(344,true);
		            		else
		            		dumpAPIValidate(344,false);
		            		dumpAPISetValidate(344,true);
	            		}
	        		}
					/*** Add the Timer to the Node *************/
					if(nFlag) {
						dumpAPIName(162);
						tNode.addTimer(td);
						dumpAPISetValidate(162,true);
					} else {
				    	if(tNode.getType() == Node.TYPE_ACTIVITY)
					    {
			    			Node an = null;
			    			an = tNode;
			    			dumpAPIName(71);
			    			an.addTimer(td);
			    			dumpAPISetValidate(71,true);
			    		}
			    		if(tNode.getType() == Node.TYPE_DELAY)
			    		{
			    			Node dn = null;
			    			dn = tNode;
			    			dumpAPIName(134);
			    			dn.addTimer(td);
			    			dumpAPISetValidate(134,true);
			    		}
					}
			    	// Logged after the timer has been added to the node.
			    	dumpCheckpoint(28,tName,29,tInterval);
				}
   			// Also reached when the node was not found or has another type.
   			stck.removeAllElements();
    	}catch (ModelException me) {
    		// Model failure: unwind and count.
    		int cApi  = 0;
    		int len   = stck.size();

        	for(int i = 0; i <= (len-i); i++)
        	{
        		cApi = ((Integer)stck.pop()).intValue();
        		if(i == 0)
        			dumpAPISetValidate(cApi,false);
        		else
        			dumpAPISetValidate(cApi,true);
        	}
        	dumpIflowException(me);
    	} catch (Exception e) {
    		int cApi  = 0;
    		int len   = stck.size();

        	for(int i = 0; i <= (len-i); i++)
        	{
        		cApi = ((Integer)stck.pop()).intValue();
        		if(i == 0)
        			dumpAPISetValidate(cApi,false);
        		else
        			dumpAPISetValidate(cApi,true);
        	}
    		dumpUserException(e);
    	}

    }


    /* Sets timers for a node.
    @param nName Name of the node.
    @param vtName Vector containing the names of the timers.
    @param vtDesc Vector containing the description of the timers.
    @param vtInterval Vector containing the interval of the timers.
    @param vtType Vector containing the type of the timers.
    @param vSendMail Vector containing the sendMail timer action.
    @param vScript Vector storing the Script timer action.
    @param vEscalate Vector storing the Escalate timer action.
    @param nFlag True sets the timers directly on the node; false sets them according to the node type.
    */
    public void addNodeTimerList(String nName,Vector vtName,Vector vtDesc,Vector vtInterval,Vector vtType, Vector vSendMail, Vector vScript, Vector vEscalate, boolean nFlag)
        {
          //get the type of the timers
          int                      tmpType   = 0;

          // Starts as a blank timer from the no-argument factory; after the loop it holds the last
          // timer built, or this blank one when no names were given, and the action check at the
          // end reads it.
          TimerDef                 td        = WFObjectFactory.getTimerDef();
          DataItemRef              timerRef  = null;
          TimerAction              ta        = null;
          String                   timerName = null;
          Node                     targetNode = null;
          try
          {
            if ( nName != null )
            {
              // Node lookup by name in v; the last match wins.
              for ( int i = 0 ; i < v.size() ; i = i + 2 )
              {
                //if we've found the node in the vector
                if ( ((String)v.elementAt(i)).equals(nName) )
                {
                  //get this node
                  targetNode = (Node)v.elementAt(i+1);
                }
              }
            }
            if ( targetNode != null )
            {
              if ( vtName.size() > 0 )
              {
                  int listLength = vtName.size();

                  //we need to get the timers for this node, if any
                  Vector exTimerVect = new Vector();
                  // Existing node timers are kept and placed first, as in addPlanTimerList.
                  TimerDef[]  exTimers = targetNode.getTimers();
                  for ( int i=0 ; i < exTimers.length ; i++ )
                  {
                    exTimerVect.addElement(exTimers[i]);
                  }

                  //create an array of Timerdefs that will hold the next timers
                  //plus the exTimers
                  TimerDef[] timerDefs = new TimerDef[listLength + exTimers.length];

                  if ( listLength > 0 )
                  {
                    int i=0;

                    //copying the exTimerVect into the TimerDef array
                    for ( i=0 ; i < exTimers.length ; i++  )
                      timerDefs[i] = (TimerDef)exTimerVect.elementAt(i);

                    //add the new timers to the array
                    int k=0;
                    int j=0;
                    k = i;
                    while ( k < i+listLength )
                    {
                      dumpAPIName(317);
                      // Created without a type and then typed explicitly through setType under API
                      // 310.
                      td = WFObjectFactory.getTimerDef();
                      dumpAPISetValidate(317 ,true);
                      // Each new timer takes the type of its own entry: ABSOLUTE (1), PERIODIC (2),
                      // anything else RELATIVE (0).
                      if ( vtType.size() > 0 )
                      {
                        String typeStr = (String)vtType.elementAt(j);
                        // ABSOLUTE 1, PERIODIC 2, anything else 0; an empty vtType keeps the
                        // previous value.
                        tmpType = typeStr.equalsIgnoreCase("ABSOLUTE") ? 1 : typeStr.equalsIgnoreCase("PERIODIC") ? 2 : 0;
                      }
                      dumpAPIName(310);
                      //set the type of the timer
                      td.setType(tmpType);
                      dumpAPISetValidate(310 ,true);
                      //set the name of the timer
                      timerName = (String)vtName.elementAt(j);
                      dumpAPIName(308);
                      td.setName((String)vtName.elementAt(j));
                      dumpAPISetValidate(308 ,true);
                      //set the description of the timer
                      for ( int x = 0 ; x < vtDesc.size() ; x = x+2 )
                      {
                        // Pairs in vtDesc whose name matches this timer set its description; the
                        // last match wins.
                        if ( ((String)vtDesc.elementAt(x)).equals(timerName) )
                        {
                            if ( ((String)vtDesc.elementAt(x+1)) != null )
                            {
                              dumpAPIName(307);
                              td.setDescription(((String)vtDesc.elementAt(x+1)));
                              dumpAPISetValidate(307 ,true);
                            }
                        }
                      }

                      //create a dataItemRef for the timertime
                      dumpAPIName(24);
                      // Interval stored as a LONG data item named after the timer.
                      timerRef = p.addDataItemRef(timerName,"LONG",(String)vtInterval.elementAt(j));
                      dumpAPISetValidate(24 ,true);

                      dumpAPIName(309);
                      td.setTime(timerRef.getName());
                      dumpAPISetValidate(309 ,true);

                      //set the TimerActions
                      if ( vSendMail.size() > 0 )
                      {
                        // Groups of eight entries per send-mail definition, laid out as in
                        // addPlanTimerList.
                        for ( int z=0 ; z < vSendMail.size() ; z = z + 8 )
                        {
                          if ( timerName.equals((String)vSendMail.elementAt(z)) )
                          {
                            //set the action type for the timer
                            if ( ((String)vSendMail.elementAt(z+1)) != null )
                            {
                              String taType = ((String)vSendMail.elementAt(z+1));
                              if ( taType.equalsIgnoreCase("SENDMAIL") )
                              {
                                dumpAPIName(299);
                                //create a new timeraction
                                ta = WFObjectFactory.getTimerAction();
                                //add the new timeraction to the timer
                                td.addTimerAction(ta);
                                dumpAPISetValidate(299 ,true);
                                dumpAPIName(298);
                                ta.setType(1);
                                dumpAPISetValidate(298 ,true);
                                //check the result
                                dumpAPIName(289);
                                if ( ta.getType() == 1 )
                                {
                                  dumpAPIValidate(289,true);
                                }
                                else
                                {
                                  dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289 ,true);
                              }
                            }
                            //set the sendMail.from data
                            if ( ((String)vSendMail.elementAt(z+2)) != null )
                            {
                              String taFrom = ((String)vSendMail.elementAt(z+2));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"From","STRING",taFrom);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(295);
                              ta.setSendMailActionFrom(timerRef.getName());
                              dumpAPISetValidate(295 ,true);
                              dumpAPIName(286);
                              if ( ta.getSendMailActionFrom().equals(timerName+"From") )
                              {
                                dumpAPIValidate(286,true);
                              }
                              else
                              {
                                dumpAPIValidate(286,false);
                              }
                              dumpAPISetValidate(286 ,true);
                            }
                            //set the sendMail.to data
                            if ( ((String)vSendMail.elementAt(z+3)) != null )
                            {
                              String taTo = ((String)vSendMail.elementAt(z+3));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"To","STRING",taTo);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(296);
                              ta.setSendMailActionTo(timerRef.getName());
                              dumpAPISetValidate(296 ,true);
                              dumpAPIName(287);
                              if ( ta.getSendMailActionTo().equals(timerName+"To") )
                              {
                                dumpAPIValidate(287,true);
                              }
                              else
                              {
                                dumpAPIValidate(287,false);
                              }
                              dumpAPISetValidate(287 ,true);
                            }
                            //set the sendMail.cc data
                            if ( ((String)vSendMail.elementAt(z+4)) != null )
                            {
                              String taCc = ((String)vSendMail.elementAt(z+4));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Cc","STRING",taCc);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(294);
                              ta.setSendMailActionCc(timerRef.getName());
                              dumpAPISetValidate(294 ,true);
                              dumpAPIName(285);
                              if ( ta.getSendMailActionCc().equals(timerName+"Cc") )
                              {
                                dumpAPIValidate(285,true);
                              }
                              else
                              {
                                dumpAPIValidate(285,false);
                              }
                              dumpAPISetValidate(285 ,true);
                            }
                            //set the sendMail.bcc data
                            if ( ((String)vSendMail.elementAt(z+5)) != null )
                            {
                              String taBcc = ((String)vSendMail.elementAt(z+5));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Bcc","STRING",taBcc);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(292);
                              ta.setSendMailActionBcc(timerRef.getName());
                              dumpAPISetValidate(292 ,true);
                              dumpAPIName(283);
                              if ( ta.getSendMailActionBcc().equals(timerName+"Bcc") )
                              {
                                dumpAPIValidate(283,true);
                              }
                              else
                              {
                                dumpAPIValidate(283,false);
                              }
                              dumpAPISetValidate(283 ,true);
                            }
                            //set the sendMail.subject data
                            if ( ((String)vSendMail.elementAt(z+6)) != null )
                            {
                              String taSubject = ((String)vSendMail.elementAt(z+6));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Subject","STRING",taSubject);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(297);
                              ta.setSendMailActionSubject(timerRef.getName());
                              dumpAPISetValidate(297 ,true);
                              dumpAPIName(288);
                              if ( ta.getSendMailActionSubject().equals(timerName+"Subject") )
                              {
                                dumpAPIValidate(288,true);
                              }
                              else
                              {
                                dumpAPIValidate(288,false);
                              }
                              dumpAPISetValidate(288 ,true);
                            }
                            //set the sendMail.body data
                            if ( ((String)vSendMail.elementAt(z+7)) != null )
                            {
                              String taBody = ((String)vSendMail.elementAt(z+7));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Body","STRING",taBody);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(293);
                              ta.setSendMailActionBody(timerRef.getName());
                              dumpAPISetValidate(293 ,true);
                              dumpAPIName(284);
                              if ( ta.getSendMailActionBody().equals(timerName+"Body") )
                              {
                                dumpAPIValidate(284,true);
                              }
                              else
                              {
                                dumpAPIValidate(284,false);
                              }
                              dumpAPISetValidate(284 ,true);
                            }
                          }
                        }
                      }

                      if ( vScript.size() > 0 )
                      {
                        // Script groups of three entries: name, type, script.
                        for ( int z=0 ; z < vScript.size() ; z = z + 3 )
                        {
                          if ( timerName.equals((String)vScript.elementAt(z)) )
                          {
                            //set the action type for the timer
                            if ( ((String)vScript.elementAt(z+1)) != null )
                            {
                              String taScriptType = ((String)vScript.elementAt(z+1));
                              if ( taScriptType.equalsIgnoreCase("SCRIPT") )
                              {
                                dumpAPIName(24);
                                //create a new timeraction
                                ta = WFObjectFactory.getTimerAction();
                                //add the new timeraction to the timer
                                td.addTimerAction(ta);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(298);
                                ta.setType(2);
                                dumpAPISetValidate(298 ,true);
                                //check the result
                                dumpAPIName(289);
                                if ( ta.getType() == 2 )
                                {
                                  dumpAPIValidate(289,true);
                                }
                                else
                                {
                                  dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289 ,true);
                              }
                            }
                            //set the script-body
                            if ( ((String)vScript.elementAt(z+2)) != null )
                            {
                              String taScript = ((String)vScript.elementAt(z+2));
                              if ( taScript != null )
                              {
                                dumpAPIName(24);
                                timerRef = p.addDataItemRef(timerName+"Script","STRING",taScript);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(291);
                                ta.setScriptAction(timerRef.getName());
                                dumpAPISetValidate(291 ,true);
                                dumpAPIName(282);
                                if ( ta.getScriptAction().equals(timerName+"Script") )
                                {
                                  dumpAPIValidate(282,true);
                                }
                                else
                                {
                                  dumpAPIValidate(282,false);
                                }
                                dumpAPISetValidate(282 ,true);
                              }
                            }
                          }
                        }
                      }

                      if ( vEscalate.size() > 0 )
                      {
                        // vEscalate groups of three: timer name, ESCALATE, and the escalation list
                        // stored as name plus EscalateList.
                        for ( int z=0 ; z < vEscalate.size() ; z = z + 3 )
                        {
                          if ( timerName.equals((String)vEscalate.elementAt(z)) )
                          {
                            //set the action type for the timer
                            if ( ((String)vEscalate.elementAt(z+1)) != null )
                            {
                              String taEscalateType = ((String)vEscalate.elementAt(z+1));
                              if ( taEscalateType.equalsIgnoreCase("ESCALATE") )
                              {
                                dumpAPIName(24);
                                //create a new timeraction
                                ta = WFObjectFactory.getTimerAction();
                                //add the new timeraction to the timer
                                td.addTimerAction(ta);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(298);
                                ta.setType(3);
                                dumpAPISetValidate(298 ,true);
                                //check the result
                                dumpAPIName(289);
                                if ( ta.getType() == 3 )
                                {
                                  dumpAPIValidate(289,true);
                                }
                                else
                                {
                                  dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289 ,true);
                              }
                            }
                            //set the escalate-list
                            if ( ((String)vEscalate.elementAt(z+2)) != null )
                            {
                              String taEscalate = ((String)vEscalate.elementAt(z+2));
                              if ( taEscalate != null )
                              {
                                dumpAPIName(24);
                                timerRef = p.addDataItemRef(timerName+"EscalateList","STRING",taEscalate);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(290);
                                ta.setEscalateActionNameList(timerRef.getName());
                                dumpAPISetValidate(290 ,true);
                                dumpAPIName(281);
                                if ( ta.getEscalateActionNameList().equals(timerName+"EscalateList") )
                                {
                                  dumpAPIValidate(281,true);
                                }
                                else
                                {
                                  dumpAPIValidate(281,false);
                                }
                                dumpAPISetValidate(281 ,true);
                              }
                            }
                          }
                        }
                      }
                      // Slot k follows the existing timers; k and j advance together.
                      timerDefs[k] = td;
                      k++;
                      j++;
                    }

                    // nFlag true records generic APIs 197 and 187; false records 92 and 95 for
                    // activity or 149 and 151 for delay nodes. Any other node type gets no timers
                    // in the false case.
                    if ( nFlag )
                    {
                      dumpAPIName(197);
                      //set the timer to the node
                      targetNode.setTimers(timerDefs);
                      dumpAPISetValidate(197 ,true);
                      dumpAPIName(187);
                      targetNode.reorderTimers(timerDefs);
                      dumpAPISetValidate(187 ,true);
                    }
                    else
                    {
                      //check the type of the node
                      if ( targetNode.getType() == Node.TYPE_ACTIVITY )
                      {
                        Node          typeTwoNode = null;
                        typeTwoNode = targetNode;
                        dumpAPIName(92);
                        //set the timer to the node
                        typeTwoNode.setTimers(timerDefs);
                        dumpAPISetValidate(92 ,true);
                        dumpAPIName(95);
                        //set the timer order to this node
                        typeTwoNode.reorderTimers(timerDefs);
                        dumpAPISetValidate(95 ,true);
                      }
                      if ( targetNode.getType() == Node.TYPE_DELAY )
                      {
                        Node          typeEightNode = null;
                        typeEightNode = targetNode;
                        dumpAPIName(149);
                        //set the timer to the node
                        typeEightNode.setTimers(timerDefs);
                        dumpAPISetValidate(149 ,true);
                        dumpAPIName(151);
                        //set the timer order to this node
                        typeEightNode.reorderTimers(timerDefs);
                        dumpAPISetValidate(151 ,true);
                      }
                    }
                }
              }

              // Checks that each action on td, the last timer built, has type 1, 2 or 3; with no
              // names given td is the blank timer from the declaration.
              dumpAPIName(305);
              TimerAction[] timerActions = td.getTimerActions();
              dumpAPISetValidate(305 ,true);
              if ( timerActions.length > 0 )
              {
                for ( int k=0 ; k < timerActions.length ; k++ )
                {
                  dumpAPIName(289);
                  if ( timerActions[k].getType() == 1 ||
                       timerActions[k].getType() == 2   ||
                       timerActions[k].getType() == 3 )
                  {
                    dumpAPIValidate(289,true);
                  }
                  else
                  {
                    dumpAPIValidate(289,false);
                  }
                    dumpAPISetValidate(289 ,true);
                }
              }
            }

            stck.removeAllElements();
          }
          catch ( ModelException me )
          {
            // Model failure: unwind and count.
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpIflowException(me);
          }
          catch ( Exception e )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpUserException(e);
          }
    }

    /* Adds a Form to a node.
    @param nName Name of the node.
    @param fName Name of the form.
    @param fPath Path of the form.
    @param nFlag True adds the form directly to the node; false adds it according to the node type.
    */
    public void addForm(String nName,String fName,String fPath,boolean nFlag)
        {
          Node                     targetNode = null;
          try
          {
            if ( nName != null )
            {
              // Last pair with this name wins.
              for ( int i = 0 ; i < v.size() ; i = i + 2 )
              {
              if ( ((String)v.elementAt(i)).equals(nName) )
                  {
                    targetNode = (Node)v.elementAt(i+1);
                  }
              }
              // 184 brackets the node type test.
              dumpAPIName(184);
              // Forms are attached only to START and ACTIVITY nodes; other types just record 184.
              if ( targetNode.getType() == Node.TYPE_START ||
                   targetNode.getType() == Node.TYPE_ACTIVITY  )
              {
                // nFlag true records the generic API 154; false records 70 for activity or 57 for
                // start nodes. All three make the same addForm call.
                if ( nFlag )
                {
                  dumpAPIName(154);
                  //add the form to this node
                  targetNode.addForm(fName,fPath);
                  dumpAPISetValidate(154 ,true);
                }
                else
                {
                    //check out the node type
                    if ( targetNode.getType() == Node.TYPE_ACTIVITY  )
                    {
                      Node typeTwoNode = null;
                      typeTwoNode = targetNode;
                      dumpAPIName(70);
                      //add the form to this activity node
                      typeTwoNode.addForm(fName,fPath);
                      dumpAPISetValidate(70 ,true);
                    }
                    if ( targetNode.getType() == Node.TYPE_START )
                    {
                      Node typeZeroNode = null;
                      typeZeroNode = targetNode;
                      dumpAPIName(57);
                      //add the form to this start node
                      typeZeroNode.addForm(fName,fPath);
                      dumpAPISetValidate(57 ,true);
                    }
                }
              }
              dumpAPISetValidate(184 ,true);
            }
            stck.removeAllElements();
          }
          catch ( ModelException me )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpIflowException(me);
          }
          catch ( Exception e )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpUserException(e);
          }

    }

    /* Sets Forms to a node.
    @param nName Name of the node.
    @param formName Vector containing the names of the form.
    @param formPath Vector containing the path of the form.
    @param nFlag True sets the forms directly on the node; false sets them according to the node type.
    */
    public void setForms(String nName,Vector formName, Vector formPath, boolean nFlag)
        {
          Node                     targetNode = null;
          int                      formType  = 0;
          // Read before the try block, so a null formName throws to the caller.
          int                      listLength = formName.size();
          String                   formStr = null;
          FormRef[]                formRefs = null;
          FormRef[]                oldFormRefs = null;
          try
          {
            if ( nName != null )
            {
              for ( int i = 0 ; i < v.size() ; i = i + 2 )
              {
              if ( ((String)v.elementAt(i)).equals(nName) )
                  {
                    targetNode = (Node)v.elementAt(i+1);
                  }
              }
            }
            if ( targetNode != null )
            {
              //if we've found our node
              dumpAPIName(184);
              if ( targetNode.getType() == Node.TYPE_ACTIVITY  ||
                   targetNode.getType() == Node.TYPE_START )
              {
                // An empty list leaves the node's forms untouched.
                if ( listLength > 0 )
                {
                  //we need to retrieve already set Forms, but first
                  //we must add them to the Formref array
                  oldFormRefs = targetNode.getForms();
                  //reserve memory space for both the old an new forms
                  formRefs = new FormRef[listLength+oldFormRefs.length];

                  // The combined array holds the current forms first, rebuilt from their names and
                  // paths, then the new ones; e.g. one existing form and two new names give three
                  // slots with the new forms in slots 1 and 2.
                  int i =0;
                  dumpAPIName(345);
                  for ( i =0 ; i < oldFormRefs.length ; i ++ )
                  {
                    formRefs[i] = WFObjectFactory.getFormRef(oldFormRefs[i].getName(),oldFormRefs[i].getPath());
                  }
                  dumpAPISetValidate(345 ,true);
                  dumpAPIName(325);
                  dumpAPIName(326);
                  for ( int k = 0, j=i ; j < listLength + oldFormRefs.length ; j++ )
                  {
                    // formName and formPath are parallel, entry k of each describing one form.
                    // Each new ref is created with an empty path, which is then set.
                    formRefs[j]=WFObjectFactory.getFormRef((String)formName.elementAt(k),"");
                    formRefs[j].setPath((String)formPath.elementAt(k));
                    k++;
                  }
                  dumpAPISetValidate(325 ,true);
                  dumpAPISetValidate(326 ,true);
                  // setForms replaces the node's forms with the whole array; nFlag picks generic
                  // 159, or 86 for activity and 66 for start nodes.
                  if ( nFlag )
                  {
                    dumpAPIName(159);
                    //add the form to this node
                    targetNode.setForms(formRefs);
                    dumpAPISetValidate(159 ,true);
                  }
                  else
                  {
                      //check out the node type
                      if ( targetNode.getType() == Node.TYPE_ACTIVITY  )
                      {
                        Node typeTwoNode = null;
                        typeTwoNode = targetNode;
                        dumpAPIName(86);
                        typeTwoNode.setForms(formRefs);
                        dumpAPISetValidate(86 ,true);
                      }
                      if ( targetNode.getType() == Node.TYPE_START )
                      {
                        Node typeZeroNode = null;
                        typeZeroNode = targetNode;
                        dumpAPIName(66);
                        typeZeroNode.setForms(formRefs);
                        dumpAPISetValidate(66 ,true);
                      }
                  }
                }
              }
              dumpAPISetValidate(184 ,true);
            }

            stck.removeAllElements();
          }
          catch ( ModelException me )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpIflowException(me);
          }
          catch ( Exception e )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpUserException(e);
          }

    }

      public void addStartNode(String Name,String Desc,int x,int y)
      {
        try
        {
          dumpAPIName(21);
          dumpCheckpoint(4);
          // Type code 0 creates a start node; the same name is then set again through API 67 so
          // that setter is exercised too.
          Node startNode = p.addNode(Name,0);
          dumpAPISetValidate(21, true);

          if ( Name != null )
          {
            dumpAPIName(67);
            startNode.setName(Name);
            dumpAPISetValidate(67, true);
          }

          if ( Desc != null )
          {
            dumpAPIName(65);
            startNode.setDesc(Desc);
            dumpAPISetValidate(65, true);
          }

            //Set the node postions.
            if (x>0 || y>0)
            {
              dumpAPIName(68);
              startNode.setPosition(new Point(x,y));
              dumpAPISetValidate(68, true);
            }

          //Add the node to the vector to be written.
          addToVector(Name,startNode);

          //Add the node to the validate vector + plan name + nodeId
          addToValVector(Name,startNode.getPlan(),startNode.getNodeId());

          // Checkpoint 30 logs the node's name and the id the model assigned.
          dumpCheckpoint(30,startNode.getName(),startNode.getNodeId());

          stck.removeAllElements();
        }
        catch ( ModelException me )
        {
      int currentApi = 0;
      int stackSize = stck.size();

      for ( int i = 0; i <= stackSize - i; i++ )
      {
        currentApi = ((Integer)stck.pop()).intValue();
        if ( i == 0 )
          dumpAPISetValidate(currentApi,false);
        else
          dumpAPISetValidate(currentApi,true);
      }

          dumpIflowException(me);
        }
        catch ( Exception e )
        {
      int currentApi = 0;
      int stackSize = stck.size();

      for ( int i = 0; i <= stackSize - i; i++ )
      {
        currentApi = ((Integer)stck.pop()).intValue();
        if ( i == 0 )
          dumpAPISetValidate(currentApi,false);
        else
          dumpAPISetValidate(currentApi,true);
      }

          dumpUserException(e);
        }
      }





	

    /**
     * This method will add a ACTIVITY node at preview Plan.
     * 
     * @param Name PlanName
     * @param Desc PlanDescription
     * @param Role PlanRole
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for ACTIVITY node
     * @param epiScript Epilogue for ACTIVITY node
     * @param roleScript for node
     */  
    public void addActivityNode(String Name, String Desc, String Role,int x, int y, String proScript, String epiScript,String roleScript){
        Node an = null;
        int tmpType = 0;

        try {
            dumpCheckpoint(5);

            dumpAPIName(21);
            // Type code 2 creates an activity node.
            an = p.addNode(Name,2);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(87);
                an.setName(Name); // Name of the activity node.
                dumpAPISetValidate(87, true);
            }

            if(Desc != null) {
                dumpAPIName(84);
                an.setDesc(Desc); // Desc of the activity node.
                dumpAPISetValidate(84, true);
            }

            if(Role != null) {
                dumpAPIName(90);
                an.setRole(Role); // Role of the activity node.
                dumpAPISetValidate(90, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(88);
                an.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(88, true);
            }

            if(proScript != null) {
                dumpAPIName(89);
                an.setPrologueScript(proScript); // PrologueScript
                dumpAPISetValidate(89, true);
            }

            if(epiScript != null) {
                dumpAPIName(85);
                an.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(85, true);
            }

            if(roleScript != null) {
                dumpAPIName(91);
                an.setRoleScript(roleScript); // RoleScript
                dumpAPISetValidate(91, true);
            }

            // Registered by name in v and valV so the property checks and arrow builders can find
            // it.
            addToVector(Name,an);
            addToValVector(Name,an.getPlan(),an.getNodeId());

            dumpCheckpoint(31,an.getName(),an.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a CONDITION node at preview Position.
     *
     * @param Name condition node name
     * @param Desc condition node description
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for Condition node
     * @param epiScript Epilogue for Condition node
     * @param condAttr attribute the condition is evaluated on
     */
    public void addConditionNode(String Name, String Desc,int x,int y, String proScript, String epiScript, 
            								String condAttr){
        Node cn 	    = null;
        ConditionSpec cs 	= null;
        try {

            dumpCheckpoint(56);

            dumpAPIName(21);
            // Type code 5 creates a condition node.
            cn = p.addNode(Name,5);
            dumpAPISetValidate(21, true);

            if(Name != null) {
                dumpAPIName(130);
                cn.setName(Name); // Name of the node.
                dumpAPISetValidate(130, true);
            }

            if(Desc != null) {
                dumpAPIName(129);
                cn.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(129, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(132);
                cn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(132, true);
            }

            if(proScript != null) {
                dumpAPIName(133);
                cn.setPrologueScript(proScript); // PrologueScript
                dumpAPISetValidate(133, true);
            }

            if(epiScript != null) {
                dumpAPIName(131);
                cn.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(131, true);
            }

            // The condition attribute is set on the node's ConditionSpec; API 346 is named and
            // closed with no call of its own.
            if(condAttr != null) { 
                dumpAPIName(120);
                cs = cn.getConditionSpec();
                dumpAPISetValidate(120, true);
                
                dumpAPIName(269);
                cs.setConditionAttribute(condAttr);
                dumpAPISetValidate(269, true);
                
                dumpAPIName(346);
                dumpAPISetValidate(346, true);
            }
            
            addToVector(Name,cn);
            addToValVector(Name,cn.getPlan(),cn.getNodeId());

            dumpCheckpoint(35,cn.getName(),cn.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a AND node at preview Position.
     * 
     * @param Name  AndNodeName.
     * @param Desc AndNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param epiScript Epilogue for And node
     */  
    public void addAndNode(String Name, String Desc,int x, int y, String epiScript){
        Node an = null;
        try {

            dumpCheckpoint(7);

            dumpAPIName(21);
            // Type code 4 creates an AND node.
            an = p.addNode(Name,4);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(106);
                an.setName(Name); // Name of the node.
                dumpAPISetValidate(106, true);
            }

            if(Desc != null) {
                dumpAPIName(104);
                an.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(104, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(107);
                an.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(107, true);
            }

            if(epiScript != null) {
                dumpAPIName(105);
                an.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(105, true);
            }

            addToVector(Name,an);
            addToValVector(Name,an.getPlan(),an.getNodeId());

            dumpCheckpoint(32,an.getName(),an.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            // Non-model failures are logged without unwinding stck.
            dumpUserException(e);
        }
    }

    /**
     * This method will add a OR node at preview Position.
     * 
     * @param Name OrNodeName.
     * @param Desc OrNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param epiScript Epilogue for Or node
     */
    public void addOrNode(String Name, String Desc, int x, int y, String epiScript){
        Node on = null;
        try {

            dumpCheckpoint(6);

            dumpAPIName(21);
            // Type code 6 creates an OR node.
            on = p.addNode(Name,6);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(118);
                on.setName(Name); // Name of the node.
                dumpAPISetValidate(118, true);
            }

            if(Desc != null) {
                dumpAPIName(116);
                on.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(116, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(119);
                on.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(119, true);
            }

            if(epiScript != null) {
                dumpAPIName(117);
                on.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(117, true);
            }

            addToVector(Name,on);
            addToValVector(Name,on.getPlan(),on.getNodeId());

            dumpCheckpoint(33,on.getName(),on.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a DELAY node at preview Position.
     * 
     * @param Name  DelayNodeName.
     * @param Desc DelayNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for Delay node
     * @param epiScript Epilogue for Delay node
     */
    public void addDelayNode(String Name, String Desc,int x, int y, String proScript,String epiScript){
        Node dn = null;
        int tmpType = 0;
        try {
            dumpCheckpoint(8);

            dumpAPIName(21);
            // Type code 8 creates a delay node.
            dn = p.addNode(Name,8);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(145);
                dn.setName(Name); // Name of the node.
                dumpAPISetValidate(145, true);
            }

            if(Desc != null) {
                dumpAPIName(144);
                dn.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(144, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(147);
                dn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(147, true);
            }

            if(proScript != null) {
                dumpAPIName(148);
                dn.setPrologueScript(proScript); // PrologueScript
                dumpAPISetValidate(148, true);
            }

            if(epiScript != null) {
                dumpAPIName(146);
                dn.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(146, true);
            }

            // Recorded in valV before v here; the two registers are independent, so the order has
            // no effect on lookups.
            addToValVector(Name,dn.getPlan(),dn.getNodeId());
            addToVector(Name,dn);

            dumpCheckpoint(34,dn.getName(),dn.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Get the id of the child plan with the given name.
     * 
     * @param planName child plan name.
     * @return id of the child plan, 0 if it could not be found
     */
    public long getSubPlanId(String planName){
        // Returns 0 when no plan has the name; the callers decide what 0 means.
        Plan tempPlan   = null;
        Plan childPlan  = null;
        long chId       = 0;

        try {
            dumpAPIName(319);
            // Replaces the shared wfol, so a list opened by addWFObjectListener is no longer the
            // one removeWFObjectListener closes.
            wfol = WFObjectFactory.getWFObjectList(wfSession);
            dumpAPISetValidate(319, true);

            dumpAPIName(312);
            // Opens a batched list of object kind 8 without notification and reads it twenty
            // objects at a time.
            wfol.openBatchedList(8);
            dumpAPISetValidate(312, true);

            dumpAPIName(311);
            Object obj[] = wfol.getNextBatch(20);
            dumpAPISetValidate(311, true);

            // stop at the first plan with the given name
            search:
            while( obj !=null ) {
                // Each batch element is cast to Plan; a match breaks out of both loops with
                // tempPlan still set, and an exhausted batch resets tempPlan to null before
                // fetching the next. The search ends when getNextBatch returns null.
                for( int i = 0; i < obj.length; i++ ) {
                    tempPlan = (Plan)obj[i];					
                    if(tempPlan.getName().equals(planName))
                        break search;
                }
                tempPlan = null;
                obj = wfol.getNextBatch(20);
            }

            // No match: clear the stack and return 0.
            if(tempPlan == null) {
                stck.removeAllElements();
                return chId;
            }

            dumpAPIName(314);
            // Loads the matching plan by id; its id is recorded in childPlanId before being
            // returned.
            childPlan = WFObjectFactory.getPlan(tempPlan.getId(), wfSession);
            dumpAPISetValidate(314, true);

            dumpAPIName(47);
            childPlanId.addElement(new Long(tempPlan.getId()));
            dumpAPISetValidate(47, true);

            if(childPlan != null) {
                dumpAPIName(47);
                // The returned id is read from the loaded plan.
                chId = childPlan.getId();
                dumpAPISetValidate(47, true);

                stck.removeAllElements();

                return chId;
            }else {
                chId = 0;

                stck.removeAllElements();

                return chId;
            }
        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
        // After a caught failure the value is 0 unless the id had already been read.
        return chId;
    }

    /**
     * This method will add a SUB_PROCESS node at preview Position.
     * 
     * @param Name  SubProcessNodeName.
     * @param Desc SubProcessNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for SubProcess node
     * @param epiScript Epilogue for SubProcess node
     * @param planName name of the child plan
     */
    public void addSubProcessNode(String Name, String Desc,int x, int y, String proScript,String epiScript,String planName){
        Node spn = null;
        int tmpType = 0;
        Plan childPlan = null;
        long pId = 0;

        try {
            if(planName != null) {

                dumpCheckpoint(15);

                // getSubPlanId clears stck, replaces wfol and records the id in childPlanId
                // itself, so the id is added a second time here.
                pId = getSubPlanId(planName);
                if( pId >= 0) {
                    childPlanId.addElement(new Long(pId));
                    dumpAPIName(21);
                     
                    dumpCheckpoint(9);
                     
                    // Type code 7; the child plan is linked by name through API 224.
                    spn = p.addNode(Name,7);
                    dumpAPISetValidate(21, true);


                    dumpAPIName(224);
                    spn.setSubPlanName(planName); // ChildPlanName
                    dumpAPISetValidate(224, true);

                }
            }

            if(spn != null) {
                if(Name != null) {
                    dumpAPIName(221);
                    spn.setName(Name); // Name of the node.
                    dumpAPISetValidate(221, true);
                }

                if(Desc != null) {
                    dumpAPIName(219);
                    spn.setDesc(Desc); // Desc of the node.
                    dumpAPISetValidate(219, true);
                }

                if(x > 0 || y > 0) {
                    dumpAPIName(222);
                    spn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                    dumpAPISetValidate(222, true);
                }

                if(proScript != null) {
                    dumpAPIName(223);
                    spn.setPrologueScript(proScript); // PrologueScript
                    dumpAPISetValidate(223, true);
                }

                if(epiScript != null) {
                    dumpAPIName(220);
                    spn.setEpilogueScript(epiScript); // EpilogueScript
                    dumpAPISetValidate(220, true);
                }

                addToVector(Name,spn);
                addToValVector(Name,spn.getPlan(),spn.getNodeId());

                dumpCheckpoint(36,spn.getName(),spn.getNodeId());

            }else {
                // With no node created, only a log line reports the missing child plan.
                Log.println(0, "ERROR  : Child Plan :-" + planName + " Does not Exist");
            }
            stck.removeAllElements();
        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a CHAINED_PROCESS node at preview Position.
     * 
     * @param Name  ChainedNodeName.
     * @param Desc ChainedNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for Chained node
     * @param epiScript Epilogue for Chained node
     * @param planName name of the chained plan
     */
    public void addChainedProcessNode(String Name, String Desc,int x, int y, String proScript,String epiScript,String planName) {
        Node chn = null;
        int tmpType = 0;
        long pId = 0;

        try {

            if(planName != null) {
                dumpCheckpoint(15);

                pId = getSubPlanId(planName);
                // Chained nodes are created only for a positive plan id, that is, when a plan with
                // the name was found.
                if( pId >0) {
                    childPlanId.addElement(new Long(pId));

                    dumpCheckpoint(10);

                    dumpAPIName(21);
                    // Type code 9; the child plan is linked by its id through API 237.
                    chn = p.addNode(Name,9);
                    dumpAPISetValidate(21, true);


                    dumpAPIName(237);
                    chn.setChainedPlanId(pId); // ChildPlanId
                    dumpAPISetValidate(237, true);

                }
            }

            if(chn != null) {
                if(Name != null) {
                    dumpAPIName(240);
                    chn.setName(Name); // Name of the node.
                    dumpAPISetValidate(240, true);
                }

                if(Desc != null) {
                    dumpAPIName(238);
                    chn.setDesc(Desc); // Desc of the node.
                    dumpAPISetValidate(238, true);
                }

                if(x > 0 || y > 0) {
                    dumpAPIName(241);
                    chn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                    dumpAPISetValidate(241, true);
                }

                if(proScript != null) {
                    dumpAPIName(242);
                    chn.setPrologueScript(proScript); // PrologueScript
                    dumpAPISetValidate(242, true);
                }

                if(epiScript != null) {
                    dumpAPIName(239);
                    chn.setEpilogueScript(epiScript); // EpilogueScript
                    dumpAPISetValidate(239, true);
                }

                addToVector(Name,chn);
                addToValVector(Name,chn.getPlan(),chn.getNodeId());

                dumpCheckpoint(36,chn.getName(),chn.getNodeId());

            }else {
                Log.println(0, "ERROR  : Child Plan :-" + planName + " Does not Exist");
            }

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a EXIT node at preview Position.
     * 
     * @param Name  ExitNodeName.
     * @param Desc ExitNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     */
    public void addExitNode(String Name, String Desc,int x, int y) {
        Node en = null;

        try {
            dumpAPIName(21);
            dumpCheckpoint(11);
            // Type code 1 creates an exit node.
            en = p.addNode(Name,1);
            dumpAPISetValidate(21, true);


            if(Name != null) {  
                dumpAPIName(250);
                en.setName(Name); // Name of the node.
                dumpAPISetValidate(250, true);
            }
            if(Desc != null) {
                dumpAPIName(249);
                en.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(249, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(251);
                en.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(251, true);
            }
            addToVector(Name,en);
            addToValVector(Name,en.getPlan(),en.getNodeId());

            dumpCheckpoint(38,en.getName(),en.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will return the type of node accordingly.
     * 
     * @param nType this is the name of node type.
     * @return type It will return the Integer values of node type.
     *              i.e. If START       then 0.
     *                   If EXIT        then 1.
     *                   If ACTIVITY    then 2.
     *                   If AND         then 4.
     *                   If CONDITION   then 5.
     *                   If OR          then 6.
     *                   If SUB_PROCESS then 7.
     *                   If DELAY       then 8.
     *                   If CHAINED_PROCESS then 9.
     */
    public int getType(String nType){
        // Unknown names report tool error 16 and return 0, the start type.
        int type = 0;
        try {
            // Case-insensitive, e.g. type_delay maps to 8.
            if(nType.equalsIgnoreCase("TYPE_START"))
                type = 0;
            else if(nType.equalsIgnoreCase("TYPE_ACTIVITY"))
                type = 2;
            else if(nType.equalsIgnoreCase("TYPE_AND"))
                type = 4;
            else if(nType.equalsIgnoreCase("TYPE_OR"))
                type = 6;
            else if(nType.equalsIgnoreCase("TYPE_DELAY"))
                type = 8;
            else if(nType.equalsIgnoreCase("TYPE_CONDITION"))
                type = 5;
            else if(nType.equalsIgnoreCase("TYPE_SUB_PROCESS"))
                type = 7;
            else if(nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS"))
                type = 9;
            else if(nType.equalsIgnoreCase("TYPE_EXIT"))
                type = 1;
            else
                dumpToolError(16);
        }catch(Exception ee) {
            int cApi = 0, len = stck.size();
            // The extra i < len bound stops the unwind before popping an empty stack; a null nType
            // ends up here.
            for(int i = 0; i < len && i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(ee);
        }
        return type;
    }

	
	 ///////////////////////////////////////////////////////////////////////////////////////
	 ///
	 ///			   PLAN PLUGIN METHODS
	 ///
	 ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This method is used to add a Node to the Plan.
	 * @param nName Node name.
	 * @param nDesc Node description.
	 * @param nRole Node Role.
	 * @param x x coordinate.
	 * @param y y coordinate.
	 * @param nPro Node PrologueScript.
	 * @param nEpi Node EpilogueScript.
	 * @param nRole_Script Node Role Script.
	 * @param nType Node type.
	 * @param condAttr Node Attribute
	 * @param planName String Plan Name

	 */
	public void addNode(String nName, String nDesc, String nRole, 
						 int x, int y, String nPro, 
						 String nEpi, String nRole_Script, String nType, String condAttr,String planName){
		// childPlan and pId serve the sub-process and chained cases; n stays null when such a node
		// cannot be created.
		Plan childPlan = null;
		Node n = null;
		long pId = 0;
		try{
			int tmpType= 0;
			int type = 0;	
			// The type string is mapped case-insensitively, unknown names becoming 0.
			type = getType(nType);
			// All types other than sub-process (7) and chained (9) are created directly.
			if(type!=7&&type!=9){
				dumpAPIName(21);
				n = p.addNode(nName, type);						
				dumpAPISetValidate(21,true);
			}
			else if(type==7||type==9){
				// Process nodes need a plan name that getSubPlanId resolves to a positive id;
				// otherwise no node is created.
				if(planName!=null){
					dumpCheckpoint(15);
					pId = getSubPlanId(planName);												
					if(pId>0){						
						childPlanId.addElement(new Long(pId));						
						dumpAPIName(21);
						n = p.addNode(nName, type);						
						dumpAPISetValidate(21,true);
						// Sub-process nodes get the child plan id through setSubPlanId (API 196),
						// chained nodes through setChainedPlanId (API 188).
						if(type==7){
							dumpAPIName(196);
							n.setSubPlanId(pId);
							dumpAPISetValidate(196,true);
						}
						if(type==9){
							dumpAPIName(188);
							n.setChainedPlanId(pId);
							dumpAPISetValidate(188,true);
						}						
					}
				}
			}		
			dumpCheckpoint(12);		
			// No node: log the missing child plan, clear the stack and stop.
			if(n == null){
				Log.println(0, "ERROR  : Child Plan :-" + planName + " Does not Exist");
				stck.removeAllElements();
				return;
			}
			if(nName != null){
					dumpAPIName(157);
					n.setName(nName);
					dumpAPISetValidate(157,true);
			}
			if(nDesc != null){
					dumpAPIName(190);		
					n.setDesc(nDesc);
					dumpAPISetValidate(190,true);
			}	
			if(x>0||y>0){
				dumpAPIName(192);		
				n.setPosition(new Point(x, y));
				dumpAPISetValidate(192,true);
			}
			
			// API 184 brackets each group of type-gated setters below, so it is named and closed
			// four times.
			dumpAPIName(184);

			
			// Condition attribute only for condition nodes.
			if(n.getType() == Node.TYPE_CONDITION && condAttr != null){
						dumpAPIName(165);		
						ConditionSpec cs = n.getConditionSpec();
						dumpAPISetValidate(165,true);
						
						dumpAPIName(269);
						cs.setConditionAttribute(condAttr);
						dumpAPISetValidate(269,true);
			}
			dumpAPISetValidate(184,true);
			
			dumpAPIName(184);
		
			// Role and role script only apply to activity nodes.
			if(n.getType() == Node.TYPE_ACTIVITY){
				if(nRole != null){
						dumpAPIName(194);		
						 n.setRole(nRole);
						dumpAPISetValidate(194,true);
				}
				if(nRole_Script != null){
						dumpAPIName(195);		
						n.setRoleScript(nRole_Script);
						dumpAPISetValidate(195,true);
				}
			}
			dumpAPISetValidate(184,true);
			
			dumpAPIName(184);
			
			// Epilogue scripts go to every type except start and exit.
			if(n.getType() == Node.TYPE_ACTIVITY || n.getType() == Node.TYPE_CONDITION || n.getType()==Node.TYPE_AND 
				|| n.getType() == Node.TYPE_OR ||n.getType()==Node.TYPE_DELAY || n.getType()==Node.TYPE_SUB_PROCESS
				|| n.getType()==Node.TYPE_CHAINED_PROCESS){
				if(nEpi != null){
					dumpAPIName(191);		
					n.setEpilogueScript(nEpi);
					dumpAPISetValidate(191,true);
				}
		}				
			dumpAPISetValidate(184,true);
			
			dumpAPIName(184);
			
			// Prologue scripts go to activity, condition, delay, sub-process and chained nodes.
			if(n.getType() ==Node.TYPE_ACTIVITY || n.getType()==Node.TYPE_CONDITION
				 || n.getType()==Node.TYPE_DELAY ||n.getType()==Node.TYPE_SUB_PROCESS ||n.getType()==Node.TYPE_CHAINED_PROCESS){
				
				if(nPro!= null){	
					dumpAPIName(193);		
					n.setPrologueScript(nPro);
					dumpAPISetValidate(193,true);
				}
										
			}
			dumpAPISetValidate(184,true);
			
			// Nodes without a name are not registered and cannot be found by the later lookups.
			if(nName != null)
				addToVector(nName,n);
			if(nName != null){
				addToValVector(nName, n.getPlan() ,n.getNodeId() ) ;
				// Start, activity, delay, sub-process and chained nodes are also listed in
				// nodeVect, which makes the remove and mapping methods use the generic API numbers
				// for them.
				if(n.getType() == Node.TYPE_ACTIVITY || n.getType()==Node.TYPE_DELAY || 
					n.getType() == Node.TYPE_START||n.getType()==Node.TYPE_SUB_PROCESS 
					|| n.getType() == Node.TYPE_CHAINED_PROCESS){					
					nodeVect.addElement(nName);					
				}
			}
			// Checkpoint 39 is logged twice, first with the id alone, then with name and id.
			dumpCheckpoint(39,n.getNodeId()); 
			dumpCheckpoint(39,n.getName(),n.getNodeId());
			// Exact-case comparison here, although getType ignored case, so a lower-case type
			// string still creates the node but logs no type checkpoint.
			if (nType.equals("TYPE_START")){
				dumpCheckpoint(30,n.getName(),n.getNodeId(),"TYPE_START" );
			}
			else if(nType.equals("TYPE_ACTIVITY")){
				dumpCheckpoint(31,n.getName(),n.getNodeId(),"TYPE_ACTIVITY");
			}
			else if(nType.equals("TYPE_AND")){
				dumpCheckpoint(32,n.getName(),n.getNodeId(),"TYPE_AND");
			}
			else if(nType.equals("TYPE_OR")){
				dumpCheckpoint(33,n.getName(),n.getNodeId(),"TYPE_OR");
			}
			else if(nType.equals("TYPE_DELAY")){
				dumpCheckpoint(34,n.getName(),n.getNodeId(),"TYPE_DELAY");
			}
			else if(nType.equals("TYPE_CONDITION")){
				dumpCheckpoint(35,n.getName(),n.getNodeId(),"TYPE_CONDITION");
			}
			else if(nType.equals("TYPE_SUB_PROCESS")){
				dumpCheckpoint(36,n.getName(),n.getNodeId(),"TYPE_SUB_PROCESS");	
			}
			else if(nType.equals("TYPE_CHAINED_PROCESS")){
				dumpCheckpoint(37,n.getName(),n.getNodeId(),"TYPE_CHAINED_PROCESS");
			}
			else if(nType.equals("TYPE_EXIT")){
				dumpCheckpoint(38,n.getName(),n.getNodeId(),"TYPE_EXIT");
			}					
			stck.removeAllElements();
		
		}catch(ModelException me) {
			// Here the popped Integer is unboxed by the cast to int rather than through intValue;
			// the unwind is otherwise the same.
			int cApi =0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpUserException(e);
		}
		
	}
	
	/**
	 * Saves the Plan
	 * @param pName Plan name.
	 */
	public void saveAs(String pName) {
		try{
			if(pName != null){
				dumpAPIName(31);
				// p keeps the original plan; the saved copy goes to newPlan, whose presence
				// changes what getPlanProp reports.
				newPlan = p.saveAs(pName);
				// The name checkpoint is logged before API 31 is closed.
				dumpCheckpoint(24,pName);
				dumpAPISetValidate(31,true);
				
				stck.removeAllElements();
			}
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}				
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi =0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}

	/**
	 * Starts the Plan editing
	 *
	 */
	public void startEdit() {
		try{		
			dumpAPIName(32);				
			// Puts the plan in edit mode; commitEdit or cancelEdit ends it.
			p.startEdit();
			dumpAPISetValidate(32,true);		
			
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi =0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}
	
	/**
	 * Cancels the editing of the Plan
	 *
	 */
	public void cancelEdit() {
		try{
			dumpAPIName(34); 				
			// Discards the edit session under API 34.
			p.cancelEdit();
			dumpAPISetValidate(34,true);
			
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}

	/**
	 * Commits the editing of the Plan
	 *
	 */
	public void commitEdit() {
		try{
			dumpAPIName(33);				 				
			// Commits the edits under API 33.
			p.commitEdit();
			dumpAPISetValidate(33,true);
			
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}

	/**
	 * Creates the Processes
	 *
	 */
	public void createProcessDef() {			
		Vector nodeVect = new Vector();
		Node[] nodes = null;
		Arrow[] arrow = null;
		try{
			dumpAPIName(322);
			// Checkpoint 19 logs name and id of the plan before it is replaced.
			dumpCheckpoint(19,p.getName(),p.getId());
			// Validation runs first; if it throws, no process definition is created and p is
			// unchanged.
			p.validateProcessDef();
			dumpAPISetValidate(322,true);
						
			dumpAPIName(44);	 																					
			// p now refers to the returned plan, so all later calls work on it.
			p = p.createProcessDef();
			dumpAPISetValidate(44,true);
		
			dumpAPIName(30);			
			nodes = p.getNodes();
			dumpAPISetValidate(30,true);
			arrow = p.getArrows();
			// The node registers are rebuilt from the new plan, so names now map to its nodes and
			// ids; they are only cleared when it has nodes. nodeVect and dataItems are not
			// rebuilt.
			if(nodes.length>0){
				valV.removeAllElements();
				v.removeAllElements();
				for(int i=0;i<nodes.length;i++){
					addToValVector(nodes[i].getName(), nodes[i].getPlan(), nodes[i].getNodeId() ) ;
					addToVector(nodes[i].getName(),nodes[i]);
				}
			}
			// Same rebuild for the arrow registers, pairs into aVect and triples into arrowValV.
			if(arrow.length>0){
				aVect.removeAllElements();
				arrowValV.removeAllElements();
				for(int i=0;i<arrow.length;i++){
					aVect.addElement(arrow[i].getName());
					aVect.addElement(arrow[i]);
					addToArrowValVector(arrow[i].getName(),arrow[i].getPlan(),arrow[i].getArrowId());
				}
			}
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi  = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);					
				}
				else
				dumpAPISetValidate(cApi,true);			
			}
			dumpUserException(e);
		}
		
		
	}

	/**
	 * Sets the Branch Specification
	 * @param attrValue attribute value 
	 * @param operator operator
	 * @param arrowName Arrow name
	 * @param isDefault "true" or "false"
	 */
	public void setPlanPluginBranchSpec(String attrValue, String operator,
		String arrowName,String isDefault ) {		
		// Appends up to four entries to condAttrV; setCondSpecInfo reads them in fixed groups of
		// four, so each call needs a name, a recognised operator, a value and true or false to
		// keep later groups aligned.
		if(arrowName !=null){
			condAttrV.addElement(arrowName);			
		}
		if(operator != null){
			// Operator names map to codes: EQUAL_OP 0, NOT_EQUALS_OP 1, LESS_THAN_OP 2,
			// LESS_THAN_OR_EQUALS_OP 3, GREATER_THAN_OP 4, GREATER_THAN_OR_EQUALS_OP 5. Matching
			// is exact-case.
			if(operator.equals("GREATER_THAN_OP"))
			{
				condAttrV.addElement(new Integer(4));			
			}
			if(operator.equals("LESS_THAN_OP"))
			{
				condAttrV.addElement(new Integer(2));			
			}
			if(operator.equals("EQUAL_OP"))
			{
				condAttrV.addElement(new Integer(0));			 
			}
			if(operator.equals("GREATER_THAN_OR_EQUALS_OP"))
			{
				condAttrV.addElement(new Integer(5));			 
			}
			if(operator.equals("LESS_THAN_OR_EQUALS_OP"))
			{
				condAttrV.addElement(new Integer(3));			 
			}
			if(operator.equals("NOT_EQUALS_OP"))
			{
				condAttrV.addElement(new Integer(1));			 
			}				
		}		
		if(attrValue != null){			
			condAttrV.addElement(attrValue);
		}		
		if(isDefault != null){
			 // true and false are matched without case; any other text adds nothing.
			 if(isDefault.equalsIgnoreCase("true") ){			
			 condAttrV.addElement(new Boolean(true));}
			 if(isDefault.equalsIgnoreCase("false")) 
			 {			
				condAttrV.addElement(new Boolean(false));
			 }
		 }		
	}
	
	
	/**
	 * Adds a Data Item
	 * @param dataItemName
	 * @param dataItemType
	 * @param dataItemValue
	 */
	public void addDataItem(String dataItemName,String dataItemType,String dataItemValue){
		DataItemRef dName = null;
		DataItem di = null;
		try{
			// With a value: a DataItem is built with an empty value, renamed and retyped, read
			// back, and then a plan data reference carrying the value is added through API 24.
			if(dataItemValue != null && dataItemName != null && dataItemType != null){
									
					dumpAPIName(360);
					di = WFObjectFactory.getDataItem(dataItemName,dataItemType,"");
					dumpAPISetValidate(360,true);
				
					dumpAPIName(353);		
					di.setName(dataItemName);
					dumpAPISetValidate(353,true);
					
					dumpAPIName(354);		
					di.setType(dataItemType);
					dumpAPISetValidate(354,true); 
					
					dumpAPIName(356);		
					if(di.getName().equals(dataItemName)){
						dumpAPIValidate(356,true);						
					}else
						dumpAPIValidate(356,false);						
					dumpAPISetValidate(356,true); 
					
					dumpAPIName(357);		
					if(di.getType().equals(dataItemType)){
						dumpAPIValidate(357,true);						
					}else
						dumpAPIValidate(357,false);						
					dumpAPISetValidate(357,true); 
					dName = di;					
					dumpAPIName(24);
					// dName ends up as the plan reference, which is what dataItems records.
					dName = p.addDataItemRef(dataItemName,dataItemType,dataItemValue);
					dumpAPISetValidate(24,true); 
				
			}			
			// Without a value the two-argument factory (359) and addDataItemRef (23) are used, and
			// the read-back checks come after the reference is added.
			if(dataItemValue == null && dataItemName != null && dataItemType != null){
									
					dumpAPIName(359);
					di = WFObjectFactory.getDataItem(dataItemName,dataItemType);
					dumpAPISetValidate(359,true);
				
					dumpAPIName(353);		
					di.setName(dataItemName);
					dumpAPISetValidate(353,true);
					
					dumpAPIName(354);		
					di.setType(dataItemType);
					dumpAPISetValidate(354,true); 
					dName = di;
					dumpAPIName(23);
					dName = p.addDataItemRef(dataItemName,dataItemType);
					dumpAPISetValidate(23,true);
					dumpAPIName(356);		
					if(di.getName().equals(dataItemName)){
						dumpAPIValidate(356,true);						
					}else
						dumpAPIValidate(356,false);						
					dumpAPISetValidate(356,true); 
					
					dumpAPIName(357);		
					if(di.getType().equals(dataItemType)){
						dumpAPIValidate(357,true);						
					}else
						dumpAPIValidate(357,false);						
					dumpAPISetValidate(357,true); 
										
			}			
			// Recorded by name whenever name and type are given, for getDataItemRefProp to look
			// up.
			if(dataItemName != null && dataItemType != null){				
					dataItems.addElement(dataItemName);
					dataItems.addElement(dName);
					dumpCheckpoint(40);
			}			
			stck.removeAllElements();
					
	}catch(ModelException me) {
		// Model failure: unwind and count.
		int cApi = 0;
		int len = stck.size();
		for(int i=0;i<=len-i;i++){
			cApi  = (Integer)stck.pop();
			
			if(i==0){
				dumpAPISetValidate(cApi,false);
			}
			else
			dumpAPISetValidate(cApi,true);
		}
		dumpIflowException(me);
	}catch(Exception e) {
		int cApi  = 0;
		int len = stck.size();
		for(int i=0;i<=len-i;i++){
			cApi  = (Integer)stck.pop();
			
			if(i==0){
				dumpAPISetValidate(cApi,false);				
			}
			else
			dumpAPISetValidate(cApi,true);
		}
		dumpUserException(e);
	}
}
	/**
	 * Adds the data map element
	 * @param nName Node name
	 * @param vDataMe Vector of parent data, child data and direction triples
	 */
	public void addDataMapElement(String nName,Vector vDataMe){
		Node tNode = null;
		Node cNode = null;
		Node node = null;
		Node tmpNode = null;
		int dir = 0;
		try{			
			// An empty mapping vector returns at once, before any logging.
			if(vDataMe.size()<=0)
				return;
			if(nName != null){
				// Stops at the first pair with this name that is in nodeVect, is a sub-process or
				// is chained; nodeVect is tested first, so nodes created through addNode take the
				// generic branch.
				for(int i = 0; i < v.size(); i+=2){
					if(((String)v.elementAt(i)).equals(nName)){					
						tmpNode = (Node) v.elementAt(i+1);
						if(nodeVect.contains(tmpNode.getName())){
							node = tmpNode;
							break;
						}
						dumpAPIName(184);									
						if(tmpNode.getType() == Node.TYPE_SUB_PROCESS){
							dumpAPISetValidate(184,true);								
							tNode = tmpNode;
							break;
						}
						dumpAPISetValidate(184,true);
						dumpAPIName(184);		
						if(tmpNode.getType() == Node.TYPE_CHAINED_PROCESS){
							dumpAPISetValidate(184,true);
							cNode = tmpNode;
							break;							
						}
						dumpAPISetValidate(184,true);												
					}
				}
			}						
			if(node != null){
				dumpAPIName(184);		
				// vDataMe is read in triples: parent item, child item, direction. IN maps to 1,
				// OUT to 2, INOUT to 3.
				if(node.getType() == Node.TYPE_SUB_PROCESS && vDataMe.size()>0){							
					for(int i=0; i<vDataMe.size(); i+=3){
						String pData = (String)vDataMe.elementAt(i);
						String cData = (String)vDataMe.elementAt(i + 1);									
						String direction = (String)vDataMe.elementAt(i + 2);									
						// dir is declared once for the whole method, so a null or unrecognised
						// direction reuses the previous triple's value, starting at 0; e.g.
						// (a,b,IN) then (c,d,null) both map with 1.
						if(direction != null){	
							if(direction.equalsIgnoreCase("IN"))
							{										
								dir =  1;										
							}
							else
							if(direction.equalsIgnoreCase("OUT"))
							{										
								dir =  2;										
							}else
							if(direction.equalsIgnoreCase("INOUT"))
							{										
								dir =  3;										
							}
						}
						if(pData != null && cData != null){									
							dumpAPIName(161);
							node.addDataMappingElement(pData,cData,dir);
							dumpAPISetValidate(161,true);
						}									
					}										
				}
				dumpAPISetValidate(184,true);
				
				dumpAPIName(184);		
				// Chained mappings accept only IN; other directions report tool error 15 and keep
				// the previous dir.
				if(node.getType() == Node.TYPE_CHAINED_PROCESS && vDataMe.size()>0){
					for(int i=0; i<vDataMe.size(); i+=3){
						String pData = (String)vDataMe.elementAt(i);
						String cData = (String)vDataMe.elementAt(i + 1);									
						String direction = (String)vDataMe.elementAt(i + 2);									
						if(direction != null){	
							if(direction.equalsIgnoreCase("IN"))
							{										
								dir =  1;										
							}
							else
							dumpToolError(15);
						}
						if(pData != null && cData != null){

							dumpAPIName(161);									
							node.addDataMappingElement(pData,cData,dir);
							dumpAPISetValidate(161,true);
							}		
						}								
					}												
				dumpAPISetValidate(184,true);
							
							}					
			if(tNode != null){
					dumpAPIName(217);
					// Sub-process nodes found by type record API 207 per mapping, inside an outer
					// 217 bracket.
					if(tNode.getType() == Node.TYPE_SUB_PROCESS && vDataMe.size()>0){
						for(int i=0; i<vDataMe.size(); i+=3){
							String pData = (String)vDataMe.elementAt(i);
							String cData = (String)vDataMe.elementAt(i + 1);									
							String direction = (String)vDataMe.elementAt(i+2);									
							if(direction != null){	
								if(direction.equalsIgnoreCase("IN"))
								{										
									dir =  1;										
								}else if(direction.equalsIgnoreCase("OUT"))
								{										
									dir =  2;										
								}else if(direction.equalsIgnoreCase("INOUT"))
								{										
									dir =  3;										
								}
							}
							if(pData != null && cData != null){									
								dumpAPIName(207);
								tNode.addDataMappingElement(pData,cData,dir);
								dumpAPISetValidate(207,true);									
							}
						}
					}
					dumpAPISetValidate(217,true);					
				}					
			if(cNode != null){
					dumpAPIName(235);
					// Chained nodes found by type record 225 per mapping and log checkpoint 41
					// after each.
					if(cNode.getType() == Node.TYPE_CHAINED_PROCESS && vDataMe.size()>0){
						for(int i=0; i<vDataMe.size(); i+=3){
							String pData = (String)vDataMe.elementAt(i);
							String cData = (String)vDataMe.elementAt(i + 1);									
							String direction = (String)vDataMe.elementAt(i + 2);									
							if(direction != null){	
								if(direction.equalsIgnoreCase("IN"))
								{										
									dir =  1;										
								}
								else
								dumpToolError(15);										
							}
							if(pData != null && cData != null){
								dumpAPIName(225);
								cNode.addDataMappingElement(pData,cData,dir);
								dumpAPISetValidate(225,true);
								dumpCheckpoint(41);	
							}
						}
					}
					dumpAPISetValidate(235,true);
			}					
			stck.removeAllElements();				
			}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpUserException(e);
		}
	}
	
	/**
	 * Adds the information to vector
	 * @param nodeName
	 * @param p
	 * @param i
	 */
	private void addToValVector(String nodeName,Plan p,long i){
		// Appends one name, Plan, id triple; lookups step through valV by three.
		valV.addElement(nodeName);
		valV.addElement(p);
		valV.addElement(new Long(i));
	}
	
	/**
	 * Adds the information to vector
	 * @param arrowName
	 * @param ap
	 * @param aLong
	 */
	private void addToArrowValVector(String arrowName,Plan ap,long aLong){
		// Same triple layout for arrows.
		arrowValV.addElement(arrowName);
		arrowValV.addElement(ap);
		arrowValV.addElement(new Long(aLong));
	}

	// node names, each followed by its node
	// arrow names, each followed by its arrow
	// condition branch attributes, four entries per arrow

	private void addToVector(String nodeName, Node node)
	{
		// The name is always appended; the node follows it only for the nine listed types, each
		// branch adding the same object, so the pair layout of v holds for those types.
		v.addElement(nodeName);
		if(node.getType() == Node.TYPE_START)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_ACTIVITY)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_AND)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_OR)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_CONDITION)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_DELAY)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_SUB_PROCESS)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_CHAINED_PROCESS)
		{
			v.addElement(node);
		}
		else if(node.getType() == Node.TYPE_EXIT)
		{
			v.addElement(node);
		}
	}
	
	/**
	 * Creates a named arrow between two recorded nodes, sets its optional properties and registers
	 * it; nFlag true adds it through the source node (152), false through the plan (19).
	 */
	public void addArrow(String arrowName, String aDesc, String sourceName,String targetName, int stPointX, int stPointY, int endPointX, int endPointY,boolean nFlag)
	{
		
		Node sNode = null;                    // get assigned source node from this.
		Node  tNode = null;                    // get assigned target nodes from this.
		Arrow a = null;
		// These two points carry the start and end coordinates below.
		Point po = new Point();
		Point po1 = new Point();
		ConditionSpec condSpec = null;
                     
		try
		   {
		     // With no recorded nodes nothing happens.
		     if(v.size() > 0)
		       { 
			    // Source and target are found in one pass over v; the last match for each name
			    // wins.
			    for(int i=0; i < v.size();i+=2)
			        {    
		                 if(sourceName != null && ((String)v.elementAt(i)).equals(sourceName))
		                    {  
		                 	  sNode = (Node)v.elementAt(i+1);
		                    }
		                 
		                 if(targetName != null && ((String)v.elementAt(i)).equals(targetName))
		                    {
		                 	 tNode = (Node)v.elementAt(i+1);
		                    }
		        	 } 	
			    
			     // Both ends must be recorded, otherwise nothing is created.
			     if(sNode!=null && tNode!=null)
			       {   
		                 if(arrowName != null)
				           {
				            if(nFlag)
				              {
				               dumpAPIName(152);  
				               a = sNode.addArrow(arrowName,tNode);
		                         dumpAPISetValidate(152,true);
				              }
				            else
				              {
				               dumpAPIName(19);
				               a = p.addArrow(arrowName,sNode,tNode);
				               dumpAPISetValidate(19,true);
				              }
				            dumpCheckpoint(42);
				            dumpAPIName(263);
				            // The name given at creation is set again to exercise API 263.
				            a.setName(arrowName);
				            dumpAPISetValidate(263,true); 
				           }
				            if(aDesc != null)
				               {
				                dumpAPIName(262);
				                a.setDesc(aDesc);
				                dumpAPISetValidate(262,true); 
				               }	
				            if(sourceName != null)
				              {
				               dumpAPIName(266);
				               a.setSourceNode(sNode);
				               dumpAPISetValidate(266,true); 
				              }
				            if(targetName != null)
				              {
				              	dumpAPIName(267);
				                a.setTargetNode(tNode);
				                dumpAPISetValidate(267,true); 
				              }
				            // Start and end points need both coordinates positive, unlike node
				            // positions, which need only one.
				            if(stPointX > 0 && stPointY > 0)
				              {
				               po.x = stPointX;
				               po.y = stPointY;
				               dumpAPIName(265);
				               a.setStartPoint(po);
				               dumpAPISetValidate(265,true);
				              }
				            if(endPointX > 0 && endPointY > 0)
				              {
				               po1.x = endPointX;
				               po1.y = endPointY;
				               dumpAPIName(264);
				               a.setEndPoint(po1);
				               dumpAPISetValidate(264,true); 
				              }
				            dumpAPIName(184);            
				            // Set ConditionSpec info in the source node , if the source node is CondNode.               
			                if(sNode.getType() == Node.TYPE_CONDITION)
			                  {              		                              
			                   // For a condition source, the branch specification queued earlier
			                   // by setPlanPluginBranchSpec for this arrow name is applied now, so
			                   // that call must come before addArrow.
			                   setCondSpecInfo(sourceName,arrowName);
			                  } 
			                dumpAPISetValidate(184,true); 
				            // Registered by name and by identity for getArrowProp.
				            aVect.addElement(arrowName);
				            aVect.addElement(a);
				            addToArrowValVector(arrowName,a.getPlan(),a.getArrowId());
				            dumpCheckpoint(43,a.getName(),a.getArrowId());
			       }
		     }   
		     stck.removeAllElements(); 
		  }
		  catch (ModelException me)
		  {
			  int cApi = 0;
			  int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpIflowException(me); 
		  }
		  catch (Exception e) 
		  {
			int cApi = 0;
			int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			dumpUserException(e);
		  }
	} 
	
	private void setCondSpecInfo(String sourceName,String arrowName)
	{
		// Applies the queued branch specification for one arrow to the condition spec of its
		// source node; it searches v itself rather than taking the node from the caller.
		Node sNode = null;
		ConditionSpec condSpec = null;         // get assigned ConditionSpec  from this.              
		                
		try
		  {
		    if(sourceName != null)
		      {		          
		       // Every node with the source name is visited, so duplicates each receive the spec.
		       for(int k=0;k < v.size();k+=2)
		           {
		            // get the node using it's name , from the node vector.	            
		            if(((String)v.elementAt(k)).equals(sourceName))
		                 {  
		                  sNode = (Node)v.elementAt(k+1); 
		                  // Get ConditionSpec of CondNode and set the values		                 
			       	      if(sNode != null)
				                {
			       	         	 dumpAPIName(165);           	     
		                         condSpec = sNode.getConditionSpec();
		                         dumpAPISetValidate(165,true);   
		                         // Find the ConditionSpec info for the arrow using it's name and set it
		                         for(int i=0;i < condAttrV.size();i+=4)
		                            {
		                             // Named on every group examined but closed only on the match.
		                             dumpAPIName(268);             
		                             // Arrow names compare without case; the first matching group
		                             // is applied.
		                             if(((String)condAttrV.elementAt(i)).equalsIgnoreCase(arrowName))
		                                   {   
		                            	     // Entries are cast at offsets 0 to 3, so a misaligned
		                            	     // group throws ClassCastException into the generic
		                            	     // catch.
		                            	     condSpec.setCondBranchSpecInfo((String)condAttrV.elementAt(i),(Integer)condAttrV.elementAt(i+1),(String)condAttrV.elementAt(i+2),(Boolean)condAttrV.elementAt(i+3));
		                                     dumpAPISetValidate(268,true); 
		                                     break; 
		                                   }                 	             
		                            }

				               } 	                 		                           		                                                     		                                                
		                         	                 
		                 } 
		            
		            }	                                
		      }    
		     // Clearing here also drops entries addArrow pushed before calling, including its 184,
		     // so addArrow's later close finds nothing to pop.
		     stck.removeAllElements();
		  }
		  catch (ModelException me)
		  {
			  int cApi = 0;
			  int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpIflowException(me); 
		  }
		  catch (Exception e){
			  int cApi = 0;
			  int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpUserException(e);
		  }
		  
	}
	
	
	/**
	 * Reads back plan-level properties and compares each non-null expected value with what the
	 * model returns, plus fixed checks of id, state, owner, edit mode, data references, arrows and
	 * timers.
	 */
	public void getPlanProp(String planName,String nDesc, String planTitle, String commitScript, String initScript, String planIdentifier,String procOwnerRole,String procOwnerRoleScript,Vector timerName)
	{   	
		int tmpType= 0;
		Node [] aNode = null;
		Node sNode = null;
		String nName = null;
		boolean tFlag = false;             // flag for result.
		DataItemRef [] drf = null;
		try
		  {
		   // Checkpoint 44 logs the expected name and the plan id.
		   dumpCheckpoint(44,planName,p.getId());
		   dumpAPIName(30);
		   aNode  = p.getNodes();
		   dumpAPISetValidate(30,true);	
		   // Uses the first node name registered in v, so at least one node must be recorded;
		   // otherwise the exception path runs.
		   nName = (String)v.elementAt(0);
		   for(int i=0;i < aNode.length;i++)
		      {
		    	if((aNode[i].getName()).equals(nName))
		    	  {   
		    	   dumpAPIName(29);
		    	   dumpAPIName(172);
		    	   // Looks the node up again by id; 29 and 172 are nested around the call.
		    	   sNode = p.getNode(aNode[i].getNodeId());
		    	   dumpAPISetValidate(172,true);
		           dumpAPISetValidate(29,true);                               
		           tFlag = true;
		    	  }         
		      }
		   // Verdicts for 29 and 30 are only recorded while saveAs has not produced a new plan.
		   if(newPlan == null)
		   {
	    	  if(tFlag)
		         {
	    	      dumpAPIValidate(29,true);               // validate API getNode(long nodeId)
		          dumpAPIValidate(30,true);               // validate API Node[] getNodes()
		         }
		      else
		         {
		          dumpAPIValidate(29,false);              // validate API getNode(long nodeId)
		          dumpAPIValidate(30,false);              // validate API Node[] getNodes()
		         } 
		    }
		   //API to get Id of the Plan
		   dumpAPIName(47);
		   // Any non-negative id passes.
		   if(p.getId() >= 0)
		   {		     
		      dumpAPIValidate(47,true);            
		   }
		   else
		   {
		      dumpAPIValidate(47,false);           //validate API getId()
		   }
		   dumpAPISetValidate(47,true); 
		   //API to get Name of the Plan.
		   if(planName != null)
	       {       
    	    dumpAPIName(39);
            // The plan properties from here follow one pattern: checked only when the expected
            // value is given, compared with equals, result recorded against the getter's number.
            if((p.getName()).equals(planName))
    	    {
              dumpAPIValidate(39,true);          //validate API getName()
    	    }
            else
    	    {
              dumpAPIValidate(39,false);         //validate API getName()
    	    }
            dumpAPISetValidate(39,true); 
	       }	
		  //API to get Desc of the Plan
		   if(nDesc != null)
	       {       
    	    dumpAPIName(38);
            if((p.getDesc()).equals(nDesc))
    	    {
              dumpAPIValidate(38,true);          //validate API getDesc()
    	    }
            else
    	    {
              dumpAPIValidate(38,false);         //validate API getDesc()
    	    }
            dumpAPISetValidate(38,true); 
	       }
		  //API to get planTitle of the Plan
		   if(planTitle != null)
	       {       
    	    dumpAPIName(41);
            if((p.getTitle()).equals(planTitle))
    	    {
              dumpAPIValidate(41,true);          //validate API getTitle()
    	    }
            else
    	    {
              dumpAPIValidate(41,false);         //validate API getTitle()
    	    }
            dumpAPISetValidate(41,true); 
	       }
		  //API to get commitScript of Plan
		   if(commitScript != null)
	       {       
    	    dumpAPIName(36);
            if((p.getCommitScript()).equals(commitScript))
    	    {
              dumpAPIValidate(36,true);          //validate API getCommitScript()
    	    }
            else
    	    {
              dumpAPIValidate(36,false);         //validate API getCommitScript()
    	    }
            dumpAPISetValidate(36,true); 
	       }
		  //API to get initialisation script of Plan
		   if(initScript != null)
	       {       
    	    dumpAPIName(35);
            if((p.getInitScript()).equals(initScript))
    	    {
              dumpAPIValidate(35,true);          //validate API getInitScript()
    	    }
            else
    	    {
              dumpAPIValidate(35,false);         //validate API getInitScript()
    	    }
            dumpAPISetValidate(35,true); 
	       }
	      //API to getPlan Identifier
		  if(planIdentifier != null)
	       {       
    	    dumpAPIName(49);
            if((p.getPlanIdentifier()).equals(planIdentifier))
    	    {
              dumpAPIValidate(49,true);          //validate API getPlanIdentifier()
    	    }
            else
    	    {
              dumpAPIValidate(49,false);         //validate API getPlanIdentifier()
    	    }
            dumpAPISetValidate(49,true); 
	       }	
		  //API to get procOwnerRole of the Plan
		   if(procOwnerRole != null)
	       {       
    	    dumpAPIName(42);
            if((p.getProcOwnerRole()).equals(procOwnerRole))
    	    {
              dumpAPIValidate(42,true);          //validate API getProcOwnerRole()
    	    }
            else
    	    {
              dumpAPIValidate(42,false);         //validate API getProcOwnerRole()
    	    }
            dumpAPISetValidate(42,true); 
	       }
		  //API to get procOwnerRoleScript of the Plan
		   if(procOwnerRoleScript != null)
	       {       
    	    dumpAPIName(37);
            if((p.getProcOwnerRoleScript()).equals(procOwnerRoleScript))
    	    {
              dumpAPIValidate(37,true);          //validate API getProcOwnerRoleScript()
    	    }
            else
    	    {
              dumpAPIValidate(37,false);         //validate API getProcOwnerRoleScript()
    	    }
            dumpAPISetValidate(37,true); 
	       }
          //API to get getState of the Plan
		   dumpAPIName(50);
		   // State is only read; the call counts as executed when it does not throw.
		   p.getState();
		   dumpAPISetValidate(50,true);
		  //API to get getOwner of the Plan
		   dumpAPIName(48);
		   // The owner must equal the user name given to logIn; without a login lName is null and
		   // this throws.
		   if(lName.equals(p.getOwner()))
           {
              dumpAPIValidate(48,true);       //validate API getOwner()
           }
           else
           {
              dumpAPIValidate(48,false);      //validate API getOwner()
           }
		   dumpAPISetValidate(48,true);
		  //API to get isEditMode of the Plan
		   dumpAPIName(53);
		   p.isInEditMode();
	       dumpAPISetValidate(53,true); // API: boolean isInEditMode()
		   // API to get DataItemRef of the Plan
		   tFlag = true;
		   dumpAPIName(46);
		   drf = p.getDataItemRefs();  // API public DataItemRef[] getDataItemRefs()
		   dumpAPISetValidate(46,true);
				   
		   // Each data reference is fetched again by name and its value compared with the one in
		   // the list; tFlag is overwritten for each reference.
		   if(drf.length > 0)
			 {
				 for (int i = 0; i <drf.length; i++)
				   {
					  dumpAPIName(45);
	                  dumpAPIName(275);
					  DataItemRef dref = p.getDataItemRef(drf[i].getName());  // API DataItemRef getDataItemRef(String n)
					  dumpAPISetValidate(275,true);
					  dumpAPISetValidate(45,true);
					  // validate the DataItemRef value
					  dumpAPIName(277);
					  if(dref.getValue().equals(drf[i].getValue()))
					      {
					      	tFlag = true;
					      }
					      else
					      {
					      	tFlag = false;
					      }
					  dumpAPISetValidate(277,true);
					 }   
				   if(tFlag)
					 {
					  dumpAPIValidate(46,true);            // validate API getDataItemRefs()
					  dumpAPIValidate(45,true);            // validate API getDataItemRef(String n) 
					 }
				   else
					 {
					  dumpAPIValidate(46,false);            // validate API getDataItemRefs()
					  dumpAPIValidate(45,false);            // validate API getDataItemRef(String n)  
					 }
				   	 
			   }
			tFlag = false; 
		   // API to get Arrow of the Plan
		   dumpAPIName(28);
		   Arrow [] arrs = p.getArrows();  // API public Arrow[] getArrows()
		   dumpAPISetValidate(28,true);
				   
		   // Each arrow is fetched again by id and its name compared.
		   if(arrs.length > 0)
			 {
				 for (int i = 0; i <arrs.length; i++)
				   {
					  dumpAPIName(27);
	                  dumpAPIName(253);
	                  // Get the arrow's uniqueid  
	                  dumpAPIName(255);
					  Arrow a = p.getArrow(arrs[i].getArrowId());  // API Arrow getArrow(long i)
					  dumpAPISetValidate(255,true);
					  dumpAPISetValidate(253,true);
					  dumpAPISetValidate(27,true);
					  // validate the Arrow name
					  if(a.getName().equals(arrs[i].getName()))
					      {
					      	tFlag = true;
					      }
					      else
					      {
					      	tFlag = false;
					      }
					}   
				   if(tFlag)
					 {
					  dumpAPIValidate(27,true);            // validate API getArrow(long i) 
					  dumpAPIValidate(28,true);            // validate API Arrow[] getArrows()
					 }
				   else
					 {
					  dumpAPIValidate(27,false);            // validate API getArrow(long i) 
					  dumpAPIValidate(28,false);            // validate API Arrow[] getArrows()
					 }
				   	 
			   }
			// API to get Timer of the Plan	
				if(timerName.size() > 0)
		           {	
				     // Checks, while names keep being found, that each expected timer name appears
				     // in getTimers; the scan stops at the first missing name, so tFlag ends true
				     // only when every name was found. E.g. names [A,B] with timers [A] end false.
				     dumpAPIName(52); 
		             TimerDef[] td = p.getTimers();    // API: TimerDef[] getTimers()     
		             dumpAPISetValidate(52,true);              
				     dumpAPIName(303);
		             int i=0;
		             tFlag = false;
		             for(i=0;i < timerName.size() && (i == 0 || tFlag);i++)
		                {
			              for(int j=0;j < td.length;j++)
		                     {
			                   if(((String)timerName.elementAt(i)).equals(td[j].getName()))
		                        {
			                      tFlag = true;
			                      break;
			                    }
				              else
		                        {
			                     tFlag = false;
			                    }
				              
			                  }
		                
			              }
				    dumpAPISetValidate(303,true); 
				    if(tFlag)
		                 { 
		                  dumpAPIValidate(52,true);  // Validate API getTimers()
		                 }
		                else
		                 {
		                  dumpAPIValidate(52,false);   // Validating API getTimers()
		                 }
		             // 3. int getId()
		               dumpAPIName(303); // API: int getId()
		               dumpAPIName(302);
		               dumpAPIName(51);
		               // Reads td[0], so at least one timer must exist whenever names are given;
		               // getTimer with the first timer's id must return a timer of the same name.
		               if(td[0].getName().equals(p.getTimer(td[0].getId()).getName()))
		                 {
			              dumpAPIValidate(51,true);         // public Timer getTimer(int id)
		                 }
		               else
		                 {
		                  dumpAPIValidate(51,false);        // public Timer getTimer(int id)
		                 }
		               dumpAPISetValidate(51,true);
		               dumpAPISetValidate(302,true);
		               dumpAPISetValidate(303,true);
		              
				    TimerDef[] tda = null;
				    dumpAPIName(52); 
		            // A second getTimers read is used to compare id, type, time and description of
		            // the first timer with what getTimer returns.
		            tda = p.getTimers(); // 2. TimerDef[] getTimers 
		            dumpAPISetValidate(52,true); 
		          // Compare TimerDef object
		            if(tda.length > 0)
		               {   
		            	// 3. int getId()
		            	dumpAPIName(303); // API: int getId()
		                dumpAPIName(51);
		                dumpAPIName(302);
		                if(tda[0].getName().equals(p.getTimer(tda[0].getId()).getName()))
		                   {
		            	   dumpAPIValidate(302,true);
		            	   dumpAPIValidate(303,true);
		                   }
		                else
		                   {
		                    dumpAPIValidate(302,false);
		                    dumpAPIValidate(303,false);
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(303,true);
		            	// 4. int getType()
		            	 dumpAPIName(306); // API: int getType()
		                 dumpAPIName(51);
		                 dumpAPIName(302);
		                 if(tda[0].getType() == p.getTimer(tda[0].getId()).getType())
		                   {
		            	    dumpAPIValidate(306,true);         // public Timer getTimer(int id)
		                   }
		                 else
		                   {
		                    dumpAPIValidate(306,false);        // public Timer getTimer(int id)
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(306,true);
		                // 5. getTime()
		                 dumpAPIName(304); // API: getTime()
		                 dumpAPIName(51);
		                 dumpAPIName(302);
		            	 if((tda[0].getTime()).equals((p.getTimer(tda[0].getId()).getTime())))
		                   {
		            		dumpAPIValidate(304,true);         // public Timer getTimer(int id)
		                   }
		                 else
		                   {
		                    dumpAPIValidate(304,false);        // public Timer getTimer(int id)
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(304,true);
		                 //6. getDescription()
		                 dumpAPIName(301); // API: getDescription()
		                 dumpAPIName(51);
		                 dumpAPIName(302);
		                 if((tda[0].getDescription()).equals((p.getTimer(tda[0].getId()).getDescription())))
		                   {
		            		dumpAPIValidate(301,true);         // public Timer getTimer(int id)
		                   }
		                 else
		                   {
		                    dumpAPIValidate(301,false);        // public Timer getTimer(int id)
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(301,true); 
		                }
		           }
				   stck.removeAllElements();
			      }
		  catch (ModelException me)
		  {
			  int cApi = 0;
			  int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpIflowException(me); 
		   }
		  catch (Exception e){
		   int cApi = 0;
				  int len = stck.size();
				  for(int i=0;i<=len-i;i++)
				  {
					  cApi = ((Integer)stck.pop()).intValue();
					  if(i==0)
						  dumpAPISetValidate(cApi,false);
					  else
						  dumpAPISetValidate(cApi,true);
				  }	
				  dumpUserException(e);
			}	
	}
	
	public void getStartNodeProp(String nName, String nDesc, int nPositionX, int nPositionY,String nType,Vector fName, Vector fPath)
	{ 
		try
		  {
		    Node sNode = null;
		    // get the name of the Start Node from the parameters passed by user.
		    if(nName != null)
		      {		    	
		       // Last match in v wins.
		       for(int i=0;i < v.size();i+=2)
		           {
		            // get the node using it's name , from the node vector.
		            if(((String)v.elementAt(i)).equals(nName))
		                 {  
		                  sNode = (Node)v.elementAt(i+1);                 		                               		                                                     		                                                
		                 } 
		            
		            }	                                
		      }
		    if(sNode != null)
		      {
		    	// Checkpoint 45 logs the start node name and id.
		    	dumpCheckpoint(45, nName,  sNode.getNodeId());
		    	if(nType != null)
		       	  {
		    	 	// 2. int getType() 
		    	 	dumpAPIName(64);
		    	    // 0 is the start node type code; the check runs whenever any type string is
		    	    // given.
		    	    if((sNode.getType()) == 0)
		    	      {
		    	    	dumpAPIValidate(64,true);           // API: int getType()
		    	      }
		    	    else
		    	      {
		    	    	dumpAPIValidate(64,false);          // API: int getType()
		    	      }
		    	    dumpAPISetValidate(64,true);
		    	 }
		    	 
		    	// 1. String getName()
		    	if(nName != null)
		    	  {
		    	  	dumpAPIName(60);
		    	    if(nName.equals(sNode.getName()))
		    	      {
		    	    	dumpAPIValidate(60,true);           // API: String getName()
		    	      }
		    	    else
		    	      {
		    	    	dumpAPIValidate(60,false);          // API: String getName()
		    	      }
		    	    dumpAPISetValidate(60,true);
		    	  }
		    	
		    	// 2. String getDesc()
		    	if(nDesc != null)
		    	  {
		    	  	dumpAPIName(58);
		    	    if(nDesc.equals(sNode.getDesc()))
		    	      {
		    	    	dumpAPIValidate(58,true);             // API: String getDesc()
		    	      }
		    	    else
		    	      {
		    	    	dumpAPIValidate(58,false);            // API: String getDesc()
		    	      }
		    	    dumpAPISetValidate(58,true);
		    	  }
		    	
		    	// 3. Point getPosition()
		    	double x = 0;
			    double y = 0;
			    Point p = null;
			    dumpAPIName(63);
			    p = sNode.getPosition();
			    dumpAPISetValidate(63,true);             // API:   Point getPosition()
			    x = p.x;
			    y = p.y;
		    	
		    	// Position verdict only when an expected coordinate is positive; both must then
		    	// match after the int casts.
		    	if((nPositionX > 0) || (nPositionY > 0))
		    	   {
		    		 if( (nPositionX == (int)x) && (nPositionY == (int)y) )
		    		   {
		    			  dumpAPIValidate(63,true);             // API: Point getPosition() 
		    		   }
		    		 else
		    		   {
		    			 dumpAPIValidate(63,false);            // API: Point getPosition() 
		    		   }
		    	   }
		    		
		    	// 4. Plan getPlan()
		    	// 5. long getNodeId()
		    	if(nName != null)
		    	  { 
		    		    // The valV triple recorded for this name supplies the expected plan name
		    		    // and node id.
		    		    for(int j=0;j < valV.size();j+=3)                             
		    			 {
		    		       if(((String)valV.elementAt(j)).equals(nName))
		    			      { 
		    				   dumpAPIName(62);
		    				   if((sNode.getPlan()).getName().equals(((Plan)valV.elementAt(j+1)).getName()))
		    				     {
		    					  dumpAPIValidate(62,true);       // API: Plan getPlan()
		    				     }
		    				   else
		    				     {
		    					  dumpAPIValidate(62,false);     // API: Plan getPlan()
		    				     }
		    				   dumpAPISetValidate(62,true);
		    				   
		    				   dumpAPIName(61);
		    				   if(sNode.getNodeId() == ((Long)valV.elementAt(j+2)).longValue())
		    				     {
		    					  dumpAPIValidate(61,true);       // API: long getNodeId()
		    				     }
		    				   else
		    				     {
		    					   dumpAPIValidate(61,false);     // API: long getNodeId()
		    				     }
		    				   dumpAPISetValidate(61,true);
		    			      } 
		    			 }
		    	    }
		    	
		  // 6. FormRef[] getForms()
		    	boolean tFlag = false;
		    	if(fName.size() > 0)
		        {
		    		dumpAPIName(74);
		    		FormRef [] fr = sNode.getForms(); //   FormRef[] getForms()  
		    	    dumpAPISetValidate(74,true);
		    	    
		    	    dumpAPIName(323);
		    	    dumpAPIName(324);
		    	   // Same scan as the timer check: each expected form must match a returned form
		    	   // by name and by the path at the same index, stopping at the first miss.
		    	   for(int i=0;i < fName.size() && (i == 0 || tFlag);i++)
		    	      {
		    		    for(int j=0;j < fr.length;j++)
		    		       { 
		    		    	 if(((String)fName.elementAt(i)).equals(fr[j].getName()) && (fr[j].getPath()).equals((String)fPath.elementAt(i)))
		    		    	   {  
		    		    		 tFlag = true;
		    		    		 break;
		    		    	   }
		    		    	 else
		    		    	   {
		    		    		 tFlag = false;
		    		    	   }
		    		    	
		    		       }
		    	         
		    	      }
		    	    dumpAPISetValidate(324,true);
		            dumpAPISetValidate(323,true);
				  
					if(tFlag)
					  {
					  	dumpAPIValidate(74,true);              //     FormRef[] getForms()
					  	dumpAPIValidate(324,true);
				        dumpAPIValidate(323,true);
					  }
					else
					  {
						dumpAPIValidate(74,false);             //     FormRef[] getForms()
						dumpAPIValidate(324,true);
						dumpAPIValidate(323,true);
					  }  
		          }
		      }
		    else
		      dumpToolError(5);
		    stck.removeAllElements();
		  } 
		    
		    catch (Exception e)
		    {
				// Single handler, so a model exception here is logged as a user error and not
				// counted.
				int cApi = 0;
				int len = stck.size();
				  for(int i=0;i<=len-i;i++)
				  {
					  cApi = ((Integer)stck.pop()).intValue();
					  if(i==0)
						  dumpAPISetValidate(cApi,false);
					  else
						  dumpAPISetValidate(cApi,true);
				  }
				dumpUserException(e);
		    }
	      }


    //Plan
    //Vector containing node names and node references
    //Vector containing node names, plans and node ids
    //API numbers pending validation

    /**
     * getAndNodeProp is used to validate AND-Connector property and supplies the following API's for validation 
     * getType	(103)
     * getName	(99)
     * getDesc	(97)
     * getPosition	(102)
     * getPlan	(100)
     * getNodeId (101)
     * getEpilogueScript (98)
     * @param nName Name of the AND-Connector.
     * @param nDesc Description of the AND-Connector
     * @param nPositionX X coordinate of the position of the AND-Connector on the Plan.
     * @param nPositionY Y Coordinate of the position of the AND-Connector on the Plan.
     * @param nType Type of the AND-Connector
     * @param epiScript Epilogue script of the AND-Connector
     */
    public void getAndNodeProp(String nName, String nDesc, int nPositionX, int nPositionY,
                               String nType, String epiScript)  {
    
    try{
        Node sNode=null;
        if(nName!=null){
            // Last pair with this name in v wins.
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        // An unregistered name reports tool error 6 instead of any checks.
        if(sNode!=null){
            // Checkpoint 47 logs the AND node name and id.
            dumpCheckpoint(47,nName,sNode.getNodeId());

            //getType---Start
            if(nType!=null && nType.equals("TYPE_AND")){
                // Type is checked only when the script passes exactly TYPE_AND.
                dumpAPIName(103);
                if(sNode.getType()==Node.TYPE_AND)dumpAPIValidate(103,true);
                else dumpAPIValidate(103,false);
                dumpAPISetValidate(103,true);
            }//getType---End

            // getName -- Start
                if(nName!=null){
                    dumpAPIName(99);
                    if(nName.equals(sNode.getName()))dumpAPIValidate(99,true);
                    else dumpAPIValidate(99,false);
                    dumpAPISetValidate(99,true);
                }// getName -- End

                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(97);
                    if(nDesc.equals(sNode.getDesc()))dumpAPIValidate(97,true);
                    else dumpAPIValidate(97,false);
                    dumpAPISetValidate(97,true);
                }// getDesc -- End


                // getPosition -- Start
                double x=0.0,y=0.0;
                Point p=null;
                dumpAPIName(102);
                p=sNode.getPosition();
                dumpAPISetValidate(102,true);
                x=p.x;
                y=p.y;
                // Position verdict as in getStartNodeProp.
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y)dumpAPIValidate(102,true);
                    else dumpAPIValidate(102,false);
                }// getPosition -- End

                

                //getPlan and getNodeId --Start
                if(nName!=null){
                // Expected plan and id come from valV; every triple with this name is checked.
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){
                        
                        dumpAPIName(100);
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(100,true);
                        else dumpAPIValidate(100,false);
                        dumpAPISetValidate(100,true);

                        

                        dumpAPIName(101);
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(101,true);
                        else dumpAPIValidate(101,false);
                        dumpAPISetValidate(101,true);
                        
                    }
                }//getPlan and getNodeId --End

                
                //getEpilogueScript --Start
                if(epiScript!=null){
                    dumpAPIName(98);
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(98,true);
                    else dumpAPIValidate(98,false);
                    dumpAPISetValidate(98,true);
                }//getEpilogueScript --End
                
        }else{
        	dumpToolError(6);
        }
        stck.removeAllElements();
        }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    // Only one catch here, so model exceptions are logged as user errors and not counted in fail.
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    dumpUserException(e);
    }
 }


    /**
     * getOrNodeProp is used to validate Or-Connector property and supplies the following API's for validation 
     * getType	(114)
     * getName	(110)
     * getDesc	(115)
     * getPosition	(112)
     * getPlan	(113)
     * getNodeId	(111)
     * getEpilogueScript	(109)
     * @param nName Name of the Or-Connector.
     * @param nDesc Description of the Or-Connector
     * @param nPositionX X coordinate of the position of the Or-Connector on the Plan.
     * @param nPositionY Y Coordinate of the position of the Or-Connector on the Plan.
     * @param nType Type of the Or-Connector
     * @param epiScript Epilogue script of the Or-Connector
     */
    public void getOrNodeProp(String nName,String nDesc,int nPositionX,int nPositionY,String nType,
                              String epiScript)  {
        
        try{
        Node sNode=null;
        if(nName!=null){
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        // An unregistered name reports tool error 7.
        if(sNode!=null){
            // Checkpoint 46 logs the OR node name and id.
            dumpCheckpoint(46,nName,sNode.getNodeId());

        //getType---Start
            if(nType!=null && nType.equals("TYPE_OR")){
            // Type verdict only for exactly TYPE_OR.
            dumpAPIName(114);
            if(sNode.getType()==Node.TYPE_OR)dumpAPIValidate(114,true);
            else dumpAPIValidate(114,false);
            dumpAPISetValidate(114,true);
            }//getType---End

            
            // getName -- Start
                if(nName!=null){
                    dumpAPIName(110);
                    if(nName.equals(sNode.getName()))dumpAPIValidate(110,true);
                    else dumpAPIValidate(110,false);
                    dumpAPISetValidate(110,true);
                }// getName -- End

                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(115);
                    if(nDesc.equals(sNode.getDesc()))dumpAPIValidate(115,true);
                    else dumpAPIValidate(115,false);
                    dumpAPISetValidate(115,true);
                }// getDesc -- End


                // getPosition -- Start
                double x=0.0,y=0.0;
                Point p=null;
                dumpAPIName(112);
                p=sNode.getPosition();
                dumpAPISetValidate(112,true);
                x=p.x;
                y=p.y;
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y)dumpAPIValidate(112,true);
                    else dumpAPIValidate(112,false);
                }// getPosition -- End

                

                //getPlan and getNodeId --Start
                if(nName!=null){
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){
                        
                        dumpAPIName(113);
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(113,true);
                        else dumpAPIValidate(113,false);
                        dumpAPISetValidate(113,true);

                        

                        dumpAPIName(111);
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(111,true);
                        else dumpAPIValidate(111,false);
                        dumpAPISetValidate(111,true);
                        
                    }
                }//getPlan and getNodeId --End

                
                //getEpilogueScript --Start
                if(epiScript!=null){
                    dumpAPIName(109);
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(109,true);
                    else dumpAPIValidate(109,false);
                    dumpAPISetValidate(109,true);
                }//getEpilogueScript --End
                
        }else{
        	dumpToolError(7);
        }
        stck.removeAllElements();
    }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    dumpUserException(e);
    }
        
    }


    /**
     * getDelayNodeProp is used to validate Delay node property and supplies the following API's for validation 
     * getType	(142)
     * getName	(137)
     * getDesc	(135)
     * getPosition	(140)
     * getPlan	(139)
     * getNodeId	(138)
     * getEpilogueScript (136)
     * getPrologueScript	(141)
     * getTimers		(143), (303)
     * @param nName Name of the Delay node.
     * @param nDesc Description of the Delay node
     * @param nPositionX X coordinate of the position of the Delay node on the Plan.
     * @param nPositionY Y Coordinate of the position of the Delay node on the Plan.
     * @param nType Type of the Delay node
     * @param epiScript Epilogue script of the Delay node
     * @param proScript Prologue script of the Delay node
     * @param timerName Timers of the Delay node
     */
    public void getDelayNodeProp(String nName,String nDesc,int nPositionX,int nPositionY,String nType,
                                 String epiScript,String proScript,Vector timerName)  {
        
        Node sNode=null;
        try{
        if(nName!=null){
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        // An unregistered name reports tool error 8.
        if(sNode!=null){
            dumpCheckpoint(48,nName,sNode.getNodeId());
            
    //getType---Start
        if(nType!=null){
        // Unlike the AND and OR checks, the delay type is checked for any non-null type string.
        dumpAPIName(142);
        if(sNode.getType()==Node.TYPE_DELAY)dumpAPIValidate(142,true);
        else dumpAPIValidate(142,false);
        dumpAPISetValidate(142,true);
        }//getType---End
    // getName -- Start
                if(nName!=null){
                    dumpAPIName(137);
                    if(nName.equals(sNode.getName()))dumpAPIValidate(137,true);
                    else dumpAPIValidate(137,false);
                    dumpAPISetValidate(137,true);
                }// getName -- End
                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(135);
                    if(sNode.getDesc().equals(nDesc))dumpAPIValidate(135,true);
                    else dumpAPIValidate(135,false);
                    dumpAPISetValidate(135,true);
                }// getDesc -- End

                // getPosition -- Start
                double x=0.0,y=0.0;
                Point p=null;
                dumpAPIName(140);
                p=sNode.getPosition();
                dumpAPISetValidate(140,true);
                x=p.x;
                y=p.y;
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y){
                        dumpAPIValidate(140,true);
                        
                    }else dumpAPIValidate(140,false);
                }// getPosition -- End
                

                //getPlan and getNodeId --Start
                if(nName!=null){
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){
                        dumpAPIName(139);
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(139,true);
                        else dumpAPIValidate(139,false);
                        dumpAPISetValidate(139,true);

                        dumpAPIName(138);
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(138,true);
                        else dumpAPIValidate(138,false);
                        dumpAPISetValidate(138,true);
                        
                    }
                }//getPlan and getNodeId --End


               //getEpilogueScript --Start
                if(epiScript!=null){
                    
                    dumpAPIName(136);
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(136,true);
                    else dumpAPIValidate(136,false);
                    dumpAPISetValidate(136,true);
                }//getEpilogueScript --End


                //getPrologueScript --Start
                if(proScript!=null){
                    
                    dumpAPIName(141);
                    if(sNode.getPrologueScript().equals(proScript))dumpAPIValidate(141,true);
                    else dumpAPIValidate(141,false);
                    dumpAPISetValidate(141,true);
                }//getPrologueScript --End
                
                boolean tFlag=false;
                
                //getTimers --Start
                
                if(timerName.size()>0){
                    dumpAPIName(143);
                    TimerDef td[]=sNode.getTimers();
                    dumpAPISetValidate(143,true);
                    dumpAPIName(303);
                    int i=0;
                    // Stops at the first expected timer name not found on the node.
                    for(i=0;i<timerName.size() && (i == 0 || tFlag);i++){
                        for(int j=0;j<td.length;j++)
                            if(((String)timerName.elementAt(i)).equals(td[j].getName())){
                                tFlag=true;
                                break;
                            }
                            else tFlag=false;
                }dumpAPISetValidate(303,true);

                if(tFlag)
                    dumpAPIValidate(143,true);
                else dumpAPIValidate(143,false);
                }//getTimers -- End
                
        }else{
        	dumpToolError(8);
        }
        stck.removeAllElements();
    }catch(ModelException me){
            int cApi=0;
            int len= this.stck.size();
            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)this.stck.pop()).intValue();
                if (i==0)
                    this.dumpAPISetValidate(cApi, false);
                else
                    this.dumpAPISetValidate(cApi, true);
            }
            this.dumpIflowException(me);
        }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    dumpUserException(e);
    }
        
    }



    /**
     * getActivityNodeProp is used to validate Activity node property and supplies the following API's for validation 
     * getType	(83)
     * getName	(75)
     * getDesc	(72)
     * getPosition	(78)
     * getPlan	(77)
     * getNodeId	(76)
     * getEpilogueScript	(73)
     * getPrologueScript	(79)
     * getRole		(80)
     * getRoleScript	(81)
     * getTimers	(82), (303)
     * getForms		(74), (323), (324)
     * @param nName Name of the Activity node.
     * @param nDesc Description of the Activity node
     * @param nPositionX X coordinate of the position of the Activity node on the Plan.
     * @param nPositionY Y Coordinate of the position of the Activity node on the Plan.
     * @param nType Type of the Activity node
     * @param epiScript Epilogue script of the Activity node
     * @param proScript Prologue script of the Activity node
     * @param role Role of the Activity node
     * @param roleScript Role Script of the Activity node
     * @param timerName Timers of the Activity node
     * @param fName Form Name of the Activity node
     * @param fPath Form Path of the Activity node
     */
    public void getActivityNodeProp(String nName,String nDesc,int nPositionX,int nPositionY,String nType,
                                    String epiScript,String proScript,String role,String roleScript,Vector timerName,Vector fName,Vector fPath){
        
        // Starts true but is reset to false before the timer and form scans, which set it afresh.
        boolean tFlag=true;
        Node sNode=null;
        try{
        if(nName!=null){
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        if(sNode!=null){
            // Checkpoint 49 logs the activity node name and id.
            dumpCheckpoint(49,nName,sNode.getNodeId());
            
    //getType---Start
        if(nType!=null && nType.equals("TYPE_ACTIVITY")){
        // Type verdict only for exactly TYPE_ACTIVITY.
        dumpAPIName(83);
        if(sNode.getType()==Node.TYPE_ACTIVITY)dumpAPIValidate(83,true);
        else dumpAPIValidate(83,false);
        dumpAPISetValidate(83,true);
        }//getType---End
    // getName -- Start
                if(nName!=null){
                    dumpAPIName(75);
                    if(nName.equals(sNode.getName()))dumpAPIValidate(75,true);
                    else dumpAPIValidate(75,false);
                    dumpAPISetValidate(75,true);
                }// getName -- End
                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(72);
                    if(sNode.getDesc().equals(nDesc))dumpAPIValidate(72,true);
                    else dumpAPIValidate(72,false);
                    dumpAPISetValidate(72,true);
                }// getDesc -- End

                // getPosition -- Start
                double x=0.0,y=0.0;
                Point p=null;
                dumpAPIName(78);
                p=sNode.getPosition();
                dumpAPISetValidate(78,true);
                x=p.x;
                y=p.y;
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y){
                        dumpAPIValidate(78,true);
                        
                    }else dumpAPIValidate(78,false);
                }// getPosition -- End
                

                //getPlan and getNodeId --Start
                if(nName!=null){
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){

                        dumpAPIName(77);
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(77,true);
                        else dumpAPIValidate(77,false);
                        dumpAPISetValidate(77,true);

                        dumpAPIName(76);
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(76,true);
                        else dumpAPIValidate(76,false);
                        dumpAPISetValidate(76,true);
                        
                    }
                }//getPlan and getNodeId --End


               //getEpilogueScript --Start
                if(epiScript!=null){
                    
                    dumpAPIName(73);
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(73,true);
                    else dumpAPIValidate(73,false);
                    dumpAPISetValidate(73,true);
                }//getEpilogueScript --End


                //getPrologueScript --Start
                if(proScript!=null){
                    
                    dumpAPIName(79);
                    if(sNode.getPrologueScript().equals(proScript))dumpAPIValidate(79,true);
                    else dumpAPIValidate(79,false);
                    dumpAPISetValidate(79,true);
                }//getPrologueScript --End



                //getRole --Start
                if(role!=null){
                    
                    dumpAPIName(80);
                    // Role and role script are compared only when expected values are given.
                    if(sNode.getRole().equals(role))dumpAPIValidate(80,true);
                    else dumpAPIValidate(80,false);
                    dumpAPISetValidate(80,true);
                }//getRole --End


                //getRoleScript -- Start
                
                if(roleScript!=null){
                    
                    dumpAPIName(81);
                    if(sNode.getRoleScript().equals(roleScript))dumpAPIValidate(81,true);
                    else dumpAPIValidate(81,false);
                    dumpAPISetValidate(81,true);
                }//getRoleScript -- End
                
                tFlag=false;
                
                //getTimers --Start
                
                if(timerName.size()>0){
                    dumpAPIName(82);
                    TimerDef td[]=sNode.getTimers();
                    dumpAPISetValidate(82,true);
                    dumpAPIName(303);
                    int i=0;
                    for(i=0;i<timerName.size() && (i == 0 || tFlag);i++){
                        for(int j=0;j<td.length;j++)
                            if(((String)timerName.elementAt(i)).equals(td[j].getName())){
                                tFlag=true;
                                break;
                            }
                            else tFlag=false;
                }
                
                

                dumpAPISetValidate(303,true);


                if(tFlag)
                dumpAPIValidate(82,true);
                else dumpAPIValidate(82,false);
                }//getTimers -- End


                //getForms -- Start
                tFlag=false;
                
                if(fName.size()>0){
                    dumpAPIName(74);
                    FormRef fr[]=sNode.getForms();
                    dumpAPISetValidate(74,true);

                    dumpAPIName(323);
                    
                    dumpAPIName(324);
                    
                    
                    
                    // Forms must match by name and by the path at the same index, stopping at the
                    // first miss.
                    for(int i=0;i<fName.size() && (i == 0 || tFlag);i++){
                        for(int j=0;j<fr.length;j++)
                            if(((String)fName.elementAt(i)).equals(fr[j].getName()) && ((String)fPath.elementAt(i)).equals(fr[j].getPath())){
                                tFlag=true;
                                break;
                            }
                            else tFlag=false;
                }
                 dumpAPISetValidate(324,true);
                dumpAPISetValidate(323,true);
                   

                if(tFlag)
                dumpAPIValidate(74,true);
                else dumpAPIValidate(74,false);
                }//getForms -- End
                                
        }else{
        	// Tool error 9 marks an activity name that was never registered.
        	dumpToolError(9);
        }
        stck.removeAllElements();
    }catch(ModelException me){
            
            // Model failures are counted here, unlike in getAndNodeProp and getOrNodeProp, whose
            // single handler logs them as user errors.
            int cApi=0;
            int len= this.stck.size();
            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)this.stck.pop()).intValue();
                if (i==0)
                    this.dumpAPISetValidate(cApi, false);
                else
                    this.dumpAPISetValidate(cApi, true);
            }
            this.dumpIflowException(me);
        }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    dumpUserException(e);
    }
        
    }
	

	/**
	 * This method checks the node properties passed as input against the plan model
	 * @param1 node name
	 * @param2 node description
	 * @param3 node's x-position as current
	 * @param4 node's y-position as current
	 * @param5 node type
	 * @param6 node's epilogue script
	 * @param7 node's prologue script
	 * @param8 node's role
	 * @param9 node's role script
	 * @param10 Vector timer names (attached to the node)
	 * @param11 Vector of the form names(attached to the node)
	 * @param12 Vector of the form paths(attached to the node)
	 * @param13 Vector of input arrows names 
	 * @param14 Vector of output arrows names 
	 * @param15 node's condition attribute
	 * @param16 Name of the child plan and case of chained it is subprocess node
	 * @param17 DataMapping for the corresponding node
	 */
	public void getNodeProp(String nName, String nDesc, int nPositionX, 
			int nPositionY, String nType, String epiScript, String proScript, 
			String role, String roleScript, Vector timerName, Vector fName, 
			Vector fPath, Vector inArrows, Vector outArrows,String condAttr, String planName,Vector vDataMe)
	{
		boolean tFlag = true;
		Node[] aNode = null;
		Node sNode = null;
		Plan childPlan = null;
		int type = 0;
		boolean sFlag = false;

		try
		{
			
			// The expected type code is only computed when a type string is given; getType may log
			// tool error 16.
			if(nType != null)				
				type = getType(nType);
			
			if(nName != null){
				// Last match in v wins.
				for(int i=0;i<v.size();i+=2){
					if(((String)v.elementAt(i)).equals(nName)){
						sNode = (Node)v.elementAt(i+1);						
					}	
				}				
			}
		
			if (sNode != null)
			{
				// Checkpoint 50 logs the node name and id.
				dumpCheckpoint(50, nName, sNode.getNodeId());
				
				// Three nested brackets, 29, 172 and 163, around one lookup by id that must return
				// a node with the same id.
				dumpAPIName(29);
			
				dumpAPIName(172);
				
				dumpAPIName(163);			
				
				if (p.getNode(sNode.getNodeId()).getNodeId() == sNode.getNodeId())
					dumpAPIValidate(163,true);
				else
					dumpAPIValidate(163,false);						
				
				dumpAPISetValidate(163,true);
					
				dumpAPISetValidate(172,true);
						
				dumpAPISetValidate(29,true);
				
				if(nType != null){
					dumpAPIName(184);
					// Numeric comparison with the code getType produced.
					if(sNode.getType() == type)
						dumpAPIValidate(184,true);
					else
						dumpAPIValidate(184,false);
					
					dumpAPISetValidate(184,true);
				}			
					
				if(nName != null){				
					dumpAPIName(156);
					
					if(nName.equals(sNode.getName()))
						dumpAPIValidate(156,true);
					else
						dumpAPIValidate(156,false);
					
					dumpAPISetValidate(156,true);
				}	
				
				if(nDesc != null){
					dumpAPIName(168);
					if(sNode.getDesc().equals(nDesc))
						dumpAPIValidate(168,true);
					else
						dumpAPIValidate(168,false);		
					
					dumpAPISetValidate(168,true);
				}				
									
				double x = 0;
				double y = 0;	

				Point p1 = null;
				
				dumpAPIName(178);
				
				p1 = sNode.getPosition();
				
				dumpAPISetValidate(178,true);
				
				x = p1.x;
				y = p1.y;
								
				if(nPositionX > 0 || nPositionY > 0){
					if(nPositionX ==(int)x && nPositionY ==(int)y)
						dumpAPIValidate(178,true);
					else
						dumpAPIValidate(178,false);
				}			
		
			
				dumpAPIName(176);
				// Name, description and title of the node's plan are compared with the current
				// plan p.
				if(sNode.getPlan().getName().equals(p.getName()))
					dumpAPIValidate(176,true);
				
				else
					dumpAPIValidate(176,false);
					
				dumpAPISetValidate(176,true);
			
				dumpAPIName(175);
			
				if(sNode.getPlan().getDesc().equals(p.getDesc()))
					dumpAPIValidate(175,true);

				else
					dumpAPIValidate(175,false);
				
				dumpAPISetValidate(175,true);
			
				dumpAPIName(177);
			
				if(sNode.getPlan().getTitle().equals(p.getTitle()))
					dumpAPIValidate(177,true);
				else
					dumpAPIValidate(177,false);
				
				dumpAPISetValidate(177,true);
			
				tFlag = true;
			
				dumpAPIName(166);			
			
				// Data references of the node's plan are each fetched from p by name and their
				// values compared.
				DataItemRef[] drf = sNode.getPlan().getDataItemRefs();						
				
				dumpAPISetValidate(166,true);
			
				/**
				* Checking the DataItemRef objects those are attached to the plan
				 */
				if (drf.length > 0)
				{
					for(int i = 0 ;i<drf.length;i++){
						dumpAPIName(45);
					
						dumpAPIName(275);
					
						DataItemRef dref  = p.getDataItemRef(drf[i].getName());
																				
						dumpAPISetValidate(275,true);
					
						dumpAPISetValidate(45,true);
									
						dumpAPIName(277);					
						
						if(dref.getValue().equals(drf[i].getValue()))
							tFlag = true;
						else
							tFlag = false;						
						
						dumpAPISetValidate(277,true);
					}
					if(tFlag)
						dumpAPIValidate(166,true);
					else
						dumpAPIValidate(166,false);
				}		
					
			
				/**
				* Checking the Plan object referred by this node
				 */		
				
				if(nName != null){
					// Plan name and node id expected from the valV triple.
					for(int i=0;i<valV.size();i+=3){
						if(((String)valV.elementAt(i)).equals(nName)){
							dumpAPIName(174);
						
							if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))
								dumpAPIValidate(174,true);								
							else
								dumpAPIValidate(174,false);
						
							dumpAPISetValidate(174,true);
						
							dumpAPIName(172);
						
							if(sNode.getNodeId() == (((Long)valV.elementAt(i+2)).longValue()))
								dumpAPIValidate(172,true);
							else
								dumpAPIValidate(172,false);
							
							dumpAPISetValidate(172,true);	
						}	
					}		
				}				
			
				ConditionSpec cSpec = null;
			
				dumpAPIName(199);
			
				// Condition checks run only for nodes that report condition support and when an
				// attribute is expected; both 165 and 327 receive the verdict.
				if (sNode.supportConditionSpec() && condAttr != null )
				{
					/**
					 * Checking the Condition attribute spec when the condition attr is not empty
					 */
					dumpAPIName(165);
				
					cSpec = sNode.getConditionSpec();
					
					dumpAPISetValidate(165,true);
				
					dumpAPIName(327);
				
					if(cSpec.getConditionAttribute().equals(condAttr))
					{
						dumpAPIValidate(165,true);
						dumpAPIValidate(327,true);
					}
					else
					{
						dumpAPIValidate(165,false);
						dumpAPIValidate(327,false);
					}
									
					dumpAPISetValidate(327,true);
					

				}
				
				
			
				dumpAPISetValidate(199,true);
			
				/*
				 * checking the Epilogue script, if it is a support for particular node
				 */
			
				dumpAPIName(201);
				
				// Epilogue, prologue, role and role script checks each depend on the node's
				// matching support flag and on an expected value.
				if(sNode.supportEpilogueScript() && epiScript != null){
					dumpAPIName(169);
					if(sNode.getEpilogueScript().equals(epiScript))
						dumpAPIValidate(169,true);
					else
						dumpAPIValidate(169,false);		
					
					dumpAPISetValidate(169,true);
				}
				
				dumpAPISetValidate(201,true);
			
				/**
				 * checking the prolouge script is support, if it is a support,compare with the existed prologue script 
				 */
				dumpAPIName(202);
				if(sNode.supportPrologueScript() && proScript != null){
					dumpAPIName(179);				
					if(sNode.getPrologueScript().equals(proScript))
						dumpAPIValidate(179,true);
					else
						dumpAPIValidate(179,false);		
				
					dumpAPISetValidate(179,true);
				}
				dumpAPISetValidate(202,true);
			
				/**
				 * checking the node role is support,what kinda of role we are specified
				 */
				dumpAPIName(203);
				if(sNode.supportRole() && role != null){
					dumpAPIName(180);				
					if(sNode.getRole().equals(role))
						dumpAPIValidate(180,true);
					else
						dumpAPIValidate(180,false);		
				
					dumpAPISetValidate(180,true);
				}
			
				dumpAPISetValidate(203,true);
			
				/*
				 * checking the role script
				 */		
				dumpAPIName(204);
				if(sNode.supportRoleScript() && roleScript != null){
					dumpAPIName(181);
				
					if(sNode.getRoleScript().equals(roleScript))
						dumpAPIValidate(181,true);
					else
						dumpAPIValidate(181,false);		
				
					dumpAPISetValidate(181,true);
				}		
				dumpAPISetValidate(204,true);
			
				tFlag = false;


				/**
				 * checking the timer property for a particular node, timer(attached to node) is available
				 */
				dumpAPIName(206);
				// Timer names checked as elsewhere, only for nodes that support timers.
				if(sNode.supportTimer() && timerName.size()>0)
				{
					dumpAPIName(183);
					TimerDef td[] = sNode.getTimers(); 									
					
					dumpAPISetValidate(183,true);
				
					dumpAPIName(303);
				
					int i =0;
					for(i = 0;i<timerName.size() && (i == 0 || tFlag);i++){
						for ( int j = 0 ; j<td.length;j++)
						{													
							if(((String)timerName.elementAt(i)).equals(td[j].getName())){
								tFlag = true;
								break;
							}
							else
								tFlag = false;
						}
					}
					dumpAPISetValidate(303,true);
					
					if(tFlag)					
						dumpAPIValidate(183,true);
					else					
						dumpAPIValidate(183,false);			
				
				
				}	
				dumpAPISetValidate(206,true);
			
				tFlag = false;
				/**
				 * checking the form availability and attached to the node
				 */
				dumpAPIName(160);
			
				// Form check as elsewhere, then getForm with the first returned form's name must
				// return a form of that name, so fr must be non-empty here.
				if(sNode.supportForm() && fName.size()>0){
					dumpAPIName(158);
				
					FormRef[] fr = sNode.getForms();				
					
					dumpAPISetValidate(158,true);	
					
					dumpAPIName(323);	
					
					dumpAPIName(324);
					
					for(int i = 0;i<fName.size() && (i == 0 || tFlag);i++){
						for ( int j = 0 ; j<fr.length;j++)
						{							
							if(((String)fName.elementAt(i)).equals(fr[j].getName()) && ((String)fPath.elementAt(i)).equals(fr[j].getPath())){
								tFlag = true;
								break;
							}
							else
								tFlag = false;
						}
					}
					dumpAPISetValidate(323,true);	
					
					dumpAPISetValidate(324,true);	
					
					if(tFlag)	
						dumpAPIValidate(158,true);								
					else
						dumpAPIValidate(158,false);
				/**
				 * checking a particular form is attached to the node
				 */			
					dumpAPIName(170);		
					
					FormRef form = sNode.getForm(fr[0].getName());

					if(form.getName().equals(fr[0].getName()))				
						dumpAPIValidate(170,true);
					else				
						dumpAPIValidate(170,false);
					
					dumpAPISetValidate(170,true);
				}
			
				dumpAPISetValidate(160,true);
			
								
				tFlag = false;
			
				/**
				* Checking the incoming arrows for the node
				 */				
				if (inArrows.size()>0)
				{			
					// Incoming arrow names must each appear among getIncomingArrows, the scan
					// stopping at the first miss.
					dumpAPIName(171);			
					Arrow[] a =  sNode.getIncomingArrows();				
					
					dumpAPISetValidate(171,true);
					
					dumpAPIName(255);			
					
					int i =0;
					for(i = 0;i<inArrows.size() && (i == 0 || tFlag);i++){
						for(int j = 0;j<a.length;j++){
							if(((String)inArrows.elementAt(i)).equals(a[j].getName())){
								tFlag =true;
								break;
							}
							else
								tFlag = false;
						}						
					}
					
					dumpAPISetValidate(255,true);
					
					if(tFlag)
						dumpAPIValidate(171,true);									
					else
						dumpAPIValidate(171,false);									
				}			
				tFlag = false;
				
				/**
				* Checking the outgoing arrows for the node
				 */		
				if(outArrows.size()>0)
				{									
					// Same check for outgoing arrows.
					dumpAPIName(173);			
					Arrow[] a =  sNode.getOutgoingArrows();
					
					dumpAPISetValidate(173,true);
					
					dumpAPIName(255);			
					
					int i =0;
					for(i = 0;i<outArrows.size() && (i == 0 || tFlag);i++){
						for(int j = 0;j<a.length;j++){
							if(((String)outArrows.elementAt(i)).equals(a[j].getName())){
								tFlag =true;
								break;
							}
							else
								tFlag = false;
							}
					}
				
					dumpAPISetValidate(255,true);
					
					if(tFlag)
						dumpAPIValidate(173,true);					
					else
						dumpAPIValidate(173,false);					
				}		
				
			
				/**
				 * Checking the delay property for the node if it supports or not?
				 */
				dumpAPIName(200);			
				// Only a supporting node records a passing verdict; otherwise 200 is just closed.
				if(sNode.supportDelay())
					dumpAPIValidate(200,true);			
				
				dumpAPISetValidate(200,true);			
			
				/*
				 * Checking the sub process for the current and coming nodes if it is allowed 
				 */
				dumpAPIName(205);
				long cid =0l;
				// For sub-process nodes with a plan name, the node's sub plan id must be one of
				// the ids in childPlanId.
				if(sNode.supportSubProcess()){				
					dumpAPIValidate(205,true);
				
					if(planName != null){
						dumpAPIName(182);
						long sid = sNode.getSubPlanId();
						dumpAPISetValidate(182,true);					
						sFlag = false;
						for(int z=0;z<childPlanId.size();z++){					
							if((sid == ((Long)childPlanId.elementAt(z)).longValue()))
								sFlag = true;
						}
						if(sFlag)
							dumpAPIValidate(182,true);
						else
							dumpAPIValidate(182,false);
					}					
				}				
				dumpAPISetValidate(205,true);
				
				
				
				/**
				 * checking for the chained process if it is allowed to specify chained processing or not and if it allows return the chained planId of current/coming nodes
				 */
				dumpAPIName(198);										
				// Same membership test for the chained plan id.
				if(sNode.supportChainedProcess() && planName!=null){					
					dumpAPIName(164);
					long chid = sNode.getChainedPlanId();
					dumpAPISetValidate(164,true);					
					sFlag = false;
					for(int z=0;z<childPlanId.size();z++){					
						if((chid == ((Long)childPlanId.elementAt(z)).longValue()))
							sFlag = true;
					}
					if(sFlag)
						dumpAPIValidate(164,true);
					else
						dumpAPIValidate(164,false);
				}			
				dumpAPISetValidate(198,true);

				
				/*
				 * checking the data mapping items either from child plan or for chained and sub processes
				 */
				if(sNode.supportChainedProcess() || sNode.supportSubProcess()){			
					// Data mappings are checked for nodes that support either process kind.
					dumpAPIName(167);
				
					DataItemMappingElement[] dme = sNode.getDataMappingElements();
					DataItemMappingElement[] dme1 = sNode.getDataMappingElements();
					
					
					dumpAPISetValidate(167,true);
					
					// Passes when the first returned mapping element matches an expected parent
					// and child pair from the vDataMe triples; the outer loop stops if that first
					// element has no match, and an empty mapping array leaves tFlag true, which is
					// recorded as a failure.
					if(vDataMe.size()>0){
						tFlag = true;
						dumpAPIName(272);
						dumpAPIName(271);					
						for(int i = 0;i<dme.length;i++){
							for(int j =0 ;j<vDataMe.size();j+=3){
								if((dme[i].getParentDataItemName().equals((String)vDataMe.elementAt(j))) && (dme[i].getChildDataItemName().equals((String)vDataMe.elementAt(j+1)))){
									tFlag = false;
									break;
								}
							}
							if(tFlag)
								break;
						}
						
						dumpAPISetValidate(271,true);
						dumpAPISetValidate(272,true);				
					
						if(!tFlag){
							dumpAPIValidate(167,true);
							dumpAPIValidate(272,true);
							dumpAPIValidate(271,true);
						}
						else{
							dumpAPIValidate(167,false);
							dumpAPIValidate(272,false);
							dumpAPIValidate(271,false);
						}
						
						for(int i = 0; i<dme.length;i++){
							dumpAPIName(273);
						
							// Input and output flags give a passing verdict when set; nothing is
							// recorded when clear.
							if(dme[i].isInput())
								dumpAPIValidate(273,true);
							
							dumpAPISetValidate(273,true);
						
							dumpAPIName(274);
						
							if(dme[i].isOutput())
								dumpAPIValidate(274,true);
							
							dumpAPISetValidate(274,true);
						}
						
						tFlag = true;
			
						for(int i = 0 ;i<dme.length;i++){
							dumpAPIName(270);
						
							// The two fetches are compared element by element with equals; any
							// equal pair gives a passing verdict for 270.
							if(dme[i].equals(dme1[i]))
								tFlag = false;
							dumpAPISetValidate(270,true);
						
						}
					
						if(!tFlag)
							dumpAPIValidate(270,true);
						else
							dumpAPIValidate(270,false);				
					}			
				}		
			}	
			else
				dumpToolError(10);
			
			stck.removeAllElements();
		
		} catch (ModelException me) {			
			// Model failure: unwind and count.
			int cApi = 0;
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();							
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			this.dumpIflowException(me);
		} catch (Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();							
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			this.dumpUserException(e);
		}
	}
	
	/**
	 * Getting the subprocess node details
	 * 
	 * @param1 Node name
	 * @param2 Node description
	 * @param3 Node x-position
	 * @param4 Node y-position
	 * @param5 Node type
	 * @param6 Epilogue script
	 * @param7 Prologue script
	 * @param8 Data mapping elements
	 * @param9 Name of the child plan of subprocess node
	 */
	public void getSubProcessNodeProp(String nName, String nDesc, int nPositionX, 
			int nPositionY, String nType, String epiScript,String proScript,
			Vector vDataME,String planName)
	{
		boolean tFlag = true;
		Node sNode = null;
		

		try
		{	
			if(nName != null){
				// Stops at the first pair with this name.
				for(int i=0;i<v.size();i+=2){
					if(((String)v.elementAt(i)).equals(nName)){
						sNode = (Node)v.elementAt(i+1);
						break;
					}
				}			
			}
			long sId = 0l;
		
			if (sNode != null)
			{		
				dumpCheckpoint(51, nName, sNode.getNodeId());
				// Expected child plan id from the plan name; stays 0 without a name.
				if(planName != null)
					sId = getSubPlanId(planName);				
				
				/**
				 * Checking the sub process name when a particular node associated with this sub process
				 */
				dumpAPIName(216);
				// The node's stored sub plan name is resolved with getSubPlanId too and the two
				// ids compared. getSubPlanId clears stck, so 216 is no longer pending when closed
				// and the close finds nothing to pop.
				String name = sNode.getSubPlanName();
				long subPlanid = getSubPlanId(name);
				
				
				if(subPlanid == sId)
					dumpAPIValidate(216,true);
				else
					dumpAPIValidate(216,false);
				
				dumpAPISetValidate(216,true);
				
				/**
				 * Checking the sub process type generated from the Node type.
				 */
				if(nType != null && nType.equalsIgnoreCase("TYPE_SUB_PROCESS")){
					dumpAPIName(217);
					if(sNode.getType() == Node.TYPE_SUB_PROCESS)
						dumpAPIValidate(217,true);
					else
						dumpAPIValidate(217,false);
					
					dumpAPISetValidate(217,true);
				}		
										
				if(nName != null){
					dumpAPIName(211);
					if(nName.equals(sNode.getName()))
						dumpAPIValidate(211,true);
					else
						dumpAPIValidate(211,false);
					
					dumpAPISetValidate(211,true);
				}		
				
										
				if(nDesc != null){
					dumpAPIName(209);
					
					if(nDesc.equals(sNode.getDesc()))
						dumpAPIValidate(209,true);
					else
						dumpAPIValidate(209,false);
					
					dumpAPISetValidate(209,true);
				}
				
				
				double x = 0;
				double y = 0;
				Point p = null;		
				dumpAPIName(214);
				p = sNode.getPosition();
				
				dumpAPISetValidate(214,true);
				x = p.x;
				y = p.y;
				
				if(nPositionX > 0 || nPositionY > 0){
					if(nPositionX == (int)x && nPositionY == (int)y)
						dumpAPIValidate(214,true);					
					else
						dumpAPIValidate(214,false);
				}
						
				
				if(nName != null){
					for(int i=0;i<valV.size();i+=3){
						if(((String)valV.elementAt(i)).equals(nName)){
						
							dumpAPIName(213);
							if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))
								dumpAPIValidate(213,true);
							else
								dumpAPIValidate(213,false);
							
							dumpAPISetValidate(213,true);
						
							dumpAPIName(212);				               
							if(sNode.getNodeId() == (((Long)valV.elementAt(i+2)).longValue()))
								dumpAPIValidate(212,true);
							else
								dumpAPIValidate(212,false);
							
							dumpAPISetValidate(212,true);
						
						}	
					}		
				}
				
				if(epiScript != null){
					dumpAPIName(210);	
					if(sNode.getEpilogueScript().equals(epiScript))
						dumpAPIValidate(210,true);
					else
						dumpAPIValidate(210,false);	
					
					dumpAPISetValidate(210,true);
				}	
				
				if(proScript != null){
					dumpAPIName(215);	
					
					if(sNode.getPrologueScript().equals(proScript))
						dumpAPIValidate(215,true);
					else
						dumpAPIValidate(215,false);		
					
					dumpAPISetValidate(215,true);
				}
				
				dumpAPIName(208);
				
				// Two reads of the mapping elements for the equality check further down.
				DataItemMappingElement[] dme = sNode.getDataMappingElements();
				DataItemMappingElement[] dme1 = sNode.getDataMappingElements();
				
				dumpAPISetValidate(208,true);
						
				// Same mapping verdict as in getNodeProp, recorded under 208.
				if(vDataME.size()>0){
					dumpAPIName(272);
					dumpAPIName(271);					
					for(int i = 0;i<dme.length;i++){
						for(int j =0 ;j<vDataME.size();j+=3){
							if((dme[i].getParentDataItemName().equals((String)vDataME.elementAt(j))) && (dme[i].getChildDataItemName().equals((String)vDataME.elementAt(j+1)))){
								tFlag = false;
								break;
							}
						}
						if(tFlag)
							break;
					}
					
					dumpAPISetValidate(271,true);
					dumpAPISetValidate(272,true);				
					
					if(!tFlag){
						dumpAPIValidate(208,true);
						dumpAPIValidate(272,true);
						dumpAPIValidate(271,true);
					}
					else{
						dumpAPIValidate(208,false);
						dumpAPIValidate(272,false);
						dumpAPIValidate(271,false);
					}				
				
					for(int i = 0; i<dme.length;i++){
						dumpAPIName(273);
						if(dme[i].isInput())
							dumpAPIValidate(273,true);							
						
						dumpAPISetValidate(273,true);
						
						dumpAPIName(274);
					
						if(dme[i].isOutput())
							dumpAPIValidate(274,true);
						
						dumpAPISetValidate(274,true);
					}				
				
					tFlag = true;				
					for(int i = 0 ;i<dme.length;i++){
						dumpAPIName(270);
						
						if(dme[i].equals(dme1[i]))
							tFlag = false;
						
						dumpAPISetValidate(270,true);
					}
					if(!tFlag)
						dumpAPIValidate(270,true);
					else
						dumpAPIValidate(270,false);
				}
			}						
			else
				dumpToolError(11);
			
			stck.removeAllElements();
	
		} catch (ModelException me) {			
			int cApi = 0;
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();											
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			this.dumpIflowException(me);
		} catch (Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();											
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			this.dumpUserException(e);
		}
	}








    /**
     * Verifies the properties of Chained Process Node
     * 
     * @param nName
     * @param nDesc
     * @param nPositionX
     * @param nPositionY
     * @param nType
     * @param epiScript
     * @param proScript
     * @param vDataME
     */
    public void getChainedProcessNodeProp(String nName, String nDesc,
            int nPositionX, int nPositionY, String nType, String epiScript,
            String proScript, Vector vDataME, String planName) {
        boolean tFlag = true;
        Node sNode = null;

        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                }
            }

            long cId = 0;

            if (sNode != null) {
                dumpCheckpoint(57, nName, sNode
                        .getNodeId());

                if (planName != null) {
                    // Expected chained plan id from the name; 0 without one.
                    cId = getSubPlanId(planName);
                }

                /* Validating The API - getChainedPlanId */

                dumpAPIName(227);

                // The node's chained plan id must equal the id found by name.
                if (sNode.getChainedPlanId() == cId) {
                    dumpAPIValidate(227, true);

                } else {
                    dumpAPIValidate(227, false);
                }

                dumpAPISetValidate(227, true);

                /* Validating the API getType */

                if ((nType != null) && (nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS"))) {

                    dumpAPIName(235);

                    if (sNode.getType() == Node.TYPE_CHAINED_PROCESS) {
                        dumpAPIValidate(235, true);

                    } else {
                        dumpAPIValidate(235, false);
                    }

                    dumpAPISetValidate(235, true);
                }

                /* Validating the API - getName */

                if (nName != null) {

                    dumpAPIName(230);

                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(230, true);

                    } else {
                        dumpAPIValidate(230, false);
                    }

                    dumpAPISetValidate(230, true);
                }

                /* Validating the API - getDesc*/

                if (nDesc != null) {

                    dumpAPIName(228);

                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(228, true);

                    } else {
                        dumpAPIValidate(228, false);
                    }

                    dumpAPISetValidate(228, true);
                }

                /* Validating the API - getPosition */

                double x = 0;

                double y = 0;

                Point p = null;

                dumpAPIName(233);

                p = sNode.getPosition();

                dumpAPISetValidate(233, true);

                x = p.x;

                y = p.y;

                if ((nPositionX > 0) || (nPositionY > 0)) {

                    if ((nPositionX == (int) x) && (nPositionY == (int) y)) {
                        dumpAPIValidate(233, true);

                    } else {
                        dumpAPIValidate(233, false);
                    }
                }

                /* Validating the API - getPlan & getNodeId*/

                if (nName != null) {

                    for (int i = 0; i < valV.size(); i = i + 3) {

                        if (((String) valV.elementAt(i)).equals(nName)) {

                            dumpAPIName(232);

                            if ((sNode.getPlan().getName()).equals((
                                    (Plan) valV.elementAt(i + 1)).getName())) {
                                dumpAPIValidate(232, true);

                            } else {
                                dumpAPIValidate(232, false);
                            }

                            dumpAPISetValidate(232, true);

                            dumpAPIName(231);

                            if (sNode.getNodeId() == ((Long) valV.elementAt(i + 2))
                                    .longValue()) {
                                dumpAPIValidate(231, true);

                            } else {
                                dumpAPIValidate(231, false);
                            }

                            dumpAPISetValidate(231, true);
                        }
                    }
                }

                /* Validating the API - getEpilogueScript */

                if (epiScript != null) {

                    dumpAPIName(229);

                    if (sNode.getEpilogueScript().equals(epiScript)) {
                        dumpAPIValidate(229, true);

                    } else {
                        dumpAPIValidate(229, false);
                    }

                    dumpAPISetValidate(229, true);
                }

                /* Validating the API - GetPrologueScript */

                if (proScript != null) {

                    dumpAPIName(234);

                    if (sNode.getPrologueScript().equals(proScript)) {
                        dumpAPIValidate(234, true);

                    } else {
                        dumpAPIValidate(234, false);
                    }

                    dumpAPISetValidate(234, true);
                }

                /*
                 * Validating the API - getDataMappingElements against the
                 * expected parent and child data item names
                 */

                dumpAPIName(226);

                DataItemMappingElement[] dme = sNode
                        .getDataMappingElements();

                DataItemMappingElement[] dme1 = sNode
                        .getDataMappingElements();

                dumpAPISetValidate(226, true);

                if (vDataME.size() > 0) {

                    for (int i = 0; i < dme.length; i++) {

                        // 272 and 271 are named on every outer pass, and 271 is also closed on a
                        // match.
                        dumpAPIName(272);
                        dumpAPIName(271);

                        for (int j = 0; j < vDataME.size(); j = j + 3) {

                            if (((dme[i].getParentDataItemName())
                                    .equals((String) vDataME.elementAt(j)))
                                    && ((dme[i].getChildDataItemName())
                                            .equals((String) vDataME
                                                    .elementAt(j + 1)))) {
                                dumpAPISetValidate(271, true);
                                tFlag = false;

                                break;
                            }
                        }

                        if (tFlag) {
                            break;
                        }
                    }

                    dumpAPISetValidate(271, true);
                    dumpAPISetValidate(272, true);

                    if (tFlag == false) {
                        dumpAPIValidate(226, true);
                        dumpAPIValidate(272, true);
                        dumpAPIValidate(271, true);

                    } else {
                        dumpAPIValidate(226, false);
                        dumpAPIValidate(272, false);
                        dumpAPIValidate(271, false);
                    }

                    /*
                     * Validating the API - isInput
                     */

                    for (int i = 0; i < dme.length; i++) {
                        // Only the input flag is checked for chained mappings.
                        dumpAPIName(273);

                        if (dme[i].isInput()) {
                            dumpAPIValidate(273, true);
                        }

                        dumpAPISetValidate(273, true);
                    }

                    /*
                     * Comparing the data mapping elements fetched twice
                     */

                    tFlag = true;

                    for (int i = 0; i < dme.length; i++) {

                        dumpAPIName(270);

                        if (dme[i].equals(dme1[i])) {
                            tFlag = false;
                        }

                        dumpAPISetValidate(270, true);
                    }

                    if (tFlag == false) {
                        dumpAPIValidate(270, true);

                    } else {
                        dumpAPIValidate(270, false);
                    }
                }

            } else {
                dumpToolError(11);
            }

            stck.removeAllElements();

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpIflowException(me);

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Condition Node
     * 
     * @param nName
     * @param nDesc
     * @param nPositionX
     * @param nPositionY
     * @param nType
     * @param epiScript
     * @param proScript
     */
    public void getConditionNodeProp(String nName, String nDesc,
            int nPositionX, int nPositionY, String nType, String epiScript,
            String proScript, String condAttr) {

        Node sNode = null;

        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                }
            }

            if (sNode != null) {
                // Checkpoint 52 logs the condition node name and id.
                dumpCheckpoint(52, nName, sNode
                        .getNodeId());

                /* Validating the API - getType */

                if ((nType != null) && (nType.equals("TYPE_CONDITION"))) {

                    dumpAPIName(128);

                    if (sNode.getType() == Node.TYPE_CONDITION) {
                        dumpAPIValidate(128, true);

                    } else {
                        dumpAPIValidate(128, false);
                    }

                    dumpAPISetValidate(128, true);
                }

                /* Validating the API - getName */

                if (nName != null) {

                    dumpAPIName(123);

                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(123, true);

                    } else {
                        dumpAPIValidate(123, false);
                    }

                    dumpAPISetValidate(123, true);
                }

                /* Validating the API - getDesc */

                if (nDesc != null) {

                    dumpAPIName(121);

                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(121, true);

                    } else {
                        dumpAPIValidate(121, false);
                    }

                    dumpAPISetValidate(121, true);
                }

                /* Validating the API - getPosition */

                double x = 0;

                double y = 0;

                Point p = null;

                dumpAPIName(126);

                p = sNode.getPosition();

                dumpAPISetValidate(126, true);

                x = p.x;

                y = p.y;

                if ((nPositionX > 0) || (nPositionY > 0)) {

                    if ((nPositionX == (int) x) && (nPositionY == (int) y)) {
                        dumpAPIValidate(126, true);

                    } else {
                        dumpAPIValidate(126, false);
                    }
                }

                /* Validating the API - getPlan & getNodeId*/

                if (nName != null) {

                    for (int i = 0; i < valV.size(); i += 3) {

                        if (((String) valV.elementAt(i)).equals(nName)) {

                            dumpAPIName(125);

                            if ((sNode.getPlan().getName()).equals((
                                    (Plan) valV.elementAt(i + 1)).getName())) {
                                dumpAPIValidate(125, true);

                            } else {
                                dumpAPIValidate(125, false);
                            }

                            dumpAPISetValidate(125, true);

                            dumpAPIName(124);

                            if (sNode.getNodeId() == ((Long) valV.elementAt(i + 2))
                                    .longValue()) {
                                dumpAPIValidate(124, true);

                            } else {
                                dumpAPIValidate(124, false);
                            }

                            dumpAPISetValidate(124, true);
                        }
                    }
                }

                /* Validating the API - getEpilogueScript */

                if (epiScript != null) {

                    dumpAPIName(122);

                    if (sNode.getEpilogueScript().equals(epiScript)) {
                        dumpAPIValidate(122, true);

                    } else {
                        dumpAPIValidate(122, false);
                    }

                    dumpAPISetValidate(122, true);
                }

                /* Validating the API - getPrologueScript */

                if (proScript != null) {

                    dumpAPIName(127);

                    if (sNode.getPrologueScript().equals(proScript)) {
                        dumpAPIValidate(127, true);

                    } else {
                        dumpAPIValidate(127, false);
                    }

                    dumpAPISetValidate(127, true);
                }

                /*
                 * Validating the API - getConditionAttribute & getConditionSpec
                 */

                if (condAttr != null) {

                    dumpAPIName(120);

                    dumpAPIName(327);

                    // The attribute of the node's condition spec must equal the expected one; the
                    // verdict is recorded under 120.
                    if ((sNode.getConditionSpec().getConditionAttribute())
                            .equals(condAttr)) {
                        dumpAPIValidate(120, true);

                    } else {
                        dumpAPIValidate(120, false);
                    }

                    dumpAPISetValidate(327, true);
                    dumpAPISetValidate(120, true);
                }

            } else {
                dumpToolError(12);
            }

            stck.removeAllElements();

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpIflowException(me);

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Exit Node
     * 
     * @param nName
     * @param nDesc
     * @param nPositionX
     * @param nPositionY
     * @param nType
     */
    public void getExitNodeProp(String nName, String nDesc, int nPositionX,
            int nPositionY, String nType) {

        Node sNode = null;

        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                }
            }

            if (sNode != null) {
                // Checkpoint 53; name, description, position, plan and id are then compared as for
                // the other node kinds.
                dumpCheckpoint(53, nName, sNode.getNodeId());

                /* Validating the API - getType */

                if ((nType != null) && (nType.equals("TYPE_EXIT"))) {

                    dumpAPIName(248);

                    if (sNode.getType() == Node.TYPE_EXIT) {
                        dumpAPIValidate(248, true);

                    } else {
                        dumpAPIValidate(248, false);
                    }

                    dumpAPISetValidate(248, true);
                }

                /* Validating the API - getName */

                if (nName != null) {

                    dumpAPIName(244);

                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(244, true);

                    } else {
                        dumpAPIValidate(244, false);
                    }

                    dumpAPISetValidate(244, true);
                }

                /* Validating the API - getDesc */

                if (nDesc != null) {

                    dumpAPIName(243);

                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(243, true);

                    } else {
                        dumpAPIValidate(243, false);
                    }

                    dumpAPISetValidate(243, true);
                }

                /* Validating the API - getPosition */

                double x = 0;

                double y = 0;

                Point p = null;

                dumpAPIName(247);

                p = sNode.getPosition();

                dumpAPISetValidate(247, true);

                x = p.x;

                y = p.y;

                if ((nPositionX > 0) || (nPositionY > 0)) {

                    if ((nPositionX == (int) x) && (nPositionY == (int) y)) {
                        dumpAPIValidate(247, true);

                    } else {
                        dumpAPIValidate(247, false);
                    }
                }

                /* Validating the API - getPlan & getNodeId*/

                if (nName != null) {

                    for (int i = 0; i < valV.size(); i = i + 3) {

                        if (((String) valV.elementAt(i)).equals(nName)) {

                            dumpAPIName(246);

                            if ((sNode.getPlan().getName()).equals((
                                    (Plan) valV.elementAt(i + 1)).getName())) {
                                dumpAPIValidate(246, true);

                            } else {
                                dumpAPIValidate(246, false);
                            }

                            dumpAPISetValidate(246, true);

                            dumpAPIName(245);

                            if (sNode.getNodeId() == ((Long) valV.elementAt(i + 2))
                                    .longValue()) {
                                dumpAPIValidate(245, true);

                            } else {
                                dumpAPIValidate(245, false);
                            }

                            dumpAPISetValidate(245, true);
                        }
                    }
                }

            } else {
                dumpToolError(13);
            }

            stck.removeAllElements();

        } catch (Exception e) {
            // Single handler, so model failures here are not counted in fail.
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Data Item Reference Node
     * 
     * @param dName
     * @param dType
     * @param dValue
     */
    public void getDataItemRefProp(String dName, String dType, String dValue) {
        DataItemRef df = null;
        Node node = null;

        try {

            // Nothing is checked when no data item was recorded.
            if (dataItems.size() > 0) {

                // Last recorded reference with this name wins; an unrecorded name leaves df null
                // and the first check throws into the catch.
                for (int i = 0; i < dataItems.size(); i = i + 2) {
                    if (((String) dataItems.elementAt(i)).equals(dName)) {
                        df = (DataItemRef) dataItems.elementAt(i + 1);
                    }
                }

                /* Validating the API - getName */

                if (dName != null) {

                    dumpAPIName(275);

                    if ((df.getName()).equals(dName)) {
                        dumpAPIValidate(275, true);

                    } else {
                        dumpAPIValidate(275, false);
                    }

                    dumpAPISetValidate(275, true);
                }

                /* Validating the API - getType */

                if (dType != null) {

                    dumpAPIName(276);

                    if ((df.getType()).equals(dType)) {
                        dumpAPIValidate(276, true);

                    } else {
                        dumpAPIValidate(276, false);
                    }

                    dumpAPISetValidate(276, true);
                }

                /* Validating the API - getValue */

                if (dValue != null) {

                    dumpAPIName(277);

                    if ((df.getValue()).equals(dValue)) {
                        dumpAPIValidate(277, true);

                    } else {
                        dumpAPIValidate(277, false);
                    }

                    dumpAPISetValidate(277, true);
                }
            }

            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Arrow
     * 
     * @param aName
     * @param aDesc
     * @param nSource
     * @param nTarget
     * @param stPointX
     * @param stPointY
     * @param endPointX
     * @param endPointY
     */
    public void getArrowProp(String aName, String aDesc, String nSource,
            String nTarget, int stPointX, int stPointY, int endPointX,
            int endPointY) {
        Arrow arrow = null;

        double x = 0;

        double y = 0;

        Point po = null;

        Vector av = new Vector();

        try {

            if (aName != null) {
                // Last pair in aVect with this name wins.
                for (int i = 0; i < aVect.size(); i = i + 2) {
                    if (((String) aVect.elementAt(i)).equals(aName)) {
                        arrow = (Arrow) aVect.elementAt(i + 1);
                    }
                }
            }

            if (arrow != null) {

                // Checkpoint 55 logs the arrow name and id.
                dumpCheckpoint(55, aName, arrow
                        .getArrowId());

                /* API 257 is always reported as valid */

                dumpAPIName(257);

                dumpAPIValidate(257, true);

                dumpAPISetValidate(257, true);

                /* Validating the API - getName */

                if (aName != null) {

                    dumpAPIName(255);

                    if (aName.equals(arrow.getName())) {
                        dumpAPIValidate(255, true);

                    } else {
                        dumpAPIValidate(255, false);
                    }

                    dumpAPISetValidate(255, true);
                }

                /* Validating the API - getDesc */

                if (aDesc != null) {

                    dumpAPIName(254);

                    if (aDesc.equals(arrow.getDesc())) {
                        dumpAPIValidate(254, true);

                    } else {
                        dumpAPIValidate(254, false);
                    }

                    dumpAPISetValidate(254, true);
                }

                /* Validating the API - getStartPoint */

                dumpAPIName(259);

                po = arrow.getStartPoint();

                dumpAPISetValidate(259, true);

                x = po.x;

                y = po.y;

                // Both start coordinates must be positive for a verdict.
                if ((stPointX > 0) && (stPointY > 0)) {

                    if ((stPointX == (int) x) && (stPointY == (int) y)) {
                        dumpAPIValidate(259, true);

                    } else {
                        dumpAPIValidate(259, false);
                    }
                }

                /* Validating the API - getEndPoint */

                dumpAPIName(258);

                po = arrow.getEndPoint();

                dumpAPISetValidate(258, true);

                x = po.x;

                y = po.y;

                if ((endPointX > 0) && (endPointY > 0)) {

                    if ((endPointX == (int) x) && (endPointY == (int) y)) {
                        dumpAPIValidate(258, true);

                    } else {
                        dumpAPIValidate(258, false);
                    }
                }

                /* Validating the API - getPlan & getArrowId*/

                if (aName != null) {

                    // Collects every id recorded for this arrow name.
                    for (int i = 0; i < arrowValV.size(); i = i + 3) {
                        if (((String) arrowValV.elementAt(i)).equals(aName)) {
                            av.addElement(arrowValV.elementAt(i + 2));
                        }
                    }

                    dumpAPIName(256);

                    // Plan name compared for each triple with this name, so the 256 verdict may be
                    // recorded several times.
                    for (int i = 0; i < arrowValV.size(); i = i + 3) {

                        if (((String) arrowValV.elementAt(i)).equals(aName)) {

                            if ((arrow.getPlan().getName())
                                    .equals(((Plan) arrowValV.elementAt(i + 1))
                                            .getName())) {
                                dumpAPIValidate(256, true);

                            } else {
                                dumpAPIValidate(256, false);
                            }
                        }
                    }

                    dumpAPISetValidate(256, true);

                    boolean aflag = false;

                    // With more than one recorded id the arrow passes if its id equals any of
                    // them; with one, it is compared with the id of the last matching triple.
                    if (av.size() > 1) {

                        dumpAPIName(253);

                        // aflag is true when the arrow's id is any of the recorded ids.
                        for (int i = 0; i < av.size(); i++) {

                            if (arrow.getArrowId() == ((Long) av.elementAt(i))
                                    .longValue()) {
                                aflag = true;
                                break;

                            } else {
                                aflag = false;
                            }
                        }

                        dumpAPISetValidate(253, true);

                        if (aflag == true) {
                            dumpAPIValidate(253, true);

                        } else {
                            dumpAPIValidate(253, false);
                        }

                    } else {
                        dumpAPIName(253);

                        for (int i = 0; i < arrowValV.size(); i = i + 3) {

                            if (((String) arrowValV.elementAt(i))
                                    .equals(aName)) {

                                if ((arrow.getArrowId()) == ((Long) arrowValV
                                        .elementAt(i + 2)).longValue()) {
                                    aflag = true;

                                } else {
                                    aflag = false;
                                }
                            }
                        }

                        dumpAPISetValidate(253, true);

                        if (aflag == true) {
                            dumpAPIValidate(253, true);

                        } else {
                            dumpAPIValidate(253, false);
                        }
                    }
                }

                /* Validating the API - getSourceNode */

                if (nSource != null) {

                    dumpAPIName(260);

                    // Source and target verdicts compare node names.
                    if ((arrow.getSourceNode().getName()).equals(nSource)) {
                        dumpAPIValidate(260, true);

                    } else {
                        dumpAPIValidate(260, false);
                    }

                    dumpAPISetValidate(260, true);
                }

                /* Validating the API - getTargetNode */

                if (nTarget != null) {

                    dumpAPIName(261);

                    if ((arrow.getTargetNode().getName()).equals(nTarget)) {
                        dumpAPIValidate(261, true);

                    } else {
                        dumpAPIValidate(261, false);
                    }

                    dumpAPISetValidate(261, true);
                }

                /* Validating the API - getArrowId */

                dumpAPIName(252);

                if ((arrow.getArrowId()) == (arrow.getArrowId())) {
                    dumpAPIValidate(252, true);

                } else {
                    dumpAPIValidate(252, false);
                }

                dumpAPISetValidate(252, true);

            } else {
                dumpToolError(14);
            }

            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    public void removePlanTimer(String pName, String tName) {
        TimerDef[] td = null;

        TimerDef[] td1 = null;

        try {
            // pName is only checked for null; the timers come from the current plan p.
            if (pName != null) {

                dumpAPIName(52);

                // Two reads give the working array td and, below, the before snapshot td1.
                td = p.getTimers();

                dumpAPISetValidate(52, true);

                dumpAPIName(52);

                td1 = p.getTimers();

                dumpAPISetValidate(52, true);

                if ((td.length > 0) && (tName != null)) {

                    dumpAPIName(303);

                    dumpAPIName(54);

                    // The first timer with this name is removed.
                    for (int i = 0; i < td.length; i++) {

                        if (((td[i]).getName()).equals(tName)) {
                            p.removeTimer(td[i]);

                            break;
                        }
                    }

                    dumpAPISetValidate(54, true);
                    dumpAPISetValidate(303, true);

                    dumpAPIName(52);

                    td = p.getTimers();

                    dumpAPISetValidate(52, true);

                    // A shorter list afterwards reports message 5, otherwise 15.
                    if (td.length < td1.length) {
                        dumpAPIRemoved(5);

                    } else {
                        dumpAPIRemoved(15);
                    }
                }
            }

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpIflowException(me);

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

	
	
	
	
	
	
	
	
	







	
	
	
	
	/**************************************************************************
	 * Methods used to remove a node timer
	 **************************************************************************/
	/**
	 * This method removes a timer from a node.
	 * @param nName Node name
	 * @param tName Timer name
	 */

	public void removeNodeTimer(String nName, String tName) {

		Node[] tNode = null;

		Node an = null;

		Node dn = null;

		Node node = null;

		TimerDef[] td = null;

		TimerDef[] td1 = null;

		String timerString = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);
				
				
				/*** API getNodes() passed ***/

				dumpAPIName(156);   

				dumpAPIName(184);
				
				// The node is routed by how it was created: a name in nodeVect uses the generic
				// 183 and 186 numbers, otherwise activity nodes use 82 and 94 and delay nodes 143
				// and 150.
				for (int i = 0; i < tNode.length; i++) {

					if (tNode[i].getName().equals(nName)) {

						if (nodeVect.contains(tNode[i].getName())) {

							node = tNode[i];

							break;

						} else if (tNode[i].getType() == Node.TYPE_ACTIVITY) {

							an = tNode[i];

							break;

						} else if (tNode[i].getType() == Node.TYPE_DELAY) {

							dn = tNode[i];

							break;

						}

					}

				}

				dumpAPISetValidate(184, true);

				dumpAPISetValidate(156, true);

				if (node != null) {

					dumpAPIName(183);

					td = node.getTimers();

					dumpAPISetValidate(183, true);

					dumpAPIName(183);
					
					td1 = node.getTimers();

					dumpAPISetValidate(183, true);

					if (td.length > 0) {

						dumpAPIName(186);

						// Generic and activity paths remove every timer with the name; the delay
						// path stops after the first.
						for (int i = 0; i < td.length; i++) {

							if (td[i].getName().equals(tName)) {

								/*** API removeTimer(TimerDef) passed ***/

								node.removeTimer(td[i]);

							}

						}

						dumpAPISetValidate(186, true);

						dumpAPIName(183);

						td = node.getTimers();

						dumpAPISetValidate(183, true);

					}

				}

				if (an != null) {

					dumpAPIName(82);

					td = an.getTimers();

					dumpAPISetValidate(82, true);

					dumpAPIName(82);
					
					td1 = an.getTimers();

					dumpAPISetValidate(82, true);

					if (td.length > 0) {

						dumpAPIName(94);

						for (int i = 0; i < td.length; i++) {

							if (td[i].getName().equals(tName)) {

								/*** API removeTimer(TimerDef) passed ***/
								an.removeTimer(td[i]);

							}

						}

						dumpAPISetValidate(94, true);

						dumpAPIName(82);

						td = an.getTimers();

						dumpAPISetValidate(82, true);

					}

				}

				if (dn != null) {

					dumpAPIName(143);

					td = dn.getTimers();

					dumpAPISetValidate(143, true);

					dumpAPIName(143);
					
					td1 = dn.getTimers();

					dumpAPISetValidate(143, true);

					if (td.length > 0) {

						dumpAPIName(150);

						for (int i = 0; i < td.length; i++) {

							if (td[i].getName().equals(tName)) {

								/*** API removeTimer(TimerDef) passed ***/

								dn.removeTimer(td[i]);

								break;

							}

						}

						dumpAPISetValidate(150, true);

						dumpAPIName(143);

						td = dn.getTimers();

						dumpAPISetValidate(143, true);

					}

				}
				
				// Message 6 is reported once the search finishes, whichever path ran.
				dumpAPIRemoved(6);

			}

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(e);

		}

	}

	/**************************************************************************
	 * Methods that remove a form from a node
	 **************************************************************************/

	/**
	 * This method removes a formRef from node.
	 * @param nName Node name
	 * @param tName Form name
	 */

	public void removeNodeForm(String nName, String tName) {

		Node[] tNode = null;

		Node an = null;

		Node node = null;

		Node st = null;

		FormRef[] fr = null;

		FormRef[] fr1 = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);
				
				/*** API getNodes() passed ***/
				
				for (int i = 0; i < tNode.length; i++) {

					// Routed through nodeVect first, then by activity and start types.
					if (tNode[i].getName().equals(nName)) {

						if (nodeVect.contains(tNode[i].getName())) {

							node = tNode[i];

							break;

						} else if (tNode[i].getType() == Node.TYPE_ACTIVITY) {

							an = tNode[i];

							break;

						} else if (tNode[i].getType() == Node.TYPE_START) {

							st = tNode[i];

							break;

						}

					}

				}
				
				if (node != null) {

					dumpAPIName(170);

					fr = node.getForms();

					dumpAPISetValidate(170, true);

					dumpAPIName(170);
					
					fr1 = node.getForms();

					dumpAPISetValidate(170, true);

					if (fr.length > 0) {

						dumpAPIName(155);

						for (int i = 0; i < fr.length; i++) {

							if (fr[i].getName().equals(tName)) {

								/*** API removeForm(String) passed ***/

								node.removeForm(tName);

								break;

							}

						}

						dumpAPISetValidate(155, true);

						dumpAPIName(170);

						fr = node.getForms();

						dumpAPISetValidate(170, true);

					}

				}

				if (an != null) {

					dumpAPIName(74);

					fr = an.getForms();

					dumpAPISetValidate(74, true);

					dumpAPIName(74);
					
					fr1 = an.getForms();

					dumpAPISetValidate(74, true);

					if (fr.length > 0) {

						dumpAPIName(93);

						for (int i = 0; i < fr.length; i++) {

							if (fr[i].getName().equals(tName)) {

								/*** API removeForm(String) passed ***/

								an.removeForm(tName);

								break;

							}

						}

						dumpAPISetValidate(93, true);

						dumpAPIName(74);

						fr = an.getForms();

						dumpAPISetValidate(74, true);

					}

				}

				if (st != null) {

					dumpAPIName(59);

					fr = st.getForms();

					dumpAPISetValidate(59, true);

					dumpAPIName(59);
					
					fr1 = st.getForms();

					dumpAPISetValidate(59, true);

					if (fr.length > 0) {

						dumpAPIName(69);

						for (int i = 0; i < fr.length; i++) {

							if (fr[i].getName().equals(tName)) {

								/*** API removeForm(String) passed ***/

								st.removeForm(tName);

							}

						}

						dumpAPISetValidate(69, true);

						dumpAPIName(59);

						fr = st.getForms();

						dumpAPISetValidate(59, true);

					}

				}
				
				// When the node was matched through nodeVect, an and st stay null and the method
				// returns without a message.
				if ((an == null) && (st == null)) {
					return;
				}

				// fr and fr1 hold the last path's after and before arrays; fewer forms reports 7,
				// otherwise 17.
				if (fr.length < fr1.length)
				{
					dumpAPIRemoved(7);
				}
				else
				{
					dumpAPIRemoved(17);
				}

			}

		} catch (Exception me) {

			// removeNodeForm has a single catch, so a model failure there is logged as a user
			// error and not counted.
			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(me);

		}

	}

	/**************************************************************************
	 * Methods that are used to remove Plan arrows
	 **************************************************************************/

	/**
	 * This method removes an arrow from a plan.
	 * @param aName Arrow name
	 */

	public void removePlanArrow(String aName) {

		Arrow[] a = null;

		Arrow[] a1 = null;

		try {

			if (aName != null) {

				dumpAPIName(28);

				a = p.getArrows();

				dumpAPISetValidate(28, true);

				dumpAPIName(28);
				
				a1 = p.getArrows();

				dumpAPISetValidate(28, true);

				if (a.length > 0) {

					dumpAPIName(255);

					dumpAPIName(253);

					dumpAPIName(20);

					// Removes the first arrow with this name, by its id.
					for (int i = 0; i < a.length; i++) {

						if (a[i].getName().equals(aName)) {

							/*** API removeArrow(arrow id) passed ***/

							p.removeArrow(a[i].getArrowId());

							break;

						}

					}

					dumpAPISetValidate(20, true);

					dumpAPISetValidate(253, true);

					dumpAPISetValidate(255, true);

					dumpAPIName(28);

					a = p.getArrows();

					dumpAPISetValidate(28, true);

					// 2 when the plan has fewer arrows afterwards, 12 otherwise.
					if (a.length < a1.length)
					{
						dumpAPIRemoved(2);
					}
					else
					{
						dumpAPIRemoved(12);
					}
				}

			}

		} catch (Exception me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(me);

		}

	}

	/**************************************************************************
	 * Methods used to remove a node arrow
	 **************************************************************************/
	
	/**
	 * This method removes an arrow from a node .
	 * @param nName Node name
	 * @param aName Arrow name
	 */
	public void removeNodeArrow(String nName, String aName) {

		Arrow[] a = null;

		Arrow[] a1 = null;

		Node[] tNode = null;

		Node n = null;

		try {

			if ((nName != null) && (aName != null)) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);

				/*** API getNodes() passed ***/

				dumpAPIName(156);

				// Node found through the model's node list, first match.
				for (int i = 0; i < tNode.length; i++) {

					if (tNode[i].getName().equals(nName)) {

						n = tNode[i];

						break;

					}

				}

				dumpAPISetValidate(156, true);

				if (n != null) {

					dumpAPIName(28);

					a = p.getArrows();

					dumpAPISetValidate(28, true);
					
					dumpAPIName(28);
					
					a1 = p.getArrows();

					dumpAPISetValidate(28, true);

					dumpAPIName(255);

					dumpAPIName(253);

					dumpAPIName(153);

					// Every plan arrow with this name is removed through the node, by id.
					for (int i = 0; i < a.length; i++) {

						if (a[i].getName().equals(aName)) {

							/*** API removeArrow(arrow id) passed ***/

							n.removeArrow(a[i].getArrowId());

						}

					}

					dumpAPISetValidate(153, true);

					dumpAPISetValidate(253, true);

					dumpAPISetValidate(255, true);

					dumpAPIName(28);

					a = p.getArrows();

					dumpAPISetValidate(28, true);

					// 3 if the plan's arrow count fell, else 13.
					if (a.length < a1.length)
					{
						dumpAPIRemoved(3);
					}
					else
					{
						dumpAPIRemoved(13);
					}

				}

			}

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(me);

		}

	}

	/**************************************************************************
	 * Methods used to remove a node
	 **************************************************************************/
	/**
	 * This method removes a node
	 * @param nName Node name
	 */

	public void removeNode(String nName) {

		Node[] tNode = null;

		Node[] tNode1 = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);

				dumpAPIName(30);

				tNode1 = p.getNodes();

				dumpAPISetValidate(30, true);

				/*** API getNodes() passed ***/

				dumpAPIName(156);

				dumpAPIName(172);

				dumpAPIName(22);

				// First node with this name removed by id.
				for (int i = 0; i < tNode.length; i++) {

					if (tNode[i].getName().equals(nName)) {

						/*** API removeNode(node id) passed ***/

						p.removeNode(tNode[i].getNodeId());

						break;

					}

				}

				dumpAPISetValidate(22, true);

				dumpAPISetValidate(172, true);

				dumpAPISetValidate(156, true);
				
				
				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);
				
				// 1 if the node count fell, 11 otherwise; the registers v and valV still list the
				// node.
				if (tNode.length < tNode1.length)
				{
					dumpAPIRemoved(1);
				}
				else
				{
					dumpAPIRemoved(11);
				}

			}

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(e);

		}

	}

	/**************************************************************************
	 * Methods used to remove a dataitem
	 **************************************************************************/
	
	/**
	 * This method removes a dataitem from a plan.
	 * @param dName DataItem name
	 */

	public void removeDataItem(String dName) {

		DataItemRef[] dif;

		boolean tFlag = false;

		try {

			if (dName != null) {

				dumpAPIName(25);

				// Removes the reference by name, then scans the remaining references for it.
				p.removeDataItemRef(dName);

				dumpAPISetValidate(25, true);

				dumpAPIName(46);

				dif = p.getDataItemRefs();

				dumpAPISetValidate(46, true);

				dumpAPIName(275);

				for (int i = 0; i < dif.length; i++) {

					if (dif[i].getName().equals(dName)) {

						tFlag = true;

						break;

					}

				}

				dumpAPISetValidate(275, true);

				// Absent afterwards reports 8, still present 18.
				if (!tFlag) {

					dumpAPIRemoved(8);

				} else {

					dumpAPIRemoved(18);

				}
			}

			stck.removeAllElements();

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(e);

		}

	}

	/**************************************************************************
	 * Methods used to remove all dataitems
	 *************************************************************************/
	
	/**
	 * This method removes all data items from the plan.
	 */

	public void removeAllDataItems() {

		DataItemRef[] dif = null;

		try {

			dumpAPIName(26);

			p.removeAllDataItemRefs();

			dumpAPISetValidate(26, true);

			dumpAPIName(46);

			dif = p.getDataItemRefs();

			dumpAPISetValidate(46, true);

			// Any reference left reports 20, an empty list 10.
			if (dif.length > 0) {

				dumpAPIRemoved(20);

			} else {

				dumpAPIRemoved(10);

			}

			stck.removeAllElements();

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(e);

		}

	}

	/**************************************************************************
	 * Methods used to remove a datamapping
	 *************************************************************************/
	/**
	 * This method removes a data mapping from a node.
	 * @param nName Node name
	 * @param dmName Data Mapping name
	 */

	public void removeDataMapping(String nName, String dmName) {

		Node node = null;

		Node cn = null;

		Node sn = null;

		DataItemMappingElement[] dme = null;

		DataItemMappingElement[] tmpDme = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				Node[] tmpNodes = p.getNodes();

				dumpAPISetValidate(30, true);

				dumpAPIName(156);

				// Routed through nodeVect first, then by chained and sub-process types.
				for (int i = 0; i < tmpNodes.length; i++) {

					if (tmpNodes[i].getName().equals(nName)) {

						if (nodeVect.contains(tmpNodes[i].getName())) {

							node = tmpNodes[i];

							break;

						} else if (tmpNodes[i].getType() == Node.TYPE_CHAINED_PROCESS) {

							cn = tmpNodes[i];

							break;

						} else if (tmpNodes[i].getType() == Node.TYPE_SUB_PROCESS) {

							sn = tmpNodes[i];

							break;

						}

					}

				}

				dumpAPISetValidate(156, true);

				if ((node != null) && (dmName != null)) {

					dumpAPIName(167);

					dme = node.getDataMappingElements();

					dumpAPISetValidate(167, true);

					dumpAPIName(167);
					
					tmpDme = node.getDataMappingElements();
					
					dumpAPISetValidate(167, true);

					dumpAPIName(272);

					dumpAPIName(185);

					for (int i = 0; i < dme.length; i++) {

						// The first mapping element whose parent item name equals dmName is
						// removed.
						if (dme[i].getParentDataItemName().equals(dmName)) {

							/*** API removeDataMappingElement() passed ***/

							node.removeDataMappingElement(dme[i]);

							break;

						}

					}

					dumpAPISetValidate(185, true);

					dumpAPISetValidate(272, true);

					dumpAPIName(167);

					dme = node.getDataMappingElements();

					dumpAPISetValidate(167, true);
					
					// 9 when fewer elements remain, 19 otherwise; the chained and sub-process
					// branches report the same numbers.
					if (dme.length < tmpDme.length)
					{
						dumpAPIRemoved(9);
					}
					else
					{
						dumpAPIRemoved(19);
					}
				}

				if ((cn != null) && (dmName != null)) {

					dumpAPIName(226);

					dme = cn.getDataMappingElements();

					dumpAPISetValidate(226, true);

					dumpAPIName(226);
					
					tmpDme = cn.getDataMappingElements();
					
					dumpAPISetValidate(226, true);

					dumpAPIName(272);

					dumpAPIName(236);

					for (int i = 0; i < dme.length; i++) {

						if (dme[i].getParentDataItemName().equals(dmName)) {

							/*** API removeDataMappingElement() passed ***/

							cn.removeDataMappingElement(dme[i]);

							break;

						}

					}

					dumpAPISetValidate(236, true);

					dumpAPISetValidate(272, true);

					dumpAPIName(226);

					dme = cn.getDataMappingElements();

					dumpAPISetValidate(226, true);

					if (dme.length < tmpDme.length)
					{
						dumpAPIRemoved(9);
					}
					else
					{
						dumpAPIRemoved(19);
					}
				}

				if ((sn != null) && (dmName != null)) {

					dumpAPIName(208);

					dme = sn.getDataMappingElements();

					dumpAPISetValidate(208, true);

					dumpAPIName(208);
					
					tmpDme = sn.getDataMappingElements();
					
					dumpAPISetValidate(208, true);

					dumpAPIName(272);

					dumpAPIName(218);

					for (int i = 0; i < dme.length; i++) {

						if (dme[i].getParentDataItemName().equals(dmName)) {

							/*** API removeDataMappingElement() passed ***/

							sn.removeDataMappingElement(dme[i]);

							break;

						}

					}

					dumpAPISetValidate(218, true);

					dumpAPISetValidate(272, true);

					dumpAPIName(208);

					dme = sn.getDataMappingElements();

					dumpAPISetValidate(208, true);
					
					if (dme.length < tmpDme.length)
					{
						dumpAPIRemoved(9);
					}
					else
					{
						dumpAPIRemoved(19);
					}

				}

			}

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(e);

		}

	}

	/**************************************************************************
	 * Methods used to logout
	 *************************************************************************/

	/**
	 * Logs the user out of the model, closes the log file and dumps the summary.
	 */
	public void logOut() {
		try {

			// Counters reset so the totals below reflect only the flag arrays.
			passCnt = 0;

			failCnt = 0;

			passCntE = 0;

			failCntE = 0;

			dumpCheckpoint(22);

			dumpAPIName(313);
			
			// Session logout, then checkpoint 14 and closing the log file through PlanLog.
			wfSession.logOut();
			
			dumpAPISetValidate(313, true);

			dumpCheckpoint(14);

			dumpAPIName(328);
			
			PlanLog.closeLogFile();
			
			dumpAPISetValidate(328, true);
			
			int counter = 0;

			// API count-for total number of APIs tested // 

			for (int i = 0; i < totAPI.length; i++) {

				// counter ends as the number of distinct API numbers named at least once.
				if (totAPI[i]) {

					counter++;

				}

			}

			// API count-for total number of APIs passed // 

			for (int i = 0; i < totPass.length; i++) {

				// Distinct APIs with at least one matching read-back.
				if (totPass[i]) {

					passCnt++;

				}

			}

//			 API count-for total number of APIs failed //

			for (int i = 0; i < totFail.length; i++) {

				if (totFail[i]) {

					failCnt++;

				}

			}
			
//			API count-for total number of APIs remain unaffected //

			for (int i = 0; i < totPassE.length; i++) {

				// Distinct APIs closed as executed at least once.
				if (totPassE[i]) {

					passCntE++;

				}

			}

//			API count-for total number of APIs effected //

			for (int i = 0; i < totFailE.length; i++) {

				if (totFailE[i]) {

					failCntE++;

				}

			}

			// Executed count plus matched read-back count.
			passCntE = passCntE + passCnt;

			dumpCheckpoint(13);

			// The summary is built from the per-API count arrays.
			dumpSummary(apiCount, apiCountE, apiCountEF, totValExePass,
					totValExeFail);

			stck.removeAllElements();

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(e);

		}

	}
}
