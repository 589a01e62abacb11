package com.zallador.xbridge.infrastructure;

/**
 * Position of a sequence statement kept in a {@link SavePoint}: statement name, line number and the
 * URL of the sequence.
 */
public class SequenceInfo {
	private String name;
	private int lineNumber;
	private String url;

	public SequenceInfo() {
	}

	public SequenceInfo(String name, int lineNumber, String url) {
		this.name = name;
		this.lineNumber = lineNumber;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
