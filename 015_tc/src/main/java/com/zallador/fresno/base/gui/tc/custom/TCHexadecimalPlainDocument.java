package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This <code>PlainDocument</code> allows the insertion of valid hex only.  
 * It also allows for a maximum number of characters to be declared at construction.
 */

public class TCHexadecimalPlainDocument extends PlainDocument
{

    /**
     * A value of -1 means no limit; insertString only enforces values above zero.
     */
    private int _maxCharacters;

//------------------------------------------------------------------------------

  /**
   * Constructs a <code>TCHexadecimalPlainDocument</code> with an indefinite 
   * maximum number of characters.
   */
    public  TCHexadecimalPlainDocument()
    {
        super();
        _maxCharacters = -1;
    }
//------------------------------------------------------------------------------

  /**
   * Constructs a <code>TCHexadecimalPlainDocument</code> with a definite 
   * maximum number of characters.
   * Setting the maximum number of characters limits the number which can be entered.
   *
   * @param       maxChars number of characters to be allowed
   */
    public TCHexadecimalPlainDocument(int maxChars)
    {
        super();
        
        // all negative numbers set max to no limit
        if (maxChars < 0)
            maxChars = -1;

        // Zero is stored as is, but because insertString tests for a value above zero, 0 also
        // allows any length.
        _maxCharacters = maxChars;
    }
//------------------------------------------------------------------------------

  /**
   * Inserts valid hex values into this document if they are appropriate.
   * Invalid values cause a beep and are discarded.
   *
   * @see         javax.swing.text.PlainDocument#insertString(int, String, AttributeSet)
   */
    public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException
    {
        // Flag for valid charater sequence
        boolean isValid = true;

        // If maximum number of characters declared then
        //     verify that adding <str> does not violate this.

        if ( (_maxCharacters > 0) && 
             ((this.getLength() + str.length()) > _maxCharacters) )
        {
            // The whole string is rejected, not cut down, e.g. pasting 5 characters into a
            // document holding 30 of 32.
            isValid = false;
        }

        else
        {
            // Valid hex includes: 0-9, A-F, a-f
    
            for ( int i = 0; i < str.length(); i++ )
            {
                // Each character is checked alone, so upper- and lowercase hex digits are both
                // accepted.
                if ( Character.digit(str.charAt(i), 16) == -1 )
                {
                    isValid = false;
                    break;
                }
            }
        }

        if ( isValid == true )
        {
            super.insertString(offs, str, a);
        }
        else
        {
            // Notify the user that invalid characters cannot
            //     be entered
            
            Toolkit.getDefaultToolkit().beep();
        }
    }
//------------------------------------------------------------------------------

} // end TCHexadecimalPlainDocument
