/*
 * Starts the server from the command line, where the first argument is the configuration
 * directory. It logs first to a temporary file beside that directory, then loads the settings and
 * switches to the configured log file. It accepts only a fixed list of operating system names,
 * then has TransportFactory set up the transport, create the server and run it, and finally logs a
 * startup banner. Any failure ends in ErrorMessage.errorExit with a message code.
 */
package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.EngineVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * Bootstrap class for iFlowServer application.
 * The main method of ServerBootstrap is invoked from the 
 * System command line and takes one required parameter pointing
 * to the configuration file directory.
 */
public class ServerBootstrap {
	
	public static DebugLog dLog = new DebugLog("ServerBootstrap");
	public static SystemEnvironment sysEnv;
	
	public static void main (String[] args)
	{
		if ( args.length < 1 )
		{
			System.out.println("Required startup parameter pointing to configuration file directory missing.");
			ErrorMessage.shutdown();
		}
		
		String tmpLogName=null;
		try {
			// The log goes in the parent of the canonical config path, so "conf" resolved to
			// /opt/app/conf gives /opt/app/IBPMServer.log.
			File tmpLogFile = new File ( new File(new File(args[0]).getCanonicalPath()).getParent(), "IBPMServer.log" );
			tmpLogName=tmpLogFile.getCanonicalPath();
			dLog.setOutput(tmpLogName, false);
		}
		catch (IOException io) {
			try
			{
				dLog.prn(0,10158 ,tmpLogName,io);
				dLog.setOutput("IBPMServer.log", false);
			}
			catch (IOException ioe)
			{
				// Neither log location could be opened, so startup stops.
				ErrorMessage.errorExit(10158,"IBPMServer.log",ioe);
			}
		}
		
		try
		{
			SystemEnvironment.initializeSettings(args[0]);
			
			// The error messages are the ErrorMessage bundle on the class path.
			if (ServerBootstrap.class.getClassLoader().getResource("ErrorMessage.properties") == null){
				ErrorMessage.errorExit(10121, "ErrorMessage.properties not found");
			}
			
			// Debug settings apply only once initializeSettings has run, and output moves from the
			// temporary log to the configured file.
			DebugLog.LOGActive = SystemEnvironment.vDEBUG;
			dLog.setOutputLevel(SystemEnvironment.vDebugLevel);
			
			dLog.setOutput(SystemEnvironment.vTWFServerLogFile, SystemEnvironment.vTWFServerLogFileRecycle);
			dLog.prn(-1," ");				
			dLog.prn(-1,10140,SystemEnvironment.vTWFServerName);
						
			if ( SystemEnvironment.initErrors ) {
				// Settings errors are logged, but startup continues.
				dLog.prn(0,10160);
			}
			
			String osName = System.getProperty("os.name");
			// os.name must match one of these names exactly, so any other value stops startup.
			if ( ! (
					osName.equals("Windows NT")   ||
					osName.equals("AIX") 		  ||
					osName.equals("Linux")		  ||
					osName.equals("Solaris")	  ||
					osName.equals("HP-UX")		  ||
					osName.equals("SunOS")		  ||
					osName.equals("Windows 2000") || 
					osName.equals("Windows XP") || 
					osName.equals("Windows 2003")
					) ){
				throw new ServerOperationFailed(10121, osName+" operating environment not supported");
			}
			
			// Select and create the transport to be used by the server
			TransportFactory.initialize(sysEnv);
		
			// Create the server
			TransportFactory.createServer(sysEnv);		
			
			// Start the transport
			TransportFactory.run();
			
			// The exception only formats the banner message from six parameters and is never
			// thrown.
			ServerOperationFailed sof = new ServerOperationFailed(10150);
			sof.setParam(0,osName);
			sof.setParam(1,SystemEnvironment.vTWFServerName);
			sof.setParam(2,EngineVersion.CURRENT.getVersion());
			sof.setParam(3,EngineVersion.CURRENT.getBuildId());
			sof.setParam(4,SystemEnvironment.transportTypes[SystemEnvironment.vTWFTransportType]);
			sof.setParam(5,new Date().toString());
			dLog.prn(-1,sof.getMessage());
		}
		catch (FileNotFoundException e){
			ErrorMessage.errorExit(10164,e);	
		}
		catch(IOException io){
			dLog.prn(0,10163,SystemEnvironment.vTWFServerLogFile);
			ErrorMessage.errorExit(10161,io);
		}
		catch(Exception e){
			dLog.prn(0,10162,SystemEnvironment.vTWFServerName);
			ErrorMessage.errorExit(10161,e);
		}
	}
	
	
}
