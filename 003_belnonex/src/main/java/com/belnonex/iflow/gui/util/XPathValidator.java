package com.belnonex.iflow.gui.util;

public class XPathValidator {
	
	private static final String WILDCARD = "*";

	/**
	 * Return whetehr path is valid XPath or not.
	 * @param path the path
	 * @return boolean value
	 */
	public static boolean isValid(String path) {
		// A lone "*" is rejected even when the model validator accepts it.
		if (com.belnonex.iflow.model.util.XPathValidator.isValidXPath(path) && !path.equals(WILDCARD)) {
			return true;
		} else {
			return false;
		}
	}
}
