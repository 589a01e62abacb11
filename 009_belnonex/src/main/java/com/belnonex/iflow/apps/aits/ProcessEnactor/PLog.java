package com.belnonex.iflow.apps.aits.ProcessEnactor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Leveled log of one process enactor. Unlike the static model Log, every enactor thread (a
 * parent process and its subprocesses) writes its own file.
 */
class PLog {

	/** the file given to setOutputFile, null while logging to the console */
	protected String outputLogFile = null;

	/** lines with a level above this one are dropped */
	private int _level = 0;
	private PrintStream _ps = System.out;

	public void setOutputLevel(int level) {
		_level = level;
	}

	/**
	 * Appends the log to the given file, creating its directory; if it cannot be opened the log
	 * stays where it was.
	 */
	public void setOutputFile(String pathname) {
		try {
			File dir = new File(pathname).getAbsoluteFile().getParentFile();
			dir.mkdirs();
			PrintStream ps = new PrintStream(new FileOutputStream(pathname, true), true, "UTF-8");
			if (_ps != System.out)
				_ps.close();
			_ps = ps;
			outputLogFile = pathname;
		} catch (Exception e) {
			System.out.println("Exception:" + e);
		}
	}

	/** Closes the log file, if one is open; later lines go to the console. */
	public void close() {
		if (_ps != System.out)
			_ps.close();
		_ps = System.out;
	}

	public void println(int level, String str) {
		if (level <= _level)
			_ps.println(str);
	}

	public void println(int level, String str, Throwable e) {
		if (level <= _level) {
			_ps.println(str);
			e.printStackTrace(_ps);
		}
	}
}
