package com.belnonex.iflow.filelistener;

import java.util.Date;

/**This has been developed to contain information about files being watched for growth in size.
 */
public class FileWatchInfo {

    String fileName = null;

    /**
     * The last size seen. It is compared with later readings to tell whether the file is still
     * growing.
     */
    long fileSize;

    /**
     * Milliseconds since the epoch, since toString passes it to new Date. A value of 0 prints as
     * the epoch.
     */
    long lastSizeRecordedTime = 0;

    boolean dispatchedForProcessing = false;

    /**
     * Returns a textual representation of this FileWatchInfo object.
     * 
     * @return a String containing a textual representation of this object.
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("{fileName = ").append(fileName).append(";");
        strBuf.append("fileSize = ").append(fileSize).append("");
        strBuf.append("lastSizeRecordedTime = ").append((new Date(lastSizeRecordedTime))).append(";");
        strBuf.append("dispatchedForProcessing = ").append(dispatchedForProcessing).append("}");

        return strBuf.toString();
    }
}
