package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

import javax.swing.JTextField;

/**
 * <code>TCHexadecimalField</code> is a <code>JTextField</code> 
 * using a <code>TCHexadecimalPlainDocument</code>.
 * This field has no default number of columns.
 *
 * @see         com.zallador.fresno.base.gui.tc.custom.TCHexadecimalPlainDocument
 */

public class TCHexadecimalField extends JTextField
{

    // Array for translating nibbles into hexadecimal characters for display

    private final char[] _hex =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', 
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

//------------------------------------------------------------------------------

   /**
    * Constructs a new <code>TCHexadecimalField</code>.
    *
    * @param length      number of columns to be displayed
    * @param maxLength   maximum length of field in bytes
    */
    public TCHexadecimalField(int length, int maxLength)
    {
        this(null, length, maxLength);
    }
//------------------------------------------------------------------------------

   /**
    * Constructs a new <code>TCHexadecimalField</code> with an initial 
    * hexadecimal value.
    *
    * @param value       initial integer value for this field
    * @param length      specifies the length of the field in columns in the gui
    * @param maxLength   specifies the maximum length of the field in bytes
    */
    public TCHexadecimalField(int value, int length, int maxLength)
    {
        // Integer.toHexString gives lowercase text without leading zeros, e.g. 255 -> "ff" but 10
        // -> "a"; an odd-length result is padded with a leading zero so getBytes can read it.
        this((Integer.toHexString(value).length() % 2 != 0 ? "0" : "") + Integer.toHexString(value), length, maxLength);
    }
//------------------------------------------------------------------------------

   /**
    * Constructs a new <code>TCHexadecimalField</code> with an initial 
    * hexadecimal value.
    *
    * @param str         the initial hexadecimal value for this field
    * @param length      specifies the length of the field in columns in the gui
    * @param maxLength   specifies the maximum length of the field in bytes
    */
    public TCHexadecimalField(String str, int length, int maxLength)
    {
        // Call JTextField constructor with a TCHexadecimalPlainDocument; two hex characters per byte
        super( new TCHexadecimalPlainDocument(maxLength * 2), str, length);
    }
//------------------------------------------------------------------------------

   /**
    * Retrieves an array of bytes from this field.
    *
    * @return                               the array of bytes represented by the 
    *                                       text in this field
    * @exception NumberFormatException      if the text in this field is not valid
    */
    public byte[] getBytes()
        throws NumberFormatException
    {
        String str = getText();
        return stringToBytes(str);
    }
//------------------------------------------------------------------------------

   /**
    * Interprets an array of bytes and sets the internal text value of this 
    * field to a hexadecimal representation of this array.
    *
    * @param bytes the array of bytes to be read
    */
    public void setBytes(byte[] bytes)
    {
        // The output is uppercase with two characters per byte, so getBytes reads it back to the
        // same bytes.
        setText(bytesToString(bytes));
    }
//------------------------------------------------------------------------------

   /**
    * Interprets a hexadecimal String and returns the array of bytes 
    * it represents.
    *
    * @param str   the hexadecimal String to be read
    * @return      the bytes represented by str, or null if str is null
    * @exception NumberFormatException      if str has an odd length or 
    *                                       contains non-hexadecimal characters
    */
    protected byte[] stringToBytes(String str)
        throws NumberFormatException
    {
        // A null string gives a null result, and an empty string gives a zero-length array.
        byte[] bytes = null;
        if ( str != null )
        {
          // The resource manager is only used for the exception messages.
          ResourceManager rm = TCApp.getResourceManager();
          bytes = new byte[str.length()/2];
          // Each byte needs two characters, e.g. "ABC" has length 3, 3/2*2 = 2, so it is rejected.
          if ( str.length() != (str.length()/2)*2 )
              throw new NumberFormatException(rm.getString("TCHexadecimalField.OddNumber.Exception"));
          int ch, low, high;
          // The loop steps two characters per byte; for an even length, i/2 < length/2 holds
          // exactly while i < length.
          for (int i = 0; i/2 < str.length()/2; i += 2)
          {
              // convert to upper case
              char ch1 = Character.toUpperCase(str.charAt(i));
              char ch2 = Character.toUpperCase(str.charAt(i + 1));
              // The index found in _hex is the nibble value; the first character gives the upper
              // four bits, e.g. "7F" -> (7 << 4) | 15 = 127.
              for (low = 0; (low < _hex.length) && (_hex[low] != ch1); ++ low);
              for (high = 0; (high < _hex.length) && _hex[high] != ch2; ++ high);
              // An index equal to _hex.length means the character was not found in the table.
              if ( (low == _hex.length) || (high == _hex.length) )
                  throw new NumberFormatException(rm.getString("TCHexadecimalField.InvalidExpression.Exception"));
              ch = low << 4;
              ch |= high;
              // Values over 127 wrap to negative bytes, e.g. "FF" -> 255 -> -1.
              bytes[i/2] = new Integer(ch).byteValue();
          }
        }
        return bytes;
    }
  //------------------------------------------------------------------------------


   /**
    * Converts an array of bytes to a hex String representation.
    * Checks for nulls.
    *
    * @param bytes the byte array to be represented.
    * @return      a hex String representation of <code>bytes</code>.
    */
    protected String bytesToString(byte[] bytes)
    {
        StringBuffer byteString = new StringBuffer();
        int low, high;
        if ( bytes != null )
        {

            for ( int i = 0; i < bytes.length; ++ i )
            {
                // The mask removes the sign extension of negative bytes, e.g. -1 >> 4 is -1, and
                // -1 & 0xF is 15, which gives "F".
                high = (bytes[i] >> 4) & 0xF;
                byteString.append(_hex[high]);
                low = bytes[i] & 0xF;
                byteString.append(_hex[low]);
            }
        }

        return byteString.toString();
    }
//------------------------------------------------------------------------------

} // end TCHexadecimalField
