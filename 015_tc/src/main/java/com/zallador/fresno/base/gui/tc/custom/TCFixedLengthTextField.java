package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.JTextField;

/**
 * A simple extension of <code>JTextField</code> which uses a 
 * <code>TCFixedLengthPlainDocument</code> to display a maximum number
 * of characters and maintain a limit on the overall number of characters
 * which can be entered.
 *
 * @see         javax.swing.JTextField
 * @see         com.zallador.fresno.base.gui.tc.custom.TCFixedLengthPlainDocument
 */

public class TCFixedLengthTextField extends JTextField
{

    // Default number of columns to display
    
    public static final int DEFAULT_DISPLAY_LENGTH = 32;

    // Default maximum number of characters that can be entered
    
    public static final int DEFAULT_MAX_LENGTH     = 32;

//------------------------------------------------------------------------------

  /**
   * Constructs a <code>TCFixedLengthTextField</code>. 
   */
    public TCFixedLengthTextField()
    {
        // A null text leaves the field empty; both the visible columns and the character limit
        // default to 32.
        this(null, DEFAULT_DISPLAY_LENGTH, DEFAULT_MAX_LENGTH);
    }
//------------------------------------------------------------------------------

  /**
   * Constructs a <code>TCFixedLengthTextField</code> of specified length. 
   *
   * @param       maxLength specifies both the length of this field and the maximum
   *              number of characters that can be entered
   */
    public TCFixedLengthTextField(int maxLength)
    {
        // One value sets both the visible columns and the character limit, so the field is exactly
        // as wide as the longest allowed entry.
        this(null, maxLength, maxLength);
    }
//------------------------------------------------------------------------------

  /**
   * Constructs a <code>TCFixedLengthTextField</code> with specified
   * initial text, field length and maximum text length. 
   *
   * @param       text is the initial text displayed in this field
   * @param       displayLength specifies the length of this field
   * @param       maxLength specifies the maximum number of characters that can 
   *              be entered
   */
    public TCFixedLengthTextField(String text, int displayLength, int maxLength)
    {
        // call JTextField constructor
        super(new TCFixedLengthPlainDocument(maxLength), text, displayLength);
    }
//------------------------------------------------------------------------------

  /**
   * Sets the maximum number of characters that can be entered.
   *
   * @param       maxLength specifies the maximum number of characters that can 
   *              be entered
   */
    public void setMaxLength(int maxLength)
    {
        // This installs a new, empty document, so text already entered is not kept, and listeners
        // added to the old document stay on the old one.
        setDocument(new TCFixedLengthPlainDocument(maxLength));
    }
//------------------------------------------------------------------------------

  /**
   * Sets the length of the displayed text field.
   *
   * @param       displayLength the length of the displayed text field
   */
    public void setDisplayLength(int displayLength)
    {
        // This only changes the visible width; the character limit stays with the current
        // document.
        setColumns(displayLength);
    }
//------------------------------------------------------------------------------

} // end TCFixedLengthTextField
