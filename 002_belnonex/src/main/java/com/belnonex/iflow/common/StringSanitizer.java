package com.belnonex.iflow.common;

/**
 * String Sanitiser provides methods to prepare and manipulate strings for
 * safe use within iFlow.
 * Provides ability to remove special characters that are meaningful to the fwdjni library.
 */

public class StringSanitizer
{
	public StringSanitizer() {
	}


	/**
	 * Removes the special characters that are meaningful to Java and database.
	 * This ensures that UDA names containing special characters will work
	 * without problem.
	 * @param name The string from which special characters should be removed.
	 * @return String that is sanitized of special characters
	 */
	public static String removeSpecialCharacters(String name) {
		// This method is static, so no instance is needed. Removing characters can map distinct
		// names to the same result. Letters, digits and '_' are kept.
		if (name == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * The sanitizer of older releases, kept for identifiers made then: only the ASCII letters
	 * and digits are kept.
	 */
	public static String removeSpecialCharacters_old(String name) {
		if (name == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Removes the characters that are special in XML (&lt; &gt; &amp; ' ").
	 */
	public static String removeXMLCharacters(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[<>&'\"]", "");
	}


}
