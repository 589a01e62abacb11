package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.DictionaryItem;
import com.belnonex.iflow.model.util.ModelException;

/**
 * DictionaryItemImpl implements DictionaryItem interface.
 * It allows the applications to set and get the dictionary item properties.
 * The cloning is possible for this class through <code>clone</code> method.
 * 
 */
public class DictionaryItemImpl implements DictionaryItem,Cloneable {

	private String dictItemWord;
	private String[]dictItemSynonyms;
	
	/**
	 * Creates object for DictionaryItemImpl with default initialization.
	 * Dictionary word is set to empty and dictionary synonyms set to empty array.
	 * 
	 */
	public DictionaryItemImpl(){
		dictItemWord="";
		dictItemSynonyms= new String[0];
	}
	/**
	 * Clones this DictionaryItemImpl.
	 * The cloning process will create the DictionaryItemImpl clone 
	 * and sets the cloned synonym items to the cloned copy.
	 * 
	 */
	public Object clone() throws CloneNotSupportedException {
		DictionaryItemImpl dictionaryItem = (DictionaryItemImpl)super.clone();
		// super.clone shares the synonyms array; copying it keeps edits to the clone's synonyms
		// from reaching this item.
		dictionaryItem.dictItemSynonyms = dictItemSynonyms.clone();
		return dictionaryItem;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getWord() {
return dictItemWord;
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getSynonyms() {
		// A copy is returned so callers cannot change the stored synonyms through it.
		return dictItemSynonyms.clone();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setWord(String word) throws ModelException {
		// Only null is rejected; an empty word is allowed.
		if(word==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
     	dictItemWord=word;
		
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSynonyms(String[] synonyms) throws ModelException 
	{
		// A null array raises 19508 and a null synonym raises 30502. An empty array is allowed and
		// is kept as given, not copied.
		if(synonyms==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
		//validate whether synonyms array contains any synonyms object is null. if yes then throw ModelException 
		for(int i=0; i<synonyms.length;i++){
			if (synonyms[i]==null)
			{
				ModelException me =new ModelException(30502);
			    throw me;	
			}
		}
	  	dictItemSynonyms=synonyms;		
	}
	/**
	 * {@inheritDoc}
	 */
	public void clearSynonyms() 
	{
		dictItemSynonyms= new String[0];
	}

}
