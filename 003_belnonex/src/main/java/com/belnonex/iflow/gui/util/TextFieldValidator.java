package com.belnonex.iflow.gui.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;

/**
 * Assists creating TextField that will validate input on the fly, i.e., when
 * the input is entered.
 * <p>
 * Possible usage: <br>
 * <table cellpadding="0" cellspacing="10">
 * <tr>
 * <td>1. Prepare a JTextField in form.</td>
 * <td><tt>JTextField txtPort;</tt><br>
 * <tt>txtPort = formUtil.getJTextField("txtPort");</tt></td>
 * </tr>
 * <tr>
 * <td>2. Create TextFieldValidator with lower and upper limit.</td>
 * <td><tt>TextFieldValidator validator;</tt><br>
 * <tt>validator = new TextFieldValidator(txtPort, 0, 65535);</tt></td>
 * </tr>
 * <tr>
 * <td>3. (Optional) When need to change range, call setLimits.</td>
 * <td><tt>validator.setLimits(0, 1023);</tt></td>
 * </tr>
 * </table>
 *
 * INTEGER, STRING and TIME input is validated; any other type rejects all
 * input.
 *
 */
public class TextFieldValidator {

    // Types of text field.
    public static final int INTEGER = 1;

    public static final int FLOAT = 2;

    public static final int STRING = 3;

    public static final int TIME = 4;

    private int _constraint;

    // These values are to be used for INTEGER validation type.
    private int _minInt = Integer.MIN_VALUE;

    private int _maxInt = Integer.MAX_VALUE;

    // This value is to be used for STRING validation type.
    private int _maxStringLen = 30;

    private JTextComponent _txtField;

    // Whether "-0" is accepted regardless of the range
    private boolean _allowMinus0;

    /**
     * Installing a new, empty document discards any text the field already held. From here on,
     * every edit passes through TxtFieldDocument.
     */
    private TextFieldValidator(JTextComponent txtField) {
        _txtField = txtField;
        _txtField.setDocument(new TxtFieldDocument());
    }

    /**
     * Constructor. Specify this TextFieldValidator follows what type of rule.
     *
     * @param   type INTEGER, FLOAT, STRING, or TIME.
     */
    public TextFieldValidator(JTextComponent txtField, int type) {
        this(txtField);
        _constraint = type;
    }

    /**
     * Constructor. Accepts only INTEGER and should be between a specific range.
     *
     * @param   lowerLimit  Lower limit of validation.
     * @param   upperLimit  Upper limit of validation.
     */
    public TextFieldValidator(JTextComponent txtField, int lowerLimit, int upperLimit) {
        this(txtField);
        _constraint = INTEGER;
        // _constraint must be set before this call, because setLimits stores limits only for the
        // type already chosen.
        setLimits(lowerLimit, upperLimit);
    }

    /**
     * Sets the range for value for INTEGER validation, or the maximum length
     * (upper limit) for STRING validation.
     * 
     * @param   lowerLimit  Lower limit of validation.
     * @param   upperLimit  Upper limit of validation.
     */
    public synchronized void setLimits(int lowerLimit, int upperLimit) {
        // For STRING, lowerLimit is ignored; for any other type, the call has no effect.
        if (_constraint == INTEGER) {
            _minInt = lowerLimit;
            _maxInt = upperLimit;
        } else if (_constraint == STRING) {
            _maxStringLen = upperLimit;
        }
    }

    public void setAllowMinus0(boolean b) {
        _allowMinus0 = b;
    }

    /**
     * Parses the text given. Check if the string is within range if this is
     * INTEGER.
     * 
     * @param   text    String to be checked.
     */
    private boolean parseText(String text) {
        // The text checked is the whole content after the edit, so every intermediate state while
        // typing must also pass.
        if (_constraint == INTEGER) {
            return isWithinRange(text);
        } else if (_constraint == STRING) {
            if(text == null)
                return false;
            return (text.length() <= _maxStringLen);
        } else if (_constraint == TIME) {
            return parseTimeFormat(text);
        }
        return false;
    }

    /**
     * Checks if given text is within lower and upper limit.
     * 
     * @param   text    Text to be checked.
     * @return  true if within range, false else.
     */
    private boolean isWithinRange(String text) {
        try {
            // Empty text fails, so an INTEGER field can never be emptied by editing.
            if ((text == null) || (text.length() == 0)) {
                // "-0" is checked before parsing because it parses to 0. With the flag set it
                // passes even for limits 1..10. A lone "-" still fails.
                return false;
            } else if (_allowMinus0 && text.equals("-0")) {
                // Allow -0 as valid input regardless of the range
                return true;
            } else {
                // Values outside the int range throw NumberFormatException and are rejected.
                int val = Integer.parseInt(text);
                return (val >= _minInt) && (val <= _maxInt);
            }
        } catch (NumberFormatException nfe) {
            // Not a number.
            return false;
        }
    }

    /**
     * Parses the text given as a time of up to three ":"-separated numbers.
     * 
     * @param   text    String to be checked.
     * @return  true if the text is in time format, false else.
     */
    private boolean parseTimeFormat(String text) {
        if ((text == null) || (text.length() == 0)) {
            return false;
        }

        // For "12:30:45", firstColon is 2 and secondColon is 5. With no colon, both are -1.
        int firstColon = text.indexOf(":");
        int secondColon = text.indexOf(":", (firstColon + 1));
        int length = text.length();

        // Reject more than two ":"
        if ((secondColon != -1) &&
            (text.indexOf(":", (secondColon + 1)) != -1)) {
            return false;
        }

        try {
            // Check whether each part divided by ":" is a number
            if (firstColon != -1) {
                // Parts are not range-checked and may be empty, so "12:", ":" and "99:99:99" all
                // pass.
                if (secondColon != -1) {
                    parseNumberFormat(text.substring(0, firstColon));
                    parseNumberFormat(text.substring(firstColon + 1, secondColon));
                    parseNumberFormat(text.substring(secondColon + 1, length));
                } else {
                    parseNumberFormat(text.substring(0, firstColon));
                    parseNumberFormat(text.substring(firstColon + 1, length));
                }
            } else {
                parseNumberFormat(text);
            }

            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Checks if given text parses as an integer; empty text is accepted.
     * 
     * @param   text    String to be checked.
     */
    private void parseNumberFormat(String text) throws NumberFormatException {
        // Empty parts are accepted so that partial input such as "12:" can be typed.
        if ((text == null) || (text.length() == 0)) {
            return;
        }
        Integer.parseInt(text);
    }

    private class TxtFieldDocument extends PlainDocument {

        private boolean replaceFlag;

        public void insertString(int offs, String str, AttributeSet a) {
            // offs is the caller's position within the current text.
            String text = new StringBuffer(_txtField.getText()).insert(offs,
                    str).toString();

            // Composed input-method text bypasses validation. replaceFlag lets the insert that
            // super.replace performs skip re-checking, since replace already validated the final
            // text.
            if ( isInputMethodUsed( a ) || replaceFlag || parseText( text ) ){
               try {
                super.insertString(offs, str, a);
               } catch (BadLocationException ble) {
                   // Ignore
               }
            } else {
                // A rejected edit leaves the document unchanged and only beeps.
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void remove(int offs, int len) throws BadLocationException {
            String text = new StringBuffer(_txtField.getText()).delete(offs,
                    offs + len).toString();

            // Inside replace, the removal step may pass through invalid text, such as an empty
            // INTEGER field. The flag lets that step through.
            if (replaceFlag || parseText(text) ) {
                super.remove(offs, len);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void replace(int offs, int length, String str, AttributeSet a)
                throws BadLocationException {

            // A null replacement returns early, so any selection is left in place.
            if (str == null) {
                return;
            }

            String text = new StringBuffer(_txtField.getText()).replace(offs,
                    offs + length, str).toString();

            if (parseText(text)) {
                // AbstractDocument.replace works by calling remove and then insertString. The flag
                // must be set around it so those calls accept the intermediate text.
                replaceFlag = true;
                super.replace(offs, length, str, a);
                replaceFlag = false;
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Returns <code>true</code> when input method is used.
         * 
         * @param   attr Input attribute.
         * @return  When input method is used, returns <code>true</code>,
         *          otherwise <code>false</code>.
         */
        private boolean isInputMethodUsed( AttributeSet attr ){
            if( attr == null ){
                return false;
            }
            return attr.isDefined( StyleConstants.ComposedTextAttribute );
        }
    };
}
