/*
 * Changes the debug logging level of a running server from the command line. The optional
 * arguments (level, module name, adapter name) are read first. The server host and RMI registry
 * port then come from a properties file in the working directory. The server's remote interface is
 * looked up in that registry and its setDebugLevel method is called once with the three values.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.intf.Server;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

/**
 * SetDebugLevel is the command line program (and main() method) used to change
 * the level of debugging logging done by a i-Flow server environment.
 */
class SetDebugLevel {

	/**
	 * Tried first; the newer file name is used only when this file does not exist.
	 */
	static final String oldIniFileName = "twf.ini";
	static final String iniFileName = "ibpm.properties";
	private static DebugLog dLog = new DebugLog("SetDebugLevel");


	/**
	 * This program changes the level of debugging logging done by the
	 * i-Flow server.
	 */
	public static void main(final String[] args) {

		dLog.prn(2,"main(): Started");

		// Defaults when arguments are omitted: level 1 and empty module and adapter names.
		int newDebugLevel = 1;
		if (args.length>0) {
			newDebugLevel = Integer.parseInt(args[0]);
		}
		String debugModuleName = "";
		if (args.length>1) {
			debugModuleName = args[1];
		}
		String adapterName = "";
		if (args.length>2) {
			adapterName = args[2];
		}

		try {

			System.out.println("SetDebugLevel started.");

			String iniFile = null;
			File old = new File(oldIniFileName);
      if (old.exists()) {
				iniFile = oldIniFileName;
			}
			else {
				iniFile = iniFileName;
			}

			FileInputStream iStream = new FileInputStream(iniFile);
			Properties sysSettings = new Properties();
			try {
				sysSettings.load(iStream);
			}
			finally {
				iStream.close();
			}

			// Files that lack ServerHost fall back to the older TWFServerHostName key.
			String serverName = sysSettings.getProperty("ServerHost");
			if (serverName == null) {
				serverName = sysSettings.getProperty("TWFServerHostName");
			}
			// Falls back to the standard RMI registry port when RMIPort is absent.
			String rmiPort = sysSettings.getProperty("RMIPort", "1099");

			System.out.println("Found Server name "
			  +serverName
			  +" and RMI Registry port "
			  +rmiPort
			  +".");

			Registry reg =
			  LocateRegistry.getRegistry(
			    serverName,
			    Integer.parseInt(rmiPort));
			// The binding name is the host name plus "Flow", so host "hostA" is looked up as
			// "hostAFlow".
			Server server =
			  (Server)reg.lookup(serverName+"Flow");
			System.out.println("Found i-Flow Server interface for "
			  +serverName
			  +" in RMI Registry.");

			server.setDebugLevel(newDebugLevel, debugModuleName, adapterName);

			System.out.println(
			  "DebugLevel reset to DebugLevel="
			    +newDebugLevel
			    +" "
			    +debugModuleName
			    +" "
			    +adapterName
			  );

			System.out.println("SetDebugLevel completed successfully.");
		}
		catch (Exception e) {
			e.printStackTrace();
			dLog.prnEx(e,"main(): ");
		}

		dLog.prn(2,"main(): Completed");
	} // ---------------------------------------------------

} // end of class SetDebugLevel
