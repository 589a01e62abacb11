package com.belnonex.iflow.model.util;

import java.util.Properties;

/**
 * There are several distinct operations to be done on a character string.
 * They are distinguished by an operation code: opcode
 * Each operation code is described below.
 * <P>
 * <B>opcode</B><BR>
 * 1) HTMLSTRING<BR>
 *    Filter this character string so that it will have
 *    a valid value in HTML.
 * 2) FIELD<BR>
 *    Search the QuickForm for a field by that name.  If found
 *    substitute the field value.  If not, signal an error,
 *    insert the field name, and throw it away.
 * 3) INPUT<BR>
 *    Set the value associated with the real input form field
 *    into the quickform data cache. */
public class QuickFormOperation {
    /**
     * Valid opcodes are the closed range 1 to 15, from HTMLSTRING through TEMPLATEEND. Adding an
     * opcode also needs GREATEST_OPCODE raised, or the constructors will reject it.
     */
    private static final int LOWEST_OPCODE = 1;
    private static final int GREATEST_OPCODE = 15;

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

    /**
     * Creates a new instance of QuickFormOperation with the given opcode and
     * parameter value
     * 
     * @param o Opcode of the operation to perform
     * @param p Parameter value associated with the opcode
     * 
     * @exception ModelException if the parameter values do not adhere to the
     * model rules.
     */
    public QuickFormOperation(int o, String p)throws ModelException {
        if (isValidOpcode(o)) {
            opCode = o;
            paramValue = p;
        }
        else {
            throw new ModelException(19508);
        }
    }

    /**
     * Creates a new instance of QuickFormOperation with the given opcode
     * and no parameter value
     * 
     * @param o Opcode of the operation to perform
     * 
     * @exception ModelException if the parameter values do not adhere to the
     * model rules.
     */
    public QuickFormOperation(int o) throws ModelException {
        // paramValue stays null with this constructor.
        if (isValidOpcode(o)) {
            opCode = o;
        }
        else {
            throw new ModelException(19508);
        }

    }
/**
* Private method to validate Opcode value
* <p>
* @param o opCode value for validation.
* @return boolean of implication true or false.
*/
    private boolean isValidOpcode(int o) {
        
        if (o < LOWEST_OPCODE || o > GREATEST_OPCODE) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Parses name="value" pairs from paramValue. For example, ` a="1" b="x&amp;y"` gives a=1 and
     * b=x&y. Parsing stops at the first pair missing '=' or either quote, keeping the pairs
     * already read. A repeated name keeps its last value. Values cannot hold a raw double quote
     * and must use &quot; instead.
     */
    public Properties parseAttributes() throws Exception {
        Properties prop = new Properties();

        int pos = 0;
        int last = paramValue.length();

        String tokenName;
        int equalsPos;
        int quotePos;
        int endQuote;
        String rawValue;
        String decodedValue;

        while (pos < last) {
            // find name of the token
            equalsPos = paramValue.indexOf("=", pos);
            // indexOf returns -1 when '=' is absent, which is always below pos, so this ends the
            // loop.
            if (equalsPos < pos) {
                break;
            }
            // Everything from the previous closing quote up to '=' becomes the name, trimmed of
            // surrounding whitespace.
            tokenName = paramValue.substring(pos, equalsPos).trim();
    
            // find value of the token
            quotePos = paramValue.indexOf("\"", equalsPos);
            if (quotePos < equalsPos) {
                break;
            }
            endQuote = paramValue.indexOf("\"", quotePos + 1);
            // endQuote is either -1 or past quotePos, so this comparison catches only a missing
            // closing quote.
            if (endQuote < equalsPos) {
                break;
            }
            rawValue = paramValue.substring(quotePos + 1, endQuote);
            decodedValue = decode(rawValue);

            // update next read position
            pos = endQuote + 1;

            // set property
            prop.setProperty(tokenName, decodedValue);
        }

        return prop;
    }
    
    /* Replace the ampersand sequences with their corresponding characters.
     * An ampersand that is not followed by a semicolon is kept as an
     * ordinary character; unknown sequences are dropped.
     */
    private String decode(String rawValue) throws Exception {
        // "a&lt;b&x;c" gives "a<bc", and "a&b" stays "a&b". The entity name runs to the next
        // semicolon anywhere after the ampersand, so "&a b;" drops "a b" along with the ampersand.
        StringBuffer sb = new StringBuffer();
        int i = 0;
        char ch;
        int semicolonPos;
        String token;
        while (i < rawValue.length()) {
            ch = rawValue.charAt(i);
            i++;
            if (ch != '&') {
                sb.append(ch);
                continue;
            }
            semicolonPos = rawValue.indexOf(";", i);
            if (semicolonPos < i) {
                sb.append(ch);
                continue;
            }
            token = rawValue.substring(i, semicolonPos);
            if (token.equals("amp")) {
                sb.append('&');
            }
            else if (token.equals("quot")) {
                sb.append('"');
            }
            else if (token.equals("lt")) {
                sb.append('<');
            }
            else if (token.equals("gt")) {
                sb.append('>');
            }
            else if (token.equals("apos")) {
                sb.append('\'');
            }
            else if (token.equals("sep")) {
            	// &sep; is written back unchanged rather than replaced by a character.
            	sb.append("&sep;");
            }
            i = semicolonPos + 1;
        }
        return sb.toString();
    }
}
