package com.belnonex.iflow.serveree.impl.actionagent.ftpservice;

/**
 * The <CODE>FTPTransferType</CODE> class provides an enumeration of the
 * transfer types of a file: as text (ASCII) or as bytes (BINARY).
 */
public class FTPTransferType {

	public static final FTPTransferType ASCII = new FTPTransferType();

	public static final FTPTransferType BINARY = new FTPTransferType();

	private FTPTransferType() {
	}
}
