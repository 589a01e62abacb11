package com.zallador.xbridge.converter;

import com.zallador.xbridge.converter.template.ConverterInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the record elements under the document root as lines of delimited fields, in the field
 * order of the template. A field missing in a record is written empty.
 */
public class ConverterWriter {
	private final ConverterInfo info;
	private ConverterOutput output;

	ConverterWriter(ConverterInfo info) {
		this.info = info;
	}

	public void toExternalForm(ConverterInput input) {
		output = new ConverterOutput();
		String[] fields = info.getFieldNames();
		for (Node n = input.getDocument().getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE || !n.getNodeName().equals(info.getRecordName())) {
				continue;
			}
			StringBuffer line = new StringBuffer();
			for (int i = 0; i < fields.length; i++) {
				if (i > 0) {
					line.append(info.getSeparator());
				}
				line.append(fieldValue((Element) n, fields[i]));
			}
			output.appendLine(line.toString());
		}
	}

	private static String fieldValue(Element record, String field) {
		for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(field)) {
				return n.getTextContent();
			}
		}
		return "";
	}

	public ConverterOutput getOutput() {
		return output;
	}
}
