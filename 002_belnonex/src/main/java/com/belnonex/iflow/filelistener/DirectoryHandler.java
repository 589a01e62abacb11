package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.workflow.TriggerResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Polls one directory. A file is handed to the handler only after its size stays the same across
 * scans for at least stableTime.
 */
public class DirectoryHandler {
	private DebugLog dLog = new DebugLog("DirectoryHandler");

	/**
	 * Keyed by bare file name. In cluster mode the key becomes the locked name after the rename.
	 * An entry is removed only when post-processing moves or deletes the file.
	 */
	Map watchedFilesList = Collections.synchronizedMap (new HashMap());
	boolean isClusterServer = false;
	DirectoryConf dirConf = null;

	private static final String RENAME_FILE_DATE_FMT = "yyyy_MM_dd_HH_mm_ss_SSS";
	/**
	 * Prefix added by the cluster rename. getOrderedFileNames skips names that start with it, so a
	 * claimed file is not picked up again.
	 */
	private static final String LOCKE_IDENTIFIER = "__";

	private SimpleDateFormat dateFormatter = null;
	private FileHandlerIntf trigHandler;
	private FileHandler fileHandler;
	public static final Hashtable dirHandleTable = new Hashtable();
	
	public DirectoryHandler (DirectoryConf dirConf, FileHandlerIntf hndlr, boolean isClusterServer)
	{
		this.isClusterServer = isClusterServer;
		this.dirConf = dirConf;
		File	file = new File (dirConf.dirPath);
		dLog.prn(2, "DirectoryHandler(dirConf, hndlr, " + isClusterServer + "): Inside Constructor");

		if(!file.exists())
			file.mkdirs();

		trigHandler = hndlr;
		// A directory that names its own handler class hands its files to that handler
		if (dirConf.fileHandlerClass != null) {
			try {
				fileHandler = (FileHandler)Class.forName(dirConf.fileHandlerClass).newInstance();
				fileHandler.init(dirConf.fileHandlerConfigXml);
			} catch (Exception e) {
				fileHandler = null;
				dLog.prnEx(e, "DirectoryHandler: ");
			}
		}
	}

	/**
	 * The timestamp is taken once per scan. With stableTime 5000 and a scan every 2000 ms, a file
	 * first seen at t=0 with an unchanged size is dispatched at the t=6000 scan. A file is never
	 * dispatched on its first sighting.
	 */
	public void runDirOperation (long applicationContainerId)
	{
		dLog.prn(2, "runDirOperation(): Started");

		try { 
			if (dirConf.fileHandlerClass != null && fileHandler == null) {
				dLog.prn(0, "Configured file handler not available, skipping directory : " + dirConf.dirPath);
				return;
			}
			//Taking timestamp 
			long currentTimeStamp = System.currentTimeMillis();
			File dir = new File (dirConf.dirPath);			

			//Get files in order of last modification time
			String[] fileNames = getOrderedFileNames(dir);
			dir = null; //We dont need this now.

			//Loop for each file
			for (int i =0 ; i < fileNames.length; i++)
			{
				if (DebugLog.TRACE_INF)
					dLog.prn ("Watching file : " + fileNames[i]);						
					
				//First create file instance for file
				File file = new File (dirConf.dirPath, fileNames [i]);						

				//Ignore if the file is a directory
				if (file.isDirectory())
					continue;

				FileWatchInfo fwi = (FileWatchInfo)watchedFilesList.get (fileNames[i]);
				if (fwi == null)
				{
					//We dont have this file in out record
					fwi = new FileWatchInfo ();
					fwi.fileName = fileNames [i];
					fwi.fileSize = file.length();
					fwi.lastSizeRecordedTime = currentTimeStamp;									

					watchedFilesList.put (fileNames[i], fwi);
				}
				else if (fwi.dispatchedForProcessing)
				{
					//The file has already been pushed for processing. Now we dont need to check.
					//This will be removed after we get notification of success or error
					continue;
				}
				else if (fwi.fileSize != file.length())
				{
					//The file size has changed since our last check.
					//Mark time and size. And continue
					fwi.lastSizeRecordedTime = currentTimeStamp;
					fwi.fileSize = file.length();

					//We will come back to it after next interval.
					continue;
				}
				else if ((currentTimeStamp - fwi.lastSizeRecordedTime) < dirConf.stableTime)
				{
					//please wait. File is not yet ready for processing.
					continue;
				}
				else
				{
					if (DebugLog.TRACE_INF)
						dLog.prn ("File ready for processing : " + fileNames[i]);
					dLog.prn(2, "File ready for processing : " + fileNames[i]);

					//If we are here, which means file has now stopped growing
					file = null;
					// This is set before processing. If post-processing fails, the entry stays
					// marked and this handler never dispatches that file again.
					fwi.dispatchedForProcessing = true;

					//Now lets create an instance of file to process.
					File f = new File (dirConf.dirPath, fileNames [i]);
					if (isClusterServer)
					{
						if (!f.exists())
						{
							//Another server in this cluster has already processes this. Ignore it.
							watchedFilesList.remove (fileNames[i]);
							continue;
						}
						// The rename acts as the cluster-wide claim: the server whose renameTo
						// succeeds processes the file, and the others skip it.
						String newName = LOCKE_IDENTIFIER + fileNames[i];
						File dest = new File (dirConf.dirPath, newName);
						boolean rs = f.renameTo(dest);
						if(!rs)
						{
							//Another server in this cluster got away with this
							watchedFilesList.remove (fileNames[i]);
							continue;
						}
						else
						{
							f = dest;
							//Track the file under its locked name from now on.
							watchedFilesList.remove (fileNames[i]);
							// handlePostProcessing removes entries by the current file name, which
							// is now the locked name.
							watchedFilesList.put (f.getName(), fwi); 
						}
					}

					if (fileHandler != null) {
						// The file is processed when processFile returns
						try {
							fileHandler.processFile (f.getAbsolutePath(), null);
							success (f.getAbsolutePath());
						} catch (Exception e) {
							dLog.prnEx(e, "runDirOperation: ");
							error (f.getAbsolutePath());
						}
						dLog.prn(-1, "File processing Completed : "+ fileNames[i]);
						continue;
					}

					TriggerResult rslt = trigHandler.processFile (f.getAbsolutePath(), applicationContainerId);
					if (rslt.succeeded()) {
						// Post-processing
						// moving input file to success folder
						success (f.getAbsolutePath());
					}
					else {
						// Post-processing
						// moving input file to error folder
						error (f.getAbsolutePath());
						if (rslt.wasEventParseError()) {
							// Input file was corrupted and parsing failed
							dLog.prn(0, "Failed to load file into eventData JavaScript object, file : " + f.getAbsolutePath());
						}
						if (rslt.wasTriggerEvaluationError()) {
							// Input file was good but some other issue occurred while processing trigger definitions
							dLog.prn(0, "One or more Trigger Definitions failed on this event data, file : " + f.getAbsolutePath());
						}
					}

					dLog.prn(-1, "File processing Completed : "+ fileNames[i]);
					long piids [] = rslt.getStartedProcessInstanceIds();
					dLog.prn(-1, "File caused " + piids.length + " processes to be started.");
					if (piids.length > 0)
					{
						dLog.prn(-1, "Processes Started:");
						for (int k=0 ; k < piids.length ; k++) {
							dLog.prn(-1, "" + piids[k]);
						}
					}

					TriggerResult.TriggerChoiceMade [] choices = rslt.getChoicesMade();
					dLog.prn(-1, "File caused " + choices.length + " choices to be made on existing processes.");
					if (choices.length > 0)
					{
						dLog.prn(-1, "Choices Made:");
						for (int k=0 ; k < choices.length ; k++) {
							dLog.prn(-1, choices[k].toString());
						}
					}
				}
			}
		}
		catch (Throwable t) {
			dLog.prn(0, "DirectoryHandler runDirOperation() Exception!");
			dLog.prn(0,  t );
		}
		dLog.prn(2, "runDirOperation(): Completed");
	}

	/**
	 * Method to return filenames in ascending order of last modification time.
	 * @param dir Directory for which listing is needed.
	 * @return String array with names of all the valid files in the directory
	 */
	public String[] getOrderedFileNames (File dir) {
		dLog.prn(2, "getOrderedFileNames(): Started");
		// File.list() returns null if the path is not a readable directory. That leads to a
		// NullPointerException, which runDirOperation catches.
		String[] fileList = dir.list ();

		Vector orderedList = new Vector();
		for (int i = 0; i < fileList.length; i++)
		{
			File file = new File (dirConf.dirPath, fileList[i]);
			
			//Ignore if the file is a directory
			if (file.isDirectory())
				continue;
			
			if (isClusterServer && fileList[i].startsWith (LOCKE_IDENTIFIER))
			{
				//This is a locked file. Ignore it.
				continue;
			}

			long fileLastModifiedTime = file.lastModified ();
			int j = 0;
			FileWatchInfo fwi = null;
			// Insertion sort by lastModified. It breaks only on a strictly greater time, so equal
			// times keep listing order. For example, times 30, 10, 20 give 10, 20, 30. Here
			// lastSizeRecordedTime temporarily holds the modification time.
			for (j = 0; j < orderedList.size(); j++)
			{
				fwi = (FileWatchInfo)orderedList.elementAt(j);
				if (fwi.lastSizeRecordedTime > fileLastModifiedTime)
				{
					break;
				}
			}
			fwi = new FileWatchInfo();
			fwi.fileName = fileList[i];
			fwi.lastSizeRecordedTime = fileLastModifiedTime;
			orderedList.insertElementAt (fwi, j);
		}
		String[] orderedNamesList = new String[orderedList.size()];
		for (int i = 0; i < orderedList.size(); i++) {
			orderedNamesList[i] = ((FileWatchInfo)orderedList.elementAt(i)).fileName;
		}
		dLog.prn(2, "getOrderedFileNames(): Completed");
		return orderedNamesList;
	}

	/**
	 * Deletes the file, or moves it as "name.yyyy_MM_dd_HH_mm_ss_SSS" into moveFileToDir. In
	 * cluster mode the "__" prefix is kept. renameTo does not create the target directory.
	 */
	private void handlePostProcessing(String fileName, PostProcessingConf ppc) {
		if (DebugLog.TRACE_INF)
			dLog.prn("handlePostProcessing(" + ppc + ")");
		try {
			File	processedFile = new File (fileName);
			boolean result = false;
			if (ppc.deleteFile) {	// Delete the input file
				if (DebugLog.TRACE_INF)
					dLog.prn("deleting file.");
				result = processedFile.delete();
			}
			else {
				if (DebugLog.TRACE_INF)
					dLog.prn("moving file to directory : " + ppc.moveFileToDir);
				// SimpleDateFormat is not thread-safe, so each handler keeps its own instance.
				if (dateFormatter == null)
					dateFormatter = new SimpleDateFormat (RENAME_FILE_DATE_FMT);

				StringBuffer newFileNameSb = new StringBuffer (processedFile.getName());
				newFileNameSb.append(".").append(dateFormatter.format(new Date()));
				File newFile = new File (ppc.moveFileToDir, newFileNameSb.toString());
				result = processedFile.renameTo (newFile);
			}

			if (result)	{ 
				//remove entry only when processed/moved file correctly
				watchedFilesList.remove(processedFile.getName());
			} 
			else {
				dLog.prn(0, "Post processing failed for file : " + fileName);
			}
		}
		catch (SecurityException se) {
			dLog.prn(0, "File post processing failed for file : " + fileName);
			dLog.prnEx(se, "handlePostProcessing: ");
		}
	}

	private void success (String fileName)
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("success(" + fileName + ")");
		if (dirConf == null) {
			dLog.prn(0, "Failed to load Directory Configuration: " + dirConf);
			return;
		}
		handlePostProcessing (fileName, dirConf.onSuccess);
	}

	private void error (String fileName)
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("error(" + fileName + ")");
		if (dirConf == null) {
			dLog.prn(0, "Failed to load Directory Configuration: " + dirConf);
			return;
		}
		handlePostProcessing (fileName, dirConf.onError);
	}
}
