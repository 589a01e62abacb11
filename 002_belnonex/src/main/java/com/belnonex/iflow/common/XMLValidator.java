package com.belnonex.iflow.common;

import java.io.IOException;
import java.io.Writer;

/**
 * Makes texts safe to be written as XML element content or attribute values.
 */
public class XMLValidator {

	private XMLValidator() {
	}

	/**
	 * The text with the XML special characters escaped; null gives "".
	 */
	public static String checkString(String text) {
		return text == null ? "" : DOMUtils.xmlEscape(text);
	}

	/**
	 * Writes the text escaped to the writer.
	 */
	public static void writeXML(Writer out, String text) throws IOException {
		out.write(checkString(text));
	}
}
