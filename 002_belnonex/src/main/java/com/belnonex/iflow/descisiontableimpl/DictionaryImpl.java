package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.Dictionary;
import com.belnonex.iflow.decisiontable.DictionaryItem;
import com.belnonex.iflow.model.util.ModelException;

/**
 * DictionaryImpl implements Dictionary interface. It allows the applications to
 * set and get the DecisionTable dictionary items.
 *  
 */
public class DictionaryImpl implements Dictionary,Cloneable {

	/**
	 * dictionaryItems which holds the list of dictionary items.
	 */
	DictionaryItem[] dictionaryItems;

	/**
	 * Creates object for DictionaryImpl with default initialization.
	 * dictionaryItems will be initialized to empty array.
	 * 
	 */
	public DictionaryImpl() {
		// Starts empty. setDictionaryItems rejects null and clearDictionaryItems resets to an
		// empty array, so the field never becomes null.
		dictionaryItems = new DictionaryItemImpl[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public DictionaryItem createDictionaryItem() {
		return new DictionaryItemImpl();
	}

	/**
	 * {@inheritDoc}
	 */
	public DictionaryItem[] getDictionaryItems() {
		// Returns copies of the items. The cast requires every stored item to be a
		// DictionaryItemImpl.
		DictionaryItem[] clonedDictionaryItems = new DictionaryItem[this.dictionaryItems.length];
        Object clonedObject = null;
        for (int i = 0; i < this.dictionaryItems.length; i++)
        {
        	try
            {
                clonedObject = ((DictionaryItemImpl)this.dictionaryItems[i]).clone();
                clonedDictionaryItems[i] =  (DictionaryItemImpl) clonedObject;
                
            }
             catch (CloneNotSupportedException e)
             {
                 // Do nothing
             }
        }
        
        return clonedDictionaryItems;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDictionaryItems(DictionaryItem[] items) throws ModelException {
		// A null array raises 19508 and a null item raises 30502. An empty array is allowed and is
		// kept as given, not copied.
		if(items==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
		//validate whether items array contains any item that is null. if yes then throw ModelException 
		for(int i=0; i<items.length;i++){
			if (items[i]==null)
			{
				ModelException me =new ModelException(30502);
			    throw me;	
			}
		}
	  	dictionaryItems=items;		
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearDictionaryItems() {
		dictionaryItems= new DictionaryItem[0];
	}
	/**
     * Clones this DictionaryImpl.
     * The cloning process also clones the dictionary items and sets them into the cloned object.
     * 
     */
	public Object clone() throws CloneNotSupportedException {
		// super.clone shares the items array; calling getDictionaryItems on the clone swaps in
		// copied items.
		DictionaryImpl dictImpl = (DictionaryImpl) super.clone();
		dictImpl.dictionaryItems = dictImpl.getDictionaryItems();
		return dictImpl;
	}
}
