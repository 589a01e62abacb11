/*
 * Shared plumbing for workflow server tests: it reads connection settings, logs into an admin
 * session, turns XPDL files into plans, starts process instances and waits on their state, timers
 * and workitems, and reports results through a TestRecorder. A subclass calls init, then login,
 * then imports plans and creates processes. close deletes every plan recorded by importTemplates,
 * together with its processes, and then logs out. Each imported plan passes through fixUpPlan,
 * which rewrites host names and file paths in data items, scripts and Java action sets to suit the
 * machine the test runs on. Plans read from a stream also go through changeTokens first.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.test.framework.Synchronizer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Abstract, so a concrete TestSet supplies the test bodies; this class holds only session state
 * and helpers.
 */
public abstract class BPMTestBase implements TestSet {
		private static final String TEST_PROCESS = "";
		public static final String PLAN_IDENTIFIER = "System" ;
		/**
		 * Recorder set by init; most helpers log or report through it, so init must run before
		 * them.
		 */
		protected TestRecorder tr;
		/**
		 * Admin session, null until login succeeds and set back to null by logOut; server calls
		 * that need a session use it.
		 */
		protected WFAdminSession wfSession;
    protected String server;
    protected String username;
    protected String password;
    /**
     * Names of process data items and values that the checks read: checkResultUDA compares
     * RESULT_UDA against RESULT_PASSED, and PEXCEPTION_UDA marks a process as a negative test
     * case.
     */
    protected String RESULT_UDA = "TestResult";
    protected String TIMER_UDA = "TimerTest";
    protected String RESULT_PASSED = "Passed";
    protected String RESULT_FAILED = "Failed";
    protected String PEXCEPTION_UDA = "__ErrorMessage";
    /**
     * Set by each createPlanFromXPDL call; markPassed and markFailed put it in their messages, so
     * before any import they read "Plan null : ...".
     */
    protected String lastImportedPlan = null;
    protected String filePath = null;

    /**
     * Boxed Long plan ids added by importTemplates; close walks this list to delete each plan and
     * its processes.
     */
    protected ArrayList importedTemplateIds = new ArrayList();




    /**
     * Stores the recorder and reads the three required connection properties. Any property failure
     * is wrapped in a single ExceptionWrapper. wfSession is reset so that a later login always
     * opens a fresh session.
     */
    protected void init(TestRecorder newTr) throws Exception {
    		if (newTr == null) {
    				throw new Exception("BPMTestBase.init must have a test recorder passed to it.");
    		}
    		try {
            tr = newTr;
            wfSession = null;
            server        = tr.getRequiredProperty("servername");
            username      = tr.getRequiredProperty("username");
            password      = tr.getRequiredProperty("password");
    		} catch (Exception e) {
    				throw new ExceptionWrapper("BPMTestBase.init failed.", e);
    		}
    }
    /**
     * Opens a new admin session and logs into server + "Flow", so servername "qa1" logs into
     * "qa1Flow". wfSession is assigned only after logIn returns, so a failed login leaves the
     * previous value in place. The error message masks the password.
     */
    protected void login() throws Exception{
    		if (tr == null) {
    				throw new Exception("BPMTestBase.init must be called before login can be called");
    		}

    		try {
            String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode","Relax");
            WFAdminSession newSession = WFObjectFactory.getWFAdminSession();
            newSession.initForApplication(null, tr.getProps());
            newSession.logIn(server + "Flow", username, password);
            wfSession = newSession;
            // Only the value "Secure", in any letter case, selects the "System" application; the
            // default "Relax" and every other value skip that step.
            if (applicationSecurityMode.equalsIgnoreCase("Secure")) {
                    wfSession.chooseApplication("System");
            }
    		} catch (Exception e) {
            throw new ExceptionWrapper("Exception caught in BPMTestBase.logIn(server="+server+", user="+username+", password=****)", e);
    		}
    }

    /**
     * Does nothing when no session is open, and clears the field after logging out, so repeated
     * calls are harmless.
     */
    public void logOut() throws Exception {
    		try {
            if (wfSession != null) {
		            wfSession.logOut();
		            wfSession = null;
            }
    		} catch (Exception e) {
            throw new ExceptionWrapper("Exception in BPMTestBase.logOut",e);
    		}

    }
    /**
     * For cleanup paths: logs a logout failure instead of throwing it, so the caller's own
     * exception is not masked.
     */
    public void logOutWithoutException() {
    		try{
    			tr.log("Trying to Logout..");
    			logOut();
    		} catch(Exception e) {
    			tr.log("Logout failed with exception: "+e.toString());
    		}
    }

    /**
     * Distinguishes a null array from a zero-length one so the failure message says which case
     * occurred.
     */
    protected void AssertObjectArrayNotEmpty(Object[] objArray) throws Exception {
            if (objArray == null) throw new Exception("Got a null value for the object array.");
            if (objArray.length == 0) throw new Exception("Got an empty object array.");
    }

    /**
     * Both values null counts as a pass, and exactly one null counts as a fail. Otherwise the
     * comparison ignores case, so expected "Passed" and actual "passed" pass. A mismatch message
     * quotes both values through appendLiteral, so stray whitespace or control characters show up
     * in the report.
     */
    protected void testAndReport(String setting, String actual, String expected) {
            if (actual == null && expected == null) {
                    tr.markPassed(setting);
            } else if (actual == null) {
                    tr.markFailed(setting, "Expected '" + expected + "' but got null instead.");
            } else if (expected == null) {
                    tr.markFailed(setting, "Expected null but got '" + actual + "' instead.");
            } else {
	            if (expected.equalsIgnoreCase(actual)) {
	                    tr.markPassed(setting);
	            } else {
	                    StringBuffer msg = new StringBuffer();
	                    msg.append("Expected ");
	                    appendLiteral(msg, expected);
	                    msg.append(" but got ");
	                    appendLiteral(msg, actual);
	                    msg.append(" instead.");
	                    tr.markFailed(setting, msg.toString());
	            }
            }
    }
    protected void testAndReport(String setting, int actual, int expected) {
            if (expected == actual)  {
                    tr.markPassed(setting);
            } else {
                    tr.markFailed(setting, "Expected '" + expected + "' but got '" + actual + "' instead.");
            }
    }
    protected void appendLiteral(StringBuffer msg, String value) {
            if (value == null) {
                    msg.append("(null)");
                    return;
            }
            msg.append("\"");
            for (int i = 0; i < value.length(); i++) {
                    char ch = value.charAt(i);
                    if (ch == '"' || ch == '\\') {
                            msg.append('\\');
                            msg.append(ch);
                    } else if (ch >= 32 && ch < 256) {
                            msg.append(ch);
                    } else {
                            int runner = (int) ch;
                            int digit4 = runner % 16;  runner = ch / 16;
                            int digit3 = runner % 16;   runner = runner / 16;
                            int digit2 = runner % 16;  runner = runner / 16;
                            int digit1 = runner % 16;
                            msg.append("\\u");
                            msg.append(hex.charAt(digit1));
                            msg.append(hex.charAt(digit2));
                            msg.append(hex.charAt(digit3));
                            msg.append(hex.charAt(digit4));
                    }
            }
            msg.append("\"");
    }
    /**
     * Digit lookup used by appendLiteral; index 10 to 15 map to upper-case A to F.
     */
    final static String hex = "0123456789ABCDEF";

    /**
     * Returns the quoted and escaped form that appendLiteral builds, for use in messages.
     */
    protected String getLit(String value) {
            StringBuffer buff = new StringBuffer();
            appendLiteral(buff, value);
            return buff.toString();
    }

    /**
     * importTemplates bulk loads templates into the server.
     *
     * This function appends all of the templateIDs into a list that is
     * released when close() is called.
     */
	protected long[] importTemplates(String srcDir, String[] templateNames) throws Exception {
         // Only the directory is checked up front. Each name is resolved inside it and loaded
         // through createPlanFromXPDL(String), so a missing file fails there, while the ids
         // already recorded stay in importedTemplateIds for close.
         File dir = new File(srcDir);
         if (!dir.exists()) {
                 throw new Exception("Missing directory (" + srcDir + ") that BPMTestBase.importTemplates has been asked to import from.  Check to see if your test configuration is correct.");
         }
         int numberToImport = templateNames.length;
         long[] planIds = new long[numberToImport];
         tr.log("importing " + numberToImport + " templates from dir=" + dir.getCanonicalPath());
         for (int i = 0; i < numberToImport; i ++) {
                 File f = new File(dir, templateNames[i]);
                 tr.log("importing template=" + f.getCanonicalPath());
                 Plan p = createPlanFromXPDL(f.getCanonicalPath());
                 long theId = p.getId();
                 // Recorded before the method returns, so even if a later template fails, close
                 // still removes the plans already imported.
                 importedTemplateIds.add(new Long(theId));
                 planIds[i] = theId;
         }
         return planIds;
	}

	/**
	 * Reads the whole stream as UTF-8, replaces placeholder tokens, and returns a new in-memory
	 * stream; the stream passed in is closed. Line breaks come out as "\n" because lines are read
	 * and rejoined.
	 */
	public InputStream changeTokens(InputStream in) throws Exception{
		tr.log("changeTokens()starts===>");
		 String xpdlTokens = tr.getRequiredProperty("XPDLTokens");

		 // XPDLTokens is a comma-separated list of token=value pairs. For example,
		 // "%HOST%=qa1,%PORT%=80" gives the pairs (%HOST%, qa1) and (%PORT%, 80). Only the text
		 // between the first and second "=" becomes the value, and a pair with no "=" fails at
		 // index [1].
		 String[] tokens_n_values = xpdlTokens.split(",");
		 // Two extra rows hold the tokens that are always added: %LDAPADMINUSER% (the login
		 // username) and %SYSTIMEZONE% (the local offset).
		 String[][] split_token_n_values = new String[tokens_n_values.length+2][2];
		 int lastindex =0;
		 for (int i=0;i<tokens_n_values.length;i++){
			 split_token_n_values[i][0] = tokens_n_values[i].split("=")[0];
			 split_token_n_values[i][1] = tokens_n_values[i].split("=")[1];
			 lastindex =i;
		 }
		 split_token_n_values[lastindex+1][0] = "%LDAPADMINUSER%";
		 split_token_n_values[lastindex+1][1] = tr.getRequiredProperty("username");
		 split_token_n_values[lastindex+2][0] = "%SYSTIMEZONE%";
		 split_token_n_values[lastindex+2][1]= getLocalTimeZone().trim();
		 BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		 String record = null;
		 StringBuffer newRecord = new StringBuffer();
		 while((record = br.readLine()) != null){
			 newRecord.append(record);
			 newRecord.append("\n");
		 }
		 br.close();
		 // For each token in turn, searches for the next occurrence after the previous hit and
		 // splices in the value, until indexOf returns -1.
		 for (int i=0;i<split_token_n_values.length;i++){
			 int index =0;
			 while(index>-1){
				 String tokenName = split_token_n_values[i][0];
				 String tokenValue = split_token_n_values[i][1];
				 index = newRecord.indexOf(tokenName,index+1);
				 if ((index >-1)){
					 newRecord.replace(index,index+tokenName.length(),tokenValue);
				 }
			 }
		 }
		String tempString = newRecord.toString();

		// Encodes back to UTF-8, matching the decoding above, so non-ASCII text survives the round
		// trip.
		byte[] tempBytes = tempString.getBytes("UTF-8");
		in = new ByteArrayInputStream(tempBytes);
		tr.log("changeTokens()ends");
		return in;
	}

	/**
	 * Formats the current offset with pattern "Z" and inserts a colon after the sign and hours, so
	 * "+0530" becomes "+05:30" and "-0800" becomes "-08:00".
	 */
	private String getLocalTimeZone(){
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		String tZ = sdf.format(new Date());
		System.out.println(tZ);
		String dt = tZ.substring(0,3)+":"+tZ.substring(3);
		System.out.println(dt);
		return dt;
	}
    /**
     * fixUpPlans changes some plans to work with the actual QA system that
     * they are running on
     * @param p - Plan that is being fixed.
     * @throws Exception when the job can't be finished.
     */
    private void fixUpPlan(Plan p) throws Exception {
            // Used as a regex in replaceAll; it has no special characters, so it matches as plain
            // text.
            final String OLD_PATH_PREFIX        = "C:/ibpm_attachments/";
            String fileName = p.getName();
            // Replacement host:port for the "localhost:9004" found in WSA plans and in Java action
            // argument names.
            String localPath=tr.getProperty("buildPath", "localhost:49950");


            // Only plans whose name contains "WSA" get their ReqUda value, commit script and node
            // prologue scripts pointed at buildPath.
            if(fileName.indexOf("WSA") != -1){
	            DataItemRef[] wsaData=p.getDataItemRefs();
	    		for(int wa=0;wa<wsaData.length;wa++){
	    			if(wsaData[wa].getName().equalsIgnoreCase("ReqUda")){
	    				String reqOld =wsaData[wa].getValue();
	    				String reqNew=reqOld.replaceAll("localhost:9004", localPath);
	    				wsaData[wa].setValue(reqNew);
	    			}
	    		}

	    		String wsaCoOld=p.getCommitScript();
	    		if (wsaCoOld!=null){
	    			String wsaCoNew =wsaCoOld.replaceAll("localhost:9004", localPath);
	            	p.setCommitScript(wsaCoNew);
	    		}
	    		Node[] wsaNodes =p.getNodes();
	    		for(int wn=0;wn<wsaNodes.length;wn++){
	            	if(wsaNodes[wn].supportPrologueScript()){
	            		String prScriptOld = wsaNodes[wn].getPrologueScript();
	            		String prScriptNew = prScriptOld.replaceAll("localhost:9004", localPath);
	            		wsaNodes[wn].setPrologueScript(prScriptNew);

	            	}
	    	}


	    	}

            // Root directory that replaces OLD_PATH_PREFIX in timer data items, Java action sets
            // and the AGT29 and FTP paths below.
            String jAcLocation   = tr.getProperty("dmsRoot",OLD_PATH_PREFIX);

   			//***Changing the timer data item paths in cpt file

            DataItemRef[] dataItem =p.getDataItemRefs();
    		for(int t=0; t<dataItem.length;t++){

    		   // Timer data items are recognised only by the name prefixes "__ptmr" and "__atmr".
    		   // Their values get the path prefix replaced, plus the host change when the plan is
    		   // a WSA plan.
    		   if(dataItem[t].getName().startsWith("__ptmr") || dataItem[t].getName().startsWith("__atmr")){
    			String oldDiValue = dataItem[t].getValue();
    				// The dmsRoot value is quoted so a '$' or '\' in it is copied literally; in
    				// buildPath such characters would still be interpreted.
    				String newDiValue = oldDiValue.replaceAll(OLD_PATH_PREFIX, Matcher.quoteReplacement(jAcLocation));
    	            if(fileName.indexOf("WSA") != -1){
    	               newDiValue = newDiValue.replaceAll("localhost:9004", localPath);
    	            }
    				dataItem[t].setValue(newDiValue);

    		   }

    	}

            // Cleans the prologue, epilogue and role action sets of every node, then the plan's
            // three action sets. A set is written back only when cleanJASPaths returns non-null.
            if (jAcLocation != null) {
                    Node[] nodes = p.getNodes();
                    for (int n = 0; n < nodes.length; n++) {
                            cleanNodePaths(nodes[n], jAcLocation);
                    }

                    //** clean  plan level jas.
                    JavaActionSet jas = cleanJASPaths(p.getProcOwnerRoleJavaActionSet(), jAcLocation);
                    if (jas != null) {
                            p.setProcOwnerRoleJavaActionSet(jas);
                    }
                    jas = cleanJASPaths(p.getInitJavaActionSet(), jAcLocation);
                    if (jas != null) {
                            p.setInitJavaActionSet(jas);
                    }
                    jas = cleanJASPaths(p.getCommitJavaActionSet(), jAcLocation);
                    if (jas != null) {
                            p.setCommitJavaActionSet(jas);
                    }
              }


    		// Plans named with "AGT29" have ActLogFile rewritten only when dmsRoot starts with
    		// "/opt2". For example, "C:/logs/act.txt" becomes "/opt2/logs/act.txt". ExpLogFile
    		// always gets the dmsRoot prefix.
    		if(fileName.indexOf("AGT29") != -1){
    			DataItemRef[] agtData = p.getDataItemRefs();
    			for(int lop=0;lop<agtData.length;lop++){
    				if(agtData[lop].getName().equalsIgnoreCase("ActLogFile")){
    					if(jAcLocation.startsWith("/opt2")){
    						String oldAcPath =agtData[lop].getValue();
    						String newAcPath = oldAcPath.replaceAll("C:/", "/opt2/");
    						agtData[lop].setValue(newAcPath);
    					}
    			}
    				if(agtData[lop].getName().equalsIgnoreCase("ExpLogFile")){
    					String oldAgPath = agtData[lop].getValue();
    					String newAgPath = oldAgPath.replaceAll(OLD_PATH_PREFIX, Matcher.quoteReplacement(jAcLocation));
    					agtData[lop].setValue(newAgPath);
    				}
    		}

    	}

    		// For "FTP" plans, REMOTE_FTP_DIRECTORY is replaced with FtpRootPath only when its
    		// value ends in "user1". Prologue scripts then have their paths normalised.
    		if(fileName.indexOf("FTP") != -1){
    			//***Changing the FTP Root Path in cpt file
                String ftpPath = tr.getProperty("FtpRootPath","\\user1");
                if(ftpPath != null){
	    			DataItemRef[] ftpData = p.getDataItemRefs();
	    			for(int td=0; td<ftpData.length;td++){

	    				if(ftpData[td].getName().equalsIgnoreCase("REMOTE_FTP_DIRECTORY") && ftpData[td].getValue().endsWith("user1")){
	    					ftpData[td].setValue(ftpPath);
	    					tr.log("FTP Root Path set to "+ftpPath);
	    				}
	    			}
	    			//***Changing the prologue script paths in cpt file
	    			Node[] nodesf = p.getNodes();
	    			for(int ni=0;ni<nodesf.length;ni++){
	    				if(nodesf[ni].supportPrologueScript()){
		    				String scriptPrOld = nodesf[ni].getPrologueScript();
		    				String scriptPrNew = scriptPrOld.replaceAll("\\\\","/");
		    				scriptPrNew = scriptPrNew.replaceAll("C://ibpm_attachments//", Matcher.quoteReplacement(jAcLocation));

		    				nodesf[ni].setPrologueScript(scriptPrNew);

	    				}
	    			}
                }
    		}

    	}

    /**
     * Each of the three action-set kinds is touched only if the node supports it; a null result
     * leaves the node's set unchanged.
     */
    private void cleanNodePaths(Node aNode, String newLoc) throws Exception {
            if (aNode.supportPrologueJavaActionSet()) {
                    JavaActionSet jas = cleanJASPaths(aNode.getPrologueJavaActionSet(), newLoc);
                    if (jas != null) {
                            aNode.setPrologueJavaActionSet(jas);
                    }
            }
            if (aNode.supportEpilogueJavaActionSet()) {
                    JavaActionSet jas = cleanJASPaths(aNode.getEpilogueJavaActionSet(), newLoc);
                    if (jas != null) {
                            aNode.setEpilogueJavaActionSet(jas);
                    }
            }
            if (aNode.supportRoleJavaActionSet()) {
                    JavaActionSet jas = cleanJASPaths(aNode.getRoleJavaActionSet(), newLoc);
                    if (jas != null) {
                            aNode.setRoleJavaActionSet(jas);
                    }
            }
    }

    /**
     * Rewrites each action's class path and argument names in place and returns the same set. It
     * returns null when the set is null or has no actions, which tells callers not to write
     * anything back.
     */
    private JavaActionSet cleanJASPaths(JavaActionSet jas, String newLoc) throws Exception {
            if (jas == null) {
                    return null;
            }
            JavaActionSet returnJas = null;
            JavaAction[] jaa = jas.getJavaActions();
    	    String dmsPath = tr.getProperty("dmsRoot","C:/ibpm_attachments/");
            for (int i = 0; i < jaa.length; i++) {
                    JavaAction anAction = jaa[i];
                    String         oldPath  = anAction.getClassPath();
                    // Paths must already use forward slashes, because the prefix match below only
                    // recognises "C:/ibpm_attachments/"; a backslash aborts the whole import with
                    // an exception.
                    if (oldPath.indexOf('\\') != -1) {
                    	tr.log("##BackSlash Exixts in the Class Path##");
                    	throw new Exception("BackSlash Exixts in the Class Path");
                    }

                    // dmsRoot is quoted, so a "$" or "\" in it is copied literally.
                    String newPath = oldPath.replaceAll("C:/ibpm_attachments/", Matcher.quoteReplacement(dmsPath));
                    anAction.setClassPath(newPath);

                    String locPath=tr.getProperty("buildPath", "localhost:49950");
                    String inputUdaOld=anAction.getArgumentsUDANames();
                    if (inputUdaOld.indexOf('\\') != -1) {
                    	tr.log("##BackSlash Exists in the InputUDA tag##");
                    	throw new Exception("BackSlash Exists in the InputUDA tag");
                     }

                    String inputUdaNew=inputUdaOld.replaceAll("C:/ibpm_attachments/", Matcher.quoteReplacement(dmsPath));
                    // buildPath is not quoted here, so "$" and "\" in it keep their replaceAll
                    // meaning.
                    inputUdaNew=inputUdaNew.replaceAll("localhost:9004", locPath);
                    anAction.setArgumentsUDANames(inputUdaNew);

                    returnJas = jas;
            }
            // Stores the edited array back on the set, which a non-null return requires.
            if (returnJas != null) {
                    returnJas.setJavaActions(jaa);
            }
            return returnJas;
    }

    /**
     * Deletes every recorded plan before logging out, because the deletions need the open session;
     * the first failing deletion stops the loop and skips the logout.
     */
    protected void close() throws Exception{
            Iterator itr = importedTemplateIds.iterator();
            while(itr.hasNext()) {
                    long planid = ((Long)itr.next()).longValue();
                    removeProcsAndPlan(planid);
            }
            logOut();
    }
    /**
     * Lists the processes of the plan in batches of 10 and deletes each one, then deletes the plan
     * itself. Processes go first because they belong to the plan. Failures are wrapped with the
     * plan id, and the list is always closed.
     */
    protected void removeProcsAndPlan(long planId) throws Exception{
    		WFObjectList lstr = null;
    		try {
    				lstr = WFObjectFactory.getWFObjectList(wfSession);
                    // The id is passed as a quoted string value, for example '42'.
                    lstr.addFilter(WFObjectList.LISTFIELD_PLAN_ID, "=", "'" + planId + "'");
                    lstr.openBatchedList(0);
                    Object[] procs = lstr.getNextBatch(10);
                    // delete the process and plan
                    while (procs != null) {
                            for (int i = 0; i < procs.length; i++) {
                                    ProcessInstance one = (ProcessInstance)procs[i];
                                    long processId = one.getId();
                                    wfSession.deleteProcessInstance(processId);
                            }
                            // getNextBatch returns null once the list is exhausted, which ends the
                            // loop.
                            procs = lstr.getNextBatch(10);  // get the next
                    }
                    wfSession.deletePlan(planId);
    		} catch (Exception ex) {
    				throw new ExceptionWrapper("Exception while deleting processes  & template for Template Id=" + planId, ex);
    		} finally {
    				if (lstr != null) {
    						try {
    								// A close failure is ignored so that it cannot replace the
    								// exception already propagating from the try block.
    								lstr.closeList();
    						} catch (ModelException giveup) {
    							// pass
    						}
    				}
    		}
    }

    /**
     * A missing TestResult item is reported as a failure; otherwise its value must equal "Passed",
     * ignoring case.
     */
    public void checkResultUDA(ProcessInstance pi) throws Exception {
            try{
                    DataItem di = pi.getDataItem(RESULT_UDA);
                    if (di == null) {
                            tr.markFailed("checkResultUDA", "The UDA named '" + RESULT_UDA + "' is missing.");
                    } else {
                            testAndReport("checkResultUDA", di.getValue(), RESULT_PASSED);
                    }
            } catch (Exception e) {
                    throw new ExceptionWrapper("checkResultUDA() - Possibly because of ProcessInstance.getDataItem()", e);
            }

    }

    /**
     * Returns false when the process has no __ErrorMessage item, meaning it is not a negative
     * test. Otherwise it needs _ProcessException and passes when that value contains the expected
     * text. For example, expected "Timeout" matches "Step failed: Timeout after 30s". On a pass it
     * also sets the description to "Negative Test Passed".
     */
    public boolean checkNegativeTestCase(ProcessInstance pi) throws Exception {

            // Reloads the instance by id so the data items read below reflect the server's current
            // values rather than the caller's copy.
            pi = WFObjectFactory.getProcessInstance(pi.getId(),this.wfSession);
            DataItem expDi = pi.getDataItem(PEXCEPTION_UDA);
            if (expDi == null) return false;
            DataItem actDi = pi.getDataItem("_ProcessException");
            if (actDi == null) {
                    throw new Exception("Negative test case identified because 'ErrorMessage' is defined, but invalid negative test because '_ProcessException' is not defined.");
            }
            String expectedValue = expDi.getValue();
            String actualValue = actDi.getValue();
            if (actualValue.indexOf(expectedValue) != -1) {
                  markPassed("Test case passed");
                  pi.startEdit();
                  pi.setDescription("Negative Test Passed");
                  pi.commitEdit();
                  return true;
            } else {
                  markFailed("Test case failed", "Expected " + expectedValue + " but actually got " + actualValue);
                  return false;
            }

    }
   public void debug(String msg) {
            tr.log(msg);

    }
    public void markFailed(String message1, String message2){
    	message1 = "Plan " + lastImportedPlan + " : " + message1;
    	tr.markFailed(message1, message2);
    }
    public void markPassed(String message1){
    	message1 = "Plan " + lastImportedPlan + " : "+ message1;
    	tr.markPassed(message1);
    }

	/**
	 * Resolves the name in three steps: as given, then inside the test directory, then as a system
	 * classpath resource. It then imports through the stream overload, so token substitution
	 * applies.
	 */
	public Plan importXPDL(String fileName) throws Exception{

		InputStream fis = null;
		File        theFile = new File(fileName);

		if (!theFile.exists()){
			File newFile = new File(tr.getTestDir(), fileName);
            if (newFile.exists()) {
            		theFile = newFile;
            		fis = new FileInputStream(theFile);
            } else {
            try {
            		fis = ClassLoader.getSystemResourceAsStream(fileName);
            } catch(Exception e){
            	throw new Exception("Failed createPlanFromXPDL.  Can't find the file (" + fileName + ") or the file ("+tr.getTestDir()+fileName+")");
            }
            }

		}
		else
		{
			fis =  new FileInputStream(theFile);
		}

		return createPlanFromXPDL(fis);
	}


	/**
	 * Order matters here: tokens are substituted before conversion, and fixUpPlan runs between
	 * startEdit and commitEdit on the new definition so its edits are saved. Any failure is
	 * wrapped, and the caller's stream is closed in every case.
	 */
	public Plan createPlanFromXPDL(InputStream file) throws Exception{
		try{

			checkApplication();
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			plan.convertFromXPDL(changeTokens(file));

			Plan newPlan = plan.createProcessDef();
			newPlan.startEdit();
			fixUpPlan(newPlan);
			newPlan.setPlanIdentifier("");

			newPlan.commitEdit();
			tr.log("Plan (" + newPlan.getId() + ") created from "+ file);
			// Taken from the converted plan; markPassed and markFailed use it as the plan label.
			lastImportedPlan = plan.getName();
			return newPlan;
		} catch(Exception e){
			throw new ExceptionWrapper("Failed createPlanFromXPDL() - Possibly because of Plan.convertFromXPDL()", e);
		} finally {
		        if (file != null) {
		                file.close();
		        }
		}

	}

	/**
	 * Queries the application state only to log a ModelException; it never throws one.
	 */
	private void checkApplication() throws ModelException {
		try{
			wfSession.getApplicationState("");
		}
		catch(ModelException e)
		{
			tr.log(e.getMessage());
		}
	}

	/**
	 * Same steps as the stream overload, but the file is read directly, without changeTokens. The
	 * file is looked up as given, then inside the test directory, and a miss fails before any
	 * server call.
	 */
	public Plan createPlanFromXPDL(String fileName) throws Exception{
    		FileInputStream fis = null;
    		File        theFile = new File(fileName);
        if (!theFile.exists()){
        	File newFile = new File(tr.getTestDir(), fileName);
            if (newFile.exists()) {
                    theFile = newFile;
            } else {
                     throw new Exception("Failed createPlanFromXPDL.  Can't find the file (" + fileName + ") or the file ("+tr.getTestDir()+fileName+")");
            }
        }
    		try{
          checkApplication();
          Plan plan = WFObjectFactory.getPlan();
          plan.setWFSession(wfSession);
          fis = new FileInputStream(theFile);
          plan.convertFromXPDL(fis);
          Plan newPlan = plan.createProcessDef();
          newPlan.startEdit();
          fixUpPlan(newPlan);
          newPlan.setPlanIdentifier("");
          newPlan.commitEdit();
          tr.log("Plan (" + newPlan.getId() + ") created from "+ fileName);
          lastImportedPlan =  plan.getName();
          return newPlan;
    		} catch(Exception e){
            		throw new ExceptionWrapper("Failed createPlanFromXPDL(" + theFile.getCanonicalPath() + ") - Possibly because of Plan.convertFromXPDL()", e);
    		} finally {
    		        if (fis != null) {
    		                fis.close();

    		        }

    		}
    }




    /**
     * Creates an instance, sets its title, starts it and blocks until it is running or in error.
     * Unless the process has a __DriverControl item, it then waits until every timer's expiration
     * time has passed. When a failure happens after creation, the error text is stored in
     * _ProcessException (if that item exists) and checked as a negative test case, whose pass
     * returns the instance instead of throwing.
     */
    public ProcessInstance createProcess(Plan plan) throws Exception {
            ProcessInstance pi      = null;
            try {
                    pi = plan.createProcessInstance();
                    pi.startEdit();
                    pi.setTitle(TEST_PROCESS);
                    pi.commitEdit();
                    // Registered before start() and joined after it, so the listener already
                    // exists when the start is issued.
                    Synchronizer sync = Synchronizer.onInstanceChanged(pi, 2009);
                    pi.start();
                    sync.join();
                    long piId = pi.getId();
                    debug("Created & started process,  id=" + piId);
                    String msg = "SafeSleeping till process id " + piId + " goes to running state";
                    SafeSleep sleeper = new SafeSleep(msg);
                    // Polls with SafeSleep naps; there is no exit other than reaching the running
                    // or error state.
                    while (true) {
                            if (pi.getState() == ProcessInstance.STATE_RUNNING || pi.getState() == ProcessInstance.STATE_ERROR) {
                                    break;
                            }
                            debug("Process instance " + piId + " is not running yet, still waiting...");
                            sleeper.nap();
                    }
                    DataItem control = pi.getDataItem("__DriverControl");
                    if (control == null) {
                            TimerStatus[] tStatus = pi.getStatusOfTimers();
                            for (int j = 0; j < tStatus.length; j++) {
                                    waitForTimerToExpire(tStatus[j].getTimerExpirationTime());
                            }
                    }
            } catch(Exception e){
            	if(pi!=null){
            	tr.log("============>"+pi.isInEditMode());
            	if(pi.getDataItem("_ProcessException")!=null){
            		pi.startEdit();
            		// The cause's message is preferred because wrapped exceptions carry the
            		// server's error text there.
            		pi.getDataItem("_ProcessException").setValue((e.getCause() != null ? e.getCause() : e).getMessage());
            		pi.commitEdit();
            		tr.log(pi.getDataItem("_ProcessException").getValue());
            		if(checkNegativeTestCase(pi)){
            			return pi;
            		}else{
            			throw new ExceptionWrapper("createProcess() - Possibly because of Plan.createProcessInstance()", e);
            		}
            	}else{
            		throw new ExceptionWrapper("createProcess() - Possibly because of Plan.createProcessInstance()", e);
            	}
            	}else{
            	    throw new ExceptionWrapper("createProcess() - Possibly because of Plan.createProcessInstance()", e);
            	}
            }

            return pi;

    }


    /**
     * Naps until the clock passes expireTime, which is in epoch milliseconds; a time already in
     * the past returns at once.
     */
    public void waitForTimerToExpire(long expireTime) throws Exception {
            String msg = "Waiting 60 seconds for process timers to expire";
            debug(msg);
            SafeSleep sleeper = new SafeSleep(msg);
            while (expireTime >= getCurrentTimeMillis()) {
                    sleeper.nap();
            }
    }
    /**
     * Public and non-final, so a subclass can supply its own clock to waitForTimerToExpire.
     */
    public long getCurrentTimeMillis() {
            return System.currentTimeMillis();
    }

    /**
     * Fetches the group's members using the test credentials and throws a configuration error if
     * the user is not among them. Names are compared ignoring case.
     */
    public void assertUserInGroup(String user, String group) throws Exception {
        DirectoryServices ds = WFObjectFactory.getDirectoryServices(wfSession, username, password);
        String[] members = ds.getUserList(group);
        boolean found = false;
        for (int i = 0; i < members.length; i++) {
                if (members[i].equalsIgnoreCase(user)) {
                        found = true;
                }
        }
        if (!found) {
                throw new Exception("Configuration Problem.  The group (" + group + ") must contain the user (" + username + ") for this test to work.  " +
                                "Please either change the user, or set up the group correctly");
        }
        tr.log("Yes, '" + user + "' is a member of '" + group + "'");
    }
	/**
	 * TWFTransportType "LE", in any letter case, selects the path that filters on the client; any
	 * other value adds the filters to the server query.
	 */
	public Object[] getProcessWorkitems(int filter, String piName, long piId) throws Exception {

		Object[] workItemList = null;

		String transportType = tr.getRequiredProperty("TWFTransportType");
		if (  transportType.equalsIgnoreCase("LE") )
		{
			workItemList = getLEWorkitemList(filter, piName, piId);
		} else {
			workItemList = getNonLEWorkitemList(filter, piName, piId);
		}

		return workItemList;
	}

	/**
	 * Opens the filtered list and reads everything, then keeps only items matching piId (where -1
	 * means any) and piName (where null means any). The list is closed whether or not reading
	 * succeeds.
	 */
	private Object[] getLEWorkitemList(int filter, String piName, long piId)
			throws Exception {
		WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
		try {
		wfol.openBatchedList(filter);

		// The estimated count picks the read strategy. Lists above 2000 are read in batches of
		// 1000 into a growing list, and smaller lists in a single batch of that size.
		int size = wfol.estimateCount();
		Object[] allWorkItemList = new Object[size];
		Object[] tempList = null;

		if (size > 2000) {
		    Vector batchedList = new Vector();
			while (( tempList = wfol.getNextBatch(1000)) != null) {
			    for(int i=0; i< tempList.length; i++)
				{
				    batchedList.add(tempList[i]);
				}
			}
			// Vector.toArray gives the exact number of items read, whatever the estimate was.
			allWorkItemList = batchedList.toArray();
		} else if ( size !=0)
		{
			// A single batch of the estimated size. With an estimate of 0, the zero-length array
			// from above is kept and the result is empty.
			allWorkItemList = wfol.getNextBatch(size);
		}

		Vector idFilteredList = new Vector();

		if (allWorkItemList != null) {
			for (int i = 0; i < allWorkItemList.length; i++) {
				WorkItem wi = (WorkItem) allWorkItemList[i];
				if ((piId == -1) || (piId == wi.getProcessInstanceId()))
					idFilteredList.add(wi);
			}
		}

		Vector nameFilteredList = new Vector();

		for (int i = 0; i < idFilteredList.size(); i++) {
			WorkItem wi = (WorkItem) idFilteredList.elementAt(i);
			if ((piName == null) || (piName.equals(wi.getProcessInstanceName())))
				nameFilteredList.add(wi);
		}

		Object[] returnList = new Object[nameFilteredList.size()];
		nameFilteredList.copyInto(returnList);

		return returnList;
		} finally {
			try {
				wfol.closeList();
			} catch (ModelException giveup) {
				// pass
			}
		}
	}

	/**
	 * Adds the name and id filters to the query itself, then drains the list in batches of 1000
	 * until getNextBatch returns null. The list is closed in every case.
	 */
	private Object[] getNonLEWorkitemList(int filter, String piName, long piId)
			throws Exception {
		WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
		try {

		if (piName != null) {
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", piName);
		}
		if (piId != -1) {
			// The id is sent quoted, for example '42'.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'"
					+ piId + "'");
		}
		wfObjectList.openBatchedList(filter);

		// Initialize the batch size.
	    final int batchSize = 1000;

		Object[] wiList = wfObjectList.getNextBatch(batchSize);


		Vector wiVector = new Vector();
		while (wiList != null) {
			for (int i = 0; i < wiList.length; i++) {
				wiVector.add(wiList[i]);
			}
			wiList = wfObjectList.getNextBatch(batchSize);
		}

		Object[] returnList = new Object[wiVector.size()];

		wiVector.copyInto(returnList);
		return returnList;
		} finally {
			try {
				wfObjectList.closeList();
			} catch (ModelException giveup) {
				// pass
			}
		}
	}




	/** Wait for a workitem with the specified name.
	     * @param wiName the name of the workitem expected
	     * @param userName the user who is assigned the workitem
	     * @param filter the list filter to search
	     * @param piName the process instance name, or null for any
	     * @param piId the process instance id, or -1 for any
	     * @param tr the TestRecorder for this test framework
	     * @return the matching workitem
		 */
		 public WorkItem waitForWorkItem(String wiName,
	    		String userName,
	    		int filter,
	    		String piName,
	    		long piId,
	    		TestRecorder tr)
	    		throws Exception
	    {
	            String msg = "SafeSleeping till workitem named '"  + wiName + "' assigned to '" + userName + "' appears in "+getFilterName(filter) + " filter";
	            debug(msg);
	            SafeSleep sleeper = new SafeSleep(msg);
	            // Re-queries the full workitem list on every round and never gives up, so the test
	            // hangs if no such workitem ever appears.
	            while (true) {
	                    // Collect the process instance's workitem if available.
	                    Object[] wiList = getProcessWorkitems(filter, piName, piId);
	                    for (int i = 0; i < wiList.length; i++) {
	                            WorkItem wi = (WorkItem)wiList[i];
	                            // Check for the wiName and userName
	                            if (wi.getName().equals(wiName) && wi.getAssignee().equals(userName)) {
	                                    return wi;
	                            }
	                    }
	                    sleeper.nap();
	            }
	    }
	    /**
	     * Turns a list filter code into a readable name for log messages; codes 18 to 20 and any
	     * other unlisted value give "undefined".
	     */
	    private String getFilterName(int filter) {
	            switch (filter) {
	                    case 0:   return "AllProcesses";
	                    case 1:            return "AllActiveProcesses";
	                    case 2:          return "AllInactiveProcesses";
	                    case 3:                    return "MyProcesses";
	                    case 4:             return "MyActiveProcesses";
	                    case 5:           return "MyInactiveProcesses";
	                    case 6:                   return "AllWorkItems";
	                    case 7:                    return "MyWorkItems";
	                    case 8:                               return "AllPlans";
	                    case 9:                 return "MyPlans";
	                    case 10:           return "MyAcceptedWorkItems";
	                    case 11:             return "MyActiveWorkItems";
	                    case 12:           return "MyDeclinedWorkItems";
	                    case 13:          return "MyCompletedWorkItems";
	                    case 14:          return "AllInactiveWorkItems";
	                    case 15:              return "AllArchivedPlans";
	                    case 16:                  return "AllArchivedProcesses";
	                    case 17:               return "MyInactivePlans";
	                    case 21:    return "AllProcessesInErrorState";
	            }
	            return "undefined";
	    }
	    /**
	     *    Sleeps for a fixed duration. This is unsafe test coding and should be
	     *    replaced with a SafeSleep loop wherever possible.
	     *  @param millis number of milliseconds to sleep
	     */
	    public void unsafeSleep(int millis) {
	            tr.log("Sleeping now for " + millis + " milliseconds.");
	            tr.log("   This is unsafe sleep for a fixed large duration.");
	            tr.log("   We are trying to get rid of all these uses.");
	            tr.log("   This should be replaced with SafeSleep loop");
	            // An interruption is only logged, so the call can return before millis have
	            // passed.
	            try {
				      Thread.sleep(millis);
				  } catch (Exception ie) {
				  		tr.log("Exception caught while sleeping: " + ie);
				  }
	    }

}
