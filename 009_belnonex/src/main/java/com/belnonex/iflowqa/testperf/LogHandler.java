/*
 * Writes timestamped messages to a log file in "./Log Files/" and echoes each one to standard
 * output; construct it, call print any number of times, then call closeLog once to flush and close
 * the stream.
 */
package com.belnonex.iflowqa.testperf;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;

//=== Begin LogHandler class ================================================
public class LogHandler {
	
	FileOutputStream _fos;
	//----------------------------------------------------------------------------
	public LogHandler(String fileName){
		try {
			// create the log directory if the log file does not exist yet
			File dir = new File("./Log Files/");
			File file = new File(dir, fileName);
			if (!file.exists()) 
				dir.mkdir();
			// Opening the stream truncates an existing file of the same name, so each run starts a
			// fresh log.
			_fos = new FileOutputStream(file.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	//----------------------------------------------------------------------------
	public void print(String message){
		try {
			// If the constructor failed, _fos stays null and messages reach only the console.
			if (_fos != null)
				_fos.write(new String(new Timestamp(System.currentTimeMillis()).toString() + "\t" + message + "\r\n").getBytes("UTF-8"));
			// A second timestamp is taken here, so the console and file times can differ slightly.
			System.out.println(new Timestamp(System.currentTimeMillis()) + "\t" + message);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	//----------------------------------------------------------------------------
	public void closeLog(){
		try {
			_fos.flush();
			_fos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	//----------------------------------------------------------------------------
} //=== End LogHandler class ==================================================
