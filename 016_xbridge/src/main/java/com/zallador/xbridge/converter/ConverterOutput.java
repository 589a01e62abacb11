package com.zallador.xbridge.converter;

/**
 * The external (delimited text) form written by a {@link ConverterWriter}.
 */
public class ConverterOutput {
	private final StringBuffer text = new StringBuffer();

	void appendLine(String line) {
		text.append(line).append('\n');
	}

	public String toString() {
		return text.toString();
	}
}
