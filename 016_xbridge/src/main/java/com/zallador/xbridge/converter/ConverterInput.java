package com.zallador.xbridge.converter;

import org.w3c.dom.Document;

/**
 * The XML document a {@link ConverterWriter} turns into its external form.
 */
public class ConverterInput {
	private final Document document;

	public ConverterInput(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
