/*
 * Wraps one Apache Commons Net FTPClient per instance. The constructor connects and checks the
 * server's greeting. Callers then log in, set the transfer type and connect mode, change the
 * directory, upload with put, and finish with quit. Every operation turns a false result from the
 * client into an IOException that carries the server's reply text, so a failed step never passes
 * unnoticed.
 */
package com.belnonex.iflow.serveree.impl.actionagent.ftpservice;

import com.belnonex.iflow.common.DebugLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * An FTP session of the FTP agent service: connects on creation, then logs in, changes the
 * directory and uploads files.
 */
public class FTPService {

	private DebugLog dLog = new DebugLog("FTPService");
	private FTPClient client = new FTPClient();

	public FTPService(String host) throws IOException {
		// FTP.DEFAULT_PORT is the standard FTP control port, 21.
		this(host, FTP.DEFAULT_PORT);
	}

	public FTPService(String host, int port) throws IOException {
		dLog.prn(2, "FTPService(" + host + ", " + port + ")");
		client.connect(host, port);
		// connect returns normally even when the server refuses, so the reply code must be checked
		// here; on a refusal the socket is closed before the exception is thrown.
		check("connect");
	}

	public void login(String user, String password) throws IOException {
		if (!client.login(user, password))
			throw new IOException("FTP login failed for " + user + ": " + client.getReplyString());
	}

	public void setType(FTPTransferType type) throws IOException {
		// Only ASCII selects text mode; BINARY and any other value, null included, select binary
		// mode.
		if (!client.setFileType(type == FTPTransferType.ASCII ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE))
			throw new IOException("FTP type failed: " + client.getReplyString());
	}

	public void chdir(String dir) throws IOException {
		if (!client.changeWorkingDirectory(dir))
			throw new IOException("FTP chdir " + dir + " failed: " + client.getReplyString());
	}

	public void setConnectMode(FTPConnectMode mode) {
		// These calls only set the mode the client uses for the next data connections; they send
		// no command now, so they must come before put to have any effect on it.
		if (mode == FTPConnectMode.PASV)
			client.enterLocalPassiveMode();
		else
			client.enterLocalActiveMode();
	}

	/**
	 * Uploads the local file under the remote name, appending to the remote file if asked.
	 */
	public void put(String localPath, String remoteFile, boolean append) throws IOException {
		InputStream in = new FileInputStream(localPath);
		try {
			// appendFile adds to the end of the remote file, while storeFile replaces it. Both
			// read the local stream to its end.
			boolean done = append ? client.appendFile(remoteFile, in) : client.storeFile(remoteFile, in);
			if (!done)
				throw new IOException("FTP put " + remoteFile + " failed: " + client.getReplyString());
		} finally {
			// The local file is closed whether or not the transfer succeeded.
			in.close();
		}
	}

	public void quit() throws IOException {
		try {
			client.logout();
		} finally {
			// disconnect runs even if logout throws, so the control connection is always released.
			client.disconnect();
		}
	}

	private void check(String what) throws IOException {
		// A positive completion reply is any 2xx code. Any other code closes the connection, so
		// the object is unusable after a failed connect.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw new IOException("FTP " + what + " failed: " + client.getReplyString());
		}
	}
}
