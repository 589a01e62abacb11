/*
 * Prepares a test installation by copying configuration files from a source tree into a server
 * tree and filling placeholder tokens in them, then sets up database, FTP and directory accounts.
 * The constructor loads settings from test.conf, and from the ibpm.properties file that test.conf
 * points at, into the static ibpmProp. The configuration methods read these settings, and some of
 * them add to them. confOthers stores the FTP settings, creates FTP folders and calls
 * installFlowPath, which writes and runs a script that starts main in a new JVM. main reloads the
 * settings and runs confDatabase, which fills the data source file and hands the settings to
 * Database.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ConfigureFlowPath {
	
	static char cmdSeparator = '/';
	/**
	 * Shared by all instances and by main; each construction replaces it, so the most recently
	 * loaded settings win. It also carries values added at run time, such as the FTP and LDAP
	 * credentials.
	 */
	static Properties ibpmProp;
	ConfigureFlowPathUtility confFlowPathUtility = new ConfigureFlowPathUtility();
	
	/**
	 * Expects the folder holding test.conf as args[0], ending in a separator, because
	 * getProperties appends the file name directly. A missing argument throws, and the exception
	 * is only printed. The instance is built just to load ibpmProp; confDatabase then works on the
	 * static settings.
	 */
	public static void main(String args[]){
		try{			
			new ConfigureFlowPath(args[0]);
			confDatabase(ibpmProp);
			}catch(Exception e){
				e.printStackTrace();
			}
	}// end of main()
	/**
	 * Root of the source tree, used as the prefix for test.conf and for the /FlowPath/ConfigFiles
	 * paths that the conf methods copy from.
	 */
	String confPath;
	
	/**
	 * Loading errors are printed, not thrown, so an object can exist with ibpmProp partly filled;
	 * later getProperty calls on absent keys then return null.
	 */
	public ConfigureFlowPath(String confPath) {
		try{
			this.confPath = confPath;
			getProperties(confPath);
		}catch(Exception e){
			System.out.println("Exception  "+ e);			
			e.printStackTrace();
		}
	}//end of ConfigureFlowPath()
	
	private static void getProperties(String confPath){
		//Check ibpm.properties is exists or not
		int TOKEN_NAME_INDEX = 0;
		int TOKEN_VALUE_INDEX = 1;
		try{
		
		// A fresh Properties replaces any earlier one before loading starts.
		ibpmProp = new Properties();
		FileInputStream confIn = new FileInputStream(confPath+"test.conf");
		try{
			ibpmProp.load(confIn);
		}finally{
			confIn.close();
		}
		// InitFile names the folder of ibpm.properties and must end in a separator, since the file
		// name is appended directly. A missing key makes the StringBuffer constructor throw
		// NullPointerException, which the catch below absorbs.
		String initPath = ibpmProp.getProperty("InitFile");
		StringBuffer strBpmFile = new StringBuffer(initPath);		
		strBpmFile.append("ibpm.properties");
		File confFile = new File(strBpmFile.toString());
		if(confFile.exists()==false){
			// If ibpm.properties are not exists then throw this Exception
			throw new Exception ("\"ibpm.properties\" file not found on this machine. Install the server and client both to run this program");
		}
		FileInputStream bpmIn = new FileInputStream(confFile);
		try{
			// Loaded into the same object, so keys in ibpm.properties override equal keys from
			// test.conf.
			ibpmProp.load(bpmIn);
		}finally{
			bpmIn.close();
		}
		String tokens = ibpmProp.getProperty("XPDLTokens");
		String token_value[] = tokens.split(",");
		// XPDLTokens is a comma list of name=value pairs, each stored as its own property:
		// "A=1,B=2" sets A to 1 and B to 2. Only the text between the first and second '=' becomes
		// the value, so "A=1=2" sets A to 1. An entry without '=' throws on index 1 and the catch
		// ends the loop there.
		for(int tokenCounter=0;tokenCounter<token_value.length;tokenCounter++){
			ibpmProp.setProperty(token_value[tokenCounter].split("=")[TOKEN_NAME_INDEX],token_value[tokenCounter].split("=")[TOKEN_VALUE_INDEX]);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}// end of getProperties
	
	/**
	 * Copies the rules jar, the calendar and the rule files from confPath into ServerRoot and
	 * dmsRoot, and writes the local time zone into the calendar folder. Failures from the utility
	 * calls propagate to the caller; true is returned only after every step has run.
	 */
	public boolean confILOG()throws Exception{
		String srcILOGJAR = "/FlowPath/ConfigFiles/lib/ext/rulesall.jar";
		String destILOGJAR = "/lib/ext/rulesall.jar";
		// Copy rulesall.jar to /lib/ext	
		StringBuffer sourceFile = new StringBuffer(confPath);
		sourceFile.append(srcILOGJAR);
		StringBuffer destFile = new StringBuffer(ibpmProp.getProperty("ServerRoot"));		
		destFile.append("/");
		destFile.append(destILOGJAR);
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());
		
		sourceFile = new StringBuffer(confPath);
		sourceFile.append("/FlowPath/ConfigFiles/attachments/ErrorRuleFile.ilr");
		destFile = new StringBuffer(ibpmProp.getProperty("dmsRoot"));
		destFile.append("/ErrorRuleFile.ilr");
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());
		
		sourceFile = new StringBuffer(confPath);
		sourceFile.append("/FlowPath/ConfigFiles/calendar/FSW_USA.cal");
		destFile = new StringBuffer(ibpmProp.getProperty("ServerRoot"));
		destFile.append("/calendar/FSW_USA.cal");
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());
		
		// Runs after the calendar copy so the placeholder is present in the copied file. The trim
		// applies to the literal "/calendar" only, not to the joined path.
		ConfigureFlowPathUtility.changeToken(ibpmProp.getProperty("ServerRoot")+"/calendar".trim(),"%LOCAL_TIMEZONE%",ConfigureFlowPathUtility.getLocalTimeZone());
		
		sourceFile = new StringBuffer(confPath);
		sourceFile.append("/FlowPath/ConfigFiles/attachments/iFlowRules.ilr");
		destFile = new StringBuffer(ibpmProp.getProperty("dmsRoot"));
		destFile.append("/iFlowRules.ilr");
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());
		
		sourceFile = new StringBuffer(confPath);
		sourceFile.append("/FlowPath/ConfigFiles/attachments/RuleFile.ilr");
		destFile = new StringBuffer(ibpmProp.getProperty("dmsRoot"));
		destFile.append("/RuleFile.ilr");
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());
		
		sourceFile = new StringBuffer(confPath);
		sourceFile.append("/FlowPath/ConfigFiles/attachments/RuleFile1.ilr");
		destFile = new StringBuffer(ibpmProp.getProperty("dmsRoot"));
		destFile.append("/RuleFile1.ilr");
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());
		
		sourceFile = new StringBuffer(confPath);
		sourceFile.append("/FlowPath/ConfigFiles/attachments/RuleFile2.ilr");
		destFile = new StringBuffer(ibpmProp.getProperty("dmsRoot"));
		destFile.append("/RuleFile2.ilr");
		
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());

		return true;
	}// end of ConfILOG()
	
	/**
	 * Copies the lib/ext folder, the license key folder, the deployiflow folder, the blazesoft
	 * classes and the calendar into the server tree, then writes the time zone into the calendar
	 * folder as confILOG does.
	 */
	public boolean confBREG()throws Exception{
		// Copy lib/ext contents to /lib/ext	
		StringBuffer sourceFile = new StringBuffer(confPath);
		sourceFile.append("/FlowPath/ConfigFiles/lib/ext");
		StringBuffer destFile = new StringBuffer(ibpmProp.getProperty("ServerRoot"));
		destFile.append("/lib/ext");
		ConfigureFlowPathUtility.copy(sourceFile.toString(),destFile.toString());
		// Copy file to com/blazesoft/licenseKeys		
		String keySrcPath = "/FlowPath/ConfigFiles/classes/com/blazesoft/licenseKeys";
		StringBuffer srcPropPath = new StringBuffer(confPath);
		srcPropPath.append(keySrcPath);
		StringBuffer destPropPath = new StringBuffer(ibpmProp.getProperty("ServerRoot"));
		destPropPath.append(keySrcPath);
		// The target folder is created before anything is copied into it.
		ConfigureFlowPathUtility.createDirectories(destPropPath.toString());
		keySrcPath = keySrcPath+"/keys.properties";
		ConfigureFlowPathUtility.copy(srcPropPath.toString(),destPropPath.toString());
		
		
		// Copy file to dms/deployiflow	
		srcPropPath = new StringBuffer(confPath);
		srcPropPath.append("/FlowPath/ConfigFiles/attachments/deployiflow");
		destPropPath = new StringBuffer(ibpmProp.getProperty("dmsRoot"));
		// No separator is added here, so the folder lands inside dmsRoot only when dmsRoot ends in
		// one.
		destPropPath.append("deployiflow");
		ConfigureFlowPathUtility.createDirectories(destPropPath.toString());
		ConfigureFlowPathUtility.copy(srcPropPath.toString(),destPropPath.toString());

		// Copy file to com/blazesoft		
		srcPropPath = new StringBuffer(confPath+"/FlowPath/ConfigFiles/classes/com/blazesoft");
		destPropPath = new StringBuffer(ibpmProp.getProperty("ServerRoot")+"/classes/com/blazesoft");
		
		ConfigureFlowPathUtility.copy(srcPropPath.toString(),destPropPath.toString());
		
		srcPropPath = new StringBuffer(confPath+"/FlowPath/ConfigFiles/calendar/FSW_USA.cal");
		destPropPath = new StringBuffer(ibpmProp.getProperty("ServerRoot")+"/calendar/FSW_USA.cal");		
		ConfigureFlowPathUtility.copy(srcPropPath.toString(),destPropPath.toString());

		ConfigureFlowPathUtility.changeToken(ibpmProp.getProperty("ServerRoot")+"/calendar".trim(),"%LOCAL_TIMEZONE%",ConfigureFlowPathUtility.getLocalTimeZone());
		
		return true;
	}// end of confBREG()
	
	/**
	 * Copies attachments, the data source definition, calendar, agents and classes into
	 * ServerRoot, records the FTP credentials in ibpmProp, and creates one FTP folder per listed
	 * user. It then runs installFlowPath, whose errors are printed rather than thrown.
	 */
	public boolean confOthers(String ftpHost,String ftpUser,String ftpPassword)throws Exception{
			
		String bpmRoot = ibpmProp.getProperty("ServerRoot");
		
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/attachments/Attachment1.doc",bpmRoot+"/attachments/Attachment1.doc");
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/attachments/Attachment2.txt",bpmRoot+"/attachments/Attachment2.txt");
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/attachments/Attachment3.doc",bpmRoot+"/attachments/Attachment3.doc");
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/attachments/ÀÇÈÉÊËÏçèïòü.txt",bpmRoot+"/attachments/ÀÇÈÉÊËÏçèïòü.txt");
		
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/taskmanager/iflowjsp/Config/DataSourceDefinition.xml",bpmRoot+"/taskmanager/iflowjsp/Config/DataSourceDefinition.xml");
		// Copy file to calendar	
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/calendar",bpmRoot+"/calendar");
		
		// Copy file to agents	
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/agents",bpmRoot+"/agents");
		
		// Copy agent.properties to classes/agents.properties
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/agents/agent.properties",bpmRoot+"/classes/agents.properties");
		
		// Copy file to classes	
		ConfigureFlowPathUtility.copy(confPath+"/FlowPath/ConfigFiles/classes/com",bpmRoot+"/classes/com");
		
		// Set ftp Properties		
		ibpmProp.setProperty("ftpHost",ftpHost);
		// These three keys are stored before installFlowPath runs, because it reads them to fill
		// the agent placeholders.
		ibpmProp.setProperty("ftpUserName",ftpUser);
		ibpmProp.setProperty("ftpPassword",ftpPassword);
				// Create FTP Directories
		String minUsers = "twfserver,ibpm_server1,user1,user2,user3,user4,user5,usera,userb,userc,user-1,iflow,ibpm";
		// Thirteen names; each gets a folder on the FTP host through CreateDirectory, using the
		// same credentials.
		String userList[] = minUsers.split(",");
		for(int usrCnt=0;usrCnt<userList.length;usrCnt++){
			ConfigureFlowPathUtility.CreateDirectory(userList[usrCnt],ftpHost,ftpUser,ftpPassword);
		}		
		installFlowPath();
		
		return true;
	}// end of confOthers()
	
	/**
	 * Records the directory admin credentials in ibpmProp and passes all settings to
	 * ConfigureLDAP; its failures propagate to the caller.
	 */
	public boolean confUsers(String dirAdminName,String dirAdminPassword)throws Exception{
		ibpmProp.setProperty("ldapAdminName",dirAdminName);
		ibpmProp.setProperty("ldapAdminPassword",dirAdminPassword);
		ConfigureLDAP.ConfigureLDAPFlowPathTest(ibpmProp); // Create Ldap Directories
		return true;
	}// end of Configure Users
	
	/**
	 * Fills the agent and calendar placeholders, then writes confDB.bat on Windows or confDB.sh
	 * elsewhere into the working directory, runs it and waits for it to end. The script starts
	 * main in a new JVM with ServerRoot/taskmanager/iflowjsp/test/ as its argument, so the
	 * database step reloads settings from the test.conf there. Errors inside the try are printed,
	 * not thrown.
	 */
	public void installFlowPath(){		
		// A missing ServerRoot throws NullPointerException here, outside the try, so it reaches
		// the caller.
		String bpmroot = ibpmProp.getProperty("ServerRoot").trim();
		try{
			// The trailing slash makes %HTTP_HOME% expand to a folder path: a root of /srv/bpm
			// gives /srv/bpm/.
			ConfigureFlowPathUtility.changeToken(bpmroot+"/agents".trim(),"%HTTP_HOME%",bpmroot.trim()+"/");
			ConfigureFlowPathUtility.changeToken(bpmroot+"/agents".trim(),"%FTP_SERVER_NAME%",ibpmProp.getProperty("ftpHost"));
			ConfigureFlowPathUtility.changeToken(bpmroot+"/agents".trim(),"%FTPUSER%",ibpmProp.getProperty("ftpUserName"));
			ConfigureFlowPathUtility.changeToken(bpmroot+"/agents".trim(),"%FTPPWD%",ibpmProp.getProperty("ftpPassword"));
			ConfigureFlowPathUtility.changeToken(bpmroot+"/calendar".trim(),"%LOCAL_TIMEZONE%",ConfigureFlowPathUtility.getLocalTimeZone());			
			StringBuffer fileContents = new StringBuffer();
			String osName = System.getProperty("os.name" );
			String commandLine = "";
			
			// Any os.name containing "Windows" selects the batch file.
			if(osName.indexOf("Windows")> -1){
				File getFTPFolder = new File("confDB.bat");				
				// The class path lists ServerRoot/lib, the driver jars under the test tree and
				// ServerRoot/classes, then the inherited %classpath%, all separated by ';'.
				fileContents.append("set classpath="+ibpmProp.getProperty("ServerRoot")+"/lib;"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/mssqlserver.jar;"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/ojdbc14.jar;"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/classes12.jar;"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/classes12.zip.jar;"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/msbase.jar;"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/msutil.jar;"+ibpmProp.getProperty("ServerRoot")+"/classes;%classpath%\n");
				fileContents.append("java com.belnonex.iflowqa.testframe.configureflowpath.ConfigureFlowPath "+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/"+"\n");
				commandLine = "confDB.bat";
				if(getFTPFolder.exists()){
					getFTPFolder.delete();
				}
				// Deleting and recreating leaves an empty file before setFileContents writes the
				// script.
				getFTPFolder.createNewFile();
				ConfigureFlowPathUtility.setFileContents(commandLine,fileContents);
			}
			else{
				File getFTPFolder = new File("confDB.sh");
				// The same class path as the batch file, but separated by ':', ending with
				// $CLASSPATH, and given on a single java line.
				fileContents.append("java -cp "+ibpmProp.getProperty("ServerRoot")+"/lib:"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/mssqlserver.jar:"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/ojdbc14.jar:"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/classes12.jar:"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/classes12.zip.jar:"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/msbase.jar:"+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/FlowPath/ConfigFiles/lib/ext/msutil.jar:"+ibpmProp.getProperty("ServerRoot")+"/classes:$CLASSPATH"+" com.belnonex.iflowqa.testframe.configureflowpath.ConfigureFlowPath "+ibpmProp.getProperty("ServerRoot")+"/taskmanager/iflowjsp/test/"+"\n");
				commandLine = "confDB.sh";
				if(getFTPFolder.exists()){
					getFTPFolder.delete();
				}
				getFTPFolder.createNewFile();				
				ConfigureFlowPathUtility.setFileContents(commandLine,fileContents);
				// The shell script is run through sh, so it needs no execute permission; the batch
				// file name is passed as it is.
				commandLine = "sh "+commandLine;				
			}
			// The command line is split on whitespace.
			ProcessBuilder pb = new ProcessBuilder(commandLine.trim().split("\\s+"));
			// Merging the error stream lets one reader drain all output, so the child cannot stall
			// on a full error pipe.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			System.out.println("started executing "+commandLine);
			
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String message = null;
			// Standard output and the merged standard error are echoed, line by line, until the process closes them.
			while ((message = input.readLine()) != null){
				System.out.println(message);
			}
			input.close();
			p.getOutputStream().close();
			// Output is read to its end before waiting, so the wait does not hang on undrained
			// output.
			p.waitFor();
		}catch(Exception e){
			e.printStackTrace();
		}
	}//end of installFlowPath()

	/**
	 * Derives the database type, URL, name, user, password, host and port from the settings into
	 * the static fields of ConfigureFlowPathUtility and fills the placeholders in
	 * DataSourceDefinition.xml. It then has Database verify and configure the database. A missing
	 * DBDriverUrl throws NullPointerException.
	 */
	public static void confDatabase(Properties ibpmProp)throws Exception{
		System.out.println("Entered in to confDatabase");
		// Replace DB based string	
		String bpmroot = ibpmProp.getProperty("ServerRoot");			
		String dataSourceFile = bpmroot+"/taskmanager/iflowjsp/Config/DataSourceDefinition.xml".trim();
		
		String dbURL = ibpmProp.getProperty("DBDriverUrl");
		
		// The type is chosen by port text: 1433 is tested first and gives 1, 1521 gives 2;
		// otherwise dbType keeps whatever value it already had.
		if(dbURL.indexOf("1433")>-1){
			ConfigureFlowPathUtility.dbType  = 1;
		}else if(dbURL.indexOf("1521")>-1){
			ConfigureFlowPathUtility.dbType  = 2;
		}
		
		ConfigureFlowPathUtility.dbDriver = ibpmProp.getProperty("DBDriver");
		ConfigureFlowPathUtility.dbURL = (ConfigureFlowPathUtility.dbType == 1)?dbURL.substring(0,dbURL.indexOf("SelectMethod")):dbURL;
		// Other types take the text after the last ':', so jdbc:oracle:thin:@h:1521:ORCL gives
		// ORCL.
		ConfigureFlowPathUtility.dbName = (ConfigureFlowPathUtility.dbType == 1)?dbURL.substring((dbURL.indexOf("databaseName=")+"databaseName=".length()),dbURL.lastIndexOf(";")):(ibpmProp.getProperty("DBDriverUrl")).substring((ibpmProp.getProperty("DBDriverUrl")).lastIndexOf(":")+1);
		
		// The name is lowercased and then capitalised, so FLOW becomes Flow and ORCL becomes Orcl;
		// an empty name throws in toSentenceCase.
		ConfigureFlowPathUtility.dbName =  toSentenceCase((ConfigureFlowPathUtility.dbName).toLowerCase());
		ConfigureFlowPathUtility.dbUserName = ibpmProp.getProperty("DBALoginName");
		ConfigureFlowPathUtility.dbPassword = ibpmProp.getProperty("DBALoginPassword");
		ConfigureFlowPathUtility.dbHostName = ibpmProp.getProperty("DBAdapterHost");		
		// Any type other than 1 gets 1521.
		ConfigureFlowPathUtility.dbPort = (ConfigureFlowPathUtility.dbType == 1)?"1433":"1521";
		// Placeholders are replaced in the data source file that confOthers copied, so that copy
		// must come first.
		ConfigureFlowPathUtility.changeToken(dataSourceFile.trim(),"%SQL_SERVER_URL%",ConfigureFlowPathUtility.dbURL);

		ConfigureFlowPathUtility.changeToken(dataSourceFile.trim(),"%SQL_DB_NAME%",ConfigureFlowPathUtility.dbName);
		ConfigureFlowPathUtility.changeToken(dataSourceFile.trim(),"%SQL_SERVER_DRIVERCLASS%",ConfigureFlowPathUtility.dbDriver);
		ConfigureFlowPathUtility.changeToken(dataSourceFile.trim(),"%SQL_SERVER_USERNAME%",ConfigureFlowPathUtility.dbUserName);
		ConfigureFlowPathUtility.changeToken(dataSourceFile.trim(),"%SQL_SERVER_PASS%",ConfigureFlowPathUtility.dbPassword);
		// Verification runs before configuration, and both receive the numeric type.
		Database.verifyDB(ibpmProp,ConfigureFlowPathUtility.dbType);
		Database.configureDBFlowPathTests(ibpmProp,ConfigureFlowPathUtility.dbType);
	}
	
	/**
	* This function returns first letter capital and other in small. 
	*/
	private static String toSentenceCase( String strlower ){
		// Only the first character is uppercased and the rest is kept as given, which is why the
		// caller lowercases first; an empty string makes substring(1) throw.
		String postPartString = strlower.substring(1);
		String extPartString = strlower.substring(0,1);
		extPartString = ( extPartString ).toUpperCase();
		return extPartString+postPartString;
	}
	
}// end of ConfigureFlowPath
