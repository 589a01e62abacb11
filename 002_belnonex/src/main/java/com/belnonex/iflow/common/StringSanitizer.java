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
		// names to the same result.
		throw new UnsupportedOperationException();
	}


}
