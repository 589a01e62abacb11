package com.belnonex.iflow.filelistener;

/**
 * The listener calls init once after creating the implementation. processFile gets a fully
 * qualified path and an extra object that is passed through untyped.
 */
public interface FileHandler {

	/**
	 * 
	 * This method is called by the File Listener, when a file that needs processing
	 * is found on the file system. The file name would be the fully qualified file
	 * name including file system path.
	 * The type of processing is for the implementing class to decide.
	 * 
	 * @param fileName The fully qualified file name including the filesystem path.
	 */
	public void processFile(String fileName, Object o);
	
	
	/**
	 * This method is called once by the File Listener after the implementing class
	 * instance has been initialized.
	 * 
	 * @param args Any command line arguments passed to the File Listener by the user
	 * 			   will be passed unparsed, in this parameter.
	 */
	public void init(String args);
}
