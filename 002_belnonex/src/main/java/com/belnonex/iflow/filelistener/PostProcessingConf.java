package com.belnonex.iflow.filelistener;

import java.io.Serializable;

/**This class contains the parameters related to actions that need to be taken after an attempt has been made to process a file
 */
public class PostProcessingConf implements Serializable{

	/**
	 * By default no action is taken: the file is not deleted, and moveFileToDir stays null until
	 * set.
	 */
	boolean deleteFile = false;
	String moveFileToDir = null;
	/**
	 * Has no initializer, so it defaults to false.
	 */
	boolean onSuccess;
	
	/**
	 * Returns a textual representation of this PostProcessingConf object.
	 * 
	 * @return a String containing a textual representation of this object.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("{deleteFile = ").append(deleteFile).append(";");
		strBuf.append("moveFileToDir = ").append(moveFileToDir).append(";");
		strBuf.append("onSuccess = ").append(onSuccess).append("}");
		return strBuf.toString();
	}
}
