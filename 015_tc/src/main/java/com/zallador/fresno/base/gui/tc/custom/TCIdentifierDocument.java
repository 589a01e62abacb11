package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <code>TCIdentifierDocument</code> is a special case PlainDocument used to
 * implement a field which must represent either a valid Java identifier or
 * escaped string
 */

public class TCIdentifierDocument extends PlainDocument  
{

    /**
     * Zero characters stand for "no escape characters set"; only the two- and three-argument
     * constructors assign them.
     */
    private char _escPrefix = 0, _escSuffix = 0;
    private boolean _allowNonIdentifiers = false;
    private boolean _skipEscapeSequences = false;

//------------------------------------------------------------------------------

   /**
    * Constructs a <code>TCIdentifierDocument</code> which validates whether a 
    * string represents a java identifier.
    */
    public TCIdentifierDocument()
    {
    }
//------------------------------------------------------------------------------

   /**
    * Constructs a <code>TCIdentifierDocument</code> which specifies an escape
    * string.  Can be used to validate pattern-matching or other escaped character
    * sequences.
    */
    public TCIdentifierDocument(char prefix, char suffix)
    {
        this();
        // With this constructor, inserted text is checked by isEscapedString and not by the
        // identifier rules.
        _allowNonIdentifiers = true;
        _escPrefix = prefix;
        _escSuffix = suffix;
    }
//------------------------------------------------------------------------------
    
   /**
    * Constructs a <code>TCIdentifierDocument</code> which specifies an escape
    * string.  Can be used to validate pattern-matching or other escaped character
    * sequences.  The supplied boolean can be used to inactivate escape-processessing.
    */
    public TCIdentifierDocument(char prefix, char suffix, boolean allowUnescapedNonIdentifiers)
    {
        this();
        _allowNonIdentifiers = allowUnescapedNonIdentifiers;
       	// The boolean only chooses between escaped-string and identifier checks; escape-sequence
       	// skipping is always on here, so any prefix or suffix character is refused.
       	_skipEscapeSequences = true;
        
        _escPrefix = prefix;
        _escSuffix = suffix;
    }
//------------------------------------------------------------------------------

   /**
    * Overidden method which checks whether parameter <code>str</code> can be 
    * added to the document.<br>  If the string is valid, it will be added,
    * otherwise a Beep will occur.
    *
    * @param offset  offset into the document
    * @param str     string to insert
    * @param a       attributes to apply to str
    * @exception BadLocationException  if the specified position is invalid.
    */
    public void insertString(int offset, String str, AttributeSet a) 
        throws BadLocationException
    {
        
        // The offset is passed so that only text inserted at the start must begin with an
        // identifier-start character.
        boolean isValid = isValid(str, offset);
        
        if ( isValid )
        {
            super.insertString(offset, str, a);
        }
        else
        {
            // Notify the user that the entry is invalid
            
            Toolkit.getDefaultToolkit().beep(); 
        }
    }
//------------------------------------------------------------------------------

   /**
    * Checks whether the string <code>str</code> represents a valid identifier.
    * 
    * @param str   string to check
    */
    public boolean isValid(String str)
    {
        return isValid(str, 0);
    }
//------------------------------------------------------------------------------
    
   /**
    * Checks whether the string <code>str</code> represents a valid identifier.
    * 
    * @param str   string to check
    */
    private boolean isValid(String str, int offset)
    {
        // Null or empty text is always valid.
        int cnt = (str == null) ? 0 : str.length();
        boolean isValid = true;
        if ( cnt > 0 )
        {
            
			//Allow *? for this document, if identifiers are not allowed!
            //The client has taken responsibility to allow escape sequences (user input) now!
            if ( _allowNonIdentifiers ) 
                
                isValid = isEscapedString(str);

            else
            {
                // super.insertString will be called, even if this char is a 
                // digit (ie valid java identifier part) but not a letter 
                // (ie valid java identifier start)
                
                if ( ( offset == 0 ) && 
                        ( !Character.isJavaIdentifierStart(str.charAt(0)) ) )
                    isValid = false;
                // Only the inserted text is checked, not the whole document, e.g. "1" typed at
                // offset 0 is refused, but "1" inserted after "a" is accepted.
                if (isValid)  {
                    for ( int i = 0; i < cnt; i++ )
                    {
                        if ( !Character.isJavaIdentifierPart(str.charAt(i)) )
                        {
                            isValid = false;
                            break;
                        }
                    }
                }
            }
        }
        return isValid;
    }
//------------------------------------------------------------------------------

   /**
    * Checks whether the string <code>identifier</code> represents a valid escaped
    * string.
    * 
    * @param identifier   string to check
    */
    private boolean isEscapedString(String identifier)
    {
        // An empty string is accepted.
        boolean retValue = true;
        if ( identifier.length() > 0 ) {
        

		    //Strings containing a dot are rejected.
            if ( identifier.indexOf(".") != -1 )
                retValue = false;
        
            //If valid so far, check that only the complete escapes are present
            if ( retValue  )  {
                
                //Suppress checks for presence of escape characters
                if (_skipEscapeSequences) {
                
                	// In skip mode, text containing the prefix or suffix character anywhere is
                	// refused.
                	if ( ( identifier.indexOf(getPrefix()) != -1 ) ||
		                 ( identifier.indexOf(getSuffix()) != -1 )) 
		                 		retValue = false;
                }
                else {
		                
	                //Is the character we are adding a prefix? And if so, is it the only character?
	                if (identifier.charAt(0) == getPrefix()) {
	                    
	                    if (identifier.indexOf(getPrefix(), 1) != -1)
	                        retValue = false;
	                }
	                else if (identifier.indexOf(getPrefix()) != -1)
	                    retValue = false;
	              
	                //If still ok..
	                if ( retValue )  {
	                    //All is ok as long as a suffix exists & is not duplicated
	                    
	                    int index = identifier.indexOf(getSuffix(), 0);
	                    if (index != -1)
	                        if (identifier.indexOf(getSuffix(), index + 1) != -1)
	                            retValue = false; 
	                }
	            }
            }
        }
        
        return retValue;
    }
//------------------------------------------------------------------------------
    
   /**
    * Prefix used to indicate the start of an escape sequence (Wildcards normal).
    */
    private char getPrefix()
    {
        return _escPrefix;
    }
//------------------------------------------------------------------------------
    
   /**
    * Suffix used to indicate the end of an escape sequence (Wildcards normal).
    */
    private char getSuffix()
    {
        return _escSuffix;
    }
//------------------------------------------------------------------------------
        
} // end TCIdentifierDocument
