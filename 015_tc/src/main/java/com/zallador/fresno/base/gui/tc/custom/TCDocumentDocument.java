/*
 * Filters text typed or pasted into a plain document, rejecting a whole insertion and beeping when
 * it breaks the active rule. In identifier mode each inserted character must be a Java identifier
 * part or a dot. In escape mode only the placement of the prefix and suffix characters is checked.
 * Only the inserted chunk is checked, never the text already in the document.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TCDocumentDocument extends PlainDocument {

	private char _escPrefix  = 0x00;
	private char _escSuffix = 0x00;
	private boolean _allowNonIdentifiers = false;
	private boolean _skipEscapeSequences = false;
	
	public TCDocumentDocument(){
		super();
	}
	public TCDocumentDocument(char escPrefix, char escSuffix){
		this();
		_allowNonIdentifiers = true;
		_escPrefix = escPrefix;
		_escSuffix = escSuffix;
	}
	
	/**
	 * Sets strict escape mode, where text containing the prefix or suffix anywhere is rejected; if
	 * allowNonJavaIdentifier is false the escape characters are ignored and identifier mode
	 * applies instead.
	 */
	public TCDocumentDocument(char escPrefix, char escSuffix, boolean allowNonJavaIdentifier)
	{
		_allowNonIdentifiers = allowNonJavaIdentifier;
		_skipEscapeSequences = true;
		_escPrefix = escPrefix;
		_escSuffix = escSuffix;
	}
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException{
		// A rejected insert is dropped with only a beep, so callers never get an exception for
		// invalid text.
		if (isValid(text, offset)){
			super.insertString(offset, text, attributes);
		}
		else {
			Toolkit.getDefaultToolkit().beep();
		}
	}
	public boolean isValid(String text){
		boolean retValue = true;
		int length = text.length();
		if (length > 0){
			retValue = isValid( text,  0);
		}
		return retValue;
	}
	/**
	 * In identifier mode dots are allowed except as the first character inserted at offset 0, and
	 * every other character must be a Java identifier part: "a.b" passes, ".a" at offset 0 fails.
	 * isValid(String) checks the text as if inserted at offset 0, so there a leading dot fails.
	 */
	private boolean isValid(String text, int offset){
		boolean valid = true;
		int count;
		
		if (text==null){ count = 0;}
		else { count = text.length();}
			
		if (count >0){
			if (_allowNonIdentifiers) {
				valid = isEscapedString(text);
			}
			else {
				if((offset == 0) && (text.substring(0,1).equals("."))){
					valid = false;
				}
				if (valid){
					for (int i = 0; i < count; i++){
						if (!text.substring(i, i+1).equalsIgnoreCase(".")){
							if (!Character.isJavaIdentifierPart(text.charAt(i))){
								valid = false;
								break;
							}
						}
					}
				}
			}

		}

		return valid;
	}

	private boolean isEscapedString(String identifier){
		
		boolean retValue = true;
		int length = identifier.length();
		int pos;
		
		if (length > 0){
			if (_skipEscapeSequences){
				if ((identifier.indexOf(getPrefix()) != -1) 
					|| (identifier.indexOf(getSuffix())!=-1)){
					retValue = false;
				}
			}
			else {

				// With prefix '[' and suffix ']', "[ab]" passes, "a[b" fails because the prefix
				// may only come first, and "a]]" fails because the suffix may appear at most once.
				if (identifier.charAt(0) == getPrefix()){
					if (identifier.indexOf(getPrefix(),1) != -1){
						retValue = false;
					}
				}
				else {
					if (identifier.indexOf(getPrefix()) != -1){
						retValue = false;
					}
				}
				if (retValue){
					pos = identifier.indexOf(getSuffix(),0);
					if (pos != -1){
						if (identifier.indexOf(getSuffix(),pos + 1) != -1){
							retValue = false;
						}
					}
				}
			}
		}
		return retValue;
	}

	private char getPrefix(){
		return _escPrefix;
	}

	private char getSuffix(){
		return _escSuffix;
	}

}
