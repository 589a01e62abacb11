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

/**
 * Wraps plan, session and object-list calls from the i-Flow model API and logs each one by number.
 * Each call is preceded by dumpAPIName and followed by dumpAPISetValidate(n, true), and the catch
 * block unwinds stck, so the number left on the stack is the call that threw.
 */
public class PlanPluginImpl implements PlanPlugin,
                                       PlanListener,
                                       WFObjectListListener,
                                       NtfxListener{

    private WFSession wfSession;
    private Plan p = null;
    private Plan newPlan = null;
    private Vector v = new Vector();
    private Vector aVect = new Vector();
    private Vector dataItems = new Vector();
    private Vector valV = new Vector();
    private Vector arrowValV = new Vector();
    private Vector condAttrV = new Vector();
    private Vector childPlanId = new Vector();
    private String lName = null;
    private WFObjectList wfol = null;
    private int passCnt=0;
    private int failCnt=0;
    private int passCntE=0;
    private int failCntE=0;
    /**
     * Indexed by API number, so every number passed to the dump methods must be below 370 or the
     * array access throws. The boolean arrays record whether a number was ever seen; the int
     * arrays count occurrences.
     */
    private boolean totAPI[] = new boolean[370];
    private boolean totPass[] = new boolean[370];
    private boolean totFail[] = new boolean[370];
    private boolean totPassE[] = new boolean[370];
    private boolean totFailE[] = new boolean[370];
    private int totValExePass[] = new int[370];
    private int totValExeFail[] = new int[370];
    private int apiCount[] = new int[370];
    private int apiCountE[] = new int[370];
    private int apiCountEF[] = new int[370];
    private Vector nodeVect = new Vector();
    /**
     * Holds API numbers pushed by dumpAPIName and not yet popped by a successful
     * dumpAPISetValidate, so after an exception the top entry is the call that did not complete.
     */
    private Stack stck = new Stack();
    /**
     * Incremented only by dumpIflowException; dumpUserException leaves it unchanged.
     */
    int fail=0;
    private String _server;
    private String initFileName = null;
    private Properties settings;
    private String iflowVersion, iflowBuild;
    private String _efName;
    /**
     * Static, so once any instance has written the header, no instance in the same JVM writes it
     * again.
     */
    private static boolean headerAlreadyDumped = false;

    /**
    * Method setErrFileName.
    * @param efName String
    */

      public void setErrFileName(String efName){
          // Must be set before setInfo, because dumpHeader opens this same file by name.
          _efName = efName;
          PlanLog.openErrFile(efName);
      }

    /**
     * Method setInitFileName.
     * @param fileName String
     */

      public void setInitFileName(String fileName){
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

        // Each lookup rereads the init file, so these two lines load it twice.
        iflowVersion = getParameter("Version");
        iflowBuild = getParameter("Build");

        if(!headerAlreadyDumped){
           try{
               //get a writer for the output file
               FileWriter fos = new FileWriter(_efName, true);
               BufferedWriter bwr = new BufferedWriter(fos);
               // Opening the FileWriter in append mode creates the file if it is absent, so a
               // fresh file reads length 0 here.
               File fil = new File(_efName);

               // The header is written only into a file that is new or nearly empty, so rerunning
               // against a log that already has content does not repeat it. The static flag is set
               // only when the header is actually written, so a longer file is checked again on
               // the next call.
               if (fil.length() < 200){
                   bwr.write("   *** AITS 2.0 " + "*** I-Flow Version="
                                 + iflowVersion + ", Build=" +
                                 iflowBuild + " ***");
                   bwr.newLine();

                   Date myDate = new Date(System.currentTimeMillis());
                   // Style 0 for both date and time is DateFormat.FULL.
                   bwr.write("   *** Date: "
                                 + DateFormat.getDateTimeInstance(0,
                                                                      0).format(myDate)
                                 + "   ***");
                   bwr.newLine();
                   bwr.newLine();

                   bwr.flush();
                   bwr.close();

                   fos.close();
                   headerAlreadyDumped = true;
               }//end of if

           }catch(Exception e){
                 // A missing or unwritable file only prints the exception; the scenario start
                 // below still runs.
                 System.out.println(e);
           }//end of catch
        }//end of if

        // Runs on every call, whether or not the header was written.
        PlanLog.startScenario(scrName, scrDesc, lLevel, lFile, iflowVersion,
                                                               iflowBuild);

    }

    /**
     * Method dumpAPIName.
     * @param apiNumber int
     */

    void dumpAPIName(int apiNumber){
        // A call is counted here even if it later fails; passes and failures are counted
        // separately in dumpAPISetValidate.
        totAPI[apiNumber] = true;
        apiCount[apiNumber] = apiCount[apiNumber]+1;
        stck.push(new Integer(apiNumber));
        PlanLog.iflowAPI(PlanAPIData.APINames[apiNumber]);
    }

    /**
     * Method dumpAPISetValidate.
     * @param apiNumber int
     * @param flag boolean
     */

    void dumpAPISetValidate(int apiNumber, boolean flag){
        if (flag){
            PlanLog.printAPISuccess (PlanAPIData.APINames[apiNumber]);
            totPassE[apiNumber] = true;
            apiCountE[apiNumber] = apiCountE[apiNumber]+1;
            // Only a pass pops, so a failed number stays on the stack until a caller clears it.
            // When the stack is empty the pop is skipped instead of throwing.
            if(stck.size() > 0) ((Integer)stck.pop()).intValue();
        }else{
            PlanLog.printAPIFailure(PlanAPIData.APINames[apiNumber]);
            totFailE[apiNumber] = true;
            apiCountEF[apiNumber] = apiCountEF[apiNumber]+1;
        }
    }

    /**
     * Records validation outcomes in arrays kept apart from the call outcomes and never touches
     * the stack.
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
     * Used for i-Flow model exceptions and counts toward fail, unlike dumpUserException.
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
     * The parameters shadow the fields of the same names, so the summary prints whatever arrays
     * the caller passes.
     */
    void dumpSummary(int apiCount[], int apiCountE[], int apiCountEF[], int totValExePass[], int totValExeFail[]){
       PlanLog.printSummary(apiCount, apiCountE, apiCountEF, totValExePass, totValExeFail);
    }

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
                       if(lLevel>1){
                            System.out.println ("Log levels can be 0 or 1");
                            lLevel = 2;
                       }//end of if

                       // Output level and file are applied only when a log file is named; with a
                       // null file the header and scenario start are still written.
                       if(lFile != null){
                           dumpAPIName(3);
                           Log.setOutputLevel(lLevel);
                           dumpAPISetValidate(3, true);

                           dumpAPIName(4);
                           Log.setOutputFile(lFile);
                           dumpAPISetValidate(4, true);
                       }//end of if

                       dumpHeader(scrName, scrDesc, lLevel, lFile);
                       // Clears entries left by this call so a later failure does not unwind them.
                       stck.removeAllElements();
             }catch(Exception e){

                int  cApi = 0;
                int len = stck.size();

                // The first number popped is the call that threw and is logged as a failure;
                // numbers popped after it are logged as passes. A pass also pops inside
                // dumpAPISetValidate, so each of those iterations removes two entries from the
                // stack.
                for(int i=0; i<=len-i; i++){
                        cApi = ((Integer)stck.pop()).intValue();
                        if(i == 0)
                            dumpAPISetValidate(cApi, false);
                        else
                            dumpAPISetValidate(cApi, true);
                }

                dumpUserException(e);
            }//end of catch
       }//end of setInfo()

     /**
     * Method getParameter.
     * @param key String
     * @return String
     */


    public String getParameter(String key) {
          try {
                // FileInputStream with a null name throws NullPointerException, which this method
                // does not catch, so setInitFileName must run first. The properties are reloaded
                // from disk on every call.
                FileInputStream iStream= new FileInputStream(getInitFile());
                settings = new Properties();

                settings.load(iStream);
          }
          catch (FileNotFoundException e) {
                 System.err.println("Error: Did not find initialization file:"+ e);
                 // A missing file yields null for every key.
                 return null;
          }
          catch (IOException e) {
                // On a read error the method goes on and returns whatever the properties object
                // holds, possibly null for the key.
                System.err.println("I/O Exception reading initialization file: " +e );
          }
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

               // Saved before any server call, so it is set even when login fails.
               lName = uName;

               try{
                  dumpCheckpoint(27);
                  namingContext = "TwfNameFactory_"+ sName + "/1";

                  dumpAPIName(0);
                  wfSession = WFObjectFactory.getWFSession();
                  dumpAPISetValidate(0, true);

                  dumpAPIName(1);
                  ConfigInfo config = new ConfigInfo();
                  serverReady = false;

                  // Retries every ten seconds with no attempt limit until both session init and
                  // the server-list fetch succeed. A failed getServerList reruns
                  // initForApplication, so API 1 is logged as passing again on the next pass.
                  while(!serverReady) {
                        try {
                              // The server name given to logIn below is the plain name with "Flow"
                              // appended; for example, "alpha" becomes "alphaFlow".
                              _server = sName + "Flow";
                              wfSession.initForApplication(null, config.props);
                              dumpAPISetValidate(1, true);

                              dumpAPIName(2);
                              serverList = wfSession.getServerList();
                              serverReady = true;
                        }
                        catch (ModelException me) {
                              me.printStackTrace();
                              dumpIflowException(me);
                              System.out.println("Will check i-Flow Server " +
                                                 sName + " again in a few seconds...");
                              try {
                                   java.lang.Thread.sleep(10000);
                              }
                              catch (Exception e) {
                              }
                         }
                      }

                      // Reached only after getServerList returned, which is what ends the loop.
                      dumpAPISetValidate(2, true);

                      dumpAPIName(320);
                      // An empty server list is logged as a failure of 320, but login still
                      // proceeds.
                      if (serverList.length > 0) {
                                dumpAPISetValidate(320, true);
                      }
                      else {
                            dumpAPISetValidate(320, false);
                      }

                      dumpAPIName(5);
                      try{
                            // A failure here prompts on the console and returns after one line is
                            // read, without rethrowing, so the caller sees no exception. API 5 is
                            // left on the stack.
                            wfSession.logIn(_server, uName, pWord);
                      }
                      catch (ModelException me) {
                           dumpIflowException(me);
                           System.out.println ("Current userid/password = "+
                                               uName+"/"+"********");
                           System.out.println("\nPlease correct setup and restart AITS.\n");
                           System.out.print("Press any key to terminate...  ");

                           try{
                                bfr = new BufferedReader(new
                                                     InputStreamReader(System.in));
                                bfr.readLine();
                                return;
                           }
                           catch(IOException io){
                                return;
                           }//end of catch
                      }//end of catch

                     // A null applicationSecurityMode throws here and is handled by the outer
                     // catch. The match ignores case, and only secure mode selects the "System"
                     // application.
                     if(applicationSecurityMode.equalsIgnoreCase("Secure"))
                                         wfSession.chooseApplication("System");

                     // Logged after chooseApplication, so a failure there is reported against API
                     // 5 by the unwind.
                     dumpAPISetValidate(5, true);
                     dumpCheckpoint(1, uName);
                     stck.removeAllElements();
            }catch(Exception me){

                int  cApi = 0;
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

                dumpAPIName(6);
                // Every setter below dereferences p, so this must run first; otherwise the
                // NullPointerException is logged as a user error.
                p = WFObjectFactory.getPlan();
                dumpAPISetValidate(6, true);

                dumpAPIName(8);
                // Binds the plan to the session from logIn; wfSession is still null if logIn never
                // reached getWFSession.
                p.setWFSession(wfSession);
                dumpAPISetValidate(8, true);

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
               // A null name skips the call and logs nothing.
               if(planName != null){
                   dumpCheckpoint(3);
                   dumpAPIName(9);
                   p.setName(planName);
                   dumpAPISetValidate(9, true);
                   dumpCheckpoint(2);
                   dumpCheckpoint(24, planName);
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
      }//end of setName()

    /**
     * Method setDesc.
     * @param planDesc String
     */

      public void setDesc(String planDesc){
           try{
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
              // The listenerClass argument is not used; this object is always the registered
              // listener.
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

              // These numbers are recorded as passes on every event without a matching call.
              dumpAPIName(349);
              dumpAPISetValidate(349, true);

              dumpAPIName(351);
              dumpAPISetValidate(351, true);

              dumpAPIName(352);
              dumpAPISetValidate(352, true);

              dumpAPIName(350);

              // map the plan event action code to its log message number
              switch(pl.getAction()){

                   case 2000:
                         dumpEventFired(13);
                         break;

                   case 2001:
                         dumpEventFired(6);
                         break;

                   case 2002:
                         dumpEventFired(7);
                         break;

                   case 2003:
                         dumpEventFired(8);
                         break;

                   case 2004:
                         dumpEventFired(11);
                         break;

                   case 2005:
                         dumpEventFired(9);
                         break;

                   case 2006:
                         dumpEventFired(10);
                         break;

                   case 2007:
                         dumpEventFired(1);
                         break;

                   case 2008:
                         dumpEventFired(2);
                         break; 

                   case 2009:
                         dumpEventFired(3);
                         break;

                   case 2010:
                         dumpEventFired(5);
                         break;

                    case 2011:
                         dumpEventFired(4);
                         break;

                    case 2012:
                         dumpEventFired(15);
                         break;

                    case 2013:
                         dumpEventFired(12);
                         break;

                    // Any other action code logs no event, yet 350 is still recorded as a pass.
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
         // Counts the notification only; the event contents are not inspected.
         dumpAPIName(367);
         dumpAPISetValidate(367, true);
    }//end of receivedNtfx()


    /**
     * Method addWFObjectListener.
     */

    public void addWFObjectListener(){

          try{

                dumpAPIName(319);
                // The list must be created from the session before it can be opened or given a
                // listener.
                wfol = WFObjectFactory.getWFObjectList(wfSession);
                dumpAPISetValidate(319, true);

                dumpAPIName(312);
                wfol.openBatchedListWithNotification(8,this);
                dumpAPISetValidate(312, true);

                dumpAPIName(361);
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
               // Does nothing if addWFObjectListener never created the list.
               if(wfol != null){

                     dumpAPIName(366);
                     // Closes the notification list before removing the listener, the reverse of
                     // the order used when adding.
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
          dumpAPIName(363);
          dumpAPISetValidate(363, true);
          // Passes the added object to the log with event message 16.
          dumpWFEventFired(16, o);
     }//end of objectAdded()
    
}//end of class
