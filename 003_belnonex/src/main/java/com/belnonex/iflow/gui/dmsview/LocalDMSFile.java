package com.belnonex.iflow.gui.dmsview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A document of the local document store: a file of this machine, read and written as UTF-8
 * text.
 */
public class LocalDMSFile {
	private File file;

	public LocalDMSFile(String path) {
		file = new File(path);
	}

	public boolean exists() {
		return file.exists();
	}

	public BufferedReader getBufferedReader() throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
	}

	/** @return the whole text of the file */
	public StringBuffer getStringBuffer() throws IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader r = getBufferedReader();
		try {
			char[] buf = new char[4096];
			for (int n; (n = r.read(buf)) > 0;) {
				sb.append(buf, 0, n);
			}
		} finally {
			r.close();
		}
		return sb;
	}

	/** Writes the text to the file, creating its folder where needed. */
	public void save(String text) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
