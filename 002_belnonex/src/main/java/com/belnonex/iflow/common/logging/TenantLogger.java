package com.belnonex.iflow.common.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * One log destination: a file once setOutput names one, System.out otherwise. When recycle is on,
 * the file is rotated by size.
 */
class TenantLogger {

	private String 		  logName = null;   						// named debug output file name
	private FileOutputStream 		  fout = null;							// output file stream
	protected PrintWriter   outStream = new PrintWriter(System.out, true);// autoflush print wrap around output stream
	/**
	 * A message passes when its level is at most logLevel; the default 0 keeps audit and errors
	 * only.
	 */
	private int			  logLevel = 0;								// error severity
	private boolean		  logRecycle = false;						// recycle option 
	/**
	 * Size is in KB; 0 or less turns rotation off.
	 */
	private int 		  logFileRecycleSize = 0;
	/**
	 * 1 truncates the file in place; above 1 caps the archive count; 0 or less keeps every
	 * archive.
	 */
	private int			  logFileRecycleNumber = 0;	
	/**
	 * Archive paths, oldest first; cleared whenever the output file changes.
	 */
	private ArrayList     archiveLogList = new ArrayList();

	/**
	 * The kind of log (DebugLog.LOGGER_IBPMSERVER or LOGGER_ANALYTICS).
	 */
	protected int loggerType;

	/**
	 * Lays out the entries of loggers that format their own lines.
	 */
	protected LayoutParser layoutParser = new LayoutParser();

	TenantLogger() {
	}

	TenantLogger(int loggerType) {
		this.loggerType = loggerType;
	}
	
	
	/**
	 * Print a String message with optional code. The method output is
	 * synchronised to protect it from concurrent threads in the
	 * same JVM.
	 * 
	 * @param	prefix module name prefix for output
	 * @param	level severity of the message
	 * @param	msg1 debug output essage part 1 (mandatory)
	 * @param	msg2 debug output essage part 2 (optional)
	 * @param	msg3 debug output essage part 3 (optional)
	 * @param	msg4 debug output essage part 4 (optional)
	 */
	public void prnInt(long tenantId, String prefix, int level, String msg1, String msg2, String msg3, String msg4) {
		if (logLevel >= level) {
			// Rotation and write share one lock, so no entry goes to a stream being closed.
			// Example: logLevel 1 prints -1, 0 and 1 and drops 2.
			synchronized(this) {
				//check first for recycle of 0verly large logs
				chkRecycleSize(tenantId);
						
				TenantLogger.prnInt(outStream, tenantId, prefix, level, msg1, msg2, msg3, msg4);
			}
		}
	}	
	
	/**
	 * Static output of string message
	 * 
	 * @param out PrintWriter object
	 * @param tenantId tenant id
	 * @param prefix prefix for output
	 * @param level severity
	 * @param msg1 text string for output
	 * @param msg2
	 * @param msg3
	 * @param msg4 optional for concatenation
	 */
	static void prnInt(PrintWriter out, long tenantId, String prefix, int level, String msg1, String msg2, String msg3, String msg4) {
		//calculate message prefix		
		printPrefix(out, tenantId, prefix, level);
				
		//make sure we print mandatory string!
		out.print(msg1);
       	// The mandatory part is always printed; null optional parts are skipped.
       	if (msg2 != null)
	       	out.print(msg2);
       	if (msg3 != null)
			out.print(msg3);
       	if (msg4 != null)
			out.print(msg4);

		out.println();
		out.flush();
	}

	/**
	 * Print an XML object with given message prefix to the log. The output process
	 * will be synchronised to avoid clashes with other debugger instances in the
	 * dame JVM. 
	 * 
	 * @param	prefix prefix for output
	 * @param	msg additional description
	 * @param	doc xml document to be printed
	 */
	public void prnXml(long tenantId, String prefix, int level, String msg, Document doc) throws Exception {
		if (logLevel >= level) {
			synchronized(this) {
				
				//check first for recycle of 0verly large logs
				chkRecycleSize(tenantId);
				
				TenantLogger.prnXml(outStream, tenantId, prefix, level, msg, doc);
			}
		}
	}
	
	/**
	 * Writes the prefix and msg, then a line ending in ':', then the document through the default
	 * transformer.
	 */
	static void prnXml(PrintWriter out, long tenantId, String prefix, int level, String msg, Document doc) throws Exception {
		printPrefix(out, tenantId, prefix, level);
		
		//add optional message part
		if (msg != null)
			out.print(msg);		
		//mark this method invocation to console
		out.println(":");	
		
		// create DOMSource for doc
		DOMSource ds = new DOMSource(doc);
		// The XML goes to the same writer, so it lands between the header line and the closing
		// line break.
		StreamResult sr = new StreamResult(out);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(ds, sr);
		out.println();
		out.flush();
	}

	/**
	 *
	 * Print an exceptions stack trace and message to the log. 
	 * 
	 * @param	prefix prefix for output
	 * @param	e detailed exception object
	 * @param	ctx additional context info
	 */
	public Exception prnEx(long tenantId, String prefix, Exception e, String ctx) {
	    // The lock is re-entrant, so the nested prnInt can take it and the stack trace follows its
	    // header directly. The trace is written even if logLevel is below 0 and the header was
	    // filtered.
	    synchronized (this) {
	        prnInt(tenantId, prefix, 0, " @(", ctx, ") ", e.toString());
	        e.printStackTrace(outStream);
	        outStream.println("");        
	        outStream.flush();
	    }
	    return e;
	}
	
	//	 ---------------------------------------------------------------------
	// 	 - Private methods
	// 	 ---------------------------------------------------------------------
	    /**
	     * Print level specific prefix
	     */
		static private void printPrefix(PrintWriter out, long tenantId, String prefix, int level) {
			String debugPrefix;
			//reset the first 4 letters of prefix according to level
			switch (level) {
			    case -1:
			        debugPrefix = "AUDIT:";
			        break;
			    case 0:
				    debugPrefix = "ERR:"; 
				    break;
		       	case 1:
		   		    debugPrefix = "WRN:";
		   		    break;
			    default: 
				    debugPrefix = "INF:";
				    break;
			}
			// add tenant specifier
			debugPrefix = debugPrefix + "TENANTID = " + tenantId + " : ";
			out.print(debugPrefix);
			// add date
			out.print(new java.util.Date().toString());
			//add thread id
			out.print(": TID=");
			// Identity hash of the thread, the same key ThreadMonitor uses.
			out.print(Integer.toString(System.identityHashCode(Thread.currentThread())));
			// add module specifier
			out.print(": ");
			// No separator follows the module prefix; the message text comes right after it.
			out.print(prefix);
			
		}
	/**
	 * Set the log file name and recycle property. The logfile is the destination
	 * for the text added with the public prn methods.
	 * If the fileName is set to null, the logging facility
	 * will free its resources.
	 *   
	 * @param fileName name of new log file
	 * @param recycle whether log file will be recycled or not
	 */
	public void setOutput(String fileName, boolean recycle) throws IOException {
		// The recycle flag is saved even when the file name is unchanged.
		logRecycle = recycle; //save to be used for log recycle
		
		//check for same conditions
		if (fileName == null && logName == null)
			return;
		// Same name: the open stream is kept, not reopened.
		if (fileName != null && fileName.equals(logName))
			return;

		//if new file condition for file name or recyle arising, then synchronized set is performed
		synchronized (this) {
			// The old file is closed and output falls back to System.out; with a null name it
			// stays there.
			if (fout != null) {
				fout.close();
				fout = null;
				logName = null;
                archiveLogList.clear();
				outStream = new PrintWriter(System.out, true);
			}
		        		    
			if (fileName != null) {
				// Opened in append mode, so existing content is kept.
				fout = new FileOutputStream(fileName, true);
				outStream = new PrintWriter(this.fout, true);  
				logName = fileName;
			} 
		}
	}

	/**
	 *  Sets the output level. The system will filter all output to this text file below the given level
	 */
	public void setOutputLevel(int level) {
		logLevel = level;
	}

	/**
	 *  Set log file recycle size for automatic backup
	 */
	public void setLogFileRecycleSize(int logFileRecycleSize) {
		this.logFileRecycleSize = logFileRecycleSize;
	}

	public void setLogFileRecycleNumber(int logFileRecycleNumber) {
		this.logFileRecycleNumber = logFileRecycleNumber;
	}

	//	 ---------------------------------------------------------------------
	// 	 - Private methods
	// 	 ---------------------------------------------------------------------

    /**
     * Close log file if too big and rename
     */
	protected void chkRecycleSize(long tenantId) {
		//only for recycling logs
		if (!logRecycle || logFileRecycleSize <= 0)
		  return;
		
		// Nothing to rotate while writing to System.out.
		if (logName == null)
		  return;
		
		//check file size
		File currLog = new File(logName);
		//too large ?
		if (currLog.length() > (logFileRecycleSize * 1024)) {
		    // Runs once the file exceeds the size limit in KB, e.g. 500 means over 512,000 bytes.
		    // Errors go to System.out because the log itself cannot take them.
		    try {		  	
			    //close log and rename
			    if (logFileRecycleNumber == 1) {
					// With a count of 1 no archive is made; the file is reopened with append
					// false, which empties it.
					fout.close();
					fout = null;
					outStream = new PrintWriter(System.out, true);
			        		    
			        //reuse current file
	    			fout = new FileOutputStream(logName, false);
					outStream = new PrintWriter(fout, true);
				    
			    } else {
						
					String typeName = "";
					String fileName = logName;
						
					// extract timestamp to generate new filename
					String timeStamp = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.LONG).format(new Date());
					// ':', '/' and spaces become '_' so the date can be part of a file name.
					timeStamp = "_"+timeStamp.replace(':', '_').replace('/', '_').replace(' ', '_');
	
					// find last '.'
					int typeLoc = logName.lastIndexOf(".");
					// Requiring typeLoc > 0 means a name starting with '.' counts as a base name
					// with no extension.
					if (typeLoc > 0) {
						typeName = logName.substring(typeLoc);
						fileName = logName.substring(0, typeLoc);
					}
					
					//close log
					fout.close();
					fout = null;
					outStream = new PrintWriter(System.out, true);
	
					//check limits for log recycles
					String archiveName = fileName+timeStamp+typeName;
					if (logFileRecycleNumber > 0) {
				     	ArrayList archiveFileList = getArchiveFileList(currLog);
						// The oldest archives are deleted until one slot is free, then the new
						// name is added. The list is the cached one, so the next rotation sees it.
						while (archiveFileList.size() >= logFileRecycleNumber) {	
							String oldestArchive = (String)archiveFileList.get(0);
							File oldestLog = new File(oldestArchive);
							//delete file
							oldestLog.delete();
							// remove from list
							archiveFileList.remove(0);			
						}
				 		archiveFileList.add(archiveName);	
					}
					// The result of renameTo is not checked; the live name is then reopened for
					// appending.
					File archive = new File(archiveName);
					//rename to archive
					currLog.renameTo(archive);
					
					//create new out stream and write further entries there
					fout = new FileOutputStream(logName, true);
					outStream = new PrintWriter(this.fout, true);  				
			    }
		    } catch (Exception e) {
		        // this exception will hit but no way to log it
		        // at least we notify this ...
		        System.out.println("Exception during log recycle: "+e);
		    }
		}
	}

    /**
     * Return List with filenames of all archive files, ordered from oldest to newest logs
     */
	private ArrayList getArchiveFileList(File currenFile) {
		// The parent directory is scanned only when the cached list is empty. Matching files are
		// ordered by last-modified time.
		ArrayList fileList = archiveLogList;
		if (fileList == null || fileList.isEmpty()) {
		 	HashMap fileModifications = new HashMap();	
			fileList = new ArrayList();	
		    File parentFolder = currenFile.getAbsoluteFile().getParentFile();
		    String[] list = parentFolder.list(new LogFileFilter(currenFile.getName()));
		    if (list.length > 0) {
			    ArrayList sortList = new ArrayList();
		   		for (int i = 0; i < list.length; i++) {
					File oldFile = new File(parentFolder+File.separator+list[i]);
					//sort in hash map to get all info
					Long modTime = new Long(oldFile.lastModified());
					// Keyed by modification time, so sorting the times yields the paths oldest
					// first.
					fileModifications.put(modTime, oldFile.getPath());
				    sortList.add(modTime);
		    	}
		    	//sort the modification times
				Collections.sort(sortList);
							
				//configure file list based on sort order
				for (int i = 0; i < sortList.size(); i++)
				    fileList.add(fileModifications.remove(sortList.get(i)));
		    }
		    archiveLogList = fileList;
        }
		return  fileList;  		
	}

    /**
     * File name pattern filter class. Filters only files matching file name pattern. 
     */
	private class LogFileFilter implements FilenameFilter {
		
		/**
		 * The extension includes its dot and stays null when the name has none.
		 */
		private String patternFileExtension = null; //from last '.'
		private String patternFileName = null;
		
		public LogFileFilter(String pattern) {
			//find last '.'
			int typeLocation = pattern.lastIndexOf(".");
			if (typeLocation <0) {
				patternFileName = pattern;
			} else {
				patternFileExtension = pattern.substring(typeLocation);
				patternFileName = pattern.substring(0, typeLocation);
			}
		}
	
		/**
		 * Accepts names starting with the base name, but not the live file. E.g. base "server"
		 * with ".log": "server_x.log" passes, "server.log" does not.
		 */
		public boolean accept(File dir, String name) {
			if (dir == null || name == null)
				return false;
			//filter only file which have right beginning of name
			if (name.startsWith(patternFileName) == false)
				return false;
			//skip the current log file itself
			if (name.equals(patternFileName+patternFileExtension))
				return false;
			return true;
		}
		
	}
}
