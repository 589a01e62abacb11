package com.belnonex.iflow.gui.javascript;

import java.io.IOException;
import java.io.StringReader;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Parser;

/**
 * The scripts the expression builder stores are "/*expression*&#47;\n" followed by the script
 * itself: the comment keeps the expression as the user wrote it.
 */
public class JScriptScanner {

	/**
	 * Checks the script's syntax; line is the number of its first line in messages.
	 * @return the script
	 * @throws IOException on a syntax error, with the parser's message
	 */
	public static String parse(String script, String sourceName, int line) throws IOException {
		try {
			new Parser(new CompilerEnvirons()).parse(new StringReader(script), sourceName, line);
		} catch (RuntimeException e) {
			throw new IOException(e.getMessage(), e);
		}
		return script;
	}

	/**
	 * @return the expression kept in the leading comment of a stored script, else the script
	 */
	public static String getRepresentation(String script, String sourceName) {
		if (script == null) {
			return "";
		}
		String s = script.trim();
		if (s.startsWith("/*")) {
			int end = s.indexOf("*/");
			if (end > 0) {
				return s.substring(2, end);
			}
		}
		return script;
	}
}
