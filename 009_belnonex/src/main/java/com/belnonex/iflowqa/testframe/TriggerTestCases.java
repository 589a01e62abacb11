package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Folder;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

public class TriggerTestCases extends BPMTestBase
{
	// Keys for retrieval of Admin username/password from properties
	private static final String ADMIN_LOGIN_PROP_KEY = "adminusername";
	private static final String ADMIN_PWD_PROP_KEY = "adminpassword";

	// Define the names of XML event files as used and stored in the ../testCases/Triggers test directory
	private static final String SIMPLE_START_PROC_XML = "shiporder1.xml";
	private static final String DO_NOT_START_PROC_XML = "shiporder2.xml";
	private static final String INVALID_XML = "invalid.xml";
	private static final String EMP_INSERT_PROC_XML = "employee_insert1.xml";
	private static final String EMP_UPDATE_PROC_XML = "employee_update1.xml";

  // Test File
  private static final String WORKING_TRIG_DEF_FILE = "TriggerEventDef.xml";
  private static final String NON_WORKING_HOST_TRIG_DEF_FILE = "TriggerEventDef2.xml";


	// Here This test assumes we can retrieve the TriggerEventDef.xml
	private static final String TRIG_EVT_CONFIG_FILE_NAME = "TriggerEventDef.xml";
	private static final String TRIG_DEF_ORIG_FILE_NAME = "TriggerEventDef.xml.orig";


	// To make sure the Trigger Handler will pick up that TriggerEventDef file has changed
	// specified number of milliseconds before this test copies another version of the file into Config
	private static final int LITTLE_MORE_THAN_A_MINUTE_MS = 65000;


	private DocRepository docrepos;
	private String dmsConfDirPath; // eg. "[${iFlow.Home}]\dms\Config\" as seen from the Server
	// Hold ids here for removal before logging out/in during cleanup
	private List importedTemplateIds = new ArrayList();


	public TriggerTestCases()
	{
		super();
	}


	public void runTests(TestRecorder recorder) throws Exception
	{
		init(recorder);
		initQ();

	      // The inner finally restores the config file while still logged in, because the restore
	      // goes through docrepos. The outer finally logs out only after that.
	      try
	      {
	        // back up the TriggerEventDef.xml file for later replacement
          if (doesFileExistInConfigDir(TRIG_EVT_CONFIG_FILE_NAME))
          {
            tr.log("Backing up original "+TRIG_EVT_CONFIG_FILE_NAME+" to "+ TRIG_DEF_ORIG_FILE_NAME);
            // A .orig backup exists only when the server already had the file. Otherwise the
            // working test definition is put in place, and no restore happens afterwards.
            copyConfigFile(TRIG_EVT_CONFIG_FILE_NAME, TRIG_DEF_ORIG_FILE_NAME);
          }
          else
          {
            copyTriggerEventFile(WORKING_TRIG_DEF_FILE);
          }

	        try
	        {
	          String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode", "Relax");
	          testStartProcessTriggers();

	          if ("relax".equalsIgnoreCase(applicationSecurityMode))
	          {
	            // Only relaxed mode imports the SSA template, so the SSA trigger tests run only
	            // there.
	            testSsaDbTriggers();
	          }
	          testXmlObjCache();
	        }
	        finally
	        {
	          // get the file put back as it was
	          cleanUpTriggerEventDefFile();
	        }
	      }
	      finally
	      {
	        // log out, remove plans, and log back in
	        cleanUpAndClose();
	      }

	}



	/**
	 * Must log into iFlow and import the suite of test Triggers and Definitions into the Q
	 * @throws Exception
	 */
	protected void initQ() throws Exception
	{
		// This login also sets docrepos, which every Config file check, copy and restore below
		// depends on.
		iFlowLogin();  // iFlow Server needed to import and modify definitions


		// Look for the TriggerEventDef.xml config file, and set dmsConfDirPath
		// First token in the DMSRoot.. eg. "c:/java/AppServers/Tomcat4/webapps/iflow/dms/"
		StringTokenizer st = new StringTokenizer(wfSession.getServerOption("DMSRoot"), ",");
		StringBuffer srvrPath = new StringBuffer();
		String one;
		String fPath;
		// The first DMSRoot entry whose Config folder holds the trigger definition file wins. If
		// no entry has it, the path stays empty and ends up as a lone separator.
		while (st.hasMoreTokens())
		{
			one = st.nextToken();
			fPath = one + File.separator + "Config";
			File f = new File(fPath, WORKING_TRIG_DEF_FILE);
			if (f.exists())
			{
				srvrPath.append(fPath);
				break;
			}
		}//while
		dmsConfDirPath = srvrPath.toString();
		dmsConfDirPath = dmsConfDirPath.replace('/', '\\');  // backslash separators for the doc repository path
		if (!dmsConfDirPath.endsWith(File.separator))
			dmsConfDirPath = dmsConfDirPath + File.separator;

		// Import the XPDLs
		String templates = tr.getProperty("load_xpdls", "Aits_ssa_trigs_testV1.xpdl,Aits_Trigs_simple_xsdV1.xpdl");  // could be a list of several
		debug("import templates="+templates);
		if (templates != null)
		{
			st = new StringTokenizer(templates, ",");
			String[] names = new String[st.countTokens()];
			int i=0;
			while (st.hasMoreTokens())
			{
				names[i] = st.nextToken();
				i++;
			}
			// import the test templates
			String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode", "Relax");

			// Secure mode needs at least two template names and imports only the second one. With
			// the default list, that is the XSD template.
			if ("Secure".equalsIgnoreCase(applicationSecurityMode))
			{
			  String[] secureFile = new String[1];
  		   // import only the xpdl with XSD content objects (not SSA Bean objects)
			  secureFile[0] = names[1];
			  importTemplates(secureFile, tr);
			  debug("import N templates="+secureFile.length);
			  debug("template name="+secureFile[0]);
			}
			else
			{
			  importTemplates(names, tr);
			  debug("import N templates="+names.length);
			  for (int j=0; j < names.length; j++)
			  {
			    debug("template name="+names[j]);
			  }
			}
		}

	}



	/**
	 * Tests 2 much simpler triggers : one that starts a process, and one that doesn't
	 * @throws Exception
	 */
	private void testStartProcessTriggers() throws Exception
	{
		// SIMPLE_START
		String testCtxt = "Simple Start Process Trigger";

		String eventXml = loadXmlFile(SIMPLE_START_PROC_XML);
		TriggerResult rslt = runEventXml(eventXml);
		// check for success...
		if (!rslt.succeeded())
			handleTrigTestFailure(rslt, tr, testCtxt, eventXml);  // if exceptions - throws exception ...
		long[] startedProcIds = rslt.getStartedProcessInstanceIds();
		if (startedProcIds.length < 1)
			tr.markFailed(testCtxt, "Event did not start a process.");
		else
			tr.markPassed(testCtxt + " started piid="+startedProcIds[0]);

    // Check that the DATA MAPPING in XPDL actually worked
    testCtxt = "Test Data Mapping on Simple Start Process Trigger";
    if (startedProcIds.length > 0)
    {
      // Data mapping is checked only when a process actually started.
      wasDataMappingSuccessful(startedProcIds, eventXml);  // throws exception if problem w/ data mapping
    }


		// DO NOT START
		testCtxt = "Event Filter Not Start Process Trigger";
		eventXml = loadXmlFile(DO_NOT_START_PROC_XML);

		rslt = runEventXml(eventXml);
		// check for success...
		if (!rslt.succeeded())
			handleTrigTestFailure(rslt, tr, testCtxt, eventXml);  // if exceptions - throws exception ...
		startedProcIds = rslt.getStartedProcessInstanceIds();
		if (startedProcIds.length > 0)
			tr.markFailed(testCtxt, "Event SHOULD NOT HAVE started a process.");
		else
			tr.markPassed(testCtxt);

		// INVALID XML - NEGATIVE TEST
		testCtxt = "Invalid XML causes error";
		// Any exception in this block counts as the expected error. That includes one rethrown by
		// handleTrigTestFailure.
		try
		{
			String badExample = loadXmlFile(INVALID_XML);
			// An unsuccessful result is the passing outcome for this negative test.
			rslt = runEventXml(badExample);
			// This invalid xml test expects there to be a failure...
			if (rslt.succeeded())
			{
				// handleTrigTestFailure will Throw Exceptions if rslt had some ...
				handleTrigTestFailure(rslt, tr, testCtxt, badExample);
				//if didn't have exceptions - then test passed if nothing went wrong
				tr.markFailed(testCtxt, "Event SHOULD have caused errors in the Trigger Handler, but didn't.");
			}
			else
			{
				tr.markPassed(testCtxt);
			}
		}
		catch (Exception ee)
		{
			tr.markPassed(testCtxt + " - got expected exception :" + ee.toString());
		}

	}


	/**
	 * This method copies the TriggerEventDef.xml file for the specific tests for SSA Triggers
	 * then waits long enough for the TriggerHandler to realize the file has changed.
	 */
	private void testSsaDbTriggers() throws Exception
	{
	  copyTriggerEventFile(WORKING_TRIG_DEF_FILE);
    tr.log("Waiting 60 seconds for TriggerHandler to read TriggerEventDef.xml");
    // The wait is a little over the minute the TriggerHandler needs to notice that the file
    // changed. A shorter wait risks running the events against the previous definitions.
    Thread.sleep(LITTLE_MORE_THAN_A_MINUTE_MS);
	  
		// Employee start
		String testCtxt = "Employee Insert Start Process Trigger";
		String eventXml = loadXmlFile(EMP_INSERT_PROC_XML);
		TriggerResult rslt = runEventXml(eventXml);
		// check for success...
		if (!rslt.succeeded())
			handleTrigTestFailure(rslt, tr, testCtxt, eventXml);  // if exceptions - throws exception ...
		long[] startedProcIds = rslt.getStartedProcessInstanceIds();
		if (startedProcIds.length < 1)
			tr.markFailed(testCtxt, "Event did not start a process.");
		else
			tr.markPassed(testCtxt + " started piid="+startedProcIds[0]);

    // Check that the DATA MAPPING in XPDL actually worked
    testCtxt = "Test Data Mapping on Simple Start Process Trigger";
    if (startedProcIds.length > 0)
    {
      wasDataMappingSuccessful(startedProcIds, eventXml);  // throws exception if problem w/ data mapping
    }
    tr.log("Waiting 60 seconds for WorkItem to appear before make choice.");
    // The update event below makes a choice on the work item created by the insert's process. It
    // needs that item to exist first.
    Thread.sleep(LITTLE_MORE_THAN_A_MINUTE_MS);

    // Employee update
    testCtxt = "Employee Update Start Process Trigger";
    String anotherExample = loadXmlFile(EMP_UPDATE_PROC_XML);
    // This test passes when the event records at least one choice, not a started process.
    rslt = runEventXml(anotherExample);
    // check for success...
    if (!rslt.succeeded())
      handleTrigTestFailure(rslt, tr, testCtxt, anotherExample);  // if exceptions - throws exception ...
    TriggerResult.TriggerChoiceMade[] choices = rslt.getChoicesMade();
    if (choices == null || choices.length < 1)
      tr.markFailed(testCtxt, "Event did not make a choice.");
    else
      tr.markPassed(testCtxt + " made N choices=" + choices.length);
	}

   /**
    * Testing of xml_obj cashe and its status on the file modification date
    * 
    * @throws Exception
    */
   private void testXmlObjCache() throws Exception
   {

     // Same insert event as the SSA test, but against a definition that must not start it. It
     // passes only if the handler reloaded the file after its modification time changed.
     copyTriggerEventFile(NON_WORKING_HOST_TRIG_DEF_FILE);  
     tr.log("Waiting 60 seconds for TriggerHandler to read TriggerEventDef.xml");
     Thread.sleep(LITTLE_MORE_THAN_A_MINUTE_MS);

     String testCtxt = "Test XmlObjCache check on File modification time.";
     String eventXml = loadXmlFile(EMP_INSERT_PROC_XML);
     TriggerResult rslt = runEventXml(eventXml);
     // check for success...
     if (!rslt.succeeded())
       handleTrigTestFailure(rslt, tr, testCtxt, eventXml);  // if exceptions - throws exception ...
     long[] startedProcIds = rslt.getStartedProcessInstanceIds();
     if (startedProcIds.length > 0)
       tr.markFailed(testCtxt, "Event started a process when it should NOT have."+startedProcIds[0]);
     else
       tr.markPassed(testCtxt+" Trigger Handler caught file mod time change on " + WORKING_TRIG_DEF_FILE);

   }


   private void iFlowLogin() throws Exception
   {
     super.login();

     DMS dms = WFObjectFactory.getDMS(wfSession, username, password);
     docrepos = WFObjectFactory.getDocRepository(dms);
   }


	/**
	 * Load the XPDL files with the suite of test Definitions for Tigger Events.
	 * @param templateNames  the XPDL file names in the Triggers test directory
	 * @param tr the TestRecorder to use for logging
	 * @throws Exception
	 */
	private void importTemplates(String[] templateNames, TestRecorder tr) throws Exception
	{
		tr.log("importing templates from "+"NORMAL"+" test directory");
		Plan p = null;
		for (int i=0; i < templateNames.length; i++)
		{
			debug("importing template="+templateNames[i]);
			p = importXPDL("Triggers/" + templateNames[i]);
			// Ids are recorded as each import finishes, so cleanup still removes earlier plans if
			// a later import throws.
			importedTemplateIds.add(new Long(p.getId()));
		}
	}



	/**
	 * Do logout and log in with Admin credentials.
	 * Then use the interim Admin login session to remove all processes and plans
	 * imported by this test run.
	 */
	private void cleanUpAndClose() throws Exception
	{
		try
		{
			// Plans and processes are removed under an admin login. The session is then closed
			// again.
			super.logOut();

			// get admin username/password credentials
			username = tr.getRequiredProperty(ADMIN_LOGIN_PROP_KEY);
			password = tr.getRequiredProperty(ADMIN_PWD_PROP_KEY);
			iFlowLogin();

			Iterator itr = importedTemplateIds.iterator();
			long planid;
			while (itr.hasNext())
			{
				planid = ((Long) itr.next()).longValue();
				// Get all processes for this plan, and delete them and the plan
				removeProcsAndPlan(wfSession, planid);
			}

			super.logOut();
		}
		catch (ModelException mex)
		{
			// logError always throws, so a logout failure still ends cleanup with an exception.
			logError("iFlow Logout failed.", mex);
		}
	}



	/**
	 * Query for all processes started from the given plan, delete each of them,
	 * then delete the plan. Any error is ignored.
	 */
	private void removeProcsAndPlan(WFAdminSession adminSess, long planId)
	{
		WFObjectList list = null;
		try
		{
			list = WFObjectFactory.getWFObjectList(adminSess);
			// filter 0 = plan id, list type 0 = process instances
			list.addFilter(WFObjectList.LISTFIELD_PLAN_ID, "=", "'" + planId + "'");
			list.openBatchedList(0);
			Object[] procs;
			ProcessInstance one;
			// Instances are fetched ten at a time until getNextBatch returns null. All of them are
			// deleted before the plan itself.
			for (procs = list.getNextBatch(10); procs != null; procs = list.getNextBatch(10))
			{
				for (int i = 0; i < procs.length; i++)
				{
					one = (ProcessInstance) procs[i];
					adminSess.deleteProcessInstance(one.getId());
				}
			}
			// remove the plan - Make sure all processes are deleted first
			adminSess.deletePlan(planId);
		}
		catch (Throwable t)
		{
			// cleanup failures are ignored
		}
		finally
		{
			if (list != null)
			{
				try
				{
				  // The list is closed even after a failure, and a close error is ignored.
				  list.closeList();
				}
				catch (ModelException giveup)
				{
				}
			}
		}
	}



	/**
	 * Loads an example Trigger Event xml from disk in the Triggers directory.
	 * @param event1XmlFileName the fileName of the xml document saved to disk
	 * @return  String with xml text as expected by TriggerHandler - formatted as a single xml string
	 * @throws Exception
	 */
	private String loadXmlFile(String event1XmlFileName) throws Exception
	{
		// The test directory string is concatenated directly, so it must end with a separator.
		File f = new File(tr.getTestDir() + "Triggers/" + event1XmlFileName);
		if (!f.exists())
			throw new FileNotFoundException("Cannot find Trigger event file ->"
					+ f.getCanonicalPath());
		char[] buff = new char[(int) f.length()];
		FileInputStream fis = new FileInputStream(f);
		Reader rdr = new InputStreamReader(fis, "UTF-8");
		rdr.read(buff);
		rdr.close();
		fis.close();
		String xmlPayload = new String(buff);
		return xmlPayload;
	}



	/**
	 * Run the Trigger Event and return the results.
	 * Normally should test for single succeeded. But if not the single started (and or choice made)
	 * then also check exceptions.
	 * @param xmlEventText  result from loadXmlFile()
	 * @return the trigger result
	 */
	private TriggerResult runEventXml(String xmlEventText) throws Exception
	{
		// The event runs under the current user session, not the admin one.
		TriggerResult rslt = WFObjectFactory.processTriggerEvent(xmlEventText, wfSession);
		return rslt;
	}



	/**
	 * This call is made under the assumption that a FAILURE has already been determined.
	 * Sort through the result values, dumping all information to the log,
	 * and if this Trigger threw exceptions, rethrow the exceptions.
	 * This will show up on the report as ERROR and all the details will be there.
	 * @param result the TriggerResult returned from the TriggerHandler
	 * @param tr test record for logging
	 * @param context initial msg context string passed to TestRecord when success indicator is set
	 * @param xmlEvent the specfic xml input that caused the problem
	 */
	private void handleTrigTestFailure(TriggerResult result, TestRecorder tr, String context, String xmlEvent) throws Exception
	{
		tr.log("This event XML caused problems:\n" + xmlEvent);
		long[] ids = result.getStartedProcessInstanceIds();
		debug("started N processes:" + ids.length);
		if (ids.length > 0)
		{
			for (int i = 0; i < ids.length; i++)
			{
				debug("Started Process with ID:" + ids[i]);
			}
		}
		TriggerResult.TriggerChoiceMade[] choices = result.getChoicesMade();
		// Started ids and choices are only logged for diagnosis. Exceptions decide whether this
		// call throws.
		debug("made N choices:" + choices.length);
		if (choices.length > 0)
		{
			for (int i = 0; i < choices.length; i++)
			{
				debug("Made Choice:" + choices[i].getChoiceMade() + "," + choices[i].getActivityInstanceId() + "," + choices[i].getProcessInstanceId());
			}
		}
		Exception[] errs = result.getExceptions();
		if (errs != null && errs.length > 0)
		{
			for (int i = 0; i < errs.length; i++)
				logError("Trigger Exceptions:", errs[i]);
			// Throwing here means the caller's markFailed after this call is not reached. Without
			// exceptions, the test is marked failed below instead.
			throw new ModelException(0, "Trigger test failed:" + context);
		}
		tr.markFailed(context, "Event caused unexpected results.");
	}



	/**
	 * Test that the Data Values were mapped from the XML Event Input into the associated Process Instances
	 * that were just run.
	 * @param piids
	 * @param eventXml
	 * @throws Exception
	 */
	private void wasDataMappingSuccessful(long[] piids, String eventXml) throws Exception
	{
		Plan theplan;
		ProcessInstance pi;
		TriggerDef[] tds;
		try
		{
			for (int i = 0; i < piids.length; i++)
			{
				pi = WFObjectFactory.getProcessInstance(piids[i], wfSession);
				theplan = pi.getPlan();
				// Only the first trigger's data map is checked. Its keys are UDA names and its
				// values are XPath expressions into the event XML.
				tds = theplan.getTriggers();   // should only be one in our simple test cases
				Hashtable datamap = tds[0].getDataMap();
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docFactory.setExpandEntityReferences(false);
				DocumentBuilder builder = docFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(eventXml)));
				String udaName;
				for (Iterator itr=datamap.keySet().iterator(); itr.hasNext();)
				{
					udaName = (String)itr.next();
					// Each UDA value in the process must equal the text its XPath selects from the
					// event.
					testAndReport("Data map for uda "+udaName, getXPath(doc, (String)datamap.get(udaName)), pi.getDataItem(udaName).getValue() );
				}
			}
		}
		catch (Exception xmlex)
		{
			// Any parse, lookup or XPath error is reported as a data map failure.
			throw new ExceptionWrapper("Exception while testing Data Map", xmlex);
		}
	}


	/**
	 * Given an XML field selection expression, return the value
	 * @param xml document to extract tag value from
	 * @param xpathExpr  String representing XPath expression identifying location in XML
	 * @return String value of tag selected
	 * @throws Exception
	 */
	private String getXPath(Document xml, String xpathExpr) throws Exception
	{
		// Expressions should select text or attribute nodes. An element's node value is null and
		// would add "null" to the result.
		NodeIterator nl = XPathAPI.selectNodeIterator(xml, xpathExpr);

		Node n;
		StringBuffer sb = new StringBuffer();

		// All matching node values are joined with no separator. No match gives an empty string.
		while ((n = nl.nextNode()) != null)
		{
			sb.append(n.getNodeValue());
		}

		String val = sb.toString();
		return val;
	}


	/**
	 * Get the given file from the testCases/Triggers directory,
	 * and use docrepos.checkInNew to push the file into the server
	 * specifically to dms[..]/Config .. as specified by TRIG_EVT_CONFIG_FILE_NAME
	 */
	private void copyTriggerEventFile(String sourceFileName) throws Exception
	{
	  File srcFile = new File(tr.getTestDir() + "Triggers/" + sourceFileName);
	  copyLocalFileToConfigDir(srcFile, TRIG_EVT_CONFIG_FILE_NAME);
	}
	
	
	/**
	 * Copy a server Config File From: a Name to another Name.
	 * An example is copying to a backup file name before
	 * copying the test case version of TriggerEvent.xml over
	 * the one in the Config/ directory and then resotre that 
	 * from the backup.
	 * @param srcFileName
	 * @param dstFileName
	 */
	private void copyConfigFile(String srcFileName, String dstFileName)
  throws Exception
  {
	  tr.log(new Date()+":"+"Copying Config files From: "+srcFileName+" To: "+dstFileName); 
	  File tempFile = null;
	  try
	  {
	    // A server-side copy goes through a local temp file: check out the source, then check it
	    // in under the destination name.
	    tempFile = File.createTempFile("bckup", ".xml");
	    String srcPath = dmsConfDirPath+srcFileName;  // eg. "c:/aits/iflow/dms/Config/TriggerEventDef.xml.orig"
	    debug("checking out config file:"+srcPath);
	    debug("to local file:"+tempFile.getCanonicalPath());
	    docrepos.checkOut(srcPath, tempFile, false);
	    
	    copyLocalFileToConfigDir(tempFile, dstFileName);
	  }
	  catch (Exception ex)
	  {
	    logError("error copying server config file", ex);
	    throw ex;
	  }
	  finally
	  {
	    // don't care on cleanup 
	    if (tempFile != null)
	      tempFile.delete();
	  }
	  
  }
  
  /**
   * Wraps the exception together with the message and throws it.
   * 
   * @param msg
   * @param e
   * @throws Exception
   */
  public void logError(String msg, Exception e) throws Exception
  {
    // Always throws. The message and cause travel up instead of being logged here.
    throw new ExceptionWrapper(msg, e);
  }
	  
	

	private void copyLocalFileToConfigDir(File src,
      String dstFileName)
	throws ModelException, IOException
  {
	  // check the local file in under the given name in the server Config directory

	  String srvrPath = dmsConfDirPath+dstFileName;
	  // The destination name is appended directly, so dmsConfDirPath must already end with a
	  // separator, as initQ ensures.
	  docrepos.checkInNew(srvrPath, src.getCanonicalPath(), true);

  }



	/**
	 * After a test has run, copy the original TriggerEventDef.xml back
	 * from TriggerEventDef.xml.orig, if that backup exists.
	 */
	private void cleanUpTriggerEventDefFile() throws Exception
	{
    // The .orig file is never deleted here, so a backup left over from an earlier run also
    // triggers this restore.
    if (doesFileExistInConfigDir(TRIG_DEF_ORIG_FILE_NAME))
    {
      copyConfigFile(TRIG_DEF_ORIG_FILE_NAME, TRIG_EVT_CONFIG_FILE_NAME);
    }
	}
	
	/**
	 * Using docrepos, check to see if the given 
	 * filename exists in the dms Config directory.
	 * @param fileName
	 * @return true if it exists. False otherwise.
	 */
  private boolean doesFileExistInConfigDir(String fileName)
  throws ModelException
  {
    Folder configDir = docrepos.getFolder(dmsConfDirPath);
    DMSObject[] files = configDir.getContents();
    for (int i=0; i < files.length; i++)
    {
      // Names must match exactly, including case.
      if (files[i].getName().equals(fileName)) 
        return true;
    }
    return false;
  }

}
