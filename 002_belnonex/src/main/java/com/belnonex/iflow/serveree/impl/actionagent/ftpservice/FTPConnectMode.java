package com.belnonex.iflow.serveree.impl.actionagent.ftpservice;

import com.belnonex.iflow.common.DebugLog;

/**
 * The <CODE>FTPConnectMode</CODE> class provides an enumeration of
 * possible
 * modes for establishing data connections. 
 */

public class FTPConnectMode {
	
     private DebugLog dLog = new DebugLog("FTPConnectMode");
	
	/**
	 * ACTIVE - When establishing the connection for the data 
	 * stream, the server initiates a connection to the client. 
	 */
	public static final FTPConnectMode ACTIVE = new FTPConnectMode();

	/**
	 * PASV - When establishing the connection for the data
	 * stream, the client initiates the connection to the server
	 * (passive mode).
	 */
	public static final FTPConnectMode PASV = new FTPConnectMode();

    /**
     * FTPConnectMode - Default constructor for this class
     */
	private FTPConnectMode() {
    	dLog.prn(2, "FTPConnectMode(): Inside Constructor");
	} // end FTPConnectMode
	
} // end class FTPConnectMode
