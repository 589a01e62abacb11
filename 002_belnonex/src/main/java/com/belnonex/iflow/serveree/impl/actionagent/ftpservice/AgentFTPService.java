package com.belnonex.iflow.serveree.impl.actionagent.ftpservice;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.serveree.impl.actionagent.AbstractAgentService;
import com.belnonex.iflow.serveree.impl.actionagent.config.Service;
import com.belnonex.iflow.serveree.impl.actionagent.config.ServiceConstants;
import com.belnonex.iflow.serveree.impl.actionagent.config.ServiceSpecification;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Based on the service specification, this code uploads documents to an FTP server
 * and reports the status and result of the operation through UDA fields.
 */

public class AgentFTPService extends AbstractAgentService implements ServiceConstants {

	// The service configuration object
	private Service service;
	// Enactment context	
	private IflowEnactmentContextIntf iec;
	//	The service specification
	private ServiceSpecification specification;
	// Status UDA and Result UDA.
	private String statusUDA;
	private String resultUDA;
	
	private String serviceStatus = null;

	// Service specification in the form of Map
	private Map serviceSpec = null;

	private DebugLog dLog            = new DebugLog("AgentFTPService");
	private String ftpHost;
	private String ftpPort;
	private String ftpUser;
	private String ftpPassword;
	private String ftpType;
	private String ftpAppend;
	private String ftpDirectory;
	private String ftpFileNames;
	private String documents;
	private FTPService ftpService = null;
	
	/**
	 * AgentFTPService - Constructor.
	 *
	 * @param	iec	Enactment context
	 * @param	service	Service Configuration object
	 * @exception ServerOperationFailed Context and Service Configuration could not be set.
	 */

	public AgentFTPService (IflowEnactmentContextIntf iec, Service service) throws ServerOperationFailed {
		
		dLog.prn(2, "AgentFTPService(): Inside Constructor");
		try {
			this.service        = service;
			this.iec            = iec;
	    	// Blank or missing UDA names fall back to AgentServiceStatus and AgentServiceResult
	    	// below.
	    	statusUDA         	= service.getStatusUDA();
	    	resultUDA         	= service.getResultUDA();
	    	if (statusUDA == null || statusUDA.trim().equals("")) {
	 	    	statusUDA       	= "AgentServiceStatus";
	    	}
	    	if (resultUDA == null || resultUDA.trim().equals("")) {
	 	    	resultUDA       	= "AgentServiceResult";
	    	}
			specification       = service.getSpecification();			
			serviceSpec         = getXMLMap(specification.getSpecXML());
		} // end try
		
		catch(Exception e) {
			// Any setup failure is reported through the UDAs and also rethrown with code 20009.
			ServerOperationFailed sof = new ServerOperationFailed(20009, e.getMessage());
			dLog.prnEx(sof, "AgentFTPService: " + sof.getMessage());
           	updateUDA (this.iec, statusUDA, "String", "Failed");
            updateUDA(this.iec, resultUDA, "String", e.getMessage());
			throw sof;
		} // end catch
	} // end AgentFTPService

	/**
	 * invokeService - Performs the actual task of uploading a file or a list of files
	 * to a remote server location specified by the Model Definition file. 
	 *
	 * @return Status of the operation request
	 * @exception ServerOperationFailed Service request could not be processed
	 */
	public String invokeService () throws ServerOperationFailed {
		
		dLog.prn(2, "invokeService(): Started");
		
		try {
            String ftpParameters = "";
			String paths = "";

			ftpHost				= (String) serviceSpec.get("FTPHost");
			ftpPort				= (String) serviceSpec.get("FTPPort");
			ftpUser				= (String) serviceSpec.get("FTPUser");
			ftpPassword			= (String) serviceSpec.get("FTPPassword");
			ftpType				= (String) serviceSpec.get("FTPType");
			ftpAppend			= (String) serviceSpec.get("FTPAppend");
			ftpDirectory		= (String) serviceSpec.get("FTPDirectory");
			ftpFileNames	    = (String) serviceSpec.get("FTPFileNames");
			documents     		= (String) serviceSpec.get("Documents");

			// Type and append get defaults here, so sendFile can call methods on them without null
			// checks. The other values may remain null.
			if (ftpType == null) ftpType = "BINARY";
			else ftpType = ftpType.trim();
			if (ftpAppend == null) ftpAppend = "FALSE";
			else ftpAppend = ftpAppend.trim();
			
			ftpHost = trim (ftpHost);
			ftpPort = trim (ftpPort);
			ftpUser = trim (ftpUser);
			ftpPassword = trim (ftpPassword);
			ftpDirectory = trim (ftpDirectory);
			ftpFileNames = trim (ftpFileNames);
			documents = trim (documents);
			
			ftpDirectory = filterByUDA(iec, ftpDirectory);
			ftpFileNames = filterByUDA(iec, ftpFileNames);
			documents = filterByUDA(iec, documents);
			// With no Documents given, every attachment is sent. Otherwise only the named ones
			// whose path resolves are sent.
			if (documents == null || documents.trim().equals("")) {
				String [] attachmentNames = getAllAttachmentNames(iec);
				if (attachmentNames != null && attachmentNames.length > 0) {
					for (int i = 0; i < attachmentNames.length; i++) {
						// Each path is prefixed with ";", so paths always starts with a separator.
						paths = paths + ";" + getAttachmentByName(iec, attachmentNames[i]);
					} // end for
				} // end if
			} // end if
			else {
				StringTokenizer st = new StringTokenizer (documents, ";");
				while (st.hasMoreTokens ()) {
					String docName = st.nextToken ();
					String docPath = getAttachmentByName(iec, docName);
					if (docPath != null) {
						paths = paths + ";" + docPath;
					} // end if
				} // end while
			} // end else
			// This drops the leading separator, for example ";/a/x;/b/y" becomes "/a/x;/b/y". If
			// no path was collected, documents keeps its previous value.
			if (paths.length () > 1) {
				documents = paths.substring (1);
			} // end if
            ftpParameters = "host=" + ftpHost + " " + "port=" + ftpPort + " " + "user=" + ftpUser;
            ftpParameters = ftpParameters + " type=" + ftpType + " " + "append=" + ftpAppend;
            ftpParameters = ftpParameters +  "directory=" + ftpDirectory + " " + "fileNames=" + ftpFileNames + " " + "documents=" + documents;
			
			if (DebugLog.TRACE_INF) {
				String logString = null;
				// The password is left out of the traced parameters.
				logString = "host=" + ftpHost + " " + "port=" + ftpPort + " " + "user=" + ftpUser;
				logString = logString + " type=" + ftpType + " " + "append=" + ftpAppend;
				logString = logString +  "directory=" + ftpDirectory + " " + "fileNames=" + ftpFileNames + " " + "documents=" + documents;
				dLog.prn("AgentFTPService:invokeService()->" + logString);
			} // end if

			sendFile (documents);			
		} // end try
		catch (InvocationTargetException invocationException) {
			dLog.prnEx(invocationException, "invokeService(): ");
			String invocationError = invocationException.getMessage();
			// The wrapped cause holds the meaningful message, so it replaces the wrapper's own
			// message when present.
			if (invocationException.getCause() != null) {
				invocationError = invocationException.getCause().getMessage();
			} // end if
			ServerOperationFailed sof = new ServerOperationFailed(20010, invocationError);	
			dLog.prn(1, "AgentFTPService: " + sof.getMessage ());
           	updateUDA (iec, statusUDA, "String", "Failed");
            updateUDA(iec, resultUDA, "String", invocationError);
			dLog.prn(2, "invokeService(): Completed");
			// Null means failure. The status UDA already reads Failed and the result UDA holds the
			// error text.
			return null;
		} // end catch
		catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(20010, e.getMessage());	
			dLog.prnEx(sof, "AgentFTPService: " + sof.getMessage ());
           	updateUDA (iec, statusUDA, "String", "Failed");
            updateUDA(iec, resultUDA, "String", e.getMessage());
			dLog.prn(2, "invokeService(): Completed");
			return null;
		} // end catch
		
	    // A failure while reporting success is ignored, and "Done" is still returned.
	    try {
	   		updateUDA(iec, statusUDA, "String", "Done");
	   		updateUDA(iec, resultUDA, "String", "");
	   	} // end try
	   	catch(Exception e) {
	    } // end catch
		
		dLog.prn(2, "invokeService(): Completed");
		return "Done";

	} // end invokeService

	/**
	 * sendFile - Uploads a file or a list of files to the remote directory specified
	 * at the Model Definition file. The list of documents must be semi-colon separated.
	 * Remote file names are taken in order from the semi-colon separated FTPFileNames list;
	 * where no name is given, the local file name is used.
	 *
	 * @param documents Filenames to be uploaded
	 * @exception Exception Invalid parameters or the transfer failed
	 */
	public void sendFile (String documents) throws Exception {
		dLog.prn (2, "sendFile(" + documents + "): Started");
		boolean append = false;
		
		// FTPAppend must be TRUE or FALSE in any case. Anything else fails before a connection is
		// opened.
		if(ftpAppend.toUpperCase().equals("TRUE")) {
			append = true;
		} // end if
		else if(!ftpAppend.toUpperCase().equals("FALSE")) {
			throw new Exception("The FTPAppend parameter value (" + ftpAppend + ") was invalid.");
		} // end else 

		if (ftpPort != null && !ftpPort.trim().equals("")) {
			// A non-numeric port throws NumberFormatException, which invokeService reports as a
			// failure.
			ftpService     		= new FTPService(ftpHost , new Integer(ftpPort.trim ()).intValue());
		} // end if
		else {
			ftpService     		= new FTPService(ftpHost);
		} // end else
		ftpService.login(ftpUser,  ftpPassword);
		try {

		// The type is checked only after login, so an invalid type fails on an open session.
		if(ftpType.trim().toUpperCase().equals("ASCII")) {
			ftpService.setType(FTPTransferType.ASCII);
		} // end if
		else if(ftpType.trim().toUpperCase().equals("BINARY")){
			ftpService.setType(FTPTransferType.BINARY);
		} // end else if
		else {
			throw new Exception("The FTPType parameter value (" + ftpType + ") was invalid.");
		} // end else 

		if (ftpDirectory == null) {
			throw new Exception ("The Remote FTP Directory (REMOTE_FTP_DIRECTORY) is not specified.");
		} // end if
		ftpService.chdir(ftpDirectory);

		int tokenCount = 0;
		StringTokenizer st = null;
		StringTokenizer documentTokens = null;

		// Remote names pair with documents by position. For documents "/t/a.txt;/t/b.txt" and
		// FTPFileNames "x.txt", a.txt is stored as x.txt and b.txt as b.txt.
		if (ftpFileNames != null && ftpFileNames.trim().equals("") == false) {
			st = new StringTokenizer (ftpFileNames, ";"); 
			tokenCount = st.countTokens ();
		} // end if
		documentTokens = new StringTokenizer (documents, ";");
		
		int i = 0;
		while (documentTokens.hasMoreTokens ()) {
			String document = documentTokens.nextToken ();
			String remoteFileName;
			// Documents beyond the number of given names keep their local file name.
			if (i < tokenCount) {
				remoteFileName = st.nextToken ();
				// StringTokenizer skips empty tokens, so only a whitespace-only entry such as " "
				// reaches this fallback. "x;;y" yields just two names.
				if (remoteFileName == null || remoteFileName.trim().equals("")) {
					remoteFileName = (new File (document)).getName ();
				} // end if
				else {
					remoteFileName = remoteFileName.trim ();
				} // end else
			} // end if
			else {
				remoteFileName = (new File (document)).getName ();
			} // end else 
			try {
				// Passive mode is tried first for every file. On any failure the same file is
				// retried once in active mode.
				ftpService.setConnectMode(FTPConnectMode.PASV);
				ftpService.put(document, remoteFileName, append);
			} // end try
			catch (Exception e) {
				dLog.prnEx(e, "sendFile(): ");
				ftpService.setConnectMode(FTPConnectMode.ACTIVE);
				// A failure here ends the upload of the remaining files.
				ftpService.put(document, remoteFileName, append);
			} // end catch
			i++;
		} // end while
		} // end try
		catch (Exception e) {
			try {
				ftpService.quit();
			} // end try
			catch (Exception qe) {
				dLog.prnEx(qe, "sendFile(): ");
			} // end catch
			throw e;
		} // end catch

		ftpService.quit();
		dLog.prn (2, "sendFile(): Completed");
    	
    } // end sendFile

} // end class AgentFTPService
