package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This <code>PlainDocument</code> allows the insertion of decimal digits only, with a leading
 * minus sign when it is signed, up to a maximum number of characters (none for a value below 1).
 */
public class TCDecimalPlainDocument extends PlainDocument
{
    private int _maxCharacters;
    private boolean _signed;

    public TCDecimalPlainDocument(int maxChars, boolean signed)
    {
        _maxCharacters = maxChars;
        _signed = signed;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        boolean isValid = _maxCharacters < 1 || getLength() + str.length() <= _maxCharacters;
        for (int i = 0; isValid && i < str.length(); i++)
        {
            char c = str.charAt(i);
            isValid = (Character.isDigit(c) && (offs > 0 || getLength() == 0 || getText(0, 1).charAt(0) != '-')) || (_signed && c == '-' && offs + i == 0 && getText(0, getLength()).indexOf('-') < 0);
        }
        if (isValid)
            super.insertString(offs, str, a);
        else
            Toolkit.getDefaultToolkit().beep();
    }
}
