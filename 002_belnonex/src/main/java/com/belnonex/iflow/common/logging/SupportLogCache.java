package com.belnonex.iflow.common.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Keeps the latest entries of the support log in memory, at most the configured number of
 * characters (the oldest entries go first), until a flush writes them all out.
 */
class SupportLogCache {

	private static final SupportLogCache instance = new SupportLogCache();

	private final LinkedList entries = new LinkedList();

	private int size;

	private int maxSize = 64 * 1024;

	static SupportLogCache getInstance() {
		return instance;
	}

	synchronized void setMaxSizeInBytes(int maxSize) {
		this.maxSize = maxSize;
		trim();
	}

	synchronized void write(String text) {
		entries.addLast(text);
		size += text.length();
		trim();
	}

	void writeXml(Document doc) {
		StringWriter out = new StringWriter();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			out.write(e.toString());
		}
		write(out.toString());
	}

	void write(Exception e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		write(out.toString());
	}

	/**
	 * Writes out and forgets every kept entry.
	 */
	synchronized void flush(PrintWriter out) {
		while (!entries.isEmpty()) {
			out.println((String) entries.removeFirst());
		}
		size = 0;
		out.flush();
	}

	private void trim() {
		while (size > maxSize && !entries.isEmpty()) {
			size -= ((String) entries.removeFirst()).length();
		}
	}
}
