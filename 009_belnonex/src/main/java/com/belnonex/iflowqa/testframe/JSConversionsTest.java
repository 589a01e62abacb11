/*
 * Checks the round trip of JSConversions quoting and unquoting. testPositive4 takes a raw value
 * and its expected quoted form and checks both the String and StringBuffer variants in both
 * directions. testNegative3 feeds malformed quoted text and expects every unquote variant to
 * throw. runTests calls init on the base class before any case, because the helpers report through
 * the inherited recorder and testAndReport.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.JSConversions;

//This tests...
//quote4JS(String)
//quote4JS(StringBuffer, String)
//unquote4JS(String)
//unquote4JS(StringBuffer, String)
public class JSConversionsTest extends BPMTestBase
{
	/**
	 * Produces four checks per case, so tVal and tResult must be exact inverses: raw CAT\DOG
	 * quotes to "CAT\\DOG", and that unquotes back to CAT\DOG.
	 */
	private void testPositive4(String tVal, String tResult, String comm) throws Exception {
		testAndReport("testQuote4JS.String.Positive          " + comm, JSConversions.quote4JS(tVal), tResult);
		// A new buffer for each direction means each buffer check compares only the output of its
		// own call.
		StringBuffer buf = new StringBuffer();
		JSConversions.quote4JS(buf, tVal);
		testAndReport("testQuote4JS.StringBuffer.Positive    " + comm, buf.toString(), tResult);
		testAndReport("testUnQuote4JS.String.Positive        " + comm, JSConversions.unquote4JS(tResult), tVal);
		buf = new StringBuffer();
		JSConversions.unquote4JS(buf, tResult);
		testAndReport("testUnQuote4JS.StringBuffer.Positive  " + comm, buf.toString(), tVal);
	}

	/**
	 * Any Exception counts as a pass, so these checks cannot tell a parse rejection apart from,
	 * say, a NullPointerException.
	 */
	private void testNegative3(String tVal, String details) {
		try {
			JSConversions.unquote4JS(tVal);
			tr.markFailed("testUnquote4JS.String.Negative           " + details,
				  	"No exception was thrown");
		} catch (java.lang.Exception e) {
			tr.markPassed("testUnquote4JS.String.Negative           " + details);
		}
		StringBuffer buf = new StringBuffer();
		try {
			JSConversions.unquote4JS(buf, tVal);
			tr.markFailed("testUnquote4JS.StringBuffer.Negative     " + details,
				  	"No exception was thrown");
		} catch (java.lang.Exception e) {
			tr.markPassed("testUnquote4JS.StringBuffer.Negative     " + details);
		}
		try {
			// A null target buffer must also be rejected, even when the text itself is well formed
			// up to its flaw.
			JSConversions.unquote4JS(null, tVal);
			tr.markFailed("testUnquote4JS.StringBufferNull.Negative " + details,
				  	"No exception was thrown");
		} catch (java.lang.Exception e) {
			tr.markPassed("testUnquote4JS.StringBufferNull.Negative " + details);
		}
	}

	public void runTests(TestRecorder tr) throws Exception
	{
		super.init(tr);

		// The empty string is expected to quote to just the two enclosing double quotes.
		testPositive4("", 						"\"\"", 					"null string");
		testPositive4("ValidName",				"\"ValidName\"",			"simple value");
		testPositive4("ValidName_123",			"\"ValidName_123\"",		"alpha underscore numbers");
		testPositive4("ValidName-123",			"\"ValidName-123\"",		"alpha hyphen numbers");
		testPositive4("1234567980",				"\"1234567980\"",			"allnumbers");
		testPositive4("123,456,798,0",			"\"123,456,798,0\"",		"numbers with commas");
		testPositive4("???????",				"\"???????\"",				"question marks");
		testPositive4("?_!=*@`+.:;{[]}",		"\"?_!=*@`+.:;{[]}\"",		"punctuation");
		testPositive4("#$%()~|-^",				"\"#$%()~|-^\"",			"other punctuation");
		testPositive4("CAT/DOG",				"\"CAT/DOG\"",				"forward slash");
		// In Java source the raw value holds one backslash and the expected literal holds two, so
		// a backslash must be escaped by doubling.
		testPositive4("CAT\\DOG",				"\"CAT\\\\DOG\"",			"back slash");
		testPositive4("CAT!DOG",				"\"CAT!DOG\"",				"exclamation mark");
		testPositive4("CAT?DOG",				"\"CAT?DOG\"",				"question mark");
		testPositive4("CAT<DOG",				"\"CAT<DOG\"",				"less than");
		testPositive4("CAT>DOG",				"\"CAT>DOG\"",				"greater than");
		testPositive4("CAT@DOG",				"\"CAT@DOG\"",				"at sign");
		testPositive4("CAT=DOG",				"\"CAT=DOG\"",				"equals sign");
		testPositive4("CAT*DOG",				"\"CAT*DOG\"",				"asterisk");
		// Both quote kinds are escaped with a backslash, even though the literal is delimited by
		// double quotes.
		testPositive4("CAT\"DOG",				"\"CAT\\\"DOG\"",			"double quote");
		testPositive4("CAT\'DOG",				"\"CAT\\\'DOG\"",			"apostrophe");
		testPositive4("\u00A1\u00A2\u00A3",		"\"\\xA1\\xA2\\xA3\"",		"upper ascii");
		testPositive4("\u30A1\u30A2\u30A3",		"\"\\u30A1\\u30A2\\u30A3\"","Kanji characters");

	    testNegative3(null, 					"null value");
	    testNegative3("\"ValidName",			"no trailing quote");
	    testNegative3("ValidName\"",			"no leading quote");
	    testNegative3("ValidName",				"no quotes at all");
	    // The text ends in backslash then quote, so the final quote is escaped and the literal is
	    // left unterminated.
	    testNegative3("\"ValidName\\\"",		"slash before final quote");
	}
}
