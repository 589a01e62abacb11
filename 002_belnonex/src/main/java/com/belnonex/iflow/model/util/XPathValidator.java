/*
 * Checks whether a string compiles as an XPath expression, using the platform's default XPath
 * implementation; main tries one sample expression and prints the result.
 */
package com.belnonex.iflow.model.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

/**
 * Validates xpath.
 */
public class XPathValidator {
	public static boolean isValidXPath(String xpath) {
		try {
			// create a XPathFactory
			XPathFactory xFactory = XPathFactory.newInstance();
			// create XPath object
			XPath xpathObj = xFactory.newXPath();
			// The expression is only compiled and never evaluated. Any exception returns false,
			// including the NullPointerException that compile throws for null.
			xpathObj.compile(xpath);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		boolean result = XPathValidator
				.isValidXPath("substring-after(substring-before(/soap:Envelope/soap:Body/*[local-name()='updateIncidentResponse']/*[local-name()='updateIncidentResult']/text(), '/>'), '<')");
		System.out.println("Result :: " + result);
	}
}
