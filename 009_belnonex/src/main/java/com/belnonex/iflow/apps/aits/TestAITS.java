/*
 * Runs the automated smoke suite as a TestSet. runTests reads the server, error-file and init-file
 * settings from the TestRecorder, then drives four groups of data sets in a fixed order: plan
 * construction, process enactment, DMS and workflow admin. A banner in the error file marks the
 * start and end of each group. Each data set goes through a run helper that either forwards to a
 * remote bean, when AITSBeanDeployed is yes, or calls the matching local runTest. The helpers read
 * fields that runTests sets, so they depend on runTests having filled them first.
 */
package com.belnonex.iflow.apps.aits;

import com.belnonex.iflow.apps.aits.Dms.DmsEnactor;
import com.belnonex.iflow.apps.aits.Dms.WFAdmin;
import com.belnonex.iflow.apps.aits.PlanConstructor.PlanConstructor;
import com.belnonex.iflow.apps.aits.ProcessEnactor.ProcessEnactorDriver;
import com.belnonex.iflow.apps.aits.intf.AITSBeanSH;
import com.belnonex.iflow.apps.aits.intf.AITSBeanSR;
import com.belnonex.iflowqa.testframe.ExceptionWrapper;
import com.belnonex.iflowqa.testframe.TestDriver;
import com.belnonex.iflowqa.testframe.TestRecorder;
import com.belnonex.iflowqa.testframe.TestSet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class TestAITS implements TestSet {
	/**
	 * These handles are static, so the JNDI lookup of the home happens once per JVM and later
	 * runTests calls reuse it, while a new bean is created on every run.
	 */
	static AITSBeanSH aitsBeanSH = null;
	static AITSBeanSR aitsBeanSR = null;
		
	static Context initialContext = null;
	String ServerName = "";
	String ErrorFile = "";
	String InitFile = "";
	/**
	 * Compared case-insensitively against yes; any other value, including the default no, selects
	 * the local runTest calls.
	 */
	String AITSBeanDeployed = "no";
	/**
	 * This default is replaced by the required TWFTransportType property before any data set runs;
	 * only LE, in any case, changes which sets run.
	 */
	String transportType = "AE";
	
	public void runTests(TestRecorder tr) throws Exception {
		// args[0] only feeds the failure message, producing "AITS failed while processing initial
		// tests".
		String args[] = new String[1];
		args[0] = "initial tests";
		
		try{

			this.ServerName = tr.getRequiredProperty("servername");
			this.ErrorFile = tr.getRequiredProperty("ErrorFile");
			this.InitFile = tr.getRequiredProperty("InitFile");
			// The file name is appended to the configured value as-is, so an InitFile of conf
			// becomes conf//ibpm.properties.
			this.InitFile += "//ibpm.properties";
			this.AITSBeanDeployed = tr.getProperty("AITSBeanDeployed", "no");
			
			if (this.AITSBeanDeployed.equalsIgnoreCase("yes")){
				// The naming URL and factory properties are required only when the bean is
				// deployed, and only on the first run in a JVM.
				if (aitsBeanSH == null){
					Properties props = new Properties();
					props.put(Context.PROVIDER_URL, tr.getRequiredProperty("JmsNamingProviderURL"));
					props.put(Context.INITIAL_CONTEXT_FACTORY,tr.getRequiredProperty("JmsNamingProvider"));
					initialContext = new InitialContext(props);
					Object objref = initialContext.lookup("AITSBean");
					aitsBeanSH = (AITSBeanSH) PortableRemoteObject.narrow(objref,AITSBeanSH.class);
				}
				aitsBeanSR = aitsBeanSH.create();
			}		
			transportType = tr.getRequiredProperty("TWFTransportType");
			// Falls back to Relax when unset and is passed unchanged to every run helper.
			String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode","Relax");
			
			//call plan constructor test
			String AitsPlanTests = 
			"RMA1Plan.txt,RMA2Plan.txt,RMA3Plan.txt,RMA4Plan.txt,RMA5CPlan.txt,RMA5Plan.txt,RMA6Plan.txt,RMAD1Plan.txt," +
			"RMAD2Plan.txt,RMAD3Plan.txt,RMAD4CPlan.txt,RMAD4Plan.txt,RMAD5CPlan.txt,RMAD5Plan.txt,RMAD6Plan.txt," +
			"RMAD7Plan.txt,RMAD8Plan.txt,RMAD9CPlan.txt,RMAD9Plan.txt,RMAD10Plan.txt";
			// Each comma-separated name is resolved under the PlanConstructor DataSets folder; for
			// example, RMA1Plan.txt becomes
			// javares/SmokeTest/PlanConstructor/DataSets/RMA1Plan.txt.
			StringTokenizer planSt = new StringTokenizer(AitsPlanTests, ",");
			// This first banner is written with append false, which truncates the error file so
			// each run starts a fresh log; every later banner appends.
			printTestBeginEnd(this.ErrorFile, "Starting Plan Constructor...", false);
			while (planSt.hasMoreTokens()) {
				String testName = "javares/SmokeTest/PlanConstructor/DataSets/" + planSt.nextToken();
				tr.log("TestName: " + testName);
				runPlanTest(testName, applicationSecurityMode);
			}			
			printTestBeginEnd(this.ErrorFile, "...Ending Plan Constructor", true);

			//call process enactor test for both AE and LE; some data sets are skipped for LE
			String AitsProcessTests = 	"RMA1ENACT1.txt,RMA1ENACT2.txt,RMA1ENACT3.txt,RMA1ENACT4.txt,RMAD1ENACT1.txt," +
												"RMA2ENACT1.txt,RMA2ENACT2.txt,RMA3ENACT1.txt,RMA3ENACT2.txt,RMAD4ENACT1.txt,"+
												"RMA5ENACT1.txt,RMA5ENACT2.txt,RMAD2ENACT1.txt,RMA6ENACT1.txt,RMAD2ENACT2.txt";
			StringTokenizer prSt = new StringTokenizer(AitsProcessTests, ",");
			printTestBeginEnd(this.ErrorFile, "Starting Process Enactor...", true);
			while (prSt.hasMoreTokens()) {
				String fileName = prSt.nextToken();
				String testName = "javares/SmokeTest/ProcessEnactor"+ File.separatorChar +"DataSets" + File.separatorChar + fileName;
			
				// Because of equalsIgnoreCase, these mixed-case names match the upper-case list
				// entries, so four sets are skipped under LE and eleven of the fifteen run.
				if (this.transportType.equalsIgnoreCase("LE")){
					if ((fileName.equalsIgnoreCase("RMAD1Enact1.txt")) || 
						(fileName.equalsIgnoreCase("RMA2Enact1.txt")) || 
						(fileName.equalsIgnoreCase("RMAD2Enact1.txt")) ||
						(fileName.equalsIgnoreCase("RMAD2Enact2.txt"))){
					tr.log("IGNORING FOR LE TestName: " + testName);
					continue;
				}
				}

				tr.log("TestName: " + testName);
				runProcessTest(testName, applicationSecurityMode);		
			}
					
			printTestBeginEnd(this.ErrorFile, "...Ending Process Enactor", true);
	
			
			//call DMS test
			String AitsDmsTests = 	"DMS1.txt,DMS2.txt,DMS3.txt,DMS4.txt,DMS5.txt,DMS6.txt,DMS7.txt,DMS8.txt,DMS9.txt";
			StringTokenizer dmsSt = new StringTokenizer(AitsDmsTests, ",");
			
			printTestBeginEnd(this.ErrorFile, "Starting DMS and Admin...", true);
		
			String osName = System.getProperty("os.name");
				while (dmsSt.hasMoreTokens()) {
					String fileName = dmsSt.nextToken();
					String testName = "javares/SmokeTest/DMS"+ File.separatorChar +"DataSets" + File.separatorChar + fileName;

					// Under LE, DMS2.txt and DMS3.txt are skipped, so seven of the nine DMS data
					// sets run.
					if (this.transportType.equalsIgnoreCase("LE")){
						if ((fileName.equalsIgnoreCase("DMS2.txt")) || (fileName.equalsIgnoreCase("DMS3.txt"))){
							tr.log("IGNORING FOR LE TestName: " + testName);
							continue;
						}
					}
						tr.log("TestName: " + testName);
						runDMSTest(testName, applicationSecurityMode);
				}
				
			// The three admin data sets run only when the transport is not LE.
			if (this.transportType.equalsIgnoreCase("LE")){
				tr.log("IGNORING admin tests FOR LE");
			}
			else{
				runAdminTest("javares/SmokeTest/DMS/DataSets/WFADMIN1.txt", applicationSecurityMode);
				runAdminTest("javares/SmokeTest/DMS/DataSets/WFADMIN2.txt", applicationSecurityMode);
				runAdminTest("javares/SmokeTest/DMS/DataSets/WFADMIN3.txt", applicationSecurityMode);
			}
			printTestBeginEnd(this.ErrorFile, "...Ending DMS and Admin", true);

		}
		catch (Exception ex){
			// Any failure, including one from a single data set, stops all remaining sets and is
			// rethrown inside an ExceptionWrapper along with the original exception.
			Exception e2 = new ExceptionWrapper("AITS failed while processing " + args[0], ex);
			throw e2;
		}
		 return;
	}

	/**
	 * With the bean deployed, the settings are packed as four /Key:value strings, for example
	 * /DataSetFile: followed by the path, for the remote call; otherwise they are passed as
	 * separate arguments to PlanConstructor.runTest.
	 */
	private void runPlanTest(String filename, String applicationSecurityMode) throws Exception{
		if (this.AITSBeanDeployed.equalsIgnoreCase("yes")){
			String args[] = new String[4];
			args[0] = "/DataSetFile:" + filename;
			args[1] = "/Server:" + ServerName;
			args[2] = "/ErrorFile:" + ErrorFile;
			args[3] = "/InitFile:" + InitFile;
			aitsBeanSR.runPlanConstructor(args, applicationSecurityMode);
		}
		else
			PlanConstructor.runTest(filename, this.ServerName, this.ErrorFile, this.InitFile, applicationSecurityMode);
	}
	
	/**
	 * Uses the same dispatch as runPlanTest for process-enactment sets; the local path also passes
	 * false to ProcessEnactorDriver.runTest.
	 */
	private void runProcessTest(String filename, String applicationSecurityMode) throws Exception{
		if (this.AITSBeanDeployed.equalsIgnoreCase("yes")){
			String args[] = new String[4];
			args[0] = "/DataSetFile:" + filename;
			args[1] = "/Server:" + ServerName;
			args[2] = "/ErrorFile:" + ErrorFile;
			args[3] = "/InitFile:" + InitFile;
			aitsBeanSR.runProcessEnactor(args, applicationSecurityMode);
		}
		else
			ProcessEnactorDriver.runTest(filename, this.ServerName, this.ErrorFile, this.InitFile, false, applicationSecurityMode);			
	}

	/**
	 * Uses the same dispatch for DMS sets, calling runDMSImpl remotely or DmsEnactor.runTest
	 * locally.
	 */
	private void runDMSTest(String filename, String applicationSecurityMode) throws Exception{
		if (this.AITSBeanDeployed.equalsIgnoreCase("yes")){
			String args[] = new String[4];
			args[0] = "/DataSetFile:" + filename;
			args[1] = "/Server:" + ServerName;
			args[2] = "/ErrorFile:" + ErrorFile;
			args[3] = "/InitFile:" + InitFile;
			aitsBeanSR.runDMSImpl(args, applicationSecurityMode);
		}
		else
			DmsEnactor.runTest(filename, this.ServerName, this.ErrorFile, this.InitFile, applicationSecurityMode);			
	}
	
	/**
	 * Uses the same dispatch for admin sets, calling runAdmin remotely or WFAdmin.runTest locally.
	 */
	private void runAdminTest(String filename, String applicationSecurityMode) throws Exception{
		if (this.AITSBeanDeployed.equalsIgnoreCase("yes")){
			String args[] = new String[4];
			args[0] = "/DataSetFile:" + filename;
			args[1] = "/Server:" + ServerName;
			args[2] = "/ErrorFile:" + ErrorFile;
			args[3] = "/InitFile:" + InitFile;
			aitsBeanSR.runAdmin(args, applicationSecurityMode);
		}
		else
			WFAdmin.runTest(filename, this.ServerName, this.ErrorFile, this.InitFile, applicationSecurityMode);			
	}
	
    /**
     * Writes the message between two rows of asterisks to the ErrorFile field; bStatus is the
     * FileWriter append flag, so false replaces the file's contents.
     */
    private void printTestBeginEnd(String finalLog, String msg, boolean bStatus) throws Exception{
		FileWriter fos = new FileWriter(this.ErrorFile, bStatus);
		BufferedWriter bwr = new BufferedWriter(fos);
		bwr.write("***************************************************************");
		bwr.newLine();
		bwr.write("     " + msg + "          ");
		bwr.newLine();
		bwr.write("***************************************************************");
		bwr.newLine();
		bwr.flush();
		bwr.close();
		fos.close();
    }
    
    
	/**
	 * Ignores its own arguments and passes this class's fully qualified name to TestDriver.main as
	 * the only argument.
	 */
	public static void main(String[] args) {
		String newArgs[] = new String[1];
		newArgs[0] = "com.belnonex.iflow.apps.aits.TestAITS";
		TestDriver.main(newArgs);
	}
}
