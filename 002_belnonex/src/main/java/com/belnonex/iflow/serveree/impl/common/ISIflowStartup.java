package com.belnonex.iflow.serveree.impl.common;

/**
 * The ISIflowStartup class is used to instantiate a IflowStartup object for the IS
 * and start its timer.
 */
public class ISIflowStartup extends IflowStartup {

	public static void main(String[] args) throws Exception
	{
		// The command-line arguments are ignored; all setup comes from the inherited startTimer.
		ISIflowStartup isiflowstartup = new ISIflowStartup();
		isiflowstartup.startTimer();
	}

}
