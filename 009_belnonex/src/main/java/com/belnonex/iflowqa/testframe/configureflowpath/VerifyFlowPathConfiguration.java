/*
 * Checks that the files a flow-path test run needs are on disk, and reports what is missing. The
 * constructor merges two property files into one Properties object. The three verify methods read
 * ServerRoot and dmsRoot from it, test expected paths with File.exists, and append text to the
 * shared errMsg buffer. Each verify method replaces errMsg with a new buffer, so it holds only the
 * latest call's messages. Each returns true when any of its checks failed and false when all
 * passed.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class VerifyFlowPathConfiguration {
	
	/**
	 * Holds the keys from test.conf and then those from ibpm.properties. When both files define a
	 * key, the later load wins, because Properties.load overwrites existing entries.
	 */
	Properties prop = new Properties();
	/**
	 * The test directory given to the constructor; the deployiflow source folder is resolved under
	 * it.
	 */
	String confPath;
	
	/**
	 * Rebuilt by every verify call, so callers must read it right after the call whose messages
	 * they want.
	 */
	public StringBuffer errMsg;

	public static void main(String[] args) {
		
		
	}
	
	 /**
	  * test.conf must be loaded first, because its InitFile key names the folder that holds
	  * ibpm.properties; if InitFile is absent the path starts with "null". If either file fails to
	  * open, the constructor throws, and each stream is closed in finally even when load fails.
	  */
	 public VerifyFlowPathConfiguration(String testDir) throws Exception{
		 FileInputStream confIn = new FileInputStream( new StringBuffer().append(testDir).append("/test.conf").toString());
		 try {
			 prop.load(confIn);
		 } finally {
			 confIn.close();
		 }
		 confPath = testDir;
		 FileInputStream initIn = new FileInputStream( new StringBuffer().append(prop.getProperty("InitFile")).append("/ibpm.properties").toString());
		 try {
			 prop.load(initIn);
		 } finally {
			 initIn.close();
		 }
	 }

	 /**
	  * Returns the entry count, or -1 when File.list returns null, as it does for a path that is
	  * not a readable directory. Two absent folders therefore both give -1 and compare as equal.
	  */
	 private static int countEntries(File dir) {
		 String[] names = dir.list();
		 return names == null ? -1 : names.length;
	 }
	
	 /**
	  * Looks for ten jars under ServerRoot/lib/ext and the license keys file under
	  * ServerRoot/classes. It also compares the deployiflow folder in the test directory with the
	  * one under dmsRoot.
	  */
	 public boolean verifyBlazeRuleConfiguration() throws Exception {
		 
		 String bpmroot = prop.getProperty("ServerRoot");
		 StringBuffer blazeFilesSrc = new StringBuffer(confPath);
		 blazeFilesSrc.append("/deployiflow");
		 File srcBlazePath = new File(blazeFilesSrc.toString());
		 
		 // dmsRoot is joined to "deployiflow" with no separator, so it must end with a path
		 // separator to name a subfolder.
		 StringBuffer blazeFilePath = new StringBuffer(prop.getProperty("dmsRoot"));
		 blazeFilePath.append("deployiflow");
		 File blazePath = new File(blazeFilePath.toString());
		 
		 StringBuffer unConfJars = new StringBuffer();
		 File inBPMLibPath = new File(new StringBuffer().append(bpmroot).append("/lib/ext").toString());
		 inBPMLibPath.list();
		 boolean confError = false;
		 errMsg = new StringBuffer();
		 
		 // The names are separated by " , ", and split keeps the spaces. Each name is trimmed for
		 // the path but added untrimmed to the missing list.
		 String blazeJars = " AdvisorSvr.jar , InnovatorRT.jar , Advisor.jar , AdvCommon.jar , castor.jar , OROMatcher.zip , jaxen.jar , saxpath.jar , Ndkjc-2.1A-bin.jar , collections.jar";
		 String[] arBlazeJars = blazeJars.split(",");
		 for(int jarCount=0;jarCount<arBlazeJars.length;jarCount++) {
			 
			 File ilogFile = new File(new StringBuffer().append(bpmroot).append("/lib/ext/").append(arBlazeJars[jarCount].trim()).toString());
			 if(!ilogFile.exists()) {
				 confError=true; 
				 unConfJars.append(arBlazeJars[jarCount]);
				 unConfJars.append(",");
			 }
		 }
		 
		 if(unConfJars.length()>0) {
			 // Written only when at least one jar is missing; the list keeps its trailing comma.
			 errMsg.append("The following jars are not configured at ");errMsg.append(bpmroot);errMsg.append("\\lib\\ext folder :");errMsg.append(unConfJars);errMsg.append("\n");
			 System.out.println(errMsg);
		 }
		 		 
		 String bpmKeyPropPath = new StringBuffer().append(bpmroot).append("/classes/com/blazesoft/licenseKeys/keys.properties").toString();
		 File keyPropFile = new File(bpmKeyPropPath);
		 
		 if(!keyPropFile.exists()){
		     confError = true;
		     errMsg.append("key.properties file is missing at ");errMsg.append( new StringBuffer().append(bpmroot).append("/classes/com/blazesoft/licenseKeys \n").toString());
		     // Each println prints the whole buffer so far, so earlier messages appear again.
		     System.out.println(errMsg);
		 }
		 
		 // Only the number of entries in the source and target folders is compared, not their
		 // contents.
		 int destDepICount = countEntries(blazePath);
		 int srcDepICount = countEntries(srcBlazePath);
		 
		 // For example, 5 entries in the test directory and 4 under dmsRoot set the error, even if
		 // every target name exists.
		 if(srcDepICount!=destDepICount){
			 confError = true;
		     errMsg.append(new StringBuffer().append(bpmroot).append("attachments/deployiflow folder is not configured properly. Please 'Configure Blaze Rules Tests' over 'ConfigureFlowPathTests.jsp'\n").toString());
		     System.out.println(errMsg);
		 } 
		 
		 return confError;
	 }
	 
	 /**
	  * Checks rulesall.jar under ServerRoot/lib/ext and five rule files directly under dmsRoot. As
	  * in the Blaze check, dmsRoot needs a trailing separator.
	  */
	 public boolean verifyILOGRuleConfiguration() throws Exception {
		 
		 boolean confError = false;
		 String bpmroot = prop.getProperty("ServerRoot");
		 StringBuffer blazeFilesSrc = new StringBuffer(confPath);
		 blazeFilesSrc.append("/deployiflow");
		 File srcBlazePath = new File(blazeFilesSrc.toString());
		 String dmsRoot = prop.getProperty("dmsRoot");
		 StringBuffer blazeFilePath = new StringBuffer(prop.getProperty("dmsRoot"));
		 blazeFilePath.append("deployiflow");
		 File blazePath = new File(blazeFilePath.toString());
		 
		 StringBuffer unConfJars = new StringBuffer();
		 File inBPMLibPath = new File(new StringBuffer().append(bpmroot).append("/lib/ext/rulesall.jar").toString());
		 errMsg = new StringBuffer();
		 
		 if(!inBPMLibPath.exists()) {
			 confError=true;
			 errMsg.append("The library file rulesall.jar not found... at ");errMsg.append(bpmroot);errMsg.append("/lib/ext folder. \n");
			 System.out.println(errMsg);
		 }
		 
		 // The first name has a leading space. It is trimmed for the existence check, but not in
		 // the printed path or the missing list.
		 String ilogFiles = " ErrorRuleFile.ilr,iFlowRules.ilr,RuleFile.ilr,RuleFile1.ilr,RuleFile2.ilr";
		 String[] arIlogFiles = ilogFiles.split(",");
		 for(int jarCount=0;jarCount<arIlogFiles.length;jarCount++) {
			 System.out.println(new StringBuffer().append(dmsRoot).append(arIlogFiles[jarCount]).toString());
			 File ilogFile = new File(new StringBuffer().append(dmsRoot).append(arIlogFiles[jarCount].trim()).toString());
			 if(!ilogFile.exists()) {
				 confError=true; 
				 unConfJars.append(arIlogFiles[jarCount]);
				 unConfJars.append(",");
			 }
		 }
		 
		 // The rulesall.jar check also sets confError, so this block runs when only the jar is
		 // missing, with an empty file list.
		 if(confError) {
			 errMsg.append(new StringBuffer("The following files are missing from the ").append(dmsRoot).append(" folder").toString());errMsg.append(unConfJars.toString());
			 errMsg.append("To configure the ILOG Rules Tests click on 'Configure ILOG Tests' on ConfigureFlowPathTests.jsp");
			 System.out.println(errMsg);
		 }
		 
		 return confError;
	 }
	 
	 /**
	  * Checks four groups of fixture files: attachments directly under dmsRoot, agent files under
	  * ServerRoot/agents, calendars under ServerRoot/calendar, and two class files under
	  * ServerRoot/classes/com/belnonex/iflow/test. Names are not trimmed here, and none of these
	  * lists contains spaces.
	  */
	 public boolean verifyOtherTestCases() throws Exception {
		 
		 boolean confError = false;
		 String bpmroot = prop.getProperty("ServerRoot");
		 StringBuffer blazeFilePath = new StringBuffer(prop.getProperty("dmsRoot"));
		 
		 // This buffer is shared by all four groups and cleared before each group, so each
		 // message lists only the names in its own group.
		 StringBuffer unConfAttachFiles = new StringBuffer();
		 errMsg = new StringBuffer();
		 
		 String attachmentFiles = "Attachment1.doc,Attachment2.txt,Attachment3.doc";
		 String[] arAttachFiles = attachmentFiles.split(",");
		 String dmsRoot = prop.getProperty("dmsRoot");
		 
		 for(int attchFileCount=0;attchFileCount<arAttachFiles.length;attchFileCount++) {
			 
			 // Attachments are looked up directly under dmsRoot; no attachments subfolder is added
			 // to the path here.
			 File ilogFile = new File(new StringBuffer().append(dmsRoot).append(arAttachFiles[attchFileCount]).toString());
			 if(!ilogFile.exists()) {
				 confError=true; 
				 unConfAttachFiles.append(arAttachFiles[attchFileCount]);
				 unConfAttachFiles.append(",");
			 }
		 }
		 if(unConfAttachFiles.length()>0) {
			 errMsg.append("The following files are missing from the <bpmRoot>/attachments folder");errMsg.append(unConfAttachFiles.toString());
			 System.out.println(errMsg);
		 }
		 unConfAttachFiles.setLength(0);
		 
		 String agentFiles = "ftp.xml,ftp1.xml,ftp2.xml,ftp3.xml,ftp4.xml,ftp5.xml,ftp6.xml,ftp7.xml,ftp8.xml,ftp9.xml," +
		 					"agentsConfig.xml,HTTPAgent.xml,AgentLog.log";
		 String[] arAgentFiles = agentFiles.split(",");
		 for(int attchFileCount=0;attchFileCount<arAgentFiles.length;attchFileCount++) {
	 
		 File ilogFile = new File(new StringBuffer().append(bpmroot).append("/agents/").append(arAgentFiles[attchFileCount]).toString());
			 if(!ilogFile.exists()) {
				 confError=true; 
				 unConfAttachFiles.append(arAgentFiles[attchFileCount]);
				 unConfAttachFiles.append(",");
				 // Prints errMsg as it stands before this group's message is added, once for each
				 // missing agent file.
				 System.out.println(errMsg);
			 }
		 }
		 // This is appended only when an agent file is missing.
		 if(unConfAttachFiles.length()>0) {
			 errMsg.append("The following files are missing from the <bpmRoot>/agents folder");errMsg.append(unConfAttachFiles.toString());
		 }
		 unConfAttachFiles.setLength(0);
		 	 
		 String calFiles = "Default.cal,FSW_USA.cal,FSW_USA1.cal,FSW_USA2.cal,FSW_USA3.cal,FSW_USA4.cal,FSW_USA5.cal," +
		 					"FSW_USA6.cal,FSW_USA7.cal";
		 String[] arCalFiles = calFiles.split(",");
		 for(int attchFileCount=0;attchFileCount<arCalFiles.length;attchFileCount++) {
			 
			 File ilogFile = new File(new StringBuffer().append(bpmroot).append("/calendar/").append(arCalFiles[attchFileCount]).toString());
			 if(!ilogFile.exists()) {
				 confError=true; 
				 unConfAttachFiles.append(arCalFiles[attchFileCount]);
				 unConfAttachFiles.append(",");
			 }
		 }
		 if(unConfAttachFiles.length()>0) {
			 errMsg.append("The following files are missing from the <bpmRoot>/calendar folder");errMsg.append(unConfAttachFiles.toString());
			 System.out.println(errMsg);
		 }
		 unConfAttachFiles.setLength(0);
		 
		 String classFiles = "Test.class,UdaTest.class";
		 String[] arClassFiles = classFiles.split(",");
		 for(int attchFileCount=0;attchFileCount<arClassFiles.length;attchFileCount++) {
			 
			 File ilogFile = new File(new StringBuffer().append(bpmroot).append("/classes/com/belnonex/iflow/test/").append(arClassFiles[attchFileCount]).toString());
			 if(!ilogFile.exists()) {
				 confError=true; 
				 unConfAttachFiles.append(arClassFiles[attchFileCount]);
				 unConfAttachFiles.append(",");
			 }
		 }
		 if(unConfAttachFiles.length()>0) {
			 errMsg.append("The following files are missing from the <bpmRoot>/classes/com/belnonex/iflow/test folder");errMsg.append(unConfAttachFiles.toString());
			 System.out.println(errMsg);
		 }
		 
		 // The closing instruction is added once, whichever groups failed.
		 if(confError) {
			 errMsg.append("To configure the Other configuration Tests click on 'Configure Other Tests' on ConfigureFlowPathTests.jsp");
		 }
		 
		 return confError;
	 }
}
