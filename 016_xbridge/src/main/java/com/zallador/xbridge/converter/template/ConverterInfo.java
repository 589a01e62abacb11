package com.zallador.xbridge.converter.template;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A converter template: the content type of the external form, the field separator, the text
 * encoding, the names of the root and record elements and the fields of a record in order. Read
 * from a template document such as
 * <pre>
 * &lt;converter contentType="text/csv" separator="," root="orders" record="order"&gt;
 *   &lt;field name="id"/&gt;&lt;field name="amount"/&gt;
 * &lt;/converter&gt;
 * </pre>
 */
public class ConverterInfo {
	private final String contentType;
	private final String separator;
	private final String encoding;
	private final String rootName;
	private final String recordName;
	private final String[] fieldNames;

	ConverterInfo(Element template) {
		contentType = attribute(template, "contentType", null);
		separator = attribute(template, "separator", ",");
		encoding = attribute(template, "encoding", "UTF-8");
		rootName = attribute(template, "root", "records");
		recordName = attribute(template, "record", "record");
		NodeList fields = template.getElementsByTagName("field");
		List names = new ArrayList();
		for (int i = 0; i < fields.getLength(); i++) {
			names.add(((Element) fields.item(i)).getAttribute("name"));
		}
		fieldNames = (String[]) names.toArray(new String[names.size()]);
	}

	private static String attribute(Element e, String name, String defaultValue) {
		return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
	}

	/**
	 * @return the content type of the external form, null if the template names none
	 */
	public String getContentType() {
		return contentType;
	}

	public String getSeparator() {
		return separator;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getRootName() {
		return rootName;
	}

	public String getRecordName() {
		return recordName;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}
}
