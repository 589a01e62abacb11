/*
 * Holds one watched directory's settings as package-private fields that ConfigParser fills in;
 * scanInterval and stableTime stay 0 and the other fields null when their elements are absent.
 */
package com.belnonex.iflow.filelistener;

import java.io.Serializable;

public class DirectoryConf implements Serializable 
{
	String dirName;
	String dirPath;
	long scanInterval;
	long stableTime;
	PostProcessingConf onSuccess;
 	PostProcessingConf onError;
 	String fileHandlerClass;
 	String fileHandlerConfigXml;

	/**
	 * Leaves out dirName and fileHandlerConfigXml.
	 */
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("{Path = ").append(dirPath).append(";");
		strBuf.append("scanInterval = ").append(scanInterval).append(";");
		strBuf.append("stableTime = ").append(stableTime).append(";");
		strBuf.append("onSuccess = ").append(onSuccess).append(";");
		strBuf.append("onError = ").append(onError).append(";");
		strBuf.append("fileHandlerClass = ").append(fileHandlerClass).append("}");
		return strBuf.toString();
	}
}
