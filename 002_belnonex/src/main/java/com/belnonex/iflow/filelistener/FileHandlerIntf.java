package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.model.workflow.TriggerResult;

/**
 * Passed to each DirectoryHandler by FileListenerEE. Unlike FileHandler, it receives the file size
 * and returns a TriggerResult.
 */
public interface FileHandlerIntf {

	/**
	 * 
	 * This method is called by the File Listener, when a file that needs processing
	 * is found on the file system. The file name would be the fully qualified file
	 * name including file system path.
	 * The type of processing is for the implementing class to decide.
	 * 
	 * @param filename The fully qualified file name including the filesystem path.
	 * @param fileSize the size of the file.
	 * @return returns the TriggerResult.
	 */
	public TriggerResult processFile(String filename, long fileSize);
}
