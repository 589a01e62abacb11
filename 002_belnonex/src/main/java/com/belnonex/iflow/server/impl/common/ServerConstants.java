package com.belnonex.iflow.server.impl.common;

/************************************************************************************
        Description	::
					::	Static constants used within the Server package.
*************************************************************************************/
public class ServerConstants {
	/**
	 * Public and not final, so any code can reassign it at run time.
	 */
	public static String SERVER_OWNED = "IFLOW";
}
