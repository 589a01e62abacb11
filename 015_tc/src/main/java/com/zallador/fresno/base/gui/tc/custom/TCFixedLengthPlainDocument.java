package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This <code>PlainDocument</code> takes at most a given number of characters (any number for a
 * value below 1); a longer insertion is refused whole.
 */
public class TCFixedLengthPlainDocument extends PlainDocument
{
    private int _maxCharacters;

    public TCFixedLengthPlainDocument(int maxChars)
    {
        _maxCharacters = maxChars;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        if (_maxCharacters > 0 && getLength() + str.length() > _maxCharacters)
            Toolkit.getDefaultToolkit().beep();
        else
            super.insertString(offs, str, a);
    }
}
