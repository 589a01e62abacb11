/*
 * Text field whose document is a TCDecimalPlainDocument built from the given length and signed
 * flag, with getters that parse the current text as a number.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Insets;

import javax.swing.JTextField;

public class TCDecimalField extends JTextField {
    /**
     * Never reassigned, so getHorizontalAlignment always reports RIGHT, whatever
     * setHorizontalAlignment was given.
     */
    private int horizontalAlignment = RIGHT;
    
    public TCDecimalField() {
        this(null, -1, false);
    }

    public TCDecimalField(boolean signed) {
        this(null, -1, signed);
    }
    
    public TCDecimalField(int length) {
        this(null, length, false);
    }
    
    public TCDecimalField(int length, boolean signed) {
        this(null, length, signed);
    }
    
    /**
     * The int default becomes the initial text, e.g. 42 gives "42", and the field is unsigned.
     */
    public TCDecimalField(int defaultVal, int length) {
        this("" + defaultVal, length, false);
    }

    public TCDecimalField(int defaultVal, int length, boolean signed) {
        this("" + defaultVal, length, signed);
    }
    
    public TCDecimalField(String s, int length) {
        super(new TCDecimalPlainDocument(length, false), s, length);

        // Use a 5 pixel left & right margin
        setMargin(new Insets(0, 5, 0, 5));
    }

    public TCDecimalField(String s, int length, boolean signed) {
        super(new TCDecimalPlainDocument(length, signed), s, length);

        // Use a 5 pixel left & right margin
        setMargin(new Insets(0, 5, 0, 5));
    }

    /**
     * Throws NumberFormatException on empty text or on a value outside the type's range, e.g.
     * "40000" for a short.
     */
    public short getShortDecimal() throws NumberFormatException {
        return Short.valueOf(super.getText()).shortValue();
    }

    public int getIntDecimal() throws NumberFormatException {
        return Integer.valueOf(super.getText()).intValue();
    }
    
    public long getLongDecimal() throws NumberFormatException {
        return Long.valueOf(super.getText()).longValue();
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

}
