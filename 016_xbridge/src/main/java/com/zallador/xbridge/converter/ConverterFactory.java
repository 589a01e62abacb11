package com.zallador.xbridge.converter;

import com.zallador.xbridge.converter.template.ConverterInfo;

import java.io.InputStream;

/**
 * Creates the reader (external form to XML) and the writer (XML to external form) for a template.
 */
public final class ConverterFactory {
	private ConverterFactory() {
	}

	public static ConverterWriter createWriter(ConverterInfo info) {
		return new ConverterWriter(info);
	}

	public static ConverterReader createReader(ConverterInfo info, InputStream in) {
		return new ConverterReader(info, in);
	}
}
