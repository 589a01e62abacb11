/*
 * Turns delimited text into a DOM document shaped by a ConverterInfo template. toXML reads the
 * stream line by line in the template's encoding, splits each line at the template's separator and
 * builds one record element with a child per field. The reader gets its stream from
 * ConverterFactory; toXML reads it to the end and does not close it.
 */
package com.zallador.xbridge.converter;

import com.zallador.xbridge.converter.template.ConverterInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads delimited text, one record per non-empty line, into an XML document: a root element
 * holding one record element per line with one child element per template field.
 */
public class ConverterReader {
	private final ConverterInfo info;
	private final InputStream in;

	ConverterReader(ConverterInfo info, InputStream in) {
		this.info = info;
		this.in = in;
	}

	public Document toXML() throws ConverterException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) doc.appendChild(doc.createElement(info.getRootName()));
			String[] fields = info.getFieldNames();
			// An unknown encoding name raises an UnsupportedEncodingException, an IOException,
			// which is rethrown as a ConverterException.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, info.getEncoding()));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Blank or whitespace-only lines are skipped rather than read as records.
				if (line.trim().length() == 0) {
					continue;
				}
				// The separator is quoted so characters like '|' are taken literally; the -1 limit
				// keeps trailing empty fields, so with "," the line "7,," gives three values and
				// fits a three-field template.
				String[] values = line.split(Pattern.quote(info.getSeparator()), -1);
				if (values.length != fields.length) {
					// One mismatched line stops the whole read, and the records already built are
					// lost with the document.
					throw new ConverterException("Record has " + values.length + " fields, the template " + fields.length + ": " + line);
				}
				Element record = (Element) root.appendChild(doc.createElement(info.getRecordName()));
				for (int i = 0; i < fields.length; i++) {
					// Each value goes in as a text node, so markup in the input stays text and is
					// not parsed as XML.
					record.appendChild(doc.createElement(fields[i])).appendChild(doc.createTextNode(values[i]));
				}
			}
			return doc;
		} catch (IOException e) {
			throw new ConverterException(e);
		} catch (ParserConfigurationException e) {
			throw new ConverterException(e);
		}
	}
}
