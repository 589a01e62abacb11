package com.belnonex.iflow.filelistener;

/**A interface which is required to be implemented to receive status updates regarding the processing
 * of files found by the File listener. Users are required to implement this interface to receive updates.
 *
 */
public interface FileProcessingStatusListener {


	/**
	 * Invoked when the processing of file passed to the File Handler was processed successfully.  
	 * The exact nature of the processing is to be decided by the implementing class.
	 * 
	 * @param fileName The fully qualified file name including the filesystem path for which processing has been completed
	 */
	public void success(String fileName);
	
	/**
	 * Invoked when an unrecoverable error occurs during processing of files passed to the FileHandler. 
	 * The nature of error should be logged by the implementing class.
	 * 
	 * @param fileName The fully qualified file name including the filesystem path for which processing has been completed
	 */
	public void error(String fileName);
	
	
	/**
	 * Invoked when an abort on error occurs during processing of files passed to the FileHandler. 
	 * The nature of error should be logged by the implementing class.
	 * 
	 * @param fileName The fully qualified file name including the filesystem path for which processing has been completed
	 */
	public void abort(String fileName);
	
	
	/**
	 * Invoked when a certain file wasn't processed at this run, but an attempt can be made later.
	 * 
	 * @param fileName The fully qualified file name including the filesystem path for which processing has been completed
	 */
	public void retry(String fileName);
}
