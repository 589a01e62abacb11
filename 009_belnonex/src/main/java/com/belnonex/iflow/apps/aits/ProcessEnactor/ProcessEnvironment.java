package com.belnonex.iflow.apps.aits.ProcessEnactor;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Settings of the process enactor, read once from ProcessEnactor.ini in the working directory.
 */
class ProcessEnvironment {

	/** seconds to wait for a server event before the enactor gives up */
	static long TimeOut = 60;

	static {
		try {
			FileInputStream in = new FileInputStream("ProcessEnactor.ini");
			Properties p = new Properties();
			p.load(in);
			in.close();
			TimeOut = Long.parseLong(p.getProperty("TimeOut", "60").trim());
		} catch (Exception e) {
			// no ini file: the default applies
		}
	}
}
