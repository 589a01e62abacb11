package com.belnonex.iflow.model.util;

import java.util.Properties;

/**
 * An operation holds an opcode from HTMLSTRING (1) to TEMPLATEEND (15) and an optional string
 * parameter.
 */
public class QuickFormOperation {

	/**
	 * These bounds must match the first and last opcode constants, because isValidOpcode rejects
	 * anything outside them.
	 */
	private static final int LOWEST_OPCODE = 1;
	private static final int GREATEST_OPCODE = 15;
	
	// Enum values
	public static final int HTMLSTRING = 1;
	public static final int FIELD = 2;
	public static final int INPUT = 3;
	public static final int PROCESSPANEL = 4;
	public static final int ATTACHMENTPANEL = 5;
	public static final int DEFAULTUDAS = 6;
	public static final int HIDDEN = 7;
	public static final int WORKITEMHEADER = 8;
	public static final int CALENDAR = 9;
	public static final int XML = 10;
	public static final int JS = 11;
	public static final int JSXML = 12;
	public static final int HTMLCONTROL = 13;
	public static final int TEMPLATESTART = 14;
	public static final int TEMPLATEEND = 15;
	
	public int opCode;
	public String paramValue;
	
	public QuickFormOperation(int o, String p) throws ModelException {
		if (!isValidOpcode(o))
			throw new ModelException(19508);
		
		opCode = o;
		paramValue = p;
	}
	
	/**
	 * paramValue stays null here, so calling parseAttributes on this operation throws a
	 * NullPointerException.
	 */
	public QuickFormOperation(int o) throws ModelException {
		if (!isValidOpcode(o))
			throw new ModelException(19508);
		
		opCode = o;
	}
	
	private boolean isValidOpcode(int o) {
		if ((o < LOWEST_OPCODE) || (o > GREATEST_OPCODE))
			return false;
		
		return true;
	}

	// Interpret paramValue as a list of named attributes, and parse it into a Properties object.
	// Attribute names may have no spaces and end with "=". Mixed case is allowed.
	// Attribute values start with " and end with ", with a reduced set of html entities allowed:
	//   &amp;
	//   &quot;
	//   &lt;
	//   &gt;
	//   &apos;
	public Properties parseAttributes() throws Exception {
		// Create an empty list of attributes
		Properties prop = new Properties();
		
		// Start scanning the raw paramValue string from the beginning
		int pos = 0;						// Current scan position in the paramValue string
		final int last = paramValue.length();	// Length of the paramValue string, used as a bound to terminate parsing

		while (pos < last) {
			// Get an attribute name (sequence of characters up to the = sign)
			final int equalsPos = paramValue.indexOf("=",pos);					// find next = sign
			// indexOf returns -1 when nothing is found, and -1 is always below pos.
			if (equalsPos < pos) break;											// if not found, we're done.
			// The name is all the text between the previous closing quote and the =, trimmed.
			final String tokenName = paramValue.substring(pos,equalsPos).trim();
			
			// Find the attribute value, delimited by " (double quotes)
			int quotePos = paramValue.indexOf("\"",equalsPos);					// find first "
			// Anything between the = and the opening quote is skipped. An unterminated value stops
			// parsing, but the attributes already read are kept.
			if (quotePos < equalsPos) break;									// if not found, bail out
			int endQuote = paramValue.indexOf("\"",quotePos + 1);	// find last "
			if (endQuote < equalsPos) break;									// if not found, bail out
			// A value cannot hold a literal quote and must write it as &quot;. For example, a="1"
			// b="x&amp;y" gives a=1 and b=x&y. A repeated name keeps its last value.
			final String rawValue = paramValue.substring(quotePos + 1,endQuote);
			final String decodedValue = decode(rawValue);	// Allow html entities to be used for restricted characters

			pos = endQuote + 1;														// start next scan after ending "
			
			// Store the results in the list
			prop.setProperty(tokenName,decodedValue);
		}
		
		return prop;
	}
	
	private String decode(String rawValue) throws Exception {
		final StringBuffer sb = new StringBuffer();
		int i = 0;
		
		while (i < rawValue.length()) {
			char ch = rawValue.charAt(i++);
			
			if (ch != '&') {
				sb.append(ch);
				continue;
			}
			// & received, see if we have 'amp;', etc
			int semicolonPos = rawValue.indexOf(";", i);
			// An & with no later semicolon is kept as a literal character.
			if (semicolonPos < i) {
				// Just append
				sb.append(ch);
				continue;
			}
			String token = rawValue.substring(i,semicolonPos);
			
			if (token.equals("amp"))
				sb.append('&');
			else if (token.equals("quot"))
				sb.append('"');
			else if (token.equals("lt"))
				sb.append('<');
			else if (token.equals("gt"))
				sb.append('>');
			else if (token.equals("apos"))
				sb.append('\'');
			
			// Everything from the & to the next ; is consumed. An unrecognised name there is
			// dropped, e.g. &nbsp; yields nothing.
			i = semicolonPos + 1;
		}
		
		return sb.toString();
	}
}
