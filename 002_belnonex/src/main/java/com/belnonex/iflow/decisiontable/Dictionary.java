/*
 * Holds a replaceable array of DictionaryItem entries, created by its own factory method and
 * cleared as a whole.
 */
package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

public interface Dictionary
{     
	public DictionaryItem createDictionaryItem();	 		 

    public void setDictionaryItems(DictionaryItem[] dictItems) throws ModelException;

	public DictionaryItem[] getDictionaryItems();		 
	
	public void clearDictionaryItems();
}
