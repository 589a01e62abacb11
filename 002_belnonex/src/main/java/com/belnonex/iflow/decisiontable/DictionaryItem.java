/*
 * One dictionary entry: a word and its array of synonyms, where either setter may refuse input
 * with ModelException.
 */
package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

public interface DictionaryItem
{      
    public void setWord(String word) throws ModelException;

    public String getWord();


    public void setSynonyms(String[] synonyms) throws ModelException;

	public String[] getSynonyms();		 
	
	public void clearSynonyms();



}
